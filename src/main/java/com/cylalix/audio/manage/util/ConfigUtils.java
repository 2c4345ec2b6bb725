/*
 * Caches objects as serialized files in the app-private AUDIO_SDK_CONFIGS directory, which
 * Context.getDir creates when absent. cacheConfig writes one object per name, readConfig reads it
 * back and clearCache deletes it. All three build the path as getDirPath plus "/" plus the name,
 * so a name containing "/" points into a subdirectory.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigUtils {
	
	/**
	 * 检查缓存配置文件存放目录是否存在
	 **/
	@SuppressWarnings("deprecation")
	public static boolean isCheckedDir(Context context) {
		File dir = context.getDir("AUDIO_SDK_CONFIGS", Context.MODE_PRIVATE);
		if (dir != null && dir.exists() && dir.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据目录名得到存放文件的目录绝对路径
	 **/
	public static String getDirPath(Context context) {
		File dir = context.getDir("AUDIO_SDK_CONFIGS", Context.MODE_PRIVATE);
		if (dir != null && dir.exists() && dir.isDirectory()) {
			return dir.getPath();
		} else
			return null;

	}

	/**
	 * 存储对象实体
	 **/
	public static void cacheConfig(Context context, Object object, String filename) {
		if ((object == null) || (filename == null || filename.equals("")))
			return;
		File file = new File(ConfigUtils.getDirPath(context) + "/" + filename);
		// Deleting first makes the file hold only the new object; if the write then fails, the old
		// object is already gone.
		if (file.exists()) {
			file.delete();
		}
		ObjectOutputStream objectOutputStream = null;
		try {
			file.createNewFile();
			objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
			// The object must be Serializable; otherwise writeObject throws
			// NotSerializableException, an IOException caught and printed here.
			objectOutputStream.writeObject(object);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取缓存文件并返回对象
	 **/
	public static Object readConfig(Context context, String filename) {
		if ( (filename == null || filename.equals("")))
			return null;
		File file = new File(ConfigUtils.getDirPath(context) + "/" + filename);
		// Null comes back for a missing file, a read failure, an unknown stored class or a stored
		// null, so callers cannot tell these apart.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream objectInputStream = null;
		try {
			objectInputStream = new ObjectInputStream(new FileInputStream(file));
			Object object;
			object = objectInputStream.readObject();
			if (object != null) {
				return object;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 清除指定的缓存配置文件
	 **/
	public static void clearCache(Context context, String filename) {
		if ( (filename == null || filename.equals("")))
			return;
		File file = new File(ConfigUtils.getDirPath(context) + "/" + filename);
		if (!file.exists()) {
			return;
		}
		file.delete();
	}
}
