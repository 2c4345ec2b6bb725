/*
 * Static entry point that configures a DecodeManager and the Modulator lengths, then runs command
 * exchanges through it. An initSDK overload must run first: it stores the baud and sample rates,
 * creates the DecodeManager once, and marks the engine ready when start returns 1. initAudio and
 * uninitAudio then start or release the shared audio objects in AudioUtils and move resultCode
 * between 1 and -4. sendCommand only talks to the DecodeManager while resultCode is 1, and the
 * setters only store values in Config or Modulator.
 */
package com.cylalix.audio.driver.core.IV;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.codec.config.DecodeManager;
import com.cylalix.audio.driver.core.codec.config.Modulator;
import com.cylalix.audio.driver.core.codec.constant.FileUtilsReflect;
import com.cylalix.audio.driver.core.IV.input.AudioInputReader;
import com.cylalix.audio.driver.core.IV.io.AudioUtils;
import com.cylalix.audio.driver.core.IV.util.AudioCodec;
import com.cylalix.audio.driver.core.IV.util.Config;
import com.cylalix.audio.driver.core.IV.util.Logger;

/**
 * Communication engine for the SDK.
 */
public class DovilaApi {
    /**
     * Set only when DecodeManager.start returns 1; while false, initAudio and uninitAudio do
     * nothing and the one- and two-argument initSDK overloads try to start again.
     */
    private static boolean ready = false;
    /**
     * Gate for sendCommand, which only exchanges data when this is 1. It starts at -9 and takes
     * whatever start returns. initAudio or a successful changeSampleRate set it to 1, and
     * uninitAudio or a failed sample-rate change set it to -4.
     */
    private static int resultCode = -9;
    /**
     * Set by the three-argument initSDK and never cleared, so after one start through that
     * overload that does not return 1, its later calls return without doing anything.
     */
    private static boolean initStarted = false;
    private static int sampleRate = 44100;
    private static int baudRate = 0;
    private static DecodeManager decodeManager = null;

    /**
     * Takes the rate first and the baud rate last, unlike the two-argument overload. It derives
     * the Modulator lengths from guardLength itself instead of through applyEncodeLengths, and a
     * baud rate other than 0 or 3 leaves them as they were.
     */
    public static void initSDK(int frequency, int guardLength, int baudRate) {
        Logger.log("DovilaApi", " call initSDK(" + frequency + "," + guardLength + ", " + baudRate + ") ");
        if (!ready) {
            if (!initStarted) {
                initStarted = true;
                DovilaApi.sampleRate = frequency;
                DovilaApi.baudRate = baudRate;
                if (decodeManager == null) {
                    decodeManager = new DecodeManager(sampleRate);
                }
                if (baudRate == 0) {
                    // Worked example with guardLength 20: pilotLength = 184 - 10 + 18 = 192 and
                    // Modulator.guardLength = 192 * 14700 / 3675 = 768, the ratio being exactly 4.
                    Modulator.guardLength = (Modulator.pilotLength = 184 - guardLength / 2 + 18) * 14700 / 3675;
                    Modulator.syncRepeats = Modulator.pilotLength;
                    Modulator.silenceLength = 184;
                } else if (baudRate == 3) {
                    // Here the order is reversed: with guardLength 20, Modulator.guardLength = 735
                    // - 10 + 73 = 798 and pilotLength = 798 * 3675 / 14700 = 199, the half dropped
                    // by integer division.
                    Modulator.pilotLength = (Modulator.guardLength = 735 - guardLength / 2 + 73) * 3675 / 14700;
                    Modulator.syncRepeats = Modulator.guardLength;
                    Modulator.silenceLength = 735;
                }
                // Only a start result of 1 marks the engine ready; any other result stays in
                // resultCode and is what sendCommand returns.
                if ((resultCode = decodeManager.start(baudRate, frequency)) == 1) {
                    ready = true;
                }
                Logger.log("DovilaApi", "init:" + ready);
                return;
            }
        } else if (DovilaApi.baudRate != baudRate) {
            changeBaudrate(baudRate);
        }
    }

