/*
 * Wraps one AudioRecord made by AudioUtils.createAudioRecord. On prepare it starts the recorder
 * and waits until it reports recording. All methods synchronize on the instance. With no recorder,
 * read returns ERROR_BAD_VALUE and getRecordingState returns ERROR_INVALID_OPERATION.
 */
package com.cylalix.audio.driver.core.device;

import android.media.AudioRecord;
import android.os.SystemClock;

class AudioRecorder2 implements AudioRecorder {

	private AudioRecord recorder = null;
	
	private AudioConfig config;
	
	public AudioRecorder2(AudioConfig recordConfig) {
		this.config = recordConfig;
		prepare();
	}

	@Override
	public synchronized boolean prepare() {
		if (recorder == null) {
			recorder = AudioUtils.createAudioRecord(config);
			boolean startRecordResult = false;
			try{
				// If creation returned null, startRecording throws and prepare returns false.
				// Otherwise it spins for up to 2000 ms waiting for the recording state.
				startRecording();
				startRecordResult = true;
				long enterRecordTime = SystemClock.elapsedRealtime();
				while(recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING){
					if(SystemClock.elapsedRealtime() - enterRecordTime > 2000){
						System.out.println("recording resource is occupied.");
						startRecordResult = false;
						break;
					}
				}
				if(startRecordResult){
					System.out.println("录音资源准备完成");
				}else{
					return false;
				}
			}catch(Exception e1){
				e1.printStackTrace();
				return false;
			}	
		}
		// An existing recorder is reported as ready without any check.
		return true;
	}

	@Override
	public synchronized boolean release() {
		if(recorder != null){
			recorder.stop();
			recorder.release();
			recorder = null;
		}
		return true;
	}

	@Override
	public synchronized int read(short[] buffer, int reserved, int length) {
		if (recorder != null) {
			return recorder.read(buffer, reserved, length);
		}else{
			return AudioRecord.ERROR_BAD_VALUE;
		}
	}

	@Override
	public synchronized int getRecordingState() {
		if (recorder != null) {
			return recorder.getRecordingState();
		}else{
			return AudioRecord.ERROR_INVALID_OPERATION;
		}
	}

	@Override
	public synchronized void startRecording() {
		try {
			if(recorder != null && recorder.getState() != AudioRecord.STATE_UNINITIALIZED){
				recorder.startRecording();
			}else{
				// A missing or uninitialized recorder is reported by throwing, which prepare
				// catches.
				throw new Exception("startRecording failed!");
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// 不声明受检异常而直接抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked Throwable escape without a throws clause. The
		// RuntimeException return type is there only so callers can write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
