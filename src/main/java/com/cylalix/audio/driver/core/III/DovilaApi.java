/*
 * Exposes a static API over one DecodeManager and the shared WaveEncoder and Config settings.
 * initSDK creates the driver on first use and sets initialized only when driver.initialize returns
 * 1; later calls with a different baud or sample rate go to changeBaudrate or changeSampleRate
 * instead. The state field carries the last status, and sendCommand returns it directly unless it
 * is 1, so callers run initSDK before transCommand and call initAudio again after uninitAudio. The
 * setters write static encoder lengths or Config flags that other classes read.
 */
package com.cylalix.audio.driver.core.III;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.decode4.DecodeManager;
import com.cylalix.audio.driver.core.decode4.WaveEncoder;
import com.cylalix.audio.driver.core.capture.AudioCapture;
import com.cylalix.audio.driver.core.dovila.audio2.AudioUtils;
import com.cylalix.audio.driver.core.dovila.common.CodecUtils;
import com.cylalix.audio.driver.core.dovila.common.Config;
import com.cylalix.audio.driver.core.dovila.common.Log2;
import com.cylalix.audio.driver.core.dovila.file.FileUtilsBridge;

public class DovilaApi {
	private static boolean initialized = false;
	/**
	 * Last status reported to callers: -9 until an initSDK runs, then the driver's initialize
	 * result, 1 after initAudio or a successful changeSampleRate, and -4 after uninitAudio or a
	 * failed changeSampleRate.
	 */
	private static int state = -9;
	/**
	 * Set by the three-argument initSDK and not cleared in this class, so later calls to that
	 * overload made while initialized is still false return without doing anything.
	 */
	private static boolean starting = false;
	private static int sampleRate = 44100;
	private static int baudRate = 0;
	private static DecodeManager driver = null;

	/**
	 * baudRate is stored before applyEncodeLength because setPreLength and setEndLength branch on
	 * the field, not on the argument. If initialize does not return 1, initialized stays false and
	 * the next call retries with the existing driver.
	 */
	public static void initSDK(int baudrate) {
		Log2.debug("DovilaApi", " call initSDK(" + baudrate + ") ");
		if(!initialized) {
			baudRate = baudrate;
			applyEncodeLength(baudrate);
			if(driver == null) {
				driver = new DecodeManager(sampleRate);
			}
			state = driver.initialize(baudrate, sampleRate);
			if(state == 1) {
				initialized = true;
			}
			Log2.debug("DovilaApi", "init:"+initialized);
		} else {
			if(baudRate != baudrate) {
				changeBaudrate(baudrate);
			}
		}
	}

	/**
	 * The sample rate is stored before the driver is created so a new DecodeManager gets it. Once
	 * initialized, the baud rate is switched before the sample rate.
	 */
	public static void initSDK(int baudrate,int rate) {
		Log2.debug("DovilaApi", " call initSDK(" + baudrate + "," + rate + ") ");
		try {
			// Interruption is only printed; setup continues after the pause.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if(!initialized) {
			baudRate = baudrate;
			applyEncodeLength(baudrate);
			sampleRate = rate;
			if(driver == null) {
				driver = new DecodeManager(sampleRate);
			}
			state = driver.initialize(baudrate,rate);
			if(state == 1) {
				initialized = true;
			}
			Log2.debug("DovilaApi", "init:"+initialized);
		} else {
			if(baudRate != baudrate) {
				changeBaudrate(baudrate);
			}
			if(sampleRate != rate) {
				changeSampleRate(rate);
			}
		}

	}

	/**
	 * Audio is stopped first when initialized, even if no driver exists. The field takes the new
	 * rate before the driver answers, so after a refusal it keeps the requested rate while state
	 * becomes -4 and sendCommand refuses commands.
	 */
	public synchronized static boolean changeSampleRate(int samplerate) {
		Log2.debug("DovilaApi", " call changeSampleRate(" + samplerate + ")");
		uninitAudio();
		if(driver != null) {
			sampleRate = samplerate;
			int sucess = driver.changeSampleRate(baudRate, sampleRate);
			if(sucess == 1) {
				state = 1;
				return true;
			}
			state = -4;
			return false;
		}else {
			return false;
		}
	}

