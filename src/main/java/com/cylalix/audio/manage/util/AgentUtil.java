/*
 * Static helpers that run an audio-jack reader through an AudioAgent instance or, when none is
 * given, through the static SDK interface class. initDriver creates and starts an agent and, for a
 * non-default config, applies its settings through runnableConfigs. The other public methods send
 * raw commands and treat a reply ending in 0x90 0x00 as success. Each public method that sends
 * commands turns the command prefix off before its exchange and back on in finally, and some also
 * restore a 3000 ms timeout, so the driver is left in that state afterwards.
 */
package com.cylalix.audio.manage.util;

import android.util.Log;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.AudioAgent;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.mpos.api.util.Tlv;
import com.cylalix.mpos.api.util.TlvParser;

public class AgentUtil {
	public static final String TAG = "AgentUtil";
	private static TlvParser tlvParser = new TlvParser(new byte[]{1, 2, 3, 4, 5, 6, 7, 8});
	private static byte[] queryCommand=new byte[]{(byte)0xfe,0x01,0x01,0x03,0x00};

	/**
	 * Sets the baud rate unconditionally, then each optional value only when it is present and not
	 * "n", the marker for an unset value; a PlayDelay of "2000" becomes setPlayDelay(2000).
	 * Non-numeric text makes Integer.valueOf throw NumberFormatException, which is not caught
	 * here.
	 */
	public static void runnableConfigs(AudioAgent driver,MobileConfig config){
		if(driver == null || config == null){
			return;
		}
		driver.changeBaudrate(config.getBaudrate());
		if(config.getMinAmplitude() != null && !config.getMinAmplitude().equals("n")){
			driver.setMinAvailableAmplitude(Integer.valueOf(config.getMinAmplitude()));
		}
		if(config.getSampleRate() != null && !config.getSampleRate().equals("n")){
			driver.changeSampleRate(Integer.valueOf(config.getSampleRate()));
		}
		if(config.getPlayDelay() != null && !config.getPlayDelay().equals("n")){
			driver.setPlayDelay(Integer.valueOf(config.getPlayDelay()));
		}
		//最大幅度解析超时时间
		if(config.getMaxAmplitude() != null && !config.getMaxAmplitude().equals("n")){
			driver.setMaxAmpDecodeTime(Integer.valueOf(config.getMaxAmplitude()));
		}
		if(config.getPreLength() != null && !config.getPreLength().equals("n")){
			int preLength = Integer.valueOf(config.getPreLength());
			// 100 is the pre-length that resetDeviceParams restores, so a config value of "100"
			// leaves the driver's current value unchanged; 150 is applied.
			if(preLength > 100){
				// 长度必须大于100才会去设置
				driver.setPreLength(preLength);
			}
		}
		
	}
	/** SDK使用之前重置bug参数,
	 *  SDK停止使用之后重置bug参数 */
	public static void resetDeviceParams(AudioAgent driver){
		// With no agent the static interface gets a global 200 ms timeout, while the agent branch
		// passes 200 ms to each transCommand. Both branches send the same two reset commands and
		// set pre and end length to 100. Their finally blocks restore 3000 ms and prefix on and
		// uninitialise audio, even when a step throws.
		if(driver == null){
			try {
				DovilaSDKInterface.setEnableAmpDecode(false);
				DovilaSDKInterface.initAudio();
				// STEP 1: 重置干扰命令
				byte[] resetResponseDelayCommand = Utils.buildResponseDelayCommand(300);
				byte[] resetResponsePreLength = Utils.buildResponsePreLengthCommand(100);
				byte[] response = new byte[300];
				DovilaSDKInterface.setCmdPrefix(false);
				DovilaSDKInterface.setTimeOut(200);
				DovilaSDKInterface.transCommand(resetResponseDelayCommand, resetResponseDelayCommand.length, response);
				DovilaSDKInterface.transCommand(resetResponsePreLength, resetResponsePreLength.length, response);
				// STEP 2: 重置preLength
				DovilaSDKInterface.setPreLength(100);
				DovilaSDKInterface.setEndLength(100);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				DovilaSDKInterface.setTimeOut(3000);
				DovilaSDKInterface.setCmdPrefix(true);
				DovilaSDKInterface.uninitAudio();
			}
		}else{
			try {
				driver.initAudio();
				// STEP 1: 重置干扰命令
				byte[] resetResponseDelayCommand = Utils.buildResponseDelayCommand(300);
				byte[] resetResponsePreLength = Utils.buildResponsePreLengthCommand(100);
				byte[] response = new byte[300];
				driver.setCmdPrefix(false);
				driver.transCommand(resetResponseDelayCommand, resetResponseDelayCommand.length, response, 200);
				driver.transCommand(resetResponsePreLength, resetResponsePreLength.length, response, 200);
				// STEP 2: 重置preLength
				driver.setPreLength(100);
				driver.setEndLength(100);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				driver.setTimeOut(3000);
				driver.setCmdPrefix(true);
				driver.uninitAudio();
			}
		}
	}
	
	/**保存配置成功 返回true 否则false*/
	public static boolean setUpMobileConfig(AudioAgent driver){
		// Returns doConfig's result, run with a 10 ms timeout. A null driver or an exception gives
		// false, and finally restores the settings even after a successful return.
		if(driver != null){
			try {
				driver.setCmdPrefix(false);
				driver.setTimeOut(10);
				return driver.doConfig();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				driver.setCmdPrefix(true);
				driver.setTimeOut(3000);
			}
		}
		return false;
		
	}
	
