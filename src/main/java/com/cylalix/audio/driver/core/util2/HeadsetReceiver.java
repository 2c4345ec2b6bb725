/*
 * Reacts to headset plug broadcasts. It shows a toast about whether a microphone was detected. On
 * connect, it remembers the music stream volume and raises it to the maximum; on disconnect, it
 * restores the remembered volume. The headsetConnected flag makes sure only the first connect in a
 * row saves the volume, so repeated connect broadcasts don't overwrite it with the maximum.
 */
package com.cylalix.audio.driver.core.util2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver {

  private boolean headsetConnected = false;
  private int savedVolume;
  private AudioManager audioManager;
  private int maxVolume;

  public HeadsetReceiver(Activity activity) {
    audioManager = (AudioManager) activity.getSystemService(activity.AUDIO_SERVICE);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.hasExtra("microphone")) {
      int state = intent.getIntExtra("microphone", 0);
      if (state == 1) {
        Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG).show();
      } else {
        Toast.makeText(context, "没有检测到麦克风", Toast.LENGTH_LONG).show();
      }
    }

    if (intent.hasExtra("state")) {
      if (intent.getIntExtra("state", 0) == 0) {
        // The volume is restored only if a connect was seen earlier, so a disconnect that arrives
        // first leaves the volume unchanged.
        if (headsetConnected) {
          audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
              AudioManager.FLAG_SHOW_UI);
        }
        Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
        headsetConnected = false;
      } else if (intent.getIntExtra("state", 0) == 1) {
        if (!headsetConnected) {
          savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        headsetConnected = true;
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
            AudioManager.FLAG_SHOW_UI);
        Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
      }
    }
  }
}
