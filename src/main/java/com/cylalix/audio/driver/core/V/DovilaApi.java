/*
 * Static facade that configures and drives the audio command link. initSDK creates one
 * DecodeManager, derives the WaveEncoder timing fields from the baudrate and starts decoding,
 * recording the outcome in the shared initialized flag and the lastResult code. The setters write
 * global Config, WaveEncoder or ByteUtils fields, which later operations read. transCommand and
 * decodeFromFile both go through sendCommand, which only calls DecodeManager.transceive when
 * lastResult is 1. So initSDK must succeed first, and after uninitAudio commands stay blocked
 * until initAudio or a successful changeSampleRate sets lastResult back to 1.
 */
package com.cylalix.audio.driver.core.V;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.audio3.AudioUtils;
import com.cylalix.audio.driver.core.decode5.DecodeManager;
import com.cylalix.audio.driver.core.decode5.WaveEncoder;
import com.cylalix.audio.driver.core.input.AudioSource;
import com.cylalix.audio.driver.core.reflect.FileUtilsReflector;
import com.cylalix.audio.driver.core.util2.ByteUtils;
import com.cylalix.audio.driver.core.util2.Config;
import com.cylalix.audio.driver.core.util2.Logger;

/**
 * 这是本sdk的API接口
 */
public class DovilaApi {
    private static boolean initialized = false; // initSDK()方法正确执行后为true
    /**
     * Status code that sendCommand returns instead of transmitting whenever it is not 1. It is -9
     * until a start attempt, then the startDecoding result, and -4 after uninitAudio or a failed
     * sample-rate change.
     */
    private static int lastResult = -9;
    /**
     * Set by the three-argument initSDK before it calls startDecoding and not cleared in this
     * class, so after one attempt that overload only acts when initialized is true; the other
     * overloads ignore it.
     */
    private static boolean initStarted = false;
    /**
     * Current sample rate, read by sendCommand's support check; initSDK(int) uses 44100 when no
     * rate was set before.
     */
    private static int sampleRate = 44100;
    /**
     * Only baudrates 0 and 3 have encoder formulas here and pass the check in sendCommand.
     */
    private static int baudrate = 0;

    /**
     * Created once, by the first initSDK call, with that call's sample rate; later calls reuse it
     * and switch rates through its changeSampleRate and changeBaudrate.
     */
    private static DecodeManager driver = null;

