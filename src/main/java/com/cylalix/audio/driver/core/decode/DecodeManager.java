/*
 * Runs one request/response exchange over the audio channel and tracks its progress in shared
 * public state fields. transCommand frames the request bytes, adding an optional id prefix from
 * the shared sendId and then a CRC. It turns them into a waveform for the send thread, and
 * decodeLoop then polls receiveState and decodeState until the exchange ends. receiveFrame and
 * receiveData check incoming frames and store the accepted payload in receiveBuffer, and the
 * timeout thread's state gates each retry. On silence the loop resends the command while
 * retryCount lasts, then can replay the samples kept in sampleHistory through amplitude-threshold
 * decoders. startDecoding must run first so the decoder, send and timeout threads exist, and
 * changeBaudrate and changeSampleRate later swap the decoder thread.
 */
package com.cylalix.audio.driver.core.decode;

import android.os.SystemClock;
import android.util.Log;

import com.cylalix.audio.driver.core.sdk.audio.AudioUtils;
import com.cylalix.audio.driver.core.impl.reflect.FileUtilsReflector;
import com.cylalix.audio.driver.core.impl.util.ByteUtils;
import com.cylalix.audio.driver.core.impl.util.DecodeConfig;
import com.cylalix.audio.driver.core.impl.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Observable;

public class DecodeManager extends Observable{

	//超时,无数据
	public static final int STATE_TIMEOUT = -1;
	//接收完成   无问题
	public static final int STATE_SUCCESS = 1;
	//接收完成   有错误需要重试
	public static final int STATE_RETRY = 2;
	//接收完成   有错误不必重试
	public static final int STATE_FAILED = 3;
	//重发
	public static final int STATE_RESEND = 4;  //解码结束，正在重试

	/**
	 * Set into decodeState by receiveFrame and receiveData when they get a null or empty buffer.
	 */
	public static final int STATE_INVALID_INPUT = -3;
	public static final int STATE_IDLE = 0;
	/**
	 * Reset to STATE_IDLE at the start of every transCommand.
	 */
	public int commandState = STATE_IDLE;
	/**
	 * Resend budget for the current command: transCommand sets it to 5, and both the timeout
	 * branch of decodeLoop and retryOrFail decrement it, so both paths draw on one budget.
	 */
	public int retryCount = 0;

	/**
	 * Passed as the sample-rate argument to WaveformBuilder, and changeSampleRate overwrites it
	 * with the new rate.
	 */
	private int baudRate;
	
	//解码结果状态
	public int decodeState = STATE_IDLE;
	
	//接收的状态
	public int receiveState = STATE_IDLE;
	
	//发送标识
	private static byte sendId = 0;
	
	public int sequenceCounter = 0;
	/**
	 * 接收缓存
	 */
	private byte[] receiveBuffer = new byte[2048];
	
	//读数据状态
	public boolean ready = true;
	public Object queueLock = new Object(); //数据队列锁
	//解码数据队列
	public LinkedList sampleQueue = new LinkedList();
	/**
	 * Copies of every sample block added since the last transCommand, read back for amplitude
	 * decoding; all shown access locks the list itself.
	 */
	private LinkedList sampleHistory = new LinkedList<short[]>(); //样本历史
	//解码线程
	private DecodeThread decoderThread = null;
	
	private SendThread commandThread = new SendThread(this);
	private ReceiveThread timeoutThread = new ReceiveThread(this);
	private WaveformBuilder waveformBuilder = new WaveformBuilder();
	
	
	/**
	 * 接收的长度
	 */
	private int receivedLength;
	
	
	
	/**
	 * Picks the decoder class used for amplitude decoding and the mode of rebuilt waveforms.
	 */
	private int decodeMode = WaveformBuilder.MODE_3675;


	/**
	 * The last command's waveform and framed bytes, kept so a timeout can resend them and
	 * prepareCommandWave can rebuild the wave.
	 */
	private short[] commandWave = null;
	private byte[] commandBytes = null;
	public int timeoutPath = 0; //通讯超时路径
	public boolean commandReady= true;
    /**
     * Held for the whole amplitude decoding pass in decodeLoop.
     */
    public Object peakLock =  new Object();

    public void setDecodeState(int decodeState) {
        Logger.info("DecodeManager","set  decodeState:" + decodeState);
        this.decodeState = decodeState;
    }

