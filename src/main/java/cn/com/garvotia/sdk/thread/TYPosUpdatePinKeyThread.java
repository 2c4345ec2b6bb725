/*
 * Runnable that loads a PIN working key into the device, taken from a RegisterRes. It reports what
 * 0 with the batch number on success, or what 1 on failure.
 */
package cn.com.garvotia.sdk.thread;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.entity.RegisterRes;

import com.garvotia.tools.encrypt.StringUtil;
import com.cylalix.mpos.api.DeviceApi;

public class TYPosUpdatePinKeyThread implements Runnable {

	private DeviceApi dApi;
	private Handler handler;
	private RegisterRes registerRes;

	public TYPosUpdatePinKeyThread(DeviceApi mDO, Handler handler,
			RegisterRes registerRes) {
		this.dApi = mDO;
		this.handler = handler;
		this.registerRes = registerRes;
	}

	@Override
	public void run() {
		// The hex string is the PIN key twice plus its check value, so with key K and check value
		// C it is KKC.
		String pin = registerRes.getPinKey()+ registerRes.getPinKey()+ registerRes.getPinKeyCkeckNo();
		// The PIN key goes only in the second slot, and success is read from the matching element
		// data[1].
		boolean[] data = dApi.updateWorkingKey(null, StringUtil.HexString2Bytes(pin), null);
		Message msg = handler.obtainMessage();
		if (data[1]) {
			msg.what = 0;
			msg.obj = registerRes.getBatchNo();
		} else {
			msg.what = 1;
		}
		handler.sendMessage(msg);
	}

}
