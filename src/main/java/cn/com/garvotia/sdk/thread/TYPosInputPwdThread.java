/*
 * Runnable that asks the device for a PIN through requestPin and passes the result map to the
 * handler. Success is errorCode "0000" and arrives as what 0.
 */
package cn.com.garvotia.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cylalix.mpos.api.DeviceApi;

import java.util.HashMap;

public class TYPosInputPwdThread implements Runnable {

	private DeviceApi dApi;
	private Handler handler;
	private String mSOnlinePin;

	public TYPosInputPwdThread(DeviceApi mDO, Handler handler,
			String mSOnlinePin) {
		this.dApi = mDO;
		this.handler = handler;
		this.mSOnlinePin = mSOnlinePin;
	}

	@Override
	public void run() {
		HashMap<String, String> data = dApi.requestPin(mSOnlinePin);
		Message msg = handler.obtainMessage();
		msg.obj = data;
		// On failure the map in obj is replaced with just its errorDescription, or with null if
		// requestPin returned no map.
		if (data != null && data.get("errorCode").equals("0000")) {
			msg.what = 0;
		} else {
			msg.what = 9999;
			msg.obj = data == null ? null : data.get("errorDescription");
		}
		handler.sendMessage(msg);
	}

}
