/*
 * Runs one request/response exchange over audio. startDecoding launches the send, receive and
 * decode threads. sendCommand frames a packet with an optional sendId prefix and a CRC, hands its
 * waveform to SendThread and then blocks in processSendLoop. That loop polls the public state and
 * status fields, set by receiveData and through the setters, to decide whether to resend, send an
 * idle wave, restart or return. switchDecoder replaces the decode thread only after the old one
 * has terminated, and startDecoding must come before sendCommand because the timeout path
 * dereferences decodeThread.
 */
package com.cylalix.audio.driver.core.VI.decode;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.VI.audiodevice.AudioUtils;
import com.cylalix.audio.driver.core.VI.reflect.FileUtilsBridge;
import com.cylalix.audio.driver.core.VI.util.Codec;
import com.cylalix.audio.driver.core.VI.util.Config;
import com.cylalix.audio.driver.core.VI.util.Logger;

import java.util.LinkedList;

public class DecodeManager {

    /**
     * Values shared by both state and status; STATE_FAILED is also what sendCommand returns when
     * no reply is copied.
     */
    public static final int STATE_TIMEOUT = -1;
    public static final int STATE_FAILED = -3;
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECEIVED = 1;
    public static final int STATE_ACK = 2;
    public static final int STATE_RESTART = 3;
    public static final int STATE_RESEND = 4;

    public int sendAttempts = 0;//发送次数
    /**
     * Set to 5 by each sendCommand, then decremented by every resend in processSendLoop and by
     * every rejected reply in retryOrFail; reinitAudio acts only when it reads exactly 3.
     */
    public int retryCount = 0;

    /**
     * processSendLoop reads this after each state check, choosing a resend on TIMEOUT or an idle
     * wave on ACK.
     */
    public int status = STATE_IDLE;
    public int state = STATE_IDLE;// 当前状态:通讯超时STATE_TIMEOUT=-1  通常成功为1  通信就绪为0 通信重启为3   数据重发为4
    /**
     * Static, so all manager instances share one counter; as a byte it wraps from 127 to -128.
     */
    private static byte sendId = 0;//发送id


    public int reserved = 0;
    /**
     * receiveData copies the whole reply here, so a reply over 2048 bytes makes System.arraycopy
     * throw.
     */
    private byte[] receiveBuffer = new byte[2048];//接收缓冲区
    /**
     * Reply length minus its last 2 bytes; processSendLoop also subtracts the prefix bytes before
     * copying.
     */
    private int payloadLength;
    private int sampleRate;

    /**
     * False while switchDecoder waits for the old decode thread to finish; it stays false if that
     * wait gives up.
     */
    public boolean rateChanging = true;

    public Object lock = new Object();
    /**
     * Chunks of PCM passed to each decode thread the factory creates; producers add to it under
     * its monitor and then notify.
     */
    public LinkedList pcmQueue = new LinkedList();
    private DecodeThread decodeThread = null;

    private SendThread transmitThread = new SendThread(this);
    private ReceiveThread receiveThread = new ReceiveThread(this);
    private WaveGenerator waveGenerator = new WaveGenerator();

    private int sampleOffset = 0;
    private short[] currentWave = null;
    private byte[] lastCommand = null;

    public void setStatus(int i) {
        status = i;
    }

    public DecodeManager(int sampleRate) {
        Logger.debug("DecodeManager", "create DM!" + this);
        this.sampleRate = sampleRate;
    }

    public int getStatus() {
        return status;
    }

    public synchronized int getState() {
        return state;
    }

    public void setState(int i) {
        state = i;
    }

