package com.raltetor.svassist.scripting.bridge;

import java.io.File;
import java.util.List;

public class ScriptHost {
	private static boolean initialized = false;
	private static ScriptBridge bridge = null;
    private static final String[] strings;
    private static final String defaultEngineKey;
    private static final String extensionPointKey;
    static {
		// two packed blocks of length-prefixed chunks, each decoded with its own seed
		final String[] decoded = new String[5];
		int count = 0;
		String packed = "jre\rkow\u001cxy>Jdv\u0014cp\u0003{i}";
		int packedLength = "jre\rkow\u001cxy>Jdv\u0014cp\u0003{i}".length();
		char chunkLength = '\u0003';
		int pos = -1;
		int seed = 77;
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
			packed = "09 \u000f#(z'39N#ge%7>R8:b}%.S89b:8*\u000f\"*d:&9q#&`:2(S\"\u0016\u00005?H!=65?!Dq,`2:8@%,r}";
			packedLength = "09 \u000f#(z'39N#ge%7>R8:b}%.S89b:8*\u000f\"*d:&9q#&`:2(S\"\u0016\u00005?H!=65?!Dq,`2:8@%,r}".length();
			chunkLength = '/';
			pos = -1;
			seed = 17;
		}
		strings = decoded;
    	extensionPointKey = strings[0];
    	defaultEngineKey = strings[1];
    }
    public static Object evaluate(final String script) {
        return bridge != null ? bridge.evaluate(script) : null;
    }
    public static Object evaluateFile(final File file) {
        if (bridge != null) {
        	final Object result = bridge.evaluateFile(file);
            System.out.println(strings[4]);
            return result;
        }
        return null;
    }
    public static void init() {
        if (!initialized) {
            try {
                final List<ProviderEntry> providers = ScriptRegistry.loadProviders(strings[3]);
            	final String engineName = getEngineName();
            	bridge = ScriptBridgeFactory.createBridge(ScriptBridgeFactory.BridgeKind.valueOf(engineName.toUpperCase()),
            			providers);
            } finally {
                initialized = true;
            }
        }
    }
    private static String getEngineName() {
        return strings[2];
    }
    public static String getAvailableCommands() {
        return bridge.getAvailableCommands();
    }
    public static List<ScriptRegistry.ProviderInfo> getProviderInfos() {
        return bridge.getProviderInfos();
    }
    public static void setVariable(final String name, final Object value) {
        if (bridge != null)
            bridge.setVariable(name, value);
    }

    private static char[] unmask(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 7;
        return chars;
    }

    private static String decode(final int seed, final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 48;
                    break;
                case 4:
                    mask = 64;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (seed ^ mask));
        }
        return new String(chars).intern();
    }
}
