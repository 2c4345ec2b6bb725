/*
 * Supplies 16-bit audio samples to callers from one of two sources chosen by a static mode: a
 * recorder obtained from AudioUtils, or a raw byte file opened with openFile. read dispatches on
 * that mode. In record mode it first runs prepareRecord, which obtains and starts the recorder if
 * needed. In file mode it turns pairs of low-first bytes into shorts. The mode, file path and
 * stream are static and shared by every instance, while the recorder and read buffer belong to
 * each instance, so openFile must run before file-mode reads can return data.
 */
package com.cylalix.audio.driver.core.IV.input;

import android.media.AudioRecord;

import com.cylalix.audio.driver.core.IV.io.AudioInput;
import com.cylalix.audio.driver.core.IV.io.AudioUtils;
import com.cylalix.audio.driver.core.IV.util.AudioCodec;
import com.cylalix.audio.driver.core.IV.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 统一的输入源类
 */
public class AudioInputReader
{
	private static String TAG = "DataInput";
	private AudioInput audioRecord = null;

	/** 源模式-麦克风录音 */
	public static final int SOURCE_RECORD = 0;
	/** 源模式-文件 */
	public static final int SOURCE_FILE = 1;

	private static String filePath = null;
	private static FileInputStream fileInput = null;
	/**
	 * Caps one file-mode read at 4096 bytes, which is at most 2048 samples.
	 */
	private byte[] readBuffer = new byte[1024 * 4];

	/** 源模式，可取 SOURCE_RECORD和SOURCE_FILE */
	private static int sourceMode = SOURCE_RECORD;

	public AudioInput getAudioRecord()
	{
		return audioRecord;
	}

	public void initAudioRecord()
	{
		audioRecord = AudioUtils.getRecordAccess();
	}

	/**
	 * Tries once to obtain a recorder and returns true only if one is now held.
	 */
	public boolean ensureAudioRecord()
	{
		if (audioRecord == null)
		{
			audioRecord = AudioUtils.getRecordAccess();
		}
		if (audioRecord == null)
		{
			return false;
		}
		return true;
	}

	public static void openFile(String path)
	{
		filePath = path;
		try
		{
			// A previously opened stream is closed before replacing it; if opening fails the
			// stream is left null, so file-mode reads return 0.
			if (fileInput != null)
			{
				fileInput.close();
			}
			fileInput = new FileInputStream(filePath);
		}
		catch (Exception e1)
		{
			Logger.info(TAG, "\u521b\u5efafileinput\u5931\u8d25");
			e1.printStackTrace();
			fileInput = null;
		}
	}

	public static int getSourceMode()
	{
		return sourceMode;
	}

	public static void setSourceMode(int mode)
	{
		sourceMode = mode;
	}

	/**
	 * Returns the number of samples written from offsetInShorts on. The result is 0 for an unknown
	 * mode, an unopened or exhausted file, or an I/O error; in record mode it is whatever the
	 * recorder's read returns.
	 */
	@SuppressWarnings("unused")
	public int read(short[] audioData, int offsetInShorts, int sizeInShorts)
	{
		int lengthread = 0;

		if (sourceMode == SOURCE_RECORD)
		{
			boolean success = prepareRecord();
			if (success)
			{
				lengthread = audioRecord.read(audioData, offsetInShorts, sizeInShorts);
			}
		}
		else if (sourceMode == SOURCE_FILE)
		{
			if (fileInput == null)
			{
				Logger.info(TAG, "fis is null!");
				return lengthread;
			}
			int len = 0;
			try
			{
				// Bytes to request, e.g. sizeInShorts=1000, length=3000, offset=2500: first 2000,
				// then min(2000, 4096, 500*2=1000) = 1000 bytes, i.e. 500 samples that fit after
				// the offset.
				int bufsize = (sizeInShorts << 1) > audioData.length ? audioData.length : sizeInShorts << 1;
				bufsize = Math.min(bufsize, Math.min(readBuffer.length, (audioData.length - offsetInShorts) << 1));
				if ((len = fileInput.read(readBuffer, 0, bufsize)) == -1)
				{

					return lengthread; // 读完
				}
				else
				{
					// lengthread serves as the write index from the offset; the offset is
					// subtracted afterwards to give a count, and an odd trailing byte is dropped
					// by len / 2.
					lengthread = offsetInShorts;
					// 每两个字节组成一个采样（低字节在前）
					for (int i = 0; i < len / 2; i++)
					{
						short s = AudioCodec.toShort(readBuffer[i << 1], readBuffer[(i << 1) + 1]);
						audioData[lengthread] = s;
						lengthread++;
					}

				}

			}
			catch (IOException e)
			{
				e.printStackTrace();
				return lengthread;
			}
			lengthread -= offsetInShorts;

		}
		return lengthread;
	}

	private boolean prepareRecord()
	{
		if (audioRecord == null)
		{
			boolean success = ensureAudioRecord();
			if (!success)
			{
				Logger.error(TAG, "audioRecord is null!");
				return false;
			}
		}
		// The recorder is started only when it is stopped, so repeated reads do not restart it.
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED)
		{
			try
			{
				audioRecord.startRecording();
			}
			catch (Exception e2)
			{
				e2.printStackTrace();
				return false;
			}
		}
		return true;
	}

}
