/*
 * Loads classes from another installed package's APK and calls declared methods by name through
 * reflection. getTargetClass finds the package's APK through PackageManager and loads and
 * initialises the named class with a PathClassLoader over it. callMethod takes a Class, a class
 * name or an instance; for the reflective failures it catches, it logs and returns null instead of
 * throwing.
 */
package com.cylalix.audio.manage.util;

import android.content.pm.PackageManager;
import android.util.Log;

import dalvik.system.PathClassLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/***
 * 调用目标类的指定方法（包括静态和非静态）
 */
public class ReflectUtils {
	
	
	private static String TAG = "ReflectUtils";
	
	/**
	 * 根据classpath和Classname      targetClassPath ,targetClassName
	 */
	public static Class<?> getTargetClass(PackageManager packageManager ,String targetClassPath ,String targetClassName) {
		try {
			String sourceDir = packageManager.getApplicationInfo(targetClassPath, 0).sourceDir;
            PathClassLoader pathClassLoader = new PathClassLoader(sourceDir, ClassLoader.getSystemClassLoader());
            return Class.forName(targetClassName, true, pathClassLoader);
		} catch (Throwable e) {
			// sneakyThrow never returns; this throw only satisfies the compiler, and the original
			// Throwable, checked or not, reaches the caller unwrapped.
			throw ReflectUtils.<RuntimeException>sneakyThrow(e);
		}
	}
	
	/**
	 * 
	 * @param methodName        方法名称 
	 * @param targetClassObject 类名称、字符串、或者对象均可 
	 * @param methodParams      调用的方法参数
	 * @param classParams       上述的参数类型 
	 * @return null 表示调用失败或者调用之后的方法返回值为null
	 */
	public static Object callMethod(String methodName ,Object targetClassObject ,Object[] methodParams ,Class<?>... classParams){
		if(targetClassObject==null || methodName == null || methodName.equals("")){
			return null;
		}
		Object returnValue = null;
		Class<?> clazz = null;
		Object object = null;
		try {
			if(targetClassObject instanceof Class){
				// For a Class or a class name the receiver is the Class object, which invoke
				// ignores for static methods; an instance method of that class fails with
				// IllegalArgumentException, which is logged, and null is returned.
				clazz = (Class<?>) targetClassObject;
				object = targetClassObject;
			}else if(targetClassObject instanceof String){
				// Class.forName here uses this class's own loader, so a class from getTargetClass
				// must be passed as its Class object, not by name.
				clazz = Class.forName((String)targetClassObject);
				object = clazz;
			}else{
				clazz = targetClassObject.getClass();
				object = targetClassObject;
			}
			if(clazz == null || object == null){
				return null;
			}
			// Method方法参数是参数的类型对应
			Method method = clazz.getDeclaredMethod(methodName, classParams);
			if(method == null){
				return null;
			}
			method.setAccessible(true);
			returnValue = method.invoke(object, methodParams);
		} catch (NoSuchMethodException e) {
			Log.e(TAG,"class "+clazz.getName()+" has no method <"+methodName+">("+classParams.getClass()+")");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e(TAG, "class "+clazz.getName()+" call method <"+methodName+">("+classParams.getClass()+") cause IllegalAccessException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			if(clazz != null){
				Log.e(TAG, "class "+clazz.getName()+" call method <"+methodName+">("+classParams.getClass()+") cause IllegalArgumentException");
			}
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e(TAG, "class "+clazz.getName()+" call method <"+methodName+">("+classParams.getClass()+") cause InvocationTargetException");
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			Log.e(TAG, "class "+targetClassObject+" not found!");
			e.printStackTrace();
		}
		return returnValue;
	}

	/**
	 * 不经包装地重新抛出任意异常（包括受检异常）
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
