/*
 * Runnable that connects the DeviceApi to the given address, which blocks, and reports the outcome
 * to the handler as message 0 with obj "T" or "F".
 */
package cn.com.garvotia.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.cylalix.mpos.api.DeviceApi;

public class TYPosConnectThread implements Runnable {
	private DeviceApi dApi;
	private String mAddress;
	private Handler handler;

	public TYPosConnectThread(DeviceApi mDO, String mAddress, Handler handler) {
		this.dApi = mDO;
		this.mAddress = mAddress;
		this.handler = handler;
	}

	@Override
	public void run() {
		// The handler only ever sees the strings "T" and "F", never the boolean itself.
		boolean isSucess = dApi.connectDevice(mAddress);
		Message msg = handler.obtainMessage();
		msg.what = 0;
		if (isSucess) {
			msg.obj = "T";
		} else {
			msg.obj = "F";
		}
		handler.sendMessage(msg);
	}

}
