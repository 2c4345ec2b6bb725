/*
 * Runs one request-response exchange over audio at a time and owns the sender, receiver and
 * decoder threads. transceive frames a command with an optional sequence header and a CRC, encodes
 * it into samples, queues them on the sender and then polls in waitResponse. onReceived checks a
 * decoded reply's CRC and header, stores it in recvBuf and updates commState. Retries, resends and
 * timeouts are driven through recvState, commState, retriesLeft and AudioUtils.lastUpdateTime.
 * startDecoding must succeed before transceive, since the timeout path uses the decoder it
 * creates.
 */
package com.cylalix.audio.driver.core.decode5;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.dovila.audio3.AudioUtils;
import com.cylalix.audio.driver.core.reflect.FileUtilsReflector;
import com.cylalix.audio.driver.core.util2.ByteUtils;
import com.cylalix.audio.driver.core.util2.Config;
import com.cylalix.audio.driver.core.util2.Logger;

import java.util.LinkedList;

public class DecodeManager {
    private int sampleRate;
    public static final int STATE_READY = 1;
    public static final int STATE_ERROR = -3;
    public static final int STATE_RESEND = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_FAILED = 3;
    public static final int STATE_RESET = 4;
    public static final int STATE_TIMEOUT = -1;
    public int status = STATE_IDLE;
    /**
     * Reset to 5 by each transceive; the timeout path and resendOnError each spend one.
     */
    public int retriesLeft = 0;// 重发次数
    public int commState = STATE_IDLE;// 默认空闲状态
    public int recvState = STATE_IDLE;// 默认空闲状态


    public void setCommState(int commState) {
        this.commState = commState;
    }

    /**
     * Static, so it is shared by every manager; it advances once per waitResponse exit and wraps
     * from 127 to -128 as a byte.
     */
    private static byte sendSeq = 0;
    public int resetCount = 0;
    /**
     * onReceived copies the whole reply here, so a reply longer than 2048 bytes makes
     * System.arraycopy throw.
     */
    private byte[] recvBuf = new byte[2048];// 接收缓冲区
    public boolean running = true;
    public Object lock = new Object();
    // 未解码收音数据
    public LinkedList<short[]> frameQueue = new LinkedList<short[]>();
    private DecodeThread decoder = null;
    // 发送线程
    private SendThread sender = new SendThread(this);
    // 收音线程
    private ReceiveThread receiver = new ReceiveThread(this);
    private WaveEncoder encoder = new WaveEncoder();
    /**
     * Holds the reply length minus its 2 CRC bytes; waitResponse further subtracts the header
     * length.
     */
    private int recvLen;// 收到的数据长度
    private int offset = 0;
    private short[] lastSamples = null;// 重发使用的数据
    private byte[] lastCommand = null;// 重编码最后一次命令使用

    public DecodeManager(int sampleRate) {
        Logger.debug("DecodeManager", "create DM!" + this);
        this.sampleRate = sampleRate;
    }

    public int getCommState() {
        return commState;
    }

    public synchronized int getRecvState() {
        return this.recvState;
    }

    public void setRecvState(int recvState) {
        this.recvState = recvState;
    }

    /**
     * Returns the AudioUtils.prepare result, -4 if interrupted, or -1 for an unsupported
     * combination. The waits give the threads up to 30 ms to reach their idle states, and each
     * wait is skipped once a thread is already there.
     */
    public int startDecoding(int bitPerSample, int samplePerSecond) {
        int res = 0;
        // An unsupported combination returns before any thread starts.
        decoder = DecodeFactory.create(samplePerSecond, bitPerSample, frameQueue, this);
        if (decoder == null) {
            Logger.info("DecodeManager", "不支持当前波特率和采样率组合!");
            return -1;
        }
        // The prepare result becomes the return value, but it does not stop the threads below from
        // starting.
        res = AudioUtils.prepare(samplePerSecond);
        // 启动各线程
        sender.start();
        sender.refreshTrack();
        receiver.start();
        decoder.start();
        // wait releases this monitor while pausing, so each call waits at most 10 ms unless
        // something notifies this manager.
        synchronized (this) {
            try {
                if (sender.getState() != Thread.State.TIMED_WAITING) {
                    this.wait(10);
                }
                if (receiver.getState() != Thread.State.BLOCKED) {
                    this.wait(10);
                }
                if (receiver.getState() != Thread.State.BLOCKED) {
                    this.wait(10);
                }
            } catch (InterruptedException e) {
                res = -4;
                e.printStackTrace();
            }
        }
        return res;
    }

