/*
 * Wraps the static DovilaApi audio-channel driver in a single static facade: the static
 * initializer turns logging on and sets up the SDK, transCommand sends a command and joins chained
 * reply chunks into one result, and runAutoCheck probes the device at the high and then the low
 * rate. The fields baudrate, sampleRate, deviceReady and executor are shared static state that
 * these methods update. handleHeadSet ties them together: on plug-in it raises the music volume
 * and blocks on a HeadSetCheckTask run on the one-thread executor, and on unplug it stops that
 * executor and releases audio. Most remaining public methods forward one setting to DovilaApi,
 * catch any exception and report success as a boolean.
 */
package com.cylalix.audio.driver.II;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.II.DovilaConfig;
import com.cylalix.audio.driver.core.II.DovilaApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 音频运行环境初始化的入口。<p>
 *
 * 初始化音频设备环境。<br/>
 * 自动配置通道设备，检测设备，控制设备发送数据和接收数据。<br/>
 * 对外接口函数请参考，{@link DovilaSDKInterface#transCommand(byte[], int, byte[])}<br/>
 *
 */
public class DovilaSDKInterface {

    public static final String TAG = "DovilaSDKInterface";

    /**
     * 自动检测的广播action。<br/>
     *
     */
    public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
    /**
     * Dovila状态的intent key。<br/>
     *
     */
    public static final String STATE_KEY = "Dovila State";
    /**
     * 耳机插拔状态的intent key。<br/>
     *
     */
    public static final String HEADSET_STATE_KEY = "Headset Plug State";

    /**
     * Cached rate code, not read back from the device: only initDovilaSDK, applyBaudrate,
     * changeBaudrate and runAutoCheck write it, so getBaudrate reflects the last value set through
     * this class.
     */
    private static int baudrate = 3;
    private static int sampleRate = 44100;
    /**
     * Read only by autoConfig; while true, autoConfig forwards each rate switch to DovilaConfig.
     */
    private static boolean autoConfigEnabled = true;
    private static boolean autoCheckEnabled = true;

    /**
     * Negative codes that transCommand returns before anything is sent, so they can never be
     * mistaken for the positive length of a successful reply.
     */
    public static final int ERR_CMD_NULL = -11;
    public static final int ERR_RES_NULL = -12;
    public static final int ERR_LEN = -13;

    public static final int ERR_RESERVED_14 = -14;
    public static final int ERR_RESERVED_15 = -15;

    /**
     * The only two codes applyBaudrate accepts; runAutoCheck tries HIGH first and falls back to
     * LOW.
     */
    public static final int BAUDRATE_LOW = 0;
    public static final int BAUDRATE_HIGH = 3;

    /**
     * Each rate is half the one above it: 44100, 22050, 11025.
     */
    public static final int SAMPLE_RATE_HIGH = 44100;
    public static final int SAMPLE_RATE_MID = 22050;
    public static final int SAMPLE_RATE_LOW = 11025;

    /**
     * Set true after a probe that ends in 0x90 0x00 and false after any failed probe; runAutoCheck
     * leaves it untouched when the check is switched off.
     */
    protected static boolean deviceReady = false;

    static {
        // Logging is switched on before the SDK init, so the debug lines that initDovilaSDK writes
        // go through an enabled Logger.
        setLog(true);
        initDovilaSDK();
    }

    /**
     * Code 3 (14700) at 44100 Hz, command prefix on, file save mode 0. The static block runs it
     * once; AudioAgent calls it by reflection each time it takes this driver.
     */
    public static void initDovilaSDK() {
        Logger.debug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
        // The cached fields are set before initSDK so that getBaudrate and getSampleRate match the
        // values handed to the SDK.
        baudrate = BAUDRATE_HIGH;
        sampleRate = SAMPLE_RATE_HIGH;
        DovilaApi.initSDK(baudrate, sampleRate);
        DovilaApi.setCmdPrefix(true);
        // Turns SDK debug back on on every call, even after setLog(false); Logger itself is not
        // re-enabled here.
        DovilaApi.debugModel(true);

        // 设置文件保存模式
        DovilaApi.setFileSaveMode(0);
        Logger.debug(TAG, "initDovilaSDK() finished.");
    }

    /**
     * Turns runAutoCheck on or off; while off it returns RESULT_TIMEOUT without sending.
     */
    public static void setAutoCheck(boolean enabled) {
        autoCheckEnabled = enabled;
    }


    /**
     * 下发指令的上层接口。<br/>
     *
     * @param cmd  发送的指令
     * @param cmdLen  发送的数量
     * @param res  结果容器
     * @return  返回数据长度
     *
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
        Logger.debug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
        // Minimum sizes are checked as well as null: cmd needs at least 5 bytes and res at least
        // 250 (40 + 210), so a non-null res of 249 bytes still gets ERR_RES_NULL.
        if (cmd == null || cmd.length < 5) {
            Logger.error(TAG, "cmd is null, or too short.");
            return ERR_CMD_NULL;
        }
        if (res == null || res.length < 40 + 210) {
            Logger.error(TAG, "res is null, or too short.");
            return ERR_RES_NULL;
        }
        // Checked after both arrays, so a null cmd reports ERR_CMD_NULL whatever cmdLen is.
        if (cmdLen <= 0 || cmdLen > cmd.length) {
            Logger.error(TAG, "cmdLen is less than 0, or larger than length of cmd.");
            return ERR_LEN;
        }

        // Write offset into res; it grows by each chunk's payload across the rounds of the loop.
        int loc = 0;
        int lenOfRes;
        byte[] bytTmp;
        while (true) {
            // A fresh 300-byte buffer for each round, so no bytes from an earlier reply remain in
            // it.
            bytTmp = new byte[300];
            lenOfRes = DovilaApi.transCommand(cmd, cmdLen, bytTmp);
            Log.d(TAG, "complete Dovila Api transCommand...");

            // A non-positive driver result is returned unchanged, even when earlier rounds have
            // already copied chunks into res.
            if (lenOfRes <= 0) {
                return lenOfRes;
            }

            // 以0x88 0x81结尾时，其前两个字节为后续数据的长度
            if (lenOfRes >= 4 && bytTmp[lenOfRes - 2] == (byte) 0x88 && bytTmp[lenOfRes - 1] == (byte) 0x81) {
                // Big-endian length, both bytes read as unsigned, so it is never negative.
                // Example: 0x01 0x2C gives 300.
                int dateLen = ((bytTmp[lenOfRes - 4] & 0xFF) << 8) | (bytTmp[lenOfRes - 3] & 0xFF);

                // Strips the four trailer bytes (two length bytes plus 0x88 0x81); for example, a
                // 20-byte reply leaves 16 payload bytes.
                lenOfRes -= 4;
                // A zero length marks the last chunk. count < 0 means the payload fits. Example:
                // loc 240, payload 16, res 250 gives count 6, so only 10 bytes are copied and 250
                // is returned.
                if (dateLen == 0) {
                    int count = lenOfRes + loc - res.length;
                    if (count < 0) {
                        System.arraycopy(bytTmp, 0, res, loc, lenOfRes);
                        return lenOfRes + loc;
                    } else {
                        System.arraycopy(bytTmp, 0, res, loc, res.length - loc);
                        return res.length;
                    }
                }
                // Reached for every non-zero length, because dateLen is built from unsigned bytes:
                // the chunk is stored and a continuation command is sent in the next round.
                if (dateLen > 0) {
                    // When the chunk fills res or would overrun it, the bytes that fit are copied
                    // and res.length is returned without asking for further chunks.
                    int count = loc + lenOfRes - res.length;
                    if (count < 0) {
                        System.arraycopy(bytTmp, 0, res, loc, lenOfRes);
                    } else {
                        System.arraycopy(bytTmp, 0, res, loc, res.length - loc);
                        return res.length;
                    }

                    loc += lenOfRes;

                    // Only the local reference is replaced, so the caller's cmd array is left
                    // unchanged. Every later round sends this 5-byte command F0 80 00 00 len.
                    cmd = new byte[5];
                    cmdLen = 5;
                    cmd[0] = (byte) (0xF0);
                    cmd[1] = (byte) (0x80);
                    cmd[2] = (byte) 0x00;
                    cmd[3] = (byte) 0x00;
                    // The cast keeps only the low 8 bits of the length; for example, 300 (0x012C)
                    // becomes 0x2C.
                    cmd[4] = (byte) dateLen;

                    continue;
                }
                continue;
            }

            // A reply without the 0x88 0x81 trailer ends the exchange and is copied at loc, as far
            // as res has room; the total is returned.
            lenOfRes = Math.min(lenOfRes, res.length - loc);
            System.arraycopy(bytTmp, 0, res, loc, lenOfRes);
            return loc + lenOfRes;
        }
    }

    /**
     * 设置波特率。<br/>
     *
     * 设置设备的通信速率，由{@link DovilaSDKInterface#runAutoCheck(Context)}调用。<br/>
     *
     * @param baudrate  波特率
     * @return  true表示成功，false表示失败
     *
     */
    private static boolean applyBaudrate(int baudrate) {
        Logger.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
        // Any other code, for example 1, returns false without calling DovilaApi.
        if (baudrate != BAUDRATE_LOW && baudrate != BAUDRATE_HIGH) {
            Logger.error(TAG, "Wrong baudrate.");
            return false;
        }
        if (DovilaApi.changeBaudrate(baudrate)) {
            Logger.debug(TAG, "Change baudrate success.");
            // The cached rate changes only after DovilaApi accepts the switch.
            DovilaSDKInterface.baudrate = baudrate;
            return true;
        } else {
            Logger.error(TAG, "Change baudrate failed.");
            return false;
        }
    }

    /**
     * 获取当前波特率。<br/>
     *
     * @return  返回当前波特率
     *
     */
    public static int getBaudrate() {
        // Returns the cached code, with no query to the device.
        return baudrate;
    }

    /**
     * 获取当前采样率。<br/>
     *
     * @return  返回当前采样率
     *
     */
    public static int getSampleRate() {
        return sampleRate;
    }

    /**
     * 初始化音频设备。<br/>
     *
     * 初始化下发指令前的环境参数。<br/>
     */
    public static void initAudio() {
        // HeadSetCheckTask calls uninitAudio and then this method before probing, so the channel
        // is rebuilt on each plug-in.
        DovilaApi.initAudio();
    }

    /**
     * 释放音频设备。<br/>
     *
     * 释放音频通道设备。<br/>
     */
    public static void uninitAudio() {
        // handleHeadSet calls this on unplug, after it has stopped the executor.
        DovilaApi.uninitAudio();
    }

    /**
     * Dovila SDK日志开启接口<br/>
     *
     * @param enabled   true表示开启日志，false表示关闭日志。
     *
     */
    public static void setLog(boolean enabled) {
        // Switches SDK debug output and Logger on or off together.
        if (enabled) {
            DovilaApi.debugModel(true);
            Logger.enable();
        } else {
            DovilaApi.debugModel(false);
            Logger.disable();
        }
    }

    /**
     * 按波特率自动配置设备，自动配置关闭时不做任何事。<br/>
     *
     * @param baudrate  波特率
     * @param context   上下文对象
     *
     */
    private static void autoConfig(int baudrate, Context context) {
        // When disabled, it returns before logging anything.
        if (!autoConfigEnabled) {
            return;
        }
        Logger.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
        DovilaConfig.autoConfig(baudrate, context);
    }

    /**
     * 先以高波特率、再以低波特率发送检测指令检测设备。<br/>
     *
     * @param context   上下文对象
     * @return  RESULT_SUCCESS表示检测成功，RESULT_FAILED表示检测失败，检测关闭时返回RESULT_TIMEOUT
     *
     */
    static int runAutoCheck(Context context) {
        // RESULT_TIMEOUT doubles as the "check disabled" result; no command is sent and
        // deviceReady keeps its value.
        if (!autoCheckEnabled) {
            return RESULT_TIMEOUT;
        }
        Logger.debug(TAG, "Call DovilaSDKInterface.autoCheck().");
        // The probe goes straight to DovilaApi.transCommand rather than this class's transCommand,
        // so no chained chunks are joined; the probe counts as a success when the reply ends in
        // 0x90 0x00.
        byte[] cmd = {(byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00};
        int len;
        byte[] res = new byte[260];


        // If switching to the high rate fails, the check ends at once and the low rate is not
        // tried.
        if (!applyBaudrate(BAUDRATE_HIGH)) {
            deviceReady = false;
            return RESULT_FAILED;
        }
        autoConfig(BAUDRATE_HIGH, context);

        // The 1000 ms timeout stays in force after this method returns; HeadSetCheckTask sets it
        // back to 3000 afterwards.
        DovilaApi.setTimeOut(1000);
        // len >= 2 is tested first, so a short or non-positive result never leads to reading
        // res[len - 2].
        if ((len = DovilaApi.transCommand(cmd, cmd.length, res)) >= 2 && res[len - 1] == 0x00 && res[len - 2] == (byte) 0x90) {
            Logger.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
            deviceReady = true;
            baudrate = BAUDRATE_HIGH;
            return RESULT_SUCCESS;
        }

        // Fallback: the same probe is sent again at the low rate.
        if (!applyBaudrate(BAUDRATE_LOW)) {
            deviceReady = false;
            return RESULT_FAILED;
        }
        autoConfig(BAUDRATE_LOW,context);

        DovilaApi.setTimeOut(1000);
        if ((len = DovilaApi.transCommand(cmd, cmd.length, res)) >= 2 && res[len - 1] == 0x00 && res[len - 2] == (byte) 0x90) {
            Logger.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
            deviceReady = true;
            baudrate = BAUDRATE_LOW;
            return RESULT_SUCCESS;
        }

        // On this path the low rate stays in force.
        Logger.error(TAG, "autoCheck() failed. Current baudrate = 3675.");
        deviceReady = false;
        return RESULT_FAILED;
    }

    /**
     * 发送指令，并检查返回是否以0x90 0x00结尾。<br/>
     *
     * @param cmd         发送的指令
     * @param res         结果容器
     * @param successMsg  成功时打印的日志
     * @return  RESULT_SUCCESS表示成功，RESULT_FAILED表示失败
     *
     */
    protected static int sendAndVerify(byte[] cmd, byte[] res, String successMsg) {
        int len;
        // Sends the whole cmd array (cmd.length) and sets no timeout of its own; the result and
        // deviceReady follow the same 0x90 0x00 rule as runAutoCheck.
        if ((len = DovilaApi.transCommand(cmd, cmd.length, res)) >= 2 && res[len - 1] == 0x00 && res[len - 2] == (byte) 0x90) {
            Logger.debug(TAG, successMsg);
            deviceReady = true;
            return RESULT_SUCCESS;
        }

        deviceReady = false;
        return RESULT_FAILED;
    }

    /**
     * 处理耳机插拔。接入时把音乐音量调到最大并在后台检测设备，拔出时停止检测并释放音频。<br/>
     *
     * @param context   上下文对象
     * @param connected 是否接入<br/>
     *
     */
    public static boolean handleHeadSet(Context context, boolean connected) {
        try {
            Logger.debug(TAG, "handleHeadSet to "+connected);
            if (connected) {
                // Music-stream volume is raised to its maximum, with flags 0, so no volume UI flag
                // is passed.
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
                Logger.debug(TAG, "Set music volumn to max.");
                // After an unplug has shut the pool down, a new one-thread pool replaces it, so a
                // later plug-in can still submit a check.
                if (executor.isShutdown()) {
                    executor = Executors.newFixedThreadPool(1);

                }

                // Prepares a Looper for the calling thread if it has none; the check itself runs
                // on the executor thread.
                if(Looper.myLooper() == null)
                {
                    Looper.prepare();
                }

                // future.get blocks the caller until the task ends, which takes at least its 1500
                // ms sleep plus the probes. Exceptions thrown by get are caught below.
                Future future = executor.submit(new HeadSetCheckTask(context));
                if ((Boolean) future.get()) {
                    Logger.error(TAG, "handleHeadSet() success.");
                    return true;
                } else {
                    Logger.error(TAG, "handleHeadSet() failed.");
                    return false;
                }
            } else {
                // shutdownNow interrupts a check that is still running; its sleep then throws, and
                // the task rethrows that exception. On unplug this method returns true.
                executor.shutdownNow();
                uninitAudio();
            }
            return true;
        } catch (Throwable thrown) {
            // Rethrows the same throwable, unwrapped, even when it is checked; the return type
            // only lets the compiler see that this is a throw.
            throw DovilaSDKInterface.<RuntimeException>sneakyThrow(thrown);
        }
    }

    /**
     * Results of runAutoCheck and sendAndVerify, which HeadSetCheckTask maps to true or false.
     */
    protected static final int RESULT_TIMEOUT = 1000;
    protected static final int RESULT_FAILED = 1001;
    protected static final int RESULT_SUCCESS = 1002;

    /**
     * One thread, so headset checks run one at a time in the order they are submitted.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);


    public static String readConfig(Context context) {
        // Returns whatever DovilaConfig reports as the stored config version.
        return DovilaConfig.getConfigVersion(context);
    }

    /**
     * 按指定的配置文件配置设备。<br/>
     *
     * @param assetsName   配置文件名
     * @param iType        配置类型
     * @param context      上下文对象
     *
     */
    public static void writeConfig(String assetsName, int iType, Context context) {
        DovilaConfig.configureFromXml(assetsName, iType, context);
    }


    /**
     * 改变波特率
     */
    public static boolean changeBaudrate(int baudrate) {
        try {
            // Unlike applyBaudrate, there is no range check. The result is false when the call
            // throws or DovilaApi refuses the rate; the cached value then stays unchanged.
            if ( DovilaApi.changeBaudrate(baudrate)) {
                DovilaSDKInterface.baudrate = baudrate;

            } else {
                Logger.error(TAG, "Fail: DovilaApi refused baudrate " + baudrate);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
            return false;
        }
        Logger.info(TAG, "Success:change baudrate to " + baudrate);
        return true;
    }

    /**
     * 改变采样率
     */
    public static boolean changeSampleRate(int sampleRate)
    {
        try {
            // The result is false when the call throws or DovilaApi refuses the rate; the cached
            // rate then stays unchanged.
            if (DovilaApi.changeSampleRate(sampleRate)){
                DovilaSDKInterface.sampleRate = sampleRate;

            } else {
                Logger.error(TAG, "Fail: DovilaApi refused samplerate " + sampleRate);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
            return false;
        }
        Logger.info(TAG, "Success:change samplerate to "  + sampleRate);
        return true;
    }

    /**
     * 调试用wav文件保存接口，
     * 调用{@link DovilaApi#debugFile(boolean, boolean, boolean, boolean, String)}方法。
     *
     * @param all       是否保存所有wav文件
     * @param first     第一次下发指令时是否保存
     * @param second    第二次下发指令时是否保存
     * @param origlen   是否保存原始长度的文件
     * @param wavPath   wav文件保存位置
     *
     */
    public static void debugFile(boolean all, boolean first, boolean second, boolean origlen, String wavPath) {
        try {
            // Exceptions are printed and swallowed; the caller gets no signal of failure.
            DovilaApi.debugFile(all, first, second, origlen, wavPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 调试日志开关，
     * 调用{@link DovilaApi#debugModel(boolean, boolean, boolean)}方法。
     *
     * @param normal    普通日志开关
     * @param error     错误日志开关
     * @param pid       进程号开关
     *
     */
    public static void debugModel(boolean normal, boolean error, boolean pid)

    {
        try {
            DovilaApi.debugModel(normal, error, pid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调试日志总开关，
     * 调用{@link DovilaApi#debugModel(boolean)}方法。
     *
     * @param allOpenOrNot   true:打开所有日志，false:关闭所有日志
     *
     */
    public static void debugModel(boolean allOpenOrNot) {
        try {
            DovilaApi.debugModel(allOpenOrNot);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 波形修复接口，
     * 调用{@link DovilaApi#fixWave(boolean)}方法。
     *
     * @param boo    是否修复波形
     * @return  调用成功返回true，失败返回false
     */
    public static boolean fixWave(boolean boo){
        try {
            // DovilaApi's own result is not read, so true means only that no exception was thrown.
            DovilaApi.fixWave(boo);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * 获取SDK版本号，调用{@link DovilaApi#getSdkVersion()}方法。
     * @return  SDK版本号，失败时为空字符串
     */
    public static String getSdkVersion() {
        // This empty default is what the caller gets if the SDK call throws.
        String sdkVersion = "";

        try {
            sdkVersion = DovilaApi.getSdkVersion();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
        }
        return sdkVersion;
    }



    /**
     * 初始化SDK，调用{@link DovilaApi#initSDK(int, int)}方法。
     * @param baudrate  波特率
     * @param sampleRate 采样率
     * @return 初始化成功返回true,失败返回false
     */
    public static boolean initSDK(int baudrate, int sampleRate) {
        try {
            // Unlike initDovilaSDK, this leaves the cached baudrate and sampleRate as they were,
            // so the getters can disagree with the SDK afterwards.
            DovilaApi.initSDK(baudrate, sampleRate);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
            return false;
        }
        Logger.info(TAG, "Success: InitSDK Success, baudrate = " + baudrate + ", samplerate = " + sampleRate);
        return true;
    }

    public static boolean registerFileUtils(Class wavFile)
    {
        try {
            // false is returned only when this call throws.
            DovilaApi.registerFileUtils(wavFile);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
            return false;

        }
        Logger.info(TAG, "Success: RegisterFileUtils Success");
        return true;
    }


    public static void setAbsZero(boolean value)
    {
        try
        {
            // Errors are printed and swallowed; nothing is reported back to the caller.
            DovilaApi.setAbsZero(value);
        }catch(Exception e )
        {
            e.printStackTrace();
        }
    }


    /**
     * 设置是否添加指令前缀;
     * 调用{@link DovilaApi#setCmdPrefix(boolean)}方法。
     *
     * @param iscmd    true:加;false:不加
     */
    public static boolean setCmdPrefix(boolean iscmd) {
        try {
            // HeadSetCheckTask switches the prefix off for its probe and back on afterwards,
            // overriding whatever was set here.
            DovilaApi.setCmdPrefix(iscmd);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            return false;
        }
        Logger.info(TAG, "Success: Set CmdPrefix to " + iscmd);
        return true;
    }


    /**
     * 设置文件保存模式;
     * 调用{@link DovilaApi#setFileSaveMode(int)}方法。
     */
    public static boolean setFileSaveMode( int mode) {
        try {
            DovilaApi.setFileSaveMode(mode);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
            return false;
        }
        Logger.info(TAG, "Success: set FileSaveMode to " + mode);
        return true;
    }


    /**
     * 设置AudioTrack的buffer参数，并重新初始化音频;
     * 调用{@link DovilaApi#setInitTrackBufferArgs(int)}方法。
     * @param iCount buffer参数
     *
     */
    public static boolean setAudioTrackBuffer(int iCount)
    {
        try {
            // The new size is set first, then audio is released and rebuilt so that it takes
            // effect; if initAudio throws, audio stays released and false is returned.
            DovilaApi.setInitTrackBufferArgs(iCount);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
            return false;
        }
        Logger.info(TAG, "Success: set AudioTrackBuffer to " + iCount);
        return true;
    }


    /**
     * 设置AudioRecord的buffer参数，并重新初始化音频;
     * 调用{@link DovilaApi#setInitBufferArgs(int)}方法。
     * @param iCount buffer参数
     *
     */
    public static boolean setAudioRecordBuffer(int iCount)
    {
        try {
            // Same order as setAudioTrackBuffer: set the argument, release audio, then rebuild it.
            DovilaApi.setInitBufferArgs(iCount);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
            return false;
        }
        Logger.info(TAG, "Success: set AudioRecordBuffer to " + iCount);
        return true;
    }

    /**
     * 设置前置长度接口;
     * 调用{@link DovilaApi#setPreLength(int)}方法。
     * @param length 前置长度
     *
     */
    public static boolean setPreLength(int length) {
        try {
            DovilaApi.setPreLength(length);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
            return false;
        }
        Logger.info(TAG, "Success: set setPreLength to " + length);
        return true;
    }

    /**
     * 设置后置长度接口;
     * 调用{@link DovilaApi#setEndLength(int)}方法。
     * @param length 后置长度
     *
     */
    public static boolean setEndLength(int length) {
        try {
            DovilaApi.setEndLength(length);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
            return false;
        }
        Logger.info(TAG, "Success: set setEndLength to " + length);
        return true;
    }

    /**
     * 设置延时播放接口;
     * 调用{@link DovilaApi#setPlayDelay(int)}方法。
     * @param delay 延时
     *
     */

    public static boolean setPlayDelay(int delay) {
        try {
            DovilaApi.setPlayDelay(delay);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
            return false;
        }
        Logger.info(TAG, "Success: set PlayDelay to " + delay);
        return true;
    }

    /**
     * 设置最大振幅;
     * 调用{@link DovilaApi#setMaxAmplitude(int)}方法。
     * @param amplitude 振幅
     *
     */
    public static boolean setMaxAmplitude(int amplitude) {
        try {
            DovilaApi.setMaxAmplitude(amplitude);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
            return false;
        }
        Logger.info(TAG, "Success: set MaxAmplitude to " + amplitude);
        return true;
    }

    /**
     * 设置最小有效振幅;
     * 调用{@link DovilaApi#setMinAvailableAmplitude(int)}方法。
     * @param amplitude 最小振幅
     *
     */
    public static boolean setMinAvailableAmplitude(int amplitude) {
        try {
            DovilaApi.setMinAvailableAmplitude(amplitude);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
            return false;
        }
        Logger.info(TAG, "Success: set MinAvailableAmplitude to " + amplitude);
        return true;
    }

    /**
     * 设置超时时间接口;
     * 调用{@link DovilaApi#setTimeOut(int)}方法。
     * @param timeout 超时时间
     *
     */
    public static boolean setTimeOut(int timeout) {
        try {
            // runAutoCheck replaces this with 1000 ms for each probe, and HeadSetCheckTask then
            // sets 3000.
            DovilaApi.setTimeOut(timeout);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
            return false;
        }
        Logger.info(TAG, "Success: set Timeout to " + timeout);
        return true;
    }

    /**
     * 设置录音buffer参数;
     * 调用{@link DovilaApi#setInitBufferArgs(int)}方法。
     * @param iCount buffer参数
     *
     */
    public static boolean setInitBufferArgs(int iCount) {
        try {
            // Unlike setAudioRecordBuffer, this does not release and rebuild audio.
            DovilaApi.setInitBufferArgs(iCount);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
            return false;
        }
        Logger.info(TAG, "Success: setInitBuffer ");
        return true;
    }


    /**
     * 设置播放buffer参数;
     * 调用{@link DovilaApi#setInitTrackBufferArgs(int)}方法。
     * @param iCount buffer参数
     *
     */
    public static boolean setInitTrackBufferArgs(int iCount) {
        try {
            // Unlike setAudioTrackBuffer, audio is not released and rebuilt here.
            DovilaApi.setInitTrackBufferArgs(iCount);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
            return false;
        }
        Logger.info(TAG, "Success: setInitTrackBuffer ");
        return true;
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the unchecked cast performs no check at run time and the
        // original throwable is thrown as it is.
        throw (T) thrown;
    }
}
