/*
 * Supplies 16-bit audio samples from one of two sources picked by the static mode: a recorder
 * obtained from AudioUtils, or a file opened with openFile. The file stream, path and mode are
 * static, so every AudioReader instance shares one file and one mode. Each instance keeps its own
 * recorder and byte buffer. In microphone mode, read obtains and starts the recorder through
 * prepareRecorder before handing the call to it. In file mode, read turns byte pairs, low byte
 * first, into shorts. A read returns 0 when no source is available, at end of file or after an I/O
 * error.
 */
package com.cylalix.audio.driver.core.VI.input;

import com.cylalix.audio.driver.core.VI.audiodevice.AudioRecorder;
import com.cylalix.audio.driver.core.VI.audiodevice.AudioUtils;
import com.cylalix.audio.driver.core.VI.util.Codec;
import com.cylalix.audio.driver.core.VI.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 数据输入模块，从指定设备或者指定文件中读取数据
 */
public class AudioReader
{
    /**
     * 音频数据仓库
     */
    private AudioRecorder recorder = null;

    /**
     * Scratch buffer for file mode; it limits each file read to 4096 bytes, which is 2048 samples.
     */
    private byte[] buffer = new byte[4096];

    private static String TAG = "DataInput";

    private static String filePath = null;

    /**
     * Shared by all instances. openFile replaces it, and it is null after a failed open, which
     * makes file-mode reads return 0.
     */
    private static FileInputStream fileStream = null;

    public static final int SOURCE_MIC = 0;

    public static final int SOURCE_FILE = 1;

    /**
     * A value other than SOURCE_MIC or SOURCE_FILE matches neither branch in read, which then
     * returns 0.
     */
    private static int mode = SOURCE_MIC;

    public AudioRecorder getRecorder()
    {
        return recorder;
    }

    public AudioReader()
    {
    }

    public void initRecorder()
    {
        recorder = AudioUtils.getRecorder();
    }

    /**
     * Fetches a recorder only when none is held yet, so repeated calls keep the first one. Returns
     * false when AudioUtils yields none.
     */
    public boolean ensureRecorder()
    {
        if (recorder == null)
        {
            recorder = AudioUtils.getRecorder();
        }
        if (recorder == null)
        {
            return false;
        }
        return true;
    }

    /**
     * 打开一个音频文件
     * 
     * @param givenPath
     *            音频文件的路径
     */
    public static void openFile(String givenPath)
    {
        // The path is stored even when opening the file fails.
        filePath = givenPath;
        try
        {
            // Any earlier stream is closed first. If close throws, the catch below sets fileStream
            // to null and no new stream is opened.
            if (fileStream != null)
            {
                fileStream.close();
            }
            fileStream = new FileInputStream(filePath);

        }
        catch (Exception e)
        {
            Logger.debug(TAG, "创建fileinput失败");
            e.printStackTrace();
            fileStream = null;
        }
    }

    public static int getMode()
    {
        return mode;
    }

    public static void setMode(int newMode)
    {
        mode = newMode;
    }

    /**
     * Writes up to offsetLength samples into recordslices starting at index offset and returns how
     * many were written; 0 means nothing was read.
     */
    public int read(short[] recordslices, int offset, int offsetLength)
    {
        int result = 0;
        if (mode == SOURCE_MIC)
        {
            if (!prepareRecorder())
            {
                return result;
            }
            result = recorder.read(recordslices, offset, offsetLength);
        }
        else if (mode == SOURCE_FILE)
        {// 从文件中读取数据
            int length = 0;

            try
            {
                if (fileStream == null)
                {
                    Logger.debug(TAG, "fis is null!");
                    return result;
                }
                // Each sample is two bytes in the file, so 1000 samples ask for 2000 bytes. The
                // byte count is then capped at recordslices.length and at buffer.length.
                int expectedLength = offsetLength << 1;
                if (expectedLength > recordslices.length)
                {
                    expectedLength = recordslices.length;
                }
                if (expectedLength > buffer.length)
                {
                    expectedLength = buffer.length;
                }
                if ((length = fileStream.read(buffer, 0, expectedLength)) == -1)
                {
                    return result;
                }
                // Example: 1001 bytes read gives 500 samples at offset through offset+499 and a
                // return value of 500; the odd trailing byte is not converted.
                int o = offset;
                for (int i = 0; i < length / 2; i++)
                {
                    // 由bytes解码成short,小端在前大端在后
                    recordslices[o++] = Codec.combineBytes(buffer[(i << 1)], buffer[(i << 1) + 1]);

                }
                return o - offset;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Runs before each microphone read. It starts the recorder when getRecordingState returns 1.
     * It returns false when no recorder can be obtained or start throws, and read then returns 0.
     */
    private boolean prepareRecorder()
    {
        if (recorder == null)
        {
            if (!ensureRecorder())
            {
                Logger.error(TAG, "audioRecord is null!");
                return false;
            }
        }
        if (recorder.getRecordingState() == 1)
        {
            try
            {
                recorder.start();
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
