/*
 * Reacts to broadcasts carrying "microphone" and "state" extras by showing a toast for each. While
 * a headset is reported connected, it raises the music stream to its maximum and restores the
 * earlier volume when the headset is reported gone. headsetConnected tracks the last reported
 * state so the saved volume survives repeated broadcasts.
 */
package com.cylalix.audio.driver.core.impl.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {
	private AudioManager am;
	private int volumeSaved;
	private int volumeMax;
	private boolean headsetConnected = false;

	public HeadsetReceiver(Activity activity) {
		am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("microphone")) {
			int microphone = intent.getIntExtra("microphone", 0);
			if (microphone == 1) {
				Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, "没有检测到麦克风", Toast.LENGTH_LONG).show();
			}
		}
		if (intent.hasExtra("state")) {
			// Only 0 and 1 are handled; any other value changes nothing.
			int i = intent.getIntExtra("state", 0);
			if (i == 0) {
				// Restores only when a connect was seen first, so volumeSaved is never written
				// before it was read.
				if (headsetConnected) {
					am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSaved, AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG)
						.show();
				headsetConnected = false;
			} else if (i == 1) {
				// Saves only on the transition from disconnected, so a second connect broadcast
				// cannot overwrite the saved volume with the maximum just set.
				if (!headsetConnected) {
					volumeSaved = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				headsetConnected = true;
				volumeMax = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, volumeMax, AudioManager.FLAG_SHOW_UI);
				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
			}
		}
	}

}
