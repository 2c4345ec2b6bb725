/*
 * Reacts to headset broadcasts by showing toasts, raising the music stream to its maximum while a
 * headset is plugged in and restoring the earlier volume when it is removed.
 */
package com.cylalix.audio.driver.core.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
	private boolean headsetConnected = false;
	private AudioManager audioManager;
	private int savedVolume;
	private int maxVolume;
	public HeadsetReceiver(Activity ac) {
		audioManager = (AudioManager) ac.getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("microphone")) {
			if (intent.getIntExtra("microphone", 0) == 1) {
				Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "没有检测到麦克风", Toast.LENGTH_LONG).show();
			}
		}
		// State values other than 0 and 1 are ignored.
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				if (headsetConnected)
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset not connected",
						Toast.LENGTH_LONG).show();
				headsetConnected = false;
			} else if (intent.getIntExtra("state", 0) == 1) {
				// The volume is saved only on the change from unplugged, so a repeated plug
				// broadcast keeps the first value. For example, volume 5 is saved, raised to the
				// maximum, and set back to 5 on unplug.
				if (!headsetConnected)
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				headsetConnected = true;
				maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
