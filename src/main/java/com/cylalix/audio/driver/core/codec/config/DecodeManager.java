/*
 * Runs one command/response exchange over the audio link at a time. sendCommand frames the bytes
 * (built around the rolling sendId when Config.cmdPrefix is set), appends a CRC, has Modulator
 * turn the frame into samples, queues them on the send thread and then polls in waitForResponse.
 * onDataReceived checks incoming bytes and stores them in receiveBuffer, spending a retry on a CRC
 * or id mismatch. Two separate fields steer the polling: status carries timeout and retry signals,
 * and state carries the outcome and the reset/resend phases. start launches the send, receive and
 * decoder threads, and changeSampleRate and changeBaudrate later swap the decoder thread.
 */
package com.cylalix.audio.driver.core.codec.config;

import android.os.SystemClock;

import com.cylalix.audio.driver.core.codec.constant.FileUtilsReflect;
import com.cylalix.audio.driver.core.IV.io.AudioUtils;
import com.cylalix.audio.driver.core.IV.util.AudioCodec;
import com.cylalix.audio.driver.core.IV.util.Config;
import com.cylalix.audio.driver.core.IV.util.Logger;

import java.util.LinkedList;

public class DecodeManager
{
  public static final int ACTION_RESEND = 4;
  public static final int ACTION_RESET = 3;
  public static final int RESULT_ERROR = -3;
  public static final int RESULT_IDLE = 0;
  public static final int RESULT_OK = 1;
  public static final int RESULT_RETRY = 2;
  public static final int RESULT_TIMEOUT = -1;
  /**
   * Static, so shared by every instance, and advanced after each finished exchange whatever its
   * outcome; as a byte it wraps from 127 to -128.
   */
  private static byte sendId = 0;
  private ReceiveThread receiveThread;
  /**
   * Set to 5 per command; restartAudio acts only when this is exactly 3, and callers run it before
   * decrementing, so the audio restarts once, on the third retry.
   */
  public int retriesLeft = 0;
  private byte[] lastCommand = null;
  private Modulator modulator;
  public Object lock = new Object();
  private short[] encodedSamples = null;
  public int status = 0;
  /**
   * Samples the receive thread has queued for decoding.
   */
  public int txCount = 0;
  
  public void setStatus(int status) {
      this.status = status;
  }

  public boolean ready = true;
  /**
   * Holds the last accepted reply; onDataReceived copies length bytes here, so a reply longer than
   * 2048 bytes makes that copy throw.
   */
  private byte[] receiveBuffer = new byte[2048];
  private int receivedLength;
  private int reserved = 0;
  private int sampleRate;
  public LinkedList sampleQueue = new LinkedList();
  private DecodeThread decoder = null;
  private SendThread sendThread = new SendThread(this);
  /**
   * Outcome or phase polled by waitForResponse: RESULT_IDLE, RESULT_OK, RESULT_ERROR,
   * RESULT_TIMEOUT, ACTION_RESET or ACTION_RESEND, kept apart from status.
   */
  public int state = RESULT_IDLE;
  public int pendingCount = 0;
  public int lastLength = 0;
  

  public DecodeManager(int sampleRate)
  {
    this.receiveThread = new ReceiveThread(this);
    this.modulator = new Modulator();
    Logger.info("DecodeManager", "create DM!" + this);
    this.sampleRate = sampleRate;
  }

  /**
   * True only when the receive thread reports status -1 and is parked in WAITING; the reset and
   * resend phases wait for this before moving on.
   */
  private boolean isReceiveTimedOut()
  {
    if ((receiveThread.getStatus() == -1) && (receiveThread.getState() == Thread.State.WAITING)) {
      return true;
    }
    return false;
  }
  
