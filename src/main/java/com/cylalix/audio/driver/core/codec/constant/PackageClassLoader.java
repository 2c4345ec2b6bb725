/*
 * Loads and initializes a named class from another installed app's APK, found through the
 * package's sourceDir. It uses a new PathClassLoader whose parent is the system class loader.
 */
package com.cylalix.audio.driver.core.codec.constant;

import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

public class PackageClassLoader
{

	private PackageManager packageManager = null;

	public PackageClassLoader(PackageManager packageManager)
	{
		super();
		this.packageManager = packageManager;
	}

	public Class loadClass(String packageName, String className)
			throws PackageManager.NameNotFoundException, ClassNotFoundException
	{
		// Throws NameNotFoundException if the package is not installed; each call builds its own
		// loader.
		String path = packageManager.getApplicationInfo(packageName, 0).sourceDir;
		Class cls = Class.forName(className, true, new PathClassLoader(path,
				ClassLoader.getSystemClassLoader()));
		return cls;
	}
}
