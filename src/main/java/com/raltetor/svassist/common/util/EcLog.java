package com.raltetor.svassist.common.util;

/**
 * Log of the SV Assist plug-ins: log lines go to standard output, errors to standard error.
 */
public class EcLog {

	public enum Level {
		ERROR, TRANSCRIPT
	}

	/**
	 * Goes to standard output whatever the level. With the level shown, a line reads "TRANSCRIPT:
	 * message".
	 */
	public static void log(Level level, String message, boolean withLevel) {
		System.out.println(withLevel ? level + ": " + message : message);
	}

	public static void error(String message) {
		System.err.println(Level.ERROR + ": " + message);
	}

	/**
	 * Prints "message: cause message" and then the stack trace, both on standard error.
	 */
	public static void exception(String message, Throwable throwable) {
		error(message + ": " + throwable.getMessage());
		throwable.printStackTrace();
	}
}