    public static void initSDK(int sampleRate, int modulation, int baudrate) {
        Logger.info("DovilaApi", " call initSDK(" +
                sampleRate
                + "," + modulation + ", " + baudrate + ") ");
        if (!initialized && !initStarted) {
            initStarted = true;
            DovilaApi.sampleRate = sampleRate;
            DovilaApi.baudrate = baudrate;
            if (driver == null) {
                driver = new DecodeManager(DovilaApi.sampleRate);
            }
            // 初始化参数
            if (baudrate == 0) {
                // Example with modulation 0: sampleOffset = 184 - 0 + 18 = 202, gapLength = 202 *
                // 14700 / 3675 = 808, and preambleBits = 202. modulation / 2 is integer division,
                // so modulation 11 subtracts 5.
                WaveEncoder.sampleOffset = 184 - modulation / 2 + 18;
                WaveEncoder.gapLength = WaveEncoder.sampleOffset * 14700 / 3675;
                WaveEncoder.preambleBits = WaveEncoder.sampleOffset;
                WaveEncoder.silenceUnits = 184;
            } else if (baudrate == 3) {
                // Example with modulation 0: gapLength = 735 + 73 = 808 and sampleOffset = 808 *
                // 3675 / 14700 = 202, the same pair the baudrate 0 branch gives, but preambleBits
                // copies gapLength here. Other baudrates leave all four fields unchanged.
                WaveEncoder.gapLength = 735 - modulation / 2 + 73;
                WaveEncoder.sampleOffset = WaveEncoder.gapLength * 3675 / 14700;
                WaveEncoder.preambleBits = WaveEncoder.gapLength;
                WaveEncoder.silenceUnits = 735;
            }
            // Only a result of 1 marks the SDK initialized; any other value stays in lastResult
            // and is returned by every later transCommand call.
            int result = driver.startDecoding(baudrate, sampleRate);
            lastResult = result;
            if (result == 1) {
                initialized = true;
            }
            Logger.info("DovilaApi", "init:" + initialized);
        } else if (initialized) {
            // Once initialized, this overload applies only a baudrate change and ignores a new
            // sample rate or modulation.
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }
        }
    }


    // 设定波特率和采样率
    // 如果baudrate不是0或3，则不允许收发命令
    public static void initSDK(int baudrate, int sampleRate) {
        Logger.info("DovilaApi", " call initSDK(" +
                baudrate
                + "," + sampleRate + ") ");

        // An interrupt during the pause is only printed, and initialization continues.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (!initialized) {
            // The baudrate is stored before setEncodeLengths because setPreLength and setEndLength
            // choose their formula from this field.
            DovilaApi.baudrate = baudrate;
            setEncodeLengths(baudrate);
            DovilaApi.sampleRate = sampleRate;
            if (driver == null) {
                driver = new DecodeManager(DovilaApi.sampleRate);
            }
            int result = driver.startDecoding(baudrate, sampleRate);
            lastResult = result;
            if (result == 1) {
                initialized = true;
            }
            Logger.info("DovilaApi", "init:" + initialized);
        } else {
            //已经初始化了就要看有没有变化
            if (DovilaApi.baudrate != baudrate) {
                //波特率有变化就改
                changeBaudrate(baudrate);
            }
            // Unlike the three-argument overload, this one also applies a differing sample rate,
            // which stops audio through changeSampleRate.
            if (DovilaApi.sampleRate != sampleRate) {
                //采样率有变化就改
                changeSampleRate(sampleRate);
            }
        }
    }

    //中途修改采样率
    public static synchronized boolean changeSampleRate(int sampleRate) {
        Logger.info("DovilaApi", " call changeSampleRate(" + sampleRate + ")");
        // If initialized, this stops the player and recorder and sets lastResult to -4. A driver
        // rejection leaves it at -4, so commands stay blocked, while success sets it to 1 without
        // restarting audio here.
        uninitAudio();
        if (driver != null) {
            DovilaApi.sampleRate = sampleRate;
            int result = driver.changeSampleRate(DovilaApi.baudrate, DovilaApi.sampleRate);
            if (result == 1) {
                lastResult = 1;

                return true;
            } else {
                lastResult = -4;
                return false;
            }
        }
        return false;
    }

    // 只设置波特率，采样率使用当前值
    public static void initSDK(int baudrate) {
        Logger.info("DovilaApi", " call initSDK(" + baudrate
                + ") ");
        if (!initialized) {
            // Same start sequence as the two-argument overload, but it uses the stored sample
            // rate.
            DovilaApi.baudrate = baudrate;
            setEncodeLengths(baudrate);
            if (driver == null) {
                driver = new DecodeManager(sampleRate);
            }
            int result = driver.startDecoding(baudrate, sampleRate);
            lastResult = result;
            if (result == 1) {
                initialized = true;
            }
            Logger.info("DovilaApi", "init:" + initialized);
        } else {
            if (DovilaApi.baudrate != baudrate) {
                changeBaudrate(baudrate);
            }
        }
    }

    /**
     * 设置发送时振幅的最大值(该值影响发送增益和噪音情况)
     *
     * @param maxAmplitude 振幅最大值
     */
    public static void setMaxAmplitude(int maxAmplitude) {
        Logger.info("DovilaApi", " call setMaxAmplitude(" + maxAmplitude
                + ") ");
        // The amplitude is cast to short, so values above 32767 wrap. For example, 40000 becomes
        // -25536 and its negation becomes 25536, which swaps the two levels.
        WaveEncoder.setHighLevel((short) (maxAmplitude));
        WaveEncoder.setLowLevel((short) (-maxAmplitude));
    }

    /**
     * 指定命令协议:有无命令前缀
     *
     * @param prefix 有前缀:<b>true</b> 关闭前缀:<b>false</b>
     */
    public static void setCmdPrefix(boolean prefix) {
        Logger.info("DovilaApi", " call setCmdPrefix(" + prefix
                + ") ");
        Config.cmdPrefix = prefix;
    }

    /**
     * 指定命令协议:有无前置绝对零载
     *
     * @param zero 是否有前置绝对零载
     */
    public static void setAbsZero(boolean zero) {
        Logger.info("DovilaApi", " call setAbsZero(" + zero + ") ");
        Config.absZero = zero;
    }

    /**
     * 是否使用波形补齐。
     *
     * @param fix 是否修正
     */
    public static void fixWave(boolean fix) {
        Logger.info("DovilaApi", " call fixWave(" + fix + ") ");
        Config.fixWave = fix;
    }

    /**
     * 设置一帧数据的最小可用振幅绝对值
     *
     * @param min 最小振幅
     */
    public static void setMinAvailableAmplitude(int min) {
        Logger.info("DovilaApi", " call setMinAvailableAmplitude(" + min + ") ");
        Config.minAvailableAmplitude = min;
    }

    /**
     * 设置录音最小缓存，大小为 arg << 10 字节
     *
     * @param arg 录音最小缓存，单位为KB
     */
    public static void setInitBufferArgs(int arg) {
        Logger.info("DovilaApi", " call setInitBufferArgs(" + arg + ") ");
        Config.initBufferArgs = arg;
    }

    /**
     * 设置AudioTrack播放缓存系数，即原缓存大小 * arg
     *
     * @param arg AudioTrack播放缓存系数
     */
    public static void setInitTrackBufferArgs(int arg) {
        Logger.info("DovilaApi", " call setInitTrackBufferArgs(" + arg + ") ");
        Config.initTrackBufferArgs = arg;
    }

    /**
     * 返回SDK版本号
     *
     * @return SDK版本号
     */
    public static String getSdkVersion() {
        return "V3.00.00" + ".R3430";
    }

    /**
     * 开启debug模式
     *
     * @param debugMode 是否开启
     */
    public static void debugModel(boolean debugMode) {
        Config.debugMode = debugMode;
    }

    /**
     * 开启debug模式，选择log记录方式
     *
     * @param debugMode  是否开启
     * @param saveToFile 是否保存为文件
     * @param printLog   是否打印日志
     */
    public static void debugModel(boolean debugMode, boolean saveToFile, boolean printLog) {
        Logger.info("DovilaApi", " call debugModel(" + debugMode + "," + saveToFile
                + "," + printLog + ") ");
        Config.debugMode = debugMode;
        // With both flags false, fileSaveMode keeps its previous value and only debugMode changes.
        if (saveToFile && printLog) {
            Config.fileSaveMode = Config.MODE_BOTH;
        } else if (saveToFile) {
            Config.fileSaveMode = Config.MODE_FILE;
        } else if (printLog) {
            Config.fileSaveMode = Config.MODE_DEBUG;
        }
    }

    //文件保存版本
    public static void debugFile(boolean debugMode, boolean saveToFile,
                                 boolean printLog, boolean boolLocatFile,
                                 String strPath) {
        Logger.info("DovilaApi", " call debugModel(" + debugMode + ","
                + saveToFile + "," + printLog + "," + boolLocatFile + ","
                + strPath + ") ");
        Config.debugMode = debugMode;
        if (saveToFile && printLog) {
            Config.fileSaveMode = Config.MODE_BOTH;
        } else if (saveToFile) {
            Config.fileSaveMode = Config.MODE_FILE;
        } else if (printLog) {
            Config.fileSaveMode = Config.MODE_DEBUG;
        }
        // After the same mode selection as debugModel, the path is stored in ByteUtils.tag.
        ByteUtils.tag = strPath;
    }

    // 设置编码的pw和preamble
    private static void setEncodeLengths(int baudrate) {
        Logger.info("DovilaApi", " call setEncodePreLength(" + baudrate
                + ") ");
        // Re-applies the stored pulse widths, so preambleBits and silenceUnits are recomputed with
        // the formula for the current baudrate field.
        setPreLength(WaveEncoder.pulseWidthA);
        setEndLength(WaveEncoder.pulseWidthB);
    }

    public static void initAudio() {
        Logger.info("DovilaApi", " call initAudio()");
        // Does nothing before a successful initSDK. Otherwise it rebuilds any released player and
        // recorder and unblocks sendCommand by setting lastResult to 1.
        if (initialized) {
            Logger.info("DovilaApi", "Do initSDK!");
            AudioUtils.startAudio();
            lastResult = 1;
        }
    }

    public static void uninitAudio() {
        Logger.info("DovilaApi", " call uninitAudio()");
        if (initialized) {
            Logger.info("DovilaApi", "Do uninitSDK!");
            AudioUtils.stopAudio();
            // Clears the decoder's retry count and moves lastUpdateTime back by Config.timeout, so
            // the time since the last update already equals the timeout.
            driver.retriesLeft = 0;
            AudioUtils.lastUpdateTime = SystemClock.elapsedRealtime() - Config.timeout;
            lastResult = -4;
        }
    }

    /**
     * Shares the class lock with changeSampleRate and sendCommand, so a baudrate change cannot
     * overlap a transceive. The stored baudrate and encoder lengths change only when the driver
     * accepts the new value at the current sample rate.
     */
    public static synchronized boolean changeBaudrate(int newBaudrate) {
        Logger.info("DovilaApi", " call changeBaudrate(" + newBaudrate + ")");
        if (driver != null) {
            if (driver.changeBaudrate(newBaudrate, sampleRate)) {
                DovilaApi.baudrate = newBaudrate;
                setEncodeLengths(newBaudrate);
                return true;
            }
            return false;
        }
        return false;
    }

    public static void setTimeOut(int time) {
        Logger.info("DovilaApi", " call setTimeOut(" + time + ")");
        Config.timeout = time;
    }

    public static void setPlayDelay(int time) {
        Config.playDelay = time;
    }

    public static void setFileSaveMode(int fileSaveMode) {
        Logger.info("DovilaApi", " call setFileSaveMode(" + fileSaveMode + ")");
        Config.fileSaveMode = fileSaveMode;
    }

    public static void registerFileUtils(Class classAuthInterface) {
        Logger.info("DovilaApi", " call registerFileUtils(" + classAuthInterface + ")");
        FileUtilsReflector.register(classAuthInterface);
    }

    public static int transCommand(byte[] sendCMD, int cmdLen, byte[] recACK) {
        Logger.info("DovilaApi", " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return sendCommand(sendCMD, cmdLen, recACK, 0);
    }

    public static int transCommand(byte[] cmd, int cmdLen, byte[] resBuf,
                                   int baudrate) {
        return sendCommand(cmd, cmdLen, resBuf, baudrate);
    }

    // 从文件解码，解码期间关闭命令前缀
    public static int decodeFromFile(String filePath, byte[] resBuf) {
        // The source is switched to file input (type 1) for one transCommand with a one-byte
        // command, then back to type 0. The prefix is cleared for that call and restored only if
        // it was on before.
        byte[] cmdname = new byte[1];
        boolean hadPrefix = false;

        if (Config.cmdPrefix) {
            hadPrefix = true;
            Config.cmdPrefix = false;
        }

        AudioSource.openFile(filePath);
        AudioSource.setSourceType(1);
        int status = transCommand(cmdname, 1, resBuf);
        if (hadPrefix) {
            Config.cmdPrefix = true;
        }
        AudioSource.setSourceType(0);
        return status;
    }


    // ------------核心方法
    private synchronized static int sendCommand(byte[] cmdBuf, int cmdLen,
                                                byte[] resBuf, int baudrate) {
        Logger.info("DovilaApi", " call transCommand(byte[] cmd, int cmdLen,"
                + "byte[] resBuf, int baudrate, long timeout)");
        // Before any successful start this returns -9; after uninitAudio it returns -4.
        if (lastResult != 1) {
            return lastResult;
        }
        int length = 0;
        // Supported pairs are baudrate 0 at 44100, 22050 or 11025, and baudrate 3 only at 44100.
        // For example, baudrate 3 at 22050 returns -5, as does any other baudrate.
        boolean supported = false;
        // 检查波特率与当前采样率是否匹配
        switch (DovilaApi.baudrate) {
            case 0:
                if (sampleRate == 44100
                        || sampleRate == 22050
                        || sampleRate == 11025) supported = true;
                break;
            case 3:
                if (sampleRate == 44100) supported = true;
            default:
                break;
        }
        if (!supported) return -5;

        Logger.info("DovilaApi", "send->"
                + ByteUtils.toHex(cmdBuf, cmdBuf.length));
        // The check above and the driver use the stored baudrate, not the argument; the driver
        // gets a 3000 timeout. The result is the received length.
        length = driver
                .transceive(cmdBuf, cmdLen, resBuf, DovilaApi.baudrate, 3000);
        Logger.info("DovilaApi", "receive->"
                + ByteUtils.toHex(resBuf, length));
        return length;
    }

    /**
     * 设置前导码长度，用于匹配不同的编码实现
     *
     * @param microseconds 前导码长度
     */
    public static void setPreLength(int microseconds) {
        Logger.info("DovilaApi", " call setPreLength(" + microseconds + ") ");
        // Example: 100 gives preambleBits 184 at baudrate 0 and 735 at baudrate 3, while other
        // baudrates only store pulseWidthA. Integer division truncates, so 99 gives 18216 / 100 =
        // 182 at baudrate 0.
        WaveEncoder.pulseWidthA = microseconds;
        if (baudrate == 0) {
            WaveEncoder.preambleBits = (microseconds * 184) / 100;
        } else if (baudrate == 3) {
            WaveEncoder.preambleBits = microseconds * 735 / 100;
        }
    }

    /**
     * 设置结束码长度，用于匹配不同的编码实现
     *
     * @param microseconds 结束码长度
     */
    public static void setEndLength(int microseconds) {
        Logger.info("DovilaApi", " call setEndLength(" + microseconds + ") ");
        // Same scaling for the end length: 100 gives silenceUnits 184 at baudrate 0 or 735 at
        // baudrate 3.
        WaveEncoder.pulseWidthB = microseconds;
        if (baudrate == 0) {
            WaveEncoder.silenceUnits = microseconds * 184 / 100;
        } else if (baudrate == 3) {
            WaveEncoder.silenceUnits = microseconds * 735 / 100;
        }
    }
}
