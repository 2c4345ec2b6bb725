package com.cylalix.audio.driver.V;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.V.DovilaConfig;
import com.cylalix.audio.driver.core.V.DovilaApi;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This is the cover of DovilaApi interface.
 * 
 */
public class DovilaSDKInterface {

	// 统一一下call标签
	public static final String TAG = "DovilaSDKInterface";

	public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK"; // 自检信息metadata
	public static final String DOVILA_STATE_ACTION = "Dovila State";
	public static final String HEADSET_PLUG_STATE_ACTION = "Headset Plug State";

	public static final int ERR_CMD_NULL = -11; // command null
	public static final int ERR_RES_NULL = -12; // response null
	public static final int ERR_CMD_LENGTH = -13; // wrong command Length
	public static final int ERR_RESERVED_14 = -14;
	public static final int ERR_RESERVED_15 = -15;

	/**
	 * These are rate codes passed to DovilaApi, not bit rates. Only 0 and 3 are accepted by
	 * changeBaudrateInternal.
	 */
	public static final int BAUDRATE_3675 = 0; // 3675baud/s
	public static final int BAUDRATE_14700 = 3; // 14700baud/s

	public static final int SAMPLE_RATE_44100 = 44100; // sample rate 44100
	public static final int SAMPLE_RATE_22050 = 22050; // sample rate 22050
	public static final int SAMPLE_RATE_11025 = 11025; // sample rate 11025

	/**
	 * 3 is the code BAUDRATE_14700, not a bit rate.
	 */
	private static int baudrate = 3; // Current baudrate
	private static int sampleRate = 44100; // Current sample rate
	private static boolean autoConfigEnabled = true; // Config flag
	protected static final int RESULT_TIMEOUT = 1000; // 超时
	protected static final int RESULT_FAILED = 1001; // 结果错误
	protected static final int RESULT_SUCCESS = 1002; // 结果正确
	private static boolean autoCheckEnabled = true; // 自检flag
	protected static boolean deviceReady = false;

	private static ExecutorService executor; // 多线程处理

	static {
		// Holds one thread, so auto checks run one at a time.
		executor = Executors.newFixedThreadPool(1);
		// Enabled before the first log call so that the init messages below are printed.
		setLog(true);
		initDovilaSDK();
	}

