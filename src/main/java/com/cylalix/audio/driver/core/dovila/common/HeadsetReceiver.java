/*
 * Reacts to headset broadcasts by showing toasts and adjusting the music stream volume: plugging
 * in remembers the current volume and raises it to the maximum, and unplugging puts the remembered
 * volume back. headsetConnected ties the two paths together, so the volume is saved only on a
 * change from unplugged to plugged and restored only after such a save.
 */
package com.cylalix.audio.driver.core.dovila.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

/**
 * 插耳机回调处理
 */
public class HeadsetReceiver extends BroadcastReceiver {

	private boolean headsetConnected = false; //耳机状态
	private int maxVol; //耳机的最大音量
	private int savedVol; //音量保存
	private AudioManager am; //音量管理器
	
	public HeadsetReceiver(Activity activity){
		am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE); //取得系统服务
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		//麦克风检测
			if (intent.hasExtra("microphone")) {
				int i = intent.getIntExtra("microphone", 0);
				if (i == 1) {
					Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG)  
                    .show();
				} else {
					Toast.makeText(context, "没有检测到麦克风",
							Toast.LENGTH_LONG).show();
				}
			}


		
		//拔出耳机
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {

				//恢复系统音量				
				if(headsetConnected) {
					am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVol, AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected",
						Toast.LENGTH_LONG).show();
				headsetConnected = false;
			} else // 插入耳机
			if (intent.getIntExtra("state", 0) == 1) {
				// Saving only on the first connect keeps a repeated connect broadcast from
				// overwriting the saved volume with the maximum already set.
				if (!headsetConnected) {
					savedVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				headsetConnected = true;
				maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset connected",
						Toast.LENGTH_LONG).show();
				
			}
		}
		
		
	}
	
}
