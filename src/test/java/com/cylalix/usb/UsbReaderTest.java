/*
 * Runs AndroidDeviceApi against a UsbReaderStandIn built with the same two numbers that init is
 * given. Each OnOpenListener callback is recorded by name in events, and tests check what arrived
 * and in what order. plugIn clears the static USBUtil.mUsbDevice, calls init and pumps the main
 * looper until a device is set. Tests then answer the permission request through the reader and
 * wait with idleUntil, because the callbacks only run when the looper is idled. unplug disconnects
 * while holding USBUtil.lock and only then closes the reader.
 */
package com.cylalix.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.usb.util.OnOpenListener;
import com.cylalix.usb.util.USBUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.usb.UsbReaderStandIn;

/** The reader over USB through AndroidDeviceApi, as a caller starts it. */
@RunWith(RobolectricTestRunner.class)
public class UsbReaderTest {

	/**
	 * Callback names in arrival order; tests that compare the exact sequence clear it just before
	 * the step they check.
	 */
	private final List<String> events = new ArrayList<String>();
	private final AndroidDeviceApi<Object, Object, Object> api = new AndroidDeviceApi<Object, Object, Object>();
	private UsbReaderStandIn reader;
	private final OnOpenListener listener = new OnOpenListener() {
		public void onOpened() { events.add("opened"); }
		public void onClosed() { events.add("closed"); }
		public void onDenied() { events.add("denied"); }
		public void onDetached() { events.add("detached"); }
		public void onCardOn() { events.add("cardOn"); }
		public void onCardOff() { events.add("cardOff"); }
	};

	@Before
	public void plugIn() throws Exception {
		USBUtil.mUsbDevice = null; // a fresh app process
		Application app = RuntimeEnvironment.getApplication();
		// 42533 and 1 match the two arrays passed to init on the next line, so the api can match
		// this reader.
		reader = new UsbReaderStandIn(app, 42533, 1);
		assertTrue(api.init(app, "USBDevice", new int[] {42533}, new int[] {1}, listener));
		idleUntil(() -> USBUtil.mUsbDevice != null); // the reader was found and permission asked
	}

	@After
	public void unplug() throws Exception {
		synchronized (USBUtil.lock) { // no exchange left waiting on the reader
			api.disConnect();
		}
		reader.close();
	}

	@Test
	public void opensAfterPermission() throws Exception {
		reader.answerPermission(true);
		idleUntil(() -> events.contains("opened"));
		assertFalse(events.contains("denied"));
	}

	@Test
	public void deniedPermission() throws Exception {
		reader.answerPermission(false);
		idleUntil(() -> events.contains("denied"));
		assertEquals(Arrays.asList("denied"), events);
		// Once permission is refused, transCommand returns -1 instead of sending the command.
		assertEquals(-1, api.transCommand(new byte[] {0, (byte) 0x84, 0, 0, 8}, 5, new byte[300], 3000));
	}

	@Test
	public void commandAndReply() throws Exception {
		open();
		reader.reply("55669000");
		byte[] rsp = new byte[300];
		// n is the reply length written into rsp; hex compares only those n bytes of the 300-byte
		// buffer.
		int n = api.transCommand(new byte[] {0, (byte) 0x84, 0, 0, 8}, 5, rsp, 3000);
		assertEquals("55669000", hex(rsp, n));
		// The reader's first recorded command equals the 5 bytes passed, so they went out
		// unchanged.
		assertEquals("0084000008", hex(reader.command(0), 5));
	}

	@Test
	public void initAgainListensOnce() throws Exception {
		// A second init before permission is answered; the expected events show the first listener
		// closed and only one open after it.
		assertTrue(api.init(RuntimeEnvironment.getApplication(), "USBDevice", new int[] {42533}, new int[] {1}, listener));
		open();
		assertEquals(Arrays.asList("closed", "opened"), events); // init closes the first one
	}

	@Test
	public void cancelIsAnswered() throws Exception {
		open();
		assertTrue(api.cancel()); // the reader's slot status, 10 bytes
	}

	@Test
	public void cardOnThenOff() throws Exception {
		open();
		reader.insertCard();
		idleUntil(() -> events.contains("cardOn"));
		// Cleared so a cardOff reported before the card went in cannot satisfy the wait below.
		events.clear();
		reader.removeCard();
		idleUntil(() -> events.contains("cardOff"));
	}

	@Test
	public void detach() throws Exception {
		open();
		events.clear();
		reader.unplug();
		idleUntil(() -> events.contains("closed"));
		int i = events.indexOf("detached"); // the card poller may have told of no card before
		// If "detached" never arrived, i is -1 and subList throws, failing the test.
		assertEquals(Arrays.asList("detached", "closed"), events.subList(i, i + 2));
		assertFalse(USBUtil.usbConnected); // the card poller stops
	}

	private void open() throws Exception {
		reader.answerPermission(true);
		idleUntil(() -> events.contains("opened"));
	}

	/** Runs the main looper (handler messages, receivers) until done, for at most 10 s. */
	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Wall-clock deadline, since background threads run in real time while the looper is idled
		// by hand.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Gives the reader and poller threads time to post more work between idles.
			Thread.sleep(5);
		}
		// Fails the test on timeout instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	private static String hex(byte[] b, int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// Lowercase hex, so expected strings are written in lowercase.
			s.append(String.format("%02x", b[i]));
		}
		return s.toString();
	}
}
