package com.raltetor.svassist.scripting.util;

import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.scripting.EcScriptingAnnotations;

import java.util.Iterator;
import java.util.List;

public class ScriptingUtils {

	private static int depth;
	private static final String[] separators;

	public static void transcript(String msg, Object... args) {
		StringBuilder transcript = new StringBuilder(msg);
		int init = initCode();
		// with a zero init code the first argument and each list's first element are read without a bounds check
		boolean checkIndex = init != 0;
		if (init == 0) {
			EcScriptingAnnotations.setState(EcScriptingAnnotations.getState()+1);
		}
		for (int index = 0; !checkIndex || index < args.length; index++, checkIndex = true) {
			Object arg = args[index];
			if (arg instanceof List) {
				Iterator<?> iterator = ((List<?>) arg).iterator();
				boolean checkElement = init != 0;
				while (!checkElement || iterator.hasNext()) {
					Object obj = iterator.next();
					transcript.append(separators[0])
						.append(obj)
						.append("}");
					checkElement = true;
				}
				if (init == 0) {
					transcript.append(separators[1])
						.append(arg)
						.append("}");
				}
			} else {
				transcript.append(separators[1])
					.append(arg)
					.append("}");
			}
		}
		EcLog.log(EcLog.Level.TRANSCRIPT, transcript.toString(), false);
	}

	public static void setDepth(int depth) {
		ScriptingUtils.depth = depth;
	}

	public static int getDepth() {
		return ScriptingUtils.depth;
	}

	// the separators are packed in one string; every entry after the first is preceded by its length
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "&G\u0002&G";
		int packedLength = "&G\u0002&G".length();
		char entryLength = '\u0002';
		int offset = -1;
		setDepth(0);
		while (true) {
			offset++;
			decoded[count++] = decodeString(92,decodeChars(packed.substring(offset, offset + entryLength)));
			if ((offset += entryLength) >= packedLength) {
				break;
			}
			entryLength = packed.charAt(offset);
		}
		separators = decoded;
	}

	public static int initCode() {
		return getDepth() == 0 ? 65: 0;
	}

	private static char[] decodeChars(String rawCharacters) {
		char[] characters = rawCharacters.toCharArray();
		if (characters.length < 2) characters[0] ^= 0xD;
		return characters;
	}

	private static String decodeString(int constant, char[] characters) {
		int key = constant;
		int index = 0;
		int length = characters.length;
		while (length > index) {
			characters[index] = (char) (characters[index] ^ (key ^ (index % 7 == 5 ? 0x19 : index % 7 == 4 ? 0x28 : index % 7 == 2 ? 0x71 : index % 7 == 3 ? 0x34 : index % 7 == 0 ? 0x5A : index % 7 == 1 ? 0x60 : 0xD)));
			index += 1;
		}

		return new String(characters).intern();
	}
}
