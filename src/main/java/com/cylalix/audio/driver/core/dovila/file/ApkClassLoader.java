/*
 * Loads and initialises a class from another installed package, found by name through the
 * PackageManager, but only when that package's signature matches this process's. Each call builds
 * a new PathClassLoader over the package's source path with the system loader as parent, so
 * repeated calls give distinct Class objects.
 */
package com.cylalix.audio.driver.core.dovila.file;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import dalvik.system.PathClassLoader;

public class ApkClassLoader {
	private PackageManager packageManager = null;
	public ApkClassLoader(PackageManager pm) {
		packageManager = pm;
	}
	
	/**
	 * 通过PackageManager拿到apk路径，
	 * 使用PathClassLoader加载apk中的类。注意，此cl加载的class
	 * 不能直接强制转换到本地加载的接口类型，因为同一个类经不同类加载器加载后
	 * 是不同的类，会造成类型转换错误。
	 * */	
	public Class loadClass(String pkgName , String className) throws NameNotFoundException, ClassNotFoundException {
		Class resultStub  = null;
		ApplicationInfo ai;
		ai = packageManager.getApplicationInfo(pkgName, 0);
		// 只加载与本应用签名一致的apk
		if (packageManager.checkSignatures(android.os.Process.myUid(), ai.uid)
				!= PackageManager.SIGNATURE_MATCH) {
			throw new ClassNotFoundException(className);
		}
		String appSourcePath = ai.sourceDir; 
		
		PathClassLoader pcl = new PathClassLoader(
				appSourcePath, // 要加载的apk的路径
				ClassLoader.getSystemClassLoader()); // 用系统classLoader做委托父类加载器
		 resultStub = Class.forName(
		className, // 类名
		true, 
		pcl);  // 指定类加载器
		return resultStub;
	}
}
