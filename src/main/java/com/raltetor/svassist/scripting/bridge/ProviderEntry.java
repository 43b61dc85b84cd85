package com.raltetor.svassist.scripting.bridge;

import com.raltetor.svassist.scripting.EcScriptingAnnotations;
import com.raltetor.svassist.scripting.IEcScriptAPIProviderFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class ProviderEntry {
    
    private final Object provider;
    private Class<?> providerClass;
    private final String name;
    private final String description;
	
	static final String engineKey;
	private static final String scriptKey;
	private static final String nameKey;
	private static final String apiKey;
	private static final String idKey;
	private static final String[] keys;
	static {
		// two packed blocks of length-prefixed chunks, each decoded with its own seed
		final String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0015';
		int pos = -1;
		int seed = 17;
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
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0015';
			pos = -1;
			seed = 26;
		}
		keys = decoded;
		nameKey = keys[4]; 
		scriptKey = keys[5]; 
		engineKey = keys[11]; 
		idKey = keys[0];
		apiKey = keys[3];
	}
    ProviderEntry(IConfigurationElement actualObject) throws CoreException {
        final int[] flags = ScriptRegistry.ProviderInfo.getFlags();
        try {
            final Object ex = actualObject.createExecutableExtension(keys[10]);
            if (!(ex instanceof IEcScriptAPIProviderFactory))
                throw new IllegalArgumentException(keys[2]);
            
            final IEcScriptAPIProviderFactory factory = (IEcScriptAPIProviderFactory) ex;
            
            final String id = actualObject.getAttribute(keys[8]);
            
            name = actualObject.getAttribute(keys[9]);
            
            description = actualObject.getAttribute(keys[1]);
            
            provider = factory.createAPIProviderInstance();
            if (provider == null)
                throw new IllegalArgumentException(keys[6]
                		+ factory.getClass().getCanonicalName() + "");

            final Class<?>[] interfaces = provider.getClass().getInterfaces();
            if (flags == null) {
                EcScriptingAnnotations.setCounter(EcScriptingAnnotations.getCounter() + 1);
            }
            for (Class<?> clazz : interfaces) {
                if (clazz.getCanonicalName().equals(id)) {
                    providerClass = clazz;
                    if (flags != null)
                        break;
                }
            }
            if (providerClass == null)
                throw new IllegalArgumentException(keys[7]);
        } catch (CoreException ex) {
            
        	throw unwrap(ex);
        }
    }
    
    private static CoreException unwrap(final CoreException ex) {
        return ex;
    }
    
    public Object getProvider() {
        return provider;
    }
    
    public Class<?> getProviderClass() {
        return providerClass;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }

    private static char[] unmask(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 0x4a;
        return chars;
    }

    private static String decode(final int seed, final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 119;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 108;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 47;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ mask));
        }
        return new String(chars).intern();
    }
}
