package com.cylalix.audio.driver.core.I;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.audio.AudioManager2;
import com.cylalix.audio.driver.core.bridge.FileUtilsBridge;
import com.cylalix.audio.driver.core.dovila.decode.AudioInputSource;
import com.cylalix.audio.driver.core.decode2.DecodeManager;
import com.cylalix.audio.driver.core.decode2.SignalEncoder;
import com.cylalix.audio.driver.core.dovila.util.AudioCodec;
import com.cylalix.audio.driver.core.dovila.util.AudioConfig;
import com.cylalix.audio.driver.core.dovila.util.Log2;

public class DovilaApi {
	private static boolean initialized = false;
	private static int statusCode = -9;
	private static boolean initStarted = false;
	private static int sampleRate = 44100;
	private static int baudrate = 0;
	private static DecodeManager engine = null;

	/**
	 * Older three-argument setup. It derives the encoder phases from phaseOffset instead of
	 * preNum/endNum, and it runs only once per process.
	 */
	public static void initSDK(int frequency, int phaseOffset, int baud) {
		Log2.info("DovilaApi", " call initSDK(" + frequency + "," + phaseOffset + ", " + baud + ") ");
		if (!initialized) {
			// initStarted is never cleared. After a failed startDecoding, later calls to this
			// overload do nothing until initialized becomes true some other way.
			if (!initStarted) {
				initStarted = true;
				sampleRate = frequency;
				baudrate = baud;
				if (null == engine) {
					engine = new DecodeManager(sampleRate);
				}
				// derive the phase lengths of both baud rates from the offset
				if (baud == 0) {
					// Integer math gives baud4Phase = 4 * baud1Phase. With phaseOffset 0,
					// baud1Phase = 202 and baud4Phase = 808. With phaseOffset 5, 5/2 = 2, so the
					// values are 200 and 800.
					SignalEncoder.baud4Phase = (SignalEncoder.baud1Phase = 184 - phaseOffset / 2 + 18)
							* 14700 / 3675;
					SignalEncoder.prePhase = SignalEncoder.baud1Phase;
					SignalEncoder.endPhase = 184;
				} else if (baud == 3) {
					// Here baud1Phase = baud4Phase / 4, truncated. With phaseOffset 0, baud4Phase
					// = 808 and baud1Phase = 202. Any baud other than 0 or 3 leaves the phases
					// untouched.
					SignalEncoder.baud1Phase = (SignalEncoder.baud4Phase = 735 - phaseOffset / 2 + 73)
							* 3675 / 14700;
					SignalEncoder.prePhase = SignalEncoder.baud4Phase;
					SignalEncoder.endPhase = 735;
				}
				// Only status 1 counts as initialized. Any other status is kept in statusCode, and
				// transceive returns it to callers.
				statusCode = engine.startDecoding(baud, frequency);
				if (statusCode == 1) {
					initialized = true;
				}
				Log2.info("DovilaApi", "init:" + initialized);
				return;
			}
		} else if (baudrate != baud) {
			changeBaudrate(baud);
		}
	}

	public static void initSDK(int baud, int frequency) {
		Log2.info("DovilaApi", " call initSDK(" + baud + ","
				+ frequency + ") ");
		try {
			// Waits 100 ms before touching any state. An interrupt is only printed and the call
			// continues.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (!initialized) {
			// baudrate must be stored before setEncodePreLength, because setPreLength and
			// setEndLength choose their formula from it.
			baudrate = baud;
			setEncodePreLength(baudrate);
			sampleRate = frequency;
			if (null == engine) {
				engine = new DecodeManager(sampleRate);
			}
			statusCode = engine.startDecoding(baud, sampleRate);
			if (statusCode == 1) {
				initialized = true;
			}
			Log2.info("DovilaApi", "init:" + initialized);
		} else {
			if (baudrate != baud) {
				changeBaudrate(baud);
			}
			// Once initialized, baud and sample rate are changed independently. A failed baud
			// change does not stop the sample-rate change.
			if (sampleRate != frequency) {
				changeSampleRate(frequency);
			}
		}
	}
	
