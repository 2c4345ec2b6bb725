package com.cylalix.audio.driver.core.VI.util;

/**
 * Settings shared by DovilaApi and the send, receive and decode threads. Each setting has one
 * field, written by DovilaApi and read by the thread that applies it.
 */
public class Config
{
    /** Wraps each command as FF sendId + cmd + CRC, checks the reply's sendId and resends on timeout. */
    public static boolean isPrefixCmd = false;
    public static boolean isAbsZero = false;
    public static boolean isFixWave = false;
    /** Turns the core's log output on. */
    public static boolean isDebug = false;
    /** Samples of smaller magnitude than this count as silence in the decoder. */
    public static int minAmplitude = 2000;
    /** Minimum record buffer, in KiB. */
    public static int initBufferArgs = 4;
    /** Track buffer as a multiple of AudioTrack's minimum buffer size. */
    public static int initTrackBufferArgs = 2;

    public static final int defaultMode = 0;
    public static final int modeFirst = 1;
    public static final int modeSecond = 2;
    public static final int modeBoth = 3;
    /** Which recordings are saved through FileUtilsBridge; defaultMode saves none. */
    public static int fileSaveMode = defaultMode;

    /** Reply timeout in ms, counted from when the command was queued. */
    public static int timeout = 3000;
    /** Pause in ms after playing a command before recording the reply. */
    public static int playDelay = 0;
}
