/*
 * Reads per-device tuning values from XML assets or a supplied string, caches them per type (0 or
 * 3) in static fields, and pushes them into the audio driver. loadConfig and getAllConfigInfo
 * parse an asset with MobileConfigHandler, which keeps only entries whose model equals the running
 * device's Build.MODEL. autoConfig, autoConfigWithTimeout and autoConfigFromDevice each pick a
 * cached or freshly loaded config and pass it to doConfig or applyBasicConfig. Each apply method
 * calls DovilaApi directly, or, after setReflectionTarget, calls the same-named method on the
 * given class by reflection. configStatus and currentConfigType record the last outcome and type,
 * and getConfigValues reads them.
 */
package com.cylalix.audio.config.D;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.D.DovilaApi;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DovilaConfig extends Activity{
	
	public static final int defaultMode = 1;
	
	/**
	 * When true, every apply method looks up its driver call by name on targetClass instead of
	 * calling DovilaApi; setReflectionTarget and clearReflectionTarget change both fields
	 * together.
	 */
	private static boolean useReflection=false;
	private static Class targetClass=null;
	/**
	 * Starts at -1 and is set back to -1 after an unsupported type or an unmatched model;
	 * otherwise it holds the last doConfig result. getConfigValues returns null while it is -1.
	 */
	private static int configStatus=-1;
	/**
	 * Type last chosen by an autoConfig method or by loadConfigFromString; getConfigValues picks
	 * which asset to reparse from it.
	 */
	private static int currentConfigType=0;
	/**
	 * Per-type caches of the last parsed entry. They are null when no entry matched the device
	 * model, so autoConfig then reparses the asset on every call.
	 */
	private static MobileConfig config3675;
	private static MobileConfig config14700;
	
	/**
	 * Parses the asset for type 0 or 3, stores the matching entry in that type's cache and returns
	 * it; any other type logs and returns null. Parser and asset errors escape unchecked through
	 * sneakyThrow.
	 */
	public static MobileConfig loadConfig(int type,Context context){
		try{
			AssetManager am=context.getAssets();

			if (type==0){
				//读取3675配置
				SAXParserFactory sFactory=SAXParserFactory.newInstance();
				SAXParser parser=sFactory.newSAXParser();
				XMLReader reader=parser.getXMLReader();
				MobileConfigHandler configHandler=new MobileConfigHandler();
				reader.setContentHandler(configHandler);
				
				reader.parse(new InputSource(am.open("D/mobileConfig3675.xml")));
				// The handler replaces its current config on each matching mobile start, so if
				// several entries match, the last one wins.
				config3675=configHandler.getCurrentConfig();
				return config3675;
			}
			else if (type==3){
				//读取14700配置
				SAXParserFactory sFactory=SAXParserFactory.newInstance();
				SAXParser parser=sFactory.newSAXParser();
				XMLReader reader=parser.getXMLReader();
				MobileConfigHandler configHandler=new MobileConfigHandler();
				reader.setContentHandler(configHandler);
				
				reader.parse(new InputSource(am.open("D/mobileConfig14700.xml")));
				config14700=configHandler.getCurrentConfig();
				return config14700;
			}
			Log.d("DovilaConfig", "getConfigInfo finish...");
			return null;
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Same parse as loadConfig, but it returns every matching entry whose mobile element was
	 * closed, while still refreshing the cache with the last match.
	 */
	public static List getAllConfigInfo(int type,Context context){
		try{
			AssetManager am=context.getAssets();
			
			if (type==0){
				//读取3675配置
				SAXParserFactory sFactory=SAXParserFactory.newInstance();
				SAXParser parser=sFactory.newSAXParser();
				XMLReader reader=parser.getXMLReader();
				MobileConfigHandler configHandler=new MobileConfigHandler();
				reader.setContentHandler(configHandler);
				
				reader.parse(new InputSource(am.open("D/mobileConfig3675.xml")));
				config3675=configHandler.getCurrentConfig();
				return configHandler.getConfigList();
			}
			else if (type==3){
				//读取14700配置
				SAXParserFactory sFactory=SAXParserFactory.newInstance();
				SAXParser parser=sFactory.newSAXParser();
				XMLReader reader=parser.getXMLReader();
				MobileConfigHandler configHandler=new MobileConfigHandler();
				reader.setContentHandler(configHandler);
				
				reader.parse(new InputSource(am.open("D/mobileConfig14700.xml")));
				config14700=configHandler.getCurrentConfig();
				return configHandler.getConfigList();
			}
			Log.d("DovilaConfig", "getConfigInfo finish...");
			return null;
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	//return 1 设置成功，-1设置某项失败，2没有找到匹配的配置，-2不支持的类型
	public static int autoConfig(int type, Context context){
		MobileConfig config=null;
	    if (type==0){
	    	Log.d("DovilaConfig", "autoConfig 3675!");
	    	// The asset is parsed only when the cache is empty. A config cached earlier, including
	    	// one from loadConfigFromString, is reused as it is.
	    	config=(config3675==null ? loadConfig(type,context):config3675);
	    }else if (type==3){
	    	Log.d("DovilaConfig", "autoConfig 14700!");
	    	config=(config14700==null ? loadConfig(type,context):config14700);
	    }else{
	    	//不支持的类型: -2
	    	configStatus=-1;
	    	return -2;
	    }
	    
	    // The type is recorded even when no entry matched, so getConfigValues later reparses this
	    // type's asset.
	    currentConfigType=type;
	    if (config!=null){
	    	//开始配置
	    	configStatus=doConfig(config);
	    	return configStatus;
	    }
		
	    configStatus=-1;
	    // 2 means the asset had no entry for this device model.
	    return 2;
	}
	
	/**
	 * Chooses the config exactly as autoConfig does, but applies it through applyBasicConfig. On
	 * success configStatus is left unchanged.
	 */
	public static int autoConfigWithTimeout(int type, Context context){
		MobileConfig config=null;
	    if (type==0){
	    	Log.d("DovilaConfig", "autoConfig 3675!");
	    	config=(config3675==null ? loadConfig(type,context):config3675);
	    }else if (type==3){
	    	Log.d("DovilaConfig", "autoConfig 14700!");
	    	config=(config14700==null ? loadConfig(type,context):config14700);
	    }else{
	    	//不支持的类型: -2
	    	configStatus=-1;
	    	return -2;
	    }
	    
	    currentConfigType=type;
	    // Set before applying, so a Timeout value in the config, when present, replaces this 1000.
	    DovilaApi.setTimeOut(1000);
	    if (config!=null){
	    	//开始配置
	    	return applyBasicConfig(config);
	    }
		
	    configStatus=-1;
	    return 2;
	}
	
	//先尝试14700配置，切换失败且配置标明只支持3675时再尝试3675配置
	public static int autoConfigFromDevice(Context context){
		MobileConfig config=null;
		String deviceType=Build.MODEL;
		boolean sure3675=false;
		
	    if ((config=loadConfig(3,context))!=null){
			String only3675=config.get_support_3675_only();
			// Only the text "s", ignoring letter case, sets the flag. When type 3 has no matching
			// entry the flag stays false, so the 3675 branch below is skipped.
			sure3675=("s".equals(only3675.toLowerCase()) ? true:false);
			
			// Falls back to 44100 when SampleRate is "n"; for example "48000" gives initSDK(3,
			// 48000).
			int rate=44100;
			String sampleRate=config.getSampleRate();
			if (!"n".equals(sampleRate)){
				rate=Integer.valueOf(sampleRate);
			}
			DovilaApi.initSDK(3, rate);
			// The type-3 config is applied only when changeBaudrate reports true; otherwise
			// control falls through to the 3675 attempt.
			boolean val=DovilaApi.changeBaudrate(3);
			if (val){
				//切换读取设备成功
				currentConfigType=3;
				return configStatus=doConfig(config);
			}
		}
	    
		MobileConfig config3675Candidate=loadConfig(0,context);
		// This attempt needs the flag, a matching entry and an explicit sample rate, since this
		// path has no default rate.
		if (sure3675 && config3675Candidate!=null && !"n".equals(config3675Candidate.getSampleRate())){
			DovilaApi.initSDK(0, Integer.valueOf(config3675Candidate.getSampleRate()).intValue());
			boolean val=DovilaApi.changeBaudrate(0);
			if (val){
				//切换读取设备成功
				currentConfigType=0;
				return configStatus=doConfig(config3675Candidate);
			}
		}
		
		//两种配置都不能成功，用默认采样率初始化接口
		DovilaApi.initSDK(3, 44100);
		// When both attempts fail, the SDK is left initialised for type 3 at 44100 and the method
		// reports no match with 2.
		configStatus=-1;
		return 2;
	}
	
	
	/**
	 * Applies each field whose text is not "n", in a fixed order, parsing it with Integer.valueOf.
	 * The first apply that reports false ends the method with -1, and earlier settings stay
	 * applied. Text that is not a number throws NumberFormatException out of the method.
	 */
	protected static int doConfig(MobileConfig config){
		String value;
		
		if (!(value=config.getMinAmplitude()).equals("n")){
			if (!applyMinAmplitude(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getPCMBuffer()).equals("n")){
			if (!applyPCMBuffer(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getSampleRate()).equals("n")){
			if (!applySampleRate(Integer.valueOf(value))){
				return -1;
			}
		}
		// ResponseDelayFir goes through the same response-delay command as ResponseDelay. Here a
		// failed send aborts the sequence, while the repeated sends below ignore their results.
		if (!(value=config.getResponseDelayFir()).equals("n")){
			if (!applyResponseDelay(Integer.valueOf(value))){
				return -1;
			}	
		}
		if (!(value=config.getTimeout()).equals("n")){
			if (!applyTimeout(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getPlayDelay()).equals("n")){
			if (!applyPlayDelay(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getInitTrackArgs()).equals("n")){
			if (!applyInitTrackArgs(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getMaxAmplitude()).equals("n")){
			if (!applyMaxAmplitude(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getPreLength()).equals("n")){
			if (!applyPreLength(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getEndLength()).equals("n")){
			if (!applyEndLength(Integer.valueOf(value))){
				return -1;
			}
		}
        
		//响应延时和响应前导长度命令发送两次
		int sendTimes=2;
		buildDataCommand(new byte[]{});
		
		// Each pass sends the delay and then the pre-length, so the wire order is delay,
		// pre-length, delay, pre-length.
		for (int i = 0; i < sendTimes; i++) {
			if (!(value=config.getResponseDelay()).equals("n")){
				applyResponseDelay(Integer.valueOf(value));
			}
			if (!(value=config.getResponsePreLength()).equals("n")){
				applyResponsePreLength(Integer.valueOf(value));
			}
		}
				
		return 1;
	}
	
	//只配置基本的项，不发送响应延时相关命令
	protected static int applyBasicConfig(MobileConfig config){
		// Same order and early -1 as doConfig, minus ResponseDelayFir and the repeated response
		// commands; it never writes configStatus.
		String value;
		
		if (!(value=config.getMinAmplitude()).equals("n")){
			if (!applyMinAmplitude(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getPCMBuffer()).equals("n")){
			if (!applyPCMBuffer(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getSampleRate()).equals("n")){
			if (!applySampleRate(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getTimeout()).equals("n")){
			if (!applyTimeout(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getPlayDelay()).equals("n")){
			if (!applyPlayDelay(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getInitTrackArgs()).equals("n")){
			if (!applyInitTrackArgs(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getMaxAmplitude()).equals("n")){
			if (!applyMaxAmplitude(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getPreLength()).equals("n")){
			if (!applyPreLength(Integer.valueOf(value))){
				return -1;
			}
		}
		if (!(value=config.getEndLength()).equals("n")){
			if (!applyEndLength(Integer.valueOf(value))){
				return -1;
			}
		}
		
		return 1;
	}
	
	
	//如果调用方调用该方法获取当前Value值失败返回null
	public static String[] getConfigValues(Context context){
		// Reparses the asset for currentConfigType on each call instead of reading the cache, so
		// values set by loadConfigFromString do not appear here. Any type other than 0 reads type
		// 3. It returns eight strings in doConfig's order up to MaxAmplitude, with "n" passed
		// through unchanged.
		MobileConfig config;
		if (configStatus!=-1){
			if (currentConfigType==0){
				config=loadConfig(0,context);
				return new String[]{
					config.getMinAmplitude(),
					config.getPCMBuffer(),
					config.getSampleRate(),
					config.getResponseDelayFir(),
					config.getTimeout(),
					config.getPlayDelay(),
					config.getInitTrackArgs(),
					config.getMaxAmplitude(),					
				};
			}else{
				config=loadConfig(3,context);
				return new String[]{
					config.getMinAmplitude(),
					config.getPCMBuffer(),
					config.getSampleRate(),
					config.getResponseDelayFir(),
					config.getTimeout(),
					config.getPlayDelay(),
					config.getInitTrackArgs(),
					config.getMaxAmplitude(),			
				};
				
			}
		}else {
			return null;
		}
		
	}
	
	/****
	 * 最小有效振幅配置
	 */
	private static boolean applyMinAmplitude(int val){
		// Returns false only when the call throws. The reflective path finds a declared int method
		// by name on targetClass and invokes it with the class as receiver, which Method.invoke
		// ignores for static methods.
		try {
			if (!useReflection){
				DovilaApi.setMinAvailableAmplitude(val);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setMinAvailableAmplitude", int.class);
				method.invoke(targetClass, val);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The new buffer value takes effect only after the audio is uninitialised and initialised
	 * again, so both paths reinitialise after every set.
	 */
	private static boolean applyPCMBuffer(int val){
		try {
			if (!useReflection){
				DovilaApi.setInitBufferArgs(val);
				
				//重新初始化音频使设置生效
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setInitBufferArgs", int.class);
				method.invoke(targetClass, val);
				
				method=targetClass.getDeclaredMethod("uninitAudio");
				method.invoke(targetClass);
				method=targetClass.getDeclaredMethod("initAudio");
				method.invoke(targetClass);
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean applySampleRate(int val){
		try {
			if (!useReflection){
				DovilaApi.changeSampleRate(val);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("changeSampleRate", int.class);
				method.invoke(targetClass, val);
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Builds the same 7-byte frame as buildResponseDelayCommand and sends it with transCommand.
	 * Success means a positive reply length.
	 */
	private static boolean applyResponseDelay(int val){
		System.out.println("call setResponseDelay("+val+")");
		try {
			int returnLen=0;
			byte[] command=new byte[7];
			byte[] commandOut=new byte[7];
			
			command[0]=(byte)0xf0;
			command[1]=(byte)0xc6;
			command[2]=(byte)0;
			command[3]=(byte)0;
			command[4]=(byte)2;
			
		
			int length=val;
			// Values below 255 go into the last byte with a zero high byte. Larger values are
			// split high byte first, for example 300 gives 0x01 then 0x2C. Bits above 16 are
			// dropped.
			if (length<255){
				command[5]=(byte)0;
				command[6]=(byte)length;
			}
			else{
				int low=length&0xff;
				int high=(length>>8) & 0xff;
			
				command[5]=(byte)(high);
				command[6]=(byte)(low);	
			}
			if (!useReflection){
				returnLen=DovilaApi.transCommand(command, command.length, commandOut);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("transCommand", byte[].class,int.class,byte[].class);
				returnLen=(Integer)method.invoke(targetClass,command,command.length,commandOut);
			}
			if (returnLen>0){
				return true;
			}else{
				return false;
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean applyTimeout(int val){
		try {
			if (!useReflection){
				DovilaApi.setTimeOut(val);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setTimeOut", int.class);
				method.invoke(targetClass, val);
				return true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean applyPlayDelay(int val){
		try {
			if (!useReflection){
				DovilaApi.setPlayDelay(val);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setPlayDelay", int.class);
				method.invoke(targetClass, val);
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Like applyPCMBuffer, the track buffer value needs the audio reinitialised before it takes
	 * effect.
	 */
	private static boolean applyInitTrackArgs(int val){
		try {
			if (!useReflection){
				DovilaApi.setInitTrackBufferArgs(val);
				
				//重新初始化音频使设置生效
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setInitTrackBufferArgs", int.class);
				method.invoke(targetClass, val);
				
				method=targetClass.getDeclaredMethod("uninitAudio");
				method.invoke(targetClass);
				method=targetClass.getDeclaredMethod("initAudio");
				method.invoke(targetClass);
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean applyMaxAmplitude(int val){
		try {
			if (!useReflection){
				DovilaApi.setMaxAmplitude(val);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setMaxAmplitude", int.class);
				method.invoke(targetClass, val);
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean applyPreLength(int val){
		try {
			if (!useReflection){
				DovilaApi.setPreLength(val);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setPreLength", int.class);
				method.invoke(targetClass, val);
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean applyEndLength(int val){
		try {
			if (!useReflection){
				DovilaApi.setEndLength(val);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("setEndLength", int.class);
				method.invoke(targetClass, val);
			}
			return true;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sends the frame from buildResponsePreLengthCommand with a 260-byte reply buffer. It returns
	 * true only for a positive reply length, and false on any exception.
	 */
	private static boolean applyResponsePreLength(int val){
		//配置对方返回数据的前导长度
		System.out.println("call setResponsePreLength("+val+")");
		int returnLen=0;
		byte[] commandOut=new byte[256+4];
		byte[] cmd=buildResponsePreLengthCommand(val);
		
		try{
			if (!useReflection){
				returnLen=DovilaApi.transCommand(cmd, cmd.length, commandOut);
			}else if (useReflection){
				Method method=targetClass.getDeclaredMethod("transCommand", byte[].class,int.class,byte[].class);
				returnLen=(Integer)method.invoke(targetClass,cmd,cmd.length,commandOut);
			}
			if (returnLen>0){
				return true;
			}	
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return false;
	}
	
	/**
	 * Five header bytes, the fifth being the payload length 2, followed by the value as two bytes
	 * high first, as in applyResponseDelay. It differs from the delay frame only in its second
	 * byte.
	 */
	public static byte[] buildResponsePreLengthCommand(int length){
		byte[] command=new byte[7];
		command[0]=(byte)0xf0;
		command[1]=(byte)0xc7;
		command[2]=(byte)0;
		command[3]=(byte)0;
		command[4]=(byte)0x2;
		if (length<255){
			command[5]=0;
			command[6]=(byte)length;
		}else{
			int low=length&0xff;
			int high=(length>>8)&0xff;			
			command[5]=(byte)high;
			command[6]=(byte)low;
		}
		return command;
	}
	
	/**
	 * Same layout as buildResponsePreLengthCommand, using the second byte that applyResponseDelay
	 * sends.
	 */
	public static byte[] buildResponseDelayCommand(int length){
		byte[] command=new byte[7];
		command[0]=(byte)0xf0;
		command[1]=(byte)0xc6;
		command[2]=(byte)0;
		command[3]=(byte)0;
		command[4]=(byte)0x2;
		
		if (length<255){
			command[5]=0;
			command[6]=(byte)length;
		}else{
			int low=length&0xff;
			int high=(length>>8)&0xff;			
			command[5]=(byte)high;
			command[6]=(byte)low;
		}
		return command;
	}
	
	/**
	 * Five header bytes plus the payload, with the payload length cast into the fifth byte. A
	 * 300-byte payload stores 44 there, since 300 & 0xff is 44.
	 */
	public static byte[] buildDataCommand(byte[] data){
		byte[] command=new byte[data.length+5];
		command[0]=(byte)0xf0;
		command[1]=(byte)0xc3;
		command[2]=(byte)0;
		command[3]=(byte)0;
		command[4]=(byte)data.length;
		for (int i=0;i<data.length;i++){
			command[5+i]=data[i];
		}
		return command;
	}
	
	
	public static void main(String[] args) {
		System.out.print(0);
	}
	
	/**
	 * Always reads the 3675 asset. It returns the version attribute of the last version element
	 * seen, or the text "null" when there is none.
	 */
	public static String getConfigVersion(Context context){
		
		try{
			AssetManager am=context.getAssets();
			
			SAXParserFactory sFactory=SAXParserFactory.newInstance();
			SAXParser parser=sFactory.newSAXParser();
			XMLReader reader=parser.getXMLReader();
			MobileConfigHandler configHandler=new MobileConfigHandler();
			reader.setContentHandler(configHandler);
			
			reader.parse(new InputSource(am.open("D/mobileConfig3675.xml")));
			
			return configHandler.getConfigVersion()+"";	
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Parses the string and replaces that type's cache with the matching entry, or with null. When
	 * the entry's immediate text is exactly "true", it applies the entry at once through
	 * autoConfig, which then finds it cached. currentConfigType is set for any type, even an
	 * unsupported one.
	 */
	public static void loadConfigFromString(String xmlstring,int type,Context context){
		try{
			SAXParserFactory sFactory=SAXParserFactory.newInstance();
			SAXParser parser=sFactory.newSAXParser();
			XMLReader reader=parser.getXMLReader();
			MobileConfigHandler configHandler=new MobileConfigHandler();
			reader.setContentHandler(configHandler);
			//不解析外部实体
			reader.setEntityResolver(new EntityResolver(){
				public InputSource resolveEntity(String publicId, String systemId){
					// Every external entity resolves to empty input, so the parse never reads the
					// referenced system id.
					return new InputSource(new StringReader(""));
				}
			});
			
			StringReader sReader=new StringReader(xmlstring);
			reader.parse(new InputSource(sReader));
			currentConfigType=type;
			if (type==0){
				config3675=configHandler.getCurrentConfig();
				if (config3675!=null&&config3675.getImmediate().equals("true")){
					autoConfig(type, context);
				}
			}
			else if (type==3){
				config14700=configHandler.getCurrentConfig();	
				if (config14700!=null&&config14700.getImmediate().equals("true")){
					autoConfig(type, context);
				}
			}
		 }catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	public static String getVersion(){
		return "V1.00.00.B1172";
	}
	
	/**
	 * After this, every apply method resolves names on this class. A missing method or a null
	 * class throws inside the apply method, which turns it into a false result.
	 */
	public static void setReflectionTarget(Class clas){
		useReflection=true;
		targetClass=clas;
	}
	
	public static void clearReflectionTarget(){
		useReflection=false;
		targetClass=null;
	}
	
	//不声明受检异常直接抛出原异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the inferred type parameter is unchecked, so checked exceptions such as
		// SAXException or IOException leave unchanged without a throws clause. The
		// RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
