/*
 * Static entry point that configures one shared DecodeManager and the WaveformBuilder timing
 * fields, then sends commands and returns responses through it. The expected order is an initSDK
 * overload first, which creates the manager and records its start status; then initAudio and
 * uninitAudio open and close the audio channels through AudioUtils. transCommand only reaches the
 * manager while the stored status is 1. Baud rate, sample rate, status and the initialized flag
 * are static fields shared by every method, and most setters just write DecodeConfig or
 * WaveformBuilder static fields.
 */
package com.cylalix.audio.driver.core.D;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.sdk.audio.AudioUtils;
import com.cylalix.audio.driver.core.decode.DecodeManager;
import com.cylalix.audio.driver.core.decode.WaveformBuilder;
import com.cylalix.audio.driver.core.impl.reflect.FileUtilsReflector;
import com.cylalix.audio.driver.core.impl.input.AudioInputReader;
import com.cylalix.audio.driver.core.impl.util.ByteUtils;
import com.cylalix.audio.driver.core.impl.util.DecodeConfig;
import com.cylalix.audio.driver.core.impl.util.Logger;

/**
 * 音频收发主逻辑类
 */
public class DovilaApi
{

    /**
     * Set only when startDecoding returns 1; every initSDK overload branches on it to choose
     * between first-time setup and changing rates.
     */
    private static boolean initialized = false;

    /**
     * Returned by transmit whenever it is not 1: -9 before any init, then startDecoding's result,
     * 1 after initAudio or a successful sample rate change, and -4 after uninitAudio or a failed
     * change.
     */
    private static int lastStatus = -9;
    /**
     * Guards only the three-argument initSDK; it is set before startDecoding, so a failed first
     * attempt is not repeated by that overload, while the other overloads do not read it.
     */
    private static boolean initStarted = false;

    /**
     * Used by the one-argument initSDK and by changeBaudrate; transmit accepts only 11025, 22050
     * or 44100.
     */
    private static int sampleRate = 44100;// default
    /**
     * Chooses the scale that setPreLength and setEndLength apply (184 for 0, 735 for 3) and is the
     * rate transmit hands to the manager.
     */
    private static int baudRate = 0;

    /**
     * Created by the first initSDK call that finds it null, with the sample rate current at that
     * moment; later rate switches go through changeSampleRate on the same instance.
     */
    private static DecodeManager driver = null;

    /**
     * 初始化参数
     * 
     * @param sampleRate
     *            采样率
     *            
     * @param lengthAdjust
     *            信号周期长度的调整值
     *            
     * @param baudRate
     *            波特率 0 或 3
     */
    public static void initSDK(int sampleRate, int lengthAdjust, int baudRate)
    {
        Logger.log("DovilaApi", " call initSDK(" + sampleRate + "," + lengthAdjust + ", " + baudRate + ") ");
        if (!initialized)
        {
           if(!initStarted){
               initStarted  = true;
               DovilaApi.sampleRate = sampleRate;
               
               if (driver == null)
               {
                   driver = new DecodeManager(DovilaApi.sampleRate);
               }
               
               // For rate 0 the short period is the base and the long one is four times it (14700
               // / 3675 = 4): lengthAdjust 0 gives 184 + 18 = 202 and 808, lengthAdjust 20 gives
               // 192 and 768. lengthAdjust / 2 truncates, so 2 and 3 adjust by the same amount.
               if (baudRate == 0)
               {
                   // 根据调整值设置信号周期长度
                   WaveformBuilder.shortPeriod = 184 - lengthAdjust / 2 + 18;
                   WaveformBuilder.longPeriod = WaveformBuilder.shortPeriod * 14700 / 3675;
                   WaveformBuilder.bitSampleCount = WaveformBuilder.shortPeriod;
                   WaveformBuilder.preambleLength = 184;
               }
               else if (baudRate == 3)
               {
                   // 根据调整值设置信号周期长度
                   WaveformBuilder.longPeriod = 735 - lengthAdjust / 2 + 73;
                   // For rate 3 the long period is the base and the short one a quarter of it;
                   // lengthAdjust 0 gives 735 + 73 = 808 and 202, the same pair as rate 0. Any
                   // other baud rate leaves all four fields untouched but still reaches
                   // startDecoding.
                   WaveformBuilder.shortPeriod = WaveformBuilder.longPeriod * 3675 / 14700;
                   WaveformBuilder.bitSampleCount = WaveformBuilder.longPeriod;
                   WaveformBuilder.preambleLength = 735;
               }

               // Uses the baudRate argument and stores it in the field.
               DovilaApi.baudRate = baudRate;
               // Unlike the other overloads this one does not call applyLengths, so bitSampleCount
               // and preambleLength keep the values set just above.
               lastStatus = driver.startDecoding(baudRate, sampleRate);
               
               if (lastStatus == 1)
               {
                   initialized = true;
               }
               
               Logger.log("DovilaApi", "init:" + initialized);
           }
        }
        else
        {
            // 更改波特率
            if (DovilaApi.baudRate != baudRate)
            {
                // Once initialized, only a baud change is followed; sampleRate and lengthAdjust
                // are ignored here.
                changeBaudrate(baudRate);
            }
        }
    }

