/*
 * Sends the failure report for the given PN with commType "1" on a separate thread and logs the
 * reply; passing the URL also resets the stored upload endpoint.
 */
package com.cylalix.adiplugins;

import android.util.Log;

final class UploadUnsupportThread extends Thread {
    private String devicePN;

    UploadUnsupportThread(String devicePN) {
        super();
        this.devicePN = devicePN;
    }

    @Override
    public final void run() {
        String result = ADIPlugin.uploadUnsupportPhone("1", devicePN,
                "http://203.0.113.10:5001/DeviceConfigsServer/uploadUnsupportPhone");
        Log.d(ADIPlugin.logTag, "上传音频连接失败的手机信息到服务器：" + result);
    }
}
