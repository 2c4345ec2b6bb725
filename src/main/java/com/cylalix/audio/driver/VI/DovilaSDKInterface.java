/*
 * Static front end over DovilaApi that sends card commands over audio and tracks the current baud
 * rate, sample rate and connection state in static fields. Class loading runs setLog(true) and
 * then initDovilaSDK, so the SDK is at the high baud rate and 44.1 kHz before any other call.
 * transCommand relays a command and follows chained replies until the data is complete or res is
 * full. A headset plug-in goes through handleHeadSet: it submits a HeadsetCheckTask to a
 * one-thread executor and blocks on it, and that task calls autoCheck7, which probes the high baud
 * rate first and then the low one. The wrappers from changeBaudrate to setInitTrackBufferArgs each
 * catch any Exception from DovilaApi; those returning boolean return false then, and getSdkVersion
 * returns an empty string.
 */
package com.cylalix.audio.driver.VI;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Log;

import com.cylalix.audio.config.VI.DovilaConfig;
import com.cylalix.audio.driver.core.VI.DovilaApi;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DovilaSDKInterface {
	public static final String TAG = "DovilaSDKInterface";
	public static final String AUTO_CHECK_ACTION = "cn.com.whty.DovilaSDKLib.AUTO_CHECK";			
	public static final String STATE_KEY = "Dovila State";
	public static final String HEADSET_PLUG_STATE_KEY = "Headset Plug State";
	
	//ERROR CODE
	public static final int ERR_CMD_NULL = -11;
	public static final int ERR_RES_NULL = -12;
	public static final int ERR_CMD_LEN = -13;
	public static final int ERR_CODE_14 = -14;
	public static final int ERR_CODE_15 = -15;
	
	//音频采样率
	public static final int SAMPLE_RATE_44K = 44100;
	public static final int SAMPLE_RATE_22K = 22050;
	public static final int SAMPLE_RATE_11K = 11025;

	//波特率
	public static final int BAUDRATE_LOW = 0;	//低速波特率3675
	public static final int BAUDRATE_HIGH = 3;	//高速波特率14700
	/**
	 * Set by initDovilaSDK before it calls DovilaApi.initSDK. It is also set by applyBaudrate,
	 * changeBaudrate and autoCheck7, but only after DovilaApi.changeBaudrate reports success.
	 * initSDK(int, int) passes its rate on without touching this field.
	 */
	private static int currentBaudrate = BAUDRATE_HIGH;	//当前使用的波特率
	/**
	 * Changed only by initDovilaSDK and by changeSampleRate once DovilaApi accepts the rate;
	 * initSDK(int, int) leaves it as it was.
	 */
	private static int currentSampleRate = SAMPLE_RATE_44K;
	/**
	 * Gate tested at the start of autoConfig before DovilaConfig applies per-phone settings for a
	 * baud rate.
	 */
	private static boolean autoConfigEnabled = true;
	/**
	 * When false, autoCheck7 returns RESULT_TIMEOUT at once, without switching baud rate or
	 * touching connected.
	 */
	private static boolean autoCheckEnabled = true;
	/**
	 * Written after every check command by autoCheck7 and sendCheckCommand: true on a reply ending
	 * in 0x90 0x00, false otherwise.
	 */
	protected static boolean connected = false;
	/**
	 * Single-thread pool that runs HeadsetCheckTask for handleHeadSet. A headset-removed event
	 * shuts it down, and the next plug-in replaces it because a shut-down executor rejects new
	 * tasks.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	
	//检测结果
	protected static final int RESULT_TIMEOUT = 1000;
	/**
	 * autoCheck7 returns one of these three codes, and also returns RESULT_TIMEOUT when auto check
	 * is disabled. HeadsetCheckTask maps both RESULT_TIMEOUT and RESULT_FAILED to false.
	 */
	protected static final int RESULT_FAILED= 1001;
	protected static final int RESULT_SUCCESS = 1002;

	static {
		// initDovilaSDK calls DovilaApi.debugModel(true) itself, so the SDK debug flag is on after
		// class loading whatever is passed here; only LogUtil keeps this setting.
		setLog(true);//initSDK前，请务必调用setLog(),设置是否显示log。
		initDovilaSDK();
	}

	/**
	 * 初始化SDK: 高速波特率, 44.1kHz, 命令加前缀. 类加载时已调用一次.
	 */
	public static void initDovilaSDK() {
		LogUtil.debug(TAG,"Call DovilaSDKInterface.initDovilaSDK().");
		// The fields are set first so getBaudRate and getSampleRate report the values handed to
		// DovilaApi.initSDK. Calling this again also discards any rate chosen later by autoCheck7
		// or the change methods.
		currentBaudrate = BAUDRATE_HIGH;
		currentSampleRate = SAMPLE_RATE_44K;
		DovilaApi.initSDK(currentBaudrate, currentSampleRate);
		DovilaApi.setCmdPrefix(true);
		DovilaApi.debugModel(true);					//开启debug模式
		DovilaApi.setFileSaveMode(0);				//设置文件保存模式（主要用于debug)
		LogUtil.debug(TAG,"initDovilaSDK() finished.");
	}
	
	/**
	 * Sends cmd and copies the reply into res, following chained replies. While a reply ends in
	 * 0x88 0x81 with a positive length word just before that trailer, the bytes before the word
	 * are appended to res and a five-byte follow-up asking for that many bytes is sent. Example: a
	 * 100-byte reply whose bytes 96 and 97 hold 0x00 0x10 appends 96 bytes and requests 16 more.
	 * Returns the bytes written, a non-positive DovilaApi result, or an ERR_ code.
	 */
	public static int transCommand(byte[] cmd, int cmdLen,byte[] res){
            int resOffset=0;	//已写入res的长度

            LogUtil.debug(TAG,"Call DovilaSDKInterface.transCommand(byte[], int, byte[])");
            // The checks run in this order, so a null cmd gives ERR_CMD_NULL even when res is also
            // null. cmd needs at least 5 bytes and res at least 250.
            if(cmd == null || cmd.length < 5){
                    LogUtil.error(TAG,"cmd is null, or too short.");
                    return ERR_CMD_NULL; //the array 'cmd' is null, or too short.
            }
            if(res == null || res.length < 250){
                    LogUtil.error(TAG,"res is null, or too short.");
                    return ERR_RES_NULL;
            }
            // cmdLen must lie in 1..cmd.length; for example, a 5-byte cmd with cmdLen 6 returns
            // ERR_CMD_LEN.
            if(cmdLen <= 0 || cmdLen > cmd.length){
                    LogUtil.error(TAG,"cmdLen is less than 0, or larger than length of cmd.");
                    return ERR_CMD_LEN;	//cmdLen must be greater than 0, and smaller or equal to the length of cmd's
            }

            //发送命令并取得卡返回值
            do {
                // A fresh 300-byte buffer is allocated for every round, including chained rounds.
                byte[] buf = new byte[300];	//设置卡片命令缓存
                int len = DovilaApi.transCommand(cmd, cmdLen, buf);
                    Log.d (TAG,"complete" +" Dovila Api"+" transCommand...");
                                        //如果卡机返回值大于0,表示有应答，则读取卡机返回值
                    
                if(len > 0)	{//有应答
                    // len >= 4 leaves room for the two length bytes and the trailer. len <=
                    // buf.length keeps buf[len-1] in range if DovilaApi reports more bytes than
                    // buf holds.
                    if (len >= 4 && len <= buf.length && buf[len-2] == (byte)0x88 && buf[len-1] == (byte)0x81){//如果是中转发命令8881状态码时继续发送命令
                        // The high byte is sign-extended, not masked. A high byte of 0x80 or more
                        // therefore makes requestLen negative, and the loop ends through the last
                        // else. Example: bytes 0x01 0x04 give (1<<8)|4 = 260.
                        int requestLen = ((int)buf[len-4]<<8)|((int) buf[len-3] & 0x00ff);//8881前长度
                        int reqCardlen = len-2-2;//去除长度和8881后的数据长度
                        
                        if (requestLen>0){
                            // The comparison is strict. Example: with res 250, resOffset 200 and
                            // reqCardlen 50 the value is 0, not below 0, so the else branch copies
                            // the same 50 bytes but stops the chain.
                            if (resOffset+reqCardlen-res.length<0){//如果Dovila返回值长部未超出res长度，则全部返回
                                    System.arraycopy(buf, 0, res, resOffset, reqCardlen);
                                    resOffset+=reqCardlen;
                                    // cmd and cmdLen are replaced, so the next
                                    // DovilaApi.transCommand sends only this five-byte follow-up.
                                    // The cast keeps the low 8 bits of requestLen.
                                    cmd=new byte[5];
                                    cmdLen=5;
                                    cmd[0] = (byte) 0xF0;
                                    cmd[1] = (byte) 0x80;
                                    cmd[2] = 0;
                                    cmd[3] = 0;
                                    cmd[4] = (byte) requestLen;

                            }else{//Dovila返回值长部超出res长度，只返回res缓存大小
                                    // Only the room left in res is copied; the rest of this chunk
                                    // and any further chained data are not fetched.
                                    int offset = res.length - resOffset;
                                    System.arraycopy(buf, 0, res, resOffset, offset);
                                    resOffset+=offset;
                                    break;
                            }

                        }else if (requestLen==0){//如果前长度为0，则去除8881后全部返回
                            // A zero length word marks the final part of the chain. Its data
                            // before the length word is appended, and the loop ends so the total
                            // comes back through resOffset.
                            if (resOffset+reqCardlen-res.length<0){//如果Dovila返回值长部未超出res长度，则全部返回
                                System.arraycopy(buf, 0, res, resOffset, reqCardlen);
                                resOffset+=reqCardlen;
                                break;
                            }else{//Dovila返回值长部超出res长度，只返回res缓存大小
                                int offset = res.length - resOffset;
                                System.arraycopy(buf, 0, res, resOffset, offset);
                                resOffset+=offset;
                                break;
                            }
                        }else {
                            // A negative requestLen ends the chain without copying this round's
                            // data, so only bytes from earlier rounds count.
                            break;
                        }
                    }else {
                        //如果是非8881，则直接返回，并将有效长度返回。
                        int copyLen = Math.min(Math.min(len, buf.length), res.length - resOffset);
                        // The copy is clipped to the room left in res. The returned value is the
                        // total number of bytes written to res, including earlier chained rounds.
                        System.arraycopy(buf, 0, res, resOffset, copyLen);
                        return resOffset + copyLen;
                    }
                }else {//无应答
                    // A non-positive len is returned unchanged, even if earlier chained rounds
                    // already wrote into res; callers then see that value, not resOffset.
                    return len;
                }					
            } while (true);
            // Reached only through one of the breaks in the chained-reply branches.
            return resOffset;	
    }
	


	/**
	 * 变更波特率
	 * @param baudrate 波特率
	 * @return 变更是否成功
	 */
	private static boolean applyBaudrate(int baudrate) {
		// Unlike the public changeBaudrate, this accepts only BAUDRATE_LOW or BAUDRATE_HIGH and
		// lets exceptions from DovilaApi propagate. autoCheck7 turns a false result into
		// RESULT_FAILED.
		LogUtil.debug(TAG, "Call DovilaSDKInterface.changeBaudrate(int)");
		
		//确认波特率
		if(baudrate != BAUDRATE_LOW && baudrate != BAUDRATE_HIGH){
			LogUtil.error(TAG, "Wrong baudrate.");
			return false;
		}
		
		if(DovilaApi.changeBaudrate(baudrate)){
			LogUtil.debug(TAG, "Change baudrate success.");
			currentBaudrate = baudrate;
			return true;
		}
		else{
			LogUtil.error(TAG, "Change baudrate failed.");
			return false;
		}
	}
	
	public static int getBaudRate(){
		return currentBaudrate;
	}
	
	public static int getSampleRate(){
		return currentSampleRate;
	}
	
	/**
	 * HeadsetCheckTask calls uninitAudio and then this to reopen audio before each headset check.
	 */
	public static void initAudio(){
		DovilaApi.initAudio();
	}
	
	public static void uninitAudio(){
		DovilaApi.uninitAudio();
	}
	
	/**
	 * Switches both the SDK debug mode and LogUtil output. A later initDovilaSDK turns the SDK
	 * debug mode back on but leaves LogUtil as set here.
	 */
	public static void setLog(boolean debugMode) {
		if(debugMode){
			DovilaApi.debugModel(true);
			LogUtil.enable();
		}
		else{
			DovilaApi.debugModel(false);
			LogUtil.disable();
		}
	}
	
	/**
	 * 变更波特率后执行手机配置脚本
	 * @param baudrate 新的波特率
	 * @param context 上下文
	 */
	private static void autoConfig(int baudrate, Context context){		
		//检测是否开启自动设置
		if(!autoConfigEnabled) {return;}
		
		// autoCheck7 calls this right after each accepted baud-rate switch and before sending
		// check7, so the phone settings match the rate being probed.
		LogUtil.debug(TAG, "Call DovilaSDKInterface.autoConfig(int).");
		//变动音量,波特率，采样率设置
		DovilaConfig.autoConfig( baudrate, context);
	}
	
	/**
	 * 开启或关闭耳机插入后的自动检测
	 */
	public static void setAutoCheck(boolean enabled) {
		// Read on the next autoCheck7 call; a check already under way is not stopped.
		autoCheckEnabled = enabled;
	}

	/**
	 * 依次在高速、低速波特率下执行check7命令
	 * @param context 上下文
	 * @return 检测结果(RESULT_TIMEOUT, RESULT_SUCCESS, RESULT_FAILED)
	 */
	static int autoCheck7(Context context){
		
		// With auto check off this returns before any baud-rate switch, so connected and
		// currentBaudrate keep their values.
		if(!autoCheckEnabled){return RESULT_TIMEOUT;}		//自动检测未开启
		
		LogUtil.debug(TAG, "Call DovilaSDKInterface.autoCheck().");
		
		//check7命令pre-format
		byte[] check7 = {(byte)0xf0, (byte)0xc3, (byte)0x00, (byte)0x00, (byte)0x00};				
		// The check calls DovilaApi.transCommand directly, not transCommand above, so chained 0x88
		// 0x81 replies are not followed here.
		byte[] response = new byte[260];	//响应装载空间
		int len;
		
		//check7命令发送并检测
		if(applyBaudrate(BAUDRATE_HIGH)){
			// The high rate is tried first, and the low rate only if the high-rate check fails. A
			// refused switch at either step ends with RESULT_FAILED and connected false.
			autoConfig(BAUDRATE_HIGH, context);
			
			DovilaApi.setTimeOut(1000);
			// Success means at least two reply bytes ending in 0x90 0x00. Testing len >= 2 first
			// keeps response[len-2] in range, and the 1000 ms timeout set above stays in force
			// after return.
			if((len = DovilaApi.transCommand(check7, check7.length, response)) >= 2
			&& response[len-1] == (byte)0x00 && response[len-2] == (byte)0x90){
				LogUtil.debug(TAG, "autoCheck() success. Current baudrate = 14700.");
				connected = true;
				currentBaudrate = BAUDRATE_HIGH;
				return RESULT_SUCCESS;
			}
			
			if(applyBaudrate(BAUDRATE_LOW)){
				autoConfig(BAUDRATE_LOW, context);
				DovilaApi.setTimeOut(1000);
				if((len = DovilaApi.transCommand(check7, check7.length, response)) >= 2 
				&& response[len-1] == (byte)0x00 && response[len-2] == (byte)0x90){
					LogUtil.debug(TAG, "autoCheck() success. Current baudrate = 3675.");
					connected = true;
					currentBaudrate = BAUDRATE_LOW;
					return RESULT_SUCCESS;
				}
				else{
					LogUtil.error(TAG, "autoCheck() failed. Current baudrate = 3675.");
					connected = false;
					return RESULT_FAILED;
				}
			}
			
			else{
				// The low-rate switch was refused after the high-rate check failed, so
				// currentBaudrate stays at BAUDRATE_HIGH.
				connected = false;
				return RESULT_FAILED;
			}
		}
			
		else{
			// The high-rate switch itself was refused, so the low rate is never tried.
			connected = false;
			return RESULT_FAILED;
		}
	}	
	
	/**
	 * 发送check7命令
	 * @param commandBytes
	 * @param response
	 * @param message
	 * @return
	 */
	protected static int sendCheckCommand(byte[] commandBytes, byte[] response, String message){
		// Uses the same success test as autoCheck7 but keeps the current baud rate and timeout.
		// All of commandBytes is sent, and message is logged only on success.
		int len;
		if((len = DovilaApi.transCommand(commandBytes, commandBytes.length, response)) >= 2
		&& response[len-1] == (byte)0x00 && response[len-2] == (byte)0x90){
			LogUtil.debug(TAG, message);
			connected = true;
			return RESULT_SUCCESS;
		}
		else{
			connected = false;
			return RESULT_FAILED;
		}
	}
	
	/**
	 * 设置耳机插拔事件
	 * @param context
	 * @param state
	 */
	public static boolean handleHeadSet(Context context, boolean state){
		// Plug-in (true) runs the check synchronously and returns its result. Removal (false)
		// stops the executor, releases audio and always returns true.
		Future<Boolean> future;
		LogUtil.debug(TAG, "handleHeadSet to " + state);
		
		//插入耳机事件
		if(state == true){
			// A null context fails here with a NullPointerException before any check; the same
			// context is passed to the task for autoConfig.
			AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Music volume is set to its maximum before the check; flag 0 requests no volume UI.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
			LogUtil.debug(TAG, "Set music volumn to max.");
			
			//创建线程池
			if(executor.isShutdown()){
				// Replaces a pool shut down by an earlier removal event, since submit on it would
				// be rejected.
				executor = Executors.newFixedThreadPool(1);
			}
			
		    //执行耳机检测任务
			Looper myLooper = Looper.myLooper();
			// Looper.prepare throws if the thread already has a looper, hence the null test. The
			// task itself runs on the executor thread, not this one.
			if(myLooper == null){
				Looper.prepare();
			}
		    // future.get() below blocks this thread until the task returns. That takes at least
		    // the task's 1.5 s sleep plus the check rounds.
		    future = executor.submit(new HeadsetCheckTask(context));
		    
		    try {
				if(future.get()){
					LogUtil.error(TAG, "handleHeadSet() success.");
					return true;
				}
				else{
					LogUtil.error(TAG, "handleHeadSet() failed.");
					return false;
				}
			} catch (InterruptedException | ExecutionException e) {
				// InterruptedException and ExecutionException are rethrown unchanged but unchecked
				// through sneakyThrow. An exception raised inside the task arrives wrapped in
				// ExecutionException.
				throw sneakyThrow(e);
			}		        
		}
		
		//拔出耳机事件
		else{
			// shutdownNow interrupts a task still running, so a HeadsetCheckTask in its sleep ends
			// with InterruptedException. Audio is released either way.
			executor.shutdownNow();
			DovilaApi.uninitAudio();
			return true;
		}
	}	 
	
	/**
	 * 将.xml文件写入手机
	 * @param xmlDir
	 */
	public static void writeConfig(String xmlDir, int count, Context context) {
		DovilaConfig.loadConfigFromXml(xmlDir, count, context );
	}
	
	//-----------SDK接口 start-----------------
	/**
	 * 读取配置
	 * @param context
	 */
	public static String readConfig(Context context) {
		return DovilaConfig.getConfigVersion(context);
	}
	

	/*******************************************************************************************
	 * @name                                   changeBaudrate 
	 * @describe                               切换波特率，切换成功则更新当前波特率；切换失败或出现异常时返回false
	 * @param baudrate 要切换的波特率
	 * @return
	 *******************************************************************************************/
	public static boolean changeBaudrate(int baudrate) {
		// There is no range check here, unlike applyBaudrate. Any accepted value is stored, so
		// getBaudRate can report values other than the two constants.
		try {
			if(DovilaApi.changeBaudrate(baudrate)){
				currentBaudrate = baudrate;
			}else{
				LogUtil.error(TAG, "Fail: the SDK refused baudrate " + baudrate);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to change baudrate! ==> DovilaSDKinterface.changeBaudrate(...)");
			return false;
		}
		LogUtil.info(TAG, "Success:change baudrate to " + baudrate);
		return true;
	}



	/*******************************************************************************************
	 * @name                                    changeSampleRate 
	 * @describe                              切换采样率，切换成功则更新当前采样率；切换失败或出现异常时返回false
	 * @param sampleRate
	 * @return
	 *******************************************************************************************/
	public static boolean changeSampleRate(int sampleRate) {
		try {
			// currentSampleRate changes only when DovilaApi accepts the rate, so after a refusal
			// or exception getSampleRate keeps reporting the previous rate.
			if(DovilaApi.changeSampleRate(sampleRate)){
				currentSampleRate = sampleRate;
			}else{
				LogUtil.error(TAG, "Fail: the SDK refused samplerate " + sampleRate);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to change samplerate! ==> DovilaSDKinterface.changeSampleRate(...)");
			return false;
		}
		LogUtil.info(TAG, "Success:change samplerate to " + sampleRate);
		return true;
	}


	/******************************************************************************
	 * @name                                 debugFile 
	 * @describe                            是否输出录音、回放、应答、串的文件          
	 ******************************************************************************/
	public static void debugFile(boolean insert, boolean resbackWav, boolean commandWav,
			boolean volumeOpen, String volumePath) {
		try {
			DovilaApi.debugFile(insert, resbackWav, commandWav, volumeOpen,
					volumePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*******************************************************************************************
	 * @name                                     debugModel 
	 * @describe                                   是否使用调试模式(显示调试信息)
	 * @param isOpen
	 *******************************************************************************************/
	public static void debugModel(boolean isOpen) {
		try {
			DovilaApi.debugModel(isOpen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/******************************************************************************
	 * @name                            debugModel 
	 * @describe                        是否使用调试模式(显示调试信息), 特别关注动态数据包特殊处理
	 * @param isOpen  	调试模式开关 
	 * @param isRootPath  母目录路径
	 * @param isDevided 是否动态分包处理
	 ******************************************************************************/
	public static void debugModel(boolean isOpen, boolean isRootPath, boolean isDevided) {
		try {
			DovilaApi.debugModel(isOpen, isRootPath, isDevided);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/*******************************************************************************************
	 * @name                                     fixWave 
	 * @describe                                   是否使用算法修复数据(修复时长和数据)
	 * @param isOpen 是否打开算法修复
	 * @return  true设置成功
	 *******************************************************************************************/
	public static boolean fixWave(boolean isOpen) {
		// true means only that DovilaApi.fixWave threw nothing.
		try {
			DovilaApi.fixWave(isOpen);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/*******************************************************************************************
	 * @name                                     getSdkVersion 
	 * @describe                                   获取Sdk的版本号
	 * @return 版本号，出现异常时返回空字符串
	 *******************************************************************************************/
	public static String getSdkVersion() {
		String sdkVetion = "";
		try {
			sdkVetion = DovilaApi.getSdkVersion();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to get SDK version! ==> DovilaSDKInterface.getSdkVersion()");
		}
		return sdkVetion;
	}

	/*******************************************************************************************
	 * @name                                     initSDK 
	 * @describe                                   初始化 SDK 设置波特率和采样率
	 * @param baudrate       	默认波特率
	 * @param sampleRate 	默认采样率
	 *******************************************************************************************/
	public static boolean initSDK(int baudrate, int sampleRate) {
		try {
			// Unlike initDovilaSDK, this leaves currentBaudrate and currentSampleRate as they were
			// and does not touch the command prefix.
			DovilaApi.initSDK(baudrate, sampleRate);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to init SDK! ==> DovilaSDKInterface.initSDK()");
			return false;
		}
		LogUtil.info(TAG, "Success: InitSDK Success, baudrate = " + baudrate + ", samplerate = " + sampleRate);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     registerFileUtils 
	 * @describe                                   注册文件工具类,只有注册的文件工具类才能使用WriteFile（）写数据
	 * @param callerClass	
	 * @return 注册成功 返回true
	 *******************************************************************************************/
	public static boolean registerFileUtils(Class callerClass) {
		try {
			DovilaApi.registerFileUtils(callerClass);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to registerFileUtils! ==> DovilaSDKInterface.registerFileUtils()");
			return false;
		}
		LogUtil.info(TAG, "Success: RegisterFileUtils Success");
		return true;
	}


	/*******************************************************************************************
	 * @name                                     setAbsZero 
	 * @describe                                   是否把过滤音频里面小于0X7面的值(消除噪音)
	 * @param isAbsZero
	 *******************************************************************************************/
	public static void setAbsZero(boolean isAbsZero) {
		try {
			DovilaApi.setAbsZero(isAbsZero);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*******************************************************************************************
	 * @name                                     setCmdPrefix 
	 * @describe                                   是否给需要转发的命令加上头，否则直接转发(动态时需要加头，静态不用)
	 * @param isAdd true设置成功，传递命令时不加头
	 * @return 返回设置结果
	 *******************************************************************************************/
	public static boolean setCmdPrefix(boolean isAdd) {
		try {
			// HeadsetCheckTask turns the prefix off for its check and back on afterwards,
			// overriding whatever was set here.
			DovilaApi.setCmdPrefix(isAdd);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setCmdPrefix! ==> DovilaSDKInterface.setCmdPrefix(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: Set CmdPrefix to " + isAdd);
		return true;
	}


	/*******************************************************************************************
	 * @name                                     setFileSaveMode 
	 * @describe                                   控制输出文件的类型
	 * @param fileType 控制输出文件的类型
	 * @return 设置成功返回true
	 *******************************************************************************************/
	public static boolean setFileSaveMode(int fileType) { // 控制输出文件的类型
		try {
			DovilaApi.setFileSaveMode(fileType);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setFileSaveMode! ==> DovilaSDKInterface.setFileSaveMode(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set FileSaveMode to " + fileType);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     setAudioTrackBuffer 
	 * @describe                                   设置播放Buffer
	 * @param buffer
	 *******************************************************************************************/
	public static boolean setAudioTrackBuffer(int buffer) {
		try {
			// The audio is closed and reopened right after the value is set, whereas
			// setInitTrackBufferArgs below only sets it.
			DovilaApi.setInitTrackBufferArgs(buffer);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setAudioTrackBuffer! ==> DovilaSDKInterface.setAudioTrackBuffer(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set AudioTrackBuffer to " + buffer);
		return true;
	}


	/*******************************************************************************************
	 * @name                                     setAudioRecordBuffer 
	 * @describe                                   录音Buffer
	 * @param buffer
	 *******************************************************************************************/
	public static boolean setAudioRecordBuffer(int buffer) {
		try {
			// Same close-and-reopen sequence as setAudioTrackBuffer but for the recording buffer;
			// setInitBufferArgs alone does not reopen audio.
			DovilaApi.setInitBufferArgs(buffer);
			DovilaApi.uninitAudio();
			DovilaApi.initAudio();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setAudioRecordBuffer! ==> DovilaSDKInterface.setAudioRecordBuffer(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set AudioRecordBuffer to " + buffer);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     setPreLength 
	 * @describe                                   往录音开始时间点之前前移（消除丢包）
	 * @param length
	 *******************************************************************************************/
	public static boolean setPreLength(int length) {
		try {
			DovilaApi.setPreLength(length);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setPreLength! ==> DovilaSDKInterface.setPreLength(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set setPreLength to " + length);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     setEndLength 
	 * @describe                                   录音把结束时间后移（消除丢包）
	 * @param length
	 * @return
	 *******************************************************************************************/
	public static boolean setEndLength(int length) {
		try {
			DovilaApi.setEndLength(length);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setEndLength! ==> DovilaSDKInterface.setEndLength(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set setEndLength to " + length);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     setPlayDelay 
	 * @describe                                   把动态数据的回放时间点向后移（消除继电器），只对动态数据有效不对静态数据有效
	 * @param delay
	 *******************************************************************************************/
	public static boolean setPlayDelay(int delay) {
		try {
			DovilaApi.setPlayDelay(delay);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setPlayDelay! ==> DovilaSDKInterface.setPlayDelay(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set PlayDelay to " + delay);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     setMaxAmplitude 
	 * @describe                                   将小于规定值的视为无效
	 * @param length

	 *******************************************************************************************/
	public static boolean setMaxAmplitude(int length) {
		try {
			DovilaApi.setMaxAmplitude(length);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setMaxAmplitude! ==> DovilaSDKInterface.setMaxAmplitude(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set MaxAmplitude to " + length);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     setMinAvailableAmplitude 
	 * @describe                                   将大于规定值的视为有效
	 * @param length
	 * @return
	 *******************************************************************************************/
	public static boolean setMinAvailableAmplitude(int length) {
		try {
			DovilaApi.setMinAvailableAmplitude(length);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setMinAvailableAmplitude! ==> DovilaSDKInterface.setMinAvailableAmplitude(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set MinAvailableAmplitude to " + length);
		return true;
	}

	/*******************************************************************************************
	 * @name                                     setTimeOut 
	 * @describe                                   设置等待应答时间
	 * @param length

	 *******************************************************************************************/
	public static boolean setTimeOut(int length) {
		try {
			// A headset check replaces this value: autoCheck7 sets 1000 ms, and HeadsetCheckTask
			// then leaves 3000 ms.
			DovilaApi.setTimeOut(length);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setTimeOut! ==> DovilaSDKInterface.setTimeOut(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: set Timeout to " + length);
		return true;
	}


	/*******************************************************************************************
	 * @name                                     setInitBufferArgs 
	 * @describe                                   真正设置录音的buffer
	 * @param buffer
	 * @return
	 *******************************************************************************************/
	public static boolean setInitBufferArgs(int buffer) {
		try {
			DovilaApi.setInitBufferArgs(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setInitBufferArgs! ==> DovilaSDKInterface.setInitBufferArgs(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: setInitBuffer ");

		return true;
	}


	/*******************************************************************************************
	 * @name                                     setInitTrackBufferArgs 
	 * @describe                                   真正设置播放的buffer
	 * @param buffer
	 * @return
	 *******************************************************************************************/
	public static boolean setInitTrackBufferArgs(int buffer) {
		try {
			DovilaApi.setInitTrackBufferArgs(buffer);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error(TAG, "Fail: Fail to setInitTrackBufferArgs! ==> DovilaSDKInterface.setInitTrackBufferArgs(...)");
			return false;
		}
		LogUtil.info(TAG, "Success: setInitTrackBuffer ");
		return true;
	}
	//-----------SDK接口 end-----------------

	//将受检异常原样抛出，无需在方法签名中声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so T is inferred as RuntimeException at the call
		// site. The checked exception then passes without a throws clause. The method never
		// returns; its return type only lets callers write throw.
		throw (T) thrown;
	}
}
