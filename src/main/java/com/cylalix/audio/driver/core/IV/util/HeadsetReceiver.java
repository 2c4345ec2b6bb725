/*
 * Reacts to broadcasts carrying "microphone" and "state" extras. Toasts report whether a
 * microphone was detected. A state of 1 saves the music stream volume and raises it to maximum,
 * and a state of 0 restores the saved value. headsetConnected makes only the first connect after a
 * disconnect save the volume, so repeated connect broadcasts do not overwrite it with the maximum.
 */
package com.cylalix.audio.driver.core.IV.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver
{
	private AudioManager audioManager;

	private boolean headsetConnected = false;
	/**
	 * Holds a meaningful value only while headsetConnected is true.
	 */
	private int savedVolume;
	private int maxVolume;

	public HeadsetReceiver(Activity activity)
	{
		audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.hasExtra("microphone"))
		{
			int has_microphone = intent.getIntExtra("microphone", 0);
			if (has_microphone == 1)   // 有麦克风
			{
				Toast.makeText(context, "\u5df2\u68c0\u6d4b\u5230\u9ea6\u514b\u98ce", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, "\u6ca1\u6709\u68c0\u6d4b\u5230\u9ea6\u514b\u98ce", Toast.LENGTH_LONG).show();
			}
		}

		if (intent.hasExtra("state"))
		{
			if (intent.getIntExtra("state", 0) == 0)    // 无耳机
			{
				// Restores only after a recorded connect, so a disconnect with no prior connect
				// leaves the volume untouched.
				if (headsetConnected)
				{
					// 恢复音量
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							savedVolume, AudioManager.FLAG_SHOW_UI);
				}
				Toast.makeText(context, "headset not connected",
						Toast.LENGTH_LONG).show();
				headsetConnected = false;
			}
			else if (intent.getIntExtra("state", 0) == 1)  //有耳机
			{
				if (!headsetConnected)
				{
					savedVolume = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);             //保存用户原来的音量
				}
				headsetConnected = true;
				maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						maxVolume, AudioManager.FLAG_SHOW_UI);          // 设置为最大音量

				Toast.makeText(context, "headset connected", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

}
