/*
 * Reads files from the APK's assets through an AssetManager. One method decodes a whole file with
 * the given charset into a StringBuffer; the other returns the opened stream, which the caller
 * must close, or null when opening fails.
 */
package com.cylalix.audio.manage.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class IOUtils {
	/***
	 * 读取assets目录下的文件
	 */
	public static StringBuffer getAssetsFileContent(AssetManager assetManager ,String fileName ,String encoding){
		StringBuffer fileContent = new StringBuffer();
		InputStream fileInput = null;
		try{
			fileInput = assetManager.open(fileName);
			InputStreamReader reader = new InputStreamReader(fileInput , encoding);
			char[] buffer = new char[1024];
			int len = 0 ,index = 0;
			while ((len = reader.read(buffer)) != -1) {
				index = 0;
				// A short read fills only the first len chars, so only those are copied; a
				// 2500-char file may arrive as 1024, 1024 and 452 chars. On an IOException the
				// text read so far is returned.
				if(len < buffer.length){
					char[] temp;
					temp = new char[len];
					System.arraycopy(buffer ,index ,temp ,0 ,len);
					fileContent.append(temp);
				}else{
					fileContent.append(buffer);
				}
			}
			fileInput.close();
		}catch(IOException e){
			e.printStackTrace();		
		}finally {
			if (fileInput != null) {
				try {
					fileInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileContent;
	}
	
	/***
	 * 获得assets目录下文件的输入流
	 */
	public static InputStream getAssetsFileInputStream(AssetManager assetManager ,String fileName){
		InputStream inputStream = null;
		try {
			inputStream =  assetManager.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	
}
