/*
 * Forwards calls to a file-utility class known only at runtime, finding each method by name
 * through reflection. installFrom sets the class by loading it from another installed package via
 * ApkClassLoader, and registerClass sets it directly; both mark state as installed. Static targets
 * are invoked with the class object as receiver, which reflection ignores for static methods,
 * while appendAudio calls the object returned by getInstance. Until a class is set, every
 * forwarder returns without effect, and reflection failures are printed and swallowed.
 */
package com.cylalix.audio.driver.core.impl.reflect;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.impl.util.ByteUtils;
import com.cylalix.audio.driver.core.impl.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsReflector {
	private static ApkClassLoader classLoader = null;
	//need to set filetool class to this field
	public static Class fileUtilsClass = null;
	public static final int STATE_NONE = -1;
	/**
	 * Evaluates to 1.
	 */
	public static final int STATE_INSTALLED = STATE_NONE + 2;
	public static int state = STATE_NONE;

	private static synchronized Object fetchInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Method method = fileUtilsClass.getDeclaredMethod("getInstance");
        Object obj = method.invoke(fileUtilsClass);
        return obj;
	}
	
	/**
	 * state changes only when the class loads; a missing package or class leaves state and
	 * fileUtilsClass as they were.
	 */
	public static void installFrom(PackageManager packageManager) {
		classLoader = new ApkClassLoader(packageManager);
		try {
			fileUtilsClass = classLoader.loadClassFromPackage("com.cylalix.dovila.filetool", "com.cylalix.dovila.filetool.FileUtils");
			state = STATE_INSTALLED;
			Logger.debug("FileUtilsReflect", "fileUtils installed");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static void registerClass(Class fUtils){
		Logger.debug("FileUtilsReflect", "fileUtils registered!");
		fileUtilsClass = fUtils;
		state = STATE_INSTALLED;
	}

	/**
	 * Returns the result of the class's static createInstance(int, int), or null when no class is
	 * set or the reflective call fails.
	 */
	public static synchronized Object createReflectedInstance(int version, int interval) {
		if (fileUtilsClass == null) {
			return null;
		}
		try{
			Method method = fileUtilsClass.getDeclaredMethod("createInstance", Integer.TYPE, Integer.TYPE);
			Object instanceObj = method.invoke(fileUtilsClass, version, interval);
			return instanceObj;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	public static void saveData(int readBufferSize, String filePrefix) {
		if (fileUtilsClass == null) {
			return;
		}
		try {
			Method method = fileUtilsClass.getDeclaredMethod("saveDate", Integer.TYPE, String.class);
			method.invoke(fileUtilsClass, readBufferSize, filePrefix);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void appendAudio(short[] audioShorts) {
		if (fileUtilsClass == null) {
			return;
		}
		try {
			// Smooths the caller's array in place before forwarding, so the caller sees the
			// averaged samples afterwards.
			ByteUtils.smooth(audioShorts, 0, audioShorts.length);
			Object loggerObj = fetchInstance();
			Method method = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
			// Wrapping the array in Object[] passes it as the single argument of appendDate.
			method.invoke(loggerObj, new Object[]{audioShorts});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void forwardIp(String ip) {
		if (fileUtilsClass == null) {
			Logger.error("FileUtilsReflect","fileUtilsClass is null!");
			return;
		}
		try {
			Method method = fileUtilsClass.getDeclaredMethod("setIp", String.class);
			method.invoke(fileUtilsClass, ip);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
