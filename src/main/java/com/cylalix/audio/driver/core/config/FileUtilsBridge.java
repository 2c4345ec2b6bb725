/*
 * Drives an external file-utility class by reflection. install loads it from another installed
 * package through ApkClassLoader, or register accepts one directly; both store it in the shared
 * static fileUtilsClass and mark state ready. The other public methods look up their target method
 * by name on each call, return quietly (or null) while no class is set, and print and swallow any
 * reflection or target exception. appendData goes through the class's getInstance singleton, while
 * the others invoke with the class itself as receiver.
 */
package com.cylalix.audio.driver.core.config;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.util.ByteUtils;
import com.cylalix.audio.driver.core.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsBridge {
	public static final int STATE_UNSET = -1;
	public static final int STATE_READY = 1;
	private static ApkClassLoader loader = null;
	public static Class fileUtilsClass = null;
	public static int state = STATE_UNSET;

	/**
	 * On a missing package or class only loader changes; fileUtilsClass and state keep their
	 * previous values.
	 */
	public static void install(PackageManager pm) {
		loader = new ApkClassLoader(pm);
		try {
			fileUtilsClass = loader.loadClassFromApk("com.cylalix.dovila.filetool",
					"com.cylalix.dovila.filetool.FileUtils");
			state = STATE_READY;
			Logger.debug("FileUtilsReflect", "fileUtils installed");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static void register(Class clazz) {
		Logger.debug("FileUtilsReflect", "fileUtils registered!");
		fileUtilsClass = clazz;
		state = STATE_READY;
	}

	private synchronized static Object invokeGetInstance() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Method m = fileUtilsClass.getDeclaredMethod("getInstance");
		return m.invoke(fileUtilsClass);
	}

	public synchronized static Object createFileUtilsInstance(
			int appId, int audioSource) {
		if (fileUtilsClass == null)
			return null;
		try {
			Method method = fileUtilsClass.getDeclaredMethod("createInstance",
					new Class[] { int.class, int.class });
			Object result = method.invoke(fileUtilsClass, appId, audioSource);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	public static void saveData(int nID, String strData) {
		if (fileUtilsClass == null)
			return;
		try {
			Method m = fileUtilsClass.getDeclaredMethod("saveDate",int.class,String.class);
			m.invoke(fileUtilsClass, nID, strData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The caller's array is smoothed in place before being handed on, so the caller sees the
	 * averaged samples afterwards.
	 */
	public static void appendData(short[] data) {
		if (fileUtilsClass == null)
			return;
		try {
			ByteUtils.smooth(data, 0, data.length);
			Object instance = invokeGetInstance();
			Method m = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
			m.invoke(instance, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setIp(String ip) {
		if (fileUtilsClass == null) {
			Logger.error("FileUtilsReflect", "fileUtilsClass is null!");
			return;
		}
		try {
			Method m = fileUtilsClass.getDeclaredMethod("setIp", String.class);
			m.invoke(fileUtilsClass, ip);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
