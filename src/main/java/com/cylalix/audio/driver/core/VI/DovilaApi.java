/*
 * Static entry point that keeps the SDK's shared state (initialized, status, sampleRate, baudrate
 * and one DecodeManager) and routes calls to the decoder, WaveGenerator, Config and AudioUtils. An
 * initSDK overload creates the DecodeManager, sets the WaveGenerator lengths and calls
 * startDecoding. A result of 1 marks the SDK initialized, and later initSDK calls only switch
 * baudrate or sample rate. transCommand goes through transmit, which refuses to send unless status
 * is 1 and the stored rates pass its check. initAudio and uninitAudio start and stop the audio
 * devices and set status to 1 or -4.
 */
package com.cylalix.audio.driver.core.VI;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.VI.audiodevice.AudioUtils;
import com.cylalix.audio.driver.core.VI.decode.DecodeManager;
import com.cylalix.audio.driver.core.VI.decode.WaveGenerator;
import com.cylalix.audio.driver.core.VI.input.AudioReader;
import com.cylalix.audio.driver.core.VI.reflect.FileUtilsBridge;
import com.cylalix.audio.driver.core.VI.util.Codec;
import com.cylalix.audio.driver.core.VI.util.Config;
import com.cylalix.audio.driver.core.VI.util.Logger;

public class DovilaApi {
    private static boolean initialized = false;
    /**
     * transmit returns this value as is until startDecoding, changeSampleRate or initAudio sets it
     * to 1; uninitAudio and a failed changeSampleRate set -4.
     */
    private static int status = -9;
    /**
     * Read and set only by the three-argument initSDK.
     */
    private static boolean initStarted = false;
    /**
     * The single-argument initSDK uses this default until another overload or changeSampleRate
     * replaces it.
     */
    private static int sampleRate = 44100;
    private static int baudrate = 0;
    private static DecodeManager transceiver = null;

