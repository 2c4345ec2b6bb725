/*
 * Chooses and builds the static AudioAgent used by the inherited AudioManager. Without device
 * info, doConnect probes the device: it tries fixed configurations in order, then
 * DovilaSDKInterface baud rate settings, and stores the agent that answers in agent. Given device
 * info, it raises the music volume and hands off to tryToConnect. setCmdPrefix then forwards to
 * whichever agent was stored.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.util.Log;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.util.AgentUtil;
import com.cylalix.audio.manage.util.XmlUtil;

public class AudioManager_ICBC extends
		AudioManager<Boolean, Context, Object> {

	

	private static String TAG = "AudioManager_ICBC";

	/**
	 * Returns the first configList entry whose device type equals args and which is not flagged as
	 * default SDK. Entries with a null device type are skipped, and null is returned when the list
	 * is null or nothing matches.
	 */
	protected MobileConfig getConfigByArgs(String args) {
		if (configList != null) {
			for (int i = 0; i < configList.size(); i++) {
				MobileConfig config = configList.get(i);
				if (config.getDeviceType() == null)
					continue;
				if (config.getDeviceType().equals(args)) {
					if (config.isDefaultSDK())
						continue;
					return config;
				}
			}
		}
		return null;
	}

	@Override
	protected boolean doConnect(String deviceInfo) {
		if (deviceInfo == null) {
			Log.d(TAG, "<><><><><><><><><><>1 deviceInfo:"
					+ deviceInfo);
			try {
				if (configList != null && configList.size() > 0) {
					// Both specific configs are looked up first. The A10071623 one is tried first;
					// the A100071142 one serves as its follow-up or is used on its own.
					MobileConfig mobileConfig = getConfigByArgs("A10071623");
					MobileConfig mobilePlusConfig = getConfigByArgs("A100071142");
					if (mobileConfig != null) {
						Log.e(TAG,
								"<><><><><><><><><><>71623:");
						AudioAgent audioAgent = new AudioAgent(
								mobileConfig);
						AgentUtil.runnableConfigs(audioAgent,
								mobileConfig);
						// A null pn makes the equals call below throw, which the outer catch turns
						// into false.
						String pn = AgentUtil.queryDeviceInfo(audioAgent);
						Log.e(TAG, "pn:" + pn);
						agent = audioAgent;
						if (pn.equals("A10071623")) {
							AgentUtil.setUpMobileConfig(agent);
						} else if (pn.equals("A100071142")
								&& mobilePlusConfig != null) {
							// Releases audio on the first agent before the second agent
							// initializes it.
							audioAgent.uninitAudio();
							AudioAgent plusAudioAgent = new AudioAgent(
									mobilePlusConfig);
							plusAudioAgent.initAudio();
							AgentUtil.setUpMobileConfig(plusAudioAgent);
							agent = plusAudioAgent;
						}
						// Success means a non-empty part number came back, whether or not it
						// matched either known config.
						if (!pn.equals("")) {
							return true;
						} else {
							return false;
						}
					} else if (mobilePlusConfig != null) {
						Log.e(TAG,
								"<><><><><><><><><><>71142:");
						AudioAgent plusAudioAgent = new AudioAgent(
								mobilePlusConfig);
						AgentUtil.runnableConfigs(plusAudioAgent,
								mobilePlusConfig);
						String pn = AgentUtil
								.queryDeviceInfo(plusAudioAgent);
						Log.e(TAG, "pn:" + pn);
						agent = plusAudioAgent;
						if (!pn.equals("")) {
							return true;
						} else {
							return false;
						}
					} else {
						Log.e(TAG,
								"<><><><><><><><><><>default:");
						// With no specific config, the driver is called directly: amplitude
						// threshold 3000 and amplitude decoding off, then baud rate setting 3 is
						// tried before setting 0.
						DovilaSDKInterface.setMinAvailableAmplitude(3000);
						DovilaSDKInterface.setEnableAmpDecode(false);
						if (DovilaSDKInterface.changeBaudrate(3)) {
							Log.e(TAG,
									"<><><><><><><><><><>14700:");
							String pn = AgentUtil.queryDeviceInfo();
							if (pn != null) {
								MobileConfig defaultConfig = XmlUtil
										.getDefaultDeviceConfig(configList, pn);
								agent = new AudioAgent(defaultConfig);
								try {
									agent.setEnableAmpDecode(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// An empty pn still replaces agent but falls through to the next
								// baud rate attempt.
								if (!pn.equals("")) {
									return true;
								}
							}
						}
						if (DovilaSDKInterface.changeBaudrate(0)) {
							Log.e(TAG,
									"<><><><><><><><><><>3675:");
							String pn = AgentUtil.queryDeviceInfo();
							if (pn != null) {
								MobileConfig defaultConfig = XmlUtil
										.getDefaultDeviceConfig(configList, pn);
								agent = new AudioAgent(defaultConfig);
								try {
									agent.setEnableAmpDecode(false);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!pn.equals("")) {
									return true;
								}
							}
						}
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			Log.e(TAG, "<><><><><><><><><><>else deviceInfo:"
					+ deviceInfo);
			// Sets the music stream to its maximum volume with no flags before connecting with a
			// 3000 timeout.
			android.media.AudioManager audioManager = (android.media.AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(android.media.AudioManager.STREAM_MUSIC), 0);
			return tryToConnect(deviceInfo, 3000);
		}
	}


	/**
	 * Static because agent is shared; until a connection stores an agent, the call does nothing.
	 */
	public static void setCmdPrefix(boolean flag) {
		if (agent != null)
			agent.setCmdPrefix(flag);
	}

}
