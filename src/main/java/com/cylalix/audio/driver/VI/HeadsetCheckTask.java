/*
 * Callable that DovilaSDKInterface runs on its executor after a headset is plugged in. It waits
 * 1.5 s, reopens audio and runs autoCheck7 with the prefix off and a 1000 ms timeout, then returns
 * true only for RESULT_SUCCESS.
 */
package com.cylalix.audio.driver.VI;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.VI.DovilaApi;

import java.util.concurrent.Callable;

/**
 * 耳机插拔检测任务
 *
 */
class HeadsetCheckTask extends Activity implements Callable<Boolean>{
	private Context context;
	
	public HeadsetCheckTask(Context context) {
		this.context = context;
	}

	@Override
	public Boolean call() throws InterruptedException {
		Thread.sleep(1500);		//休眠1.5秒
		
		//释放音频设备，重新分配	
		DovilaSDKInterface.uninitAudio();
		DovilaSDKInterface.initAudio();
		
		//设置响应超时，关闭命令前缀
		DovilaApi.setCmdPrefix(false);
		DovilaApi.setTimeOut(1000);	
		
		int result;
		try {
			result = DovilaSDKInterface.autoCheck7(context);
		} finally {
			//恢复响应超时和命令前缀
			DovilaApi.setTimeOut(3000);
			DovilaApi.setCmdPrefix(true);
		}
		
		switch(result){
			case DovilaSDKInterface.RESULT_FAILED:
				return false;
			
			case DovilaSDKInterface.RESULT_TIMEOUT:
				return false;
				
			case DovilaSDKInterface.RESULT_SUCCESS:
				return true;
		}
		return false;
	}

}
