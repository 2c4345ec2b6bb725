/*
 * Static entry point that configures a shared DecodeManager and the static WaveEncoder and Config
 * settings, then sends byte commands through the decoder and returns the reply length or a
 * negative code. An initSDK overload has to succeed first: it creates the decoder once, starts it,
 * and sets initialized only when start returns 1. Later initSDK calls with a different baud or
 * sample rate go to changeBaudrate or changeSampleRate instead. The stored baudRate, sampleRate
 * and status are shared by all methods, and status must be 1 for sendCommand to reach the decoder.
 * uninitAudio and initAudio stop and restart audio without clearing initialized.
 */
package com.cylalix.audio.driver.core.II;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.decode3.DecodeManager;
import com.cylalix.audio.driver.core.decode3.WaveEncoder;
import com.cylalix.audio.driver.core.device.AudioUtils;
import com.cylalix.audio.driver.core.config.FileUtilsBridge;
import com.cylalix.audio.driver.core.recording.AudioSource;
import com.cylalix.audio.driver.core.util.ByteUtils;
import com.cylalix.audio.driver.core.util.Config;
import com.cylalix.audio.driver.core.util.Logger;

public class DovilaApi {
	private static boolean initialized = false;
	/**
	 * Last result code. It is -9 until a start attempt, and sendCommand returns it unchanged
	 * whenever it is not 1.
	 */
	private static int status = -9;
	/**
	 * Set by the first call of the three-argument initSDK. After that, that overload does nothing
	 * more while initialized is false.
	 */
	private static boolean initSdkCalled = false;
	private static int sampleRate = 44100;
	private static int baudRate = 0;
	/**
	 * Created once by the first initSDK call and reused afterwards. Later rate changes go through
	 * its change methods rather than a new instance.
	 */
	private static DecodeManager myDecoder = null;

	public static void initSDK(int baudrate, int sampleRate) {
		Logger.info("DovilaApi", " call initSDK(" + baudrate + "," + sampleRate
				+ ") ");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		if (!initialized) {
			// baudRate must be stored before applyLengths, because setPreLength and setEndLength
			// choose their scale factor from it.
			baudRate = baudrate;
			applyLengths(baudrate);
			DovilaApi.sampleRate = sampleRate;

			if (myDecoder == null) {
				myDecoder = new DecodeManager(DovilaApi.sampleRate);
			}

			// initialized stays false when start returns anything but 1, so a later call of this
			// overload tries to start again.
			status = myDecoder.start(baudrate, sampleRate);
			if (status == 1) {
				initialized = true;
			}
			Logger.info("DovilaApi", "init:" + initialized);
		} else {
			// Already initialized, so only differing values are applied, each through its own
			// change method. Equal values do nothing.
			if (baudRate != baudrate) {
				changeBaudrate(baudrate);
			}

			if (DovilaApi.sampleRate != sampleRate) {
				changeSampleRate(sampleRate);
			}
		}

	}

	/**
	 * 按当前的前导和结尾长度重新换算编码参数
	 * 
	 * @param mode
	 */
	private static void applyLengths(int mode) {
		Logger.info("DovilaApi", " call setEncodePreLength(" + mode + ") ");
		// Passing the current pulse counts back through the setters recomputes syncRepeat and
		// silenceFactor for the stored baudRate. The mode argument is only logged.
		setPreLength(WaveEncoder.startPulses);
		setEndLength(WaveEncoder.stopPulses);
	}

	public synchronized static boolean changeSampleRate(int samplerate)
	{
		Logger.info("DovilaApi", " call changeSampleRate("+ samplerate +")");
		// Audio is stopped first, which also sets status to -4 when initialized. status returns to
		// 1 only if the decoder accepts the new rate.
		DovilaApi.uninitAudio();
		if (myDecoder != null) {
			DovilaApi.sampleRate = samplerate;
			int startResult = myDecoder.changeSampleRate(baudRate, DovilaApi.sampleRate);
			if (startResult == 1) {
				status = 1;
				return true;
			} else {
				status = -4;
				return false;
			}
		}
		// Without a decoder nothing changes, not even the stored sampleRate.
		return false;

	}
	
