/*
 * Reacts to intents carrying "microphone" and "state" int extras. It shows a toast about the
 * microphone, raises the music stream to its maximum on state 1, and restores the earlier volume
 * on state 0. connected makes sure the volume is saved only once per connection, so repeated state
 * 1 intents never overwrite it with the maximum. E.g. at volume 5, state 1 saves 5 and sets the
 * maximum, and state 0 puts back 5.
 */
package com.cylalix.audio.driver.core.dovila.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
	private AudioManager audioManager;
	
	private boolean connected = false;
	private int maxVolume;
	private int savedVolume;

	public HeadsetReceiver(Activity ac){
		audioManager = (AudioManager)ac.getSystemService(Context.AUDIO_SERVICE);
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.hasExtra("microphone")){
			int microphone = intent.getIntExtra("microphone", 0);
			if(microphone == 1)
			{
				Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, "没有检测到麦克风", Toast.LENGTH_LONG).show();
			}	
		}
		if(intent.hasExtra("state")){
			if(intent.getIntExtra("state", 0) == 0){
				// A state 0 with no recorded connection leaves the volume alone but still shows
				// the toast.
				if(connected){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
		            savedVolume, AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
				connected = false;
			}else if(intent.getIntExtra("state", 0) == 1){
				if(!connected)
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				connected = true;
				maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
			            maxVolume, AudioManager.FLAG_SHOW_UI);
				
				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
			}		
		}

	}

}
