/*
 * Supplies 16-bit audio samples either from a recorder or from a file, chosen by a static source
 * type that every instance shares. In record mode, read fetches a recorder on first use and starts
 * it if it is stopped. In file mode, read pulls raw bytes from a static stream opened by openFile
 * and joins each byte pair into one sample. The path, stream and source type are all static, so
 * openFile and setSourceType affect every instance. read returns the number of samples stored, and
 * 0 when no source is usable.
 */
package com.cylalix.audio.driver.core.input;

import android.media.AudioRecord;

import com.cylalix.audio.driver.core.dovila.audio3.AudioRecorder;
import com.cylalix.audio.driver.core.dovila.audio3.AudioUtils;
import com.cylalix.audio.driver.core.util2.ByteUtils;
import com.cylalix.audio.driver.core.util2.Logger;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioSource {

  private static String TAG = "DataInput";

  private AudioRecorder recorder = null;

  public static final int SOURCE_RECORD = 0;
  public static final int SOURCE_FILE = 1;
  private static String filePath = null;
  private static FileInputStream fileInput = null;
  private byte[] readBuffer = new byte[4096];
  private static int sourceType = 0;

  public AudioRecorder getRecorder() {
    return recorder;
  }

  public void initRecorder() {
    recorder = AudioUtils.getRecorder();
  }

  /**
   * Fetches a recorder only if none is held yet, then reports whether one is now available.
   */
  public boolean ensureRecorder() {
    if (recorder == null) {
      recorder = AudioUtils.getRecorder();
    }
    if (recorder == null) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Closes any stream that is already open before opening the new path. If opening fails, the
   * stream is left null, so file-mode reads log the problem and return 0.
   */
  public static void openFile(String path) {
    filePath = path;
    try {
      if (fileInput != null) {
        fileInput.close();
      }
      fileInput = new FileInputStream(filePath);
    } catch (Exception e) {
      Logger.info(TAG, "创建fileinput失败");
      e.printStackTrace();
      fileInput = null;
    }
  }

  public static int getSourceType() {
    return sourceType;
  }

  public static void setSourceType(int sourceType) {
    AudioSource.sourceType = sourceType;
  }

  /**
   * Stores samples starting at data[offset] and returns how many were stored. Any other source
   * type, an end-of-file or an IOException gives 0.
   */
  public int read(short[] data, int offset, int len) {
    int readCount = 0;
    if (sourceType == SOURCE_RECORD) {
      if (checkRecorder()) {
        readCount = recorder.readSamples(data, offset, len);
      }
    } else if (sourceType == SOURCE_FILE) {
      try {
        if (null != fileInput) {
          int dlen;
          // The byte count is twice the sample count, capped at data.length and then at the
          // 4096-byte buffer. For example, len=3000 with data.length=8000 gives 6000, then 4096
          // bytes, which is 2048 samples.
          if (len << 1 > data.length) {
            dlen = data.length;
          } else {
            dlen = len << 1;
          }
          dlen = Math.min(dlen, readBuffer.length);
          int readByte = fileInput.read(readBuffer, 0, dlen);
          if (readByte != -1) {
            int position = offset;
            // each sample is two bytes, low byte first
            for (int i = 0; i < (readByte / 2); i++) {
              data[position++] = ByteUtils.combineBytes(readBuffer[i << 1],
                  readBuffer[(i << 1) + 1]);
            }
            // If an odd byte count is read, the last byte is not turned into a sample, because
            // readByte/2 rounds down.
            readCount = position - offset;
          }
        } else {
          Logger.info(TAG, "fis is null!");
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return readCount;
  }

  /**
   * Returns false if no recorder can be obtained or if startRecording throws. A recorder that is
   * already recording is used as it is.
   */
  private boolean checkRecorder() {
    if (recorder == null) {
      if (!ensureRecorder()) {
        Logger.warn(TAG, "audioRecord is null!");
        return false;
      }
    }
    if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
      try {
        recorder.startRecording();
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
    }
    return true;
  }

}