	/**
	 * change the decoding sample rate.	</BR>
	 * 
	 * @param newSampleRate - sample rate.
	 * @return true if success, otherwise false.
	 */
	public static synchronized boolean changeSampleRate(int newSampleRate) {
		Log2.info("DovilaApi", " call changeSampleRate(" + newSampleRate
				+ ")");
		// Stops audio first, which sets statusCode to -4 when initialized. Audio is not restarted
		// here; call initAudio afterwards.
		uninitAudio();
		if (null != engine) {
			// The new rate is kept even if the engine rejects it. Without an engine, statusCode is
			// left unchanged.
			sampleRate = newSampleRate;
			int status = engine.changeSampleRate(baudrate, sampleRate);
			if (status == 1) {
				statusCode = 1;
				return true;
			} else {
				statusCode = -4;
				return false;
			}
		} else {
			return false;
		}
	}

	
	/**
	 * initialize decoding config.<BR>
	 * MUST call this method before decoding.<BR>
	 * 
	 * <br>if you want to change baudrate, you can call changeBaudrate() <Br>
	 * <br>if you want to change sampleRate, you can call changeSampleRate() <Br>
	 * @param baud - baudrate, 0 or 3.
	 */
	public static void initSDK(int baud) {
		Log2.info("DovilaApi", " call initSDK(" + baud + ") ");
		if (!initialized) {
			baudrate = baud;
			setEncodePreLength(baudrate);
			if (null == engine) {
				engine = new DecodeManager(sampleRate);
			}
			statusCode = engine.startDecoding(baud, sampleRate);
			if (statusCode == 1) {
				initialized = true;
			}
			Log2.info("DovilaApi", "init:" + initialized);
		} else {
			if (baudrate != baud) {
				changeBaudrate(baud);
			}
		}
	}

	/**
	 * set max amplitude for encoding.<br>
	 * @param amplitude max value to encode.
	 */
	public static void setMaxAmplitude(int amplitude) {
		Log2.info("DovilaApi", " call setMaxAmplitude(" + amplitude + ") ");
		// The value is cast to short. Keep it within 0..32767, or the high and low levels lose
		// their sign symmetry.
		SignalEncoder.setHighLevel((short) amplitude);
		SignalEncoder.setLowLevel((short) -amplitude);
	}

	/**
	 * command with prefix or not.
	 * @param enabled true if with prefix.
	 */
	public static void setCmdPrefix(boolean enabled) {
		Log2.info("DovilaApi", " call setCmdPrefix(" + enabled + ") ");
		AudioConfig.cmdPrefix = enabled;
	}

	/**
	 * set the absolute zero flag.
	 * 
	 * @param enabled flag value.
	 */
	public static void setAbsZero(boolean enabled) {
		Log2.info("DovilaApi", " call setAbsZero(" + enabled + ") ");
		AudioConfig.absZero = enabled;
	}

	/**
	 * set the fix wave flag.
	 * 
	 * @param enabled flag value.</br>
	 */
	public static void fixWave(boolean enabled) {
		Log2.info("DovilaApi", " call fixWave(" + enabled + ") ");
		AudioConfig.fixWave = enabled;
	}
	
	/**
	 * set the minimum allowed amplitude.</br>
	 * 
	 * @param amplitude minimum allowed amplitude.
	 */
	public static void setMinAvailableAmplitude(int amplitude)
	{
		Log2.info("DovilaApi", " call setMinAvailableAmplitude(" + amplitude + ") ");
		AudioConfig.threshold = amplitude;
	}

	/**
	 * setting buffer multiple for recording object.
	 * 
	 * @param multiple multiple.
	 */
	public static void setInitBufferArgs(int multiple) {
		Log2.info("DovilaApi", " call setInitBufferArgs(" + multiple + ") ");
		AudioConfig.initBufferArgs = multiple;
	}

	/**
	 * setting buffer multiple for playing object.
	 * @param multiple multiple.
	 */
	public static void setInitTrackBufferArgs(int multiple) {
		Log2.info("DovilaApi", " call setInitTrackBufferArgs(" + multiple + ") ");
		AudioConfig.initTrackBufferArgs = multiple;
	}

