package com.cylalix.adiplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.bluetooth.BtReaderStandIn;
import standin.settings.DeviceConfigServer;

/** Bluetooth connect through ADIPlugin: the reader's PN from its MAC section, and that PN's connection settings. */
@RunWith(RobolectricTestRunner.class)
public class ADIPluginBluetoothTest {

	private static final String MAC = "00:11:22:33:00:10";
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
		// the phone's copy of btMacSection/btdevice.xml: no section holds the reader
		try (FileOutputStream out = app.openFileOutput("btdevice.xml", 0)) {
			out.write(("<btdevices><version>1</version><device type=\"P20071243\"><from>AABBCC000000</from>"
					+ "<to>AABBCCFFFFFF</to></device></btdevices>").getBytes());
		}
	}

	@After
	public void tearDown() throws Exception {
		ADIPlugin.setAllowOnlineInteraction(false);
		BlueToothApi.disconnectDevice();
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		reader.close();
	}

	@Test
	public void readerInADownloadedSectionGetsItsPnAndConnectionWay() throws Exception {
		try (DeviceConfigServer server = new DeviceConfigServer()) {
			server.setBtAddresses("<btdevices><version>2</version>" + SECTION + "</btdevices>");
			server.setParams("2", "<mobiles><mobile model=\"robolectric\"><deviceType>P20071242</deviceType>"
					+ "<factory>x</factory><connType>1</connType></mobile></mobiles>");
			// what connectBTDevice does online, there with the fixed server address
			ADIPlugin.setAllowOnlineInteraction(true);
			assertEquals("P20071242", ADIPlugin.getBtPnFromMac(MAC, app, server.url("queryBtAddress")));
			BlueToothManage<?, ?, ?> manage = (BlueToothManage<?, ?, ?>) api.getDelegate();
			assertTrue(manage.downloadNetParams(ADIPlugin.paramsDownload("2", server.url("queryParam"))));
			ADIPlugin.setAllowOnlineInteraction(false);
		}

		assertTrue(ADIPlugin.connectBTDevice(api, MAC, app)); // from the updated local copy
		assertEquals(0x51, BlueToothConfig.getBtConnType()); // its way 1, on channel 5
		assertTrue(BlueToothUtil.ACL_BT_CONN_STATE);
	}

	@Test
	public void readerOutsideEverySectionIsTakenForTheDefault() {
		assertTrue(ADIPlugin.connectBTDevice(api, MAC, app));
		assertEquals(0x60, BlueToothConfig.getBtConnType()); // no settings: way 0, channel 6
		assertTrue(BlueToothUtil.ACL_BT_CONN_STATE);
	}
}
