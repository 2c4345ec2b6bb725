/*
 * Runnable that posts a JSON string to a URL through HttpUtil and hands the response string to the
 * handler as message 0x123. A listener must test obj for null to tell a failed request from a
 * response.
 */
package cn.com.garvotia.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.garvotia.tools.http.HttpUtil;
import com.garvotia.tools.log.LogTools;

public class NetWorkPostWithTimeOutThread implements Runnable {
	private String url, json;
	private Handler handler;

	public NetWorkPostWithTimeOutThread(String url, Handler handler, String json) {
		this.url = url;
		this.handler = handler;
		this.json = json;
	}

	@Override
	public void run() {
		try {
			HttpUtil http = HttpUtil.getInstance();
			// The timeout argument is 1000 * 60, which is 60000.
			String result = http.postJsonWithTimeOut(url, json, 1000 * 60);
			Message msg = new Message();
			msg.what = 0x123;
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Exceptions are logged; the handler then receives a message with no result.
			LogTools.debug("NetWorkPostWithTimeOutThread" + e.toString());
			Message msg = new Message();
			msg.what = 0x123;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}

}