  private void restartAudio()
  {
    if (this.retriesLeft == 3)
    {
      synchronized (AudioUtils.lockRecord)
      {
        Logger.info("DecodeManager", "重启音频.....");
        try
        {
          AudioUtils.releaseAll();
          Logger.info("DecodeManager", "卸载完毕.....");
          Thread.sleep(10L);
          Logger.info("DecodeManager", "准备启动.....");
          AudioUtils.startAll();
          Logger.info("DecodeManager", "启动完毕.....");
          Thread.sleep(10L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
  
  /**
   * Spends one retry and flags RESULT_RETRY so the wait loop sends a tone once the receiver is
   * idle; with none left it enters ACTION_RESET, which later turns into a timeout error.
   */
  private void retryCommand()
  {
    restartAudio();
    if (this.retriesLeft > 0)
    {
      Logger.info("DecodeManager", " 剩余重发次数:" + this.retriesLeft);
      this.retriesLeft -= 1;
      setStatus(RESULT_RETRY);
      return;
    }
    setState(ACTION_RESET);
    setStatus(RESULT_IDLE);
    Logger.info("DecodeManager", "通讯失败");
  }
  
  /**
   * Resetting startTime makes the Config.timeout check in waitForResponse measure from this send,
   * and clearing status drops any pending timeout or retry flag.
   */
  private void sendSamples(short[] samples)
  {
    AudioUtils.startTime = SystemClock.elapsedRealtime();
    setStatus(RESULT_IDLE);
    this.sendThread.enqueue(samples);
  }
  
  /**
   * skip is the number of leading reply bytes to skip. Returns the number of bytes copied into
   * outBuf, or RESULT_ERROR on both error and timeout.
   */
  private int waitForResponse(byte[] outBuf, int skip)
  {
    // Loops until state reaches OK, ERROR or TIMEOUT; only the idle branch sleeps 10 ms and checks
    // elapsed time, while the status checks at the bottom run on every pass.
    for (;;)
    {
      if (this.state != RESULT_IDLE)
      {
        if (this.state == RESULT_ERROR)
        {
          sendId += 1;
          return RESULT_ERROR;
        }
        if (this.state == RESULT_OK)
        {
          // The last two received bytes were already excluded: length 10 gives receivedLength 8,
          // and skip 2 then copies 6 bytes starting at index 2.
          this.receivedLength -= skip;
          System.arraycopy(this.receiveBuffer, skip, outBuf, 0, this.receivedLength);
          sendId += 1;
          return this.receivedLength;
        }
        if (this.state == RESULT_TIMEOUT)
        {
          // The decoder's queued samples are discarded before the error is returned, and the
          // decoder is set to -1 only if the receive thread is WAITING.
          synchronized (this.decoder.queue)
          {
            this.decoder.queue.clear();
          }
          if (receiveThread.getState() == Thread.State.WAITING)
          {
            this.decoder.setState(-1);
            Logger.info("DecodeManager", "Transcommand TimeOut!\r\n*************************************");
          }
          sendId += 1;
          return RESULT_ERROR;
        }
        if (this.state == ACTION_RESET)
        {
          // ACTION_RESET becomes RESULT_TIMEOUT once the receiver has timed out, and the next pass
          // returns RESULT_ERROR for it.
          if (isReceiveTimedOut()) {
            setState(RESULT_TIMEOUT);
          
          }
        } else if (this.state == ACTION_RESEND) {
          // After a resend, returning to idle once the receiver times out restarts the
          // Config.timeout watch for the resent samples.
          if (isReceiveTimedOut()) setState(RESULT_IDLE);
        }
      } else {
    	  
        // startTime is reset by every send and resend, so each attempt gets its own Config.timeout
        // window.
        if (SystemClock.elapsedRealtime() - AudioUtils.startTime > Config.timeout) setStatus(RESULT_TIMEOUT);
        try
        {
          Thread.sleep(10L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
      // A timeout resends the whole encoded command only when Config.cmdPrefix is on and retries
      // remain; otherwise the exchange goes through ACTION_RESET to an error.
      if (this.status == RESULT_TIMEOUT)
      {
    	  //还有重发次数时重发命令，否则置为重置状态
          if (Config.cmdPrefix && (this.retriesLeft > 0)) {
              restartAudio();
              Logger.info("DecodeManager", "通信超时   剩余重发次数:" + this.retriesLeft);
              this.retriesLeft -= 1;
              sendSamples(this.encodedSamples);
              setState(ACTION_RESEND);
          } else {
              setState(ACTION_RESET);
              setStatus(RESULT_IDLE);
              Logger.info("DecodeManager", "通讯超时");
          }
      } else if (this.status == RESULT_RETRY) {
        // A retry caused by a bad reply waits for the receiver to go idle, then sends a tone
        // instead of the command.
        if (isReceiveTimedOut()) {
          setStatus(RESULT_IDLE);
          resendTone();
        }
      }

	}
  }
  
  public synchronized int getState()
  {
    return this.state;
  }
  
  public int getStatus() {
	  return status;
  }

  public void resendTone()
  {
    if (this.modulator == null) {
      return;
    }
    // Always mode 0 at the current rate; generateOneTone returns null for a rate with no
    // samples-per-bit value.
    short[] tone = this.modulator.generateOneTone(0, this.sampleRate);
    AudioUtils.startTime = SystemClock.elapsedRealtime();
    this.sendThread.enqueue(tone);
  }
  
  public int changeSampleRate(int mode, int sampleRate)
  {
	int ret;
    // Returns AudioUtils.prepare's result even if the decoder switch afterwards fails; the switch
    // is attempted only when prepare succeeds.
    if ((ret = AudioUtils.prepare(sampleRate)) == RESULT_OK)
    {
      if (this.sendThread != null) sendThread.refreshTrack();
      if ((this.receiveThread != null) && (this.receiveThread.getReader() != null))
      {
        this.receiveThread.getReader().initAudioRecord();
      }
      this.sampleRate = sampleRate;
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      if (changeBaudrate(mode, sampleRate)) Logger.debug("DecodeManager", "切换采样率成功!");
      else Logger.debug("DecodeManager", "切换采样率失败!");
    }
    else
    {
      Logger.debug("DecodeManager", "切换采样率失败!");
    }
    return ret;
  }
  
  public boolean changeBaudrate(int mode, int sampleRate)
  {
    // If the old decoder hasn't ended within about 3 seconds, ready stays false and no new decoder
    // is created.
    this.ready = false;
    long begin = SystemClock.elapsedRealtime();
    short[] silence = new short[300];
    // 持续投递数据，直到旧的解码线程结束
    for (;;)
    {
      synchronized (this.sampleQueue)
      {
        // Each pass queues a 300-sample silent block and wakes a waiter on the queue, repeating
        // every 100 ms until the old decoder is null or TERMINATED.
        this.sampleQueue.add(silence);
        this.sampleQueue.notify();
      }
      if ((this.decoder == null) || (this.decoder.getState() == Thread.State.TERMINATED)) {
        break;
      }
      if (SystemClock.elapsedRealtime() - begin > 3000L)
      {
        Logger.debug("DecodeManager", "waiting to long to changeBaudrate!");
        return false;
      }
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
    this.ready = true;
    // The new decoder shares sampleQueue, so any silent blocks fed above are still queued for it.
    DecodeThread newDecoder = DecodeFactory.createDecoder(sampleRate, mode, this.sampleQueue, this);
    if (newDecoder != null)
    {
      this.decoder = newDecoder;
      this.decoder.start();
      return true;
    }
    Logger.debug("DecodeManager", "不支持当前波特率和采样率组合!");
    return false;
  }
  
  public synchronized int onDataReceived(byte[] data, int length)
  {
    // Always returns RESULT_IDLE; the outcome is reported only through status and the retry
    // counter.
    if ((data == null) || (length <= 0))
    {
      Logger.debug("DecodeManager", "outBuf is null");
      setStatus(RESULT_ERROR);
      return RESULT_IDLE;
    }
    StringBuffer buffer = new StringBuffer();
    buffer.append(data);
    Logger.debug("DecodeManager", "接收到数据: length = " + length + ",data = " + AudioCodec.toHex(data, length));
    // The CRC covers all length bytes. The sendId check uses the pending command's id, and
    // either failure spends a retry and drops the data.
    if (!AudioCodec.checkCrc(data,length)) {
        Logger.debug("DecodeManager", "crc check false");
        retryCommand();
        return RESULT_IDLE;
    }
	// sendId 校验
	if(Config.cmdPrefix){
		boolean isSendId = AudioCodec.isType(sendId, data);
		if (!isSendId) {
			Logger.debug("DecodeManager", "sendId check false");
			retryCommand();
			return RESULT_IDLE;
		}
	}
    	
    setStatus(RESULT_OK);

    System.arraycopy(data, 0, this.receiveBuffer, 0, length);
    // Excludes the last two bytes of the reply.
    this.receivedLength = (length - 2);
    return RESULT_IDLE;
  }
  
  public void setState(int state)
  {
    this.state = state;
  }
  
  public int sendCommand(byte[] aquareCmd, int cmdLen, byte[] respBytes, int mode, int timeout)
  {
    // Resets both state fields and grants five retries before anything is sent.
    this.pendingCount = 0;
    setState(RESULT_IDLE);
    setStatus(RESULT_IDLE);
    int sendLen = 0;
    this.retriesLeft = 5;
    // With sendId, the frame is built around the current id and the first two reply bytes are
    // skipped. Without it, only the first cmdLen bytes are sent.
    if(Config.cmdPrefix){
        aquareCmd = AudioCodec.packFrame(aquareCmd, cmdLen, sendId);
        sendLen = 2;
    }else{
        
    	byte[] trimmed = new byte[cmdLen];
    	System.arraycopy(aquareCmd, 0, trimmed, 0, cmdLen);
    	aquareCmd = trimmed;
    }
     
      byte[] frame = AudioCodec.appendCrc(aquareCmd,aquareCmd.length);
      Logger.debug("DecodeManager", "sendCommand:" + AudioCodec.toHex(frame, frame.length)); 
     
     
      // Both the frame and its samples are kept so timeout resends and encodeAndSend can reuse
      // them without re-framing.
      this.lastCommand = frame;
      this.encodedSamples = this.modulator.modulate(this.lastCommand, this.sampleRate, mode);
      Logger.debug("DecodeManager", " transcommand : resetTime");
      AudioUtils.startTime = SystemClock.elapsedRealtime();
      FileUtilsReflect.createInstance(cmdLen, mode);
      sendThread.enqueue(this.encodedSamples);
      return waitForResponse(respBytes, sendLen);
  }
  
  public int start(int mode, int sampleRate)
  {
    // The decoder is built first so an unsupported rate and mode pair returns -1 before any thread
    // starts; a Java thread can't be started twice, so this runs once per instance.
    this.decoder = DecodeFactory.createDecoder(sampleRate, mode, this.sampleQueue, this);
    if (this.decoder == null) {
        Logger.debug("DecodeManager", "不支持当前波特率和采样率组合!");
        return -1;
    }
    int ret = AudioUtils.prepare(sampleRate);
    this.sendThread.start();
    this.sendThread.refreshTrack();
    this.receiveThread.start();
    this.decoder.start();
    // Waits up to three 10 ms slices depending on thread states; an interrupt makes the result -4,
    // otherwise it is prepare's result.
    synchronized (this) {
	    try{
	    	if (sendThread.getState() != Thread.State.TIMED_WAITING) {
	            wait(10L);
	          }
	          if (receiveThread.getState() != Thread.State.BLOCKED) {
	            wait(10L);
	          }
	          if (this.receiveThread.getState() != Thread.State.BLOCKED) { 
	            wait(10L);
	          }
	    }
	    catch (InterruptedException e)
	    {
	      ret = -4; e.printStackTrace();
	    }
    }
    return ret;
  }
  
  
  public void encodeAndSend() {
    // Sends only when no samples are cached but a framed command exists; it then encodes in mode 0
    // and caches the result.
    if (this.encodedSamples != null){
  	  return;
    }else{
    	if(modulator != null && lastCommand != null){
    		this.encodedSamples = modulator.modulate(lastCommand, sampleRate, 0);
    	}else{
    		return;
    	}
    }
    sendSamples(this.encodedSamples);
  }
  
}