    public boolean changeBaudrate(int bitPerSample, int samplePerSecond) {
        // Clearing running asks the decoder to finish; it stays false if the 3 s wait below gives
        // up.
        running = false;
        long start = SystemClock.elapsedRealtime();
        short[] tempBuf = new short[300];
        while (true) {
            synchronized (frameQueue) {
                // A 300-sample dummy buffer is added on every poll so that a thread waiting on
                // frameQueue wakes and can see running is false.
                frameQueue.add(tempBuf);
                frameQueue.notify();
            }
            boolean decStopped = true;
            if (decoder != null)
                decStopped = decoder.getState() == Thread.State.TERMINATED;
            if (decStopped) {
                break;
            }
            // Polling every 100 ms gives about 30 tries before giving up.
            if (SystemClock.elapsedRealtime() - start > 3000) {
                Logger.info("DecodeManager", "waiting to long to changeBaudrate!");
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        running = true;
        // A terminated Thread cannot be restarted, so a fresh decoder is built for the new rate
        // and mode.
        DecodeThread tmp = DecodeFactory.create(samplePerSecond, bitPerSample, frameQueue, this);
        if (tmp != null) {
            decoder = tmp;
            decoder.start();
        } else {
            Logger.info("DecodeManager", "不支持当前波特率和采样率组合!");
            return false;
        }
        return true;
    }

    public int changeSampleRate(int bitPerSample, int samplePerSecond) {
        int res = 0;
        res = AudioUtils.prepare(samplePerSecond);
        // Only a prepare result of 1 reconfigures playback and recording and swaps the decoder.
        // The return value stays prepare's result even when changeBaudrate fails.
        if (res == 1) {
            if (sender != null) {
                sender.refreshTrack();
            }
            if (receiver != null && receiver.getReader() != null) {
                receiver.getReader().initRecorder();
            }
            sampleRate = samplePerSecond;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (changeBaudrate(bitPerSample, samplePerSecond)) {
                Logger.info("DecodeManager", "切换采样率成功!");
            } else {
                Logger.info("DecodeManager", "切换采样率失败!");
            }
        } else {
            Logger.info("DecodeManager", "切换采样率失败!");
        }
        return res;
    }

    public int transceive(byte[] inBuf, int inLen, byte[] outBuf, int mode, int timeout) {
        // Clears the states left by the previous exchange before framing the new command.
        status = STATE_IDLE;
        setRecvState(STATE_IDLE);
        setCommState(STATE_IDLE);
        retriesLeft = 5;
        byte[] dataBuf;
        byte[] dBuf;
        // headerLen 2 tells waitResponse how many leading reply bytes to strip when the prefix is
        // on.
        int headerLen = 0;
        if (Config.cmdPrefix) {
            dataBuf = ByteUtils.addHeader(inBuf, inLen, sendSeq);
            headerLen = 2;
        } else {
            dataBuf = new byte[inLen];
            System.arraycopy(inBuf, 0, dataBuf, 0, inLen);
        }
        dBuf = ByteUtils.appendCrc(dataBuf, dataBuf.length);
        Logger.info("DecodeManager", "sendCommand:" + ByteUtils.toHex(dBuf, dBuf.length));
        lastCommand = dBuf;
        // mode is passed as the encoder's bitPerSample, so only modes 0 and 3 produce samples;
        // other modes get null.
        lastSamples = encoder.encode(dBuf, sampleRate, mode);
        Logger.info("DecodeManager", " transcommand : resetTime");
        // Restarts the clock that the idle branch of waitResponse compares against Config.timeout.
        AudioUtils.lastUpdateTime = SystemClock.elapsedRealtime();
        FileUtilsReflector.createInstance(inLen, mode);
        sender.enqueue(lastSamples);
        return waitResponse(outBuf, headerLen);
    }

    private int waitResponse(byte[] inBuf, int headerLen) {
        // Stays at -3 unless the ready branch runs, so error and timeout exits both return -3.
        int res = -3;
        while (true) {
            // Only this branch sleeps; the FAILED and RESET branches re-poll without pause until
            // the receiver reports a timeout.
            if (recvState == STATE_IDLE) {
                if (SystemClock.elapsedRealtime() - AudioUtils.lastUpdateTime > Config.timeout) {
                    setCommState(STATE_TIMEOUT);
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (recvState == STATE_ERROR) {
                break;
            } else if (recvState == STATE_READY) {
                // With the prefix on, a 10-byte reply leaves recvLen 8 after onReceived drops the
                // CRC; 6 bytes are then copied from recvBuf[2], and outBuf must hold that many.
                recvLen -= headerLen;
                System.arraycopy(recvBuf, headerLen, inBuf, 0, recvLen);
                res = recvLen;
                break;
            } else if (recvState == STATE_TIMEOUT) {
                DecodeThread decThread = decoder;
                ReceiveThread recvThread = receiver;
                // Clearing the decoder's buffers under their own lock drops half-decoded input
                // before returning.
                synchronized (decThread.buffers) {
                    decThread.buffers.clear();
                }
                boolean recvIdle = recvThread.getState() == Thread.State.WAITING;
                if (recvIdle) {
                    // The decoder is told to reset only when the receiver thread is parked in
                    // WAITING.
                    decoder.setDecodeState(-1);
                    Logger.debug("DecodeManager",
                            "Transcommand TimeOut!\r\n*************************************");
                }
                break;
            } else if (recvState == STATE_FAILED) {
                // FAILED becomes TIMEOUT once the receiver has timed out and is waiting, and the
                // next pass exits through the TIMEOUT branch.
                if (isReceiveTimeout()) {
                    setRecvState(STATE_TIMEOUT);
                }
            } else if (recvState == STATE_RESET) {
                // RESET returns to IDLE the same way, so the idle timeout check runs again for the
                // resent command.
                if (isReceiveTimeout()) {
                    setRecvState(STATE_IDLE);
                }
            }
            // 检查通信状态
            if (commState == STATE_TIMEOUT) {
                // Without the prefix there are no retries, so the first timeout marks the receive
                // FAILED.
                if (!Config.cmdPrefix || retriesLeft <= 0) {
                    setRecvState(STATE_FAILED);
                    setCommState(STATE_IDLE);
                    Logger.debug("DecodeManager", "通讯超时");
                } else {
                    // Counting down from 5, resetAudioDevice acts only on the third timeout, when
                    // retriesLeft is still 3 before the decrement.
                    resetAudioDevice();
                    Logger.debug("DecodeManager", "通信超时   剩余重发次数:" + retriesLeft);
                    // retry
                    retriesLeft--;
                    // sendSamples restarts the timeout clock and clears commState, so this branch
                    // runs once per timeout.
                    sendSamples(lastSamples);
                    setRecvState(STATE_RESET);
                }
            } else if (commState == STATE_RESEND) {// 重发
                // A RESEND set by resendOnError waits for the receiver timeout, then queues the
                // tone from sendIdle rather than the cached command.
                if (isReceiveTimeout()) {
                    setCommState(STATE_IDLE);
                    sendIdle();
                }
            }
        }
        // Every exit advances the sequence, so the next request's header and onReceived's check
        // both use the new value.
        sendSeq++;
        return res;
    }

    private boolean isReceiveTimeout() {
        // True only when the receiver reports STATE_TIMEOUT and its thread is parked in WAITING;
        // either condition alone gives false.
        if (receiver.getReceiveState() == STATE_TIMEOUT && receiver.getState() == Thread.State.WAITING) {
            return true;
        }
        return false;
    }

    /**
     * Always returns 0; the outcome is reported only through commState, recvState, recvBuf and
     * recvLen.
     */
    public synchronized int onReceived(final byte[] outBuf, final int outlen) {
        if (outBuf != null && outlen > 0) {
            StringBuffer bitStream = new StringBuffer();
            bitStream.append(outBuf);
            String dataString = ByteUtils.toHex(outBuf, outlen);
            Logger.info("DecodeManager", "接收到数据: length = " + outlen + ",data = " + dataString);

            // 校验crc16
            if (!ByteUtils.verifyCrc(outBuf, outlen)) {
                Logger.info("DecodeManager", "crc check false");
                // 重发数据
                resendOnError();
            } else {// 校验sendId
                // The header is checked against the current sendSeq, which waitResponse advances
                // only after it exits.
                if (Config.cmdPrefix && !ByteUtils.checkHeader(sendSeq, outBuf)) {
                    Logger.info("DecodeManager", "sendId check false");
                    // 重发数据
                    resendOnError();
                } else {
                    // success
                    setCommState(STATE_READY);
                    System.arraycopy(outBuf, 0, recvBuf, 0, outlen);
                    recvLen = outlen - 2;// 去掉 crc16
                }
            }
        } else {
            Logger.info("DecodeManager", "outBuf is null");
            // A null or empty reply only sets commState to STATE_ERROR.
            setCommState(STATE_ERROR);
        }
        return 0;
    }

    private void resendOnError() {
        // retry
        resetAudioDevice();
        // With retries left it sets commState to RESEND for waitResponse to act on. With none left
        // it marks the receive FAILED, which waitResponse later turns into a timeout exit.
        if (retriesLeft > 0) {
            Logger.debug("DecodeManager", " 剩余重发次数:" + retriesLeft);
            retriesLeft--;
            setCommState(STATE_RESEND);
        } else {
            setRecvState(STATE_FAILED);
            setCommState(STATE_IDLE);
            Logger.debug("DecodeManager", "通讯失败");
        }
    }

    private void resetAudioDevice() {
        // Acts only when retriesLeft is exactly 3. Both callers run it before decrementing, so it
        // acts at most once per transceive as the count goes 5, 4, 3, 2.
        if (retriesLeft != 3)
            return;

        // Holding AudioUtils.recordLock keeps other code synchronized on it from running between
        // the stop and the restart.
        synchronized (AudioUtils.recordLock) {
            Logger.debug("DecodeManager", "重启音频.....");

            try {
                AudioUtils.stopAudio();
                Logger.debug("DecodeManager", "卸载完毕.....");
                Thread.sleep(10);
                Logger.debug("DecodeManager", "准备启动.....");
                AudioUtils.startAudio();
                Logger.debug("DecodeManager", "启动完毕.....");
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendIdle() {
        if (encoder != null) {
            // Sends a mode 0 tone frame (preamble, start, a 1 bit and the end marker) and restarts
            // the timeout clock.
            short[] tmp = encoder.encodeTone(0, sampleRate);
            AudioUtils.lastUpdateTime = SystemClock.elapsedRealtime();
            sender.enqueue(tmp);
        }
    }

    public void resendLastCommand() {
        // Runs only when no samples are cached but a framed command is, as when the earlier encode
        // returned null; it re-encodes with mode 0.
        if (lastSamples == null && encoder != null && lastCommand != null) {
            short[] tmp = encoder.encode(lastCommand, sampleRate, 0);
            lastSamples = tmp;
            sendSamples(lastSamples);
        }
    }

    private void sendSamples(short[] samples) {
        // Restarting the clock and clearing commState before queueing keeps waitResponse from
        // timing the resend against the old deadline.
        AudioUtils.lastUpdateTime = SystemClock.elapsedRealtime();
        setCommState(STATE_IDLE);
        sender.enqueue(samples);
    }
}