    /**
     * 启动播放和解码线程
     */
    public int startDecoding(int baudrate, int sampleRate) {
        // Returns -1 for an unsupported rate/mode pair, -4 if interrupted while waiting, and
        // otherwise what AudioUtils.prepare reports. The send and receive threads are created once
        // per manager, so a second call would make Thread.start throw.
        int audioStatus = 0;

        decodeThread = DecodeFactory.create(sampleRate, baudrate, pcmQueue, this);
        if (decodeThread == null) {
            Logger.info("DecodeManager", "不支持当前波特率和采样率组合!");
            return -1;
        }
        audioStatus = AudioUtils.prepare(sampleRate);

        transmitThread.start();
        transmitThread.refreshTrack();
        receiveThread.start();

        decodeThread.start();

        synchronized (this) {
            try {
                // Each check waits at most 10 ms and is not repeated, so the threads get up to 30
                // ms to reach their waiting states, with no guarantee that they have.
                if (transmitThread.getState() != Thread.State.TIMED_WAITING)
                    this.wait(10);
                if (receiveThread.getState() != Thread.State.BLOCKED)
                    this.wait(10);
                if (receiveThread.getState() != Thread.State.BLOCKED)
                    this.wait(10);
            } catch (InterruptedException e) {
                audioStatus = -4;
                e.printStackTrace();
            }
        }

        return audioStatus;
    }

