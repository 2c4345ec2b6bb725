/*
 * Loads per-device tuning values from XML assets or from a supplied XML string and pushes them to
 * the audio driver. loadConfig and getAllConfigInfo parse an asset chosen by device code 0 or 3
 * through MobileConfigHandler. loadConfig keeps its result in a static field per device, which
 * autoConfig and autoConfigBasic reuse before calling doConfig or applyBasicConfig. Those run the
 * apply* steps in a fixed order. Each step calls DovilaApi directly or, after useDriverClass,
 * calls the same-named method on the supplied class by reflection. The caches, configState,
 * activeDevice and the reflection switch are static, so every caller shares them.
 */
package com.cylalix.audio.config.II;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.cylalix.audio.driver.core.II.DovilaApi;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DovilaConfig extends Activity { 

	/**
	 * Returned by doConfig and applyBasicConfig when every checked step succeeded; autoConfig and
	 * autoDetectConfig pass it through as their own result.
	 */
	public final static int DEFAULT_FLAG = 1;
	/**
	 * When true, every apply* helper looks up its driver call on driverClass by reflection instead
	 * of calling DovilaApi. useDriverClass and resetDriverClass set it together with driverClass.
	 */
	private static boolean reflectionEnabled = false;
	private static Class driverClass = null;
	/**
	 * -1 means no successful configuration is recorded, and getConfigValues then returns null.
	 * autoConfig and autoDetectConfig store doConfig's result here. Because doConfig also returns
	 * -1 on a failed step, a failure reads the same as not configured.
	 */
	private static int configState = -1;
	// 0: 3675, 3: 14700
	private static int activeDevice = 0;
	/**
	 * Caches filled by loadConfig and configureFromXml. autoConfig and autoConfigBasic parse the
	 * asset only while the matching cache is null.
	 */
	private static MobileConfig config3675;
	private static MobileConfig config14700;
	
	/**
	 * Returns the last mobile entry whose model attribute equals the running device's Build.MODEL.
	 * It returns null when no entry matches or when the code is neither 0 nor 3. Every call
	 * re-parses the asset and overwrites that device's cache, even with null. Parse and I/O
	 * failures, checked ones included, leave through rethrow unchanged.
	 */
	public static MobileConfig loadConfig(int device,  Context context){
		try {
        	AssetManager asset = context.getAssets();
        	MobileConfigHandler handler;
        	XMLReader xr;
        	
			if(device == 0){
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				handler = new MobileConfigHandler();
				xr.setContentHandler(handler);
				InputSource inputSource = new InputSource(asset.open("II/mobileConfig3675.xml"));
				xr.parse(inputSource);
				config3675 = handler.getConfig();
				return config3675;
			}else if(device == 3){
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				handler = new MobileConfigHandler();
				xr.setContentHandler(handler);
				InputSource inputSource = new InputSource(asset.open("II/mobileConfig14700.xml"));
				xr.parse(inputSource);
				config14700 = handler.getConfig();
				return config14700;
			}else{
				Log.d("DovilaConfig", "getConfigInfo finish...");
				return null;
			}
        	
        } catch (Throwable e) { 
            // rethrow never returns; the throw keyword only tells the compiler that the method
            // ends here.
            throw rethrow(e);
        } 
	}
	
	/**
	 * 加载配置信息从配置文件
	 */
	public static List getAllConfigInfo(int device, Context context){
		try {
        	AssetManager asset = context.getAssets();
        	MobileConfigHandler  handler;
        	XMLReader xr;
        	
			if(device == 0){
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				handler = new MobileConfigHandler();
				xr.setContentHandler(handler);
				InputSource inputSource = new InputSource(asset.open("II/mobileConfig3675.xml"));
				xr.parse(inputSource);
				return handler.getAllConfigs();
			}else if(device == 3){
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				handler = new MobileConfigHandler();
				xr.setContentHandler(handler);
				InputSource inputSource = new InputSource(asset.open("II/mobileConfig14700.xml"));
				xr.parse(inputSource);
				return handler.getAllConfigs();
			}else{
				Log.d("DovilaConfig", "getConfigInfo finish...");
				return null;
			}
        	
        } catch (Throwable e) { 
            throw rethrow(e);
        } 
	}
	
	
	/**
	 * Returns -2 for an unknown device code, and doConfig's 1 or -1 when a config was found. It
	 * returns 2 when no entry matched or a step threw, for example Integer.valueOf on a
	 * non-numeric value. activeDevice is updated before any step runs, so it changes even when 2
	 * is returned.
	 */
	public static int autoConfig(int device, Context context){
		MobileConfig config = null;
		
		if(device == 0){
			Log.d("DovilaConfig", "autoConfig 3675!");
			if(config3675 == null){
				config = loadConfig(device, context);
			}else{
				config = config3675;
			}
		}else if(device == 3){
			Log.d("DovilaConfig", "autoConfig 14700!");
			if(config14700 == null){
				config = loadConfig(device, context);
			}else{
				config = config14700;
			}
		}else {
			configState = -1;
			return -2;
		}
		activeDevice = device;
		// The driver timeout is 1000 while the steps run. The finally block sets 3000 on every
		// exit, including after a successful doConfig, so it also replaces any Timeout applied
		// from the config.
		DovilaApi.setTimeOut(1000);
		try {
            // 如果从文件中读取的配置信息有效则进行参数设置
            if (null != config) {
                configState = doConfig(config);
                return configState;
            }
        } catch (Exception e) {
            // 配置过程中出现异常，是否需要理会？？？
            e.printStackTrace();
        }finally{
        	DovilaApi.setTimeOut(3000);
        }
		configState = -1;
		return 2;
	}
	
	/**
	 * Uses the same lookup and return codes as autoConfig but applies the shorter step list. The
	 * success result is returned without being stored in configState.
	 */
	public static int autoConfigBasic(int device, Context context){
		MobileConfig config = null;
		
		if(device == 0){
			Log.d("DovilaConfig", "autoConfig 3675!");
			if(config3675 == null){
				config = loadConfig(device, context);
			}else{
				config = config3675;
			}
		}else if(device == 3){
			Log.d("DovilaConfig", "autoConfig 14700!");
			if(config14700 == null){
				config = loadConfig(device, context);
			}else{
				config = config14700;
			}
		}else {
			configState = -1;
			return -2;
		}
		activeDevice = device;
		DovilaApi.setTimeOut(1000);
		try {
            // 如果从文件中读取的配置信息有效则进行参数设置
            if (null != config) {
                return applyBasicConfig(config);
            }
        } catch (Exception e) {
            // 配置过程中出现异常，是否需要理会？？？
            e.printStackTrace();
        }finally{
        	DovilaApi.setTimeOut(3000);
        }
		configState = -1;
		return 2;
	}
	
	/**
	 * Tries device 3 first: its asset is loaded, the driver is initialised with its SampleRate
	 * (44100 when the value is "n"), and if changeBaudrate(3) succeeds its config is applied.
	 * Device 0 is tried only when device 3's entry had _support_3675_only equal to s or S, so a
	 * missing device-3 entry skips device 0. When nothing succeeds the driver is initialised for
	 * device 3 at 44100 and 2 is returned. Number-format failures are not caught here.
	 */
	public static int autoDetectConfig(Context context){
		String DEVICEMODEL = android.os.Build.MODEL;
		
		MobileConfig config = loadConfig(3, context);
		boolean _3675Only = false;
		if(config != null){
			if ("s".equals(config.get_support_3675_only().toLowerCase())) {
				_3675Only = true;
			}
			int sampleRate = 44100;
			if(!"n".equals(config.getSampleRate())){
				sampleRate = Integer.valueOf(config.getSampleRate());
			}
			DovilaApi.initSDK(3, sampleRate);
			if(DovilaApi.changeBaudrate(3)){
				activeDevice = 3;
				return configState = doConfig(config);
			}
		}
		
		config = loadConfig(0, context);
		if(_3675Only){
			if(config != null){
				// Device 0 is attempted only when its entry names a sample rate; with "n" the code
				// falls through to the default.
				if(!"n".equals(config.getSampleRate())){
					DovilaApi.initSDK(0, Integer.valueOf(config.getSampleRate()));
					if(DovilaApi.changeBaudrate(0)){
						activeDevice = 0;
						return configState = doConfig(config);
					}
				}
			}
		}
		DovilaApi.initSDK(3, 44100);
		configState = -1;
		return 2;
	}
	
	/**
	 * 读取的xml必须完整
	 */
	protected static int doConfig(MobileConfig config){
		if(!config.getMinAmplitude().equals("n")){
			if(!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))){
				return -1;
			}
		}
		if(!config.getPCMBuffer().equals("n")){
			if(!applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()))){
				return -1;
			}
		}
		if(!config.getSampleRate().equals("n")){
			if(!applySampleRate(Integer.valueOf(config.getSampleRate()))){
				return -1;
			}
		}
		// A failure of ResponseDelayFir aborts here. The ResponseDelay value further down is sent
		// later and its outcome is ignored.
		if(!config.getResponseDelayFir().equals("n")){
			if(!applyResponseDelay(Integer.valueOf(config.getResponseDelayFir()))){
				return -1;
			}
		}
		if(!config.getTimeout().equals("n")){
			if(!applyTimeout(Integer.valueOf(config.getTimeout()))){
				return -1;
			}
		}
		if(!config.getPlayDelay().equals("n")){
			if(!applyPlayDelay(Integer.valueOf(config.getPlayDelay()))){
				return -1;
			}
		}
		if(!config.getInitTrackArgs().equals("n")){
			if(!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()))){
				return -1;
			}
		}
		if(!config.getMaxAmplitude().equals("n")){
			if(!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))){
				return -1;
			}
		}
		if(!config.getPreLength().equals("n")){
			if(!applyPreLength(Integer.valueOf(config.getPreLength()))){
				return -1;
			}
		}
		if(!config.getEndLength().equals("n")){
			if(!applyEndLength(Integer.valueOf(config.getEndLength()))){
				return -1;
			}
		}
		wrapCommand(new byte[0]);
		//设置和读取两次
		for(int i=0; i<2; i++){
			// The return values of both helpers are discarded, so a failed send in this loop never
			// changes the returned flag.
			if(!config.getResponseDelay().equals("n")){
				applyResponseDelay(Integer.valueOf(config.getResponseDelay()));
			}
			if(!config.getResponsePreLength().equals("n")){
				applyResponsePreLength(Integer.valueOf(config.getResponsePreLength()));
			}
		}
		return DEFAULT_FLAG;
	}
	
	/**
	 * 读取的xml必须完整
	 */
	protected static int applyBasicConfig(MobileConfig config){
		if(!config.getMinAmplitude().equals("n")){
			if(!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))){
				return -1;
			}
		}
		if(!config.getPCMBuffer().equals("n")){
			if(!applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()))){
				return -1;
			}
		}
		if(!config.getSampleRate().equals("n")){
			if(!applySampleRate(Integer.valueOf(config.getSampleRate()))){
				return -1;
			}
		}
		if(!config.getTimeout().equals("n")){
			if(!applyTimeout(Integer.valueOf(config.getTimeout()))){
				return -1;
			}
		}
		if(!config.getPlayDelay().equals("n")){
			if(!applyPlayDelay(Integer.valueOf(config.getPlayDelay()))){
				return -1;
			}
		}
		if(!config.getInitTrackArgs().equals("n")){
			if(!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs()))){
				return -1;
			}
		}
		if(!config.getMaxAmplitude().equals("n")){
			if(!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude()))){
				return -1;
			}
		}
		if(!config.getPreLength().equals("n")){
			if(!applyPreLength(Integer.valueOf(config.getPreLength()))){
				return -1;
			}
		}
		if(!config.getEndLength().equals("n")){
			if(!applyEndLength(Integer.valueOf(config.getEndLength()))){
				return -1;
			}
		}
		return DEFAULT_FLAG;
	}
	
	/**
	 * Values are read again from the asset rather than taken from the caches, so settings supplied
	 * through configureFromXml are not reflected. The array order is MinAmplitude, PCMBuffer,
	 * SampleRate, ResponseDelayFir, Timeout, PlayDelay, InitTrackArgs, MaxAmplitude.
	 */
	public static String[] getConfigValues(Context context) {
		if(configState != -1){
			String[] values = null;
			if(activeDevice == 0){
				MobileConfig config = loadConfig(0, context);
				values = new String[] { config.getMinAmplitude(), 
						config.getPCMBuffer(), config.getSampleRate(),
						config.getResponseDelayFir(), config.getTimeout(),
						config.getPlayDelay(), config.getInitTrackArgs(),
						config.getMaxAmplitude()};
			}else{
				MobileConfig config = loadConfig(3, context);
				values = new String[] { config.getMinAmplitude(), 
						config.getPCMBuffer(), config.getSampleRate(),
						config.getResponseDelayFir(), config.getTimeout(),
						config.getPlayDelay(), config.getInitTrackArgs(),
						config.getMaxAmplitude()};
			}
			return values;
		}
		return null;
	}

	/**
	 * 获取配置文件中的版本号
	 */
	public static String getConfigVersion(Context context) {
		try {
        	AssetManager asset = context.getAssets();
        	SAXParserFactory spf = SAXParserFactory.newInstance();
        	SAXParser sp = spf.newSAXParser();
        	XMLReader xr = sp.getXMLReader();
        	MobileConfigHandler handler = new MobileConfigHandler();
        	xr.setContentHandler(handler);
        	InputSource inputSource = new InputSource(asset.open("II/mobileConfig3675.xml"));
        	xr.parse(inputSource);
        	return handler.getVersion() + "";
        } catch (Throwable e) { 
            throw rethrow(e);
        } 
	}
	
	/**
	 * 根据内容生成配置
	 */
	public static void configureFromXml(String dataStr, int device, Context context){
		try {
        	SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler handler = new MobileConfigHandler();
			xr.setContentHandler(handler);  
			// 不加载外部实体
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			StringReader sr = new StringReader(dataStr);  
			InputSource is = new InputSource(sr); 
			xr.parse(is);
			activeDevice = device;
			if(device == 0){
				config3675 = handler.getConfig();
				if(config3675!=null){
					if(config3675.getImmediate().equals("true")){
						autoConfig(device, context);
					}
				}
			}else if(device == 3){
				config14700 = handler.getConfig();
				if(config14700!=null){
					if(config14700.getImmediate().equals("true")){
						autoConfig(device, context);
					}
				}
			}
        } catch (Throwable e) { 
            throw rethrow(e);
        }
	}
	
	public static String getVersion(){
		String version = "V1.00.00.B1172";
		return version;
	}
	
	/**
	 * 使用Class.
	 */
	public static void useDriverClass(Class cv){
		reflectionEnabled = true;
		driverClass = cv;
	}
	
	/**
	 * 删除驱动类的调用
	 */
	public static void resetDriverClass(){
		reflectionEnabled = false;
		driverClass = null;
	}
	
	/**
	 * Each apply* helper returns true when the driver call completes. It returns false when any
	 * exception occurs, including a missing method or an exception thrown by the target under
	 * reflection; the exception is printed, not rethrown.
	 */
	private static boolean applyMinAmplitude(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setMinAvailableAmplitude(num);
			}else if(reflectionEnabled){
				Method m = driverClass
						.getDeclaredMethod("setMinAvailableAmplitude",
								new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	private static boolean applyPcmBuffer(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setInitBufferArgs(num);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("setInitBufferArgs",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
				Method m2 = driverClass.getDeclaredMethod("uninitAudio");
				m2.invoke(driverClass);
				Method m3 = driverClass.getDeclaredMethod("initAudio");
				m3.invoke(driverClass);
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	private static boolean applySampleRate(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.changeSampleRate(num);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("changeSampleRate",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds the same seven-byte frame as buildResponseDelayCommand: F0 C6 00 00, a payload length
	 * of 2, then num in two big-endian bytes. For example, 300 gives 01 2C. Only the low 16 bits
	 * fit, so 70000 (0x11170) gives 11 70. Success requires transCommand to return a positive
	 * count.
	 */
	private static boolean applyResponseDelay(int num) {
		System.out.println("call setResponseDelay(" + num + ")");
		try{
			byte[] buffer = new byte[7];
			byte[] reData = new byte[7];
			buffer[0] = (byte) 0xF0;
			buffer[1] = (byte) 0xC6;
			buffer[2] = 0;
			buffer[3] = 0;
			buffer[4] = 2;// payload len
			// Values below 255 take this branch, which yields the same bytes the other branch
			// would, with a zero high byte.
			if (num < 255) {
				buffer[5] = 0;
				buffer[6] = (byte) num;
			} else {
				byte byte1 = (byte) ((num >> 8) & 0xFF);
				byte byte2 = (byte) (num & 0xFF);
				
				buffer[5] = byte1;
				buffer[6] = byte2;
			}

			int flag = 0;
			if(!reflectionEnabled){
				flag = DovilaApi.transCommand(buffer, buffer.length, reData);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("transCommand",
						new Class[] { byte[].class, Integer.TYPE, byte[].class });
				flag = ((Integer) m.invoke(driverClass, new Object[] { buffer,
						buffer.length, reData })).intValue();
			}

			if (flag > 0) {
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	private static boolean applyTimeout(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setTimeOut(num);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("setTimeOut",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean applyPlayDelay(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setPlayDelay(num);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("setPlayDelay",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean applyInitTrackArgs(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setInitTrackBufferArgs(num);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("setInitTrackBufferArgs",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
				Method m2 = driverClass.getDeclaredMethod("uninitAudio");
				m2.invoke(driverClass);
				Method m3 = driverClass.getDeclaredMethod("initAudio");
				m3.invoke(driverClass);
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	private static boolean applyMaxAmplitude(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setMaxAmplitude(num);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("setMaxAmplitude",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean applyPreLength(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setPreLength(num);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("setPreLength",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean applyEndLength(int num) {
		try{
			if(!reflectionEnabled){
				DovilaApi.setEndLength(num);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("setEndLength",
						new Class[] { Integer.TYPE });
				m.invoke(driverClass, new Object[] { num });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sends buildResponsePreLengthCommand's frame and reports success only when transCommand
	 * returns a positive value. The reply buffer here is 260 bytes, against 7 in
	 * applyResponseDelay.
	 */
	private static boolean applyResponsePreLength(int num) {
		System.out.println("call setResponsePreLength(" + num + ")");
		byte[] reData = new byte[260];

		byte[] buffer = buildResponsePreLengthCommand(num);
		int flag = 0;
		try{
			if(!reflectionEnabled){
				flag = DovilaApi.transCommand(buffer, buffer.length, reData);
			}else if(reflectionEnabled){
				Method m = driverClass.getDeclaredMethod("transCommand",
						new Class[] { byte[].class, Integer.TYPE, byte[].class });
				flag = ((Integer) m.invoke(driverClass, new Object[] { buffer,
						buffer.length, reData })).intValue();
			}

			if (flag > 0) {
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 生成命令
	 * @param num 999
	 * @return F0C7 0000 02 03E7
	 */
	public static byte[] buildResponsePreLengthCommand(int num) {
		byte[] buffer = new byte[7];
		buffer[0] = (byte) 0xF0;
		buffer[1] = (byte) 0xC7;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 2;// payload len
		if (num < 255) {
			buffer[5] = 0;
			buffer[6] = (byte) num;
		} else {
			byte byte1 = (byte) ((num >> 8) & 0xFF);
			byte byte2 = (byte) (num & 0xFF);
			
			buffer[5] = byte1;
			buffer[6] = byte2;
		}
		return buffer;
	}
	
	/**
	 * 生成命令
	 * @param num 999
	 * @return F0C6 0000 02 03E7
	 */
	public static byte[] buildResponseDelayCommand(int num) {
		byte[] buffer = new byte[7];
		buffer[0] = (byte) 0xF0;
		buffer[1] = (byte) 0xC6;
		buffer[2] = 0;
		buffer[3] = 0;
		buffer[4] = 2;// payload len
		if (num < 255) {
			buffer[5] = 0;
			buffer[6] = (byte) num;
		} else {
			byte byte1 = (byte) ((num >> 8) & 0xFF);
			byte byte2 = (byte) (num & 0xFF);
			
			buffer[5] = byte1;
			buffer[6] = byte2;
		}
		return buffer;
	}
	
	/**
	 * Prefixes cmd with F0 C3 00 00 and a one-byte length, so the result is cmd.length + 5 bytes.
	 * Because the length is cast to byte, 3 stays 3, 200 is stored as 0xC8, and 300 wraps to 44
	 * (300 - 256), yet all 300 payload bytes are still copied.
	 */
	public static byte[] wrapCommand(byte[] cmd){
		byte[] buffer = new byte[cmd.length+5];
		buffer[0] = (byte) 0xF0;
		buffer[1] = (byte) 0xC3;
		buffer[2] = 0;
		buffer[3] = 0;
		byte len = (byte)cmd.length;
		buffer[4] = len;
		for(int i=0; i<cmd.length; i++){
			buffer[5+i]=cmd[i];
		}
		return buffer;
	}
	/**
	 * Prints 0 and ignores its arguments; none of the configuration code runs.
	 */
	public static void main(String[] args){
		System.out.print(0);
	}

	/**
	 * 不声明地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so callers need not declare checked
		// exceptions. The cast is erased at run time, so the original Throwable propagates with
		// its own type and stack trace, and no return value is ever produced.
		throw (T) thrown;
	}
}
