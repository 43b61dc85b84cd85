/*
 * Finds an OSGi framework factory through ServiceLoader and keeps the framework's storage under
 * target/equinox, cleaned on first init. It installs each class path entry whose manifest names a
 * bundle, then starts the plug-in and calls its scripting class by reflection. Callers go
 * newFramework, then start, then plugin or evaluate. Reflection is needed because the plug-in's
 * classes come from its bundle class loader, not from the loader of this class.
 */
package com.raltetor.svassist.scripting;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * The host's part: boots Equinox from the Maven class path with the plug-in, evaluates each argument
 * through ScriptingAPIs (an existing file with evaluate(File), any other text with evaluate(String))
 * and prints each result.
 */
public class EquinoxLauncher {

	public static void main(String[] args) throws Exception {
		Framework framework = newFramework();
		try {
			start(framework);
			for (String arg : args)
				System.out.println(evaluate(framework, arg));
		} finally {
			framework.stop();
			// Waits at most 10000 ms, ten seconds, for the shutdown to finish.
			framework.waitForStop(10000);
		}
	}

	public static Framework newFramework() {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, new File("target/equinox").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// Takes the first FrameworkFactory on the class path. If there is none, next() throws
		// NoSuchElementException.
		return ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
	}

	/** Starts Equinox with every bundle of the class path installed and the plug-in started. */
	public static void start(Framework framework) throws Exception {
		List<File> classPath = new ArrayList<File>();
		// under exec:java java.class.path is Maven's own; init() replaces the context class loader
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) loader).getURLs())
				classPath.add(new File(url.toURI()));
		} else {
			for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
				classPath.add(new File(entry));
		}
		// init() gives the framework a bundle context to install into, and it runs only after the
		// class path has been collected.
		framework.init();
		for (File file : classPath) {
			String name = symbolicName(file);
			// Entries without a Bundle-SymbolicName are skipped, and so is org.eclipse.osgi, which
			// already runs as the system bundle. Directories are installed in place with a
			// "reference:" location, since they are not jar archives.
			if (name != null && !name.equals("org.eclipse.osgi"))
				framework.getBundleContext().installBundle(file.isDirectory()
						? "reference:" + file.toURI() : file.toURI().toString());
		}
		framework.start();
		// Only the plug-in is started explicitly; the other installed bundles are not started
		// here.
		plugin(framework).start();
	}

	public static Bundle plugin(Framework framework) {
		for (Bundle bundle : framework.getBundleContext().getBundles())
			if (Activator.PLUGIN_ID.equals(bundle.getSymbolicName()))
				return bundle;
		// Null when no installed bundle has the plug-in's symbolic name.
		return null;
	}

	public static Object evaluate(Framework framework, String arg) throws Exception {
		Class<?> apis = plugin(framework).loadClass(ScriptingAPIs.class.getName());
		File file = new File(arg);
		// An argument naming an existing regular file selects the File overload, while any other
		// text, such as "expr 1+2", is passed as code. invoke gets a null target because both
		// methods are static.
		if (file.isFile())
			return apis.getMethod("evaluate", File.class).invoke(null, file);
		return apis.getMethod("evaluate", String.class).invoke(null, arg);
	}

	private static String symbolicName(File file) throws Exception {
		Manifest manifest = null;
		if (file.isDirectory()) {
			File mf = new File(file, "META-INF/MANIFEST.MF");
			if (mf.isFile())
				try (InputStream in = new FileInputStream(mf)) {
					manifest = new Manifest(in);
				}
		} else if (file.isFile()) {
			try (JarFile jar = new JarFile(file)) {
				manifest = jar.getManifest();
			}
		}
		String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
		// Drops the directives after the first semicolon, so "a.b;singleton:=true" gives "a.b".
		return name == null ? null : name.split(";")[0].trim();
	}
}
