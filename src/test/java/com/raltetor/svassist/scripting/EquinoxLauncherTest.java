/*
 * Runs the plug-in inside a real Equinox through EquinoxLauncher. It checks that activation sets
 * the activator's default instance and that stopping clears it. It also checks that the help
 * command, evaluated there, prints its command list to standard output.
 */
package com.raltetor.svassist.scripting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/** The plug-in starts in Equinox, its providers answer in Tcl, and it stops. */
public class EquinoxLauncherTest {

	@Test
	public void startsInEquinoxAndStops() throws Exception {
		Framework framework = EquinoxLauncher.newFramework();
		try {
			EquinoxLauncher.start(framework);
			Bundle plugin = EquinoxLauncher.plugin(framework);
			assertEquals(Bundle.ACTIVE, plugin.getState());
			// Loaded through the bundle, so getDefault reads the activator class that Equinox
			// started.
			Method getDefault = plugin.loadClass(Activator.class.getName()).getMethod("getDefault");
			assertNotNull(getDefault.invoke(null));

			String out = ScriptingAPIsTest.capture(false, () -> {
				try {
					// help itself returns an empty result, and its listing appears only on
					// standard output.
					assertEquals("", String.valueOf(EquinoxLauncher.evaluate(framework, "::Application::help")));
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			});
			assertTrue(out, out.contains("Available script commands:"));
			assertTrue(out, out.contains("::Application::help"));

			plugin.stop();
			assertNull(getDefault.invoke(null));
		} finally {
			framework.stop();
			framework.waitForStop(10000);
		}
	}
}
