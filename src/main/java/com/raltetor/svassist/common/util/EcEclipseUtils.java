/*
 * Static helpers for plug-in code: collecting the configuration elements contributed to an
 * extension point, reading a file system path or a class path resource into a string, and testing
 * for non-blank text. Both read helpers return null on an I/O failure instead of throwing.
 */
package com.raltetor.svassist.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Eclipse helpers of the SV Assist plug-ins: the extension registry, files and resources, strings.
 */
public class EcEclipseUtils {

	public static List<IConfigurationElement> getConfigurationElementsForExtentionPoint(String extensionPointId) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// Without a registry the result is an empty list rather than null, so callers can iterate
		// it without a check.
		if (registry == null)
			return new ArrayList<IConfigurationElement>();
		// The returned list is a fixed-size view over the registry's array.
		return Arrays.asList(registry.getConfigurationElementsFor(extensionPointId));
	}

	public static String readFile(String path) {
		try {
			// Reads the whole file at once and decodes it as UTF-8.
			return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			return null;
		}
	}

	/**
	 * The resource of that name on this bundle's class path, its lines joined by separator.
	 */
	public static String readFile(String name, String separator) {
		InputStream in = EcEclipseUtils.class.getClassLoader().getResourceAsStream(name);
		// A missing resource yields null, the same as a read failure.
		if (in == null)
			return null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			// The separator goes only between lines, so lines "a" and "b" joined by "\n" give
			// "a\nb". The try closes the stream.
			return reader.lines().collect(Collectors.joining(separator));
		} catch (IOException ex) {
			return null;
		}
	}

	public static boolean isValidNonWhiteString(String s) {
		// Whitespace-only text counts as blank, so " \t" trims to length 0 and gives false.
		return s != null && s.trim().length() > 0;
	}
}
