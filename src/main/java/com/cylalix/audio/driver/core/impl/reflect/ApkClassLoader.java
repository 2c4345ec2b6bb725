/*
 * Loads a named class from another installed package: it looks up the package's APK path through
 * the PackageManager and hands it to a new PathClassLoader whose parent is the system class
 * loader.
 */
package com.cylalix.audio.driver.core.impl.reflect;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

/**
 * @brief ApkClassLoader Utility class to load a class from an installed apk
 *
 */
public class ApkClassLoader {
	private PackageManager packageManager = null;

	public ApkClassLoader(PackageManager pm) {
		packageManager = pm;
	}

	public Class loadClassFromPackage(String packageName, String clazzName)
			throws PackageManager.NameNotFoundException, ClassNotFoundException {
		// Throws NameNotFoundException when the package is not installed; sourceDir is the path of
		// its APK.
		ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
				packageName, 0);
		String dexPath = applicationInfo.sourceDir;
		// Passing true runs the class's static initializers now. Each call builds a fresh loader,
		// so loading the same class twice yields two distinct Class objects.
		Class classLoaded = Class.forName(clazzName, true,
				new PathClassLoader(dexPath, ClassLoader
						.getSystemClassLoader()));
		return classLoaded;
	}

}
