/*
 * Loads a named class from the APK of another installed package, but only when that package's
 * signature matches this app's. A mismatch is reported as ClassNotFoundException, so callers
 * handle it like a missing class.
 */
package com.cylalix.audio.driver.core.bridge;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import dalvik.system.PathClassLoader;

public class PackageLoader
{
   private PackageManager packageManager = null;
   
   public PackageLoader(PackageManager pm)
   {
      packageManager = pm;
   }
   
   public Class loadClassFromPackage(String packageName, String cls)
            throws NameNotFoundException, ClassNotFoundException
   {
         ApplicationInfo appInfo = 
               packageManager.getApplicationInfo(packageName, 0);
         // Anything other than SIGNATURE_MATCH stops the load.
         if (packageManager.checkSignatures(android.os.Process.myUid(),
               appInfo.uid) != PackageManager.SIGNATURE_MATCH)
         {
            throw new ClassNotFoundException(cls);
         }
         Class loadedClass = Class.forName(cls, 
               true, 
               new PathClassLoader(appInfo.sourceDir,
                     ClassLoader.getSystemClassLoader()));
         return loadedClass;
   }
}
