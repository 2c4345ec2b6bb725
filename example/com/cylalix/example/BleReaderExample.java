package com.cylalix.example;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.tyblelib.utils.HexBytesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ble.BleReaderStandIn;

/**
 * The card-reader library over BLE: connect, send a command and take its reply, disconnect;
 * against the BLE reader stand-in. Run:
 * mvn -B -q test -Dtest=BleReaderExample [-Dcommand=0084000008]
 */
@RunWith(RobolectricTestRunner.class)
public class BleReaderExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String mac = "00:11:22:33:44:66";
		byte[] command = HexBytesUtils.hexStringToBytes(System.getProperty("command", "0084000008"));
		try (BleReaderStandIn reader = new BleReaderStandIn(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), 64)) {
			reader.reply(1, "1122334455667788" + "9000"); // what the reader answers, after a wait frame

			AndroidDeviceApi<Object, Object, Object> ble = new AndroidDeviceApi<Object, Object, Object>();
			ble.init(context, "BleDevice");
			System.out.println("example: connected " + ble.connect(mac));
			byte[] reply = new byte[300];
			int n = ble.transCommand(command, command.length, reply, 3000);
			System.out.println("example: sent " + HexBytesUtils.bytesToHexString(command) + ", reply "
					+ HexBytesUtils.bytesToHexString(reply, n));
			System.out.println("example: disconnected " + ble.disConnect());
		}
	}
}
