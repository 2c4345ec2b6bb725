/*
 * Supplies 16-bit audio samples through read, taking them either from a recorder obtained from
 * AudioUtils or from a raw byte file, as chosen by the static mode. The mode and the open file
 * stream are static, so every instance shares them. Each instance keeps its own recorder, which is
 * created lazily on the first recording read if neither initAudioRecord nor ensureAudioRecord was
 * called. openFile must succeed before file-mode reads, otherwise read returns 0.
 */
package com.cylalix.audio.driver.core.impl.input;

import com.cylalix.audio.driver.core.sdk.audio.AudioCapture;
import com.cylalix.audio.driver.core.sdk.audio.AudioUtils;
import com.cylalix.audio.driver.core.impl.util.ByteUtils;
import com.cylalix.audio.driver.core.impl.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * @brief AudioInputReader Reads audio samples from the recorder or from a file
 *
 */
public class AudioInputReader {
    private static String TAG = "DataInput";
    private AudioCapture audioRecord = null;
    public static final int MODE_RECORD = 0;
    public static final int MODE_FILE = 1; 

    private static String filePath = null;
    /**
     * Null after a failed open; a file-mode read then logs and returns 0 samples.
     */
    private static FileInputStream fileStream = null;
    /**
     * Staging area for file bytes; its 4096-byte size caps one file read at 2048 samples.
     */
    private byte[] readBuff = new byte[4096];

    private static int mode = MODE_RECORD;
    
    public AudioCapture getAudioRecord() {
        return audioRecord;
    }

    public void initAudioRecord() {
        audioRecord = AudioUtils.getRecordWrapper();
    }

    /**
     * Returns true when a recorder is held. It creates one only if none exists yet, so an existing
     * recorder is kept, unlike initAudioRecord, which always replaces it.
     */
    public boolean ensureAudioRecord() {
        if (audioRecord == null) {
            audioRecord = AudioUtils.getRecordWrapper();
        }

        if (audioRecord == null) {
            return false;
        }
        return true;
    }

    /**
     * Any previously opened stream is closed first, so only one file is read at a time; if closing
     * or opening throws, the stream is left null.
     */
    public static void openFile(String file){
    	filePath = file;
        try {
            if (fileStream != null) {
                fileStream.close();
            }
            fileStream = new FileInputStream(filePath);
        } catch (Exception e) {
        	Logger.debug(TAG, "创建fileinput失败");
        	e.printStackTrace();
        	fileStream = null;
        }
    }
    
    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }
    
    	
    // 用来控制是文件输入还是麦克风输入
    public int read(short[] storeBuff, int offsetInShorts, int sizeInShorts) {
        // Returns the number of samples stored from offsetInShorts onward. 0 means nothing was
        // read, which covers end of file, a null stream, an IOException, or a recorder that could
        // not be prepared.
        int samples_read = 0;

        if (mode == MODE_RECORD) {
            if (prepareRecording()) {
                samples_read = audioRecord.read(storeBuff, offsetInShorts, sizeInShorts);
            }
        } else if (mode == MODE_FILE) {
            int bytesRead = 0;
            try {
                if (fileStream == null) {
                	Logger.debug(TAG, "fis is null!");
                    return samples_read;
                }

                // Asks for two bytes per sample, then caps the count by storeBuff.length and by
                // readBuff. For example, sizeInShorts 3000 asks for 6000 bytes, readBuff cuts that
                // to 4096, and at most 2048 samples result.
                int readBytes = sizeInShorts << 1;
                if (readBytes > storeBuff.length){
                	readBytes = storeBuff.length;
                }
                if (readBytes > readBuff.length){
                	readBytes = readBuff.length;
                }
                
                bytesRead = fileStream.read(readBuff, 0, readBytes);
                
                if (bytesRead == -1) {
                    // end of file, nothing to store
                } else {
                    int i = 0;
                    int storePos = offsetInShorts;
                    // Byte pairs are decoded little-endian, first byte low. An odd trailing byte
                    // from a short read is not stored because bytesRead / 2 rounds down, so 7
                    // bytes give 3 samples.
                    while (i < bytesRead / 2) {
                        storeBuff[storePos] = ByteUtils.toShort(readBuff[i<<1], readBuff[(i<<1)+1]);
                        i++;
                        storePos++;
                    }
                    samples_read = storePos - offsetInShorts;
                }
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }

        return samples_read;
    }

    /**
     * Obtains the recorder if needed and starts it when its state reads 1. A failure to obtain or
     * start it returns false, so read reports 0 samples instead of throwing.
     */
    private boolean prepareRecording() {
        if (audioRecord == null) {
            if (!ensureAudioRecord()) {
            	Logger.error(TAG, "audioRecord is null!");
                return false;
            }
        }

        // 1: recording stopped
        if (audioRecord.getRecordingState() == 1) {
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
            	e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
