/*
 * Reaches a class named FileUtils in another installed package through reflection. install finds
 * that package's APK with PackageClassLoader and loads the class, while register takes a class
 * supplied directly, and both set fileUtilsClass and installState. The other methods look up
 * methods by name on that class and invoke them. They return early when no class is set, and they
 * print reflective failures instead of throwing. State is static and shared by all callers.
 */
package com.cylalix.audio.driver.core.codec.constant;

import android.content.pm.PackageManager;

import com.cylalix.audio.driver.core.IV.util.AudioCodec;
import com.cylalix.audio.driver.core.IV.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsReflect
{
	private static PackageClassLoader loader = null;
	public final static int RESULT_OK = 1;
	public final static int RESULT_FAILED = -1;
	public static Class fileUtilsClass = null;
	public static int installState = RESULT_FAILED;

	public static void install(PackageManager pm)
	{
		// On either caught failure, fileUtilsClass and installState keep their earlier values,
		// though the loader is still replaced.
		loader = new PackageClassLoader(pm);
		try
		{
			Class logClass = loader.loadClass("com.cylalix.dovila.filetool",
					"com.cylalix.dovila.filetool.FileUtils");
			fileUtilsClass = logClass;
			installState = RESULT_OK;
			Logger.info("FileUtilsReflect", "fileUtils installed");
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/** IV 注册服务 */
	public static void register(Class fileUtilsServ)
	{
		Logger.info("FileUtilsReflect", "fileUtils registered!");
		fileUtilsClass = fileUtilsServ;
		installState = RESULT_OK;
	}

	@SuppressWarnings("unchecked")
	private static synchronized Object getFileUtilsInstance() throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException
	{
		// getDeclaredMethod sees only methods declared on that class itself, not inherited ones;
		// the class object is passed as receiver, which a static method ignores.
		Method stop = fileUtilsClass.getDeclaredMethod("getInstance");
		return stop.invoke(fileUtilsClass);

	}

	@SuppressWarnings("unchecked")
	public static synchronized Object createInstance(int smpleRate, int channels)
	{
		if (fileUtilsClass == null)
		{
			return null;
		}
		try
		{
			Method stop = fileUtilsClass.getDeclaredMethod("createInstance", int.class, int.class);
			// The ints are boxed into the argument array; null is returned when no class is set or
			// any reflective step fails.
			return stop.invoke(fileUtilsClass, smpleRate, channels);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static void saveData(int saveState, String data)
	{
		if (fileUtilsClass == null)
		{
			return;
		}
		try
		{
			// The name must match the target class exactly, so "saveDate" is looked up as written.
			Method stop = fileUtilsClass.getDeclaredMethod("saveDate", int.class, String.class);
			stop.invoke(fileUtilsClass, saveState, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static void appendData(short[] data)
	{
		if (fileUtilsClass == null)
		{
			return;
		}
		try
		{
			// Smoothing rewrites the caller's array in place before it is passed on, and
			// appendDate is invoked on the object returned by getInstance.
			AudioCodec.smooth(data, 0, data.length);
			Object utils = getFileUtilsInstance();
			Method stop = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
			stop.invoke(utils, data);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public static void setIp(String ip)
	{
		if (fileUtilsClass == null)
		{
			Logger.error("FileUtilsReflect", "fileUtilsClass is null!");
			return;
		}
		try
		{
			Method stop = fileUtilsClass.getDeclaredMethod("setIp", String.class);
			stop.invoke(fileUtilsClass, ip);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
