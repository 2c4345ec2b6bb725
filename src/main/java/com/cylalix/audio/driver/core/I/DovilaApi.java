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
	public static void initSDK(int sampleRate2, int phaseOffset, int paramInt) {
		Log2.info("DovilaApi", " call initSDK(" + sampleRate2 + "," + phaseOffset + ", " + paramInt + ") ");
		if (!initialized) {
			// initStarted is never cleared. After a failed startDecoding, later calls to this
			// overload do nothing until initialized becomes true some other way.
			if (!initStarted) {
				initStarted = true;
				sampleRate = sampleRate2;
				baudrate = paramInt;
				if (null == engine) {
					engine = new DecodeManager(sampleRate);
				}
				// derive the phase lengths of both baud rates from the offset
				if (paramInt == 0) {
					// Integer math gives baud4Phase = 4 * baud1Phase. With phaseOffset 0,
					// baud1Phase = 202 and baud4Phase = 808. With phaseOffset 5, 5/2 = 2, so the
					// values are 200 and 800.
					SignalEncoder.baud4Phase = (SignalEncoder.baud1Phase = 184 - phaseOffset / 2 + 18)
							* 14700 / 3675;
					SignalEncoder.prePhase = SignalEncoder.baud1Phase;
					SignalEncoder.endPhase = 184;
				} else if (paramInt == 3) {
					// Here baud1Phase = baud4Phase / 4, truncated. With phaseOffset 0, baud4Phase
					// = 808 and baud1Phase = 202. Any paramInt other than 0 or 3 leaves the phases
					// untouched.
					SignalEncoder.baud1Phase = (SignalEncoder.baud4Phase = 735 - phaseOffset / 2 + 73)
							* 3675 / 14700;
					SignalEncoder.prePhase = SignalEncoder.baud4Phase;
					SignalEncoder.endPhase = 735;
				}
				// Only status 1 counts as initialized. Any other status is kept in statusCode, and
				// transceive returns it to callers.
				statusCode = engine.startDecoding(paramInt, sampleRate2);
				if (statusCode == 1) {
					initialized = true;
				}
				Log2.info("DovilaApi", "init:" + initialized);
				return;
			}
		} else if (baudrate != paramInt) {
			changeBaudrate(paramInt);
		}
	}

	public static void initSDK(int paramInt, int sampleRate2) {
		Log2.info("DovilaApi", " call initSDK(" + paramInt + ","
				+ sampleRate2 + ") ");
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
			baudrate = paramInt;
			setEncodePreLength(baudrate);
			sampleRate = sampleRate2;
			if (null == engine) {
				engine = new DecodeManager(sampleRate);
			}
			statusCode = engine.startDecoding(paramInt, sampleRate);
			if (statusCode == 1) {
				initialized = true;
			}
			Log2.info("DovilaApi", "init:" + initialized);
		} else {
			if (baudrate != paramInt) {
				changeBaudrate(paramInt);
			}
			// Once initialized, baud and sample rate are changed independently. A failed baud
			// change does not stop the sample-rate change.
			if (sampleRate != sampleRate2) {
				changeSampleRate(sampleRate2);
			}
		}
	}
	
	/**
	 * change the decoding sample rate.	</BR>
	 * 
	 * @param sampleRate2 - sample rate.
	 * @return true if success, otherwise false.
	 */
	public static synchronized boolean changeSampleRate(int sampleRate2) {
		Log2.info("DovilaApi", " call changeSampleRate(" + sampleRate2
				+ ")");
		// Stops audio first, which sets statusCode to -4 when initialized. Audio is not restarted
		// here; call initAudio afterwards.
		uninitAudio();
		if (null != engine) {
			// The new rate is kept even if the engine rejects it. Without an engine, statusCode is
			// left unchanged.
			sampleRate = sampleRate2;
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
	 * @param paramInt - baudrate, 0 or 3.
	 */
	public static void initSDK(int paramInt) {
		Log2.info("DovilaApi", " call initSDK(" + paramInt + ") ");
		if (!initialized) {
			baudrate = paramInt;
			setEncodePreLength(baudrate);
			if (null == engine) {
				engine = new DecodeManager(sampleRate);
			}
			statusCode = engine.startDecoding(paramInt, sampleRate);
			if (statusCode == 1) {
				initialized = true;
			}
			Log2.info("DovilaApi", "init:" + initialized);
		} else {
			if (baudrate != paramInt) {
				changeBaudrate(paramInt);
			}
		}
	}

	/**
	 * set max amplitude for encoding.<br>
	 * @param paramInt max value to encode.
	 */
	public static void setMaxAmplitude(int paramInt) {
		Log2.info("DovilaApi", " call setMaxAmplitude(" + paramInt + ") ");
		// The value is cast to short. Keep it within 0..32767, or the high and low levels lose
		// their sign symmetry.
		SignalEncoder.setHighLevel((short) paramInt);
		SignalEncoder.setLowLevel((short) -paramInt);
	}

	/**
	 * command with prefix or not.
	 * @param paramBoolean true if with prefix.
	 */
	public static void setCmdPrefix(boolean paramBoolean) {
		Log2.info("DovilaApi", " call setCmdPrefix(" + paramBoolean + ") ");
		AudioConfig.cmdPrefix = paramBoolean;
	}

	/**
	 * set the absolute zero flag.
	 * 
	 * @param paramBoolean flag value.
	 */
	public static void setAbsZero(boolean paramBoolean) {
		Log2.info("DovilaApi", " call setAbsZero(" + paramBoolean + ") ");
		AudioConfig.absZero = paramBoolean;
	}

	/**
	 * set the fix wave flag.
	 * 
	 * @param paramBoolean flag value.</br>
	 */
	public static void fixWave(boolean paramBoolean) {
		Log2.info("DovilaApi", " call fixWave(" + paramBoolean + ") ");
		AudioConfig.fixWave = paramBoolean;
	}
	
	/**
	 * set the minimum allowed amplitude.</br>
	 * 
	 * @param paramInt minimum allowed amplitude.
	 */
	public static void setMinAvailableAmplitude(int paramInt)
	{
		Log2.info("DovilaApi", " call setMinAvailableAmplitude(" + paramInt + ") ");
		AudioConfig.threshold = paramInt;
	}

	/**
	 * setting buffer multiple for recording object.
	 * 
	 * @param paramInt multiple.
	 */
	public static void setInitBufferArgs(int paramInt) {
		Log2.info("DovilaApi", " call setInitBufferArgs(" + paramInt + ") ");
		AudioConfig.initBufferArgs = paramInt;
	}

	/**
	 * setting buffer multiple for playing object.
	 * @param paramInt multiple.
	 */
	public static void setInitTrackBufferArgs(int paramInt) {
		Log2.info("DovilaApi", " call setInitTrackBufferArgs(" + paramInt + ") ");
		AudioConfig.initTrackBufferArgs = paramInt;
	}

	public static String getSdkVersion() {
		return "V3.00.00.R3430";
	}

	public static void debugModel(boolean paramBoolean)
	{
		AudioConfig.debugModel = paramBoolean;
	}
	/**
	 * 打开debug模式，打印录音或播放wave文件
	 * @param paramBoolean 是否打印记录wave
	 * @param paramBoolean1 是否播放
	 * @param paramBoolean2 是否录音
	 */
	public static void debugModel(boolean paramBoolean, boolean paramBoolean1, boolean paramBoolean2)
	{
		Log2.info("DovilaApi", " call debugModel(" + paramBoolean + "," + paramBoolean1 + "," + paramBoolean2 +") ");
		AudioConfig.debugModel = paramBoolean;
		// When both flags are false, fileSaveMode keeps its previous value.
		if(paramBoolean1 && paramBoolean2)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_BOTH;
		}
		else if(paramBoolean1)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_TRACK;
		}
		else if(paramBoolean2)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_RECORD;
		}
	}
	
	public static void debugFile(boolean paramBoolean, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, String paramString)
	{
		Log2.info("DovilaApi", " call debugModel(" + paramBoolean + "," + paramBoolean1 + "," + paramBoolean2 + "," + paramBoolean3 + "," + paramString +") ");
		AudioConfig.debugModel = paramBoolean;
		// When both flags are false, fileSaveMode keeps its previous value.
		if(paramBoolean1 && paramBoolean2)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_BOTH;
		}
		else if(paramBoolean1)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_TRACK;
		}
		else if(paramBoolean2)
		{
			AudioConfig.fileSaveMode = AudioConfig.MODE_RECORD;
		}
		AudioCodec.label = paramString;
	}

	/**
	 * paramInt is only logged. The current preNum and endNum are re-applied so the phases match
	 * the current baudrate.
	 */
	private static void setEncodePreLength(int paramInt) {
		Log2.info("DovilaApi", " call setEncodePreLength(" + paramInt + ") ");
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
	 * @param paramInt - baud rate.
	 * @return true if success, otherwise false.
	 */
	public static synchronized boolean changeBaudrate(int paramInt) {
		Log2.info("DovilaApi", " call changeBaudrate(" + paramInt + ")");
		if (null != engine) {
			// baudrate and the encoder phases change only if the engine accepts the new rate.
			boolean flag = engine.changeBaudrate(paramInt, sampleRate);
			if (flag) {
				baudrate = paramInt;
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
	public static void setTimeOut(int paramInt) {
		Log2.info("DovilaApi", " call setTimeOut(" + paramInt + ")");
		AudioConfig.timeOut = paramInt;
	}

	public static void setPlayDelay(int paramInt) {
		AudioConfig.resendDelay = paramInt;
	}

	/**
	 * 打开文件保存模式
	 */
	public static void setFileSaveMode(int paramInt) {
		Log2.info("DovilaApi", " call setFileSaveMode(" + paramInt + ")");
		AudioConfig.fileSaveMode = paramInt;
	}

	public static void registerFileUtils(Class paramClass) {
		Log2.info("DovilaApi", " call registerFileUtils(" + paramClass + ")");
		FileUtilsBridge.register(paramClass);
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
	public static void setPreLength(int paramInt) {
		Log2.info("DovilaApi", " call setPreLength(" + paramInt + ") ");
		SignalEncoder.preNum = paramInt;
		if (baudrate == 0) {
			// With preNum 100 this gives 184 for baud 0 and 735 for baud 3, the same values
			// initSDK uses as fixed endPhase. For other baud values the phase is unchanged.
			SignalEncoder.prePhase = (SignalEncoder.preNum * 4 * 46 / 100);
		} else if (baudrate == 3) {
			SignalEncoder.prePhase = (SignalEncoder.preNum * 735 / 100);
		}
	}

	public static void setEndLength(int paramInt) {
		Log2.info("DovilaApi", " call setEndLength(" + paramInt + ") ");
		SignalEncoder.endNum = paramInt;
		if (baudrate == 0) {
			// Same scale as setPreLength: endNum 100 gives 184 for baud 0 and 735 for baud 3.
			SignalEncoder.endPhase = (SignalEncoder.endNum * 4 * 46 / 100);
		} else if (baudrate == 3) {
			SignalEncoder.endPhase = (SignalEncoder.endNum * 735 / 100);
		}
	}
}