	/**
	 * This overload sets symbol lengths, preamble repeats and silence frames directly from offset
	 * instead of from the padding percentages; a later changeBaudrate recomputes preamble repeats
	 * and silence frames from startPadding and endPadding.
	 */
	public static void initSDK(int rate,int offset,int baudrate) {
		Log2.debug("DovilaApi", " call initSDK(" + rate + "," + offset + ", " + baudrate + ") ");
		if(!initialized) {
			if(!starting) {
				starting = true;
				sampleRate = rate;
				baudRate = baudrate;
				if(driver == null) {
					driver = new DecodeManager(sampleRate);
				}
				// derive the symbol lengths for the chosen baud rate from the offset
				if(baudrate == 0) {
					// offset is halved with truncation. At baud 0 with offset 10, short is
					// 184-5+18 = 197 and long is 197*4 = 788. Other baud rates leave the encoder
					// fields untouched.
					WaveEncoder.shortSymbolLength = 184 - offset / 2 + 18;
					WaveEncoder.longSymbolLength = WaveEncoder.shortSymbolLength * 14700 / 3675;
					WaveEncoder.preambleRepeats = WaveEncoder.shortSymbolLength;
					WaveEncoder.silenceFrames = 184;
				} else if(baudrate == 3) {
					// At baud 3 with offset 10, long is 735-5+73 = 803 and short is 803*3675/14700
					// = 200, truncated from 200.75.
					WaveEncoder.longSymbolLength = 735 - offset / 2 + 73;
					WaveEncoder.shortSymbolLength = WaveEncoder.longSymbolLength * 3675 / 14700;
					WaveEncoder.preambleRepeats = WaveEncoder.longSymbolLength;
					WaveEncoder.silenceFrames = 735;
				}
				state = driver.initialize(baudrate, rate);
				if(state == 1) {
					initialized = true;
				}
				Log2.debug("DovilaApi", "init:"+initialized);
			}
		} else {
			if(baudRate != baudrate) {
				changeBaudrate(baudrate);
			}
		}

	}

	/**
	 * Casting to short wraps values beyond 32767: 40000 becomes -25536 for the high level and its
	 * negation becomes 25536 for the low level.
	 */
	public static void setMaxAmplitude(int amplitude) {
		Log2.debug("DovilaApi", " call setMaxAmplitude(" + amplitude + ") ");
		WaveEncoder.setHighLevel((short) amplitude);
		WaveEncoder.setLowLevel((short) (-amplitude));
	}

	public static void setCmdPrefix(boolean isCmdPrefix) {
		Log2.debug("DovilaApi", " call setCmdPrefix(" + isCmdPrefix + ") ");
		Config.cmdPrefix = isCmdPrefix;
	}

	public static void setAbsZero(boolean isAbsZero) {
		Log2.debug("DovilaApi", " call setAbsZero(" + isAbsZero + ") ");
		Config.absZero = isAbsZero;
	}

	public static void fixWave(boolean bool) {
		Log2.debug("DovilaApi", " call fixWave(" + bool + ") ");
		Config.fixWave = bool;
	}

	public static void setMinAvailableAmplitude(int minAvailableAmplitude) {
		Log2.debug("DovilaApi", " call setMinAvailableAmplitude(" + minAvailableAmplitude + ") ");
		Config.threshold = minAvailableAmplitude;
	}


	public static void setInitBufferArgs(int kb) {
		Log2.debug("DovilaApi", " call setInitBufferArgs(" +kb + ") ");
		Config.initBufferArgs = kb;
	}

	public static void setInitTrackBufferArgs(int times) {
		Log2.debug("DovilaApi", " call setInitTrackBufferArgs(" +times + ") ");
		Config.initTrackBufferArgs = times;
	}

