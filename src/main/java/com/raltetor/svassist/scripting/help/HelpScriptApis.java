package com.raltetor.svassist.scripting.help;

import com.raltetor.svassist.scripting.EcScriptingAnnotations;
import com.raltetor.svassist.scripting.ScriptingAPIs;
import com.raltetor.svassist.scripting.api.IEcScriptApis;

public class HelpScriptApis implements IEcScriptApis {

  private static String pending;
  private final static int[] cypherKeys = {
    0x15, 0x23, 0x58, 0x7E, 0x03, 0x43, 0x13,
  };
  static {
    setPending(null);
  }
  private final static String header = decode(0x0D, toKeyChars("YX4\u001ab/|tKu\u0000m<whZu\u0010a#sy@1\u00004"));

  @Override
  public void help(){
    System.out.println(header);

    String proc = getPending();

    System.out.println(ScriptingAPIs.getAvailableCommands());

    // a pending proc bumps the annotation state counter
    if (proc  != null){
      int state = EcScriptingAnnotations.initCode();
      EcScriptingAnnotations.setState(++state);
    }
  }

  public static void setPending(String p) {
    pending = p;
  }

  public static String getPending() {
    return pending;
  }
  private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) chars[0] ^= 0x13;
    return chars;
  }
  private static String decode(int key, char[] chars) {
    int len = chars.length;
    for (int i = 0; i < len; ++i) {
      chars[i] ^= (key ^ cypherKeys[i % cypherKeys.length]);
    }
    return new String(chars).intern();
  }
}
