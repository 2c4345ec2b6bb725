package com.cylalix.audio.driver.V;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.V.DovilaApi;

import java.util.concurrent.Callable;

/**
 * <br/>
 * Resets the audio and runs the device auto check on a worker thread <br/>
 * 子线程构造，和主线程通信
 */
class AutoCheckTask extends Activity implements Callable {

	private Context context;

	public AutoCheckTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Object call() {
		// 进行智能硬件判定：
		try {
			// Waits 1.5 s before rebuilding audio. Being interrupted here, by shutdownNow on
			// unplug, ends the task.
			Thread.sleep(1500);
			DovilaSDKInterface.uninitAudio();
			DovilaSDKInterface.initAudio();
			// The check runs without the command prefix and with a 1000 ms timeout. Both are put
			// back to prefix on and 3000 ms once autoCheck6 returns or throws.
			int result;
			try {
				DovilaApi.setCmdPrefix(false);
				DovilaApi.setTimeOut(1000);
				result = DovilaSDKInterface.autoCheck6(context);
			} finally {
				DovilaApi.setTimeOut(3000);
				DovilaApi.setCmdPrefix(true);
			}

			switch (result) {
			case DovilaSDKInterface.RESULT_SUCCESS:
				return true;

			case DovilaSDKInterface.RESULT_FAILED:
				return false;

			// RESULT_TIMEOUT only means the auto check is disabled, and it is treated as failure.
			case DovilaSDKInterface.RESULT_TIMEOUT:
				return false;
			default:
				return false;
			}

		} catch (InterruptedException e) {
			throw sneakyThrow(e);
		}

	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}
}
