/*
 * Forwards calls to a class from another package through reflection, holding it in a static field
 * set either by install, which loads it via ApkClassLoader, or by register, which takes a Class
 * directly; both mark state as ready on success. Each forwarding method does nothing or returns
 * null while no class is held, and prints and swallows any reflective failure. Static methods are
 * invoked with the Class as receiver, while appendData first fetches an object from getInstance.
 */
package com.cylalix.audio.driver.core.dovila.file;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cylalix.audio.driver.core.dovila.common.CodecUtils;
import com.cylalix.audio.driver.core.dovila.common.Log2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsBridge {
	private static ApkClassLoader loader = null;
	public static Class fileUtilsClass = null;
	
	public static final int STATE_UNSET = -1;
	public static final int STATE_READY = 1;
	public static int state = STATE_UNSET;
	public static void install(PackageManager pm) {
		loader = new ApkClassLoader(pm);
		String pkgName = "com.cylalix.dovila.filetool";
		String className = "com.cylalix.dovila.filetool.FileUtils";
		try {
			// On either failure the earlier class and state stay as they were.
			fileUtilsClass = loader.loadClass(pkgName, className);
			state = STATE_READY;
			Log2.debug("FileUtilsReflect", "fileUtils installed");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void register(Class clazz) {
		Log2.debug("FileUtilsReflect", "fileUtils registered!");
		fileUtilsClass = clazz;
		state = STATE_READY;
	}
	
	private static synchronized Object  fetchInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Method m = fileUtilsClass.getDeclaredMethod("getInstance");
		
		return m.invoke(fileUtilsClass);
	}

	public static synchronized Object createInstance(int audioSampleRate, int signalLength) {
		if(fileUtilsClass == null)
			return null;
		try {
			Object instance;
			Method m = fileUtilsClass.getDeclaredMethod("createInstance", int.class, int.class);
			// Returns whatever the target returns, or null when the lookup or call fails.
			instance = m.invoke(fileUtilsClass, audioSampleRate, signalLength);
			return instance;
					
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return null;
	}

	public static void saveData(int code, String path) {
		if(fileUtilsClass == null)
			return ;
		
		try {
			Method m = fileUtilsClass.getDeclaredMethod("saveDate", int.class, String.class);
			m.invoke(fileUtilsClass, code, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void appendData(short[] buffer) {
		if(fileUtilsClass == null)
			return ;
		
		try {
			// The caller's array is smoothed in place before it is handed over, so its contents
			// change.
			CodecUtils.smooth(buffer, 0, buffer.length);
			Object instance = fetchInstance();
			Method m = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
			m.invoke(instance, new Object[]{buffer});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void setIp(String ip) {
		if(fileUtilsClass == null) {
			Log2.error("FileUtilsReflect", "fileUtilsClass is null!");
			return ;
		}
		
		try {
			Method m = fileUtilsClass.getDeclaredMethod("setIp", String.class);
			m.invoke(fileUtilsClass, ip);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
