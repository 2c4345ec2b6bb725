/*
 * Sends commands to a device over the audio channel through the static DovilaApi, and keeps the
 * chosen baudrate mode and sample rate in static fields. The static initializer turns logging on
 * and applies the 14700/44100 setup before any other method runs. transCommand joins multi-part
 * replies by sending a follow-up request while a reply ends with a length and the 0x88 0x81
 * marker. On plug-in, handleHeadSet runs HeadsetCheckTask on a one-thread executor and blocks
 * until it ends. That task calls autoCheck4, which probes at 14700, then at 3675, and records the
 * outcome in autoCheckPassed. Most of the remaining methods forward one setting to DovilaApi and
 * report through a boolean whether it threw.
 */
package com.cylalix.audio.driver.III;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.III.DovilaConfig;
import com.cylalix.audio.driver.core.III.DovilaApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 本类是调用Dovila3.x系列的SDK(DovilaApi.java文件）时的接口类。
 */

public class DovilaSDKInterface{

    public static final String TAG = "DovilaSDKInterface";

    public static final String ACTION_AUTO_CHECK = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";

    public static final String STATE_ACTION = "Dovila State";

    public static final String HEADSET_PLUG_STATE_ACTION = "Headset Plug State";

    /**
     * Error codes are negative, so callers of transCommand can tell them apart from reply lengths,
     * which are positive.
     */
    public static final int ERR_CMD_NULL = -0x0B;  // cmd is null, or too short

    public static final int ERR_RES_NULL = -0x0C; // res is null, or too short

    public static final int ERR_CMD_LEN = -0x0D;  // cmdLen out of range

    public static final int ERR_CODE_14 = -0x0E;

    public static final int ERR_CODE_15 = -0x0F;

    /**
     * These are mode codes passed to DovilaApi.changeBaudrate, not bit rates: 3675 is mode 0 and
     * 14700 is mode 3.
     */
    public static  final int BAUDRATE_3675 = 0;             // 3675低波特率模式
    public static  final int BAUDRATE_14700 = 3;            // 14700高波特率模式

    public static  final int SAMPLE_RATE_44100 = 44100;     // 44100的采样率标识
    public static  final int SAMPLE_RATE_22050 = 22050;     // 22050的采样率标识
    public static  final int SAMPLE_RATE_11025 = 11025;     // 11025的采样率标识

    /**
     * Holds the last mode that DovilaApi accepted. It is written by applyBaudrate, changeBaudrate
     * and autoCheck4, and initDovilaSDK resets it.
     */
    private static int currentBaudrate = BAUDRATE_14700;
    private static int currentSampleRate = SAMPLE_RATE_44100;

    private static boolean autoConfigEnabled = true;        // 是否开启自动配置，默认开启
    /**
     * When this is false, autoCheck4 returns RESULT_DISABLED at once without sending anything to
     * the device.
     */
    private static boolean autoCheckEnabled = true;        // 是否开启自动检测，默认开启
    /**
     * autoCheck4 and sendCheckCommand overwrite this on every check, so it reflects only the most
     * recent probe.
     */
    protected static boolean autoCheckPassed = false;        // 记录auto check状态
    /**
     * A single worker runs headset checks one at a time. handleHeadSet shuts it down on unplug and
     * replaces it on the next plug-in.
     */
    private static ExecutorService executor =  Executors.newFixedThreadPool(1);

    static {
        // Logging is switched on first, so the debug lines written by initDovilaSDK are kept.
        setLog(true);
        initDovilaSDK();
    }

    /**
     * 14700 at 44100, command prefix on, file save mode 0. The static block runs it once;
     * AudioAgent calls it by reflection each time it takes this driver.
     */
    public static void initDovilaSDK() {
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.initDovilaSDK().");
        currentBaudrate = BAUDRATE_14700;
        currentSampleRate = SAMPLE_RATE_44100;
        DovilaApi.initSDK(currentBaudrate, currentSampleRate);
        DovilaApi.setCmdPrefix(true);
        // Each run turns SDK debug output back on, even after an earlier setLog(false), while
        // DovilaLog stays as it was.
        DovilaApi.debugModel(true);
        DovilaApi.setFileSaveMode(0);
        DovilaLog.debug(TAG, "initDovilaSDK() finished.");
    }

    public static void setAutoCheck(boolean autoCheck) {
        autoCheckEnabled = autoCheck;
    }

    /**
     * 通过DovilaAPI发送数据，本方法循环处理分包的数据
     * @param cmd 写入设备数据，长度至少为5;
     * @param cmdLen 写入设备数据长度;
     * @param res 从设备检测到的返回数据(输出)，长度至少为250;
     * @return 返回数据长度，或错误码
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");

        // The checks run in order (cmd, then res, then cmdLen), and the first one that fails
        // decides the error code.
        if (cmd == null || cmd.length < 5) {
            DovilaLog.error(TAG, "cmd is null, or too short.");
            return ERR_CMD_NULL;
        }
        if (res == null || res.length < 250) {
            DovilaLog.error(TAG, "res is null, or too short.");
            return ERR_RES_NULL;
        }
        if (cmdLen <= 0 || cmdLen > cmd.length) {
            DovilaLog.error(TAG, "cmdLen is less than 0, or larger than length of cmd.");
            return ERR_CMD_LEN;
        }
        // counter is the number of payload bytes already placed in res by earlier parts.
        int counter = 0, tmp;
        while (true) {
            // Each part is read into its own 300-byte buffer, and only its first tmp bytes are
            // examined.
            byte[] res300 = new byte[300];
            tmp = DovilaApi.transCommand(cmd, cmdLen, res300);
            Log.d(TAG, "complete Dovila Api transCommand...");
            if (tmp <= 0) {
                // Zero or a negative value from DovilaApi is returned unchanged, even partway
                // through a multi-part reply; bytes copied earlier stay in res.
                return tmp; // exception occurred in the process
            } else if (tmp < 4 || res300[tmp - 2] != (byte) 0x88 || res300[tmp - 1] != (byte) 0x81) {
                System.arraycopy(res300, 0, res, counter, Math.min(tmp, res.length - counter));
                return Math.min(tmp + counter, res.length);
            } else {
                int len = tmp - 4;
                // The two bytes before the 0x88 0x81 pair are a big-endian length. For example,
                // with tmp = 10 and res300[6..9] = 00 20 88 81, len = 0x0020 = 32: six payload
                // bytes are kept and the next request asks for 32 bytes. Both bytes are read as
                // unsigned, so len is never negative.
                len = ((res300[len] & 0x0ff) << 8) | (res300[len + 1] & 0x0ff);
                // A nonzero length means more data is pending. The payload (tmp - 4 bytes) is
                // appended only if it ends strictly before the end of res. The loop then sends a
                // 5-byte F0 80 00 00 len request for the next part.
                if (len > 0) { // 分包的情况
                    if ((tmp - 4 + counter - res.length) < 0) {
                        System.arraycopy(res300, 0, res, counter, tmp - 4);
                        counter += tmp - 4;
                        cmd = new byte[5];
                        cmdLen = 5;
                        cmd[0] = (byte) 0xF0;
                        cmd[1] = (byte) 0x80;
                        cmd[2] = 0;
                        cmd[3] = 0;
                        // The cast keeps only the low 8 bits of len, so 0x0120 would be requested
                        // as 0x20.
                        cmd[4] = (byte) len;
                    } else {
                        // If the payload would reach or pass the end of res, only what fits is
                        // copied and the loop ends, even though more parts are pending.
                        System.arraycopy(res300, 0, res, counter, res.length - counter);
                        return res.length;
                    }
                } else if (len == 0){  // 一般情况（不分包的）
                    if ((tmp - 4 + counter - res.length) < 0) {
                        System.arraycopy(res300, 0, res, counter, tmp - 4);
                        return (tmp - 4 + counter);
                    } else {
                        System.arraycopy(res300, 0, res, counter, res.length - counter);
                        return res.length;
                    }
                }
            }
        }
    }

    /**
     * 切换波特率，只接受BAUDRATE_3675、BAUDRATE_14700
     * @param baudrate BAUDRATE_3675、BAUDRATE_14700
     * @return 是否切换成功
     */
    private static boolean applyBaudrate(int baudrate) {
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
        // Only the two mode codes are accepted. currentBaudrate changes only when DovilaApi
        // reports success.
        if (!(baudrate == BAUDRATE_3675 || baudrate == BAUDRATE_14700)) {
            DovilaLog.error(TAG, "Wrong baudrate.");
            return false;
        }

        if (DovilaApi.changeBaudrate(baudrate)) {
            DovilaLog.debug(TAG, "Change baudrate success.");
            currentBaudrate = baudrate;
            return true;
        } else {
            DovilaLog.error(TAG, "Change baudrate failed.");
            return false;
        }
    }

    /**
     * Both getters return the values recorded in this class; they do not query the SDK.
     */
    public static int getBaudrate() {
        return currentBaudrate;
    }

    public static int getSampleRate() {
        return currentSampleRate;
    }

    public static void initAudio() {
        DovilaApi.initAudio();
    }

    public static void uninitAudio() {
        DovilaApi.uninitAudio();
    }

    /**
     * 设置SDK日志
     * @param logMode
     */
    public static void setLog(boolean logMode) {
        // Switches SDK debug output and DovilaLog on or off together.
        if (logMode) {
            DovilaApi.debugModel(true);
            DovilaLog.enable();
        } else {
            DovilaApi.debugModel(false);
            DovilaLog.disable();
        }
    }

    /**
     * Does nothing when autoConfigEnabled is false. Otherwise it passes the baudrate mode just
     * applied to DovilaConfig.autoConfigFull.
     */
    private static void autoConfig(int baudrate, Context context) {
        if (!autoConfigEnabled)
            return;
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
        DovilaConfig.autoConfigFull(baudrate, context);
    }

    /**
     * Sends the F0 C3 00 00 00 probe and treats a reply that ends in the status word 90 00 as
     * success. It first tries 14700 with a 1000 timeout, and only after a failure tries 3675. The
     * result is one of the RESULT_* codes.
     */
    static int autoCheck4(Context context) {
        if (!autoCheckEnabled)
            return RESULT_DISABLED;
        DovilaLog.debug(TAG, "Call DovilaSDKInterface.autoCheck().");
        byte[] cmd = { (byte) 0xF0, (byte) 0xC3, 0x00, 0x00, 0x00 };
        byte[] res = new byte[260];
        // 先高速发送，如果没收到正确的返回值，再低速发送一次。
        if (!applyBaudrate(BAUDRATE_14700)) {
            autoCheckPassed = false;
            return RESULT_FAILED;
        }
        autoConfig(BAUDRATE_14700, context);
        DovilaApi.setTimeOut(1000);
        // This calls DovilaApi directly, not this class's transCommand, so a multi-part tail is
        // not joined; the status word is read from the raw end of the reply.
        int resLen = DovilaApi.transCommand(cmd, cmd.length, res);

        // For example, resLen = 2 with res[0..1] = 90 00 passes; a reply that ends in 6A 82 falls
        // through to the low-speed attempt.
        if (resLen >= 2 && res[resLen - 1] == 0x00 && res[resLen - 2] == (byte) 0x90) {
            DovilaLog.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
            autoCheckPassed = true;
            currentBaudrate = BAUDRATE_14700;
            return RESULT_SUCCESS;
        } else {
            // If the switch to 3675 fails, the method returns RESULT_FAILED without sending the
            // probe a second time.
            if (!applyBaudrate(BAUDRATE_3675)) {
                autoCheckPassed = false;
                return RESULT_FAILED;
            }
            autoConfig(BAUDRATE_3675, context);
            DovilaApi.setTimeOut(1000);
            int resLenDown = DovilaApi.transCommand(cmd, cmd.length, res);
            if (resLenDown >= 2 && res[resLenDown - 1] == 0x00
                            && res[resLenDown - 2] == (byte) 0x90) {
                DovilaLog.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
                autoCheckPassed = true;
                currentBaudrate = BAUDRATE_3675;
                return RESULT_SUCCESS;
            } else {
                DovilaLog.error(TAG, "autoCheck() failed. Current baudrate = 3675.");
                autoCheckPassed = false;
                return RESULT_FAILED;
            }

        }
    }

    /**
     * 发送检查指令，返回状态字为0x9000时视为成功
     * @param cmd
     * @param res
     * @param message 成功时输出的日志
     */
    protected static int sendCheckCommand(byte[] cmd, byte[] res, String message) {
        // Uses the same status-word test as autoCheck4, but keeps whatever baudrate and timeout
        // are current. It sets autoCheckPassed on either outcome.
        int resLen = DovilaApi.transCommand(cmd, cmd.length, res);
        if (resLen >= 2 && res[resLen - 1] == 0x00 && res[resLen - 2] == (byte) 0x90) {
            DovilaLog.debug(TAG, message);
            autoCheckPassed = true;
            return RESULT_SUCCESS;
        }
        autoCheckPassed = false;
        return RESULT_FAILED;
    }

    /**
     * These values are positive and far from the negative transCommand errors. HeadsetCheckTask
     * turns RESULT_SUCCESS into true and every other code into false.
     */
    protected static final int RESULT_DISABLED = 1000;
    protected static final int RESULT_FAILED = 1001;
    protected static final int RESULT_SUCCESS = 1002;

    /**
     * On attach, it sets music volume to maximum and blocks the caller until the check task
     * finishes, which takes at least the task's 1.5-second wait. On detach, it stops the worker
     * and releases audio, and it always returns true.
     */
    public static boolean handleHeadSet(Context context, boolean isAttached) {
        DovilaLog.debug(TAG, "handleHeadSet to " + isAttached);
        if (isAttached) {
            int maxVolume;
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            DovilaLog.debug(TAG, "Set music volumn to max.");

            // A detach shuts the executor down, so the next attach needs a new one before it can
            // submit work.
            if (executor.isShutdown())
                executor = Executors.newFixedThreadPool(1);
            if (Looper.myLooper() == null) {
                // HeadsetCheckTask is an Activity subclass and is constructed on this thread just
                // below, so a Looper is prepared first if the thread has none.
                Looper.prepare();
            }
            Future<Boolean> future = executor.submit(new HeadsetCheckTask(context));
            try {
                if (future.get()) {
                    DovilaLog.error(TAG, "handleHeadSet() success.");
                    return true;
                } else {
                    DovilaLog.error(TAG, "handleHeadSet() failed.");
                    return false;
                }
            } catch (Exception e) {
                // sneakyThrow never returns; the throw keyword only satisfies the compiler.
                // Exceptions such as ExecutionException reach the caller unwrapped.
                throw sneakyThrow(e);
            }
        } else {
            // shutdownNow interrupts a check that is still running; its sleep then throws, and a
            // thread waiting in future.get receives the failure.
            executor.shutdownNow();
            DovilaApi.uninitAudio();
            return true;
        }
    }

    /**
     * Reads the device version through DovilaConfig, which uses the given Context.
     */
    public static String getDeviceConfig(Context context) {
        return DovilaConfig.readVersion(context);
    }

    /**
     * Both the parsing and the applying of configStr take place inside
     * DovilaConfig.parseAndAutoConfig.
     */
    public static void setDeviceConfig(String configStr, int baseConfig1, Context context) {
        DovilaConfig.parseAndAutoConfig(configStr, baseConfig1, context);
    }

    public static boolean changeBaudrate(int baudrate) {
        try {
            // False when DovilaApi rejects the rate; currentBaudrate then stays unchanged. Unlike
            // applyBaudrate, the value is not range-checked.
            if (DovilaApi.changeBaudrate(baudrate)) {
                currentBaudrate = baudrate;
            } else {
                DovilaLog.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success:change baudrate to " + baudrate);
        return true;
    }

    public static boolean changeSampleRate(int samplerate) {
        try {
            // False when DovilaApi rejects the rate; currentSampleRate then stays unchanged.
            if (DovilaApi.changeSampleRate(samplerate)) {
                currentSampleRate = samplerate;
            } else {
                DovilaLog.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success:change samplerate to " + samplerate);
        return true;
    }

    public static void debugFile(boolean plug, boolean devicePlug, boolean rawTrack, boolean filterTrack, String path) {
        try {
            // Any exception is printed and swallowed, so the caller cannot tell whether the
            // setting took effect.
            DovilaApi.debugFile(plug, devicePlug, rawTrack, filterTrack,path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debugModel(boolean debug) {
        try {
            // Unlike setLog, this changes only the SDK's debug flag and leaves DovilaLog as it is.
            DovilaApi.debugModel(debug);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debugModel(boolean onlyLogModel, boolean onlyDeviceModel, boolean commandOutModel) {
        try {
            DovilaApi.debugModel(onlyLogModel, onlyDeviceModel, commandOutModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean fixWave(boolean useOf) {
        try {
            // A true result means only that DovilaApi.fixWave did not throw.
            DovilaApi.fixWave(useOf);
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 获取Dovila SDK的版本
     * @return
     */
    public static String getSdkVersion() {
        try {
            // If DovilaApi throws, the exception is logged and an empty string is returned
            // instead.
            String version = DovilaApi.getSdkVersion();
            return version;
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
        }
        return "";
    }

    public static boolean initSDK(int baudrate, int samplerate) {
        try {
            // This does not update currentBaudrate or currentSampleRate, so getBaudrate and
            // getSampleRate keep returning their earlier values.
            DovilaApi.initSDK(baudrate, samplerate);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
            return false;
        }
        DovilaLog.info(TAG, "Success: InitSDK Success, baudrate = " + baudrate + ", samplerate = "
                + samplerate);
        return true;
    }

    public static boolean registerFileUtils(@SuppressWarnings("rawtypes") Class fileUtils) {
        try {
            DovilaApi.registerFileUtils(fileUtils);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
            return false;
        }
        DovilaLog.info(TAG, "Success: RegisterFileUtils Success");
        return true;
    }

    public static void setAbsZero(boolean absZero) {
        try {
            DovilaApi.setAbsZero(absZero);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean setCmdPrefix(boolean cmdPrefix) {
        try {
            DovilaApi.setCmdPrefix(cmdPrefix);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: Set CmdPrefix to " + cmdPrefix);
        return true;
    }

    public static boolean setFileSaveMode(int fileSaveMode) {
        try {
            DovilaApi.setFileSaveMode(fileSaveMode);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set FileSaveMode to " + fileSaveMode);
        return true;
    }

    public static boolean setAudioTrackBuffer(int size) {
        try {
            // The new size is stored before audio is torn down and set up again, so the following
            // initAudio uses it.
            DovilaApi.setInitTrackBufferArgs(size);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set AudioTrackBuffer to " + size);
        return true;
    }

    public static boolean setAudioRecordBuffer(int size) {
        try {
            // Same sequence as setAudioTrackBuffer: store the size, uninitialise, then
            // reinitialise, so the record buffer size applies right away.
            DovilaApi.setInitBufferArgs(size);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set AudioRecordBuffer to " + size);
        return true;
    }

    public static boolean setPreLength(int preLength) {
        try {
            DovilaApi.setPreLength(preLength);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set setPreLength to " + preLength);
        return true;
    }

    public static boolean setEndLength(int endLength) {
        try {
            DovilaApi.setEndLength(endLength);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set setEndLength to " + endLength);
        return true;
    }

    public static boolean setPlayDelay(int delay) {
        try {
            DovilaApi.setPlayDelay(delay);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set PlayDelay to " + delay);
        return true;
    }

    public static boolean setMaxAmplitude(int maxAmplitude) {
        try {
            DovilaApi.setMaxAmplitude(maxAmplitude);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set MaxAmplitude to " + maxAmplitude);
        return true;
    }

    public static boolean setMinAvailableAmplitude(int minAvailableAmplitude) {
        try {
            DovilaApi.setMinAvailableAmplitude(minAvailableAmplitude);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set MinAvailableAmplitude to " + minAvailableAmplitude);
        return true;
    }

    public static boolean setTimeOut(int timeout) {
        try {
            // A later headset check replaces this value: HeadsetCheckTask sets 3000 after each
            // probe.
            DovilaApi.setTimeOut(timeout);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: set Timeout to " + timeout);
        return true;
    }

    public static boolean setInitBufferArgs(int initBuffer) {
        try {
            // Unlike setAudioRecordBuffer, this only stores the size; audio is not restarted.
            DovilaApi.setInitBufferArgs(initBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: setInitBuffer ");
        return true;
    }

    public static boolean setInitTrackBufferArgs(int initTrackBuffer) {
        try {
            // Unlike setAudioTrackBuffer, this only stores the size; it applies at the next
            // initAudio.
            DovilaApi.setInitTrackBufferArgs(initTrackBuffer);
        } catch (Exception e) {
            e.printStackTrace();
            DovilaLog.error(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
            return false;
        }
        DovilaLog.info(TAG, "Success: setInitTrackBuffer ");
        return true;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the Throwable is thrown as it is. At the call
        // site T is inferred as RuntimeException, so no throws clause is needed.
        throw (T) thrown;
    }

}
