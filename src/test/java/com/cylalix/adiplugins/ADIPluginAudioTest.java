/*
 * Drives ADIPlugin.connectAudioDevice against the reader that AudioJackReader.install puts on the
 * jack, through an AndroidDeviceApi whose delegate is an AudioManager. Before each test the build
 * model is set, a new reader is installed, and fail.xml in the app's files directory is taken as
 * the lock-out marker. reset puts the plugin's static PN back so one test's PN does not reach the
 * next. Settings reach the phone in one of two ways: from a DeviceConfigServer through
 * paramsDownload and downloadNetParams, or through probing the reader. connectAnswering runs a
 * connect that waits on a dialog on its own thread while the main looper is pumped.
 */
package com.cylalix.adiplugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import com.cylalix.audio.manage.AudioManager;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.io.File;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import standin.audio.AudioJackReader;
import standin.settings.DeviceConfigServer;

/** Audio connect through ADIPlugin with the per-model settings: downloaded, fitted to the reader, and the lock-out after a failure. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioJackReader.ShadowTrack.class)
public class ADIPluginAudioTest {

	/**
	 * Compared whole against the commands the reader heard, to show that a PN query was the last
	 * frame sent.
	 */
	private static final byte[] PN_QUERY = { (byte) 0xFE, 0x01, 0x01, 0x03, 0x00 };
	private static final byte[] SELECT = { 0x00, (byte) 0xA4, 0x04, 0x00, 0x00 };
	/**
	 * Every per-model field set to n, placed inside each mobile entry the server is given so the
	 * downloaded fragment carries the full set.
	 */
	private static final String N_FIELDS = "<MinAmplitude>n</MinAmplitude><PCMBuffer>n</PCMBuffer><SampleRate>n</SampleRate>"
			+ "<ResponseDelayFir>n</ResponseDelayFir><Timeout>n</Timeout><PlayDelay>n</PlayDelay>"
			+ "<InitTrackArgs>n</InitTrackArgs><_support_3675_only>n</_support_3675_only><MaxAmplitude>n</MaxAmplitude>"
			+ "<ResponseDelay>n</ResponseDelay><ResponsePreLength>n</ResponsePreLength><PreLength>n</PreLength>"
			+ "<EndLength>n</EndLength>";

	private Application app;
	private AudioJackReader reader;
	private AndroidDeviceApi<Object, Object, Object> api;
	private AudioManager<?, ?, ?> audio;
	private File fail;
	/**
	 * Reply buffer shared by the exchanges; 300 bytes is well above the two-byte replies expected
	 * here.
	 */
	private final byte[] res = new byte[300];

	@Before
	public void plugIn() {
		ShadowBuild.setModel("Nexus 5"); // the phone asks the settings server for this model
		app = RuntimeEnvironment.getApplication();
		reader = AudioJackReader.install();
		api = new AndroidDeviceApi<>();
		// init with "AudioDevice" must succeed before getDelegate can be cast to AudioManager.
		assertTrue(api.init(app, "AudioDevice"));
		audio = (AudioManager<?, ?, ?>) api.getDelegate();
		// A failed connect creates this file, and while it exists a connect without the dialog
		// sends nothing to the reader.
		fail = new File(app.getFilesDir(), "fail.xml");
	}

	@After
	public void reset() {
		// setAudioDevicePN is static, so without this the PN set in one test would carry over into
		// the next.
		ADIPlugin.setAudioDevicePN("D20063240");
	}

	@Test
	public void connectsWithSettingsDownloadedFromTheServer() throws Exception {
		try (DeviceConfigServer server = new DeviceConfigServer()) {
			server.setParams("1", "<mobiles><mobile model=\"Pixel\"><factory>g</factory><deviceType>D10000001</deviceType>"
					+ N_FIELDS + "</mobile><mobile model=\"Nexus 5\"><factory>LGE</factory>"
					+ "<deviceType>D10000001</deviceType>" + N_FIELDS + "</mobile></mobiles>");
			ADIPlugin.setAudioDevicePN("D10000001");
			// No settings for this PN yet, so the later success can only come from the download.
			assertFalse(audio.checkAudioParamsExistingState("D10000001"));

			// what connectAudioDevice does online, there with the fixed server address
			String params = ADIPlugin.paramsDownload("1", server.url("queryParam"));
			// The server holds entries for two models, so a result without the other model's name
			// shows that paramsDownload keeps only the entry for the model set in plugIn.
			assertTrue(params.contains("D10000001"));
			assertFalse(params.contains("Pixel"));
			assertTrue(audio.downloadNetParams(params));
		}
		// The server is already closed, so this connect works only from the settings that
		// downloadNetParams stored.
		assertTrue(ADIPlugin.connectAudioDevice(api, app, false));
		reader.queueReply(0x90, 0x00);
		assertEquals(2, api.transCommand(SELECT, SELECT.length, res, 1000));
		assertEquals(1, reader.commands().size()); // no PN query: the settings are on the phone
	}

	@Test
	public void failedConnectLocksOutAndReportsThePhone() throws Exception {
		ADIPlugin.setAudioDevicePN("D10000001"); // no settings, and the reader does not answer
		// With no stored settings the connect probes the reader for its PN, gets no answer and
		// fails, which leaves fail.xml behind.
		assertFalse(ADIPlugin.connectAudioDevice(api, app, false));
		assertTrue(fail.exists());
		int heard = reader.commands().size();
		// The last frame heard is the PN query, so heard counts every frame up to the failed
		// probe.
		assertArrayEquals(PN_QUERY, reader.commands().get(heard - 1));

		reader.setPn("D10000001");
		// Even though the reader would now answer, the marker makes the connect return false
		// without sending a single frame.
		assertFalse(ADIPlugin.connectAudioDevice(api, app, false));
		assertEquals(heard, reader.commands().size()); // not tried again

		try (DeviceConfigServer server = new DeviceConfigServer()) { // what UploadUnsupportThread sends
			// uploadUnsupportPhone returns the server's answer "1", and the server records the
			// model and PN it was sent.
			assertEquals("1", ADIPlugin.uploadUnsupportPhone("1", "D10000001", server.url("uploadUnsupportPhone")));
			Map<String, String> phone = server.unsupportedPhones().get(0);
			assertEquals("Nexus 5", phone.get("model"));
			assertEquals("D10000001", phone.get("deviceType"));
		}
	}

	@Test
	public void dialogCancelKeepsTheLockOutAndConfirmConnectsAgain() throws Exception {
		ADIPlugin.setAudioDevicePN("D10000001");
		// createNewFile returns true only if the file did not already exist, so the marker is not
		// left over from plugIn.
		assertTrue(fail.createNewFile()); // left by a failed connect

		// The negative button gives false, keeps the marker and sends no command to the reader.
		assertFalse(connectAnswering(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(fail.exists());
		assertEquals(0, reader.commands().size());

		reader.setPn("D10000001"); // now the reader answers: found by probing, served by D
		// Confirming lifts the lock-out: the connect reaches the reader, deletes fail.xml and
		// leaves settings stored for the PN.
		assertTrue(connectAnswering(DialogInterface.BUTTON_POSITIVE));
		assertFalse(fail.exists());
		assertTrue(audio.checkAudioParamsExistingState("D10000001"));
		reader.queueReply(0x90, 0x00);
		assertEquals(2, api.transCommand(SELECT, SELECT.length, res, 1000));
	}

	@Test
	public void downloadedFragmentThatDoesNotParseIsRefused() {
		reader.setPn("D10000001");
		assertTrue(audio.audioAutoFit()); // the settings held: fitted to the reader
		// The fragment never closes its mobile element, so downloadNetParams returns false.
		assertFalse(audio.downloadNetParams("<mobile model=\"Nexus 5\"><deviceType>D10000001</deviceType>"));
		assertTrue(audio.checkAudioParamsExistingState("D10000001")); // the settings held are kept
	}

	/** connectAudioDevice with the dialog waits for the user: run it aside, show the dialog and press a button. */
	private boolean connectAnswering(int button) throws Exception {
		ShadowAlertDialog.reset();
		// A FutureTask lets this thread poll isDone and then read the result with get.
		FutureTask<Boolean> connect = new FutureTask<>(() -> ADIPlugin.connectAudioDevice(api, app, true));
		new Thread(connect).start();
		AlertDialog dialog;
		// Each round idles the main looper so the dialog can be shown; at 5 ms of sleep a round,
		// 2000 rounds means at least about 10 s before the test fails with "no dialog".
		for (int i = 0; (dialog = ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
			assertTrue("no dialog", i < 2000);
			idle();
		}
		dialog.getButton(button).performClick();
		for (int i = 0; !connect.isDone(); i++) { // the main looper runs on while the connect goes on
			// 4000 rounds of at least 5 ms each give the connect at least about 20 s before the
			// test fails.
			assertTrue("no result", i < 4000);
			idle();
		}
		// The task is already done, so get returns at once and rethrows anything the connect
		// threw.
		return connect.get();
	}

	private static void idle() throws InterruptedException {
		// Runs the tasks queued on the main looper, where the dialog is shown and its click is
		// handled; the sleep lets the connect thread move on between rounds.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}
}