	public static String getSdkVersion() {
		return "V3.00.00.R3430";
	}

	public static void debugModel(boolean debug) {
		Config.debug = debug;
	}

	/**
	 * When neither save flag is set, fileSaveMode keeps its previous value rather than being
	 * reset.
	 */
	public static void debugModel(boolean showLog,boolean savePcmEnc,boolean savePcmDec) {
		Log2.debug("DovilaApi", " call debugModel(" + showLog + "," + savePcmEnc + ","+savePcmDec + ") ");
		Config.debug = showLog;
		if(savePcmEnc && savePcmDec) {
			Config.fileSaveMode = Config.modeBoth;
		} else if(savePcmEnc) {
			Config.fileSaveMode = Config.modeFirst;
		} else if(savePcmDec) {
			Config.fileSaveMode = Config.modeSecond;
		}
	}

	/**
	 * Picks the save mode the same way as debugModel and stores the label in CodecUtils;
	 * saveWaveEnc is only logged.
	 */
	public static void debugFile(boolean showLog, boolean savePcmEnc, boolean savePcmDec, boolean saveWaveEnc,String label) {
		Log2.debug("DovilaApi", " call debugModel(" + showLog + "," + savePcmEnc + ","+savePcmDec + ","+saveWaveEnc + ","+label + ") ");
		Config.debug = showLog;
		if (savePcmEnc && savePcmDec){
			Config.fileSaveMode = Config.modeBoth;
		}else if (savePcmEnc){
			Config.fileSaveMode = Config.modeFirst;
		}else if (savePcmDec){
			Config.fileSaveMode = Config.modeSecond;
		}

		CodecUtils.label = label;
	}

	/**
	 * The argument is only logged; the current startPadding and endPadding are re-applied against
	 * the baudRate field, so callers assign that field first.
	 */
	private static void applyEncodeLength(int baudrate) {
		Log2.debug("DovilaApi", " call setEncodePreLength(" + baudrate + ") ");
		setPreLength(WaveEncoder.startPadding);
		setEndLength(WaveEncoder.endPadding);
	}

	/**
	 * state becomes 1 whatever AudioUtils.start returns; before a successful initSDK nothing
	 * happens.
	 */
	public static void initAudio() {
		Log2.debug("DovilaApi", " call initAudio()");
		if(initialized) {
			Log2.debug("DovilaApi", "Do initSDK!");
			AudioUtils.start();
			state = 1;
		}
	}

	public static void uninitAudio() {
		Log2.debug("DovilaApi", " call uninitAudio()");
		if(initialized) {
			Log2.debug("DovilaApi", "Do uninitSDK!");
			AudioUtils.stop();
			driver.retriesLeft = 0;
			// Moves lastActiveTime Config.timeOut into the past, as if that long had passed since
			// the last activity.
			AudioUtils.lastActiveTime = SystemClock.elapsedRealtime() - Config.timeOut;
			state = -4;
		}
	}

	/**
	 * The baudRate field and encoder lengths change only when the driver accepts the new rate; a
	 * null driver or a refusal leaves them as they were.
	 */
	public synchronized static boolean changeBaudrate(int baudrate) {
		Log2.debug("DovilaApi", " call changeBaudrate(" + baudrate + ")");
		if(driver != null) {
			if(driver.changeBaudrate(baudrate,sampleRate)) {
				baudRate = baudrate;
				applyEncodeLength(baudrate);
				return true;
			}
			return false;
		}else {
			return false;
		}
	}

	public static void setTimeOut(int timeOut) {
		Log2.debug("DovilaApi", " call setTimeOut("  + timeOut + ")");
		Config.timeOut = timeOut;
	}

	public static void setPlayDelay(int playDelay) {
		Config.sendDelay = playDelay;
	}

	public static void setFileSaveMode(int label) {
		Log2.debug("DovilaApi", " call setFileSaveMode(" + label + ")");
		Config.fileSaveMode = label;
	}

