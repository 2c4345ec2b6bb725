/*
 * Loads a class by name out of the APK of another installed package, using the PackageManager
 * given at construction.
 */
package com.cylalix.audio.driver.core.config;

import android.content.pm.PackageManager;

import dalvik.system.PathClassLoader;

public class ApkClassLoader {
	private PackageManager packageManager = null;

	public ApkClassLoader(PackageManager pm) {
		packageManager = pm;
	}

	/**
	 * Each call builds a fresh PathClassLoader over the package's sourceDir whose parent is the
	 * system loader, so the class resolves against that APK and the platform, and forName runs its
	 * static initializers.
	 */
	public Class loadClassFromApk(String pkgName,String className) throws PackageManager.NameNotFoundException, ClassNotFoundException {
		String mInternalApkPath = packageManager.getApplicationInfo(pkgName, 0).sourceDir;
		ClassLoader mCl = new PathClassLoader(mInternalApkPath, ClassLoader.getSystemClassLoader());
		return Class.forName(className, true, mCl);
	}
}
