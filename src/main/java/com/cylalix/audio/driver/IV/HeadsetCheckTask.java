package com.cylalix.audio.driver.IV;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.IV.DovilaApi;

import java.util.concurrent.Callable;

/**
 * Callable run on the single executor in DovilaSDKInterface.handleHeadSet. It is only used through
 * call().
 */
class HeadsetCheckTask extends Activity implements Callable<Boolean> {

	private Context context;
	
	public HeadsetCheckTask(Context context) {
		this.context = context;
	}
	
	@Override
	public Boolean call() throws InterruptedException {
		
		// 等待后重新初始化音频
		Thread.sleep(1500);
		// The wait before reinitialising audio is interruptible, and unplugging interrupts it
		// through shutdownNow.
		DovilaSDKInterface.uninitAudio();
		DovilaSDKInterface.initAudio();
		
		// The probe runs with the prefix off and a 1000 ms timeout. Both are restored below to a
		// 3000 ms timeout with the prefix on, whether autoCheck5 returns or throws.
		DovilaApi.setCmdPrefix(false);
		DovilaApi.setTimeOut(1000);
				
		int resultCode;
		try {
			resultCode = DovilaSDKInterface.autoCheck5(context);
		} finally {
			DovilaApi.setTimeOut(3000);
			DovilaApi.setCmdPrefix(true);
		}
		
		// Anything but RESULT_SUCCESS counts as failure, including RESULT_TIMEOUT, which means
		// auto check is disabled.
		switch (resultCode) {
		case DovilaSDKInterface.RESULT_TIMEOUT:
			return false;
		case DovilaSDKInterface.RESULT_FAILED:
			return false;
		case DovilaSDKInterface.RESULT_SUCCESS:
			return true;
		}
		
		return false;
	}
	
}