	/**
	 * Same flow as the two-argument overload but without the delay. It uses the stored sampleRate,
	 * which is 44100 unless it was set earlier.
	 */
	public static void initSDK(int mode) {
		Logger.info("DovilaApi", " call initSDK(" + mode + ") ");

		if (!initialized) {
			baudRate = mode;
			applyLengths(mode);

			if (myDecoder == null) {
				myDecoder = new DecodeManager(sampleRate);
			}

			status = myDecoder.start(mode, sampleRate);
			if (status == 1) {
				initialized = true;
			}
			Logger.info("DovilaApi", "init:" + initialized);
		} else {
			if (baudRate != mode) {
				changeBaudrate(mode);
			}

		}
	}
	

	public static void initSDK(int sampleRate, int para, int baudrate) {
		Logger.info("DovilaApi", " call initSDK(" + sampleRate + "," + para
				+ ", " + baudrate + ") ");
		if (!initialized) {
			// Only the first call of this overload while uninitialized does anything. If that
			// start fails, later calls of this overload are ignored.
			if (!initSdkCalled) {
				initSdkCalled = true;
				baudRate = baudrate;
				DovilaApi.sampleRate = sampleRate;
				if (myDecoder == null) {
					myDecoder = new DecodeManager(DovilaApi.sampleRate);
				}
				// Mode 0 example with para 20: errorCount = 184 - 10 + 18 = 192, offsetCount = 192
				// * 14700 / 3675 = 768, syncRepeat 192, silenceFactor 184.
				if (baudrate == 0) {
					WaveEncoder.offsetCount = (WaveEncoder.errorCount = 184
							- para / 2 + 18) * 14700 / 3675;
					WaveEncoder.syncRepeat = WaveEncoder.errorCount;
					WaveEncoder.silenceFactor = 184;
				} else if (baudrate == 3) {
					WaveEncoder.errorCount = (WaveEncoder.offsetCount = 735
							- para / 2 + 73) * 3675 / 14700;
					WaveEncoder.syncRepeat = WaveEncoder.offsetCount;
					WaveEncoder.silenceFactor = 735;
				}

				// Unlike the other overloads, this one does not call applyLengths, so the values
				// set just above stay in place.
				status = myDecoder.start(baudrate, sampleRate);
				if (status == 1) {
					initialized = true;
				}
				Logger.info("DovilaApi", "init:" + initialized);
			}
		} else {
			if (baudRate != baudrate) {
				changeBaudrate(baudrate);
			}
		}
	}

	/**
	 * 设置前导长度，按波特率模式换算
	 * 
	 * @param value
	 */
	public static void setPreLength(int value) {
		Logger.info("DovilaApi", " call setPreLength(" + value + ") ");
		// The value is scaled by 184/100 in mode 0 and by 735/100 in mode 3, with integer
		// division. For example, 50 gives 92 or 367. Any other baudRate leaves syncRepeat
		// unchanged.
		WaveEncoder.startPulses = value;
		if (baudRate == 0) {
			WaveEncoder.syncRepeat = value * 184 / 100;
		} else if (baudRate == 3) {
			WaveEncoder.syncRepeat = value * 735 / 100;
		}
	}

	/**
	 * 设置结尾长度，按波特率模式换算
	 * 
	 * @param value
	 */
	public static void setEndLength(int value) {
		Logger.info("DovilaApi", " call setEndLength(" + value + ") ");
		// Same scaling as setPreLength, applied to silenceFactor.
		WaveEncoder.stopPulses = value;
		if (baudRate == 0) {
			WaveEncoder.silenceFactor = value * 184 / 100;
		} else if (baudRate == 3) {
			WaveEncoder.silenceFactor = value * 735 / 100;
		}
	}

	/**
	 * cmdPrefix
	 * 
	 * @param enabled
	 */
	public static void setCmdPrefix(boolean enabled) {
		Logger.info("DovilaApi", " call setCmdPrefix(" + enabled + ") ");
		Config.cmdPrefix = enabled;
	}

	/**
	 * absolutely zero-point
	 * 
	 * @param enabled
	 */
	public static void setAbsZero(boolean enabled) {
		Logger.info("DovilaApi", " call setAbsZero(" + enabled + ") ");
		Config.absZero = enabled;
	}

