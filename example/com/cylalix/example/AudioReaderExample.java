package com.cylalix.example;

import android.content.Context;

import com.cylalix.audio.manage.AudioManager;
import com.cylalix.device.inter.AndroidDeviceApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.audio.AudioJackReader;

/**
 * The card-reader library over the headset jack: fit the driver stack to the reader by its PN,
 * connect, send a command as sound and decode the reply, disconnect; against the audio reader
 * stand-in. Run:
 * mvn -B -q test -Dtest=AudioReaderExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioJackReader.ShadowTrack.class)
public class AudioReaderExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		AudioJackReader reader = AudioJackReader.install();
		reader.setPn("D100"); // a reader of stack V

		AndroidDeviceApi<Object, Object, Object> api = new AndroidDeviceApi<>();
		System.out.println("example: init " + api.init(context, "AudioDevice"));
		AudioManager<?, ?, ?> audio = (AudioManager<?, ?, ?>) api.getDelegate();
		System.out.println("example: fitted " + audio.audioAutoFit() + ", entry kept for PN D100 "
				+ audio.checkAudioParamsExistingState("D100"));
		for (int i = 0; i < 3; i++) { // the two reset commands of connect, then its comm test
			reader.queueReply(0x90, 0x00);
		}
		System.out.println("example: connected " + api.connect(null) + ", reader heard " + reader.commands().size()
				+ " commands, the last at baud code " + reader.baudCodes().get(reader.baudCodes().size() - 1));
		reader.queueReply(0x3A, 0x5C, 0x01, 0xE2, 0x77, 0x10, 0x9B, 0x44, 0x90, 0x00);
		byte[] command = { 0x00, (byte) 0x84, 0x00, 0x00, 0x08 };
		byte[] response = new byte[300];
		int len = api.transCommand(command, command.length, response, 3000);
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < len; i++) {
			hex.append(String.format("%02X", response[i]));
		}
		System.out.println("example: reply " + len + " bytes " + hex);
		System.out.println("example: disconnected " + api.disConnect());
	}
}
