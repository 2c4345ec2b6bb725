/*
 * Saves and loads Java-serialized objects as named files in the app-private directory
 * "BT_SDK_CONFIGS". Context.getDir creates that directory when it is absent. cacheConfig replaces
 * a file, readConfig returns its object or null, and clearCache deletes it. Every I/O failure is
 * printed rather than thrown.
 */
package com.cylalix.bluetooth.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigUtils {

	public static final String MOBILECONFIGS ="mobileConfigs";
	

	/**
	 * Returns true only when the private directory exists as a directory; XmlUtil checks this
	 * before caching.
	 */
	public static boolean isCheckedDir(Context context){
        File dir = context.getDir("BT_SDK_CONFIGS", Context.MODE_PRIVATE);
        if (null != dir && dir.exists() && dir.isDirectory()) {
            return true;
        } 
        return false;
    }
    
    public static String getDirPath(Context context){
        File dir = context.getDir("BT_SDK_CONFIGS", Context.MODE_PRIVATE);
        if (null != dir && dir.exists() && dir.isDirectory()) {
            return dir.getPath();
        }
        return null;
    }
    
    /**缓存参数**/
    public static void cacheConfig(Context ctx, Object obj, String fileName){
        // A null object or an empty or null name is a no-op.
        if(obj == null || fileName == null || fileName.equals("")){
            return ;
         }

         // Any old file is deleted first so the new stream starts from an empty file.
         File file = new File(getDirPath(ctx) +"/"+ fileName);
         if(file.exists()){
             file.delete();
         }

         ObjectOutputStream oos = null;
         try {
            file.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(file));
            // The object and everything it references must be Serializable; otherwise the
            // IOException is printed and a partly written file can remain.
            oos.writeObject(obj);
            
         } catch (IOException e) {
            e.printStackTrace();
         }finally{
             if(oos != null){
                 try {
                    // Closing in finally releases the file even when the write failed.
                    oos.close();
                 } catch (IOException e) {
                    e.printStackTrace();
                 }
             }
         }
    }
    
    /**加载缓存的config**/
    public static Object readConfig(Context ctx, String fileName){

        // Null is returned for an empty name, a missing file, a read or class error, or a stored
        // null, so callers cannot tell these apart.
        if(fileName == null || fileName.equals("")){
            return null;
        }

        File file = new File(getDirPath(ctx) +"/"+ fileName);
        if(!file.exists()){
        	System.out.println("本地配置文件不存在");
            return null;
        } else {
        	System.out.println("发现本地配置");
        }

        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(file));
            // Every class in the stored graph must be loadable, or ClassNotFoundException is
            // printed and null returned.
            Object obj = ois.readObject();
            if(obj != null){
                return obj;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }finally{
            if(ois != null){
                try {
                    ois.close();
                } catch (IOException e) {
                   e.printStackTrace();
                }
            }
        }

        return null;
    }
    
    /**根据名称删除指定的缓存文件**/
    public static void clearCache(Context ctx, String fileName){
        // A missing file is a no-op, and the result of delete is ignored.
        if(fileName == null || fileName.equals("")){
            return;
        }

        File file = new File(getDirPath(ctx) +"/"+ fileName);
        if(!file.exists()){
            return;
        }
        file.delete();
    }
}
