/*
 * Runnable that shuts down a connected device in this order: cancel, confirmTransaction,
 * disconnectDevice. It then sends empty message 0 if a handler was given.
 */
package cn.com.garvotia.sdk.thread;

import android.os.Handler;

import com.cylalix.mpos.api.DeviceApi;

public class TYPosDisConnectThread implements Runnable {
	private DeviceApi dApi;
	private Handler handler;

	/**
	 * With this constructor no message is sent, so a caller cannot learn when the shutdown has
	 * finished.
	 */
	public TYPosDisConnectThread(DeviceApi mDO) {
		this.dApi = mDO;
		this.handler = null;
	}

	public TYPosDisConnectThread(DeviceApi mDO, Handler handler) {
		this.dApi = mDO;
		this.handler = handler;
	}

	@Override
	public void run() {
		// An unconnected device is left alone, but the handler is still notified.
		if (dApi.isConnected()) {
			dApi.cancel();
			dApi.confirmTransaction();
			dApi.disconnectDevice();
		}

		if (null != handler) {
			handler.sendEmptyMessage(0);
		}

	}

}
