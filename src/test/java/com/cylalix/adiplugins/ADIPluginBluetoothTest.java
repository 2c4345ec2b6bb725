/*
 * Checks how ADIPlugin picks the PN and the connection way for the Bluetooth reader at MAC. The PN
 * comes from the address section that holds MAC; the way comes from the stored entry for that PN
 * and this phone's model. BlueToothConfig.getBtConnType reports the choice as one byte, with the
 * channel in the high nibble and the way in the low one, so 0x51 is channel 5 and way 1. tearDown
 * turns online use off, disconnects and clears ACL_BT_CONN_STATE, because all three are static and
 * would carry into the next test.
 */
package com.cylalix.adiplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.device.inter.AndroidDeviceApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.bluetooth.BtReaderStandIn;
import standin.settings.DeviceConfigServer;

/** Bluetooth connect through ADIPlugin: the reader's PN from its MAC section, and that PN's connection settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtReaderStandIn.ShadowDevice.class)
public class ADIPluginBluetoothTest {

	private static final String MAC = "00:11:22:33:00:10";
	private static final String SPP = "00001101-0000-1000-8000-00805f9b34fb";
	/**
	 * The range 001122330000 to 0011223300FF holds MAC, which is 001122330010, so the server maps
	 * it to P20071242.
	 */
	private static final String SECTION = "<device type=\"P20071242\"><from>001122330000</from><to>0011223300FF</to></device>";

	private Application app;
	private BtReaderStandIn reader;
	private AndroidDeviceApi<Object, Object, Object> api;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		reader = new BtReaderStandIn(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
		api = new AndroidDeviceApi<>();
		assertTrue(api.init(app, "BlueToothDevice", null, 0, 0));
	}

	@After
	public void tearDown() throws Exception {
		// Done in @After so online use is turned off even when a test fails while it is on.
		ADIPlugin.setAllowOnlineInteraction(false);
		BlueToothApi.disconnectDevice();
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		reader.close();
	}

	@Test
	public void readerInADownloadedSectionGetsItsPnAndConnectionWay() throws Exception {
		try (DeviceConfigServer server = new DeviceConfigServer()) {
			server.setBtAddresses("<btdevices><version>2</version>" + SECTION + "</btdevices>");
			server.setParams("2", "<mobiles><mobile model=\"" + Build.MODEL + "\"><deviceType>P20071242</deviceType>"
					+ "<factory>x</factory><connType>1</connType></mobile></mobiles>");
			// what connectBTDevice does online, there with the fixed server address
			ADIPlugin.setAllowOnlineInteraction(true);
			// The server's section covers MAC, so the PN is P20071242.
			assertEquals("P20071242", ADIPlugin.getBtPnFromMac(MAC, app, server.url("queryBtAddress")));
			BlueToothManage<?, ?, ?> manage = (BlueToothManage<?, ?, ?>) api.getDelegate();
			// paramsDownload with version "2" fetches the mobile entries, and downloadNetParams
			// stores them on the phone.
			assertTrue(manage.downloadNetParams(ADIPlugin.paramsDownload("2", server.url("queryParam"))));
			// Online use is off again, so connectBTDevice below must work from what was just
			// stored.
			ADIPlugin.setAllowOnlineInteraction(false);
		}

		assertTrue(ADIPlugin.connectBTDevice(api, MAC, app)); // from the updated local copy
		assertEquals(0x51, BlueToothConfig.getBtConnType()); // P20071242's way 1, on channel 5
		assertTrue(BlueToothUtil.ACL_BT_CONN_STATE);
	}

	@Test
	public void readerOutsideEverySectionIsTakenForTheDefault() {
		assertNull(ADIPlugin.getBtPnFromMac(MAC, app, null)); // the shipped copy holds no section
		// With no section holding MAC, the connect still succeeds using the default PN.
		assertTrue(ADIPlugin.connectBTDevice(api, MAC, app));
		assertEquals(0x60, BlueToothConfig.getBtConnType()); // no settings for P20071241: way 0, channel 6
		assertEquals("insecure " + SPP, BtReaderStandIn.link()); // way 0 tries way 1 first
		assertTrue(BlueToothUtil.ACL_BT_CONN_STATE);
	}

	@Test
	public void thisPhonesCachedSettingPicksTheWay() {
		BlueToothManage<?, ?, ?> manage = (BlueToothManage<?, ?, ?>) api.getDelegate();
		// Both entries are for P20071241, but only the one whose model equals Build.MODEL is used,
		// so way 2 is chosen over way 3.
		assertTrue(manage.downloadNetParams("<mobile model=\"Other Phone\"><deviceType>P20071241</deviceType>"
				+ "<connType>3</connType></mobile><mobile model=\"" + Build.MODEL + "\"><deviceType>P20071241"
				+ "</deviceType><connType>2</connType></mobile>"));
		assertTrue(ADIPlugin.connectBTDevice(api, MAC, app));
		assertEquals(0x62, BlueToothConfig.getBtConnType()); // this phone's way 2, on channel 6
		// Way 2 opens the secure link, where way 0 in the previous test ended on the insecure one.
		assertEquals("secure " + SPP, BtReaderStandIn.link());
	}
}
