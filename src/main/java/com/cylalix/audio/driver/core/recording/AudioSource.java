/*
 * Supplies 16-bit samples either from an AudioRecorder or from a file of little-endian sample
 * bytes, chosen by a mode shared by every instance. The file stream and mode are static, while the
 * recorder and byte buffer belong to each instance. read dispatches on mode and starts the
 * recorder on demand through prepareRecorder.
 */
package com.cylalix.audio.driver.core.recording;

import com.cylalix.audio.driver.core.device.AudioRecorder;
import com.cylalix.audio.driver.core.device.AudioUtils;
import com.cylalix.audio.driver.core.util.ByteUtils;
import com.cylalix.audio.driver.core.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioSource {
	private static String logTag = "DataInput";
	private AudioRecorder recorder = null;
	public static final int SOURCE_RECORDER = 0;
	public static final int SOURCE_FILE = 1;
	private static String filePath = null;
	private static FileInputStream fileInput = null;
	private byte[] byteBuffer = new byte[4096];
	private static int mode = SOURCE_RECORDER;

	public AudioRecorder getRecorder() {
		return recorder;
	}

	public void initRecorder() {
		recorder = AudioUtils.getRecordSource();
	}

	/**
	 * Fetches a recorder only if none is held yet, then reports whether one is now available.
	 */
	public boolean ensureRecorder() {
		if (recorder == null) {
			recorder = AudioUtils.getRecordSource();
		}
		if (recorder == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Closes any stream already open before replacing it; on failure the stream is left null so
	 * file-mode reads return 0.
	 */
	public static void openFile(final String fp) {
		filePath = fp;
		try {
			if (fileInput != null)
				fileInput.close();
			fileInput = new FileInputStream(filePath);
		} catch (Exception ex) {
			Logger.debug(logTag, "创建fileinput失败");
			ex.printStackTrace();
			fileInput = null;
		}
	}

	public static int getMode() {
		return mode;
	}

	public static void setMode(int nMode) {
		AudioSource.mode = nMode;
	}

	/**
	 * Returns the number of samples written from offsetInShorts. It returns 0 when the recorder is
	 * unavailable, the stream is missing or exhausted, or an IOException occurs, and also for any
	 * other mode value.
	 */
	public int read(short[] data, int offsetInShorts, int sizeInShorts) {
		int r = 0;
		if (mode == SOURCE_RECORDER) {
			if (prepareRecorder()) {
				r = recorder.read(data, offsetInShorts, sizeInShorts);
			}
		} else if (mode == SOURCE_FILE) {
			try {
				if (fileInput == null) {
					Logger.debug(logTag, "fis is null!");
					return r;
				}
				// Bytes requested from the file are two per sample, capped at data.length and at the
				// buffer size. For 100 samples that is 200 bytes.
				int count = sizeInShorts << 1 > data.length ? data.length
						: sizeInShorts << 1;
				count = Math.min(count, byteBuffer.length);
				int len = fileInput.read(byteBuffer, 0, count);
				if (len == -1)
					return r;
				// For example, 200 bytes read at offset 10 fill data[10..109] and return 100.
				int k = offsetInShorts;
				// two little-endian bytes per sample
				for (int i = 0; i < len / 2; i++) {
					data[k] = ByteUtils.bytesToShort(byteBuffer[i << 1],
							byteBuffer[(i << 1) + 1]);
					k++;
				}
				return k - offsetInShorts;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	/**
	 * Any recording state other than 1 is taken as already running; a failed start returns false
	 * so read writes nothing.
	 */
	private boolean prepareRecorder() {
		if (recorder == null) {
			if (!ensureRecorder()) {
				Logger.error(logTag, "audioRecord is null!");
				return false;
			}
		}
		// state 1: recorder is stopped and has to be started
		if (recorder.getRecordingState() == 1) {
			try {
				recorder.startRecording();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			return true;
		}
	}

}
