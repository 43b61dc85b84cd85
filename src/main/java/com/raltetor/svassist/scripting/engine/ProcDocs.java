package com.raltetor.svassist.scripting.engine;

import com.raltetor.svassist.scripting.bridge.ProviderEntry;
import com.raltetor.svassist.scripting.bridge.ScriptRegistry.ProviderInfo;
import com.raltetor.svassist.scripting.EcScriptingAnnotations;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcGlobalProc;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcMethodDescription;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcMethodNamespace;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcParamDefaultValue;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcParamName;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates proc declarations and documentation for scripted providers.
 *
 */
class ProcDocs {
  private final static int[] cypherKeys = {
    0x46, 0x52, 0x2f, 0x55, 0x30, 0x7e, 0x1d,
  };

    private static final String[]messages;
    
    static{
		String[] decoded = new String[14];
		int count = 0;
		String blob = "ot\u0005w\u0004I;bpHw\u0001X6!\u0002;/\u000ezg\rf\u0002K4!N3d\u0016Kz\u0002\"5\u0002\\5\u0004!n\u0015\u0018\u0003`g\u000f\u0002!n";
		int blobLength = blob.length();
		char chunkLength = '\u000f';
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
					blob = "\u0002\u0016\u0003Y^6\n_@>I/l\u0013JC2\u0004H^>H\u0002E\u000c\u0002eQ";
					blobLength = blob.length();
					chunkLength = '\u0002';
					pos = -1;
				}
				key = 126;
				pos++;
				chunk = blob.substring(pos, pos + chunkLength);
				inSecondBlob = true;
			}
		}
    }
	static String describeClass(ProviderEntry ent, String varname, StringBuilder sb, List<String> namespaces){
		StringBuilder rc = new StringBuilder();

        boolean stop = ScriptEvaluator.isDisabled();

		Class<?> clazz = ent.getProviderClass();
		String classDescr = ent.getDescription();
		String descrNS;

		appendNamespace(sb, classDescr, namespaces);

		Method[] methods = clazz.getMethods();
		int i = 0;
		// while disabled, the first method is taken unchecked
		boolean skipCheck = stop;
		while (skipCheck || i < methods.length) {
			skipCheck = false;
			Method m = methods[i];

			Class<?>[] params = m.getParameterTypes();
			descrNS = classDescr;
			EcMethodNamespace mns = m.getAnnotation(EcMethodNamespace.class);
			if(mns!=null){
				appendNamespace(sb, mns.value(), namespaces);
      
				descrNS = (stop) ? classDescr : mns.value() ;
			}

			appendMethod(m, params,descrNS, rc, varname);
			i++;
		}
        String result = rc.toString();
        if (EcScriptingAnnotations.getState() != 0) {
          ScriptEvaluator.setEnabled(!stop);
        }
		return result;
	}
      
	private static void appendMethod(Method m, Class<?>[] params, String namespace, StringBuilder rc, String varname){
		rc.append(procKind(m));
        boolean enabled = ScriptEvaluator.isEnabled();
      
		rc.append(' ').append(namespace).append(messages[8]);
		rc.append(m.getName());
        rc.append(messages[7]);

		int i = 0;
		boolean skipCheck = !enabled;
		while (skipCheck || i < params.length) {
			skipCheck = false;
			rc.append(paramSignature(m, i)).append(" ");
			i++;
		}
		rc.append(messages[12]);
		rc.append(messages[2]).append(varname).append(messages[4]).append(m.getName()).append(' ');

		int j = 0;
		skipCheck = !enabled;
		while (skipCheck || j < params.length) {
			skipCheck = false;
			rc.append('$').append(paramName(m, j)).append(' ');
			j++;
		}

		rc.append(messages[13]).append("\n");
	}
  
	private static void appendNamespace(StringBuilder sb, String namespace, List<String> namespaces){
      
		if(!namespaces.contains(namespace)){
			sb.append(messages[0]);
			sb.append(namespace);
			sb.append(messages[5]);
          
			namespaces.add(namespace);
		}
	}
  
	private static String procKind(Method method){
		EcGlobalProc proc= method.getAnnotation(EcGlobalProc.class);
		if(proc == null)
			return messages[11];
        
        
		return messages[10];
	}

	static String describe(ProviderEntry ent){
		StringBuilder rc = new StringBuilder();
		Class<?> clazz = ent.getProviderClass();
		String descrNS;

        boolean stop = ScriptEvaluator.isDisabled();

		Method[] methods = clazz.getMethods();
		int i = 0;
		boolean skipCheck = stop;
		while (skipCheck || i < methods.length) {
			skipCheck = false;
			Method m = methods[i];

			Class<?>[] params = m.getParameterTypes();
			EcMethodDescription mdesc = m.getAnnotation(EcMethodDescription.class);
			if(mdesc != null){
				rc.append(messages[3]).append(mdesc.value()).append('\n');
			}

			EcMethodNamespace mns = m.getAnnotation(EcMethodNamespace.class);
			descrNS = (mns != null) ? mns.value() : ent.getDescription();

			rc.append(descrNS).append(messages[1]);
			rc.append(m.getName()).append(' ');
			int j = 0;
			boolean skipParamCheck = stop;
			while (skipParamCheck || j < params.length)
			{
				skipParamCheck = false;
				rc.append(paramSignature(m, j)).append(' ');
				j++;
			}
			rc.append("\n");
			i++;
		}

		return rc.toString();
	}

	public static List<ProviderInfo> listCommands(ProviderEntry ent){
		Class<?> clazz = ent.getProviderClass();
        boolean stop = ScriptEvaluator.isDisabled();
		Method[] methods = clazz.getMethods();
		List<ProviderInfo> rc= new ArrayList<ProviderInfo>();

		int i = 0;
		boolean skipCheck = stop;
		while (skipCheck || i < methods.length) {
			skipCheck = false;
			Method m = methods[i];

			String argSig = "";
			Class<?>[] params = m.getParameterTypes();
			EcMethodDescription mdesc = m.getAnnotation(EcMethodDescription.class);

			int j = 0;
			boolean skipParamCheck = stop;
			while (skipParamCheck || j < params.length)
			{
				skipParamCheck = false;
				argSig = argSig + paramSignature(m, j) + ' ';
				j++;
			}
			rc.add(new ProviderInfo(m.getName(),argSig,(mdesc == null ? "" : mdesc.value())));
			i++;
		}
		return rc;
	}
  
	private static String paramName(Method method, int idx)
  {
    boolean enabled = ScriptEvaluator.isEnabled();
		Annotation[][] names = method.getParameterAnnotations();

		if(names!=null && names.length >= idx) {
			Annotation[] annotations = names[idx];
			int i = 0;
			boolean skipCheck = !enabled;
			while (skipCheck || i < annotations.length) {
				skipCheck = false;
				Annotation a = annotations[i];
				if (a instanceof EcParamName) {
					return ((EcParamName)a).value();
				}
				i++;
			}
		}
		return messages[6] + idx;
	}
  
	private static String paramSignature(Method method, int idx){
		String name = null,
              defVal = null;
    boolean enabled = ScriptEvaluator.isEnabled();

		Annotation[][] names= method.getParameterAnnotations();
		if(names!=null && names.length >= idx){
			for(Annotation a: names[idx]){

				if(a instanceof EcParamName){
					name = ((EcParamName)a).value();
					if (enabled)
					continue;
				}
				if(a instanceof EcParamDefaultValue){
					defVal = ((EcParamDefaultValue)a).value();
				}
			}
		}
		StringBuilder rc = new StringBuilder();
		if(defVal!=null){
			rc.append("{");
		}
		rc.append(name != null ? name : messages[9] + idx );
		if(defVal!=null){
			rc.append(" ").append(defVal);
			rc.append("}");
		}
		return rc.toString();
		
	}
      private static char[] toKeyChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length < 2) chars[0] ^= 0x1d;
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
