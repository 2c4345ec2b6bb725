/*
 * Supplies 16-bit audio samples to callers from one of two sources chosen by a static mode: a
 * recorder obtained from AudioUtils, or a file of raw bytes opened with openFile. The mode, path
 * and file stream are static, so every instance reads from the same file position, while each
 * instance holds its own recorder and byte buffer. read dispatches on the mode; in recorder mode
 * it first goes through checkRecorder, which creates the recorder on demand and starts it when its
 * state reports 1.
 */
package com.cylalix.audio.driver.core.capture;

import com.cylalix.audio.driver.core.dovila.audio2.AudioInput;
import com.cylalix.audio.driver.core.dovila.audio2.AudioUtils;
import com.cylalix.audio.driver.core.dovila.common.CodecUtils;
import com.cylalix.audio.driver.core.dovila.common.Log2;

import java.io.FileInputStream;
import java.io.IOException;

public class AudioCapture {// 数据输入类

    private static String TAG = "DataInput";

    private AudioInput recorder =null;

    public static final int MODE_RECORDER = 0;//声音源是录音器
    public static final int MODE_FILE = 1;//声音源是文件

    private static String filePath = null;
    /**
     * Shared by all instances and replaced by each openFile call; it is null after a failed open,
     * which makes file-mode reads log and return 0.
     */
    private static FileInputStream fileStream = null;

    /**
     * Scratch space for file bytes; its 4096 bytes cap one file read at 2048 samples.
     */
    private byte[] buffer = new byte[1024*4];
    private static int sourceMode = MODE_RECORDER;  //默认从录音器读取

    public AudioInput getRecorder() {
        return recorder;
    }

    public void initRecorder(){
        recorder = AudioUtils.getInput();
    }

    /**
     *  确保录音器可以使用
     * */
    public boolean ensureRecorder(){
        if(recorder == null)
            recorder = AudioUtils.getInput();

        if(recorder == null)
            return false;
        else
            return true;
    }

    /**
     * Closes any earlier stream before opening the new path, so only one stream is held at a time.
     */
    public static void openFile(String filePath) {
        AudioCapture.filePath = filePath;

        try {
            if(fileStream != null) {
                fileStream.close();
            }
            fileStream = new FileInputStream(AudioCapture.filePath);
        } catch (Exception e) {
            Log2.debug(TAG, "创建fileinput失败");
            e.printStackTrace();
            fileStream = null;
        }
    }

    public static int getSourceMode() {
        return sourceMode;
    }

    public static void setSourceMode(int mode) {
        sourceMode = mode;
    }

    /**
     * Fills buffer from offset and returns the number of samples written, or 0 when nothing is
     * available or the file has ended.
     */
    public int read(short[] buffer, int offset, int length) {
        int read = 0, i = 0;
        if(sourceMode == MODE_RECORDER) {
            if(checkRecorder())
                read = recorder.read(buffer, offset, length);
        } else if (sourceMode == MODE_FILE) {
            try {
                if(fileStream != null) {
                    // The byte count is twice the requested samples, capped by the array's length
                    // and the scratch buffer; e.g. length 1000 with a 2048-element array gives
                    // min(2000, 4096) = 2000 bytes, at most 1000 samples.
                    int len = length*2 > buffer.length ? buffer.length : length*2;
                    len = Math.min(len, this.buffer.length);
                    read = fileStream.read(this.buffer, 0, len);
                    if(read == -1)
                        return 0;
                    // 每两个字节拼成一个采样
                    for (i = 0; i < read / 2; i++) {
                        buffer[i+offset] = CodecUtils.toShort(this.buffer[i*2], this.buffer[i*2 +1]);
                    }
                    return i;
                } else {
                    Log2.debug(TAG, "fis is null!");
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }

        return read;
    }


    private boolean checkRecorder() {
        // Tries once more to obtain a recorder before giving up, so a missing input makes read
        // return 0 rather than throw.
        if(recorder == null && !ensureRecorder()){
            Log2.error(TAG, "audioRecord is null!");
            return false;
        }

        // 状态为1时重新启动录音
        if(recorder.getRecordState() == 1) {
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
