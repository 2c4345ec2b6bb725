package com.cylalix.audio.driver.core.IV.util;

/**
 * Settings shared by DovilaApi and the codec threads. DovilaApi writes them, the send, receive and
 * decode threads read them on every use.
 */
public class Config
{
	/** fileSaveMode values: save the first, the second or both recordings. */
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	public static final int MODE_BOTH = MODE_FIRST | MODE_SECOND;
	/** fileSaveMode value that saves nothing. */
	public static final int noSaveMode = 0;

	/** Frames a command as [0xFF, sendId] + command + CRC, checks the reply's sendId and resends on timeout. */
	public static boolean cmdPrefix = false;
	public static boolean absZero = false;
	public static boolean fixWave = false;
	/** Gates the core Logger. */
	public static boolean debugMode = false;
	/** Binarize threshold: a sample counts only when its magnitude is above this value. */
	public static int minAvailableAmplitude = 3000;
	/** Recorder buffer floor in KiB. */
	public static int initBufferArgs = 4;
	/** Multiplier on the AudioTrack minimum buffer. */
	public static int initTrackBufferArgs = 2;
	public static int fileSaveMode = noSaveMode;
	/** Time in ms allowed for a reply, counted from when the command is queued. */
	public static int timeout = 3000;
	/** Pause in ms after playback has stopped, before the recorded reply is read. */
	public static int playDelay = 0;
}
