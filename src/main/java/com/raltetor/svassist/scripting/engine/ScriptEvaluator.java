package com.raltetor.svassist.scripting.engine;

import com.raltetor.svassist.scripting.bridge.ScriptBridge;
import com.raltetor.svassist.scripting.bridge.ProviderEntry;
import com.raltetor.svassist.scripting.bridge.ScriptRegistry;
import com.raltetor.svassist.scripting.bridge.ScriptRegistry.ProviderInfo;
import com.raltetor.svassist.scripting.bridge.ScriptBridgeFactory.BridgeKind;
import com.raltetor.svassist.common.util.EcEclipseUtils;
import com.raltetor.svassist.common.util.EcLog;
import com.raltetor.svassist.scripting.EcScriptingAnnotations;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

public class ScriptEvaluator implements ScriptBridge {

  private ScriptEngine engine = null;
  private List<ProviderEntry> entries;
  private static boolean enabled;

  private final static int[] cypherKeys = {
    0x2, 0x15, 0x46, 0x38, 0x68, 0x5E, 0x4e,
  };

  private final static String[] messages;
  static {
    String[] decoded = new String[12];
    int count = 0;
    String blob = "g|\u0018\u0006=t\u0013K9g*&!\u000cJm)33s\u0016N{e r#\u0002e)\u0003$\"h\u0001\u0001\u0019\u0006=t\u0013K9g*&!\u001aYxe03u\u001a\u000f\u007f`)7!]\u0006gru\u0010\u000f;\u0002g|\u0014\u0006=t\u0013K9g*&!\u001aYxe03u\u001a\u000f;\u0008'=n\u000b\u0001mj)";
    int blobLength = blob.length();
    setEnabled(true);
    char chunkLength = '\u0002';
    int pos = -1;
    // the messages are packed as length-prefixed chunks in two blobs, each with its own key
    blobs:
    while (true) {
      int key = 71;
      pos++;
      String chunk = blob.substring(pos, pos + chunkLength);
      boolean inSecondBlob = false;
      while (true) {
        decoded[count++] = decode(key, toKeyChars(chunk));
        if ((pos += chunkLength) < blobLength) {
          chunkLength = blob.charAt(pos);
          if (!inSecondBlob) {
            continue blobs;
          }
        } else if (inSecondBlob) {
          messages = decoded;
          break blobs;
        } else {
          blob = "bc!\u000b\u00023(";
          blobLength = blob.length();
          chunkLength = '\u0004';
          pos = -1;
        }
        key = 19;
        pos++;
        chunk = blob.substring(pos, pos + chunkLength);
        inSecondBlob = true;
      }
    }
  }

  @Override
  public Object evaluate(String expr)  {
    try{
      return evalText(expr);
      } catch ( ScriptException ex)  {
          EcLog.exception(messages[8] + expr + messages[0],ex);
          return null;
      }
  }

  private Object evalText(String expr) throws ScriptException {
    return  engine.eval(expr);
  }

  @Override
  public Object evaluateFile( File file)  {
    String fn = file.getAbsolutePath();
    String expr = EcEclipseUtils.readFile(fn);
    if (EcEclipseUtils.isValidNonWhiteString(expr)) {
      try{
          return evalText(expr);
      } catch ( ScriptException ex) {
          EcLog.exception(messages[5] + file.getPath() + messages[7],ex);
          return null;
      }
    }
    return null;
  }

  @Override
  public void register(List<ProviderEntry> entries)
  {
    this.entries = entries;
    boolean stop = isDisabled();
    String enginename = BridgeKind.TCL.toString().toLowerCase();
    engine = ScriptRegistry.createEngine(enginename);

    // run the bootstrap script before binding providers
    loadBootScript();

    // Generate script declarations first and bind objects
    ArrayList<String> namespaces = new ArrayList();

    StringBuilder sb=new StringBuilder();
    StringBuilder bindSb=new StringBuilder();

    int idx=1;
    Iterator<ProviderEntry> it = entries.iterator();

    // while disabled, the state counter is bumped and the first entry is taken unchecked
    boolean skipCheck;
    if (stop) {
      int state = EcScriptingAnnotations.initCode();
      EcScriptingAnnotations.setState(++state);
      skipCheck = true;
    } else {
      skipCheck = false;
    }

    while (skipCheck || it.hasNext()) {
      skipCheck = false;
      ProviderEntry entry = it.next();
      String varName = messages[3] + idx;

      // bind the provider object and generate its proc wrappers
      engine.put(varName, entry.getProvider());
      bindSb.append(ProcDocs.describeClass(entry, varName, sb, namespaces));
      idx++;
    }
    // namespace declarations first, then the proc bindings
    evaluate(sb.toString());
    evaluate(bindSb.toString());
  }

  private void loadBootScript() {
    String scriptName = messages[9];
    String sep = messages[4];
    String tclScript = EcEclipseUtils.readFile(scriptName, sep);
    evaluate(tclScript);
  }

  @Override
  public String getAvailableCommands() {
    boolean stop = isDisabled();
    StringBuilder sb = new StringBuilder();
    Iterator<ProviderEntry> it = entries.iterator();

    boolean skipCheck = stop;
    while (skipCheck || it.hasNext()) {
      skipCheck = false;
      sb.append(ProcDocs.describe(it.next()));
    }
    return sb.toString();
  }

  @Override
  public List<ProviderInfo> getProviderInfos() {
    boolean stop = !isEnabled();
    List<ProviderInfo> rc = new ArrayList<ProviderInfo>();
    Iterator<ProviderEntry> it = entries.iterator();

    boolean skipCheck = stop;
    while (skipCheck || it.hasNext()) {
      skipCheck = false;
      rc.addAll(ProcDocs.listCommands(it.next()));
    }

    return rc;
  }

  @Override
  public void setVariable(String name, Object val) {
    if(name != null && name.trim().length() > 0)  {
      name = name.trim();
      if(val == null) {
        val  = "";
      }
      String scr = messages[10] + name + messages[2] + val + "}";
      try {
        engine.eval(scr);
      }catch( ScriptException e) {
        EcLog.error(messages[1] + name + messages[6] + val + messages[11]);
      }
    }
  }

  public static void setEnabled(boolean e) {
    enabled = e;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static boolean isDisabled() {
    return !isEnabled();
  }

  private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) chars[0] ^= 0x4e;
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
