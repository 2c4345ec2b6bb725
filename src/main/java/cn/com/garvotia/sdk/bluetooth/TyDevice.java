/*
 * Holds one process-wide DeviceApi, created and initialised on first request and returned
 * unchanged on every later call.
 */
package cn.com.garvotia.sdk.bluetooth;

import android.content.Context;

import com.cylalix.mpos.api.DeviceApi;

public class TyDevice {

    private static DeviceApi deviceApi;

    private TyDevice() {
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static DeviceApi getInstance(Context context) {
        if (deviceApi == null) {
            deviceApi = new DeviceApi(context);
            deviceApi.initDevice("BlueToothDevice");
        }
        return deviceApi;
    }

}