	/**
	 * wave fix
	 * 
	 * @param enabled
	 */
	public static void fixWave(boolean enabled) {
		Logger.info("DovilaApi", " call fixWave(" + enabled + ") ");
		Config.waveFixed = enabled;
	}
	
	
	/**
	 * @param minAmp
	 */
	public static void setMinAvailableAmplitude(int minAmp) {
		Logger.info("DovilaApi", " call setMinAvailableAmplitude(" + minAmp + ") ");
		Config.sampleThreshold = minAmp;
	}
	
	
	

	/**
	 * @param minRecordSize
	 */
	public static void setInitBufferArgs(int minRecordSize) {
		Logger.info("DovilaApi", " call setInitBufferArgs(" + minRecordSize + ") ");
		Config.initBufferArgs = minRecordSize;
	}
	
	/**
	 * @param buferArgs
	 */
	public static void setInitTrackBufferArgs(int buferArgs) {
		Logger.info("DovilaApi", " call setInitTrackBufferArgs(" + buferArgs + ") ");
		Config.initTrackBufferArgs = buferArgs;
	}

	/**
	 * get the currentVersion
	 * 
	 * @return
	 */
	public static String getSdkVersion() {
		String version = "V3.00.00.R3430";
		return version;
	}

	public static void debugModel(boolean debug) {
		Config.debugMode = debug;
	}

	public static void setMaxAmplitude(int amp) {
		Logger.info("DovilaApi", " call setMaxAmplitude(" + amp + ") ");
		// The cast keeps only the low 16 bits, so amp above 32767 wraps; for example, 40000
		// becomes -25536. The low level is (short) -amp, cast the same way.
		WaveEncoder.setHighLevel((short) amp);
		WaveEncoder.setLowLevel((short) -amp);
	}

	public static void debugModel(boolean isEnableDebugging,
			boolean isSaveRecord, boolean isSavePlay) {
		Logger.info("DovilaApi", " call debugModel(" + isEnableDebugging + ","
				+ isSaveRecord + "," + isSavePlay + ") ");
		Config.debugMode = isEnableDebugging;
		// If neither save flag is set, fileSaveMode keeps its previous value.
		if (isSaveRecord && isSavePlay) {
			Config.fileSaveMode = Config.MODE_BOTH;
		} else if (isSaveRecord) {
			Config.fileSaveMode = Config.MODE_PRIMARY;
		} else if (isSavePlay) {
			Config.fileSaveMode = Config.MODE_SECONDARY;
		}
	}

	public static void debugFile(boolean isEnableDebugging,
			boolean isSaveRecord, boolean isSavePlay, boolean isSaveEncode,
			String savePath) {
		Logger.info("DovilaApi", " call debugModel(" + isEnableDebugging + ","
				+ isSaveRecord + "," + isSavePlay + "," + isSaveEncode + ","
				+ savePath + ") ");
		Config.debugMode = isEnableDebugging;
		if (isSaveRecord && isSavePlay) {
			Config.fileSaveMode = Config.MODE_BOTH;
		} else if (isSaveRecord) {
			Config.fileSaveMode = Config.MODE_PRIMARY;
		} else if (isSavePlay) {
			Config.fileSaveMode = Config.MODE_SECONDARY;
		}
		ByteUtils.version = savePath;
	}

	public static void initAudio() {
		Logger.info("DovilaApi", " call initAudio()");
		// Before a successful initSDK this does nothing. Afterwards status becomes 1 whatever
		// startAudio returns.
		if (initialized) {
			Logger.info("DovilaApi", "Do initSDK!");
			AudioUtils.startAudio();
			status = 1;
		}
	}

	public static void uninitAudio() {
		Logger.info("DovilaApi", " call uninitAudio()");
		if (initialized) {
			Logger.info("DovilaApi", "Do uninitSDK!");
			AudioUtils.stopAudio();
			// initialized stays true, so initAudio can restart audio later. lastTime is set
			// Config.timeout milliseconds into the past.
			myDecoder.retryLeft = 0;
			AudioUtils.lastTime = SystemClock.elapsedRealtime() - Config.timeout;
			status = -4;
		}
	}

