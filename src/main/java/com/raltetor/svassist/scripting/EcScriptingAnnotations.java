/*
 * Holds one static int that callers share through setState and getState, and defines five
 * runtime-retained annotations for tagging script methods and their parameters. initCode reads
 * that shared state to pick its result.
 */
package com.raltetor.svassist.scripting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class EcScriptingAnnotations {


	static {
		if (EcScriptingAnnotations.getState() != 0) {
			EcScriptingAnnotations.setState(0xB);
		};
	};

	private static int state;

	public EcScriptingAnnotations()
	{
	}

	public static void setState(int s) {
		state = s;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Returns 0x6C (108) while state is zero and 0 otherwise; after setState(109), for example, it
	 * returns 0.
	 */
	public static int initCode() {
		return getState() == 0 ? 0x6C : 0;
	}

	/**
	 * Runtime retention keeps these markers readable by reflection while the program runs.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value={ElementType.METHOD})
	public @interface EcGlobalProc {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(value={ElementType.METHOD})
	public @interface EcMethodNamespace {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(value={ElementType.METHOD})
	public @interface EcMethodDescription {
		String value();
	}

	/**
	 * Parameter annotations each carry one string per parameter.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value={ElementType.PARAMETER})
	public @interface EcParamDefaultValue {
		String value();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target(value={ElementType.PARAMETER})
	public @interface EcParamName {
		String value();
	}
}
