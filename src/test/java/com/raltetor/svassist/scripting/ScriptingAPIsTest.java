/*
 * Tests ScriptingAPIs against a registry of its own, made the default before init. The registry
 * holds the project's plugin.xml and a contribution with one working provider and four faulty
 * ones. init runs once for the whole class, and its standard-error output is kept for the test of
 * faulty contributions. The other tests evaluate Tcl and capture standard output or error to check
 * the logged text.
 */
package com.raltetor.svassist.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcGlobalProc;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcMethodDescription;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcMethodNamespace;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcParamDefaultValue;
import com.raltetor.svassist.scripting.EcScriptingAnnotations.EcParamName;
import com.raltetor.svassist.scripting.bridge.ScriptRegistry.ProviderInfo;
import com.raltetor.svassist.scripting.engine.ParamNames;
import com.raltetor.svassist.scripting.util.ScriptingUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/** ScriptingAPIs, with the project's plugin.xml and a test contribution in a registry of its own. */
public class ScriptingAPIsTest {

	/**
	 * The working provider is matched to this interface through interfaceId. The annotations shape
	 * its commands: add gets a description and a default of 2 for b, join goes under ::Text, and
	 * twice is also callable as a global proc.
	 */
	public interface IMathApis {
		@EcMethodDescription("Adds two numbers")
		int add(@EcParamName("a") int a, @EcParamName("b") @EcParamDefaultValue("2") int b);

		@EcMethodNamespace("::Text")
		String join(String first, String second);

		@EcGlobalProc
		String twice(@EcParamName("s") String s);
	}

	public static class MathApis implements IMathApis {
		public int add(int a, int b) {
			return a + b;
		}

		public String join(String first, String second) {
			return first + second;
		}

		public String twice(String s) {
			return s + s;
		}
	}

	/**
	 * Named by two contributions: the working one and the one whose interfaceId matches no
	 * interface.
	 */
	public static class MathFactory implements IEcScriptAPIProviderFactory {
		public Object createAPIProviderInstance() {
			return new MathApis();
		}
	}

	/**
	 * Returns null, so init reports that the factory gave no provider.
	 */
	public static class NullFactory implements IEcScriptAPIProviderFactory {
		public Object createAPIProviderInstance() {
			return null;
		}
	}

	/**
	 * One valid provider followed by four faulty ones: a class that is no factory, a factory
	 * returning null, an interfaceId with no matching interface, and a class that cannot be
	 * loaded. The interfaceId uses the canonical name, which has a dot before IMathApis rather
	 * than $.
	 */
	private static final String CONTRIBUTION = "<plugin><extension point=\"com.raltetor.svassist.scripting.scriptProviders\">"
			+ provider(MathFactory.class.getName(), IMathApis.class.getCanonicalName())
			+ provider("java.lang.Object", "not.a.Factory")
			+ provider(NullFactory.class.getName(), "null.Provider")
			+ provider(MathFactory.class.getName(), "no.such.IApis")
			+ provider("no.such.Factory", "missing.Class")
			+ "</extension></plugin>";

	/**
	 * Standard error written during init, checked by logsAndSkipsFaultyContributions.
	 */
	private static String initErrors;

	private static String provider(String className, String interfaceId) {
		// Every entry has name Math and description ::Math; only the class and interfaceId differ.
		return "<provider class=\"" + className + "\" interfaceId=\"" + interfaceId + "\" name=\"Math\" description=\"::Math\"/>";
	}

	@BeforeClass
	public static void init() throws Exception {
		// addContribution must be given this same token, the registry's master token, to be
		// allowed to add contributions.
		Object token = new Object();
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		registry.addContribution(ScriptingAPIsTest.class.getResourceAsStream("/plugin.xml"),
				ContributorFactorySimple.createContributor(Activator.PLUGIN_ID), false, "plugin.xml", null, token);
		registry.addContribution(new ByteArrayInputStream(CONTRIBUTION.getBytes()),
				ContributorFactorySimple.createContributor("test"), false, "test", null, token);
		// Makes RegistryFactory.getRegistry() return this registry, so code that asks for it sees
		// both contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Runs after both contributions are added, so init sees every provider.
		initErrors = capture(true, ScriptingAPIs::init);
	}

	/**
	 * Swaps System.err or System.out for a buffer while action runs, and the finally block
	 * restores the old stream even when action throws. The stream flushes automatically on
	 * println, so the buffer is complete on return. It is package-private so that
	 * EquinoxLauncherTest can reuse it.
	 */
	static String capture(boolean err, Runnable action) {
		PrintStream old = err ? System.err : System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(buffer, true);
		if (err)
			System.setErr(stream);
		else
			System.setOut(stream);
		try {
			action.run();
		} finally {
			if (err)
				System.setErr(old);
			else
				System.setOut(old);
		}
		return buffer.toString();
	}

	@Test
	public void evaluatesCodeAndLogsScriptErrors() {
		assertEquals("3", String.valueOf(ScriptingAPIs.evaluate("expr 1+2")));
		Object[] result = new Object[1];
		// A one-element array holds the result because the lambda cannot assign a local variable.
		String err = capture(true, () -> result[0] = ScriptingAPIs.evaluate("error boom"));
		assertNull(result[0]);
		// A failing script gives null and logs the message followed by the Tcl error text after
		// the colon.
		assertTrue(err, err.contains("ERROR: Could not evaluate \"error boom\".: boom"));
	}