    public DecodeManager(int baudRate){
		Logger.debug("DecodeManager","create DM!"+this);
		this.baudRate = baudRate;
	}
	
	/**
	 * 添加解码数据，同时保存一份到样本历史
	 * @param s 采样数据
	 */
	public void addSamples(short[] s){
		// Cloned, so the history keeps the samples as they were even if the caller later reuses
		// the array.
		synchronized(sampleHistory){ sampleHistory.add(s.clone()); }
		sampleQueue.add(s);
		// Object.notify requires the calling thread to hold sampleQueue's monitor.
		sampleQueue.notify();
	}

	public int getDecodeState(){
		return this.decodeState;
	}

	public synchronized int getReceiveState(){
		return this.receiveState;
	}

	public void setReceiveState(int receiveState){
		this.receiveState = receiveState;
	}

	

	/**
	 * 启动指令发送线程和解码，录音线程
	 * @param decodeMode  解码方式
	 * @param gAudioChannelBaudRate 采样率44100 22050,11025
	 * @return
	 */
	public int startDecoding(int decodeMode,int gAudioChannelBaudRate) {
		//启动解码线程
		decoderThread = DecoderFactory.createDecoder(gAudioChannelBaudRate,decodeMode,sampleQueue,this);
		// The factory returns null for a mode and rate pair it cannot decode, and nothing has been
		// started yet at that point.
		if (decoderThread == null) {
			Logger.info("DecodeManager", "不支持当前波特率和采样率组合!");
			return -1;
		}
		// This status is the method's result unless the wait below is interrupted.
		int status = AudioUtils.prepare(gAudioChannelBaudRate);
		this.decodeMode = decodeMode;
		
		//启动发送
		commandThread.start();
		commandThread.refreshAudioTrack();
		
		//启动通讯超时监听
		timeoutThread.start();
		
		decoderThread.start();
		
		// Each check waits at most 10 ms on this object, and the result does not depend on whether
		// the threads reached the awaited states.
		synchronized (this) {
			try{
				//等待发送线程就绪
				if(commandThread.getState()!=Thread.State.TIMED_WAITING){
					wait(10);
				}
				
				//等待超时监听就绪
				if(timeoutThread.getState()!=Thread.State.BLOCKED){
					wait(10);
				}
				
				//等待超时监听就绪
				if(timeoutThread.getState()!=Thread.State.BLOCKED){
					wait(10);
				}
			} catch (InterruptedException e) {
				// -4 reports an interrupted wait; the threads are already started.
				status = -4;
				e.printStackTrace();
			}
		}
		return status;
	}
	
	
	/**
	 * 切换波特率
	 * @param decodeMode
	 * @param gAudioChannelBaudRate
	 * @return
	 */
	public boolean changeBaudrate(int decodeMode,int gAudioChannelBaudRate) {
		// Cleared while the decoder is swapped; on the 3-second timeout below the method returns
		// with it still false.
		ready=false;
		final long start = SystemClock.elapsedRealtime();
		DecodeThread newDecoderThread = null;
		// A block of 300 zero samples is queued and notified on every pass, so a thread waiting on
		// sampleQueue wakes up.
		short[] emptyIntBuffer = new short[300];
		while(true){
			synchronized(sampleQueue){
				sampleQueue.add(emptyIntBuffer);
				sampleQueue.notify();
				//如果解码线程未启动,也不需要等待
			}
			//判断解码线程是否结束
			boolean decoderIsStop = true;
			// With no decoder thread the swap proceeds at once.
			if(decoderThread!=null){
				decoderIsStop = (decoderThread.getState()==Thread.State.TERMINATED);
			}
			
			if(!decoderIsStop){
				// Polls every 100 ms and gives up after 3000 ms, about 30 checks.
				if(SystemClock.elapsedRealtime() - start > 3000){
					Logger.info("DecodeManager","waiting to long to changeBaudrate!");
					return false;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}else{
				break;
			}
		}
		ready=true;
		// The new decoder reads the same sampleQueue, which may still hold the filler blocks.
		newDecoderThread = DecoderFactory.createDecoder(gAudioChannelBaudRate,decodeMode,sampleQueue,this);
		if(newDecoderThread!=null){
			this.decodeMode = decodeMode; //记录当前解码
			decoderThread = newDecoderThread;
			decoderThread.start();
			
			return true;
		}else{
			Logger.info("DecodeManager","不支持当前波特率和采样率组合!");
			return false;
		}
	}
	
	/**
	 * 切换采样率
	 * @param decodeMode
	 * @param gAudioChannelBaudRate
	 * @return
	 */
	public int changeSampleRate(int decodeMode,int gAudioChannelBaudRate){
		// Only status 1 counts as prepared; any other value is returned without touching the
		// threads.
		int status = AudioUtils.prepare(gAudioChannelBaudRate);
		if(status==1){
			if(commandThread!=null){
				commandThread.refreshAudioTrack();
			}
			
			if(timeoutThread!=null && timeoutThread.getAudioReader()!=null){
				timeoutThread.getAudioReader().initAudioRecord();
			}
			
			baudRate = gAudioChannelBaudRate;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The status from prepare is returned even when the decoder swap fails; only the log
			// line differs.
			if(changeBaudrate(decodeMode,gAudioChannelBaudRate)){
				Logger.info("DecodeManager","切换采样率成功!");
				return status;
			}
		}
		Logger.info("DecodeManager","切换采样率失败!");
		return status;
	}
	
	
	
	
	
	/**
	 * 发送通讯命令，
	 * @param inBuf  输入的数据
	 * @param dataLen 输入数据的长度
	 * @param outBuf 接收缓存，用于保存接收的数据
	 * @param channel 调频方式(解码方式)
	 * @param interval 未使用
	 * @return 返回接收到的数据长度，失败返回-3
	 */
	public int transCommand(byte[] inBuf, int dataLen,
			byte[] outBuf, int channel, int interval) {
		// The request length before framing, passed on to the reflector.
		int sendBytesLength = dataLen;
		
		timeoutPath=0;
		
		commandReady= true;
		
		// Per-exchange reset: history, peak amplitude, both states and a resend budget of 5.
		synchronized(sampleHistory){ sampleHistory.clear(); }
		DecodeConfig.maxAmplitude = 0;
		commandState = STATE_IDLE;
		
		//恢复初始
		//设置初始停止状态
		setReceiveState(0);
		Log.d("DecodeManager", "transCommand SET setDecodeState 0");
		//设置初始空闲状态
		setDecodeState(0);
		retryCount = 5;
		
		byte[] sendBytes;
		int offset = 0;
		// With a prefix, the first two bytes of any reply are dropped before copying to outBuf.
		if (DecodeConfig.cmdPrefix) {
			sendBytes = ByteUtils.wrapPacket(inBuf, dataLen,sendId);
			offset = 2;//加上校验的长度
		} else {
			sendBytes = new byte[dataLen];
			System.arraycopy(inBuf, 0, sendBytes, 0, dataLen);
		}
		
		// The CRC is computed over the prefix as well as the payload.
		sendBytes = ByteUtils.appendCrc(sendBytes,sendBytes.length);
		Logger.info("DecodeManager","sendCommand:" + ByteUtils.toHexString(sendBytes,sendBytes.length));
		commandBytes = sendBytes;
		// channel is used as the waveform mode.
		commandWave = waveformBuilder.buildWaveform(sendBytes,baudRate,channel);
		Logger.info("DecodeManager"," transcommand : resetTime");
        // Starts the timeout window that the idle branch of decodeLoop measures.
        AudioUtils.lastTimestamp = SystemClock.elapsedRealtime();
		FileUtilsReflector.createReflectedInstance(sendBytesLength,channel);

		//提交发送任务
		commandThread.replaceSendData(commandWave);

        return decodeLoop(outBuf, offset);
	}

    private int decodeLoop(byte[] outBuf, int offset) {
        // Returned for invalid input and for timeout; only success returns a byte count.
        int resultLength = -3;

        while(true){
			if(receiveState!=STATE_IDLE){
				if(receiveState == STATE_INVALID_INPUT){
					// sendId changes after every exit, so the next command carries a new id and
					// receiveFrame checks replies against it.
					sendId++;
					return resultLength;
				}else if(receiveState == STATE_SUCCESS){
					// receivedLength is already the frame length minus 2 CRC bytes; a 10-byte
					// prefixed frame gives 8, minus offset 2, so 6 bytes are copied from index 2.
					receivedLength -= offset;
					System.arraycopy(receiveBuffer, offset, outBuf, 0, receivedLength);
					resultLength = receivedLength;
                    sendId++;
					return resultLength;
				}else if(receiveState == STATE_TIMEOUT){
					// Drops samples still queued for this exchange before returning.
					synchronized(decoderThread.queue){ decoderThread.queue.clear(); }
                    if (timeoutThread.getState() == Thread.State.WAITING) {
						decoderThread.setState(-1);
						Logger.debug("DecodeManager","Transcommand TimeOut!\r\n*************************************");
                    }
                    sendId++;
                    return resultLength;
				}else if(receiveState == STATE_FAILED){
					// A failure becomes TIMEOUT only once the timeout listener is waiting, and the
					// next pass then returns.
					if(isWaitingTimeout()){
						setReceiveState(DecodeManager.STATE_TIMEOUT);
					}
				}else if(receiveState == STATE_RESEND){
					// After a resend, the loop goes back to idle timing once the listener is
					// waiting.
					if(isWaitingTimeout()){
						setReceiveState(DecodeManager.STATE_IDLE);
					}
				}
			}else{//检测超时，一旦超时立即开始解码
				// No reply within DecodeConfig.timeOut since the last send marks the decode as
				// timed out.
				if(SystemClock.elapsedRealtime() - AudioUtils.lastTimestamp > DecodeConfig.timeOut){
					setDecodeState(DecodeManager.STATE_TIMEOUT);
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			//超时处理
			if(decodeState == DecodeManager.STATE_TIMEOUT){
				// Resends happen only in prefix mode; without a prefix a timeout goes straight to
				// amplitude decoding or failure.
				if(DecodeConfig.cmdPrefix && retryCount>0){
					// Restarts audio only when retryCount is 3.
					reloadAudioDriver();
					Logger.debug("DecodeManager","通信超时   剩余重发次数:"+retryCount);
					retryCount--;
					//重新加入发送指令队列
					queueCommandWave(commandWave);
					//触发发送线程
					setReceiveState(DecodeManager.STATE_RESEND);  //正在重试
				}else{
					Logger.info("DecodeManager","in TIMEOUT PATH:" + timeoutPath);
					if(DecodeConfig.amplitudeDecodeEnabled){
						synchronized(peakLock) {
							Log.d("DecodeManager", "振幅数据整理开始:"+SystemClock.elapsedRealtime());
							long beforeSmooth = SystemClock.elapsedRealtime();
							// Joins all history blocks, in order, into one array for smoothing.
							ArrayList<Short> tmp = new ArrayList<Short>();
							synchronized(sampleHistory){
							for(int i = 0;i<sampleHistory.size();i++){
								short[] hBuf = (short[])sampleHistory.get(i);
								for(int j = 0;j<hBuf.length;j++){
									tmp.add(hBuf[j]);
								}
							}
							}
							short[] hBuf = new short[tmp.size()];
							for(int c = 0;c<hBuf.length;c++){
								hBuf[c] = tmp.get(c);
							}
							ByteUtils.smooth(hBuf,0,hBuf.length);
							Log.d("DecodeManager", "振幅数据整理耗时:"+(SystemClock.elapsedRealtime() - beforeSmooth));
							
							//顺序解码，从低向高扫描
							int minAMPInterval = DecodeConfig.amplitudeStep;
							// Thresholds step up from 0; a peak of 1000 with step 200 gives 5
							// attempts, at 0, 200, 400, 600 and 800.
							int minAMPCount = DecodeConfig.maxAmplitude/DecodeConfig.amplitudeStep;
							Log.d("DecodeManager","波形最大振幅:"+DecodeConfig.maxAmplitude+" 振幅解码尝试次数:"+minAMPCount);
							for(int ctIdx = 0;ctIdx<minAMPCount;ctIdx++){
								// Refreshes the shared timestamp read by the idle timeout check.
								AudioUtils.lastTimestamp = SystemClock.elapsedRealtime();

								// The time limit is measured from the start of smoothing, so
								// smoothing time counts against it.
								if(SystemClock.elapsedRealtime() - beforeSmooth > DecodeConfig.amplitudeDecodeTimeLimit){
									Log.d("DecodeManager","振幅解码时间结束");
									break;
								}

                                DecodeTask decodeTask = null;
                                //启动解码
                                if (decodeMode == WaveformBuilder.MODE_14700) {
                                    decodeTask = new Decoder14700Alt(this);
                                    Logger.info("DecodeManager", ">>>>>>>>>>>>>>>>>创建14700振幅解码<<<<<<<<<<<<<<<<<");
                                } else if (decodeMode == WaveformBuilder.MODE_3675) {
                                    decodeTask = new Decoder3675(this);
                                    Logger.info("DecodeManager", ">>>>>>>>>>>>>>>>>创建3675振幅解码<<<<<<<<<<<<<<<<<");
                                }
									
								Logger.info("DecodeManager", ">>>>>>>>>>>>>>>>>尝试振幅 " + minAMPInterval * ctIdx + "<<<<<<<<<<<<<<<<<");

                                // Each attempt gets its own copy, so every threshold starts from
                                // the same smoothed samples.
                                decodeTask.bufferReadable = hBuf.clone();
                                Logger.info("DecodeManager", ">>>>>>>>>>>>>>>>>尝试振幅 拷贝结束<<<<<<<<<<<<<<<<<");

								// The threshold is global and must be set before call() runs.
								DecodeConfig.minAvailableAmplitude = (minAMPInterval * ctIdx);
								int decodeResult = (Integer) decodeTask.call();
								if(decodeResult == DecodeTask.STATUS_READY){
									Log.e("DecodeManager","callable decode success and minAMP="+DecodeConfig.minAvailableAmplitude);
									Log.d("DecodeManager", "after callable ending:"+decodeState);
									break;
								}
							}
						}
					}
					Log.d("DecodeManager", "after callable end:"+decodeState);
					//失败处理
					if (decodeState!=DecodeManager.STATE_SUCCESS) {
						setReceiveState(DecodeManager.STATE_FAILED);
						Log.d("DecodeManager", "TIMEOUT  SET setDecodeState 0");
						setDecodeState(DecodeManager.STATE_IDLE);
						Logger.debug("DecodeManager","通讯超时");
					}
				}
			}else if(decodeState == DecodeManager.STATE_RETRY){ //触发重发
				// A retry sends the inverted wake waveform from queueWaveform, not the original
				// command.
				if(isWaitingTimeout()){
					setDecodeState(DecodeManager.STATE_IDLE);
					queueWaveform();
				}
			}
		}
    }

    /**
	 * 检查超时监听是否处于等待状态
	 * @return true 处于
	 */
	private boolean isWaitingTimeout() {
		// Waiting means the listener's own state is -1 and its thread is parked in WAITING.
		if(timeoutThread.getCurrentState() == -1
				&& timeoutThread.getState() == Thread.State.WAITING) return true;
		return false;
	}

	/**
	 * 接收数据
	 * @param outBuf
	 * @param length
	 * @return  始终返回0
	 */
	public synchronized int receiveFrame(byte[] outBuf,int length){

		// Returns 0 in every case; the outcome is reported only through decodeState or
		// receiveState.
		if(outBuf!=null&&length>0){
			Logger.info("DecodeManager","接收到数据: length = " + length +",data = " + ByteUtils.toHexString(outBuf, length));
			
			//判断需要接收的数据格式进行crc校验,校验失败直接返回，不继续处理
			if(!ByteUtils.checkCrc(outBuf,length)){
				Logger.info("DecodeManager","crc check false");
				retryOrFail();
				return 0;
			}

			if(DecodeConfig.cmdPrefix){//如果需要校验，则判断send id是否匹配,不匹配则重发或失败
				// The reply's second byte must equal the current sendId.
				if(ByteUtils.matchesSecondByte(sendId, outBuf)==false){
					Logger.info("DecodeManager","sendId check false");
					retryOrFail();
					return 0;
				}
			}

			//否则，设置状态，并去掉校验
			setDecodeState(DecodeManager.STATE_SUCCESS);
			System.arraycopy(outBuf, 0,receiveBuffer, 0, length);
			// Drops the 2 CRC bytes: a 10-byte frame leaves 8.
			receivedLength = length - 2;  //去除2个校验数据
			return 0;
		}else{//返回参数错误
			Logger.info("DecodeManager","outBuf is null");
			setDecodeState(DecodeManager.STATE_INVALID_INPUT);
			return 0;
		}
	}
	
	/**
	 * 接收数据
	 * @param outBuf
	 * @param length
	 * @return  需要解析的数据长度,crc校验失败返回-1,参数错误返回-3
	 */
	public synchronized int receiveData(byte[] outBuf,int length){

		if(outBuf!=null&&length>0){
			Logger.info("DecodeManager","接收到数据: length = " + length +",data = " + ByteUtils.toHexString(outBuf, length));
			
			//判断需要接收的数据格式进行crc校验,校验失败直接返回，不继续处理
			if(!ByteUtils.checkCrc(outBuf,length)){
				Logger.info("DecodeManager","crc check false");
				// A bad frame wipes the stored data and returns -1 without using a retry.
				Arrays.fill(receiveBuffer, (byte) 0);
				receivedLength = 0;
				return -1;
			}

			
			//否则，设置状态，并去掉校验，并将剩余数据返回解析
			setDecodeState(DecodeManager.STATE_SUCCESS);
			System.arraycopy(outBuf, 0,receiveBuffer, 0, length);
			// The count excludes the 2 CRC bytes and is returned so the caller can parse that many
			// bytes.
			receivedLength = length - 2;  //去除2个校验数据
			return receivedLength; //需要再解析数据
		}else{//返回参数错误
			Logger.info("DecodeManager","outBuf is null");
			setDecodeState(DecodeManager.STATE_INVALID_INPUT);
			return -3;
		}
	}

	/**
	 * With retries left, STATE_RETRY makes decodeLoop send the wake waveform; otherwise the
	 * exchange ends as failed.
	 */
	private void retryOrFail() {
		//校验失败，判断是否需要重发
		reloadAudioDriver();
		if(retryCount>0){
			Logger.debug("DecodeManager"," 剩余重发次数:"+retryCount);
			retryCount--;
			setDecodeState(DecodeManager.STATE_RETRY);
		}else{
			setReceiveState(DecodeManager.STATE_FAILED);
            setDecodeState(DecodeManager.STATE_IDLE);
			Logger.debug("DecodeManager","通讯失败");
		}
	}
	
	private void reloadAudioDriver(){
		// With retryCount starting at 5 and dropping by one per retry, the restart runs on the
		// third retry.
		if(retryCount == 3){
			//重启音频
			synchronized (AudioUtils.recordLock) {
				Logger.debug("DecodeManager","重启音频.....");
				{
					try {
						AudioUtils.stopAll();
						Logger.debug("DecodeManager","卸载完毕.....");
						Thread.sleep(10);
						Logger.debug("DecodeManager","准备启动.....");
						//启动驱动
						AudioUtils.startAll();
						Logger.debug("DecodeManager","启动完毕.....");
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 添加发送队列，由内部调用
	 */
	public void queueWaveform() {
		if (waveformBuilder != null) {
			// Rebuilt on each call from the current decodeMode and rate.
			short[] waveform = waveformBuilder.buildInvertedWave(decodeMode,baudRate);
			
	        AudioUtils.lastTimestamp = SystemClock.elapsedRealtime();
			//提交发送任务
			commandThread.replaceSendData(waveform);
		}
	}

	/**
	 * 按给定参数重刷指令波形
	 */
	public void prepareCommandWave() {
		// Rebuilds only when no wave is cached and framed bytes exist; otherwise it does nothing.
		if (commandWave == null && waveformBuilder != null 
				&&commandBytes!= null) {
			// Uses decodeMode, not the channel given to transCommand.
			commandWave = waveformBuilder.buildWaveform(commandBytes,baudRate,decodeMode);
			queueCommandWave(commandWave);
		}
	}
	
	/**
	 * 添加发送队列，补发命令波形，注意：如果反复调用会其覆盖之前的命令数据
	 * @param waveform
	 */
	private void queueCommandWave(short[] waveform) {
        // The timestamp and decodeState are reset before the wave is handed over, so the timeout
        // window restarts with the resend.
        AudioUtils.lastTimestamp = SystemClock.elapsedRealtime();
		Log.d("DecodeManager", "addCmdTask SET setDecodeState 0");
		setDecodeState(DecodeManager.STATE_IDLE);
		//提交发送任务
		commandThread.replaceSendData(waveform);
	}
	
}