    /**
     * Waits 100 ms on every call, then either starts the engine or, when already ready, switches
     * baud rate and then sample rate as needed.
     */
    public static void initSDK(int baudRate, int frequency) {
        Logger.log("DovilaApi", " call initSDK(" + baudRate + "," + frequency + ") ");
        try {
            Thread.sleep(100);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        if (!ready) {
            // Must be stored before applyEncodeLengths, because setPreLength and setEndLength read
            // the static baudRate to scale the lengths.
            DovilaApi.baudRate = baudRate;
            applyEncodeLengths(baudRate);
            DovilaApi.sampleRate = frequency;
            if (decodeManager == null) {
                decodeManager = new DecodeManager(sampleRate);
            }
            if ((resultCode = decodeManager.start(baudRate, frequency)) == 1) {
                ready = true;
            }
            Logger.log("DovilaApi", "init:" + ready);
            return;
        }
        if (DovilaApi.baudRate != baudRate) {
            changeBaudrate(baudRate);
        }
        if (sampleRate != frequency) {
            changeSampleRate(frequency);
        }
    }

    /**
     * Always calls uninitAudio first, which releases the AudioUtils objects and drops resultCode
     * to -4 when ready. The new rate is stored before DecodeManager is asked, so it stays even if
     * the change fails. Returns false without touching the rate when no DecodeManager exists yet.
     */
    public static synchronized boolean changeSampleRate(int sampleRate) {
        Logger.log("DovilaApi", " call changeSampleRate(" + sampleRate + ")");
        uninitAudio();
        if (decodeManager != null) {
            DovilaApi.sampleRate = sampleRate;
            int result;
            if ((result = decodeManager.changeSampleRate(baudRate, DovilaApi.sampleRate)) == 1) {
                resultCode = 1;
                return true;
            }
            resultCode = -4;
            return false;
        }
        return false;
    }

    public static void initSDK(int baudRate) {
        Logger.log("DovilaApi", " call initSDK(" + baudRate + ") ");
        if (!ready) {
            DovilaApi.baudRate = baudRate;
            applyEncodeLengths(baudRate);
            if (decodeManager == null) {
                decodeManager = new DecodeManager(sampleRate);
            }
            if ((resultCode = decodeManager.start(baudRate, sampleRate)) == 1) {
                ready = true;
            }
            Logger.log("DovilaApi", "init:" + ready);
            return;
        }
        if (DovilaApi.baudRate != baudRate) {
            changeBaudrate(baudRate);
        }
    }

    /**
     * Both levels are cast to short, so 20000 gives +20000 and -20000. A value above 32767 wraps:
     * 40000 becomes -25536 high and 25536 low.
     */
    public static void setMaxAmplitude(int amplitude) {
        Logger.log("DovilaApi", " call setMaxAmplitude(" + amplitude + ") ");
        Modulator.setHighLevel((short) amplitude);
        Modulator.setLowLevel((short) -amplitude);
    }

    public static void setCmdPrefix(boolean cmdPrefix) {
        Logger.log("DovilaApi", " call setCmdPrefix(" + cmdPrefix + ") ");
        Config.cmdPrefix = cmdPrefix;
    }

    public static void setAbsZero(boolean absZero) {
        Logger.log("DovilaApi", " call setAbsZero(" + absZero + ") ");
        Config.absZero = absZero;
    }

    public static void fixWave(boolean fixWave) {
        Logger.log("DovilaApi", " call fixWave(" + fixWave + ") ");
        Config.fixWave = fixWave;
    }

    public static void setMinAvailableAmplitude(int minAvailableAmplitude) {
        Logger.log("DovilaApi", " call setMinAvailableAmplitude(" + minAvailableAmplitude + ") ");
        Config.minAvailableAmplitude = minAvailableAmplitude;
    }

    /**
     * Stored only; AudioUtils.createRecord turns it into a floor of initBufferArgs * 1024 for the
     * record buffer the next time a recorder is built.
     */
    public static void setInitBufferArgs(int initBufferArgs) {
        Logger.log("DovilaApi", " call setInitBufferArgs(" + initBufferArgs + ") ");
        Config.initBufferArgs = initBufferArgs;
    }

    public static void setInitTrackBufferArgs(int initTrackBufferArgs) {
        Logger.log("DovilaApi", " call setInitTrackBufferArgs(" + initTrackBufferArgs + ") ");
        Config.initTrackBufferArgs = initTrackBufferArgs;
    }

    public static String getSdkVersion() {
        return "V3.00.00.R3430";
    }

    public static void debugModel(boolean debugMode) {
        Config.debugMode = debugMode;
    }

    /**
     * If both save flags are false, fileSaveMode keeps its earlier value rather than being
     * cleared.
     */
    public static void debugModel(boolean debugMode, boolean enableFirstSave, boolean enableSecondSave) {
        Logger.log("DovilaApi", " call debugModel(" + debugMode + "," + enableFirstSave + "," + enableSecondSave + ") ");
        Config.debugMode = debugMode;
        if (enableFirstSave && enableSecondSave) {
            Config.fileSaveMode = Config.MODE_BOTH;
        } else if (enableFirstSave) {
            Config.fileSaveMode = Config.MODE_FIRST;
        } else if (enableSecondSave) {
            Config.fileSaveMode = Config.MODE_SECOND;
        }
    }

    public static void debugFile(boolean debugMode, boolean enableFirstSave, boolean enableSecondSave, boolean enableInputCapture, String text) {
        Logger.log("DovilaApi", " call debugModel(" + debugMode + "," + enableFirstSave + "," + enableSecondSave + "," + enableInputCapture + "," + text + ") ");
        Config.debugMode = debugMode;
        if (enableFirstSave && enableSecondSave) {
            Config.fileSaveMode = Config.MODE_BOTH;
        } else if (enableFirstSave) {
            Config.fileSaveMode = Config.MODE_FIRST;
        } else if (enableSecondSave) {
            Config.fileSaveMode = Config.MODE_SECOND;
        }
        AudioCodec.label = text;
    }

    /**
     * Re-applies the stored preamble and trailer lengths so syncRepeats and silenceLength are
     * recomputed for the current static baudRate; the parameter itself is only logged.
     */
    private static void applyEncodeLengths(int baudRate) {
        Logger.log("DovilaApi", " call setEncodePreLength(" + baudRate + ") ");
        setPreLength(Modulator.preambleLength);
        setEndLength(Modulator.trailerLength);
    }

    /**
     * Does nothing until an initSDK has succeeded. Afterwards it sets resultCode to 1 whatever
     * startAll returns, which lets sendCommand run again after uninitAudio.
     */
    public static void initAudio() {
        Logger.log("DovilaApi", " call initAudio()");
        if (ready) {
            Logger.log("DovilaApi", "Do initSDK!");
            AudioUtils.startAll();
            resultCode = 1;
        }
    }

    /**
     * Only acts when ready. It releases the shared track and recorder, clears the DecodeManager
     * retry count and sets resultCode to -4, so sendCommand returns -4 until initAudio runs.
     */
    public static void uninitAudio() {
        Logger.log("DovilaApi", " call uninitAudio()");
        if (ready) {
            Logger.log("DovilaApi", "Do uninitSDK!");
            AudioUtils.releaseAll();
            decodeManager.retriesLeft = 0;
            // Moves startTime back by the timeout, so the time elapsed since it already equals
            // Config.timeout.
            AudioUtils.startTime = SystemClock.elapsedRealtime() - Config.timeout;
            resultCode = -4;
        }
    }

    /**
     * Returns false before any initSDK. The stored baud rate and Modulator lengths change only
     * when DecodeManager accepts the new rate.
     */
    public static synchronized boolean changeBaudrate(int baudRate) {
        Logger.log("DovilaApi", " call changeBaudrate(" + baudRate + ")");
        if (decodeManager != null) {
            if (decodeManager.changeBaudrate(baudRate, sampleRate)) {
                DovilaApi.baudRate = baudRate;
                applyEncodeLengths(baudRate);
                return true;
            }
            return false;
        }
        return false;
    }

    public static void setTimeOut(int timeOut) {
        Logger.log("DovilaApi", " call setTimeOut(" + timeOut + ")");
        Config.timeout = timeOut;
    }

    public static void setPlayDelay(int playDelay) {
        Config.playDelay = playDelay;
    }

    public static void setFileSaveMode(int fileSaveMode) {
        Logger.log("DovilaApi", " call setFileSaveMode(" + fileSaveMode + ")");
        Config.fileSaveMode = fileSaveMode;
    }

    public static void registerFileUtils(Class reflectClass) {
        Logger.log("DovilaApi", " call registerFileUtils(" + reflectClass + ")");
        FileUtilsReflect.register(reflectClass);
    }

    public static int transCommand(byte[] command, int length, byte[] response) {
        Logger.log("DovilaApi", " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return sendCommand(command, length, response, 0);
    }

    public static int transCommand(byte[] command, int length, byte[] response, int commandType) {
        return sendCommand(command, length, response, commandType);
    }

    /**
     * Runs one exchange with input taken from a file. It clears cmdPrefix for the duration,
     * switches AudioInputReader to source mode 1 and sends a one-byte zero command. It then
     * restores cmdPrefix if it was set and returns the reader to mode 0.
     */
    public static int decodeFromFile(String path, byte[] response) {
        byte[] command = new byte[1];
        int savedCmdPrefix = 0;
        int result;
        if (Config.cmdPrefix) {
            savedCmdPrefix = 1;
            Config.cmdPrefix = false;
        }

        AudioInputReader.openFile(path);
        AudioInputReader.setSourceMode(1);
        result = transCommand(command, 1, response);
        if (savedCmdPrefix != 0) {
            Config.cmdPrefix = true;
        }
        AudioInputReader.setSourceMode(0);
        return result;
    }

    /**
     * Synchronized, so only one exchange runs at a time. Returns the stored result code when not
     * ready and -5 for an unsupported mode and rate. Otherwise it returns what DecodeManager.send
     * gives with a 3000 timeout. The stored baud rate is what gets checked and sent; commandType
     * is not used.
     */
    private static synchronized int sendCommand(byte[] commandData, int commandLength, byte[] receiveBuffer, int commandType) {
        Logger.log("DovilaApi", " call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        boolean ok = true;
        if (resultCode != 1) {
            ok = false;
        }
        if (ok) {
            // only modes 0 and 3 at 44100/22050/11025 Hz are supported; mode 3 needs 44100 Hz
            if ((baudRate != 3 && baudRate != 0) || (sampleRate != 44100 && sampleRate != 22050 && sampleRate != 11025)
                    || (sampleRate != 44100 && baudRate == 3)) {
                ok = false;
            }
            if (ok) {
                Logger.log("DovilaApi", "send->" + AudioCodec.toHex(commandData, commandData.length));
                // The DecodeManager result replaces commandLength and is used as the count of
                // response bytes to log and return.
                commandLength = decodeManager.sendCommand(commandData, commandLength, receiveBuffer, baudRate, 3000);
                Logger.log("DovilaApi", "receive->" + AudioCodec.toHex(receiveBuffer, commandLength));
                return commandLength;
            }
            return -5;
        }
        return resultCode;
    }

    /**
     * Stores the preamble length and scales it into syncRepeats for the stored baud rate. 50 gives
     * 50 * 184 / 100 = 92 at rate 0 and 50 * 735 / 100 = 367 at rate 3, and other rates leave
     * syncRepeats unchanged.
     */
    public static void setPreLength(int preambleMeasures) {
        Logger.log("DovilaApi", " call setPreLength(" + preambleMeasures + ") ");
        Modulator.preambleLength = preambleMeasures;
        if (baudRate == 0) {
            Modulator.syncRepeats = ((preambleMeasures * 184) / 100);
        } else if (baudRate == 3) {
            Modulator.syncRepeats = ((preambleMeasures * 735) / 100);
        }
    }

    /**
     * Same scaling for the trailer into silenceLength: 100 gives 184 at rate 0 and 735 at rate 3.
     */
    public static void setEndLength(int trailerMeasures) {
        Logger.log("DovilaApi", " call setEndLength(" + trailerMeasures + ") ");
        Modulator.trailerLength = trailerMeasures;
        if (baudRate == 0) {
            Modulator.silenceLength = ((trailerMeasures * 184) / 100);
        } else if (baudRate == 3) {
            Modulator.silenceLength = ((trailerMeasures * 735) / 100);
        }
    }
}
