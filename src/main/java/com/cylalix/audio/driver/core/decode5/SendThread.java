/*
 * Plays outgoing sample buffers through AudioUtils' player on a high-priority thread. It polls
 * every 2 ms while decoder.getCommState() is nonzero or the queue is empty, then writes one
 * buffer, stops playback, enables audio input and hands trackLock to the receiving side by
 * notifying and waiting. enqueue replaces any buffer not yet sent.
 */
package com.cylalix.audio.driver.core.decode5;

import java.util.LinkedList;

import android.os.Process;

import com.cylalix.audio.driver.core.dovila.audio3.AudioPlayer;
import com.cylalix.audio.driver.core.dovila.audio3.AudioUtils;
import com.cylalix.audio.driver.core.util2.Config;
import com.cylalix.audio.driver.core.util2.Logger;
import com.cylalix.audio.driver.core.util2.PerfTimer;

public class SendThread extends Thread{
	
	private LinkedList sendQueue = new LinkedList();
	private int lastStatus = -1;
	private DecodeManager decoder = null;
	private int loopCount = 0;
	
	private AudioPlayer track = AudioUtils.getPlayer();
	
	private String logTag = "SendThread";
	
	public SendThread(DecodeManager decoder){
		this.decoder = decoder;
	}
	
	
	public int getLastStatus(){
		return lastStatus;
	}
	
	public void refreshTrack(){
		track = AudioUtils.getPlayer();
		if(track == null){
			Logger.error(getName(), "track is null");
		}
	}
	
	/**
	 * Keeps only the newest buffer, dropping an unsent earlier one. It does not notify; the
	 * sender's 2 ms timed wait picks the buffer up.
	 */
	public synchronized void enqueue(short[] data){
		synchronized (sendQueue) {
			sendQueue.clear();
			sendQueue.add(data);
		}
		
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(-19);
		while(true){
			short[] data = null;
			loopCount++;
			if(decoder.getCommState() != 0){
				try {
					sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			//等待
			synchronized (sendQueue) {
				
				if(sendQueue.size() == 0){
					try {
						sendQueue.wait(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(track == null){
					track = AudioUtils.getPlayer();
					continue;
				}
				
				data = (short[])sendQueue.poll();
			}
			//状态未初始化
			if(track != null && track.getState() == -1){
				continue;
			}
			if (data != null && track != null ) {
				synchronized (AudioUtils.trackLock) {
					Logger.debug(logTag, "send");
					PerfTimer.startSingle();
					PerfTimer.startSend();
					// Each send resets the decoding offset and sets receive state 0 before audio
					// goes out.
					decoder.resetCount = 0;
					decoder.setRecvState(0);
					int offset = 0;
					int localLeft = 0;
					int writeRet = 0;

					// 调用write()方法写数据
					track.play();
					// Writes until every sample is accepted, advancing offset by each write's
					// return; it stops early when the player leaves play state 3 or a write
					// returns -2 or -3.
					while (offset < data.length) {
						if (track == null || track.getPlayState() != 3) {
							break;
						}
						localLeft = data.length - offset;
						writeRet = track.writeSamples(data, 0 + offset, localLeft);
						Logger.debug(logTag,"writeRet:"+writeRet);
						if (-3 == writeRet || -2 == writeRet) {
							break;
						}
						offset += writeRet;
					}
					track.flush();
					if(Config.playDelay > 0) {
						try {
							sleep(Config.playDelay);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					track.stop();
					// Input is enabled before notifying so the woken receiver passes its enabled
					// check; wait then releases trackLock, and this thread resumes only when
					// notified, for example by ReceiveThread pausing.
					AudioUtils.setAudioEnabled(true);
					PerfTimer.endSend();
					PerfTimer.startDecode();
					AudioUtils.trackLock.notify();
					try {
						AudioUtils.trackLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
