package com.cylalix.audio.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cylalix.audio.manage.util.XmlUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.audio.AudioJackReader;

/**
 * Stacks I to VI against a reader on the jack, each chosen by the reader's PN: the phone has no
 * entry for it, so audioAutoFit asks the reader its PN and fits one, which connect(null) then keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioJackReader.ShadowTrack.class)
public class AudioStacksTest {

	private static final byte[] RESET_DELAY = { (byte) 0xF0, (byte) 0xC6, 0x00, 0x00, 0x02, 0x01, 0x2C };
	private static final byte[] RESET_PRE_LENGTH = { (byte) 0xF0, (byte) 0xC7, 0x00, 0x00, 0x02, 0x00, 0x64 };
	private static final byte[] PN_QUERY = { (byte) 0xFE, 0x01, 0x01, 0x03, 0x00 };
	private static final byte[] COMM_TEST = { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
	private static final byte[] SELECT = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x00 };

	@Test
	public void stackIServesA10071623() {
		runsStack("A10071623", "I");
	}

	@Test
	public void stackIIServesP20071220() {
		runsStack("P20071220", "II");
	}

	@Test
	public void stackIIIServesA100071142() {
		runsStack("A100071142", "III");
	}

	@Test
	public void stackIVServesD60063314() {
		runsStack("D60063314", "IV");
	}

	@Test
	public void stackVServesD100() {
		runsStack("D100", "V");
	}

	@Test
	public void stackVIServesD20063240() {
		runsStack("D20063240", "VI");
	}

	@Test
	public void unsupportedRatePairStartsNoStack() { // 48000 Hz at 3675 baud: no decoder for 13 samples a bit
		assertEquals(-1, new com.cylalix.audio.driver.core.decode.DecodeManager(0).startDecoding(0, 48000));
		assertEquals(-1, new com.cylalix.audio.driver.core.decode2.DecodeManager(48000).startDecoding(0, 48000));
		assertEquals(-1, new com.cylalix.audio.driver.core.decode3.DecodeManager(48000).start(0, 48000));
		assertEquals(-1, new com.cylalix.audio.driver.core.decode4.DecodeManager(48000).initialize(0, 48000));
		assertEquals(-1, new com.cylalix.audio.driver.core.decode5.DecodeManager(48000).startDecoding(0, 48000));
		assertEquals(-1, new com.cylalix.audio.driver.core.codec.config.DecodeManager(48000).start(0, 48000));
		assertEquals(-1, new com.cylalix.audio.driver.core.VI.decode.DecodeManager(48000).startDecoding(0, 48000));
	}

	private void runsStack(String pn, String stack) {
		AudioJackReader reader = AudioJackReader.install();
		reader.setPn(pn);
		AudioManager<?, ?, ?> audio = new AudioManager<>();
		audio.init(RuntimeEnvironment.getApplication());
		assertNull(XmlUtil.getCurrentDeviceConfig(AudioManager.configList, pn));

		assertTrue(audio.audioAutoFit());
		assertHeard(reader, 0, PN_QUERY);
		assertEquals("com.cylalix.audio.driver." + stack + ".DovilaSDKInterface",
				XmlUtil.getCurrentDeviceConfig(AudioManager.configList, pn).getTargetClass());

		// stack D resets (two commands) and finds the PN, stack X passes the comm test
		for (int i = 0; i < 3; i++) {
			reader.queueReply(0x90, 0x00);
		}
		assertTrue(audio.connect(null));
		assertHeard(reader, 1, RESET_DELAY, RESET_PRE_LENGTH, PN_QUERY, COMM_TEST);

		for (int code : new int[] { 3, 0 }) {
			AudioManager.agent.changeBaudrate(code);
			reader.queueReply(0x12, code, 0x90, 0x00);
			exchange(audio, 0x12, code, 0x90, 0x00);
			reader.queueReplyWithBadCrc(0x56, code, 0x90, 0x00);
			exchange(audio, 0x56, code, 0x90, 0x00);
		}
		assertEquals(Arrays.asList(3, 3, 0, 0), reader.baudCodes().subList(5, 9));
		assertEquals(2, reader.nakCount());

		// a reply in two parts: the first ends with the length still to come and 0x88 0x81
		reader.queueReply(0x12, 0x34, 0x00, 0x04, 0x88, 0x81);
		reader.queueReply(0x56, 0x78, 0x90, 0x00);
		exchange(audio, 0x12, 0x34, 0x56, 0x78, 0x90, 0x00);

		reader.queueReply(0x6F); // a reply of one byte
		exchange(audio, 0x6F);
	}

	private static void exchange(AudioManager<?, ?, ?> audio, int... reply) {
		byte[] res = new byte[300];
		assertEquals(reply.length, audio.transCommand(SELECT, SELECT.length, res, 1000));
		for (int i = 0; i < reply.length; i++) {
			assertEquals((byte) reply[i], res[i]);
		}
	}

	/** The commands the reader heard from index from on are these. */
	private static void assertHeard(AudioJackReader reader, int from, byte[]... commands) {
		assertEquals(from + commands.length, reader.commands().size());
		for (int i = 0; i < commands.length; i++) {
			assertArrayEquals(commands[i], reader.commands().get(from + i));
		}
	}
}
