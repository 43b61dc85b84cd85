/*
 * Resolves the name a script sees for a reflected method parameter. It uses the value of the
 * parameter's EcParamName annotation when present, otherwise a fixed prefix joined with the index.
 * The prefix is built once at class load by XOR-decoding characters against a repeating key table.
 */
package com.raltetor.svassist.scripting.engine;

import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcParamName;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ParamNames {
  private final static int[] cypherKeys = {
    0x77, 0x70, 0x78, 0x63, 0x1f, 0x10, 0x7e,
  };
  private static final String argPrefix = decode(0x38, toKeyChars(".:'"));
  public static String paramName(Method method, int idx)
  {
    boolean stop = ScriptEvaluator.isDisabled();
    Annotation[][] names = method.getParameterAnnotations();

    if (names != null && names.length >= idx) {
      Annotation[] annotations = names[idx];
      int i = 0;
      // while disabled, the first annotation is taken unchecked
      boolean skipCheck = stop;
      while (skipCheck || i < annotations.length) {
        skipCheck = false;
        Annotation a = annotations[i];
        if (a instanceof EcParamName) {
          return ((EcParamName) a).value();
        }
        i++;
      }
    }
    // With no EcParamName annotation found, the name is the decoded prefix followed by the index,
    // e.g. index 2 yields the prefix plus "2".
    return argPrefix + idx;
  }
  private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();
    // Only a single-character input gets an extra XOR with 0x7e; longer strings pass through
    // unchanged.
    if (chars.length < 2) chars[0] ^= 0x7e;
    return chars;
  }
  private static String decode(int key, char[] chars) {
    int len = chars.length;
    for (int i = 0; i < len; ++i) {
      // Each character is XORed with the given key combined with cypherKeys[i % 7], so the key
      // pattern repeats every seven characters.
      chars[i] ^= (key ^ cypherKeys[i % cypherKeys.length]);
    }
    return new String(chars).intern();
  }
}