	/**
	 * 14700 at 44100 Hz, command prefix on, file save mode 0. The static block runs it once;
	 * AudioAgent calls it by reflection each time it takes this driver.
	 */
	public static void initDovilaSDK() {
		DovilaLog.i(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
		baudrate = 3; // Default baudrate is 14700
		sampleRate = 44100; // Default samplerate is 44100
		// The SDK is initialised before prefix, debug and file-save
		// settings are applied to it.
		DovilaApi.initSDK(baudrate, sampleRate);
		DovilaApi.setCmdPrefix(true);
		DovilaApi.debugModel(true); // Default is in debug model
		DovilaApi.setFileSaveMode(0);
		DovilaLog.i(TAG, "initDovilaSDK() finished.");
	}

	/**
	 * Turns the auto check of autoCheck6 on or off; AudioAgent calls this by reflection.
	 */
	public static void setAutoCheck(boolean enable) {
		autoCheckEnabled = enable;
	}

	/**
	 * 用于发送data command，设备报告还有数据时会继续请求后续部分。
	 * 
	 * <br/>
	 * Note: this is a block Fun, and will hold Thread until command's
	 * response.
	 * 
	 * @param cmd
	 *            command to send, at least 5 bytes long.
	 * @param cmdLen
	 *            command's valid length
	 * @param res
	 *            response's content, at least 250 bytes long.
	 * @return If succeed, will return valid bytes number in response,else some
	 *         ERROR Code.
	 */
	public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {

		DovilaLog.i(TAG,
				"Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

		// Rejects null or commands shorter than 5 bytes with ERR_CMD_NULL, so one error code
		// covers both cases.
		if (null == cmd || cmd.length < 5) { // command must be at least 5 bytes long
			DovilaLog.w(TAG, "cmd is null, or too short.");
			return ERR_CMD_NULL;
		}
		// The response buffer must hold at least 250 bytes, because the assembled parts are copied
		// into it.
		if (null == res || res.length < 250) { // res must be long enough
			DovilaLog.w(TAG, "res is null, or too short.");
			return ERR_RES_NULL;
		}
		// cmdLen must be 1..cmd.length, because it tells DovilaApi how many bytes of cmd to send.
		if (cmdLen <= 0 || cmdLen > cmd.length) { // cmdLen must lie within cmd
			DovilaLog.w(TAG,
					"cmdLen is less than 0, or larger than length of cmd.");
			return ERR_CMD_LENGTH;
		}

		int subResLength = 0;
		int responseLength = 0;
		boolean isHasMoreData = true;
		int moreDataLength = 0;

		// Each pass sends one command and receives one part. A part ending in the 0x88 0x81
		// trailer asks for another request. Anything else is the last part.
		while (isHasMoreData) {
			// A new 300-byte buffer for each part, so stale bytes from an earlier part are never
			// read as the trailer.
			byte[] subResponse = new byte[300];
			// response needs to be complete.
			subResLength = DovilaApi.transCommand(cmd, cmdLen, subResponse);
			Log.d("DovilaSDKInterface",
					"complete Dovila Api transCommand...");
			// Zero or a negative count from DovilaApi is returned unchanged as the error code, and
			// nothing is copied into res.
			if (subResLength <= 0) {// if failed to get subResponse
				return subResLength;
			}
			// trailer 0x88 0x81 marks a partial response; the two bytes
			// before it hold the length of the next part
			if (subResLength >= 4 && (subResponse[subResLength - 2] == -120)
					&& (subResponse[subResLength - 1] == -127)) {
				// Big-endian 16-bit length from the two bytes before the trailer, read as
				// unsigned. Example: ... 0x00 0x40 0x88 0x81 gives 64.
				moreDataLength = ((subResponse[subResLength - 4] & 0XFF) << 8)
						| (subResponse[subResLength - 3] & 0XFF);
			} else {
				// No trailer means the last part of the reply. It is copied as far as res has room,
				// and the total length is returned.
				int copyLength = Math.min(subResLength, res.length - responseLength);
				System.arraycopy(subResponse, 0, res, responseLength,
						copyLength);
				return responseLength + copyLength;
			}
			if (moreDataLength > 0) {
				// Negative means this part, minus its 4 trailing bytes, still fits in res.
				// Example: res of 250, 0 bytes so far and a part of 100 gives 96 - 250 = -154, so
				// 96 bytes are appended.
				int endResLength = subResLength - 4 + responseLength
						- res.length;
				if (endResLength < 0) {
					System.arraycopy(subResponse, 0, res, responseLength,
							subResLength - 4);
					responseLength = responseLength + subResLength - 4;
				} else {
					System.arraycopy(subResponse, 0, res, responseLength,
							res.length - responseLength);
					return res.length;
				}
				// The follow-up request is F0 80 00 00 plus the announced length. The cast keeps
				// only the low 8 bits of moreDataLength.
				cmd = new byte[5];
				cmdLen = 5;
				cmd[0] = (byte) 0XF0;
				cmd[1] = (byte) 0X80;
				cmd[2] = (byte) 0X00;
				cmd[3] = (byte) 0X00;
				cmd[4] = (byte) moreDataLength;

			} else if (moreDataLength == 0) {
				// A zero length ends the loop. This part's data, without its 4 trailing bytes, is
				// appended and the total is returned.
				isHasMoreData = false;
				int endResLength = subResLength - 4 + responseLength
						- res.length;
				if (endResLength < 0) {
					System.arraycopy(subResponse, 0, res, responseLength,
							subResLength - 4);
					return subResLength - 4 + responseLength;
				} else {
					System.arraycopy(subResponse, 0, res, responseLength,
							res.length - responseLength);
					return res.length;
				}

			}

		}

		return subResLength;
	}

	/**
	 * 
	 * @param baudrate
	 *            {@link #BAUDRATE_3675} OR {@link #BAUDRATE_14700}.
	 * @return success or failed. If value error will return false.
	 */
	private static boolean changeBaudrateInternal(int baudrate) {

		DovilaLog.i(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");

		// Only the two known codes are passed on. Anything else returns false without touching
		// DovilaApi.
		if (BAUDRATE_3675 != baudrate && BAUDRATE_14700 != baudrate) {
			DovilaLog.w(TAG, "Wrong baudrate.");
			return false;
		}

		if (DovilaApi.changeBaudrate(baudrate)) {

			DovilaLog.i(TAG, "Change baudrate success.");
			// The stored rate changes only after DovilaApi reports success.
			DovilaSDKInterface.baudrate = baudrate;
			return true;
		} else {

			DovilaLog.w(TAG, "Change baudrate failed.");
			return false;
		}

	}

	/**
	 * 
	 * @return current baudrate.
	 */
	public static int getBaudrate() {
		return baudrate;
	}

	/**
	 * 
	 * @return current samplerate.
	 */
	public static int getSampleRate() {
		return sampleRate;
	}

	/**
	 * This fun will initialize AudioRecord and AudioTrack. will return after
	 * initialization.
	 */
	public static void initAudio() {
		DovilaApi.initAudio();
	}

	/**
	 * This function will do uninitialization of Audio, including AudioRecord
	 * and AudioTrack.
	 */
	public static void uninitAudio() {
		DovilaApi.uninitAudio();
	}

	/**
	 * set Log to using in console
	 * 
	 * @param enable
	 *            whether logging is turned on
	 */
	public static void setLog(boolean enable) {
		if (enable) {
			DovilaApi.debugModel(true);
			DovilaLog.enable();
		} else {
			DovilaApi.debugModel(false);
			DovilaLog.disable();
		}
	}

	/**
	 * 这个是设置baudrate的动态配置函数，默认执行，由参数决定是否调用DovilaConfig中的函数<br/>
	 * 若不需要动态配置，把autoConfigEnabled设置为false<br/>
	 * 若不需要动态配置，参数值没用 <br/>
	 * 
	 * @param baudrate3675OR14700
	 *            DovilaSDKInterface.BAUDRATE_3675/0 OR
	 *            DovilaSDKInterface.BAUDRATE_14700/3
	 * @param context
	 *            passed to DovilaConfig
	 */
	private static void autoConfig(int baudrate3675OR14700, Context context) {

		if (!autoConfigEnabled) {
			return;
		}
		DovilaLog.i(TAG, "Call DovilaSDKInterface.autoConfig(int).");
		DovilaConfig.autoConfig(baudrate3675OR14700, context);

	}

	/**
	 * 会阻塞住<br/>
	 * 以14700波特率通信，如果不行，以3675波特率通信<br/>
	 * 若成功，返回RESULT_SUCCESS；自检关闭时返回RESULT_TIMEOUT<br/>
	 * 
	 * @param context
	 *            passed to the config step
	 * @return RESULT_SUCCESS/RESULT_FAILED/RESULT_TIMEOUT
	 */
	static int autoCheck6(Context context) {

		if (!autoCheckEnabled) {
			// With the check disabled it reports RESULT_TIMEOUT, and deviceReady is left as it
			// was.
			return RESULT_TIMEOUT;
		}

		DovilaLog.i(TAG, "Call DovilaSDKInterface.autoCheck().");
		byte[] cmd = new byte[] { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
		// 260 bytes gives room for a reply plus its two status bytes.
		byte[] res = new byte[260];
		int cmdLen = cmd.length;

		// 默认以14700进行通信，验证后若失败则改为3675
		if (changeBaudrateInternal(BAUDRATE_14700)) {
			autoConfig(BAUDRATE_14700, context);
		} else {
			deviceReady = false;
			return RESULT_FAILED;
		}

		DovilaApi.setTimeOut(1000); // Timeout is 1000ms
		int actualRes = DovilaApi.transCommand(cmd, cmdLen, res);

		// 此时 device应该在14700baud/s工作状态
		if (actualRes >= 2 && (int) res[actualRes - 1] == 0
				&& res[actualRes - 2] == (byte) 0x90) {
			DovilaLog.i(TAG, "autoCheck() success. Current baudrate = 14700.");
			deviceReady = true;
			baudrate = BAUDRATE_14700;
			return RESULT_SUCCESS;
		}

		if (changeBaudrateInternal(BAUDRATE_3675)) {
			autoConfig(BAUDRATE_3675, context);
		} else {
			deviceReady = false;
			return RESULT_FAILED;
		}

		DovilaApi.setTimeOut(1000); // Timeout is 1000ms
		actualRes = DovilaApi.transCommand(cmd, cmdLen, res);

		// 此时 device应该在3675baud/s工作状态
		if (actualRes >= 2 && (int) res[actualRes - 1] == 0
				&& res[actualRes - 2] == (byte) 0x90) {
			DovilaLog.i(TAG, "autoCheck() success. Current baudrate = 3675.");
			deviceReady = true;
			baudrate = BAUDRATE_3675;
			return RESULT_SUCCESS;
		}

		DovilaLog.w(TAG, "autoCheck() failed. Current baudrate = 3675.");
		deviceReady = false;
		return RESULT_FAILED;

	}

	/**
	 * Same success test as autoCheck6: the reply must end in 0x90 0x00. Updates deviceReady either
	 * way.
	 */
	protected static int sendCheckCommand(byte[] cmd, byte[] res,
			String success_msg) {
		int actualRes = DovilaApi.transCommand(cmd, cmd.length, res);
		if (actualRes >= 2 && (int) res[actualRes - 1] == 0
				&& res[actualRes - 2] == (byte) 0x90) {
			DovilaLog.i(TAG, success_msg);
			deviceReady = true;
			return RESULT_SUCCESS;
		}
		deviceReady = false;
		return RESULT_FAILED;
	}

	/**
	 * handle headset plug state event. And if headset plug, this fun will set
	 * the system volume to biggest.
	 * 
	 * @param context
	 *            used for the audio service and the device check
	 * @param inserted
	 *            plugged
	 * @return whether handle success or not
	 */
	public static boolean handleHeadSet(Context context, boolean inserted) {
		DovilaLog.i(TAG, "handleHeadSet to " + inserted);

		boolean handleSuccess = false;

		if (inserted) {
			// 设置系统音量
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Flag 0 changes the volume without showing any system UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					0);
			DovilaLog.i(TAG, "Set music volumn to max.");
			// 进行智能硬件判定

			if (executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(1);
			}

			// AutoCheckTask is an Activity and is constructed on this thread. Activity
			// construction creates a Handler, which needs a Looper on the constructing thread.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			Future<Boolean> handleTask = executor.submit(new AutoCheckTask(
					context));
			try {
				// Blocks the caller until the check ends: at least the task's 1.5 s sleep plus up
				// to two 1000 ms commands.
				handleSuccess = handleTask.get();
			} catch (InterruptedException e) {
				// Rethrown unchecked, so the method needs no throws clause. The ExecutionException
				// itself is thrown, not its cause.
				throw sneakyThrow(e);
			} catch (ExecutionException e) {
				throw sneakyThrow(e);
			}

			if (handleSuccess) {
				DovilaLog.w(TAG, "handleHeadSet() success.");
			} else {
				DovilaLog.w(TAG, "handleHeadSet() failed.");
			}
		} else {
			// Interrupts a check still running, so its sleep throws InterruptedException. Audio is
			// then released, and unplugging always reports true.
			executor.shutdownNow();
			DovilaApi.uninitAudio();
			handleSuccess = true;
		}

		return handleSuccess;
	}

	/**
	 * Get the version of dovila config file's version
	 * 
	 * @return return config file version
	 */
	public static String getDovilaConfig(Context context){
		return DovilaConfig.getConfigVersion(context);
	}
	
	/**
	 * apply dovila's config file
	 * 
	 * @param fileName 
	 * 		  the XML filename(with path) to apply.
	 * @param version  
	 * 		  the version of new config file
	 */
	public static void saveDovilaConfig(String fileName, int version, Context context){
		DovilaConfig.applyConfigXml(fileName, version, context);
	}
	
	
	public static boolean changeBaudrate(int baudrate) {

		try {
			// The value is not range-checked here. The stored rate changes, and true is returned,
			// only when DovilaApi switched.
			if (DovilaApi.changeBaudrate(baudrate)) {
				DovilaSDKInterface.baudrate = baudrate;
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
			return false;
		}

		DovilaLog.d(TAG, "Success:change baudrate to " + baudrate);
		return true;
	}

	public static boolean changeSampleRate(int samplerate) {
		try {
			// The stored rate changes, and true is returned, only when DovilaApi returns true.
			if (DovilaApi.changeSampleRate(samplerate)) {
				sampleRate = samplerate;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
			return false;
		}
		DovilaLog.d(TAG, "Success:change samplerate to " + samplerate);
		return true;
	}

	public static void debugFile(boolean waveSave, boolean rawSave,
			boolean cdrSave, boolean decrypSave, String decryptSaveName) {
		try {
			DovilaApi.debugFile(waveSave, rawSave, cdrSave, decrypSave,
					decryptSaveName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean bPrint) {
		try {
			DovilaApi.debugModel(bPrint);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean bPrint, boolean bUseSingleFileLog,
			boolean bSaveMixData) {
		try {
			DovilaApi.debugModel(bPrint, bUseSingleFileLog, bSaveMixData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean fixWave(boolean bFix) {
		try {
			DovilaApi.fixWave(bFix);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String getSdkVersion() {
		try {
			return DovilaApi.getSdkVersion();
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
			// An empty string stands for "version unavailable" and is never null.
			return "";
		}
	}

	public static boolean initSDK(int baudrate, int samplerate) {
		try {
			DovilaApi.initSDK(baudrate, samplerate);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
			return false;
		}
		DovilaLog.d(TAG, "Success: InitSDK Success, baudrate = " + baudrate
				+ ", samplerate = " + samplerate);
		return true;
	}

	public static boolean registerFileUtils(Class fileUtils) {
		try {
			DovilaApi.registerFileUtils(fileUtils);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
			return false;
		}
		DovilaLog.d(TAG, "Success: RegisterFileUtils Success");
		return true;
	}

	public static void setAbsZero(boolean bAsbZero) {
		try {
			DovilaApi.setAbsZero(bAsbZero);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean setCmdPrefix(boolean enable) {
		try {
			DovilaApi.setCmdPrefix(enable);
		} catch (Exception e) {
			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
			return false;
		}

		DovilaLog.d(TAG, "Success: Set CmdPrefix to " + enable);
		return true;

	}

	public static boolean setFileSaveMode(int saveMode) {

		try {
			DovilaApi.setFileSaveMode(saveMode);
		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set FileSaveMode to " + saveMode);
		return true;

	}

	public static boolean setAudioTrackBuffer(int inx) {

		try {
			// The new buffer argument is set before audio is rebuilt, so the fresh AudioTrack uses
			// it.
			DovilaApi.setInitTrackBufferArgs(inx);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set AudioTrackBuffer to " + inx);
		return true;

	}

	public static boolean setAudioRecordBuffer(int inx) {

		try {
			// The record buffer argument is set before audio is rebuilt, so the fresh AudioRecord
			// uses it.
			DovilaApi.setInitBufferArgs(inx);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set AudioRecordBuffer to " + inx);
		return true;

	}

	public static boolean setPreLength(int len) {

		try {
			DovilaApi.setPreLength(len);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set setPreLength to " + len);
		return true;

	}

	public static boolean setEndLength(int len) {

		try {
			DovilaApi.setEndLength(len);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set setEndLength to " + len);
		return true;

	}

	public static boolean setPlayDelay(int delay) {
		try {
			DovilaApi.setPlayDelay(delay);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set PlayDelay to " + delay);
		return true;
	}

	public static boolean setMaxAmplitude(int amp) {
		try {
			DovilaApi.setMaxAmplitude(amp);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set MaxAmplitude to " + amp);
		return true;
	}

	public static boolean setMinAvailableAmplitude(int amp) {
		try {
			DovilaApi.setMinAvailableAmplitude(amp);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set MinAvailableAmplitude to " + amp);
		return true;
	}

	public static boolean setTimeOut(int timeout) {
		try {
			DovilaApi.setTimeOut(timeout);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: set Timeout to " + timeout);
		return true;
	}

	public static boolean setInitBufferArgs(int bufferTime) {
		try {
			DovilaApi.setInitBufferArgs(bufferTime);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: setInitBuffer ");
		return true;
	}

	public static boolean setInitTrackBufferArgs(int bufferTime) {
		try {
			DovilaApi.setInitTrackBufferArgs(bufferTime);

		} catch (Exception e) {

			e.printStackTrace();
			DovilaLog
					.w(TAG,
							"Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
			return false;

		}

		DovilaLog.d(TAG, "Success: setInitTrackBuffer ");
		return true;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		throw (T) thrown;
	}

}
