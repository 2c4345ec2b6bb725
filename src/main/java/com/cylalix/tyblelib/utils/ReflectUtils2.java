/*
 * Reflection helpers: one loads a class from another installed package's APK, and the other calls
 * a declared method by name, private ones included. Load failures leave as unchecked throws, while
 * the five exception types caught around a call are logged and give null.
 */
package com.cylalix.tyblelib.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils2 {
	private static String TAG = "ReflectUtils";
	
	public static Class<?> loadClassFromApk(PackageManager pm, String plugPkg,
			String clazz) {
		try {
			ApplicationInfo ai = pm.getApplicationInfo(plugPkg, 0);
			String sourcePath = ai.sourceDir;
			// The parent is the system class loader, and forName with true runs the loaded class's
			// static initializers.
			PathClassLoader cl = new PathClassLoader(sourcePath,
					ClassLoader.getSystemClassLoader());

			Class<?> plugClass = Class.forName(clazz, true, cl);
			return plugClass;
		} catch (Throwable t) {
			// sneakyThrow rethrows checked exceptions such as NameNotFoundException unchanged, so
			// the outer throw is never reached.
			throw ReflectUtils2.<RuntimeException>sneakyThrow(t);
		}
	}

	// Rethrows any exception, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	public static Object invokeMethod(String methodName, Object object,
			Object[] args, Class<?>... argClass) {
		if (object == null || methodName == null || methodName.equals("")) {
			return null;
		}

		Class<?> clz = null;
		try {
			// object may be a Class, a class name or an instance; with the first two, invoke gets
			// that Class or String itself as the target, which suits static methods.
			if (object instanceof Class<?>)
				clz = (Class<?>) object;
			else if (object instanceof String)
				clz = Class.forName((String) object);
			else
				clz = object.getClass();

			// Only methods declared by this exact class are found, not inherited ones, and
			// argClass must match the parameter types exactly.
			Method mtd = clz.getDeclaredMethod(methodName, argClass);
			mtd.setAccessible(true);
			if (mtd != null)
				return mtd.invoke(object, args);
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "class " + clz.getName() + " has no method <" + methodName
					+ ">(" + argClass + ")");
			e.printStackTrace();
			return null; // if can't found the specified method, just return
							// null
		} catch (IllegalAccessException e) {
			Log.e(TAG, "class " + clz.getName() + " call method <" + methodName
					+ ">(" + argClass + ") cause IllegalAccessException");
			e.printStackTrace();
			return null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "class " + clz.getName() + " call method <" + methodName
					+ ">(" + argClass + ") cause IllegalArgumentException");
			e.printStackTrace();
			return null;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "class " + clz.getName() + " call method <" + methodName
					+ ">(" + argClass + ") cause InvocationTargetException");
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "class " + object + " not found!");
			e.printStackTrace();
			return null;
		}
		return null;
	}
}
