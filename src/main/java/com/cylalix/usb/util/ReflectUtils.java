/*
 * Reflection helpers. getTargetClass loads and initializes a class from another installed
 * package's APK. callMethod finds a method declared on a class and invokes it, logging and
 * returning null on reflection failures. rethrow lets getTargetClass pass checked exceptions
 * upward without declaring them.
 */
package com.cylalix.usb.util;

import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtils {

    private static String TAG = "ReflectUtils";

    /**
     * Builds a PathClassLoader on the package's sourceDir with the system class loader as parent.
     * Any failure, such as an unknown package name, propagates unchanged through rethrow.
     */
    public static Class<?> getTargetClass(PackageManager pm, String pkgname, String clsname) {
        try {
            String sourceDir = pm.getApplicationInfo(pkgname, 0).sourceDir;

            PathClassLoader pCLoader = new PathClassLoader(sourceDir,
                    ClassLoader.getSystemClassLoader());
            return Class.forName(clsname, true, pCLoader);
        } catch (Throwable e) {
            // rethrow never returns. The throw here only lets the method compile, since it must
            // end in a return or a throw.
            throw rethrow(e);
        }

    }

    /**
     * Finds only methods declared directly on the resolved class, not inherited ones. Given a
     * Class or a class name, that Class or String itself is the receiver, which works only for
     * static methods. Given any other object, its own class is searched and the object is the
     * receiver.
     */
    public static Object callMethod(String method, Object classOrClsName, Object[] args,
            Class<?>... argClasses) {
        if (null == classOrClsName || null == method || method.equals("")) {
            return null;
        }
        Class classObj = null;
        try {
            if (classOrClsName instanceof Class) {
                classObj = (Class) classOrClsName;
            } else if (classOrClsName instanceof String) {
                classObj = Class.forName((String) classOrClsName);
            } else {
                classObj = classOrClsName.getClass();
            }
            Method method2 = classObj.getDeclaredMethod(method, argClasses);
            method2.setAccessible(true);
            if (null == method2) {
                return null;
            }
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException and ends in null, like the other caught cases.
            return method2.invoke(classOrClsName, args);
        } catch (NoSuchMethodException e) {
            Log.e(TAG,
                    "class " + classObj.getName() + " has no method <" + method + ">(" + argClasses
                            + ")");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "class " + classObj.getName() + " call method <" + method + ">("
                    + argClasses + ") cause IllegalAccessException");
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "class " + classObj.getName() + " call method <" + method + ">("
                    + argClasses + ") cause IllegalArgumentException");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "class " + classObj.getName() + " call method <" + method + ">("
                    + argClasses + ") cause InvocationTargetException");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "class " + classOrClsName + " not found!");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The cast to type variable T is erased at runtime, so any Throwable, checked or not, is
     * thrown as it is. The RuntimeException return type is never actually produced.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
