/*
 * Calls static and instance methods of a FileUtils class from another installed package by
 * reflection, through one static class reference. install loads that class with RemoteClassLoader,
 * and register accepts a class that is already loaded; both set state to STATE_READY. While the
 * class is unset, each call method returns at once, and createInstance returns null. Reflective
 * exceptions are printed and swallowed. Methods are looked up by name on every call, so the name
 * strings must match the loaded class exactly.
 */
package com.cylalix.audio.driver.core.reflect;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cylalix.audio.driver.core.util2.ByteUtils;
import com.cylalix.audio.driver.core.util2.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsReflector {
  public static final int STATE_UNSET = -1;
  public static final int STATE_READY = 1;
  private static RemoteClassLoader classLoaderHelper = null;
  public static Class fileUtilsClass = null;
  public static int state = STATE_UNSET;

  /**
   * If the package or the class is not found, fileUtilsClass and state keep their previous values.
   */
  public static void install(PackageManager pm) {
    classLoaderHelper = new RemoteClassLoader(pm);
    try {
      fileUtilsClass = classLoaderHelper.loadClassFromPackage("com.cylalix.dovila.filetool",
          "com.cylalix.dovila.filetool.FileUtils");
      state = STATE_READY;
      Logger.info("FileUtilsReflect", "fileUtils installed");
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  public static void register(Class fileUtilsClass) {
    Logger.info("FileUtilsReflect", "fileUtils registered!");
    FileUtilsReflector.fileUtilsClass = fileUtilsClass;
    state = STATE_READY;
  }

  @SuppressWarnings("rawtypes")
  private synchronized static Object getInstance() throws IllegalAccessException,
      NoSuchMethodException, InvocationTargetException {
    // Calls the remote static no-argument getInstance. Method.invoke ignores the receiver argument
    // for static methods.
    Method method = fileUtilsClass.getDeclaredMethod("getInstance");
    return method.invoke(fileUtilsClass);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public synchronized static Object createInstance(int recordBlockSize, int fileNameType) {
    if (fileUtilsClass == null) {
      return null;
    }
    try {
      Method method = fileUtilsClass.getDeclaredMethod("createInstance", int.class, int.class);
      return method.invoke(fileUtilsClass, recordBlockSize, fileNameType);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public static void saveData(int type, String path) {
    if (fileUtilsClass == null) {
      return;
    }
    try {
      // getDeclaredMethod finds only methods declared on the loaded class itself, not inherited
      // ones, so this name must exist there with (int, String) parameters.
      Method method = fileUtilsClass.getDeclaredMethod("saveDate", int.class, String.class);
      method.invoke(fileUtilsClass, type, path);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public static void appendData(short[] data) {
    if (fileUtilsClass == null) {
      return;
    }
    try {
      // Smoothing rewrites the caller's array in place before it is handed on, so the caller also
      // sees the averaged values.
      ByteUtils.smooth(data, 0, data.length);
      Object instance = getInstance();
      Method method = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
      // The array is wrapped so that it reaches the remote method as its single short[] argument.
      method.invoke(instance, new Object[] {data});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  @SuppressWarnings({"rawtypes", "unchecked"})
  public static void setIp(String ip) {
    if (fileUtilsClass == null) {
      Logger.warn("FileUtilsReflect", "fileUtilsClass is null!");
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
