package com.cylalix.example;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.cylalix.mpos.api.DeviceApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.bluetooth.BtReaderStandIn;

/**
 * The card-reader library over Bluetooth: connect, read the serial number, read a card with its
 * PIN, disconnect; against the Bluetooth reader stand-in. Run:
 * mvn -B -q test -Dtest=BluetoothReaderExample [-Damount=2500]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BtReaderStandIn.ShadowDevice.class)
public class BluetoothReaderExample {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String mac = "00:11:22:33:44:55";
		String amount = System.getProperty("amount", "100");
		try (BtReaderStandIn reader = new BtReaderStandIn(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac))) {
			// What the reader answers, in order: serial number, card info, a magnetic card
			// (number, track 2, expiry, service code) after a wait frame, PIN block, confirm.
			reader.reply("01081122334455667788" + "9000").reply("030531323334359000")
					.reply(1, "00" + "010a6222021234567890123f" + "020cd1d2d3d4d5d6d7d8d9dadbdc"
							+ "04022512" + "05021010" + "9000")
					.reply("0123456789abcdef" + "9000").reply("9000").reply("9000");

			DeviceApi api = new DeviceApi(context);
			api.initDevice("BlueToothDevice");
			System.out.println("example: connected " + api.connectDevice(mac));
			System.out.println("example: serial number " + api.getDeviceSN());
			String now = new SimpleDateFormat("yyMMddHHmmss").format(new Date());
			HashMap<String, String> card = api.readCard(amount, now, (byte) 0, true, 100);
			System.out.println("example: card for amount " + amount + ": " + card);
			System.out.println("example: disconnected " + api.disconnectDevice());
		}
	}
}
