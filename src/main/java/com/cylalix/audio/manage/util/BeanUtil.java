/*
 * Copies field values from orig onto dest by reflection. For each field declared directly on the
 * source class it looks for a destination field with the same name and type name, so inherited
 * fields are not seen and int does not match Integer. A null source value leaves the destination
 * field as it was. Any exception is logged and ends the copy, keeping fields already copied.
 */
package com.cylalix.audio.manage.util;

import android.util.Log;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

public class BeanUtil {
	/**
	 * 
	 * Bean属性复制工具方法。
	 * @param dest 目标对象
	 * @param orig 源对象
	 */
	public static void copyProperties(Object dest, Object orig) {
		try {
			if (orig == null) {
				Log.d("tag", "  error: copy property error: orig is null");
				return;
			}
	 
			if (dest == null) {
				Log.d("tag", "  error: copy property error: dest is null");
				return;
			}
			Object o1 = orig;
			Object o2 = dest;
	 
			Class c1 = dest.getClass();
			Class c2 = o1.getClass();
			Field[] f1s = c1.getDeclaredFields();
			Field[] f2s = c2.getDeclaredFields();
			AccessibleObject.setAccessible(f1s, true);
			AccessibleObject.setAccessible(f2s, true);
			for (int i = 0; i < f2s.length; i++) {
				String name2 = "";
				String name1 = "";
				String type2 = "";
				String type1 = "";
	 
				Object obj2 = null;
	 
				name2 = f2s[i].getName();
				type2 = f2s[i].getType().getName();
	 
				for (int j = 0; j < f1s.length; j++) {
					name1 = f1s[j].getName();
					type1 = f1s[j].getType().getName();
	 
					if (name2.equals(name1) && type2.equals(type1)) {
						obj2 = f2s[i].get(o1);
						if(obj2!=null)
							f1s[j].set(o2, obj2);// 两个object属性相同的进行复制
						break;
					}
				}
			}
		} catch (Exception ex) {
			Log.d("tag", "  error: copy property error: " + ex.toString());
		}
	}
}
