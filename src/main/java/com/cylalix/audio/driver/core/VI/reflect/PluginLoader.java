/*
 * Loads a class from the APK of another installed package, but only when that package's signature
 * matches this app's. A mismatch is reported as ClassNotFoundException, and getApplicationInfo
 * reports a missing package as NameNotFoundException.
 */
package com.cylalix.audio.driver.core.VI.reflect;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import dalvik.system.PathClassLoader;

public class PluginLoader
{
    private PackageManager packageManager = null;

    public PluginLoader(PackageManager pm)
    {
        packageManager = pm;
    }

    public Class loadClass(String packageName, String className) throws NameNotFoundException,
            ClassNotFoundException
    {
        ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
        if (packageManager.checkSignatures(android.os.Process.myUid(), info.uid) != PackageManager.SIGNATURE_MATCH)
        {
            throw new ClassNotFoundException(className);
        }
        String sourceDir = info.sourceDir;
        // A new PathClassLoader, with the system class loader as parent, is built on every call.
        // Passing true to forName runs the class's static initializers.
        Class class1 = Class.forName(className, true, new PathClassLoader(sourceDir,
                ClassLoader.getSystemClassLoader()));
        return class1;
    }
}
