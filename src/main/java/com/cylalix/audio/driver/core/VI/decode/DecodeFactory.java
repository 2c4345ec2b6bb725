/*
 * Picks the decoder subclass from how many samples fit in one symbol period, so one thread type
 * can serve several mode and rate pairs.
 */
package com.cylalix.audio.driver.core.VI.decode;

import com.cylalix.audio.driver.core.VI.util.Logger;

import java.util.LinkedList;

class DecodeFactory {

    public static DecodeThread create(int sampleRate, int baudRate, LinkedList sQueue, DecodeManager manager) {
        int sampleTimes;

        switch (baudRate) {
            case WaveGenerator.MODE_0:
                // Integer division: 44100/3675 gives 12 (Decode3675Thread), 22050/3675 gives 6
                // (Decode22050Thread) and 44100/14700 gives 3 (Decode14700Thread).
                sampleTimes = sampleRate / 3675;
                break;
            case WaveGenerator.MODE_3:
                sampleTimes = sampleRate / 14700;
                break;
            default:
                return null;
        }

        DecodeThread ret = null;
        // Any other ratio, for example 22050/14700 = 1, leaves ret null, as unknown modes do.
        switch (sampleTimes) {
            case 3:
                Logger.info("DecodeFactory", "create D14700 thread!");
                ret = new Decode14700Thread(sQueue, manager);
                break;
            case 6:
                Logger.info("DecodeFactory", "create D22050 thread!");
                ret = new Decode22050Thread(sQueue, manager);
                break;
            case 12:
                Logger.info("DecodeFactory", "create D3675 thread!");
                ret = new Decode3675Thread(sQueue, manager);
                break;
        }
        return ret;
    }
}
