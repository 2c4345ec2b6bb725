/*
 * Drives the DeviceApi that TyDevice.getInstance returns over a Bluetooth link to the reader at
 * MAC. It checks both the hex frames the reader received and the maps that readCard and requestPin
 * build from the replies. Before each test, TyDevice's static deviceApi field is set to null so
 * getInstance builds a new api, and connectDevice must succeed. After each test, the link and the
 * static ACL state are reset and the reader is closed. Replies are queued with reader.reply in the
 * order the commands will go out, and reply(n, ...) puts n wait frames ahead of the answer. When
 * no reply is queued the reader stays silent, which the api sees as a timeout.
 */
package com.cylalix.mpos.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import cn.com.garvotia.sdk.bluetooth.TyDevice;

import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.bluetoothsdk.util.Protocols;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.bluetooth.BtReaderStandIn;

/** DeviceApi over Bluetooth as the payment screens use it (TyDevice, then connectDevice). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtReaderStandIn.ShadowDevice.class)
public class DeviceApiBluetoothTest {

	private static final String MAC = "00:11:22:33:44:55";
	private static final String CARD_INFO = "030531323334359000"; // tag 03 "12345"
	private static final String PAN = "010a6222021234567890123f"; // odd PAN, F-padded
	private BtReaderStandIn reader;
	private DeviceApi api;

	@Before
	public void connect() throws Exception {
		// Setting the static field to null makes getInstance build a new api in place of one kept
		// from an earlier test.
		Field single = TyDevice.class.getDeclaredField("deviceApi"); // a fresh app process
		single.setAccessible(true);
		single.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		reader = new BtReaderStandIn(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
		api = TyDevice.getInstance(app);
		assertTrue(api.connectDevice(MAC));
	}

	@After
	public void close() throws Exception {
		BlueToothApi.disconnectDevice();
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		reader.close();
	}

	@Test
	public void connectsAndReadsSerialNumber() {
		assertTrue(api.isConnected());
		assertEquals(0x60, BlueToothConfig.getBtConnType()); // the library's default: way 0, channel 6
		// getDeviceSN returns the sixteen hex digits that sit between the reply's first four
		// digits and its 9000 status.
		reader.reply("01081122334455667788" + "9000");
		assertEquals("1122334455667788", api.getDeviceSN());
	}

	@Test
	public void customerInfoComesBackAsStored() {
		assertEquals("12345", storeAndReadBack(1, "12345"));
		assertEquals("f0ec01010312345f", hex(reader.command(0))); // odd hex gets an F pad
		assertEquals("000001", storeAndReadBack(0, "000001")); // the screens' sequence number
	}

	/** The reader keeps what updateCusInfo sent and gives it back to getCusInfo. */
	private String storeAndReadBack(int slot, String info) {
		reader.reply("9000");
		assertTrue(api.updateCusInfo(slot, info));
		// Echoes the stored value from character 10 of the last command's hex, so getCusInfo reads
		// back what was written; for "12345" the frame f0ec01010312345f gives a reply of "12345f"
		// plus 9000, and the F pad is dropped.
		reader.reply(hex(reader.command(reader.commandCount() - 1)).substring(10) + "9000");
		return api.getCusInfo(slot);
	}

	@Test
	public void readsMagneticCardWithPinFromReader() {
		reader.reply(CARD_INFO)
				.reply(1, "00" + PAN + "020cd1d2d3d4d5d6d7d8d9dadbdc" + "0308e1e2e3e4e5e6e7e8"
						+ "04022512" + "05021010" + "9000") // one wait frame while the card is swiped
				.reply("0123456789abcdef9000").reply("9000");
		HashMap<String, String> map = api.readCard("100", "250102030405", (byte) 0, true, 100);
		// The second frame carries the amount 100 zero-padded to 12 digits, then the second
		// argument unchanged, then the timeout 100 as hex 0064.
		assertEquals("000000070e" + "000000000100" + "250102030405" + "0064", hex(reader.command(1)));
		assertEquals("0000", map.get("errorCode"));
		// The F pad on the odd PAN is dropped, which leaves 19 digits.
		assertEquals("6222021234567890123", map.get("cardNumber"));
		assertEquals("d1d2d3d4d5d6d7d8d9dadbdc", map.get("encTrack2Ex"));
		assertEquals("e1e2e3e4e5e6e7e8", map.get("encTrack3Ex"));
		assertEquals("2512", map.get("expiryDate"));
		assertEquals("0123456789abcdef", map.get("pin"));
		// A swiped card gives deviceType "0" and no icData, whereas readsIcCard fills icData.
		assertEquals("0", map.get("deviceType"));
		assertNull(map.get("icData"));
		assertEquals(4, reader.commandCount()); // card info, read, PIN, confirm
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DeviceApi")) {
			assertFalse(item.msg, item.msg.contains("0123456789abcdef")); // no PIN block in the log
		}
	}

	@Test
	public void readCardGoesOnWithoutCardInfoAndConfirmReply() {
		reader.reply("6f00") // the reader refuses the card-info query
				.reply("00" + PAN + "020cd1d2d3d4d5d6d7d8d9dadbdc" + "0308e1e2e3e4e5e6e7e8"
						+ "04022512" + "05021010" + "9000")
				.reply("0123456789abcdef9000"); // then leaves the confirm unanswered
		HashMap<String, String> map = api.readCard("100", "250102030405", (byte) 0, true, 100);
		// A refused card-info query and an unanswered confirm still give errorCode 0000 and the
		// PIN.
		assertEquals("0000", map.get("errorCode"));
		assertEquals("0123456789abcdef", map.get("pin"));
	}

	@Test
	public void shortPinReplyIsAnError() {
		reader.reply(CARD_INFO)
				.reply("00" + PAN + "020cd1d2d3d4d5d6d7d8d9dadbdc" + "0308e1e2e3e4e5e6e7e8"
						+ "04022512" + "05021010" + "9000")
				.reply("6f");
		HashMap<String, String> map = api.readCard("100", "250102030405", (byte) 0, true, 100);
		// A one-byte PIN reply gives an empty errorCode and no pin entry in the map.
		assertEquals("", map.get("errorCode"));
		assertNull(map.get("pin"));
	}

	@Test
	public void keyUpdatesFailWhenTheReaderIsSilent() {
		// With no reply queued, updateMainKey returns false and updateWorkingKey returns false for
		// each of its three keys.
		assertFalse(api.updateMainKey(new byte[16]));
		assertArrayEquals(new boolean[3], api.updateWorkingKey(new byte[16], new byte[16], new byte[16]));
	}

	@Test
	public void readsIcCard() {
		reader.reply(CARD_INFO)
				.reply("01" + "010101" + PAN + "03049f260102" + "0404d1d2d3d4" + "05022512" + "9000")
				.reply("9000").reply("9000");
		HashMap<String, String> map = api.readCard("100", "250102030405", (byte) 0, true, 100);
		// An IC reply fills cardSeqNum and icData, which a swipe leaves empty.
		assertEquals("0000", map.get("errorCode"));
		assertEquals("01", map.get("cardSeqNum"));
		assertEquals("6222021234567890123", map.get("cardNumber"));
		assertEquals("9f260102", map.get("icData"));
		assertEquals("d1d2d3d4", map.get("encTrack2Ex"));
		assertEquals("2512", map.get("expiryDate"));
		assertEquals("FFFFFFFFFFFFFFFF", map.get("pin")); // no PIN entered on the reader
	}

	@Test
	public void requestsPinForTypedDigits() {
		reader.reply("11223344556677889000");
		HashMap<String, String> map = api.requestPin("123456");
		// The typed digits 123456 go out after their count 06 and are F-padded to eight bytes:
		// 06123456ffffffff.
		assertEquals("0000000008" + "06123456ffffffff", hex(reader.command(0)));
		assertEquals("0000", map.get("errorCode"));
		assertEquals("1122334455667788", map.get("pin"));
	}

	@Test
	public void readerErrorsReachTheResult() {
		reader.reply(CARD_INFO).reply("8027").reply("9000");
		// The reader's status 8027, sent in place of a card read, is passed through as errorCode.
		assertEquals("8027", api.readCard("100", "250102030405", (byte) 0, true, 100).get("errorCode"));
		reader.reply(CARD_INFO); // then the reader stays silent: a timeout
		// With no reply to the read, errorCode is 8005.
		assertEquals("8005", api.readCard("100", "250102030405", (byte) 0, true, 100).get("errorCode"));
	}

	@Test
	public void untimedCommandAfterCancelWaitsForItsReply() {
		// BlueToothApi.cancel is static; the untimed transCommand that follows still waits through
		// one wait frame and gets its 9000.
		BlueToothApi.cancel();
		reader.reply(1, "9000"); // after one wait frame
		byte[] frame = Protocols.CCIDProtocol(new byte[] {0, (byte) 0x84, 0, 0, 8}, 5);
		// The result 2 is the length of the 9000 reply to the frame that CCIDProtocol builds
		// around the five-byte command.
		assertEquals(2, BlueToothApi.transCommand(frame, frame.length, new byte[300]));
	}

	@Test
	public void disconnects() {
		reader.reply("9000");
		assertTrue(api.disconnectDevice());
		assertFalse(api.isConnected());
		// Once disconnected, getDeviceSN and readCard return null without sending anything to the
		// reader.
		assertNull(api.getDeviceSN());
		assertNull(api.readCard("100", "250102030405", (byte) 0, true, 100));
		assertEquals(1, reader.commandCount()); // nothing more reached the reader
	}

	private static String hex(byte[] b) {
		// Turns bytes into lower-case hex so frames can be compared with the expected strings.
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// %02x formats a negative byte as its unsigned value, so (byte) 0xF0 gives "f0" and
			// each byte takes exactly two characters.
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
