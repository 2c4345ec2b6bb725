/*
 * Reacts to broadcasts that carry "microphone" and "state" extras. For "microphone" it shows a
 * toast saying whether a microphone is present. For state 1 it saves the music stream volume and
 * sets the stream to its maximum; for state 0 it restores the saved value. headsetPlugged links
 * the two branches, so the volume is restored only after this receiver raised it itself. When one
 * intent carries both extras, both branches run.
 */
package com.cylalix.audio.driver.core.VI.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class HeadsetReceiver extends BroadcastReceiver
{
    private AudioManager audioManager;

    private int savedVolume;

    private int maxVolume;

    /**
     * True between a state-1 and a state-0 broadcast; it decides whether savedVolume holds a value
     * to restore.
     */
    private boolean headsetPlugged = false;

    public HeadsetReceiver(Activity activity)
    {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.hasExtra("microphone"))
        {
            int micState = intent.getIntExtra("microphone", 0);
            if (micState == 1)
            {
                Toast.makeText(context, "已检测到麦克风", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(context, "没有检测到麦克风", Toast.LENGTH_LONG).show();
            }
        }
        if (intent.hasExtra("state"))
        {
            int state = intent.getIntExtra("state", 0);
            // State values other than 0 and 1 match neither branch and change nothing.
            if (state == 0)
            {
                if (headsetPlugged)
                {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
                            AudioManager.FLAG_SHOW_UI);
                }
                Toast.makeText(context, "headset not connected", Toast.LENGTH_LONG).show();
                headsetPlugged = false;
            }
            else if (state == 1)
            {
                // Saves the music volume, then raises it to maximum until unplug. A second plug-in
                // without an unplug in between keeps the volume saved by the first.
                if (!headsetPlugged)
                {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                headsetPlugged = true;
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume,
                        AudioManager.FLAG_SHOW_UI);
                Toast.makeText(context, "headset connected", Toast.LENGTH_LONG).show();
            }
        }
    }
}
