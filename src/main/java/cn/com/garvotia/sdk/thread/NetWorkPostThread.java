package cn.com.garvotia.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.garvotia.tools.http.HttpUtil;
import com.garvotia.tools.log.LogTools;

/**
 * Posts JSON on a worker thread and sends the response string to the handler.
 */
public class NetWorkPostThread implements Runnable {
	private String url, json;
	private Handler handler;

	public NetWorkPostThread(String url, Handler handler, String json) {
		this.url = url;
		this.handler = handler;
		this.json = json;
	}

	@Override
	public void run() {
		try {
			HttpUtil http = HttpUtil.getInstance();
			String result = http.postJson(url, json);
			Message msg = new Message();
			// what 0x123 marks a finished POST; obj is the raw response string.
			msg.what = 0x123;
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (Exception e) {
			// On any exception the failure is logged and the handler gets 0x123 with a null response.
			LogTools.debug("NetWorkPostThread" +e.toString());
			handler.sendEmptyMessage(0x123);
		}
	}

}
