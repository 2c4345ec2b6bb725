/*
 * Each test installs the jack reader answering with PN D10000001, initialises AndroidDeviceApi for
 * "AudioDevice" and connects with null. It then checks the frames the reader heard, the baud code
 * each frame was sent at, and what transCommand returns. transCommand returns the reply length on
 * success and a negative code otherwise: -3 after the resends run out, and -11 once the reader is
 * disconnected. Replies are queued on the reader before the exchange that is meant to receive
 * them.
 */
package com.cylalix.audio.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.util.XmlUtil;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.audio.AudioJackReader;

/**
 * The audio transport on the default stack D against a reader on the jack, through AndroidDeviceApi
 * and (for its own calls) the AudioManager behind it. The phone has no entry for the reader's PN,
 * so connect(null) serves the reader with D.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioJackReader.ShadowTrack.class)
public class AudioReaderTest {

	private static final byte[] PN_QUERY = { (byte) 0xFE, 0x01, 0x01, 0x03, 0x00 };
	private static final byte[] SELECT = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x00 };

	private AudioJackReader reader;
	private AndroidDeviceApi<Object, Object, Object> api;
	private final byte[] res = new byte[300];

	@Before
	public void plugIn() {
		reader = AudioJackReader.install();
		reader.setPn("D10000001");
		api = new AndroidDeviceApi<>();
		assertTrue(api.init(RuntimeEnvironment.getApplication(), "AudioDevice"));
	}

	@Test
	public void connectFindsThePnAt14700AndFallsBackToD() {
		assertTrue(api.connect(null));

		// two reset commands, then the PN query at 14700 and no comm test
		assertEquals(3, reader.commands().size());
		assertArrayEquals(PN_QUERY, reader.commands().get(2));
		// Baud code 3 is the rate the test name calls 14700; code 0 is the 3675 rate used in the
		// next test.
		assertEquals(3, (int) reader.baudCodes().get(2));
		// There is no entry for D10000001, so the default entry is the one served, which names the
		// D driver.
		MobileConfig served = XmlUtil.getCurrentDeviceConfig(AudioManager.configList, "D10000001");
		assertTrue(served.isDefaultSDK());
		assertEquals("com.cylalix.audio.driver.D.DovilaSDKInterface", served.getTargetClass());
	}

	@Test
	public void readerThatOnlyHears3675IsFoundAt3675AndServed() {
		// The reader hears only code 0, so the query at 14700 goes unanswered and the PN is found
		// only after the connect moves to 3675.
		reader.listenOnlyAt(0);
		assertTrue(api.connect(null));
		int last = reader.commands().size() - 1;
		assertArrayEquals(PN_QUERY, reader.commands().get(last));
		// The last frame heard is the PN query, sent at code 0.
		assertEquals(0, (int) reader.baudCodes().get(last));

		reader.queueReply(0x12, 0x34, 0x90, 0x00);
		assertEquals(4, api.transCommand(SELECT, SELECT.length, res, 1000));
		assertArrayEquals(new byte[] { 0x12, 0x34, (byte) 0x90, 0x00 }, Arrays.copyOf(res, 4));
	}

	@Test
	public void longReplyAfterWaitFramesComesBackWhole() {
		assertTrue(api.connect(null));
		int[] reply = new int[40];
		for (int i = 0; i < reply.length; i++) {
			// i * 7 + 1 gives bytes 1, 8, 15 and so on, each different from its neighbours; the
			// last two are then overwritten with the 90 00 status.
			reply[i] = i * 7 + 1;
		}
		reply[38] = 0x90;
		reply[39] = 0x00;
		// The reader stays busy for 1500 ms, longer than the 1000 ms timeout, and sends wait
		// frames meanwhile.
		reader.queueBusyReply(1500, reply);
		// no send id, so no resends: the reply is only in time because the wait frames restart
		// the 1000 ms timer
		AudioManager.setCmdPrefix(false);

		int len = api.transCommand(SELECT, SELECT.length, res, 1000);

		// All 40 bytes arrive even though the reply takes longer than the timeout.
		assertEquals(40, len);
		for (int i = 0; i < len; i++) {
			assertEquals((byte) reply[i], res[i]);
		}
		// Index 3 is the SELECT, coming after the connect's two resets and its PN query.
		assertArrayEquals(SELECT, reader.commands().get(3));
	}

	@Test
	public void replyInTwoPartsComesBackWhole() {
		assertTrue(api.connect(null));
		// the first part ends with the length still to come and 0x88 0x81
		reader.queueReply(0x12, 0x34, 0x00, 0x04, 0x88, 0x81);
		reader.queueReply(0x56, 0x78, 0x90, 0x00);

		// The length field 00 04 and the 88 81 marker are dropped: 2 bytes from the first part
		// plus 4 from the second make 6.
		assertEquals(6, api.transCommand(SELECT, SELECT.length, res, 1000));
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78, (byte) 0x90, 0x00 }, Arrays.copyOf(res, 6));

		reader.queueReply(0x6F); // a reply of one byte
		assertEquals(1, api.transCommand(SELECT, SELECT.length, res, 1000));
		assertEquals(0x6F, res[0]);
	}

	@Test
	public void replyWithBadCrcIsAskedForAgain() {
		assertTrue(api.connect(null));
		// The first copy fails its CRC; the manager asks again once, as nakCount shows, and
		// returns the three reply bytes.
		reader.queueReplyWithBadCrc(0x56, 0x90, 0x00);

		assertEquals(3, api.transCommand(SELECT, SELECT.length, res, 1000));
		assertArrayEquals(new byte[] { 0x56, (byte) 0x90, 0x00 }, Arrays.copyOf(res, 3));
		assertEquals(1, reader.nakCount());
	}

	@Test
	public void silentReaderGivesTimeoutAfterTheResends() {
		assertTrue(api.connect(null));

		// -3 is the timeout; the count 3 + 6 is the connect's three commands plus six sends of the
		// SELECT, the first send and its resends.
		assertEquals(-3, api.transCommand(SELECT, SELECT.length, res, 300));
		assertEquals(3 + 6, reader.commands().size());
	}

	@Test
	public void disConnectDropsTheReader() {
		assertTrue(api.connect(null));
		assertTrue(api.disConnect());
		// After disConnect the exchange gives -11 in place of a reply length.
		assertEquals(-11, api.transCommand(SELECT, SELECT.length, res, 1000));
	}

	@Test
	public void icbcManagerConnectsTheSameWay() {
		// Initialising the same api again with a third driver argument replaces its delegate with
		// the subclass checked on the next line.
		assertTrue(api.init(RuntimeEnvironment.getApplication(), "AudioDevice", "ICBC_DRIVER"));
		assertTrue(api.getDelegate() instanceof AudioManager_ICBC);
		assertTrue(api.connect(null));

		reader.queueReply(0x90, 0x00);
		assertEquals(2, api.transCommand(SELECT, SELECT.length, res, 1000));
	}

	@Test
	public void exchangesAt22050And11025() {
		reader.listenOnlyAt(0);
		assertTrue(api.connect(null));
		try {
			for (int rate : new int[] { 22050, 11025 }) {
				// changeSampleRate is static, so the finally block puts back 44100 for the tests
				// that follow.
				assertTrue(DovilaSDKInterface.changeSampleRate(rate));
				reader.queueReply(0x12, 0x34, 0x90, 0x00);
				assertEquals(4, api.transCommand(SELECT, SELECT.length, res, 1000));
			}
		} finally {
			DovilaSDKInterface.changeSampleRate(44100);
		}
	}
}
