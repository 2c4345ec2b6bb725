package com.cylalix.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.usb.util.OnOpenListener;
import com.cylalix.usb.util.USBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.usb.UsbReaderStandIn;

/**
 * The card-reader library over USB: the reader is found and opened once permission is given, a
 * command goes out and its reply comes back, a card goes in and out, the reader is pulled out;
 * against the USB reader stand-in. Run:
 * mvn -B -q test -Dtest=UsbReaderExample [-Dapdu=0084000008]
 */
@RunWith(RobolectricTestRunner.class)
public class UsbReaderExample {

	private final List<String> told = new ArrayList<String>();

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String apdu = System.getProperty("apdu", "0084000008");
		try (UsbReaderStandIn reader = new UsbReaderStandIn(context, 42533, 1)) {
			AndroidDeviceApi<Object, Object, Object> api = new AndroidDeviceApi<Object, Object, Object>();
			System.out.println("example: init " + api.init(context, "USBDevice", new int[] {42533},
					new int[] {1}, new OnOpenListener() {
						public void onOpened() { tell("onOpened"); }
						public void onClosed() { tell("onClosed"); }
						public void onDenied() { tell("onDenied"); }
						public void onDetached() { tell("onDetached"); }
						public void onCardOn() { tell("onCardOn"); }
						public void onCardOff() { tell("onCardOff"); }
					}));
			runUntil(() -> USBUtil.mUsbDevice != null); // the library found the reader and asked
			reader.answerPermission(true);
			runUntil(() -> told.contains("onOpened"));

			reader.reply("55669000"); // what the reader answers: data and status word
			byte[] cmd = new byte[apdu.length() / 2];
			for (int i = 0; i < cmd.length; i++) {
				cmd[i] = (byte) Integer.parseInt(apdu.substring(2 * i, 2 * i + 2), 16);
			}
			byte[] rsp = new byte[300];
			int n = api.transCommand(cmd, cmd.length, rsp, 3000);
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < n; i++) {
				hex.append(String.format("%02x", rsp[i]));
			}
			System.out.println("example: command " + apdu + ", reply " + hex + " (" + n + " bytes)");

			reader.insertCard();
			runUntil(() -> told.contains("onCardOn"));
			told.clear();
			reader.removeCard();
			runUntil(() -> told.contains("onCardOff"));
			reader.unplug();
			runUntil(() -> told.contains("onClosed"));
		}
	}

	private void tell(String event) {
		System.out.println("example: listener " + event);
		told.add(event);
	}

	/** Runs the main looper (the library's handler and receiver) until done, for at most 10 s. */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