    /**
     * 初始化参数
     * 
     * @param baudRate
     *            波特率 0 或 3
     *            
     * @param sampleRate
     *            采样率
     */
    public static void initSDK(int baudRate, int sampleRate)
    {
        Logger.log("DovilaApi", " call initSDK(" + baudRate + "," + sampleRate + ") ");
        try
        {
            // Waits 100 ms first; an interrupt is only printed, the interrupt flag stays cleared
            // and setup continues.
            Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        
        if (!initialized)
        {
            // Must be stored before applyLengths, because setPreLength and setEndLength pick their
            // scale from this field.
            DovilaApi.baudRate = baudRate;
            applyLengths(baudRate);
            DovilaApi.sampleRate = sampleRate;

            if (driver == null)
            {
                driver = new DecodeManager(DovilaApi.sampleRate);
            }
            
            lastStatus = driver.startDecoding(baudRate, sampleRate);
            if (lastStatus == 1)
            {
                initialized = true;
            }
            
            Logger.log("DovilaApi", "init:" + initialized);
        }
        else
        {
            // 更改波特率和采样频率
            if (DovilaApi.baudRate != baudRate)
            {
                // The baud rate is switched first, so when that succeeds changeSampleRate passes
                // the new baud rate to the manager together with the new sample rate.
                changeBaudrate(baudRate);
            }
            if(DovilaApi.sampleRate != sampleRate){
                changeSampleRate(sampleRate);
            }
            
        }
    }
    
    /**
     * Closes the audio channels through uninitAudio before asking the manager to switch, and
     * stores the new rate even if the switch fails. On success the status goes straight to 1, so
     * transmit's status check passes again without initAudio; on failure it is -4. Returns false
     * when no manager exists yet.
     */
    public static synchronized boolean changeSampleRate(int newSampleRate){
        Logger.log("DovilaApi", " call changeSampleRate(" + newSampleRate + ")");
        uninitAudio();
        if (driver != null)
        {
            sampleRate = newSampleRate;
            
            int ret = driver.changeSampleRate(baudRate,  sampleRate);
            
            if (ret == 1)
            {
                lastStatus = 1;
                return true;
            }
            else
            {
                lastStatus = -4;
                return false;
            }
        }
        return false;
    }

    /**
     * 初始化参数
     * 
     * @param baudRate
     *            波特率 0 或 3
     */
    public static void initSDK(int baudRate)
    {
        Logger.log("DovilaApi", " call initSDK(" + baudRate + ") ");
        if (!initialized)
        {
            DovilaApi.baudRate = baudRate;
            applyLengths(baudRate);
            if (driver == null)
            {
                // Uses the stored sample rate, 44100 unless an earlier call changed it.
                driver = new DecodeManager(sampleRate);
            }
            
            lastStatus = driver.startDecoding(baudRate, sampleRate);
            if (lastStatus == 1)
            {
                initialized = true;
            }
            Logger.log("DovilaApi", "init:" + initialized);
        }
        else
        {
            // 更改波特率
            if (DovilaApi.baudRate != baudRate)
            {
                changeBaudrate(baudRate);
            }
        }
    }

    /**
     * 发送音频信号的最大幅度
     * 
     * @param magnitude
     *            峰值
     */
    public static void setMaxAmplitude(int magnitude)
    {
        Logger.log("DovilaApi", " call setMaxAmplitude(" + magnitude + ") ");
        // The cast keeps only the low 16 bits, so the levels stay symmetric only for magnitude in
        // 0..32767; 20000 gives +20000 and -20000.
        WaveformBuilder.setHighLevel((short) magnitude);
        WaveformBuilder.setLowLevel((short) -magnitude);
    }

    /**
     * 设置发送给设备的指令前缀开关
     * 
     * @param enabled
     *            前缀开关
     */
    public static void setCmdPrefix(boolean enabled)
    {
        Logger.log("DovilaApi", " call setCmdPrefix(" + enabled + ") ");
        DecodeConfig.cmdPrefix = enabled;
    }
    
    public static void setAbsZero(boolean enabled)
    {
        Logger.log("DovilaApi", " call setAbsZero(" + enabled + ") ");
        DecodeConfig.absZero = enabled;
    }
    
    public static void fixWave(boolean fix){
        Logger.log("DovilaApi", " call fixWave(" + fix + ") ");
        DecodeConfig.fixWave = fix;
    }

    public static void setMinAvailableAmplitude(int amplitude)
    {
        Logger.log("DovilaApi", " call setMinAvailableAmplitude(" + amplitude + ") ");
        DecodeConfig.minAvailableAmplitude = amplitude;
    }

    /**
     * 设置音频输入缓存长度参数
     * 
     * @param argument
     *            缓存长度参数，单位KB
     */
    public static void setInitBufferArgs(int argument){
        Logger.log("DovilaApi", " call setInitBufferArgs(" + argument + ") ");
        // Value in KB; AudioUtils.createAudioRecord shifts it left by 10, so 4 becomes a minimum
        // record buffer of 4096 bytes.
        DecodeConfig.initBufferArgs = argument;
    }

    public static void setInitTrackBufferArgs(int argument)
    {
        Logger.log("DovilaApi", " call setInitTrackBufferArgs(" + argument + ") ");
        // Multiplier applied by AudioUtils.createAudioTrack to the platform minimum track buffer,
        // e.g. a minimum of 3528 bytes and 2 give 7056 bytes.
        DecodeConfig.initTrackBufferArgs = argument;
    }

    public static String getSdkVersion()
    {
        return "V3.00.00.R3430";
    }

    public static void debugModel(boolean enabled)
    {
        DecodeConfig.debugMode = enabled;
    }

    /**
     * 设置调试模式，调试模式下应用日志打印输出，运行报文保存
     * 
     * @param debugging
     *            log日志打印输出
     * 
     * @param saveRecorderStream
     *            接收保存 true则保存接收到的音频输入数据
     * 
     * @param saveTrackStream
     *            发送保存 true则保存发出的音频数据
     * 
     */
    public static void debugModel(boolean debugging, boolean saveRecorderStream,
            boolean saveTrackStream)
    {
        Logger.log("DovilaApi", " call debugModel(" + debugging + "," + saveRecorderStream + ","
                + saveTrackStream + ") ");

        DecodeConfig.debugMode = debugging;
        // When neither save flag is set, saveMode keeps its previous value instead of being reset;
        // debugFile below uses the same mapping.
        if (saveRecorderStream && saveTrackStream)
        {
            DecodeConfig.saveMode = DecodeConfig.SAVE_BOTH;
        }
        else if (saveRecorderStream)
        {
            DecodeConfig.saveMode = DecodeConfig.SAVE_INPUT;
        }
        else if (saveTrackStream)
        {
            DecodeConfig.saveMode = DecodeConfig.SAVE_OUTPUT;
        }

    }

    /**
     * @param debugging
     *            是否开启调试模式
     * @param saveRecorderStream
     *            保存接收到的音频输入数据
     * @param saveTrackStream
     *            保存发出的音频数据
     * @param saveResponse
     *            仅写入日志
     * @param name
     *            指定保存文件名
     */
    public static void debugFile(boolean debugging, boolean saveRecorderStream,
            boolean saveTrackStream, boolean saveResponse, String name)

    {
        Logger.log("DovilaApi", " call debugModel(" + debugging + "," + saveRecorderStream + ","
                + saveTrackStream + "," + saveResponse + "," + name + ") ");

        DecodeConfig.debugMode = debugging;
        if (saveRecorderStream && saveTrackStream)
        {
            DecodeConfig.saveMode = DecodeConfig.SAVE_BOTH;
        }
        else if (saveRecorderStream)
        {
            DecodeConfig.saveMode = DecodeConfig.SAVE_INPUT;
        }
        else if (saveTrackStream)
        {
            DecodeConfig.saveMode = DecodeConfig.SAVE_OUTPUT;
        }

        ByteUtils.name = name;
    }

    /**
     * Reapplies the current highLevelCount and lowLevelCount through setPreLength and setEndLength
     * so bitSampleCount and preambleLength are rescaled for the stored baud rate; the argument
     * only appears in the log. For example highLevelCount 100 yields bitSampleCount 184 at rate 0
     * and 735 at rate 3.
     */
    private static void applyLengths(int baudRate)
    {
        Logger.log("DovilaApi", " call setEncodePreLength(" + baudRate + ") ");
        // 设备信号长度
        setPreLength(WaveformBuilder.highLevelCount);
        setEndLength(WaveformBuilder.lowLevelCount);
    }

    /**
     * 打开音频输入、输出通道
     * 
     * 注意：操作完成后调用uninitAudio来关闭音频输入输出
     * 
     */
    public static void initAudio()
    {
        Logger.log("DovilaApi", " call initAudio()");
        // Only acts after a successful initSDK; it reopens both channels and sets the status to 1
        // whatever startAll returns.
        if (initialized)
        {
            Logger.log("DovilaApi", "Do initSDK!");
            AudioUtils.startAll();
            lastStatus = 1;
        }
    }

    /**
     * 关闭音频输入、输出通道
     */
    public static void uninitAudio()
    {
        Logger.log("DovilaApi", " call uninitAudio()");
        if (initialized)
        {
            Logger.log("DovilaApi", "Do uninitSDK!");
            AudioUtils.stopAll();
            // Besides closing the channels, clears the manager's retry count, sets
            // AudioUtils.lastTimestamp to timeOut milliseconds before now, and marks the status -4
            // so transmit refuses until initAudio runs again.
            driver.retryCount = 0;
            AudioUtils.lastTimestamp = SystemClock.elapsedRealtime() - DecodeConfig.timeOut;
            lastStatus = -4;
        }
    }
    
    /**
     * Asks the manager to switch baud rate at the current sample rate; only on success are the
     * field and the derived lengths updated, so a refusal keeps the old rate. The short and long
     * periods set in initSDK are not recomputed.
     */
    public static synchronized boolean changeBaudrate(int newBaudRate){
            Logger.log("DovilaApi", " call changeBaudrate(" + newBaudRate + ")");
            if (driver != null)
            {
                boolean ret = driver.changeBaudrate(newBaudRate, sampleRate);
                if(ret){
                    baudRate = newBaudRate;
                    applyLengths(newBaudRate);
                    return true;
                }
                return false;
            }
            return false;
    }

    /**
     * 设置超时时间
     * 
     * @param millis
     *            时间，单位ms
     */
    public static void setTimeOut(int millis)
    {
        Logger.log("DovilaApi", " call setTimeOut(" + millis + ")");
        DecodeConfig.timeOut = millis;
    }

    public static void setPlayDelay(int millis)
    {
        DecodeConfig.sendDelay = millis;
    }

    public static void setFileSaveMode(int mode)
    {
        Logger.log("DovilaApi", " call setFileSaveMode(" + mode + ")");
        DecodeConfig.saveMode = mode;
    }

    public static void registerFileUtils(Class<?> cls)
    {
        Logger.log("DovilaApi", " call registerFileUtils(" + cls + ")");
        FileUtilsReflector.registerClass(cls);
    }

    /**
     * 发送命令并接收返回的命令
     * 
     * @param writeBytes
     *            发送的数据包
     * @param writeLen
     *            命令的数据包长度
     * @param readResponse
     *            返回的数据包
     * @return 返回的数据长度
     */
    public static int transCommand(byte[] writeBytes, int writeLen, byte[] readResponse)
    {
        Logger.log("DovilaApi", " call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return transmit(writeBytes, writeLen, readResponse, 0);
    }

    
    /**
     * 发送命令并接收返回的命令
     * 
     * @param writeBytes
     *            发送的数据包
     * @param writeLen
     *            命令的数据包长度
     * @param readResponse
     *            返回的数据包
     * @param baudrate
     *           波特率 0 or 3
     * @return 返回的数据长度
     */
    public static int transCommand(byte[] writeBytes, int writeLen, byte[] readResponse, int baudrate)
    {
        return transmit(writeBytes, writeLen, readResponse, baudrate);
    }
   
    /**
     * Runs one decode against audio read from a file instead of live input: a single zero byte is
     * passed as the command, input is in file mode only around the call, and cmdPrefix is cleared
     * for the duration and restored afterwards. It goes through transmit, so the status must
     * already be 1 and the same rate checks apply.
     */
    public static int decodeFromFile(final String fileName, byte[] readResponse){
        byte[] commands = new byte[1];
        
        /* 文件输入时，需要暂时将cmdPrefix置为false */
        boolean cmdPrefix = false;
        if(DecodeConfig.cmdPrefix){
            cmdPrefix = true;
            DecodeConfig.cmdPrefix = false;
        }
        
        AudioInputReader.openFile(fileName);
        // 切换到文件输入
        AudioInputReader.setMode(1);
        
        int len = transCommand(commands, 1, readResponse);
        
        if(cmdPrefix){
            DecodeConfig.cmdPrefix = true;
        }
        
        // 恢复音频输入
        AudioInputReader.setMode(0);
        return len;
    }

    /**
     * Returns the stored status unless it is 1, then -5 unless the stored rates form a supported
     * pair: baud 0 at 11025, 22050 or 44100, or baud 3 at 44100 only, so baud 3 with 22050 gives
     * -5. Otherwise the manager is called with a fixed 3000 timeout and its result is returned.
     * Being synchronized on the class, it cannot overlap changeBaudrate or changeSampleRate.
     */
    private static synchronized int transmit(final byte[] writeBytes, int writeLen,
            byte[] readResponse, int baudRate)
    {
            Logger.log("DovilaApi", " call transCommand(byte[] cmd, int cmdLen,"
                    + "byte[] resBuf, int baudrate, long timeout)");
            if (lastStatus != 1)
            {
                return lastStatus;
            }

            boolean enable = true;
            final int SAMPLE_11K = 11025;
            final int SAMPLE_22K = 22050;
            final int SAMPLE_44K = 44100;

            // 支持的采样率：11.025khz、22.05khz、44.1khz，波特率3仅支持44.1khz
            final int sampleRate = DovilaApi.sampleRate;

            // The stored baud rate, which the driver is given, is checked; the baudRate argument
            // is not used.
            if ((DovilaApi.baudRate != 0 && DovilaApi.baudRate != 3))
            {
                enable = false;
            }
            else if (sampleRate != SAMPLE_44K && sampleRate != SAMPLE_22K
                    && sampleRate != SAMPLE_11K)
            {
                enable = false;
            }
            else if (sampleRate != SAMPLE_44K && DovilaApi.baudRate == 3)
            {
                enable = false;
            }

            if (!enable)
            {
                return -5;
            }
            
            Logger.log("DovilaApi", "send->" + ByteUtils.toHexString(writeBytes, writeBytes.length));
            int ret = driver.transCommand(writeBytes, writeLen, readResponse,
                    DovilaApi.baudRate,  3000);
            Logger.log("DovilaApi", "receive->" + ByteUtils.toHexString(readResponse, ret));
            
            return ret;
    }

    /**
     * 设置转换的预留长度
     */
    public static void setPreLength(int len)
    {
        Logger.log("DovilaApi", " call setPreLength(" + len + ") ");
        // bitSampleCount becomes len percent of the rate's base period: len 100 gives 184 at rate
        // 0 and 735 at rate 3, len 50 gives 92 or 367 after integer division. Other baud rates
        // store only the count.
        WaveformBuilder.highLevelCount = len;
        if (baudRate == 0)
        {
            WaveformBuilder.bitSampleCount = (len * 184) / 100;
        }
        else if (baudRate == 3)
        {
            WaveformBuilder.bitSampleCount = (len * 735) / 100;
        }
    }

    /**
     * 设置转换的尾部长度
     */
    public static void setEndLength(int len)
    {
        Logger.log("DovilaApi", " call setEndLength(" + len + ") ");
        // Same scheme for the tail: preambleLength becomes len percent of 184 or 735, so len 100
        // restores the values the three-argument initSDK sets.
        WaveformBuilder.lowLevelCount = len;
        
        if (baudRate == 0)
        {
            WaveformBuilder.preambleLength = (len * 184) / 100;
        }
        else if (baudRate == 3)
        {
            WaveformBuilder.preambleLength = (len * 735) / 100;
        }
    }

    /**
     * 获取最小音频输入缓冲门限值
     * @return minAvailableAmplitude 门限值
     */
    public static int getMinAvailableAmplitude(){
        return DecodeConfig.minAvailableAmplitude;
    }
    
    public static void setPollInterval(long interval){
        DecodeConfig.amplitudeDecodeTimeLimit = interval;
    }
    
    public static void setCheckEnabled(boolean enable){
        DecodeConfig.amplitudeDecodeEnabled = enable;
    }
}
