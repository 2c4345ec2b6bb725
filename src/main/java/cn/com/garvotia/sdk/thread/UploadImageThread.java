/*
 * Runnable that uploads the file at filePath to url with optional extra fields through
 * HttpUtil.uploadImage. It sends the response string to the handler as message 0x123, and a
 * listener must treat a null obj as failure.
 */
package cn.com.garvotia.sdk.thread;

import android.os.Handler;
import android.os.Message;

import com.garvotia.tools.http.HttpUtil;
import com.garvotia.tools.log.LogTools;

import java.util.Map;

public class UploadImageThread implements Runnable {
	private String url, filePath;
	private Handler handler;
	private Map<String, String> map;

	public UploadImageThread(String url, String filePath, Handler handler, Map<String, String> map) {
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
		this.map = map;
	}

	/**
	 * This constructor leaves map null, so uploadImage receives no extra fields.
	 */
	public UploadImageThread(String url, String filePath, Handler handler) {
		this.url = url;
		this.filePath = filePath;
		this.handler = handler;
		map=null;
	}

	@Override
	public void run() {
		try {
			HttpUtil http = HttpUtil.getInstance();
			// The call blocks until the upload ends, which is why this runs off the UI thread.
			String result = http.uploadImage(url, filePath, map);
			Message msg = new Message();
			msg.what = 0x123;
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (Exception e) {
			// On failure the error is logged and printed, and the handler gets 0x123 with a null response.
			LogTools.debug("UploadImageThread" +e.toString());
			e.printStackTrace();
			handler.sendEmptyMessage(0x123);
		}
	}

}
