/*
 * Runnable that reads a card for the given amount with a current timestamp. It sends what 0 with
 * the result map on success, or what 9999 with a message.
 */
package cn.com.garvotia.sdk.thread;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.cylalix.mpos.api.DeviceApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("SimpleDateFormat")
public class TYPosSwipCardThread implements Runnable {

	private DeviceApi dApi;
	private String mSAmount;
	private Handler handler;

	public TYPosSwipCardThread(DeviceApi mDO, String mSAmount, Handler handler) {
		this.dApi = mDO;
		this.mSAmount = mSAmount;
		this.handler = handler;
	}

	@Override
	public void run() {

		// The timestamp is 12 digits: two each for year, month, day, hour, minute and second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        String datetime = sdf.format(new Date());

		HashMap<String, String> data = dApi.readCard(mSAmount,
				datetime, (byte) 0, true, 100);
		Message msg = handler.obtainMessage();
		// Only errorCode "0000" counts as a read; any other code, or a null map, becomes 9999 with
		// errorDescription or null.
		if(data != null && data.get("errorCode").equals("0000")) { 
			String serviceCode = data.get("serviceCode") == null ? "" : data.get("serviceCode");
			// A service code starting with 2 or 6 marks a chip card, so the read is refused with a
			// request to insert the IC card. A missing service code becomes "" and passes.
			if(serviceCode.startsWith("2") || serviceCode.startsWith("6")) {
				msg.what = 9999;
				msg.obj = "不允许降级交易,请插入IC卡";
			} else {
				msg.what = 0;
				msg.obj = data;
			}
		} else {
			msg.what = 9999;
			msg.obj = data == null ? null : data.get("errorDescription");
		}
		handler.sendMessage(msg);
	}
	// 这类为读卡线程，比较长的时间需要在线程中处理。

}
