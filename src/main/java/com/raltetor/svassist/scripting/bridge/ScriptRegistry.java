package com.raltetor.svassist.scripting.bridge;

import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.scripting.EcScriptingAnnotations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.InvalidRegistryObjectException;

public class ScriptRegistry {
    private static final String[] messages;
    static {
		// two packed blocks of length-prefixed chunks, each decoded with its own seed
		final String[] decoded = new String[4];
		int count = 0;
		String packed = "V[~A3<\"\\PC@\u001dv[|E-3'\u001fFiV(*7\u001ftZma*1PCc@$(c\u001d&|Z\u007fH%z-PA*G3?\"KP*W\"(*OA*e\u0011\u0013cOGeR(>&M\u0015(";
		int packedLength = "V[~A3<\"\\PC@\u001dv[|E-3'\u001fFiV(*7\u001ftZma*1PCc@$(c\u001d&|Z\u007fH%z-PA*G3?\"KP*W\"(*OA*e\u0011\u0013cOGeR(>&M\u0015(".length();
		char chunkLength = '\u000b';
		int pos = -1;
		int seed = 55;
		boolean lastBlock = false;
		while (true) {
			pos++;
			decoded[count++] = decode(seed, unmask(packed.substring(pos, pos + chunkLength)));
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			lastBlock = true;
			packed = "}JyF(.-W\\-Q#:-KF\u007fZf2&RWnWf?![S`Ff4*NSaJ\"}3P[aFf1+YVdM!";
			packedLength = "}JyF(.-W\\-Q#:-KF\u007fZf2&RWnWf?![S`Ff4*NSaJ\"}3P[aFf1+YVdM!".length();
			chunkLength = '6';
			pos = -1;
			seed = 48;
		}
		messages = decoded;
    }
    public static class ProviderInfo {
        private final String name, label, category;
        public ProviderInfo(String name, String label, String category) {
            this.name = name;
            this.label = label;
            this.category = category;
            if (EcScriptingAnnotations.getState() != 0) {
        		setFlags(new int[4]);
        	}
        }
        public String getName() {
            return name;
        }
        public String getLabel() {
            return label;
        }
        public String getCategory() {
            return category;
        }
        
		private static int[] flags;
		static {
			if (getFlags() == null) {
				setFlags(new int[3]);
			}
		}
		public static void setFlags(int[] flags) {
			ProviderInfo.flags = flags;
		}
		public static int[] getFlags() {
			return flags;
		}
    }
    static List<ProviderEntry> loadProviders(final String extentionPoint) {
        final List<ProviderEntry> providerEntries = new ArrayList<ProviderEntry>();
        try {
            final List<IConfigurationElement> configurationElements =
                    EcEclipseUtils.getConfigurationElementsForExtentionPoint(extentionPoint);
            Iterator<IConfigurationElement> itr = configurationElements.iterator();
            while (itr.hasNext()) {
                final IConfigurationElement configurationElement = itr.next();
                final String id = configurationElement.getAttribute(messages[0]);
                try {
                    providerEntries.add(new ProviderEntry(configurationElement));
                } catch (final CoreException ex) {
                    EcLog.exception(messages[2]
                            + id + "\"", ex);
                } catch (final IllegalArgumentException ex) {
                    EcLog.exception(messages[1]
                            + id + "\"", ex);
                }
            }
        } catch (final InvalidRegistryObjectException ex) {
            EcLog.exception(messages[3], ex);
        }
        return providerEntries;
    }
    public static ScriptEngine createEngine(final String name) {
        return new ScriptEngineManager().getEngineByName(name);
    }

    private static char[] unmask(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x74;
        return chars;
    }

    private static String decode(final int seed, final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 2;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 19;
                    break;
                case 4:
                    mask = 118;
                    break;
                case 5:
                    mask = 109;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ mask));
        }
        return new String(chars).intern();
    }
}