	public static void registerFileUtils(Class fileUtils) {
		Log2.debug("DovilaApi", " call registerFileUtils(" + fileUtils + ")");
		FileUtilsBridge.register(fileUtils);
	}

	public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf) {
		Log2.debug("DovilaApi", " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
		return sendCommand(cmd, cmdLen, resBuf,0);
	}

	public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf, int pro) {
		return sendCommand(cmd, cmdLen, resBuf,pro);
	}

	/**
	 * Runs the command path with a one-byte zero command while AudioCapture reads from the opened
	 * file in source mode 1. The prefix flag is cleared for the call and restored after it, and
	 * source mode returns to 0.
	 */
	public static int decodeFromFile(String filePath,byte[] resBuf){
		byte[] cmd = new byte[1];
		boolean hadPrefix = false;
		int res;
		if(Config.cmdPrefix) {
			hadPrefix = true;
			Config.cmdPrefix = false;
		}
		AudioCapture.openFile(filePath);
		AudioCapture.setSourceMode(1);
		res = transCommand(cmd,1,resBuf);
		if(hadPrefix) Config.cmdPrefix = true;
		AudioCapture.setSourceMode(0);
		return res;
	}

	/**
	 * Synchronized, so one command runs at a time; a state other than 1 is returned as it is.
	 */
	private static synchronized int sendCommand(byte[] cmd, int cmdLen,
												byte[] resBuf,int pro) {
		Log2.debug("DovilaApi", " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
		boolean isReady = (state == 1) ? true : false;
		if(!isReady) {
			return state;
		}
		int sampleRate = DovilaApi.sampleRate;
		boolean legalStandard = true;
		// baudRate 0 accepts 44100, 22050 or 11025 Hz, and baudRate 3 accepts only 44100. Any
		// other baudRate or rate yields -5. pro is not used; the driver gets the baudRate field
		// and a 3000 timeout.
		if(baudRate == 3 || baudRate == 0) {
			if(sampleRate != 44100 && sampleRate != 22050
					&& sampleRate != 11025) {
				legalStandard = false;
			} else if(sampleRate != 44100 && baudRate == 3) {
				legalStandard = false;
			}
		} else {
			legalStandard = false;
		}

		if(!legalStandard){
			return -5;
		}
		Log2.debug("DovilaApi", "send->" + CodecUtils.toHexString(cmd, cmd.length));
		// The driver's return value is used as the number of resBuf bytes to log and is passed
		// back unchanged.
		int responsePackageLength = driver.sendCommand(cmd,cmdLen,resBuf,
				baudRate, 3000);
		Log2.debug("DovilaApi", "receive->"
				+ CodecUtils.toHexString(resBuf, responsePackageLength));
		return responsePackageLength;
	}

	/**
	 * preLength scales a base of 184 at baud 0 or 735 at baud 3 as a percentage: at baud 3, 50
	 * gives 735*50/100 = 367. Other baud rates only store the padding.
	 */
	public static void setPreLength(int preLength) {
		Log2.debug("DovilaApi", " call setPreLength(" + preLength + ") ");
		WaveEncoder.startPadding = preLength;
		if(baudRate == 0) {
			WaveEncoder.preambleRepeats = 184 * preLength / 100;
		} else if(baudRate == 3) {
			WaveEncoder.preambleRepeats = 735 * preLength / 100;
		}
	}

	/**
	 * Same scaling for silence frames: at baud 0, endLength 20 gives 184*20/100 = 36.
	 */
	public static void setEndLength(int endLength) {
		Log2.debug("DovilaApi", " call setEndLength(" + endLength + ") ");
		WaveEncoder.endPadding = endLength;
		if(baudRate == 0) {
			WaveEncoder.silenceFrames = 184 * endLength / 100;
		} else if(baudRate == 3) {
			WaveEncoder.silenceFrames = 735 * endLength / 100;
		}
	}
}
