/*
 * Plays the most recent pending sample array through the AudioSink from AudioUtils whenever
 * decodeState reports status 0, then hands control to the receive side. Playback happens under
 * AudioUtils.trackLock. After writing and stopping the sink, the thread marks audio running,
 * notifies one waiter and waits until notified back, so sending and receiving alternate.
 */
package com.cylalix.audio.driver.core.VI.decode;

import java.util.LinkedList;

import com.cylalix.audio.driver.core.VI.audiodevice.AudioSink;
import com.cylalix.audio.driver.core.VI.audiodevice.AudioUtils;
import com.cylalix.audio.driver.core.VI.util.Config;
import com.cylalix.audio.driver.core.VI.util.Logger;
import com.cylalix.audio.driver.core.VI.util.Profiler;

public class SendThread extends Thread {
	private LinkedList sendQueue=new LinkedList();
	private int sendStatus=-1;
	private DecodeManager decodeState=null;
	private int loopCount = 0;
	private AudioSink track;
	private String logTag="SendThread";
	
	public int getSendStatus()
	{
		return sendStatus;
	}
	
	public void refreshTrack() 
	{
		track = AudioUtils.getPlayer();
		if(track==null) {
			Logger.info(getName(), "track is null");
		}
	}
	
	public SendThread(DecodeManager dm)
	{
		track = AudioUtils.getPlayer();
		decodeState=dm;
	}
	
	/**
	 * Replaces anything already pending, so only the latest array is played.
	 */
	public synchronized void setPendingData(short[] d) {
		synchronized(sendQueue) {
			sendQueue.clear();
			sendQueue.add(d);
		}
	}
	
	@Override
	public void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		while(true){
			this.loopCount++;

			// Polls every 2 ms until the status returns to 0.
			if(decodeState.getStatus() !=0){
				try{
					sleep(2);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				continue;
			}
			short[] data = null;
			synchronized(sendQueue) {
				if(sendQueue.size()==0){
					try
					{
						sendQueue.wait(2);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
				
				// The continue skips the poll, leaving any pending array queued until a sink is
				// available.
				if(track==null){
					track = AudioUtils.getPlayer();
					continue;
				}
				data = (short[]) sendQueue.poll();
			}
				if((track!=null&&track.getState()==-1)||data==null||track==null) {
					continue;
				}
			
			synchronized(AudioUtils.trackLock) {
				Logger.debug(logTag, "send");

				Profiler.startSingle();
				
				Profiler.startSend();
				decodeState.reserved=0;
				decodeState.setState(0);
				
				track.play();
				// Writes until all samples are out, the sink leaves play state 3, or write returns
				// -2 or -3. Example: 1000 samples written as 600 and then 400 end with offset
				// 1000.
				for(int write = 0, offset = 0, remain = data.length;
						offset < data.length && track != null && track.getPlayState() == 3;
						offset += write, remain -= write) {
					write = track.write(data, offset + 0, remain);
					Logger.debug(logTag, "writeRet:"+write);
					if(-3==write||-2==write){
						break;
					}
				}
				
				track.stop();
				
				if(Config.playDelay>0){
					try
					{
						sleep(Config.playDelay);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
				}
				
				AudioUtils.setRunning(true);

				Profiler.endSend();
				
				Profiler.startDecode();
				
				// Wakes the receive thread, which waits on trackLock while audio isn't running.
				// This thread then waits until the receive thread pauses and notifies back.
				AudioUtils.trackLock.notify();
				
				try
				{
					AudioUtils.trackLock.wait();
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}
}
