/*
 * Loads a class from another installed application's APK. The package manager supplies that
 * package's source APK path, and a PathClassLoader over that path, with the system class loader as
 * parent, finds and initialises the named class.
 */
package com.cylalix.audio.driver.core.reflect;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import dalvik.system.PathClassLoader;

public class RemoteClassLoader {
  // used to look up the apk of an installed package
  private PackageManager packageManager = null;

  public RemoteClassLoader(PackageManager packageManager) {
    this.packageManager = packageManager;
  }

  /**
   * Throws NameNotFoundException if the package is not installed and ClassNotFoundException if the
   * class is absent. A new loader is made on each call, so loading the same class twice gives
   * distinct Class objects.
   */
  public Class loadClassFromPackage(String pkg, String classpath)
      throws NameNotFoundException, ClassNotFoundException {
    ApplicationInfo appInfo = packageManager.getApplicationInfo(pkg, 0);
    String path = appInfo.sourceDir;
    PathClassLoader pathClassLoader =
        new PathClassLoader(path, ClassLoader.getSystemClassLoader());
    // 使用Class.forName()直接加载类
    return Class.forName(classpath, true, pathClassLoader);
  }
}