    public boolean switchDecoder(int mode, int sampleRate) {
        rateChanging = false;
        long start = SystemClock.elapsedRealtime();
        // All zeros, since Java zero-fills new arrays; the same array is queued again on every 100
        // ms pass.
        short[] timeout = new short[300];
        while (true) {
            //把一段静默波加进波形队列，让当前解码线程读完前面的波形
            synchronized (pcmQueue) {
                pcmQueue.add(timeout);
                pcmQueue.notify();
            }
            boolean finished = (decodeThread != null) ? decodeThread.getState() == Thread.State.TERMINATED : true;
            //如果解码线程结束，表示前面的波形都已经解码成符号。
            if (finished) {
                break;
            }
            //等着就烦了，直接返回失败吧
            if (SystemClock.elapsedRealtime() - start > 3 * 1000) {
                Logger.info("DecodeManager", "waiting to long to changeBaudrate!");
                // Returns with rateChanging still false and the old decodeThread still in place.
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        rateChanging = true;
        DecodeThread tmpThread = DecodeFactory.create(sampleRate, mode, pcmQueue, this);
        if (tmpThread != null) {
            decodeThread = tmpThread;
            decodeThread.start();
            return true;
        } else {
            Logger.info("DecodeManager", "不支持当前波特率和采样率组合!");
            return false;
        }
    }

    public int changeSampleRate(int mode, int sampleRate) {
        int audioStatus = 0;

        // Only a result of 1 continues; the method returns that result whether or not
        // switchDecoder succeeds, so a failed switch is only logged.
        audioStatus = AudioUtils.prepare(sampleRate);
        if (audioStatus == 1) {
            if (transmitThread != null)
                transmitThread.refreshTrack();
            if (receiveThread != null && receiveThread.getAudioInput() != null)
                receiveThread.getAudioInput().initRecorder();


            this.sampleRate = sampleRate;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (switchDecoder(mode, sampleRate)) {
                Logger.info("DecodeManager", "切换采样率成功!");
            } else {
                Logger.info("DecodeManager", "切换采样率失败!");
            }
        } else {
            Logger.info("DecodeManager", "切换采样率失败!");
        }

        return audioStatus;
    }

    /*********************************************
     * 添加crc和sendId后发送command
     **********************************************/
    public int sendCommand(byte[] inBuf, int inLen, byte[] outBuf, int mode, int val) {
        // Resets the exchange bookkeeping; the caller stays blocked until processSendLoop returns
        // a payload length or STATE_FAILED.
        sendAttempts = 0;
        setState(STATE_IDLE);
        setStatus(STATE_IDLE);
        retryCount = 5;

        byte[] packet = null;
        int skipBytes = 0;

        // With the prefix, the reply's first 2 bytes are dropped when it is copied into outBuf;
        // without it, the first inLen bytes of inBuf are framed as they are.
        if (Config.isPrefixCmd) {
            packet = Codec.wrapPacket(inBuf, inLen, sendId);
            skipBytes = 2;
        } else {
            packet = new byte[inLen];
            System.arraycopy(inBuf, 0, packet, 0, inLen);
        }

        packet = Codec.appendCrc(packet, packet.length);
        Logger.info("DecodeManager", "sendCommand:" + Codec.toHex(packet, packet.length));
        lastCommand = packet;



        // encodeData returns null for an unsupported mode/rate pair; prepareWave later re-encodes
        // that case in mode 0.
        currentWave = waveGenerator.encodeData(packet, sampleRate, mode);
        Logger.info("DecodeManager", " transcommand : resetTime");
        AudioUtils.timestamp = SystemClock.elapsedRealtime();

        FileUtilsBridge.createInstance(inLen, mode);

        transmitThread.setPendingData(currentWave);

        return processSendLoop(outBuf, skipBytes);
    }

    /**
     * Every exit increments sendId. While state is IDLE, it polls every 10 ms and flags status
     * TIMEOUT once Config.timeout ms have passed since the last wave was queued.
     */
    private int processSendLoop(byte[] outBuf, int skipBytes) {

        // Stays STATE_FAILED unless a reply is copied, so both failure and timeout return -3.
        int retLen = STATE_FAILED;
        while (true) {
            /*********************************************
             * 检查上一次发送状态，判断需不需要重发
             *
             **********************************************/
            if (state != STATE_IDLE) {
                if (state == STATE_FAILED) {
                    retLen = STATE_FAILED;
                    ++sendId;
                    break;

                } else if (state == STATE_RECEIVED) {

                    //收到数据
                    payloadLength -= skipBytes;
                    // Example: a 10-byte reply gives payloadLength 8; with the 2-byte prefix, 6
                    // bytes are copied from receiveBuffer index 2, so outBuf must hold at least
                    // that many.
                    System.arraycopy(receiveBuffer, skipBytes, outBuf, 0, payloadLength);
                    retLen = payloadLength;
                    ++sendId;
                    break;
                } else if (state == STATE_TIMEOUT) {
                    synchronized (decodeThread.sendQueue) {
                        decodeThread.sendQueue.clear();
                    }
                    //发送阶段超时(包括接收到ack，但没有收到数据包，
                    if (receiveThread.getState() == Thread.State.WAITING) {
                        decodeThread.setState(STATE_TIMEOUT);
                        Logger.debug("DecodeManager", "Transcommand TimeOut!\r\n*************************************");
                    }
                    ++sendId;
                    break;
                } else if (state == STATE_RESTART) {
                    // RESTART becomes TIMEOUT, and so an exit, once isAckTimeout holds; RESEND
                    // instead drops back to IDLE to wait again.
                    if (isAckTimeout()) {
                        setState(STATE_TIMEOUT);
                    }

                } else if (state == STATE_RESEND) {
                    if (isAckTimeout())
                        setState(STATE_IDLE);
                }
            } else {
                if (SystemClock.elapsedRealtime() - AudioUtils.timestamp > Config.timeout) {
                    setStatus(STATE_TIMEOUT);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (status == STATE_TIMEOUT) {
                // reinitAudio runs before the decrement, so the audio restart comes on the third
                // resend: counts 5 and 4 pass, and 3 triggers it.
                if (Config.isPrefixCmd && retryCount > 0) {
                    //接收不到ack,进行重发
                    reinitAudio();
                    Logger.debug("DecodeManager", "通信超时   剩余重发次数:" + retryCount);
                    //重发 还得带的sendid
                    retryCount--;
                    // sendWave resets the timestamp and sets status to IDLE, so the next timeout
                    // is measured from this resend.
                    sendWave(currentWave);
                    setState(STATE_RESEND);
                } else {

                    //放弃重发，重启通信
                    setState(STATE_RESTART);
                    setStatus(STATE_IDLE);
                    Logger.debug("DecodeManager", "通讯超时");

                }
            } else if (status == STATE_ACK) {
                // An ACK left by retryOrFail is answered with the alternate tone once isAckTimeout
                // holds, and status returns to IDLE.
                if (isAckTimeout()) {
                    setStatus(STATE_IDLE);
                    sendIdleWave();
                }
            }
        }

        return retLen;
    }

    private boolean isAckTimeout() {
        if (receiveThread.getReceiveState() == -1 && receiveThread.getState() == Thread.State.WAITING) {
            return true;
        }
        return false;
    }

    public synchronized int receiveData(byte[] inBuf, int inLen) {
        // Always returns 0; callers learn the outcome from status. It shares this monitor with
        // getState.
        int ret = 0;
        if (inBuf != null && inLen > 0) {

            //接受数据时需要做检查验证
            StringBuffer sb = new StringBuffer();
            sb.append(inBuf);
            Logger.info("DecodeManager", "接收到数据: length = " + inLen + ",data = " + Codec.toHex(inBuf, inLen));

            //验证收到数据的合法性
            if (!Codec.verifyCrc(inBuf, inLen)) {
                Logger.info("DecodeManager", "crc check false");
                retryOrFail();
                return ret;
            }

            //验证发送帧id
            if (Config.isPrefixCmd && !Codec.matchesType(sendId, inBuf)) {
                Logger.info("DecodeManager", "sendId check false");
                retryOrFail();
                return ret;
            }

            setStatus(DecodeManager.STATE_RECEIVED);

            //写入消息
            System.arraycopy(inBuf, 0, receiveBuffer, 0, inLen);
            payloadLength = inLen - 2;
            return ret;
        } else {
            Logger.info("DecodeManager", "outBuf is null");
            setStatus(DecodeManager.STATE_FAILED);
        }

        return ret;
    }

    private void retryOrFail() {
        // reinitAudio runs before the count is checked, so rejected replies also restart audio
        // when retryCount is 3. With retries left, status ACK leads to an idle wave in
        // processSendLoop; with none, state RESTART leads to a timeout exit.
        reinitAudio();
        if (retryCount > 0) {
            Logger.debug("DecodeManager", " 剩余重发次数:" + retryCount);
            retryCount--;
            //发送ack
            setStatus(STATE_ACK);
        } else {
            setState(STATE_RESTART);
            setStatus(STATE_IDLE);
            Logger.debug("DecodeManager", "通讯失败");
            return;
        }
    }

    private void reinitAudio() {
        //麦克风重启
        if (retryCount == 3) {
            // Holding AudioUtils.recordLock keeps other code that takes this lock out during the
            // stop, the two 10 ms pauses and the start.
            synchronized (AudioUtils.recordLock) {
                Logger.debug("DecodeManager", "重启音频.....");
                try {
                    AudioUtils.stop();
                    Logger.debug("DecodeManager", "卸载完毕.....");
                    Thread.sleep(10);
                    Logger.debug("DecodeManager", "准备启动.....");
                    AudioUtils.start();
                    Logger.debug("DecodeManager", "启动完毕.....");
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendIdleWave() {
        if (waveGenerator != null) {
            // Mode 0 gives a wave only at 44100, 22050 or 11025 and null otherwise; the timestamp
            // is reset so the timeout counts from this wave.
            short[] ackWaves = waveGenerator.generateAltTone(0, sampleRate);
            AudioUtils.timestamp = SystemClock.elapsedRealtime();
            transmitThread.setPendingData(ackWaves);
        }
    }

    public void prepareWave() {
        // Acts only when a command was framed but has no wave, as after encodeData returned null;
        // it re-encodes in mode 0 whatever mode the command used.
        if (currentWave == null && waveGenerator != null && lastCommand != null) {
            currentWave = waveGenerator.encodeData(lastCommand, sampleRate, 0);
            sendWave(currentWave);
        }
    }

    private void sendWave(short[] waves) {
        AudioUtils.timestamp = SystemClock.elapsedRealtime();
        setStatus(STATE_IDLE);
        transmitThread.setPendingData(waves);
    }
}
