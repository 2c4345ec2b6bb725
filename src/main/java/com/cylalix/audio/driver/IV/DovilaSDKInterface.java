/*
 * Static facade over DovilaApi that owns the driver's shared state: the cached baudrate code and
 * sample rate, the connected flag and a one-thread executor. The static initialiser enables
 * logging and initialises the SDK once at class load. transCommand sends a command and keeps
 * issuing follow-up reads while a response carries the 0x88 0x81 trailer, joining the segments
 * into the caller's buffer. On headset plug-in, handleHeadSet blocks on a HeadsetCheckTask run on
 * the executor, which calls autoCheck5 to probe the high baudrate and then the low one. The other
 * methods forward settings to DovilaApi, mostly returning false on any exception.
 */
package com.cylalix.audio.driver.IV;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.IV.DovilaConfig;
import com.cylalix.audio.driver.core.IV.DovilaApi;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DovilaSDKInterface {	
	public static final String TAG = "DovilaSDKInterface";
	
	public static final String AUTO_CHECK_ACTION 		= "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
	public static final String DOVILA_STATE_KEY 		= "Dovila State";
	public static final String HEADSET_PLUG_STATE_KEY	= "Headset Plug State";
	
	// 错误码 
	public static final int ERROR_CMD_NULL 			= -11;	// 没有命令(空指针或长度不够)
	public static final int ERROR_RES_NULL 			= -12;	// 没有保存响应的缓冲区(空指针或长度不够)
	public static final int ERROR_CMD_LENGTH 		= -13;	// 长度错误
	public static final int ERROR_CODE_14 			= -14;
	public static final int ERROR_CODE_15 			= -15;
	
	// 波特率设置
	public static final int BAUDRATE_LOW 		= 0;	// 波特率 3675
	/**
	 * switchBaudrate accepts only the codes 0 and 3, so 1 or 2 are rejected there; the comment
	 * values are bit rates, the constants are codes.
	 */
	public static final int BAUDRATE_HIGH 		= 3;	// 波特率 14700
	
	// 音频采样率设置
	public static final int SAMPLE_RATE_HIGH	= 44100;
	public static final int SAMPLE_RATE_MID 	= 22050;
	public static final int SAMPLE_RATE_LOW 	= 11025;
	
	// 动作执行结果
	protected static final int RESULT_TIMEOUT 	= 1000;
	protected static final int RESULT_FAILED 	= 1001;	// 失败
	protected static final int RESULT_SUCCESS 	= 1002;	// 成功
	
	
	/**
	 * Holds a baudrate code, not a bit rate; written by initDovilaSDK, switchBaudrate,
	 * changeBaudrate and autoCheck5, and only after DovilaApi accepts a change.
	 */
	private static int baudrate 	= BAUDRATE_HIGH;
	private static int sampleRate 	= SAMPLE_RATE_HIGH;
	
	// 是否启用自动配置
	private static boolean autoConfigEnabled = true;
	// 是否启用自动认证
	private static boolean autoCheckEnabled	 = true;
	
	// 是否已连接上设备
	protected static boolean connected = false;
	
	/**
	 * handleHeadSet shuts this down on unplug and replaces it on the next plug-in, so the
	 * reference can change between calls.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	
	
	static {
		// 启用Log
		setLog(true);
		
		// setLog runs first so Logger.enable has been called before initDovilaSDK starts logging.
		initDovilaSDK();
	}
	
	/**
	 * The static block runs it once; AudioAgent calls it by reflection each time it takes this
	 * driver.
	 */
	public static void initDovilaSDK() {
		// It initialises the SDK with the high baudrate and 44100 Hz, command prefix on, debug on.
		// setLog has already called debugModel, so the later call repeats it.
		Logger.debug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");

		// 设置波特率和采样率
		baudrate  = BAUDRATE_HIGH;
		sampleRate = SAMPLE_RATE_HIGH;
		// The fields are reset first so getBaudrate and getSampleRate report the values the SDK
		// was initialised with, even after earlier changes.
		DovilaApi.initSDK(baudrate, sampleRate);

		// 启用命令前缀
		DovilaApi.setCmdPrefix(true);
		// 开启调试模式
		DovilaApi.debugModel(true);
		DovilaApi.setFileSaveMode(0);
		
		Logger.debug(TAG, "initDovilaSDK() finished.");
	}
	

	/**
	 * 发送命令; 若响应以0x88 0x81结尾表示还有后续数据, 则继续读取, 并将各段结果合并后填入res数组中保存。
	 * 
	 * @param cmd
	 *            要执行的命令
	 * @param cmdLen
	 *            命令长度
	 * @param res
	 *            保存响应的缓冲区
	 * @return 响应长度, 或错误码
	 */
	public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
		Logger.debug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
		
		// 参数检验
		if (cmd == null || cmd.length < 5) {
			Logger.error(TAG, "cmd is null, or too short.");
			return ERROR_CMD_NULL;
		} else if (res == null || res.length < 250) {
			Logger.error(TAG, "res is null, or too short.");
			return ERROR_RES_NULL;
		} else if (cmdLen <= 0 || cmdLen > cmd.length) {
			Logger.error(TAG, "cmdLen is less than 0, or larger than length of cmd.");
			return ERROR_CMD_LENGTH;
		}

		byte[] tempRes;
		// readLen starts as cmdLen but is always overwritten from the trailer before it is read.
		int tempLen = 0, // Result length in tempRes
			readLen = cmdLen, resLen = 0, 
			getLen = 0, // 本次从tempRes中获取的数据长度
			restLen = 0; // 超出res容量的长度
		
		// The loop leaves only by return; the first round sends the caller's command, later rounds
		// the five-byte follow-up built below.
		while (true) {
			tempRes = new byte[300];
			tempLen = DovilaApi.transCommand(cmd, cmdLen, tempRes);
			Log.d(TAG, "complete Dovila Api transCommand...");
			if (tempLen <= 0) {
				// A zero or negative result from DovilaApi is returned unchanged, even when
				// earlier segments were already copied into res.
				return tempLen;
			}
			
			// 不是以0x88 0x81结尾, 表示没有后续数据
			if (tempLen < 4 || tempRes[tempLen - 2] != (byte) 0x88 || tempRes[tempLen - 1] != (byte) 0x81) {
				getLen = Math.min(tempLen, res.length - resLen);
				System.arraycopy(tempRes, 0, res, resLen, getLen);
				return resLen + getLen;
			}
			// 结尾标记前两个字节为后续数据长度
			readLen = (tempRes[tempLen - 4] & 0xFF) << 8 | tempRes[tempLen - 3]
					& 0xFF;
			
			if (readLen > 0) {
				getLen = tempLen - 4;
				// restLen below zero means the segment fits with room to spare. Example: resLen
				// 200, getLen 50, res 250 gives restLen 0, so res is filled and 250 returned with
				// no further read.
				restLen = resLen + getLen - res.length;
				
				if (restLen < 0) {
					System.arraycopy(tempRes, 0, res, resLen, getLen);
					resLen += getLen;
				}
				else {
					System.arraycopy(tempRes, 0, res, resLen, res.length - resLen);
					return res.length;
				}
				
				// 读取后续数据的命令
				cmdLen = 5;
				cmd = new byte[5];
				cmd[0] = (byte) 0xF0;
				cmd[1] = (byte) 0x80;
				cmd[2] = 0x00;
				cmd[3] = 0x00;
				cmd[4] = (byte) readLen;
			} else if (readLen == 0) {
				restLen = resLen + tempLen - 4 - res.length;
				
				if (restLen < 0) {
					System.arraycopy(tempRes, 0, res, resLen, tempLen - 4);
					return resLen + tempLen - 4;
				} else {
					System.arraycopy(tempRes, 0, res, resLen, res.length - resLen);
					return res.length;
				}
			}
		}
	}
	
	/**
	 * Changes the cached code only when DovilaApi accepts; autoCheck5 relies on this before each
	 * probe.
	 */
	private static boolean switchBaudrate(int baudrate) {
		Logger.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
		
		if (baudrate != BAUDRATE_LOW && baudrate != BAUDRATE_HIGH) {
			Logger.error(TAG, "Wrong baudrate.");
			return false;
		} else if (DovilaApi.changeBaudrate(baudrate)) {
			Logger.debug(TAG, "Change baudrate success.");
			DovilaSDKInterface.baudrate = baudrate;
			return true;
		} else {
			Logger.error(TAG, "Change baudrate failed.");
			return false;
		}
	}
	
	public static int getBaudrate() {
		return baudrate;
	}
	
	public static int getSampleRate() {
		return sampleRate;
	}
	
	public static void initAudio() {
		DovilaApi.initAudio();
	}
	
	public static void uninitAudio() {
		DovilaApi.uninitAudio();
	}
	
	public static void setLog(boolean enable) {
		if (enable) {
			DovilaApi.debugModel(true);
			Logger.enable();
		}
		else {
			DovilaApi.debugModel(false);
			Logger.disable();
		}
	}
	
	/**
	 * Turns the auto check that handleHeadSet runs on or off.
	 */
	public static void setAutoCheck(boolean enable) {
		autoCheckEnabled = enable;
	}
	
	/**
	 * Loads the configuration matching the baudrate being probed; skipped when autoConfigEnabled
	 * is false.
	 */
	private static void autoConfig(int baudrate, Context context) {
		if (!autoConfigEnabled) {
			return;
		}
		
		Logger.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
		DovilaConfig.autoConfig(baudrate, context);
	}
	
	/**
	 * 检查是否能够连接设备, 并检查出当前使用的波特率
	 * @return RESULT_TIMEOUT(未启用自动认证), RESULT_FAILED 或 RESULT_SUCCESS
	 */
	static int autoCheck5(Context context) {
		if (!autoCheckEnabled) {
			return RESULT_TIMEOUT;
		}
		
		Logger.debug(TAG, "Call DovilaSDKInterface.autoCheck().");
		// 检测用命令
		byte[] cmd = { (byte) 240, (byte) 195, 0, 0, 0 };
		// Calls DovilaApi.transCommand directly, so no follow-up reads are chained during the
		// probe.
		byte[] res = new byte[260];	// 用于接收响应
		
		// 当前波特率为14700的情况下执行
		if (!switchBaudrate(BAUDRATE_HIGH)) {
			connected = false;
			return RESULT_FAILED;
		}
		
		// 选择波特率加载匹配的配置
		autoConfig(BAUDRATE_HIGH, context);
		// 设置读取设备的超时
		DovilaApi.setTimeOut(1000);
		// 发送命令, 响应以0x90 0x00结尾表示成功
		int resLen = DovilaApi.transCommand(cmd, cmd.length, res);
		// Success means the reply ends in 0x90 0x00; the resLen >= 2 test guards the indexing and
		// also rejects negative error codes.
		if (resLen >= 2 && res[resLen - 1] == (byte) 0 && res[resLen - 2] == (byte) 0x90) {
			Logger.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
			connected = true;
			baudrate = BAUDRATE_HIGH;
			return RESULT_SUCCESS;
		}
		
		// 当前波特率为3675的情况下执行
		if (!switchBaudrate(BAUDRATE_LOW)) {
			connected = false;
			return RESULT_FAILED;
		}
		
		// 选择波特率加载匹配的配置
		autoConfig(BAUDRATE_LOW, context);
		// 设置读取设备的超时
		DovilaApi.setTimeOut(1000);
		// 发送命令
		resLen = DovilaApi.transCommand(cmd, cmd.length, res);
		if (resLen >= 2 && res[resLen - 1] == (byte) 0 && res[resLen - 2] == (byte) 0x90) {
			Logger.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
			connected = true;
			baudrate = BAUDRATE_LOW;
			return RESULT_SUCCESS;
		} else {
			Logger.error(TAG , "autoCheck() failed. Current baudrate = 3675.");
			connected = false;
			return RESULT_FAILED;
		}
	}
	
	/**
	 * Sends all of cmd and updates connected from the same 0x90 0x00 test; msg is logged only on
	 * success.
	 */
	protected static int sendCheckedCommand(byte[] cmd, byte[] res, String msg) {
		int tempLen = DovilaApi.transCommand(cmd, cmd.length, res);
		
		if (tempLen >= 2 && res[tempLen - 1] == (byte) 0 && res[tempLen - 2] == (byte) 0x90) {
			Logger.debug(TAG, msg);
			connected = true;
			return RESULT_SUCCESS;
		} else {
			connected = false;
			return RESULT_FAILED;
		}
	}
	
	
	public static boolean handleHeadSet(Context context, boolean isPlugin) {
		Logger.debug(TAG, "handleHeadSet to " + isPlugin);
		
		if (isPlugin) {
			AudioManager audioM;
			audioM = (AudioManager) context.getSystemService(android.content.Context.AUDIO_SERVICE);
			// The flags argument 0 asks for no volume UI or sound.
			audioM.setStreamVolume(AudioManager.STREAM_MUSIC, audioM.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			Logger.debug(TAG, "Set music volumn to max.");

			// An executor shut down by a previous unplug cannot take tasks, so a new one is made.
			if (executor.isShutdown()) {
				executor = Executors.newFixedThreadPool(1);
			}
			
			// 如果当前线程不是Looper Thread，则初始化Looper
			if (Looper.myLooper() == null) {
				// Looper.prepare throws if the thread already has a Looper, hence the check.
				Looper.prepare();
			}
			
			boolean result;
			try {
				// get blocks the calling thread until the task ends, at least its 1500 ms sleep
				// plus the probes.
				result = executor.submit(new HeadsetCheckTask(context)).get();
			} catch (InterruptedException | ExecutionException e) {
				// 受检异常不经包装原样抛出
				throw DovilaSDKInterface.<RuntimeException>sneakyThrow(e);
			}
			
			if (result) {
				Logger.error(TAG, "handleHeadSet() success.");
				return true;
			} else {
				Logger.error(TAG, "handleHeadSet() failed.");
				return false;
			}
			
		} else {
			// shutdownNow interrupts a running check, whose sleep then throws
			// InterruptedException; audio is released and true returned regardless.
			executor.shutdownNow();
			DovilaApi.uninitAudio();
			return true;
		}
	}

	/**
	 * Returns the stored configuration version string from DovilaConfig.
	 */
	public static String loadConfig(Context context){
		return DovilaConfig.getConfigVersion(context);
	}

	public static void saveConfig(String param, int version, Context context) {
		// Hands the string and its version to DovilaConfig to parse.
		DovilaConfig.loadConfigFromString(param, version, context);
	}
	
	/**
	 * Returns false when DovilaApi declines the change or an exception is thrown. The cached
	 * baudrate moves only on acceptance.
	 */
	public static boolean changeBaudrate(int baudRate) {
		// Unlike switchBaudrate there is no check against the two known codes, so any code
		// DovilaApi accepts is cached.
		try {
			boolean change = DovilaApi.changeBaudrate(baudRate);
			if (change) {
				baudrate = baudRate;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
			return false;
		}
		Logger.info(TAG, "Success:change baudrate to "+String.valueOf(baudRate));
		return true;
	}

	/**
	 * Returns false when DovilaApi refuses the change or an exception is thrown. The cached
	 * sampleRate moves only when DovilaApi accepts the change.
	 */
	public static boolean changeSampleRate(int sample_rate) {
		
		try {
			boolean change = DovilaApi.changeSampleRate(sample_rate);
			if (change) {
				sampleRate = sample_rate;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
			return false;
		}
		Logger.info(TAG, "Success:change samplerate to "+String.valueOf(sample_rate));
		return true;
	}

	/**
	 * Exceptions are printed and swallowed, so callers get no sign of failure; the two debugModel
	 * overloads below behave the same way.
	 */
	public static void debugFile(boolean isRecord, boolean isPlay,
			boolean readRecord, boolean readPlay, String fileName) {
		try {
			DovilaApi.debugFile(isRecord, isPlay, readRecord, readPlay,
					fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean flag) {
		try {
			DovilaApi.debugModel(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void debugModel(boolean isPlay, boolean readLogcat, boolean readApk){
		try {
			DovilaApi.debugModel(isPlay, readLogcat, readApk);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false only when DovilaApi throws; it has no result of its own.
	 */
	public static boolean fixWave(boolean useMethod) {
		try {
			DovilaApi.fixWave(useMethod);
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
			Logger.error(TAG,
					"Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
			// An empty string signals failure to callers.
			return "";
		}
	}

	public static boolean initSDK(int baudrate, int sampleRate) {
		try {
			// Unlike initDovilaSDK, the cached baudrate and sampleRate are not updated, so the
			// getters may disagree with the SDK afterwards.
			DovilaApi.initSDK(baudrate, sampleRate);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
			return false;
		}
		Logger.info(TAG, "Success: InitSDK Success, baudrate = "+String.valueOf(baudrate)+", samplerate = "+String.valueOf(sampleRate));
		return true;
	}
	
	public static boolean registerFileUtils(Class subClass){
		try {
			DovilaApi.registerFileUtils(subClass);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
			return false;
		}
		Logger.info(TAG, "Success: RegisterFileUtils Success");
		return true;
	}
	
	public static void setAbsZero(boolean flag){
		try {
			DovilaApi.setAbsZero(flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public static boolean setCmdPrefix(boolean enable) {
		try {
			DovilaApi.setCmdPrefix(enable);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
			return false;
		}
		Logger.info(TAG, "Success: Set CmdPrefix to "+String.valueOf(enable));
		return true;
	}
	
	public static boolean setFileSaveMode(int mode) {
		try {
			DovilaApi.setFileSaveMode(mode);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
			return false;
		}
		Logger.info(TAG, "Success: set FileSaveMode to "+String.valueOf(mode) );
		return true;
	}
	
	/**
	 * 设置audioTrackBuffer大小, 并重新初始化音频。
	 * @return true 设置成功  false 设置失败。
	 */
	public static boolean setAudioTrackBuffer(int audioTrackBufferSize){
		try {
			// The size is set before the uninit and init so it takes effect on the
			// re-initialisation; if either of those throws, the new size stays set.
			DovilaApi.setInitTrackBufferArgs(audioTrackBufferSize);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
			return false;
		}
		Logger.info(TAG, "Success: set AudioTrackBuffer to "+String.valueOf(audioTrackBufferSize) );
		return true;
	}
	/**
	 * 设置audioRecordBuffer大小, 并重新初始化音频。
	 * @return true 设置成功  false 设置失败。
	 */
	public static boolean setAudioRecordBuffer(int audioRecordBufferSize){
		try {
			// Same order as setAudioTrackBuffer, applied to the record buffer.
			DovilaApi.setInitBufferArgs(audioRecordBufferSize);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();

		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
			return false;
		}
		Logger.info(TAG, "Success: set AudioRecordBuffer to "+String.valueOf(audioRecordBufferSize) );
		return true;
	}
	
	public static boolean setPreLength(int preLength) {
		try {
			DovilaApi.setPreLength(preLength);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
			return false;
		}
		Logger.info(TAG, "Success: set setPreLength to " + String.valueOf(preLength));
		return true;
	}

	public static boolean setEndLength(int endLength) {
		try {
			DovilaApi.setEndLength(endLength);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
			return false;
		}
		Logger.info(TAG, "Success: set setEndLength to " + String.valueOf(endLength));
		return true;
	}
	
	public static boolean setPlayDelay(int playDelay) {
		try {
			DovilaApi.setPlayDelay(playDelay);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
			return false;
		}
		Logger.info(TAG, "Success: set PlayDelay to " + String.valueOf(playDelay));
		return true;
	}
	
	/**
	 * 设置最大声音大小
	 */
	public static boolean setMaxAmplitude(int maxAmp) {
		try {
			DovilaApi.setMaxAmplitude(maxAmp);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
			return false;
		}
		Logger.info(TAG, "Success: set MaxAmplitude to " + String.valueOf(maxAmp));
		return true;
	}
	
	public static boolean setMinAvailableAmplitude(int minAvail) {
		try {
			DovilaApi.setMinAvailableAmplitude(minAvail);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
			return false;
		}
		Logger.info(TAG, "Success: set MinAvailableAmplitude to " + String.valueOf(minAvail));
		return true;
	}
	
	/**	
	 * 设置命令时的超时时间
	 * 
	 */
	public static boolean setTimeOut(int timeout) {
		try {
			DovilaApi.setTimeOut(timeout);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
			return false;
		}
		Logger.info(TAG, "Success: set Timeout to " + String.valueOf(timeout));
		return true;
	}
	
	/**
	 * 设置 audiorecord  buffersize大小
	 */
	public static boolean setInitBufferArgs(int value){
		try {
			// Unlike setAudioRecordBuffer, audio is not re-initialised here.
			DovilaApi.setInitBufferArgs(value);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
			return false;
		}
		Logger.info(TAG, "Success: setInitBuffer ");
		return true;
	}

	/**
	 * 设置 audiotrack  buffersize大小
	 */
	public static boolean setInitTrackBufferArgs(int value){
		try {
			// Unlike setAudioTrackBuffer, audio is not re-initialised here.
			DovilaApi.setInitTrackBufferArgs(value);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG,
					"Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
			return false;
		}
		Logger.info(TAG, "Success: setInitTrackBuffer ");
		return true; 
	}

	/**
	 * The cast to T is erased, so the original Throwable is thrown unchanged without being
	 * declared; the RuntimeException return type only lets call sites write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
