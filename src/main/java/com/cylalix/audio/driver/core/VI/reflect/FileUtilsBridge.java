/*
 * Reaches a file-saving class only through reflection. That class comes either from install, which
 * loads it from another installed package with PluginLoader, or from register, which takes a Class
 * directly. Both set the shared static fileUtilsClass and mark state ready. Every other method
 * returns quietly when no class is held, looks up its target method by name on each call, and
 * prints and swallows reflective failures. appendData alone calls through an instance from the
 * class's getInstance. The others pass the Class object as receiver, which Method.invoke ignores
 * only for static methods.
 */
package com.cylalix.audio.driver.core.VI.reflect;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cylalix.audio.driver.core.VI.util.Codec;
import com.cylalix.audio.driver.core.VI.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsBridge
{
    private static PluginLoader loader = null;

    public static final int STATE_ERROR = -1;

    public static final int STATE_READY = 1;

    public static Class fileUtilsClass = null;

    /**
     * Starts at STATE_ERROR and is never set back to it.
     */
    public static int state = STATE_ERROR;

    /**
     * When the package or class is missing, the exception is printed and fileUtilsClass and state
     * keep their earlier values, so a failed install does not undo an earlier register.
     */
    public static void install(PackageManager pm)
    {
        loader = new PluginLoader(pm);
        try
        {
            Class class2 = loader.loadClass("com.cylalix.dovila.filetool",
                    "com.cylalix.dovila.filetool.FileUtils");
            fileUtilsClass = class2;
            state = STATE_READY;
            Logger.debug("FileUtilsReflect", "fileUtils installed");
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public static void register(Class class1)
    {
        Logger.debug("FileUtilsReflect", "fileUtils registered!");
        fileUtilsClass = class1;
        state = STATE_READY;
    }

    /**
     * Has no null check of its own; its only caller, appendData, checks fileUtilsClass first.
     */
    private static synchronized Object fetchInstance() throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException
    {
        Method method = fileUtilsClass.getDeclaredMethod("getInstance");
        Object obj = method.invoke(fileUtilsClass);
        return obj;
    }

    /**
     * Returns null both when no class is held and when any reflective step fails, so callers
     * cannot tell these cases apart.
     */
    public static synchronized Object createInstance(int channelNum, int sampleRate)
    {
        if (fileUtilsClass == null)
        {
            return null;
        }
        try
        {
            Method method = fileUtilsClass.getDeclaredMethod("createInstance", int.class,
                    int.class);
            Object obj = method.invoke(fileUtilsClass, channelNum, sampleRate);
            return obj;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveData(int time, String caseNum)
    {
        if (fileUtilsClass == null)
        {
            return;
        }
        try
        {
            Method method = fileUtilsClass.getDeclaredMethod("saveDate", int.class, String.class);
            method.invoke(fileUtilsClass, time, caseNum);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void appendData(short[] recordData)
    {
        if (fileUtilsClass == null)
        {
            return;
        }
        try
        {
            // Smoothing changes the caller's array in place before the reflective lookup, so the
            // data stays changed even if the later call fails.
            Codec.smooth(recordData, 0, recordData.length);
            Object obj = fetchInstance();
            Method method = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
            method.invoke(obj, recordData);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other forwarding methods, this one logs an error when no class is held.
     */
    public static void setIp(String ip)
    {
        if (fileUtilsClass == null)
        {
            Logger.error("FileUtilsReflect", "fileUtilsClass is null!");
            return;
        }
        try
        {
            Method method = fileUtilsClass.getDeclaredMethod("setIp", String.class);
            method.invoke(fileUtilsClass, ip);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
