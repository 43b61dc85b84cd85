/*
 * Static entry points that pass evaluation, variable binding and command or provider queries on to
 * ScriptHost. They also hold a working-directory string that any caller can read or replace.
 */
package com.raltetor.svassist.scripting;

import com.raltetor.svassist.scripting.bridge.ScriptHost;
import com.raltetor.svassist.scripting.bridge.ScriptRegistry;

import java.io.File;
import java.util.List;

public class ScriptingAPIs {
	public static void init() {
		ScriptHost.init();
	}

	public static Object evaluate(String code) {
		return ScriptHost.evaluate(code);
	}

	/**
	 * The File overload goes to evaluateFile, not to evaluate.
	 */
	public static Object evaluate(File file) {
		return ScriptHost.evaluateFile(file);
	}


    public static void setVar(String name,Object value)
    {
        ScriptHost.setVariable(name, value);
    }

	public static String getAvailableCommands() {
		return ScriptHost.getAvailableCommands();
	}

	public static List<ScriptRegistry.ProviderInfo> getMethods() {
		return ScriptHost.getProviderInfos();
	}

	private static String workingDir;


	static {
		// The field has no initializer, so it is null at class load and becomes the empty string
		// here.
		if (ScriptingAPIs.getWorkingDir() == null) {
			ScriptingAPIs.setWorkingDir("");
		};
	};
	public static void setWorkingDir(String workingDir) {
		ScriptingAPIs.workingDir = workingDir;
	}

	public static String getWorkingDir() {
		return ScriptingAPIs.workingDir;
	}
}