	@Test
	public void evaluatesFiles() throws Exception {
		File file = File.createTempFile("script", ".tcl");
		file.deleteOnExit();
		Files.writeString(file.toPath(), "set fileVar 7\n");
		Object[] result = new Object[1];
		String out = capture(false, () -> result[0] = ScriptingAPIs.evaluate(file));
		assertEquals("7", String.valueOf(result[0]));
		assertTrue(out, out.contains("Script file evaluated."));

		Files.writeString(file.toPath(), "error oops\n");
		String err = capture(true, () -> result[0] = ScriptingAPIs.evaluate(file));
		assertNull(result[0]);
		assertTrue(err, err.contains("Could not evaluate file \"" + file.getPath() + "\".: oops"));

		// Content of only whitespace evaluates to null.
		Files.writeString(file.toPath(), " \n\t\n");
		assertNull(ScriptingAPIs.evaluate(file));
	}

	@Test
	public void setsVariables() {
		// The blanks around the name are dropped, so " greeting " sets greeting.
		ScriptingAPIs.setVar(" greeting ", "hello world");
		assertEquals("hello world", String.valueOf(ScriptingAPIs.evaluate("set greeting")));
		// A null value leaves the variable set to the empty string.
		ScriptingAPIs.setVar("nothing", null);
		assertEquals("", String.valueOf(ScriptingAPIs.evaluate("set nothing")));

		// A blank name is ignored, and nothing is written to standard error.
		assertEquals("", capture(true, () -> ScriptingAPIs.setVar("  ", "x")));
		// The unbalanced brace in "a}b" makes setting the variable fail, and the failure is
		// logged.
		String err = capture(true, () -> ScriptingAPIs.setVar("bad", "a}b"));
		assertTrue(err, err.contains("ERROR: Could not set variable \"bad\" to \"a}b\"."));
	}

	@Test
	public void callsProviderApisFromTcl() {
		assertEquals("6", String.valueOf(ScriptingAPIs.evaluate("::Math::add 1 5")));
		// b defaults to 2, so "::Math::add 1" gives 1+2=3.
		assertEquals("3", String.valueOf(ScriptingAPIs.evaluate("::Math::add 1")));
		assertEquals("ab", String.valueOf(ScriptingAPIs.evaluate("::Text::join a b")));
		// The global proc and the namespaced command run the same method.
		assertEquals("hoho", String.valueOf(ScriptingAPIs.evaluate("twice ho")));
		assertEquals("hoho", String.valueOf(ScriptingAPIs.evaluate("::Math::twice ho")));
	}

	@Test
	public void helpPrintsHeaderAndCommands() {
		for (String help : Arrays.asList("help", "::Application::help")) {
			String out = capture(false, () -> ScriptingAPIs.evaluate(help));
			assertTrue(out, out.startsWith("Available script commands:"));
			// Each command line ends with a space before its newline, and a parameter with a
			// default is shown as {name default}.
			assertTrue(out, out.contains("::Application::help \n"));
			assertTrue(out, out.contains("::Math::add a {b 2} \n"));
		}
	}

	@Test
	public void listsCommandsAsText() {
		String commands = ScriptingAPIs.getAvailableCommands();
		// A description comes before its command as a # comment line.
		assertTrue(commands, commands.contains("# Adds two numbers\n::Math::add a {b 2} \n"));
		assertTrue(commands, commands.contains("\n::Text::join arg0 arg1 \n"));
		assertTrue(commands, commands.contains("\n::Math::twice s \n"));
		assertTrue(commands, commands.contains("::Application::help \n"));
	}

	@Test
	public void listsCommandsAsObjects() {
		ProviderInfo add = ScriptingAPIs.getMethods().stream().filter(info -> info.getName().equals("add")).findFirst().get();
		// The label is the parameter list, trailing space included, and the category holds the
		// description.
		assertEquals("a {b 2} ", add.getLabel());
		assertEquals("Adds two numbers", add.getCategory());
		assertEquals(4, ScriptingAPIs.getMethods().size());
	}

	@Test
	public void logsAndSkipsFaultyContributions() {
		// Each faulty provider is reported by its interfaceId and skipped, while the working
		// provider still answers in the other tests.
		assertTrue(initErrors, initErrors.contains(
				"Invalid script API provider \"not.a.Factory\": The contribution's class is no IEcScriptAPIProviderFactory"));
		assertTrue(initErrors, initErrors.contains("Invalid script API provider \"null.Provider\": "
				+ "The factory returned no provider (" + NullFactory.class.getCanonicalName() + ")"));
		assertTrue(initErrors, initErrors.contains("Invalid script API provider \"no.such.IApis\": No matching interface"));
		assertTrue(initErrors, initErrors.contains("Could not create script API provider \"missing.Class\""));
	}

	@Test
	public void transcriptWritesOneTclLine() {
		String out = capture(false, () -> ScriptingUtils.transcript("cmd", "a b", Arrays.asList("x", "y")));
		// Every argument after the command is wrapped in braces, with or without spaces, and the
		// line ends with the platform line separator.
		assertEquals("cmd {a b} {x} {y}" + System.lineSeparator(), out);
	}

	@Test
	public void paramNameIsAnnotatedElseArgN() throws Exception {
		// Index 1 of add carries @EcParamName("b"). join has no annotation, so its name falls back
		// to "arg" plus the index.
		assertEquals("b", ParamNames.paramName(IMathApis.class.getMethod("add", int.class, int.class), 1));
		assertEquals("arg1", ParamNames.paramName(IMathApis.class.getMethod("join", String.class, String.class), 1));
	}
}