	public synchronized static boolean changeBaudrate(int baudrate) {
		Logger.info("DovilaApi", " call changeBaudrate(" + baudrate + ")");

		if (myDecoder != null) {
			// On success, baudRate is updated before applyLengths so the pulse lengths are
			// rescaled for the new mode. On failure the stored rate is kept.
			boolean bRet = myDecoder.changeBaudrate(baudrate,sampleRate);
			if (bRet) {
				baudRate = baudrate;
				applyLengths(baudRate);
				return true;
			} else {
				return false;
			}
		}
		return false;

	}

	public static void setTimeOut(int timeoutMs) {
		Logger.info("DovilaApi", " call setTimeOut(" + timeoutMs + ")");
		Config.timeout = timeoutMs;
	}
	
	public static void setPlayDelay(int delayTime){
		Config.sendDelay = delayTime;
	}

	public static void setFileSaveMode(int mode) {
		Logger.info("DovilaApi", " call setFileSaveMode(" + mode + ")");
		Config.fileSaveMode = mode;
	}

	public static void registerFileUtils(Class c) {
		Logger.info("DovilaApi", " call registerFileUtils(" + c + ")");
		FileUtilsBridge.register(c);
	}

	public static int transCommand(byte[] sendBuffer, int sendLength,
			byte[] receiveBuffer) {

		Logger.info("DovilaApi",
				" call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");

		// The rate check inside sendCommand and the decoder both use the stored baudRate.
		return sendCommand(sendBuffer, sendLength, receiveBuffer, 0);

	}

	public static int transCommand(byte[] sendBuffer, int sendLength,
			byte[] receiveBuffer, int baudMode) {

		return sendCommand(sendBuffer, sendLength, receiveBuffer, baudMode);

	}

	/**
	 * 从指定文件中解码出数据
	 * @param filename
	 *            文件名
	 * @param receiveBuffer
	 *            存储解码结果的数组
	 */
	public static int decodeFromFile( String filename,
			byte[] receiveBuffer) {
		int length = 0;
		byte[] buffer = new byte[1];
		int tmp = 0;
		// cmdPrefix is switched off for the decode and turned back on afterwards only if it was on
		// before.
		if (Config.cmdPrefix) {
			Config.cmdPrefix = false;
			tmp = 1;
		}
		AudioSource.openFile(filename);
		// AudioSource stays in mode 1 for one transCommand that sends a single zero byte, then
		// goes back to mode 0.
		AudioSource.setMode(1);
		length = transCommand(buffer, 1, receiveBuffer);

		// 恢复原来的属性值
		if (tmp == 1) {
			Config.cmdPrefix = true;
		}
		AudioSource.setMode(0);

		// 返回解码得到的信息
		return length;
	}

	private synchronized static int sendCommand(byte[] sendBuffer,
			int sendLength, byte[] receiveBuffer, int baudMode) {
		int result = 0;
		Logger.info(
				"DovilaApi",
				" call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
		// Mode 0 accepts 44100, 22050 or 11025, and mode 3 accepts only 44100. For example,
		// baudRate 3 at 22050 gives -5, as does any other baudRate.
		boolean isAudioAvailable = (status == 1);
		// 模式0支持44100/22050/11025，模式3只支持44100
		boolean isSampleRateCorrect = (baudRate == 3 || baudRate == 0)
				&& (sampleRate == 44100 || sampleRate == 22050 || sampleRate == 11025)
				&& !(sampleRate != 44100 && baudRate == 3);

		// Checked before the rate, so an unstarted or stopped SDK returns its status rather than
		// -5: -9 before any start attempt, or -4 after uninitAudio.
		if (!isAudioAvailable) {
			return status;
		}

		if (isSampleRateCorrect) {
			// The log shows the whole sendBuffer even when sendLength is shorter.
			Logger.info("DovilaApi", "send->"
					+ ByteUtils.toHexString(sendBuffer, sendBuffer.length));
			// The 3000 passed here is not used: the decoder waits Config.timeout for the reply.
			result = myDecoder.sendCommand(sendBuffer, sendLength,
					receiveBuffer, baudRate, 3000);
			Logger.info("DovilaApi", "receive->"
					+ ByteUtils.toHexString(receiveBuffer, result));
		} else {
			result = -5;
		}

		return result;
	}
}
