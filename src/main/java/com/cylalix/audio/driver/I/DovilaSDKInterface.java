/*
 * Wraps DovilaApi in static methods that check arguments, log outcomes and turn exceptions into
 * false or empty results. Class loading turns logging on and runs initDovilaSDK, so the SDK is set
 * up before any other call here. transCommand rebuilds replies that come back in several pieces,
 * and autoCheck3 probes two rate codes in turn and keeps the one that answered. handleHeadSet ties
 * these to headset state: plugging in raises music volume and runs AutoCheckTask on a one-thread
 * executor, waiting for its result, while unplugging stops that executor and releases audio.
 * currentBaudrate, currentSamplerate and autoCheckPassed are static state shared by these paths.
 */
package com.cylalix.audio.driver.I;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.I.DovilaConfig;
import com.cylalix.audio.driver.core.I.DovilaApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DovilaSDKInterface {
	public static final String TAG = "DovilaSDKInterface";

	public static final String ACTION_AUTO_CHECK = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
	public static final String DOVILA_STATE = "Dovila State";
	public static final String HEADSET_PLUG_STATE = "Headset Plug State";

	/**
	 * transCommand returns these before any exchange. They are negative, so callers can tell them
	 * apart from a byte count.
	 */
	public static final int ERR_CMD_NULL = -11;
	public static final int ERR_RES_NULL = -12;
	public static final int ERR_LEN_INVALID = -13;
	public static final int ERR_RESERVED_14 = -14;
	public static final int ERR_RESERVED_15 = -15;

	public static final int BAUDRATE_3675 = 0;
	public static final int BAUDRATE_14700 = 3;
	public static final int SAMPLERATE_44100 = 44100;
	public static final int SAMPLERATE_22050 = 22050;
	public static final int SAMPLERATE_11025 = 11025;

	/**
	 * autoCheck3 and sendAndVerify return these. AutoCheckTask maps only RESULT_SUCCESS to true.
	 */
	protected static final int RESULT_SKIPPED = 1000;
	protected static final int RESULT_FAILED = 1001;
	protected static final int RESULT_SUCCESS = 1002;

	/**
	 * Holds a rate code, not a bit rate. applyBaudrate and autoCheck3 store 0 or 3 here, while the
	 * public changeBaudrate stores whatever value DovilaApi accepts.
	 */
	private static int currentBaudrate = BAUDRATE_14700;
	private static int currentSamplerate = SAMPLERATE_44100;
	
	/**
	 * When false, applyAutoConfig returns without calling DovilaConfig.
	 */
	private static boolean autoConfigEnabled = true;
	private static boolean autoCheckEnabled = true;
	/**
	 * Written by every autoCheck3 run that is not skipped and by every sendAndVerify call. It is
	 * true only after a probe whose reply ends in 0x90 0x00.
	 */
	protected static boolean autoCheckPassed = false;

	/**
	 * One worker, so auto checks run one at a time. handleHeadSet replaces it with a fresh pool
	 * after an unplug has shut it down.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);

	static {
		// Runs once at class load, before initDovilaSDK, so DovilaApi debug mode and SdkLog are on
		// from the start.
		setLog(true);
		initDovilaSDK();
	}

	/**
	 * Code 3 (14700) at 44100 Hz, command prefix on, file save mode 0. The static block runs it
	 * once; AudioAgent calls it by reflection each time it takes this driver.
	 */
	public static void initDovilaSDK() {
		SdkLog.debug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
		currentBaudrate = 3;
		currentSamplerate = 44100;
		DovilaApi.initSDK(currentBaudrate, currentSamplerate);
		DovilaApi.setCmdPrefix(true);
		DovilaApi.debugModel(true);
		DovilaApi.setFileSaveMode(0);
		SdkLog.debug(TAG, "initDovilaSDK() finished.");
	}

	/**
	 * Turns autoCheck3 on or off; while off it returns RESULT_SKIPPED.
	 */
	public static void setAutoCheck(boolean enabled) {
		autoCheckEnabled = enabled;
	}

	/**
	 * Sends cmd and copies the reply into res, sending follow-up commands while replies are
	 * partial, and returns the number of bytes placed in res. A length of zero or less from
	 * DovilaApi is returned unchanged, even after earlier pieces were copied.
	 */
	public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
		SdkLog.debug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

		// The checks run in this order, so a call with both cmd and res null gets ERR_CMD_NULL.
		// cmd needs at least five bytes and res at least 250.
		if (cmd == null || cmd.length < 5) {
			SdkLog.error(TAG, "cmd is null, or too short.");
			return ERR_CMD_NULL;
		}

		if (res == null || res.length < 250) {
			SdkLog.error(TAG, "res is null, or too short.");
			return ERR_RES_NULL;
		}

		// cmdLen must lie in 1..cmd.length.
		if (cmdLen <= 0 || cmdLen > cmd.length) {
			SdkLog.error(TAG, "cmdLen is less than 0, or larger than length of cmd.");
			return ERR_LEN_INVALID;
		}

		int currentPos = 0;
		int len;
		byte[] cut;
		while (true) {
			// Each piece gets a fresh 300-byte buffer. A reported length beyond it is clamped just
			// below.
			cut = new byte[300];
			len = DovilaApi.transCommand(cmd, cmdLen, cut);
			Log.d(TAG, "complete Dovila Api transCommand...");
			if (len <= 0) {
				return len;
			}
			if (len > cut.length) {
				len = cut.length;
			}

			// A response ending in 0x88 0x81 is partial; the two bytes before
			// that marker tell how much is left to fetch with a follow-up command.
			if (len < 4 || !(cut[len - 2] == (byte) 0x88 && cut[len - 1] == (byte) 0x81)) {
				break;
			}

			// Two-byte remaining count, high byte first. Example: 0x01 0x2C gives 300. The high
			// byte is masked too, so temp is never negative.
			int temp = (cut[len - 4] & 0xff) << 8 | (cut[len - 3] & 0xff);
			// Payload length without the two count bytes and the two marker bytes.
			int dataLen = len - 4;
			if (temp > 0) {
				// Negative when the payload fits in what is left of res. Example: with a 250-byte
				// res, currentPos 0 and a 200-byte reply, dataLen is 196 and numBelow is -54, so
				// all 196 bytes are copied.
				int numBelow = (currentPos + dataLen) - res.length;
				if (numBelow < 0) {
					System.arraycopy(cut, 0, res, currentPos, dataLen);
					currentPos += dataLen;
					// Follow-up command asking for the rest. The remaining count, cast to a byte,
					// is its fifth byte, and the next loop pass sends it.
					cmd = new byte[] { (byte) 0xF0, (byte) 0x80, (byte) 0, (byte) 0,
							(byte) temp };
					cmdLen = 5;
					continue;
				}
				// The payload would overrun res, so only the part that fits is copied. The rest of
				// the reply is never requested.
				int copyLen = res.length - currentPos;
				System.arraycopy(cut, 0, res, currentPos, copyLen);
				return currentPos + copyLen;
			}
			// A count of zero marks the last piece: copy what fits and stop without another
			// command.
			if (temp == 0) {
				int numBelow = (currentPos + dataLen) - res.length;
				if (numBelow < 0) {
					System.arraycopy(cut, 0, res, currentPos, dataLen);
					return currentPos + dataLen;
				}
				// Continuing the example: a second reply of 100 bytes at currentPos 196 gives
				// dataLen 96 and numBelow 42. Only 54 bytes are copied, and 250 is returned.
				int copyLen = res.length - currentPos;
				System.arraycopy(cut, 0, res, currentPos, copyLen);
				return currentPos + copyLen;
			}
		}

		// Reached when the reply has no marker. The whole reply is copied, up to the space left in
		// res.
		int copyLen = Math.min(len, res.length - currentPos);
		System.arraycopy(cut, 0, res, currentPos, copyLen);
		return currentPos + copyLen;
	}

	/**
	 * Rejects any code but 0 or 3 before asking DovilaApi. currentBaudrate changes only when
	 * DovilaApi accepts the code.
	 */
	private static boolean applyBaudrate(int baudrate) {
		SdkLog.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
		if(baudrate != 0 && baudrate != 3){
			SdkLog.error(TAG, "Wrong baudrate.");
			return false;
		}
		if (DovilaApi.changeBaudrate(baudrate)) {
			SdkLog.debug(TAG, "Change baudrate success.");
			currentBaudrate = baudrate;
			return true;
		}
		SdkLog.error(TAG, "Change baudrate failed.");
		return false;
	}

	public static int getBaudrate() {
		return currentBaudrate;
	}

	public static int getSamplerate() {
		return currentSamplerate;
	}

	public static void initAudio() {
		DovilaApi.initAudio();
	}

	public static void uninitAudio() {
		DovilaApi.uninitAudio();
	}

	/**
	 * Switches DovilaApi debug mode and SdkLog together.
	 */
	public static void setLog(boolean isLog) {
		if (isLog) {
			DovilaApi.debugModel(true);
			SdkLog.enable();
		} else {
			DovilaApi.debugModel(false);
			SdkLog.disable();
		}
	}
	
	/**
	 * Applies DovilaConfig for the given rate code.
	 */
	private static void applyAutoConfig(int baudrate, Context appContext){
		if(!autoConfigEnabled){
			return;
		}
		SdkLog.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
		DovilaConfig.autoConfig(baudrate, appContext);
	}

	/**
	 * Tries rate code 3 first and, if the getReaderSn reply does not end in 0x90 0x00, falls back
	 * to code 0. The code that answered is kept in currentBaudrate. If DovilaApi refuses a rate
	 * change, the check ends at once with RESULT_FAILED and the other rate is not tried.
	 */
	static int autoCheck3(Context appContext) {
		if(!autoCheckEnabled){
			return RESULT_SKIPPED;
		}
		SdkLog.debug(TAG, "Call DovilaSDKInterface.autoCheck().");

		int len;
		byte[] getReaderSn = { (byte) 0xF0, (byte) 0xC3, (byte) 0, (byte) 0,
				(byte) 0x00 };
		// Both attempts share this buffer. Replies go straight through DovilaApi.transCommand, not
		// through the reassembling wrapper above.
		byte[] res = new byte[260];

		if(!applyBaudrate(BAUDRATE_14700)){
			autoCheckPassed = false;
			return RESULT_FAILED;
		}
		
		// DovilaConfig is applied for the new rate before the probe is sent.
		applyAutoConfig(BAUDRATE_14700, appContext);
		
		// Set here again, so the probe gets 1000 ms even when autoCheck3 runs without
		// AutoCheckTask.
		DovilaApi.setTimeOut(1000);
		// The len >= 2 check guards the two trailing-byte reads. A reply ending in 0x90 0x00
		// counts as success.
		if ((len = DovilaApi.transCommand(getReaderSn, getReaderSn.length, res)) >= 2
				&& res[len - 1] == 0 && res[len - 2] == (byte) 0x90) {
			SdkLog.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
			autoCheckPassed = true;
			currentBaudrate = BAUDRATE_14700;
			return autoCheckPassed ? RESULT_SUCCESS : RESULT_FAILED;
		}

		// Fallback to code 0 after the first probe failed.
		if(!applyBaudrate(BAUDRATE_3675)){
			autoCheckPassed = false;
			return RESULT_FAILED;
		}
		
		applyAutoConfig(BAUDRATE_3675, appContext);
		
		DovilaApi.setTimeOut(1000);
		if ((len = DovilaApi.transCommand(getReaderSn, getReaderSn.length, res)) >= 2
				&& res[len - 1] == 0 && res[len - 2] == (byte) 0x90) {
			SdkLog.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
			autoCheckPassed = true;
			currentBaudrate = BAUDRATE_3675;
			return autoCheckPassed ? RESULT_SUCCESS : RESULT_FAILED;
		}

		// Both probes failed. currentBaudrate stays at code 0, as applyBaudrate just set it.
		SdkLog.error(TAG, "autoCheck() failed. Current baudrate = 3675.");
		autoCheckPassed = false;
		return RESULT_FAILED;
	}

	/**
	 * Sends cmd once, with no reassembly. A reply ending in 0x90 0x00 maps to RESULT_SUCCESS and
	 * anything else to RESULT_FAILED, and autoCheckPassed is updated either way.
	 */
	protected static int sendAndVerify(byte[] cmd, byte[] res, String successLog) {
		int len;
		if ((len = DovilaApi.transCommand(cmd, cmd.length, res)) >= 2
				&& res[len - 1] == 0 && res[len - 2] == (byte) 0x90) {
			SdkLog.debug(TAG, successLog);
			autoCheckPassed = true;
		} else {
			autoCheckPassed = false;
		}
		return autoCheckPassed?RESULT_SUCCESS:RESULT_FAILED;
	}

	/**
	 * With state true, runs the auto check and blocks the calling thread until it ends, which
	 * takes at least AutoCheckTask's 1500 ms sleep. With state false, stops the worker, releases
	 * audio and always returns true.
	 */
	public static boolean handleHeadSet(Context appContext, boolean state) {

		SdkLog.debug(TAG, "handleHeadSet to " + state);

		if (state) {
			AudioManager man = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
			int maxVol = man.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			man.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
			SdkLog.debug(TAG, "Set music volumn to max.");
			
			// An unplug shuts the executor down, and a shut-down executor rejects new tasks, so a
			// new one is made here.
			if (executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(1);
			}
			
			// Prepares a Looper on the calling thread if it has none, before the task is
			// constructed.
			if(Looper.myLooper() == null){
				Looper.prepare();
			}
			Future<Boolean> future = executor.submit(new AutoCheckTask(appContext));
			boolean b;
			try {
				// Blocks until the task finishes. The result is true only for RESULT_SUCCESS.
				b = future.get();
			} catch (Exception e) {
				// Exceptions from get, such as an ExecutionException carrying the task's failure
				// or an InterruptedException, are rethrown as they are, without a checked throws
				// clause.
				throw DovilaSDKInterface.<RuntimeException>sneakyThrow(e);
			}
			if (b) {
				SdkLog.error(TAG, "handleHeadSet() success.");
			} else {
				SdkLog.error(TAG, "handleHeadSet() failed.");
			}
			return b;
		} else {
			// Interrupts a running check, whether in its sleep or in the probe. The executor then
			// refuses new tasks until the next plug-in replaces it.
			executor.shutdownNow();
			DovilaSDKInterface.uninitAudio();
			return true;
		}
	}

	// Lets checked exceptions of the auto check reach the caller unwrapped.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	public static String getConfig(Context appContext){
		return DovilaConfig.getConfigVersion(appContext);
	}
	
	/**
	 * The baudrate is passed to DovilaConfig as is, without the 0-or-3 check of applyBaudrate.
	 */
	public static void setConfig(String cfg, int baudrate, Context appContext){
		DovilaConfig.loadConfigFromString(cfg, baudrate, appContext);
	}

	/**
	 * Returns false when DovilaApi refuses the change or throws; currentBaudrate then stays as it
	 * was.
	 */
	public static boolean changeBaudrate(int baudrate) {
		// Unlike applyBaudrate, values other than 0 and 3 are not rejected here.
		try {
			if (!DovilaApi.changeBaudrate(baudrate)) {
				SdkLog.error(TAG, "Fail: DovilaApi refused baudrate " + baudrate);
				return false;
			}
			currentBaudrate = baudrate;
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
			return false;
		}
		SdkLog.info(TAG, "Success:change baudrate to " + baudrate);
		return true;
	}
	
	/**
	 * Returns false when DovilaApi refuses the rate or an exception is thrown; currentSamplerate
	 * then stays as it was.
	 */
	public static boolean changeSampleRate(int sampleRate) {
		try {
			if (!DovilaApi.changeSampleRate(sampleRate)) {
				SdkLog.error(TAG, "Fail: DovilaApi refused samplerate " + sampleRate);
				return false;
			}
			currentSamplerate = sampleRate;
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
			return false;
		}
		SdkLog.info(TAG, "Success:change samplerate to " + sampleRate);
		return true;
	}

	public static void debugFile(boolean debugRecord, boolean debugOrign,
			boolean debugEnc, boolean debugMixer, String debugPath) {
		try {
			DovilaApi.debugFile(debugRecord, debugOrign, debugEnc, debugMixer,
					debugPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean isDebug) {
		try {
			DovilaApi.debugModel(isDebug);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean enabled, boolean isDebug,
			boolean isDovileLog) {
		try {
			DovilaApi.debugModel(enabled, isDebug, isDovileLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true whenever DovilaApi.fixWave does not throw. No other outcome is reported.
	 */
	public static boolean fixWave(boolean isFix) {
		try {
			DovilaApi.fixWave(isFix);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns an empty string when DovilaApi throws.
	 */
	public static String getSdkVersion() {
		try {
			return DovilaApi.getSdkVersion();
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
			return "";
		}
	}

	/**
	 * Unlike initDovilaSDK, this leaves currentBaudrate and currentSamplerate untouched.
	 */
	public static boolean initSDK(int InputbaudRate, int samplerate) {
		try {
			DovilaApi.initSDK(InputbaudRate, samplerate);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
			return false;
		}
		SdkLog.info(TAG, "Success: InitSDK Success, baudrate = " + InputbaudRate
				+ ", samplerate = " + samplerate);
		return true;
	}

	public static boolean registerFileUtils(@SuppressWarnings("rawtypes") Class clz) {
		try {
			DovilaApi.registerFileUtils(clz);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
			return false;
		}
		SdkLog.info(TAG, "Success: RegisterFileUtils Success");
		return true;
	}

	public static void setAbsZero(boolean needAbsZero) {
		try {
			DovilaApi.setAbsZero(needAbsZero);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean setCmdPrefix(boolean isAddPrefix) {
		try {
			DovilaApi.setCmdPrefix(isAddPrefix);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: Set CmdPrefix to " + isAddPrefix);
		return true;
	}

	public static boolean setFileSaveMode(int mode) {
		try {
			DovilaApi.setFileSaveMode(mode);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set FileSaveMode to " + mode);
		return true;
	}

	/**
	 * Stores the size, then uninitializes and reinitializes audio. setInitTrackBufferArgs below
	 * stores it without that restart.
	 */
	public static boolean setAudioTrackBuffer(int trackBuffer) {
		try {
			DovilaApi.setInitTrackBufferArgs(trackBuffer);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set AudioTrackBuffer to " + trackBuffer);
		return true;
	}

	/**
	 * Same restart sequence as setAudioTrackBuffer, for the record buffer. setInitBufferArgs
	 * stores the value without restarting.
	 */
	public static boolean setAudioRecordBuffer(int recordBuffer) {
		try {
			DovilaApi.setInitBufferArgs(recordBuffer);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set AudioRecordBuffer to " + recordBuffer);
		return true;
	}

	public static boolean setPreLength(int preLength) {
		try {
			DovilaApi.setPreLength(preLength);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set setPreLength to " + preLength);
		return true;
	}

	public static boolean setEndLength(int endLength) {
		try {
			DovilaApi.setEndLength(endLength);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set setEndLength to " + endLength);
		return true;
	}

	public static boolean setPlayDelay(int delay) {
		try {
			DovilaApi.setPlayDelay(delay);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set PlayDelay to " + delay);
		return true;
	}

	public static boolean setMaxAmplitude(int maxAmplitude) {
		try {
			DovilaApi.setMaxAmplitude(maxAmplitude);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set MaxAmplitude to " + maxAmplitude);
		return true;
	}

	public static boolean setMinAvailableAmplitude(int minAmplitude) {
		try {
			DovilaApi.setMinAvailableAmplitude(minAmplitude);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set MinAvailableAmplitude to " + minAmplitude);
		return true;
	}

	/**
	 * Sets the timeout for later exchanges. autoCheck3 and AutoCheckTask overwrite it during a
	 * check, and AutoCheckTask leaves it at 3000 ms afterwards.
	 */
	public static boolean setTimeOut(int timeOut) {
		try {
			DovilaApi.setTimeOut(timeOut);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: set Timeout to " + timeOut);
		return true;
	}

	/**
	 * Stores the value only. See setAudioRecordBuffer for the variant that also restarts audio.
	 */
	public static boolean setInitBufferArgs(int initBufferArgs) {
		try {
			DovilaApi.setInitBufferArgs(initBufferArgs);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: setInitBuffer ");
		return true;
	}

	public static boolean setInitTrackBufferArgs(int initTrackBufferArgs) {
		try {
			DovilaApi.setInitTrackBufferArgs(initTrackBufferArgs);
		} catch (Exception e) {
			e.printStackTrace();
			SdkLog.error(TAG,
					"Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
			return false;
		}
		SdkLog.info(TAG, "Success: setInitTrackBuffer ");
		return true;
	}

}