	public static String getSdkVersion() {
		return "V3.00.00.R3430";
	}

	public static void debugModel(boolean debug)
	{
		AudioConfig.debugModel = debug;
	}
	/**
	 * 打开debug模式，打印录音或播放wave文件
	 * @param debug 是否打印记录wave
	 * @param saveTrack 是否播放
	 * @param saveRecord 是否录音
	 */
	public static void debugModel(boolean debug, boolean saveTrack, boolean saveRecord)
	{
		Log2.info("DovilaApi", " call debugModel(" + debug + "," + saveTrack + "," + saveRecord +") ");
		AudioConfig.debugModel = debug;
		// When both flags are false, fileSaveMode keeps its previous value.
		if(saveTrack && saveRecord)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_BOTH;
		}
		else if(saveTrack)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_TRACK;
		}
		else if(saveRecord)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_RECORD;
		}
	}
	
	public static void debugFile(boolean debug, boolean saveTrack, boolean saveRecord, boolean saveWave, String label)
	{
		Log2.info("DovilaApi", " call debugModel(" + debug + "," + saveTrack + "," + saveRecord + "," + saveWave + "," + label +") ");
		AudioConfig.debugModel = debug;
		// When both flags are false, fileSaveMode keeps its previous value.
		if(saveTrack && saveRecord)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_BOTH;
		}
		else if(saveTrack)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_TRACK;
		}
		else if(saveRecord)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_RECORD;
		}
		AudioCodec.label = label;
	}

	/**
	 * baud is only logged. The current preNum and endNum are re-applied so the phases match
	 * the current baudrate.
	 */
	private static void setEncodePreLength(int baud) {
		Log2.info("DovilaApi", " call setEncodePreLength(" + baud + ") ");
		setPreLength(SignalEncoder.preNum);
		setEndLength(SignalEncoder.endNum);
	}

	public static void initAudio() {
		Log2.info("DovilaApi", " call initAudio()");
		// Does nothing before a successful initSDK. statusCode becomes 1 whatever
		// AudioManager2.start returns.
		if (initialized) {
			Log2.info("DovilaApi", "Do initSDK!");
			AudioManager2.start();
			statusCode = 1;
		}
	}

	public static void uninitAudio() {
		Log2.info("DovilaApi", " call uninitAudio()");
		if (initialized) {
			Log2.info("DovilaApi", "Do uninitSDK!");
			AudioManager2.stop();
			engine.retryCount = 0;
			// Backdates startTime by timeOut, so elapsedRealtime() - startTime already equals the
			// full timeout.
			AudioManager2.startTime = SystemClock.elapsedRealtime() - AudioConfig.timeOut;
			statusCode = -4;
		}
	}

	/**
	 * change the decoding baud rate.</BR>
	 * 
	 * @param newBaudrate - baud rate.
	 * @return true if success, otherwise false.
	 */
	public static synchronized boolean changeBaudrate(int newBaudrate) {
		Log2.info("DovilaApi", " call changeBaudrate(" + newBaudrate + ")");
		if (null != engine) {
			// baudrate and the encoder phases change only if the engine accepts the new rate.
			boolean flag = engine.changeBaudrate(newBaudrate, sampleRate);
			if (flag) {
				baudrate = newBaudrate;
				setEncodePreLength(baudrate);
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 设置超时时间.
	 */
	public static void setTimeOut(int timeout) {
		Log2.info("DovilaApi", " call setTimeOut(" + timeout + ")");
		AudioConfig.timeOut = timeout;
	}

	public static void setPlayDelay(int delay) {
		AudioConfig.resendDelay = delay;
	}

	/**
	 * 打开文件保存模式
	 */
	public static void setFileSaveMode(int mode) {
		Log2.info("DovilaApi", " call setFileSaveMode(" + mode + ")");
		AudioConfig.fileSaveMode = mode;
	}

	public static void registerFileUtils(Class clazz) {
		Log2.info("DovilaApi", " call registerFileUtils(" + clazz + ")");
		FileUtilsBridge.register(clazz);
	}

	public static int transCommand(byte[] cmd, int cmdlength, byte[] returnbuffer)
	{
		Log2.info("DovilaApi", " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
		return transceive(cmd, cmdlength, returnbuffer, 0);
	}

	public static int transCommand(byte[] cmd, int cmdlength, byte[] returnbuffer, int basertemp) {
		// basertemp is not used: the rate check and the command both use the configured baudrate.
		return transceive(cmd, cmdlength, returnbuffer, basertemp);
	}

	/**
	 * decode the response from a wave file.
	 * 
	 * @param filePath - wave file path.
	 * @param returnbuffer - buffer for response data.
	 * @return the response length, or an error status.
	 */
	public static int decodeFromFile(String filePath, byte[] returnbuffer) {
		// One-byte placeholder command; only the response decoded from the file is of interest.
		byte[] cmd = new byte['\001'];

		int flag = 0;
		// The prefix flag is cleared for this call and restored afterwards, so the placeholder
		// command goes out without it.
		if (AudioConfig.cmdPrefix == true) {
			flag = 1;
			AudioConfig.cmdPrefix = false;
		}

		AudioInputSource.openFile(filePath);
		AudioInputSource.setMode(1);

		int ret = transCommand(cmd, 1, returnbuffer);
		if (flag == 1)
			AudioConfig.cmdPrefix = true;
		// The input mode is set back to 0 after the call, whatever it was before.
		AudioInputSource.setMode(0);
		return ret;
	}

	private static synchronized int transceive(byte[] cmd, int cmdLen, byte[] rbuf, int baudrate) {
		Log2.info("DovilaApi", " call transCommand(byte[] cmd, int cmdLen,"
				+ "byte[] resBuf, int baudrate, long timeout)");
		// Anything other than status 1 is returned unchanged, for example -4 after uninitAudio or
		// a failed startDecoding status.
		boolean available = statusCode == 1;
		if (!available) {
			return statusCode;
		}
		int sr = sampleRate;
		// Baud 0 allows 44100, 22050 or 11025 Hz. Baud 3 allows only 44100 Hz. Any other baud
		// value returns -5.
		if ((DovilaApi.baudrate == 3) || (DovilaApi.baudrate == 0) ) {
			if ((sr != 44100) && (sr != 22050) && (sr != 11025)) {
				available = false;
			} else if ((sr != 44100) && (DovilaApi.baudrate == 3)) {
				available = false;
			}
		} else {
			available = false;
		}
		if (!available) {
			return -5;
		}
		Log2.info("DovilaApi", "send->"
				+ AudioCodec.toHexString(cmd, cmd.length));
		// The parameter baudrate shadows the field, so this uses the configured rate. The value
		// 3000 is the timeout handed to the engine.
		int iRet = engine.sendCommand(cmd, cmdLen, rbuf, DovilaApi.baudrate, 3000);
		Log2.info("DovilaApi", "receive->"
				+ AudioCodec.toHexString(rbuf, iRet));
		return iRet;
	}

	/**
	 * 设置解码前标
	 */
	public static void setPreLength(int length) {
		Log2.info("DovilaApi", " call setPreLength(" + length + ") ");
		SignalEncoder.preNum = length;
		if (baudrate == 0) {
			// With preNum 100 this gives 184 for baud 0 and 735 for baud 3, the same values
			// initSDK uses as fixed endPhase. For other baud values the phase is unchanged.
			SignalEncoder.prePhase = (SignalEncoder.preNum * 4 * 46 / 100);
		} else if (baudrate == 3) {
			SignalEncoder.prePhase = (SignalEncoder.preNum * 735 / 100);
		}
	}

	public static void setEndLength(int length) {
		Log2.info("DovilaApi", " call setEndLength(" + length + ") ");
		SignalEncoder.endNum = length;
		if (baudrate == 0) {
			// Same scale as setPreLength: endNum 100 gives 184 for baud 0 and 735 for baud 3.
			SignalEncoder.endPhase = (SignalEncoder.endNum * 4 * 46 / 100);
		} else if (baudrate == 3) {
			SignalEncoder.endPhase = (SignalEncoder.endNum * 735 / 100);
		}
	}
}
