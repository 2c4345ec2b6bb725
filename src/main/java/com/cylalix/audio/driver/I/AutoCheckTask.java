package com.cylalix.audio.driver.I;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.I.DovilaApi;

import java.util.concurrent.Callable;

class AutoCheckTask extends Activity implements Callable<Boolean> {

	private Context appContext;
	
	public AutoCheckTask(Context appContext){
		this.appContext = appContext;
	}
	
	@Override
	public Boolean call() throws Exception {
		// Waits 1.5 s before restarting audio.
		Thread.sleep(1500);
		DovilaSDKInterface.uninitAudio();
		DovilaSDKInterface.initAudio();
		DovilaApi.setCmdPrefix(false);
		DovilaApi.setTimeOut(1000);
		// The probe runs with the prefix off and a 1000 ms timeout. Afterwards the 3000 ms timeout
		// and the prefix are restored, whether autoCheck3 returns or throws.
		int result;
		try {
			result = DovilaSDKInterface.autoCheck3(appContext);
		} finally {
			DovilaApi.setTimeOut(3000);
			DovilaApi.setCmdPrefix(true);
		}

		// Only RESULT_SUCCESS maps to true.
		switch (result) {
		case DovilaSDKInterface.RESULT_SKIPPED:
			return false;
		case DovilaSDKInterface.RESULT_FAILED:
			return false;
		case DovilaSDKInterface.RESULT_SUCCESS:
			return true;
		default:
			return false;
		}
	}
}
