package com.cylalix.tyblelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.tyblelib.utils.HexBytesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.BleReaderStandIn;

/** The reader over BLE, as a caller drives it through AndroidDeviceApi ("BleDevice"). */
@RunWith(RobolectricTestRunner.class)
public class BleReaderTest {

	private static final String MAC = "00:11:22:33:44:66";
	private static final byte[] CMD = new byte[25]; // a 35-byte frame: written in two chunks
	private final byte[] resp = new byte[300];
	private BleReaderStandIn reader;
	private AndroidDeviceApi<Object, Object, Object> api;

	@Before
	public void init() {
		for (int i = 0; i < CMD.length; i++) {
			CMD[i] = (byte) (0xa0 + i);
		}
		reader = new BleReaderStandIn(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), 16);
		api = new AndroidDeviceApi<Object, Object, Object>();
		assertTrue(api.init(RuntimeEnvironment.getApplication(), "BleDevice"));
	}

	@After
	public void close() throws Exception {
		api.disConnect();
		reader.close();
	}

	private boolean connected() {
		return ((DeviceBLEApi) api.getDelegate()).isConnected();
	}

	@Test
	public void connects() {
		assertTrue(api.connect(MAC));
		assertTrue(connected());
	}

	@Test
	public void sendsCommandAndTakesReply() {
		assertTrue(api.connect(MAC));
		reader.reply("0102030405060708090a0b0c" + "9000"); // a 24-byte frame: two notifications
		assertEquals(14, api.transCommand(CMD, CMD.length, resp, 3000));
		assertEquals("0102030405060708090a0b0c9000", HexBytesUtils.bytesToHexString(resp, 14));
		assertArrayEquals(CMD, reader.command(0));
	}

	@Test
	public void takesWholeReplyInSeveralPackets() {
		assertTrue(api.connect(MAC));
		String data = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f2021222324259000";
		reader.reply(data); // packets of 16, 16 and 8 bytes
		assertEquals(40, api.transCommand(CMD, 5, resp, 3000));
		assertEquals(data, HexBytesUtils.bytesToHexString(resp, 40));
		assertEquals(1, reader.commandCount()); // the later packets were asked for with the empty frame
	}

	@Test
	public void waitFrameRenewsTimeout() {
		assertTrue(api.connect(MAC));
		reader.reply(1, "11229000"); // 2 s of work, a wait frame, 2 s more: past the 3 s timeout
		assertEquals(4, api.transCommand(CMD, 5, resp, 3000));
		assertEquals("11229000", HexBytesUtils.bytesToHexString(resp, 4));
	}

	@Test
	public void cancelStopsRunningCommand() throws Exception {
		assertTrue(api.connect(MAC));
		reader.reply(5, "9000"); // the reader would work for 12 s
		final int[] result = new int[1];
		Thread command = new Thread(() -> result[0] = api.transCommand(CMD, 5, new byte[300], 3000));
		command.start();
		while (reader.commandCount() == 0) {
			Thread.sleep(5);
		}
		assertTrue(api.cancel()); // the reader answered the stop frame
		command.join();
		assertEquals(-3, result[0]);
	}

	@Test
	public void disconnects() {
		assertTrue(api.connect(MAC));
		assertTrue(api.disConnect());
		assertFalse(connected());
		assertEquals(-3, api.transCommand(CMD, 5, resp, 3000));
		assertEquals(0, reader.commandCount());
		assertTrue(api.connect(MAC)); // and the reader can be connected again
	}

	@Test
	public void lostLinkDisconnects() {
		assertTrue(api.connect(MAC));
		reader.loseLink();
		assertFalse(connected());
		assertTrue(api.connect(MAC)); // and the reader can be connected again
	}

	@Test
	public void connectToSilentAddressFails() {
		assertFalse(api.connect("00:11:22:33:44:77"));
		assertFalse(connected());
	}
}