    /**
     * Runs setup at most once. initStarted stays set even when startDecoding fails, so later calls
     * here do nothing until initialized is true. This overload stores baudrate but sets the
     * WaveGenerator fields directly.
     */
    public static void initSDK(int sampleRate,int word_offset,int baudrate){
        Logger.log("DovilaApi"," call initSDK("+sampleRate+","+word_offset+", "+baudrate+") ");
        if(!initialized){
            if(!initStarted){
                initStarted = true;
                DovilaApi.sampleRate = sampleRate;
                DovilaApi.baudrate = baudrate;
                if(transceiver==null){
                    transceiver = new DecodeManager(DovilaApi.sampleRate);
                }
                if(baudrate == 0){
                    // The assignment sets markCount, then offsetCount is four times it, since
                    // 14700/3675 is exactly 4. With word_offset 0 that gives markCount 202 and
                    // offsetCount 808. word_offset/2 is integer division, so an odd offset loses
                    // its half.
                    WaveGenerator.offsetCount = (WaveGenerator.markCount = 180+4-word_offset/2+18)*14700/3675;
                    WaveGenerator.preambleBits = WaveGenerator.markCount;
                    WaveGenerator.silenceCount = 180+4;
                }else if(baudrate == 3){
                    // This is the inverse of the branch above: with word_offset 0, offsetCount is
                    // 808 and markCount is 808*3675/14700 = 202. Any baudrate other than 0 or 3
                    // leaves all four WaveGenerator fields unchanged.
                    WaveGenerator.offsetCount = 720+15-word_offset/2+73;
                    WaveGenerator.markCount = WaveGenerator.offsetCount*3675/14700;
                    WaveGenerator.preambleBits = WaveGenerator.offsetCount;
                    WaveGenerator.silenceCount = 720+15;
                }
                status = transceiver.startDecoding(baudrate,sampleRate);
                if(status==1){
                    initialized = true;
                }
                Logger.log("DovilaApi","init:"+initialized);
            }
        }else{
            // Once initialized, this overload acts only on a baudrate change; its sampleRate and
            // word_offset arguments are ignored.
            if(DovilaApi.baudrate != baudrate){
                DovilaApi.changeBaudrate(baudrate);
            }
        }
    }
    /**
     * The parameter order is (baudrate, sampleRate), the reverse of the three-argument overload.
     * There is no initStarted guard, so a failed start can be retried.
     */
    public static void initSDK(int baudrate, int sampleRate){
        Logger.log("DovilaApi"," call initSDK("+baudrate+","+sampleRate+") ");
        try {
            // Every call pauses 100 ms; an interrupt is printed and the call goes on.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if(!initialized){
            DovilaApi.baudrate = baudrate;
            // This must follow storing baudrate, because setPreLength and setEndLength choose
            // their scale from the stored field.
            setEncodeLengths(baudrate);
            DovilaApi.sampleRate = sampleRate;
            if(transceiver==null){
                transceiver = new DecodeManager(DovilaApi.sampleRate);
            }
            status = transceiver.startDecoding(baudrate,sampleRate);
            if(status==1){
                initialized = true;
            }
            Logger.log("DovilaApi","init:"+initialized);
        }else{
            if(DovilaApi.baudrate != baudrate){
                DovilaApi.changeBaudrate(baudrate);
            }
            if(DovilaApi.sampleRate != sampleRate){
                DovilaApi.changeSampleRate(sampleRate);
            }
        }
    }
    /**
     * uninitAudio runs first, so audio is stopped before the decoder is reconfigured. Status ends
     * at 1 on success and at -4 on failure, or stays as uninitAudio left it when there is no
     * transceiver.
     */
    public static synchronized boolean changeSampleRate(int sampleRate){
        Logger.log("DovilaApi"," call changeSampleRate("+sampleRate+")");
        uninitAudio();
        int result = -1;
        if(transceiver!=null){
            // The new rate is stored before the result is known and stays stored even when the
            // change fails.
            DovilaApi.sampleRate = sampleRate;
            result = transceiver.changeSampleRate(baudrate,DovilaApi.sampleRate);
            if(result==1){
                status = 1;
            }else{
                status = -4;
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * Uses whatever sampleRate is stored: 44100 by default, or the last rate set.
     */
    public static void initSDK(int baudrate){
        Logger.log("DovilaApi"," call initSDK("+baudrate+") ");
        if(!initialized){
            DovilaApi.baudrate = baudrate;
            setEncodeLengths(baudrate);
            if(transceiver==null){
                transceiver = new DecodeManager(sampleRate);
            }
            status = transceiver.startDecoding(baudrate,sampleRate);
            if(status==1){
                initialized = true;
            }
            Logger.log("DovilaApi","init:"+initialized);
        }else{
            if(DovilaApi.baudrate != baudrate){
                DovilaApi.changeBaudrate(baudrate);
            }
        }
    }

    public static void setMaxAmplitude(int maxAmplitude) {
        Logger.log("DovilaApi"," call setMaxAmplitude("+maxAmplitude+") ");
        // The cast keeps only the low 16 bits, so values outside the short range wrap. The low
        // level mirrors the high one; for example, 20000 gives +20000 and -20000.
        WaveGenerator.setHighLevel((short)maxAmplitude);
        WaveGenerator.setLowLevel((short)(-maxAmplitude));
    }

    public static void setCmdPrefix(boolean isPrefix) {
        Logger.log("DovilaApi"," call setCmdPrefix("+isPrefix+") ");
        Config.isPrefixCmd = isPrefix;
    }

    public static void setAbsZero(boolean isAbsZero) {
        Logger.log("DovilaApi"," call setAbsZero("+isAbsZero+") ");
        Config.isAbsZero = isAbsZero;
    }

    public static void fixWave(boolean isFixZero) {
        Logger.log("DovilaApi"," call fixWave("+isFixZero+") ");
        Config.isFixWave = isFixZero;
    }

    public static void setMinAvailableAmplitude(int minAamplitude){
        Logger.log("DovilaApi"," call setMinAvailableAmplitude("+minAamplitude+") ");
        Config.minAmplitude = minAamplitude;
    }

    public static void setInitBufferArgs(int initBufferArgs){
        Logger.log("DovilaApi"," call setInitBufferArgs("+initBufferArgs+") ");
        Config.initBufferArgs = initBufferArgs;
    }

    public static void setInitTrackBufferArgs(int initTrackBufferArgs){
        Logger.log("DovilaApi"," call setInitTrackBufferArgs("+initTrackBufferArgs+") ");
        Config.initTrackBufferArgs = initTrackBufferArgs;
    }

    public static String getSdkVersion() {
        return "V3.00.00.R3430";
    }

    /**
     * Unlike the other overloads, this one does not log and leaves fileSaveMode unchanged.
     */
    public static void debugModel(boolean isDebug) {
        Config.isDebug = isDebug;
    }

    public static void debugModel(boolean isDebug, boolean isSaveFirst, boolean isSaveSecond) {
        Logger.log("DovilaApi"," call debugModel("+isDebug+","+isSaveFirst+","+isSaveSecond+") ");
        Config.isDebug = isDebug;
        // When both flags are false, fileSaveMode keeps its previous value.
        if(isSaveFirst&&isSaveSecond){
            Config.fileSaveMode = Config.modeBoth;
        }else if(isSaveFirst){
            Config.fileSaveMode = Config.modeFirst;
        }else if(isSaveSecond){
            Config.fileSaveMode = Config.modeSecond;
        }
    }

    public static void debugFile(boolean isDebug, boolean isSaveOriginal, boolean isSaveDecoded,boolean isSaveFramedFile,String fileNameTag) {
        Logger.log("DovilaApi"," call debugModel("+isDebug+","+isSaveOriginal+","+isSaveDecoded+","+isSaveFramedFile+","+fileNameTag+") ");
        Config.isDebug = isDebug;
        // Uses the same mapping as debugModel: both flags give modeBoth, and only one gives
        // modeFirst or modeSecond.
        if(isSaveOriginal&&isSaveDecoded){
            Config.fileSaveMode = Config.modeBoth;
        }else if(isSaveOriginal){
            Config.fileSaveMode = Config.modeFirst;
        }else if(isSaveDecoded){
            Config.fileSaveMode = Config.modeSecond;
        }
        Codec.tag = fileNameTag;
    }

    /**
     * Reapplies the current leadCount and tailCount so that preambleBits and silenceCount are
     * recomputed with the stored baudrate. Callers store the new baudrate before calling.
     */
    private static void setEncodeLengths(int baudrate) {
        Logger.log("DovilaApi"," call setEncodePreLength("+baudrate+") ");
        setPreLength(WaveGenerator.leadCount);
        setEndLength(WaveGenerator.tailCount);
    }

    public static void initAudio(){
        Logger.log("DovilaApi"," call initAudio()");
        // Nothing happens before a successful initSDK. Status becomes 1 whatever AudioUtils.start
        // returns.
        if(initialized){
            Logger.log("DovilaApi","Do initSDK!");
            AudioUtils.start();
            status = 1;
        }
    }

    public static void uninitAudio(){
        Logger.log("DovilaApi"," call uninitAudio()");
        if(initialized){
            Logger.log("DovilaApi","Do uninitSDK!");
            AudioUtils.stop();
            // Resets the decoder's retry counter and moves AudioUtils.timestamp back by
            // Config.timeout from now.
            transceiver.retryCount = 0;
            AudioUtils.timestamp = SystemClock.elapsedRealtime() - Config.timeout;
            // A status of -4 makes transmit return -4 until initAudio or changeSampleRate sets
            // status back to 1.
            status = -4;
        }
    }

    public static synchronized boolean changeBaudrate(int br){
        Logger.log("DovilaApi"," call changeBaudrate("+br+")");
        if(transceiver!=null){
            // Switches at the stored sampleRate. On failure, the stored baudrate and encode
            // lengths stay as they were.
            boolean result = transceiver.switchDecoder(br,sampleRate);
            if(result){
                DovilaApi.baudrate = br;
                setEncodeLengths(br);
            }else{
               return false;
            }
        }else{
            return  false;
        }
        return true;
    }

    public static void setTimeOut(int timeout){
        Logger.log("DovilaApi"," call setTimeOut("+timeout+")");
        Config.timeout = timeout;
    }

    public static void setPlayDelay(int delay){
        Config.playDelay = delay;
    }

    public static void setFileSaveMode(int fileSaveMode){
        Logger.log("DovilaApi"," call setFileSaveMode("+fileSaveMode+")");
        Config.fileSaveMode = fileSaveMode;
    }

    public static void registerFileUtils(Class fileUtils){
        Logger.log("DovilaApi"," call registerFileUtils("+fileUtils+")");
        FileUtilsBridge.register(fileUtils);
    }

    public static int transCommand(byte[] buffer, int len, byte[] receiverBuf){
        Logger.log("DovilaApi"," call transCommand(byte[] cmd, int cmdLen, byte[] resBuf)");
        return transmit(buffer,len,receiverBuf,0);
    }

    public static int transCommand(byte[] buffer, int len, byte[] receiverBuf, int baud){
        return transmit(buffer,len,receiverBuf,baud);
    }

    /**
     * Opens the file in AudioReader and sets mode 1, then sends a one-byte dummy command through
     * transCommand and returns its result. That result can be a status code such as -9 or -5
     * instead of a length.
     */
    public static int decodeFromFile(String filename, byte[] buffer){
        byte[] in = new byte[1];
        boolean isPreFixCmd = false;
        // The prefix flag is turned off for the file decode and turned back on afterwards only if
        // it was on before.
        if(Config.isPrefixCmd){
            isPreFixCmd = true;
            Config.isPrefixCmd = false;
        }
        AudioReader.openFile(filename);
        AudioReader.setMode(1);
        int len = transCommand(in,1,buffer);
        if(isPreFixCmd){
            Config.isPrefixCmd = true;
        }
        // Mode is reset to 0 afterwards.
        AudioReader.setMode(0);
        return len;
    }

    /**
     * Returns status unchanged when it is not 1, and -5 when the rates fail the check. Otherwise
     * it returns sendCommand's result, with a fixed 3000 timeout. The check and sendCommand both
     * use the stored baudrate.
     */
    private static synchronized int transmit(byte[] buffer, int len, byte[] receiverBuf, int baud){
        Logger.log("DovilaApi"," call transCommand(byte[] cmd, int cmdLen,byte[] resBuf, int baudrate, long timeout)");
        if(status != 1){
            return status;
        }
        int bandrateToUse = baudrate;
        int sampleRateToUse = sampleRate;
        // only baudrates 0 and 3 are accepted; baudrate 3 requires 44100 Hz
        boolean argsMatch = true;
        // For example, baudrate 3 at 22050 passes the first two tests but fails the third, and
        // baudrate 0 at 48000 fails the second; both return -5.
        if((bandrateToUse != 3)&&(bandrateToUse != 0)){
            argsMatch = false;
        }else if(!((sampleRateToUse==44100)||(sampleRateToUse==22050)||(sampleRateToUse==11025))){
            argsMatch = false;
        }else if(bandrateToUse==3 && sampleRateToUse!=44100){
            argsMatch = false;
        }
        if(!argsMatch){
            return -5;
        }
        // The hex dump covers the whole buffer, not just len bytes.
        Logger.log("DovilaApi","send->"+Codec.toHex(buffer,buffer.length));
        // receiverBuf must be large enough for the reply; the count written is returned to the
        // caller.
        int receivedbytes = transceiver.sendCommand(buffer,len,receiverBuf,baudrate,3000);
        Logger.log("DovilaApi","receive->"+Codec.toHex(receiverBuf,receivedbytes));
        return receivedbytes;
    }

    public static void setPreLength(int len){
        Logger.log("DovilaApi"," call setPreLength("+len+") ");
        WaveGenerator.leadCount = len;
        // The scale is 184/100 for baudrate 0 and 735/100 for baudrate 3, with integer truncation:
        // len 100 gives 184 and 735, and len 3 gives 5 and 22. Any other baudrate updates only
        // leadCount.
        if(baudrate == 0){
            WaveGenerator.preambleBits = len * 184 / 100;
        }else if(baudrate == 3){
            WaveGenerator.preambleBits = len * 735 / 100;
        }
    }

    public static void setEndLength(int len){
        Logger.log("DovilaApi"," call setEndLength("+len+") ");
        WaveGenerator.tailCount = len;
        // Uses the same scaling as setPreLength; for example, len 10 at baudrate 3 gives 7350/100
        // = 73.
        if(baudrate == 0){
            WaveGenerator.silenceCount = len*184/100;
        }else if(baudrate == 3){
            WaveGenerator.silenceCount = len*735/100;
        }
    }
}
