/*
 * Runnable that applies a TmsRes to the device in three dependent steps: main key, then encryption
 * working key, then the device ID. Each step runs only if the one before succeeded. The first
 * failure picks the message, and the handler gets what 0 or 1 with that message string.
 */
package cn.com.garvotia.sdk.thread;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.entity.TmsRes;

import com.garvotia.tools.encrypt.StringUtil;
import com.cylalix.mpos.api.DeviceApi;

public class TYPosUpdateTMSThread implements Runnable {

	private DeviceApi dApi;
	private Handler handler;
	private TmsRes tmsRes;

	public TYPosUpdateTMSThread(DeviceApi mDO, Handler handler, TmsRes tmsRes) {
		this.dApi = mDO;
		this.handler = handler;
		this.tmsRes = tmsRes;
	}

	@Override
	public void run() {
		boolean isSuccess = false;
		String str = "";

		// The main key is written as key, key again, then check number, all decoded from hex.
		isSuccess = dApi.updateMainKey(StringUtil.HexString2Bytes(tmsRes.getMasterKey()+ tmsRes.getMasterKey()+ tmsRes.masterKeyCheckNo));
		if (isSuccess) {
			boolean[] result = dApi.updateWorkingKey(
					StringUtil.HexString2Bytes(tmsRes.getEncKey()+ tmsRes.getEncKey()+ tmsRes.getEncKeyMac()),
					null, null);
			// Only the first slot is filled here, so only result[0] is checked.
			if (result[0]) {
				// The 1 passed with the device ID is an argument to updateCusInfo.
				boolean cusInfoUpdated = dApi.updateCusInfo(1,tmsRes.getDeviceID());
				if (cusInfoUpdated) {
					isSuccess = true;
					str = "更新TMS成功";
				} else {
					isSuccess = false;
					str = "更新终端号失败";
				}
			} else {
				isSuccess = false;
				str = "更新磁道密钥失败";
			}

		} else {
			isSuccess = false;
			str = "更新主密钥失败";
		}
		Message msg = handler.obtainMessage();
		if (isSuccess) {
			msg.what = 0;
		} else {
			msg.what = 1;
		}
		msg.obj = str;
		handler.sendMessage(msg);
	}

}
