/*
 * Runs one connection check as a Callable that handleHeadSet submits to its one-thread executor
 * and blocks on. After a 1.5 s pause it restarts audio, runs autoCheck2 and maps its result code
 * to a boolean. Any throwable reaches the Future unchanged.
 */
package com.cylalix.audio.driver.D;

import android.app.Activity;
import android.content.Context;

import com.cylalix.audio.driver.core.D.DovilaApi;

import java.util.concurrent.Callable;

class AutoCheckTask extends Activity implements Callable<Boolean>
{
    private Context context;

    public AutoCheckTask(final Context context) {
        this.context = context;
    }

    @Override
    public Boolean call() {
        try {
            // shutdownNow on unplug interrupts this sleep, and the InterruptedException goes to
            // the waiting Future.
            Thread.sleep(1500L);
            DovilaSDKInterface.uninitAudio();
            DovilaSDKInterface.initAudio();
            // Prefix off and a 300 ms timeout cover the check. Both are restored however
            // autoCheck2 ends.
            DovilaApi.setCmdPrefix(false);
            DovilaApi.setTimeOut(300);
            final int result;
            try {
                result = DovilaSDKInterface.autoCheck2(this.context);
            } finally {
                DovilaApi.setTimeOut(3000);
                DovilaApi.setCmdPrefix(true);
            }
            // Only 1002 gives true; 1000, which comes back when auto-check is off, and 1001 both
            // give false.
            switch (result) {
                case 1000: {
                    return false;
                }
                case 1001: {
                    return false;
                }
                case 1002: {
                    return true;
                }
                default: {
                    return false;
                }
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
