/*
 * Wraps the static DovilaApi driver behind static state: the current baudrate code, sample rate, a
 * connection flag and a one-thread executor. Loading the class sets defaults, enables logging and
 * initializes the driver once. transCommand checks buffers and follows chained replies, joining
 * their payloads into one response. On headset plug, handleHeadSet maxes music volume and blocks
 * on an AutoCheckTask whose autoCheck2 tries baudrate code 3, then 0, with a version command.
 * Unplug releases audio and shuts the executor down, and the next plug rebuilds it. Most other
 * methods forward one setting to DovilaApi, and many catch exceptions and return false.
 */
package com.cylalix.audio.driver.D;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.D.DovilaConfig;
import com.cylalix.audio.driver.core.D.DovilaApi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DovilaSDKInterface {
    public static final String LOG_TAG = "DovilaSDKInterface";
    public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";
    public static final String DOVILA_STATE_KEY = "Dovila State";
    public static final String HEADSET_PLUG_KEY = "Headset Plug State";
    /**
     * transCommand returns these three for a bad cmd, res or cmdLen, in that order, before the
     * driver is called.
     */
    public static final int ERROR_CMD_NULL = -11;
    public static final int ERROR_RES_NULL = -12;
    public static final int ERROR_CMD_LEN = -13;
    public static final int ERROR_UNUSED_14 = -14;
    public static final int ERROR_UNUSED_15 = -15;
    /**
     * These are baudrate codes, not bit rates: applyBaudrate accepts only 0 and 3, and autoCheck2
     * logs code 3 as 14700 and code 0 as 3675.
     */
    public static final int BAUDRATE_3675 = 0;
    public static final int BAUDRATE_14700 = 3;
    public static final int SAMPLE_RATE_44100 = 44100;
    public static final int SAMPLE_RATE_22050 = 22050;
    public static final int SAMPLE_RATE_11025 = 11025;
    /**
     * autoCheck2 and sendAndVerify return these values as literals; AutoCheckTask maps only 1002
     * to true.
     */
    protected static final int RESULT_SKIPPED = 1000;
    protected static final int RESULT_FAILED = 1001;
    protected static final int RESULT_SUCCESS = 1002;
    /**
     * Holds a baudrate code, changed only when the driver accepts a switch or autoCheck2 succeeds.
     */
    private static int baudrate;
    private static int sampleRate;
    private static boolean autoConfigEnabled;
    private static boolean autoCheckEnabled;
    private static boolean sdkInitialized;
    /**
     * True only after autoCheck2 or sendAndVerify got a reply ending 0x90 0x00; each of their
     * failing checks clears it.
     */
    protected static boolean connected;
    /**
     * One worker, so headset checks run one at a time; unplug shuts it down and the next plug
     * replaces it.
     */
    private static ExecutorService executor;

    static {
        DovilaSDKInterface.baudrate = 3;
        DovilaSDKInterface.sampleRate = 44100;
        DovilaSDKInterface.autoConfigEnabled = true;
        DovilaSDKInterface.autoCheckEnabled = true;
        DovilaSDKInterface.sdkInitialized = false;
        DovilaSDKInterface.connected = false;
        DovilaSDKInterface.executor = Executors.newFixedThreadPool(1);
        setLog(true);
        DovilaLogger.debug("DovilaSDKInterface", "Call DovilaSDKInterface.initDovilaSDK().");
        initDovilaSDK();
    }

    /**
     * The command prefix turned on here is the state AutoCheckTask switches off during a check and
     * restores afterwards.
     */
    public static void initDovilaSDK() {
        // sdkInitialized was set false in the static block, so this runs once when the class is
        // initialized; later calls (AudioAgent) find it set and do nothing.
        if (!DovilaSDKInterface.sdkInitialized) {
            DovilaSDKInterface.baudrate = 3;
            DovilaSDKInterface.sampleRate = 44100;
            DovilaApi.initSDK(DovilaSDKInterface.baudrate, DovilaSDKInterface.sampleRate);
            DovilaApi.setCmdPrefix(true);
            DovilaApi.debugModel(true);
            DovilaApi.setFileSaveMode(0);
            DovilaLogger.debug("DovilaSDKInterface", "initDovilaSDK() finished.");
            DovilaSDKInterface.sdkInitialized = true;
        }
    }

    /**
     * Returns the count of bytes written into res, a negative argument error, or the driver's own
     * non-positive result. cmd needs at least 5 bytes and res at least 250. Each round sends cmd;
     * a chained reply makes the next round send a short follow-up request, until a reply with no
     * chain marker or a zero next length ends it.
     */
    public static int transCommand(byte[] cmd, int cmdLen, byte[] res) {
        DovilaLogger.debug("DovilaSDKInterface", "Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
        if (cmd == null || cmd.length < 5) {
            DovilaLogger.warn("DovilaSDKInterface", "cmd is null, or too short.");
            return -11;
        }
        if (res == null || res.length < 250) {
            DovilaLogger.warn("DovilaSDKInterface", "res is null, or too short.");
            return -12;
        }
        if (cmdLen <= 0 || cmdLen > cmd.length) {
            DovilaLogger.warn("DovilaSDKInterface", "cmdLen is less than 0, or larger than length of cmd.");
            return -13;
        }
        // pos counts payload bytes already placed in res across rounds.
        int pos = 0;
        while (true) {
            // A fresh 300-byte buffer each round; only its first resLen bytes are ever read.
            final byte[] tRes = new byte[300];
            final int resLen = DovilaApi.transCommand(cmd, cmdLen, tRes);
            Log.d("DovilaSDKInterface", "complete Dovila Api transCommand...");
            // A zero or negative driver result is returned as is, even when earlier segments were
            // already copied into res.
            if (resLen <= 0) {
                return resLen;
            }
            // A trailing 0x88 0x81 marks a chained response; the two bytes before it hold the next length.
            if (resLen < 4 || tRes[resLen - 2] != -120 || tRes[resLen - 1] != -127) {
                // An unchained reply is copied at pos as far as res has room, and the total is
                // returned.
                final int copyLen = Math.min(resLen, res.length - pos);
                System.arraycopy(tRes, 0, res, pos, copyLen);
                // E.g. pos 240, a 250-byte res and a 20-byte reply copy 10 bytes and return 250.
                return pos + copyLen;
            }
            // The next length is big-endian, e.g. 0x00 0x40 gives 64. Both bytes are read as
            // unsigned, so it is never negative.
            final int multiCmdLen = ((tRes[resLen - 4] & 0xFF) << 8) | (tRes[resLen - 3] & 0xFF);
            // A non-zero next length asks for another round; the 4 trailer bytes are stripped
            // before copying.
            if (multiCmdLen > 0) {
                // Negative means the payload fits with room left. E.g. res 250, pos 200, resLen 54
                // give payload 50 and overflow 0, so the else branch fills res exactly and ends
                // the chain.
                final int overflow = pos + (resLen - 4) - res.length;
                if (overflow < 0) {
                    System.arraycopy(tRes, 0, res, pos, resLen - 4);
                    pos += resLen - 4;
                    // The follow-up request is 0xF0 0x80 0x00 0x00 plus the length; the cast keeps
                    // only the low byte, so 320 would go out as 64. Reassigning the parameter
                    // leaves the caller's array untouched.
                    cmd = new byte[] { -16, -128, 0, 0, (byte)multiCmdLen };
                    cmdLen = 5;
                }
                else {
                    System.arraycopy(tRes, 0, res, pos, resLen - 4 - overflow);
                    pos += resLen - 4 - overflow;
                    return pos;
                }
            }
            else if (multiCmdLen == 0) {
                final int overflow = pos + (resLen - 4) - res.length;
                if (overflow < 0) {
                    System.arraycopy(tRes, 0, res, pos, resLen - 4);
                    pos += resLen - 4;
                    return pos;
                }
                System.arraycopy(tRes, 0, res, pos, resLen - 4 - overflow);
                pos += resLen - 4 - overflow;
                return pos;
            }
        }
    }

    /**
     * Stricter than the public changeBaudrate: codes other than 0 and 3 are refused before the
     * driver is asked, and the stored code changes only on driver success.
     */
    private static boolean applyBaudrate(final int rate) {
        DovilaLogger.debug("DovilaSDKInterface", "Call DovilaSDKInterface.changeBaudrate(int)");
        if (rate != 0 && rate != 3) {
            DovilaLogger.warn("DovilaSDKInterface", "Wrong baudrate.");
            return false;
        }
        if (DovilaApi.changeBaudrate(rate)) {
            DovilaLogger.debug("DovilaSDKInterface", "Change baudrate success.");
            DovilaSDKInterface.baudrate = rate;
            return true;
        }
        DovilaLogger.warn("DovilaSDKInterface", "Change baudrate failed.");
        return false;
    }

    public static int getBaudrate() {
        return DovilaSDKInterface.baudrate;
    }

    public static int getSampleRate() {
        return DovilaSDKInterface.sampleRate;
    }

    /**
     * AutoCheckTask calls uninitAudio and then this before every check.
     */
    public static void initAudio() {
        DovilaApi.initAudio();
    }

    public static void uninitAudio() {
        DovilaApi.uninitAudio();
    }

    /**
     * Switches driver debug output and DovilaLogger together; the static block calls it with true.
     */
    public static void setLog(final boolean enabled) {
        if (enabled) {
            DovilaApi.debugModel(true);
            DovilaLogger.enable();
        }
        else {
            DovilaApi.debugModel(false);
            DovilaLogger.disable();
        }
    }

    /**
     * Does nothing when autoConfigEnabled is false; otherwise DovilaConfig gets the baudrate code
     * and context.
     */
    private static void autoConfig(final int rate, final Context context) {
        if (!DovilaSDKInterface.autoConfigEnabled) {
            return;
        }
        DovilaLogger.debug("DovilaSDKInterface", "Call DovilaSDKInterface.autoConfig(int).");
        DovilaConfig.autoConfigWithTimeout(rate, context);
    }

    /**
     * Returns 1000 without touching the driver when auto-check is off, 1002 at the first baudrate
     * code that answers the version command, and 1001 otherwise. Code 3 is tried before code 0.
     * Each try switches baudrate, runs autoConfig, sets a 2000 ms timeout in place of
     * AutoCheckTask's 300 ms, and sends the command.
     */
    static int autoCheck2(final Context context) {
        if (!DovilaSDKInterface.autoCheckEnabled) {
            return 1000;
        }
        DovilaLogger.debug("DovilaSDKInterface", "Call DovilaSDKInterface.autoCheck().");
        // The same 9-byte request and 260-byte buffer serve both tries; the second reply
        // overwrites the first.
        final byte[] cmdGetVersion = { -16, -61, 0, 0, 4, 0, 0, 0, 0 };
        final byte[] res = new byte[260];
        if (!applyBaudrate(3)) {
            DovilaSDKInterface.connected = false;
            return 1001;
        }
        autoConfig(3, context);
        DovilaApi.setTimeOut(2000);
        int resLen = DovilaApi.transCommand(cmdGetVersion, cmdGetVersion.length, res);
        // Success means the reply ends 0x90 0x00 (-112 is 0x90); resLen >= 2 keeps the index in
        // range when the driver returns an error or a short reply.
        if (resLen >= 2 && res[resLen - 1] == 0 && res[resLen - 2] == -112) {
            DovilaLogger.debug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 14700.");
            DovilaSDKInterface.connected = true;
            DovilaSDKInterface.baudrate = 3;
            return 1002;
        }
        // Code 0 is tried only after code 3 gave no valid reply; if the driver refuses either
        // switch, the check ends with 1001 without sending.
        if (!applyBaudrate(0)) {
            DovilaSDKInterface.connected = false;
            return 1001;
        }
        autoConfig(0, context);
        DovilaApi.setTimeOut(2000);
        resLen = DovilaApi.transCommand(cmdGetVersion, cmdGetVersion.length, res);
        if (resLen >= 2 && res[resLen - 1] == 0 && res[resLen - 2] == -112) {
            DovilaLogger.debug("DovilaSDKInterface", "autoCheck() success. Current baudrate = 3675.");
            DovilaSDKInterface.connected = true;
            DovilaSDKInterface.baudrate = 0;
            return 1002;
        }
        DovilaLogger.warn("DovilaSDKInterface", "autoCheck() failed. Current baudrate = 3675.");
        DovilaSDKInterface.connected = false;
        return 1001;
    }

    /**
     * Uses the success test of autoCheck2 but leaves baudrate and timeout alone; cmd.length is the
     * length sent, and msg is logged only on success. connected follows the outcome either way.
     */
    protected static int sendAndVerify(final byte[] cmd, final byte[] res, final String msg) {
        final int resLen = DovilaApi.transCommand(cmd, cmd.length, res);
        if (resLen >= 2 && res[resLen - 1] == 0 && res[resLen - 2] == -112) {
            DovilaLogger.debug("DovilaSDKInterface", msg);
            DovilaSDKInterface.connected = true;
            return 1002;
        }
        DovilaSDKInterface.connected = false;
        return 1001;
    }

    /**
     * Blocks the caller. With plug true it waits through AutoCheckTask's 1.5 s pause and the
     * check, and returns its result; with plug false it releases audio and returns true. Any
     * exception, including the ExecutionException from Future.get, is rethrown unchanged.
     */
    public static boolean handleHeadSet(final Context context, final boolean plug) {
        try {
            DovilaLogger.debug("DovilaSDKInterface", "handleHeadSet to " + plug);
            if (plug) {
                // "audio" is Context.AUDIO_SERVICE and stream 3 is AudioManager.STREAM_MUSIC;
                // flags 0 shows no volume UI.
                final AudioManager audioManager = (AudioManager)context.getSystemService("audio");
                audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
                DovilaLogger.debug("DovilaSDKInterface", "Set music volumn to max.");
                // An unplug shuts the executor down, and submit would then be rejected, so a new
                // one-thread pool is made.
                if (DovilaSDKInterface.executor.isShutdown()) {
                    DovilaSDKInterface.executor = Executors.newFixedThreadPool(1);
                }
                // Looper.prepare throws if the thread already has a Looper, hence the check.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                final Future<Boolean> future = DovilaSDKInterface.executor.submit(new AutoCheckTask(context));
                // get() waits for the task; a task exception arrives wrapped in
                // ExecutionException.
                if (future.get()) {
                    DovilaLogger.warn("DovilaSDKInterface", "handleHeadSet() success.");
                    return true;
                }
                DovilaLogger.warn("DovilaSDKInterface", "handleHeadSet() failed.");
                return false;
            }
            else {
                DovilaApi.uninitAudio();
                // shutdownNow interrupts a running check; an interrupt during its sleep is
                // rethrown to the waiting Future.
                DovilaSDKInterface.executor.shutdownNow();
                return true;
            }
        }
        catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static String getConfig(final Context context) {
        return DovilaConfig.getConfigVersion(context);
    }

    /**
     * With false, autoCheck2 returns 1000, so every later plug handled by handleHeadSet returns
     * false.
     */
    public static void setAutoCheck(final boolean enabled) {
        DovilaSDKInterface.autoCheckEnabled = enabled;
    }

    /**
     * Passes the baudrate as a string, with the sample rate, to DovilaConfig; the stored rates
     * here are not updated.
     */
    public static void saveConfig(final String baudrate, final int sampleRate, final Context context) {
        DovilaConfig.loadConfigFromString(baudrate, sampleRate, context);
    }

    /**
     * Unlike applyBaudrate, any value is passed on. False when the driver refuses the switch or
     * throws; the stored baudrate then stays unchanged.
     */
    public static boolean changeBaudrate(final int baudrate) {
        try {
            if (DovilaApi.changeBaudrate(baudrate)) {
                DovilaSDKInterface.baudrate = baudrate;
            }
            else {
                DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success:change baudrate to " + String.valueOf(baudrate));
        return true;
    }

    /**
     * Same rules as changeBaudrate: the stored rate changes only on driver success, and false
     * comes when the driver refuses the switch or throws.
     */
    public static boolean changeSampleRate(final int sampleRate) {
        try {
            if (DovilaApi.changeSampleRate(sampleRate)) {
                DovilaSDKInterface.sampleRate = sampleRate;
            }
            else {
                DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success:change samplerate to " + String.valueOf(sampleRate));
        return true;
    }

    /**
     * Exceptions are printed and swallowed, so the caller gets no sign of failure; the two
     * debugModel overloads below do the same.
     */
    public static void debugFile(final boolean enable, final boolean record, final boolean playback, final boolean fix, final String str) {
        try {
            DovilaApi.debugFile(enable, record, playback, fix, str);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debugModel(final boolean enable) {
        try {
            DovilaApi.debugModel(enable);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debugModel(final boolean enable, final boolean playback, final boolean fix) {
        try {
            DovilaApi.debugModel(enable, playback, fix);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False only when the driver throws; the save flag is passed through unchanged.
     */
    public static boolean fixWave(final boolean save) {
        try {
            DovilaApi.fixWave(save);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Empty string when the driver throws.
     */
    public static String getSdkVersion() {
        try {
            return DovilaApi.getSdkVersion();
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
            return "";
        }
    }

    /**
     * Unlike initDovilaSDK, this neither checks nor sets sdkInitialized and does not update the
     * stored baudrate or sample rate, so getBaudrate and getSampleRate keep their old values.
     */
    public static boolean initSDK(final int baudrate, final int sampleRate) {
        try {
            DovilaApi.initSDK(baudrate, sampleRate);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: InitSDK Success, baudrate = " + String.valueOf(baudrate) + ", samplerate = " + String.valueOf(sampleRate));
        return true;
    }

    public static boolean registerFileUtils(final Class fileUtils) {
        try {
            DovilaApi.registerFileUtils(fileUtils);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: RegisterFileUtils Success");
        return true;
    }

    /**
     * Exceptions are printed and swallowed; nothing is returned.
     */
    public static void setAbsZero(final boolean absZero) {
        try {
            DovilaApi.setAbsZero(absZero);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A false set here lasts only until the next headset check, since AutoCheckTask restores the
     * prefix to true when autoCheck2 ends.
     */
    public static boolean setCmdPrefix(final boolean useCmdPrefix) {
        try {
            DovilaApi.setCmdPrefix(useCmdPrefix);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: Set CmdPrefix to " + String.valueOf(useCmdPrefix));
        return true;
    }

    /**
     * initDovilaSDK sets mode 0 at class load.
     */
    public static boolean setFileSaveMode(final int saveMode) {
        try {
            DovilaApi.setFileSaveMode(saveMode);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set FileSaveMode to " + String.valueOf(saveMode));
        return true;
    }

    /**
     * Unlike setInitTrackBufferArgs, this also uninitializes and reinitializes audio right after
     * storing the value; a throw at any of the three steps gives false.
     */
    public static boolean setAudioTrackBuffer(final int audioTrackBuffer) {
        try {
            DovilaApi.setInitTrackBufferArgs(audioTrackBuffer);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set AudioTrackBuffer to " + String.valueOf(audioTrackBuffer));
        return true;
    }

    /**
     * Record-side twin of setAudioTrackBuffer: it stores through setInitBufferArgs and then
     * restarts audio.
     */
    public static boolean setAudioRecordBuffer(final int audioRecordBuffer) {
        try {
            DovilaApi.setInitBufferArgs(audioRecordBuffer);
            DovilaApi.uninitAudio();
            DovilaApi.initAudio();
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set AudioRecordBuffer to " + String.valueOf(audioRecordBuffer));
        return true;
    }

    /**
     * This and the next two setters follow one pattern: forward, log, and return false only if the
     * driver throws.
     */
    public static boolean setPreLength(final int preLength) {
        try {
            DovilaApi.setPreLength(preLength);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set setPreLength to " + String.valueOf(preLength));
        return true;
    }

    public static boolean setEndLength(final int endLength) {
        try {
            DovilaApi.setEndLength(endLength);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set setEndLength to " + String.valueOf(endLength));
        return true;
    }

    public static boolean setPlayDelay(final int playDelay) {
        try {
            DovilaApi.setPlayDelay(playDelay);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set PlayDelay to " + String.valueOf(playDelay));
        return true;
    }

    /**
     * setMaxAmplitude and setMinAvailableAmplitude forward their values as is; getMinAmplitude
     * reads the latter back from the driver without catching.
     */
    public static boolean setMaxAmplitude(final int maxAmplitude) {
        try {
            DovilaApi.setMaxAmplitude(maxAmplitude);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set MaxAmplitude to " + String.valueOf(maxAmplitude));
        return true;
    }

    public static boolean setMinAvailableAmplitude(final int minAvailableAmplitude) {
        try {
            DovilaApi.setMinAvailableAmplitude(minAvailableAmplitude);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set MinAvailableAmplitude to " + String.valueOf(minAvailableAmplitude));
        return true;
    }

    /**
     * autoCheck2 sets 2000 ms per try and AutoCheckTask sets 3000 ms when a check ends, so a value
     * set here lasts only until the next headset check.
     */
    public static boolean setTimeOut(final int timeOut) {
        try {
            DovilaApi.setTimeOut(timeOut);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: set Timeout to " + String.valueOf(timeOut));
        return true;
    }

    /**
     * Stores the record buffer value without restarting audio; setAudioRecordBuffer does both.
     */
    public static boolean setInitBufferArgs(final int buffer) {
        try {
            DovilaApi.setInitBufferArgs(buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: setInitBuffer ");
        return true;
    }

    /**
     * Track-side twin of setInitBufferArgs; setAudioTrackBuffer also restarts audio.
     */
    public static boolean setInitTrackBufferArgs(final int trackBuffer) {
        try {
            DovilaApi.setInitTrackBufferArgs(trackBuffer);
        }
        catch (Exception e) {
            e.printStackTrace();
            DovilaLogger.warn("DovilaSDKInterface", "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
            return false;
        }
        DovilaLogger.info("DovilaSDKInterface", "Success: setInitTrackBuffer ");
        return true;
    }

    /**
     * Driver exceptions are not caught here or in the two setters below.
     */
    public static int getMinAmplitude() {
        return DovilaApi.getMinAvailableAmplitude();
    }

    /**
     * The milliseconds go to DovilaApi.setPollInterval unchanged.
     */
    public static void setMaxAmpDecodeTime(final long milliseconds) {
        DovilaApi.setPollInterval(milliseconds);
    }

    /**
     * The flag goes to DovilaApi.setCheckEnabled unchanged.
     */
    public static void setEnableAmpDecode(final boolean enable) {
        DovilaApi.setCheckEnabled(enable);
    }

    // Rethrows any throwable unchanged, checked ones included.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
