/*
 * Supplies 16-bit PCM samples either from a recorder or from an opened file, chosen by a static
 * mode shared by every instance. readSamples is the one read path. In mic mode it fetches and
 * starts the recorder when needed. In file mode it reads bytes from the shared stream set by
 * openFile and joins byte pairs into samples. A missing source, end of file and I/O errors all
 * yield a count of zero.
 */
package com.cylalix.audio.driver.core.dovila.decode;

import com.cylalix.audio.driver.core.dovila.audio.AudioManager2;
import com.cylalix.audio.driver.core.dovila.audio.AudioRecorder;
import com.cylalix.audio.driver.core.dovila.util.AudioCodec;
import com.cylalix.audio.driver.core.dovila.util.Log2;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioInputSource
{
   private static String tag = "DataInput";

   private AudioRecorder recorder = null;

   public AudioRecorder getRecorder()
   {
      return recorder;
   }

   public void createRecorder()
   {
      // Always replaces the current recorder, even with null, unlike ensureRecorder.
      recorder = AudioManager2.getRecorder();
   }

   public boolean ensureRecorder()
   {
      if (recorder == null)
         recorder = AudioManager2.getRecorder();
      if (recorder == null)
         return false;
      return true;
   }

   public static final int MODE_MIC = 0;
   public static final int MODE_FILE = 1;

   /**
    * Static, so opening a file through any instance changes what every instance reads.
    */
   private static FileInputStream fileInput = null;
   private static String filePath = null;
   private byte[] byteBuffer = new byte[4096];
   
   
   public static void openFile(String path)
   {
      filePath = path;
      try
      {
         // The previous stream is closed first. On any failure fileInput is left null, and
         // file-mode reads then return 0.
         if (fileInput != null) {
            fileInput.close();
         }
         fileInput = new FileInputStream(filePath);
      } catch (Exception e) {
         Log2.info(tag, "创建fileinput失败");
         e.printStackTrace();
         fileInput = null;
      }
   }

   private static int mode = MODE_MIC;

   public static int getMode()
   {
      return mode;
   }

   public static void setMode(int mode)
   {
      // The value is not checked; a mode other than MODE_MIC or MODE_FILE makes readSamples return
      // 0.
      AudioInputSource.mode = mode;
   }

   /**
    * Writes samples into pcmBuffer starting at ptr and returns how many it wrote. Callers must
    * leave room past ptr, since an index past the end is not caught here.
    */
   public int readSamples(short[] pcmBuffer, int ptr, int count)
   {
      int sampleCount = 0;

      if (mode == MODE_MIC)
      {
         if (prepareRecorder())
         {
            sampleCount = recorder.read(pcmBuffer, ptr, count);
         }
      }
      else if (mode == MODE_FILE)
      {
         try
         {
            if (fileInput == null)
            {
               Log2.info(tag, "fis is null!");
               return sampleCount;
            }
            // Byte count is two per sample, capped at pcmBuffer.length bytes and at the scratch
            // buffer's length, e.g. count 1000 asks for 2000 bytes.
            int len = Math.min(count << 1, Math.min(pcmBuffer.length, byteBuffer.length));

            int l = fileInput.read(byteBuffer, 0, len);
            // -1 marks end of file and is reported as zero samples.
            if (l == -1)
            {
               return sampleCount;
            }
            int start = ptr;
            // little-endian 16-bit PCM
            for (int i = 0; i < l / 2; i++, ptr++)
            {
               pcmBuffer[ptr] = AudioCodec.toShort(
                     byteBuffer[(i << 1)],
                     byteBuffer[(i << 1) + 1]);
            }
            // The count is the number of byte pairs: a read of 7 bytes gives 3 samples, and the
            // leftover byte is not kept for the next call.
            sampleCount = ptr - start;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
      return sampleCount;
   }

   private boolean prepareRecorder()
   {
      // ensureRecorder runs only when recorder is null, and returns false if none can be fetched.
      if (recorder == null && !ensureRecorder())
      {
         Log2.error(tag, "audioRecord is null!");
         return false;
      }

      // A stopped recorder (recording state 1) is started again before reading. If the start
      // throws, the read is skipped.
      if (recorder.getRecordingState() == 1)
      {
         try
         {
            recorder.startRecording();
         }
         catch (Exception e)
         {
            e.printStackTrace();
            return false;
         }
      }
      return true;
   }
}
