/*
 * Runs UploadImageThread on the test thread with a service path that has no host, and checks that
 * the failed upload still sends exactly one message, with what 0x123, to a handler on the main
 * looper. The looper is idled before the messages are counted.
 */
package cn.com.garvotia.sdk.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadImageThreadTest {

	@Test
	public void failedUploadStillAnswersTheHandler() throws Exception {
		File sign = File.createTempFile("sign", ".png");
		sign.deleteOnExit();
		final List<Message> answers = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) takes a copy, because the looper recycles msg once
				// handleMessage returns and a kept reference could later show another message's
				// what.
				answers.add(Message.obtain(msg));
			}
		};
		// run() rather than start(), so the upload finishes on this thread and its message is
		// already queued when the looper is idled.
		new UploadImageThread("/SetSignPicNew", sign.getPath(), handler).run(); // a service URL without a host
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, answers.size());
		assertEquals(0x123, answers.get(0).what);
	}
}
