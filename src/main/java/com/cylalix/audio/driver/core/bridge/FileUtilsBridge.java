/*
 * Drives a helper class from another installed package through reflection, so this code needs no
 * compile-time link to it. install loads the class through PackageLoader, or register accepts an
 * already loaded Class. Both set the shared fileUtilsClass and status, and the public calls return
 * early while fileUtilsClass is null. Each call looks its method up by name and parameter types
 * every time. Failures are printed and swallowed, so callers get null or nothing instead of an
 * exception.
 */
package com.cylalix.audio.driver.core.bridge;

import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cylalix.audio.driver.core.dovila.util.AudioCodec;
import com.cylalix.audio.driver.core.dovila.util.Log2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FileUtilsBridge
{
   public static final int STATUS_UNSET = -1;
   public static final int STATUS_INSTALLED = 1;
   
   private static PackageLoader loader = null;
   public static Class fileUtilsClass = null;
   /**
    * Stays STATUS_UNSET when install fails, and nothing here moves it back.
    */
   public static int status = STATUS_UNSET;

   public static void install(PackageManager pm)
   {
      loader = new PackageLoader(pm);
      
      try
      {
         fileUtilsClass = loader.loadClassFromPackage(
               "com.cylalix.dovila.filetool","com.cylalix.dovila.filetool.FileUtils");
         status = STATUS_INSTALLED;
         Log2.info("FileUtilsReflect", "fileUtils installed");
      }
      catch (NameNotFoundException e)
      {
         // Either failure leaves fileUtilsClass and status as they were before the call.
         e.printStackTrace();
      }
      catch (ClassNotFoundException e)
      {
         e.printStackTrace();
      }
   }
   
   public static void register(Class cls)
   {
      Log2.info("FileUtilsReflect", "fileUtils registered!");
      fileUtilsClass = cls;
      status = STATUS_INSTALLED;
   }
   
   private static synchronized Object fetchInstance()
         throws IllegalAccessException, NoSuchMethodException,
         InvocationTargetException
   {
      // getDeclaredMethod finds only methods declared on fileUtilsClass itself, not inherited
      // ones. There is no null check here; appendData checks fileUtilsClass before calling this.
      Method m = fileUtilsClass.getDeclaredMethod("getInstance");
      // For a static method the receiver argument is ignored, so passing the class object works.
      Object r = m.invoke(fileUtilsClass);
      return r;
   }
   
   /**
    * Returns what the helper's static createInstance(int, int) returns, or null when no class is
    * set or the call fails.
    */
   public static synchronized Object createInstance(int addr, int total)
   {
      if (fileUtilsClass == null)
         return null;
      
      try
      {
         // The name and parameter types must match exactly, or NoSuchMethodException is thrown and
         // printed below.
         Method m = fileUtilsClass.getDeclaredMethod("createInstance", 
               int.class, int.class);
         Object r = m.invoke(fileUtilsClass, addr, total);
         return r;
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }

   public static void saveData(int addr, String filename)
   {
      if (fileUtilsClass == null)
         return;
      
      try
      {
         Method m = fileUtilsClass.getDeclaredMethod("saveDate", 
               int.class, String.class);
         m.invoke(fileUtilsClass, addr, filename);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   public static void appendData(short[] pcmData)
   {
      if (fileUtilsClass == null)
         return;
      try
      {
         // Smoothing rewrites the caller's array in place before the helper receives it.
         AudioCodec.smooth(pcmData, 0, pcmData.length);
         Object target = fetchInstance();
         Method m = fileUtilsClass.getDeclaredMethod("appendDate", short[].class);
         // Unlike the other helper calls, this one goes to the object from getInstance. Wrapping
         // the array in Object[] passes the whole short array as the single argument.
         m.invoke(target, new Object[]{pcmData});
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
   
   public static void setServerIp(String ip)
   {
      if (fileUtilsClass == null)
      {
         Log2.error("FileUtilsReflect", "fileUtilsClass is null!");
         return;
      }
      try
      {
         Method m = fileUtilsClass.getDeclaredMethod("setIp", String.class);
         m.invoke(fileUtilsClass, ip);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
