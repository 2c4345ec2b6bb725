package com.cylalix.audio.driver.core.dovila.util;

/**
 * Settings shared by DovilaApi, the decode2 threads and AudioManager2. DovilaApi writes them, the
 * threads read them on every exchange.
 */
public class AudioConfig
{
   /** prefix 0xFF and the send id to each command, check the id in the reply, resend on timeout */
   public static boolean cmdPrefix = false;
   /** reply timeout in ms, counted from AudioManager2.startTime */
   public static int timeOut = 3000;
   /** ms to wait after the wave is written, before the track is stopped; 0 = none */
   public static int resendDelay = 0;

   /** file save modes: recordOff saves nothing, the others pass recorded input to FileUtils */
   public static final int recordOff = 0;
   public static final int MODE_TRACK = 1;
   public static final int MODE_RECORD = 2;
   public static final int MODE_BOTH = 3;
   public static int fileSaveMode = recordOff;

   /** a sample counts as +1/-1 only when its magnitude is above this, else 0 */
   public static int threshold = 3000;

   /** AudioRecord buffer floor in KB: 4 gives 4096 bytes */
   public static int initBufferArgs = 4;
   /** AudioTrack buffer = minimum buffer size times this */
   public static int initTrackBufferArgs = 2;

   /** Log2 prints only while this is set */
   public static boolean debugModel = false;
   public static boolean absZero = false;
   public static boolean fixWave = false;
}
