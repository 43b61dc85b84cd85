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
		String packed = "\u0007\u0006\u0014n\u0007Q-\u000f\u0012\u0018L<Z>\u0008\u0002\u0014X\u001c[)\u000b\u0002\u0013\u000e]\u0007W+\u0012\u001f\u0012P:2\u001e\u0018\u001e\u0016Q5\u0012\u0004\u0014\\\u0000J2\u0009\u0018ZMU]7\u0007\u0005\u000e\u001e\u001cM{\u0008\u0019]w0]\u0008\u0005\u0004\u0014N\u0001\u007f\u000b/&\u000fQ\u0003W?\u0003\u0004;_\u0016J4\u0014\u000f\u0003\u0007\u0006\u0014\u0004\u0008\u0017\u0010[\u0006\u0015\u0015\u000fW\u0005J\"2\u001e\u0018\u001e\u0013_8\u0012\u0019\u000fGUL>\u0012\u0003\u000fP\u0010Z{\u0008\u0019]N\u0007Q-\u000f\u0012\u0018LU\u0016";
		int packedLength = "\u0007\u0006\u0014n\u0007Q-\u000f\u0012\u0018L<Z>\u0008\u0002\u0014X\u001c[)\u000b\u0002\u0013\u000e]\u0007W+\u0012\u001f\u0012P:2\u001e\u0018\u001e\u0016Q5\u0012\u0004\u0014\\\u0000J2\u0009\u0018ZMU]7\u0007\u0005\u000e\u001e\u001cM{\u0008\u0019]w0]\u0008\u0005\u0004\u0014N\u0001\u007f\u000b/&\u000fQ\u0003W?\u0003\u0004;_\u0016J4\u0014\u000f\u0003\u0007\u0006\u0014\u0004\u0008\u0017\u0010[\u0006\u0015\u0015\u000fW\u0005J\"2\u001e\u0018\u001e\u0013_8\u0012\u0019\u000fGUL>\u0012\u0003\u000fP\u0010Z{\u0008\u0019]N\u0007Q-\u000f\u0012\u0018LU\u0016".length();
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
			packed = "#\u0012VX\u001fA3\u0005\u0014\u0018R^\\>\u0019\u0018\u0004S\u001fV5\u000b\u0004\u0013\u0002P\u000cS1\u000e\u0018?Q\u0004\u0003\u001c\u001bP\u0005\u000e\u0011\u0017F\r\u0006\u0008\u0013\u0011\\\u0010P";
			packedLength = "#\u0012VX\u001fA3\u0005\u0014\u0018R^\\>\u0019\u0018\u0004S\u001fV5\u000b\u0004\u0013\u0002P\u000cS1\u000e\u0018?Q\u0004\u0003\u001c\u001bP\u0005\u000e\u0011\u0017F\r\u0006\u0008\u0013\u0011\\\u0010P".length();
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
    ProviderEntry(IConfigurationElement configurationElement) throws CoreException {
        final int[] flags = ScriptRegistry.ProviderInfo.getFlags();
        try {
            final Object extension = configurationElement.createExecutableExtension(keys[10]);
            if (!(extension instanceof IEcScriptAPIProviderFactory))
                throw new IllegalArgumentException(keys[2]);
            
            final IEcScriptAPIProviderFactory factory = (IEcScriptAPIProviderFactory) extension;
            
            final String id = configurationElement.getAttribute(keys[8]);
            
            name = configurationElement.getAttribute(keys[9]);
            
            description = configurationElement.getAttribute(keys[1]);
            
            provider = factory.createAPIProviderInstance();
            if (provider == null)
                throw new IllegalArgumentException(keys[6]
                		+ factory.getClass().getCanonicalName() + ")");

            final Class<?>[] interfaces = provider.getClass().getInterfaces();
            if (flags == null) {
                EcScriptingAnnotations.setState(EcScriptingAnnotations.getState() + 1);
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
