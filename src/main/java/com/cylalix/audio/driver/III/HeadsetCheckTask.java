/*
 * Runs on DovilaSDKInterface's executor after a headset is plugged in. It waits, restarts audio,
 * runs autoCheck4 with the command prefix off and a 1000 timeout, and returns true only for
 * RESULT_SUCCESS. handleHeadSet blocks on that result.
 */
package com.cylalix.audio.driver.III;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.III.DovilaApi;

import java.util.concurrent.Callable;

/**
 * 耳机处理的任务，发送auto check，自动配置
 */
class HeadsetCheckTask extends Activity implements Callable<Boolean> {

    private Context context;
    public HeadsetCheckTask(Context context) {
        super();
        this.context = context;
    }
    @Override
    public Boolean call() throws Exception {
        // An interrupt from shutdownNow during this wait throws InterruptedException, and the
        // audio is then not restarted.
        Thread.sleep(1500);
        DovilaSDKInterface.uninitAudio();
        DovilaSDKInterface.initAudio();

        // The probe runs with the command prefix off. The prefix and a 3000 timeout are restored
        // once autoCheck4 finishes, whether it returns or throws.
        DovilaApi.setCmdPrefix(false);
        DovilaApi.setTimeOut(1000);
        int checkResult;
        try {
            checkResult = DovilaSDKInterface.autoCheck4(context);
        } finally {
            DovilaApi.setTimeOut(3000);
            DovilaApi.setCmdPrefix(true);
        }
        // RESULT_DISABLED, RESULT_FAILED and any unknown code all give false.
        switch (checkResult) {
            case DovilaSDKInterface.RESULT_DISABLED:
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