	/** 首先创建驱动 然后初始化音频接口 按照配置文件设置音频波特率  */
	public static AudioAgent initDriver(MobileConfig config,int minAmplitude) {
		// A default-SDK config only starts the agent and its audio. Otherwise minAmplitude is set
		// first, then runnableConfigs sets the baud rate again and replaces minAmplitude with the
		// config's MinAmplitude when that is present and not "n".
		AudioAgent driver = new AudioAgent(config);
		driver.initDovilaSDK();
		driver.initAudio();
		if (!config.isDefaultSDK()) {
			Log.d(TAG ,"切换至波特率"+ config.getBaudrate());
			driver.changeBaudrate(config.getBaudrate());
			driver.setMinAvailableAmplitude(minAmplitude);
			driver.setAutoCheck(false);
			runnableConfigs(driver ,config);
		}
		return driver;
	}
	
	/**
	 * 测试通讯是否正常
	 */
	public static boolean doCommTest(AudioAgent driver) {
		// Tries up to two commands from Utils.getByteCmd, indices 0 and 4 (i << 2 for i = 0, 1),
		// each with a 3000 ms timeout. The first good reply returns true; false comes only if the
		// second also fails or something throws.
		try {
			driver.setCmdPrefix(false);
			byte[] cmd = null; // 发送的命令
			byte[] rev; // 接收的响应
			for (int i = 0; i < 2; i++) {
				int cmdIndex = i << 2;
				cmd = Utils.getByteCmd(cmdIndex);
				rev = new byte[300];
				int len = driver.transCommand(cmd, cmd.length, rev,
						3000);
				System.out.println("response结果:" + Utils.bytesToHexString(rev, len));
				if (len >= 2 && rev[len - 2] == (byte) 0x90 && rev[len - 1] == 0x00) {
					break;
				} else {
					if (i == 1) {// 第二次命令仍然失败，返回false
						return false;
					} else continue;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			driver.setCmdPrefix(true);
		}
		return false;
	}
	
	/***
	 * 返回设备的PN
	 */
	public static String queryDeviceInfo(){
		// Restarts audio by uninit then init and leaves it initialised. It reads with a 1500 ms
		// timeout and amplitude decoding off, and returns "" when no PN was read, including after
		// an exception.
		StringBuffer deviceInfo = new StringBuffer();
		try{
			DovilaSDKInterface.uninitAudio();
			DovilaSDKInterface.initAudio();
			DovilaSDKInterface.setCmdPrefix(false);
			DovilaSDKInterface.setTimeOut(1500);
			DovilaSDKInterface.setEnableAmpDecode(false);
			readDeviceInfo(deviceInfo ,new byte[300]);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DovilaSDKInterface.setTimeOut(3000);
			DovilaSDKInterface.setCmdPrefix(true);
		}
		return deviceInfo.toString();
	}
	
	private static void readDeviceInfo(StringBuffer deviceInfo ,byte[] rev){
		// Makes at most two attempts. A 12-byte reply ending in 0x90 0x00 yields a 10-byte body;
		// the first TLV's data is decoded with the platform charset, stripped of spaces and
		// appended. A bad status, no TLVs or empty data lead to the next try.
		for (int i = 0; i < 2; i++) {
			int len = DovilaSDKInterface.transCommand(queryCommand, queryCommand.length, rev);
			if (len > 2 && rev[len - 2] == (byte) 0x90 && rev[len - 1] == 0x00) {
				byte[] temp = new byte[len - 2];
				System.arraycopy(rev, 0, temp, 0, len - 2);
				Tlv[] tlvs = tlvParser.parseTlv(temp);
				if (tlvs != null && tlvs.length != 0) {
					if(tlvs != null && tlvs[0].getData() != null && tlvs[0].getData().length > 0){
						String PN = new String(tlvs[0].getData()).replaceAll(" ", "");
						deviceInfo.append(PN);	// PN{板卡型号}
						Log.d(TAG , "PN:"+PN);
						break;
					}
				}else{
					Log.d(TAG , "设备类型不全！");
				}
			}
		}
	}
	
	public static String queryDeviceInfo(AudioAgent driver){
		// Sets no global timeout or amplitude flag; readDeviceInfo passes 1000 ms per call, and
		// finally restores only the prefix.
		StringBuffer deviceInfo = new StringBuffer();
		try{
			driver.uninitAudio();
			driver.initAudio();
			driver.setCmdPrefix(false);
			readDeviceInfo(driver, deviceInfo ,new byte[300]);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			driver.setCmdPrefix(true);
		}
		return deviceInfo.toString();
	}
	
	private static void readDeviceInfo(AudioAgent driver ,StringBuffer deviceInfo ,byte[] rev){
		for (int i = 0; i < 2; i++) {
			int len = driver.transCommand(queryCommand, queryCommand.length, rev ,1000);
			if (len > 2 && rev[len - 2] == (byte) 0x90 && rev[len - 1] == 0x00) {
				byte[] temp = new byte[len - 2];
				System.arraycopy(rev, 0, temp, 0, len - 2);
				Tlv[] tlvs = tlvParser.parseTlv(temp);
				if (tlvs != null && tlvs.length != 0) {
					if(tlvs != null && tlvs[0].getData() != null && tlvs[0].getData().length > 0){
						String PN = new String(tlvs[0].getData()).replaceAll(" ", "");
						deviceInfo.append(PN);	// PN{板卡型号}
						Log.d(TAG , "PN:"+PN);
						break;
					}
				}else{
					Log.d(TAG , "设备类型不全！");
				}
			}
		}
	}
}
