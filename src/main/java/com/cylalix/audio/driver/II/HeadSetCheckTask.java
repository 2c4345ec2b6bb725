package com.cylalix.audio.driver.II;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.II.DovilaApi;

import java.util.concurrent.Callable;

/**
 * 耳机接入后在后台检测设备的任务。
 *
 */
class HeadSetCheckTask extends Activity implements Callable {
    private Context context;
    public HeadSetCheckTask(Context context) {
        this.context = context;
    }
    @Override
    public Object call() {
        try {
            // handleHeadSet waits on this task, so this delay adds at least 1.5 s to every
            // plug-in. An interrupt from shutdownNow lands here.
            Thread.sleep(1500);
            DovilaSDKInterface.uninitAudio();
            DovilaSDKInterface.initAudio();
            // The probe runs without the prefix and with a 1 s timeout. Afterwards, whether it
            // returns or throws, the fixed values 3000 and true are set, not the values in place
            // before the call.
            DovilaApi.setCmdPrefix(false);
            DovilaApi.setTimeOut(1000);
            int result;
            try {
                result = DovilaSDKInterface.runAutoCheck(this.context);
            } finally {
                DovilaApi.setTimeOut(3000);
                DovilaApi.setCmdPrefix(true);
            }
            // Only RESULT_SUCCESS maps to true. A disabled check (RESULT_TIMEOUT) counts as
            // failure.
            switch (result) {
                case DovilaSDKInterface.RESULT_SUCCESS:
                    return true;
                case DovilaSDKInterface.RESULT_TIMEOUT:
                    return false;
                case DovilaSDKInterface.RESULT_FAILED:
                    return false;
                default:
                    return false;
            }
        } catch (InterruptedException e) {
            throw HeadSetCheckTask.<RuntimeException>sneakyThrow(e);
        }
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
