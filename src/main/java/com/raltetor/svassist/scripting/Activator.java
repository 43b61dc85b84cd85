package com.raltetor.svassist.scripting;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	// The plug-in ID
	public static final String PLUGIN_ID = decodeString(87,decodeChars("%\u0001i)\u0001 \u00122\u000bph\u0001o\r0\u000fwt\u001a2\nh\u001dgu\u001a1\n/\u0000c"));

	// The shared instance
	private static Activator instance;

	/**
	 * Starts the plug-in and initializes the scripting APIs
	 */
	@Override
	public  void start(BundleContext context) throws Exception {
		super.start(context);
		String workingDir = ScriptingAPIs.getWorkingDir();
		
		instance = this;
		
		ScriptingAPIs.init();

		if (workingDir == null) {
			int code = EcScriptingAnnotations.initCode();
			code++;
			EcScriptingAnnotations.setState(code);
		};

	};

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public  void stop(BundleContext context) throws Exception {
		instance = null;
		
		super.stop(context);
		
		

		try
		{
			if (EcScriptingAnnotations.getState() != 0) {
				ScriptingAPIs.setWorkingDir("");
			};
		}
		catch (Exception e)
		{
			throw passThrough(e);
		};

	};

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return instance;
	}

	private static Exception passThrough(Exception throwable) {
		return throwable;
	}

	private static char[] decodeChars(String rawCharacters) {
		char[] characters = rawCharacters.toCharArray();
		if (characters.length < 2) characters[0] ^= 0x29;
		return characters;
	}

	private static String decodeString(int constant, char[] characters) {
		int key = constant;
		int index = 0;
		int length = characters.length;
		while (length > index) {
			characters[index] = (char) (characters[index] ^ (key ^ (index % 7 == 5 ? 0x16 : index % 7 == 4 ? 0x24 : index % 7 == 2 ? 0x53 : index % 7 == 3 ? 0x50 : index % 7 == 0 ? 0x11 : index % 7 == 1 ? 0x39 : 0x29)));
			index += 1;
		}

		return new String(characters).intern();
	}
}
