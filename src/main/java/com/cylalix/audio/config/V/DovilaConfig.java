/*
 * Loads per-model audio settings from XML assets or from a supplied XML string and pushes them
 * into DovilaApi, either by direct calls or through static methods looked up by reflection on a
 * registered class. Device type 0 reads V/mobileConfig3675.xml and type 3 reads
 * V/mobileConfig14700.xml; any other type yields null or an error code. Parsed configs are cached
 * in two static fields. autoConfig, autoConfigSimple and autoDetect pick one of them and apply its
 * fields in a fixed order through doConfig or checkConfig. configState and currentMode record the
 * outcome, and getConfigValues returns null unless a completed doConfig wrote the last state.
 */
package com.cylalix.audio.config.V;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.V.DovilaApi;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DovilaConfig extends Activity {

	public final static int ONE = 1;
	
	/**
	 * When setReflectionTarget has run, every apply and send helper below looks up its method by
	 * name on reflectionTarget instead of calling DovilaApi directly.
	 */
	private static boolean useReflection = false;
	private static Class reflectionTarget = null;
	
	/**
	 * Set to 1 only at the very end of a complete doConfig; checkConfig never touches it, and
	 * every failure path of the auto methods writes -1.
	 */
	private static int configState = -1; // -1 表示配置失败
	// 0: 3675, 3: 14700
	private static int currentMode = 0;
	
	/**
	 * Filled by loadConfig and applyConfigXml; autoConfig reuses a non-null entry instead of
	 * parsing the asset again.
	 */
	private static MobileConfig config3675 = null;
	private static MobileConfig config14700 = null;
	/***********************
	 * 加载配置信息
	 * 
	 * @return 返回MobileConfig对象  未知设备类型或无匹配机型返回 null。
	 */
	public static MobileConfig loadConfig(int devType, Context context) {

		MobileConfig mobilecfg = null;
		
		try {
			// 加载配置信息
			AssetManager am = context.getAssets();
			// Types 0 and 3 differ only in the asset name and the cache field written. The handler
			// keeps only an entry whose model equals Build.MODEL, so mobilecfg is null when the
			// asset has no entry for this device, and the cache is then reset to null as well.
			if (devType == 0) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MobileConfigHandler mobileHandler = new MobileConfigHandler();
				xr.setContentHandler(mobileHandler);
				xr.parse(new InputSource(am.open("V/mobileConfig3675.xml")));
				mobilecfg = mobileHandler.getConfig();
				
				config3675 = mobilecfg;
				
			} else if(devType == 3){
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MobileConfigHandler mobileHandler = new MobileConfigHandler();
				xr.setContentHandler(mobileHandler);
				xr.parse(new InputSource(am.open("V/mobileConfig14700.xml")));
				
				mobilecfg = mobileHandler.getConfig();
				
				config14700 = mobilecfg;
				
			} else {
				Log.d("DovilaConfig", "getConfigInfo finish...");
				return null;
			}
		} catch (Throwable t) {
			// Parser and asset errors, including a missing asset file, propagate as the original
			// exception even though this method declares none.
			throw sneakyThrow(t);
		}
		return mobilecfg;
	}
	
	/***********************
	 * 加载所有配置信息
	 * 
	 * @return 返回List<MobileConfig>对象
	 */
	public static List getAllConfigInfo(int devType, Context context) {

		try {
			// 加载配置信息
			AssetManager am = context.getAssets();
			
			if(devType == 0) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MobileConfigHandler mobileHandler = new MobileConfigHandler();
				xr.setContentHandler(mobileHandler);
				xr.parse(new InputSource(am.open("V/mobileConfig3675.xml")));
				// getAllConfigs lists only the <mobile> blocks matching this device's model, not
				// every block in the file.
				return mobileHandler.getAllConfigs();
			} else if(devType == 3) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				MobileConfigHandler mobileHandler = new MobileConfigHandler();
				xr.setContentHandler(mobileHandler);
				xr.parse(new InputSource(am.open("V/mobileConfig14700.xml")));
				return mobileHandler.getAllConfigs();
			} else {
				Log.d("DovilaConfig", "getConfigInfo finish...");
				return null;
			}
			
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Return codes: -2 for an unknown type, 2 when no config matches or an exception escapes while
	 * applying, otherwise doConfig's 1 or -1.
	 */
	public static int autoConfig(int devType, Context context) {
		MobileConfig mobileCfg = null;

		if (devType == 0) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (config3675 == null) {
				mobileCfg = loadConfig(devType, context);
			} else {
				mobileCfg = config3675;
			}

		} else if (devType == 3) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				mobileCfg = loadConfig(devType, context);
			} else {
				mobileCfg = config14700;
			}

		} else {
			configState = -1;
			return -2;
		}
		
		// currentMode is updated before anything is applied, so it changes even when the config is
		// missing or fails.
		currentMode = devType;
		
		// The API timeout is 1000 while settings are sent and is reset to 3000 in finally. Because
		// finally runs after doConfig, a Timeout value that doConfig applied is replaced by 3000
		// when this method returns.
		DovilaApi.setTimeOut(1000);
		try{
			if(mobileCfg != null){
				return doConfig(mobileCfg);
			}
		}catch(Exception e){
			// A NumberFormatException from non-numeric setting text lands here, and the method
			// then falls through to return 2.
			e.printStackTrace();
		}finally{
			DovilaApi.setTimeOut(3000);
		}
		
		configState = -1;
		return 2;
	}
	
	/**
	 * Uses the same selection and return codes as autoConfig but applies through checkConfig, so
	 * on success configState keeps whatever value it had before.
	 */
	public static int autoConfigSimple(int devType, Context context) {
		MobileConfig mobileCfg = null;

		if (devType == 0) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (config3675 == null) {
				mobileCfg = loadConfig(devType, context);
			} else {
				mobileCfg = config3675;
			}

		} else if (devType == 3) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				mobileCfg = loadConfig(devType, context);
			} else {
				mobileCfg = config14700;
			}

		} else {
			configState = -1;
			return -2;
		}
		
		currentMode = devType;
		

		DovilaApi.setTimeOut(1000);
		try{
			if(mobileCfg != null){
				return checkConfig(mobileCfg);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			DovilaApi.setTimeOut(3000);
		}
		
		configState = -1;
		return 2;
	}

	/**
	 * Probes the hardware in mode 3 first, then optionally mode 0. It returns doConfig's result
	 * for the first mode whose changeBaudrate succeeds, otherwise 2 with configState -1.
	 */
	public static int autoDetect(Context context) {

		String modeStr = Build.MODEL;
		int guess_flag = 0;
		
		String sampleRate;

		// 先尝试14700的uart
		MobileConfig mobileCfg = loadConfig(3, context);
		if(mobileCfg != null){
			// A _support_3675_only value of s, in any letter case, arms the fallback to type 0;
			// without it the type 0 attempt is skipped entirely.
			if("s".equals(mobileCfg.get_support_3675_only().toLowerCase())){
				guess_flag = 1; //猜测为3675型号成功
			}
			// The text n means the value is unset, and the SDK is then initialised at 44100.
			// Integer.valueOf throws on other non-numeric text, and nothing in this method catches
			// it.
			if("n".equals(mobileCfg.getSampleRate())) {
				sampleRate = String.valueOf(44100);
			} else {
				sampleRate = mobileCfg.getSampleRate();
			}
			DovilaApi.initSDK(3, Integer.valueOf(sampleRate));
			// Only a true result from changeBaudrate leads to applying the config in mode 3.
			if(DovilaApi.changeBaudrate(3)){
				// 获取是初始成功
				currentMode = 3;
				return DovilaConfig.doConfig(mobileCfg);
			}
			
		}
		
		mobileCfg = loadConfig(0, context);
		// 标志为仅支持3675时，再尝试3675
		if(guess_flag == 1 && mobileCfg != null){
			// Unlike mode 3, a type 0 entry whose SampleRate is n is not tried at all, because no
			// default rate is substituted.
			if(!"n".equals(mobileCfg.getSampleRate())) {
				DovilaApi.initSDK(0, Integer.valueOf(mobileCfg.getSampleRate()));
				if(DovilaApi.changeBaudrate(0)){
					// 获取是初始成功
					currentMode = 0;
					return DovilaConfig.doConfig(mobileCfg);
				}
			}
			
		}
		
		//恢复
		DovilaApi.initSDK(3, 44100);
		
		// Reached when neither mode answered; the SDK is left in mode 3 at 44100 by the initSDK
		// call just before.
		configState = -1;
		return 2;
	}

	/*************************
	 * 运行配置
	 */
	protected static int doConfig(MobileConfig mobileCfg) {
		// Reset first so that any early return of -1 leaves the state marked as failed.
		configState = -1;

		// 应用MinAvailableAmplitude
		if (!mobileCfg.getMinAmplitude().equals("n")) {

			// Every setting follows one pattern: the literal n skips it, otherwise the text is
			// parsed as an int, and a false result from its helper returns -1 at once, so later
			// settings are not sent.
			if (!applyMinAvailableAmplitude(Integer.valueOf(mobileCfg.getMinAmplitude()))) {
				return -1;
			}
		}
		
		// 应用InitBufferArgs
		if (!mobileCfg.getPCMBuffer().equals("n")) {

			if (!applyInitBufferArgs(Integer.valueOf(mobileCfg.getPCMBuffer()))) {
				return -1;
			}
		}
		
		if (!mobileCfg.getSampleRate().equals("n")) {
			if (!applySampleRate(Integer.valueOf(mobileCfg.getSampleRate()))) {
				return -1;
			}
		}
		
		// ResponseDelayFir is sent once as a device command partway through the sequence, and
		// unlike the loop below, its failure aborts.
		if (!mobileCfg.getResponseDelayFir().equals("n")) {
			if (!sendResponseDelay(Integer.valueOf(mobileCfg.getResponseDelayFir()))) {
				return -1;
			}
		}
		
		if(!mobileCfg.getTimeout().equals("n")){
			if(!applyTimeout(Integer.valueOf(mobileCfg.getTimeout()))){
				return -1;
			}
		}
		
		if(!mobileCfg.getPlayDelay().equals("n")){
			if(!applyPlayDelay(Integer.valueOf(mobileCfg.getPlayDelay()))){
				return -1;
			}
		}
		
		if(!mobileCfg.getInitTrackArgs().equals("n")){
			if(!applyInitTrackArgs(Integer.valueOf(mobileCfg.getInitTrackArgs()))){
				return -1;
			}
		}
		
		if (!mobileCfg.getMaxAmplitude().equals("n")) {

			if (!applyMaxAmplitude(Integer.valueOf(mobileCfg.getMaxAmplitude())))
				return -1;
		}
		
		if (!mobileCfg.getPreLength().equals("n")) {
			
			if(!applyPreLength(Integer.valueOf(mobileCfg.getPreLength())))
				return -1;
		}
		
		if (!mobileCfg.getEndLength().equals("n")) {
			
			if(!applyEndLength(Integer.valueOf(mobileCfg.getEndLength())))
				return -1;
		}
		

		wrapCommand(new byte[0]);
		
		// Each response command goes out twice, delay then pre-length in turn. Their boolean
		// results are ignored, so a failed send here still ends in success.
		for (int _i = 0; _i < 2; _i++) {
			if (!mobileCfg.getResponseDelay().equals("n")) {
				sendResponseDelay(Integer.valueOf(mobileCfg.getResponseDelay()));
			}
			if (!mobileCfg.getResponsePreLength().equals("n")) {
				sendResponsePreLength(Integer.valueOf(mobileCfg.getResponsePreLength()));
			}
		}
		configState = 1;
		
		
		return 1;
	}
	
	
	/*************************
	 * 运行配置（不发送响应命令）
	 */
	protected static int checkConfig(MobileConfig mobileCfg) {

		// 应用MinAvailableAmplitude
		if (!mobileCfg.getMinAmplitude().equals("n")) {

			// Same order and skip rules as doConfig, but without ResponseDelayFir and the trailing
			// response commands; configState is neither reset nor set here.
			if (!applyMinAvailableAmplitude(Integer.valueOf(mobileCfg.getMinAmplitude()))) {
				return -1;
			}
			
		}
		
		// 应用InitBufferArgs
		if (!mobileCfg.getPCMBuffer().equals("n")) {

			if (!applyInitBufferArgs(Integer.valueOf(mobileCfg.getPCMBuffer()))) {
				return -1;
			}
		}
		
		if (!mobileCfg.getSampleRate().equals("n")) {
			if (!applySampleRate(Integer.valueOf(mobileCfg.getSampleRate()))) {
				return -1;
			}
		}
		
		if(!mobileCfg.getTimeout().equals("n")){
			if(!applyTimeout(Integer.valueOf(mobileCfg.getTimeout()))){
				return -1;
			}
		}
		
		
		if(!mobileCfg.getPlayDelay().equals("n")){
			if(!applyPlayDelay(Integer.valueOf(mobileCfg.getPlayDelay()))){
				return -1;
			}
		}
		
		
		if(!mobileCfg.getInitTrackArgs().equals("n")){
			if(!applyInitTrackArgs(Integer.valueOf(mobileCfg.getInitTrackArgs()))){
				return -1;
			}
		}
		
		if (!mobileCfg.getMaxAmplitude().equals("n")) {

			if (!applyMaxAmplitude(Integer.valueOf(mobileCfg.getMaxAmplitude())))
				return -1;
		}
		
		if (!mobileCfg.getPreLength().equals("n")) {
			
			if(!applyPreLength(Integer.valueOf(mobileCfg.getPreLength())))
				return -1;
		}
		
		if (!mobileCfg.getEndLength().equals("n")) {
			
			if(!applyEndLength(Integer.valueOf(mobileCfg.getEndLength())))
				return -1;
		}
		
		
		return 1;
	}
	
	/**
	 * Index order is MinAmplitude, PCMBuffer, SampleRate, ResponseDelayFir, Timeout, PlayDelay,
	 * InitTrackArgs, MaxAmplitude, matching the order doConfig applies them.
	 */
	public static String[] getConfigValues(Context context){
		
		String[] setcfgs = null;
		MobileConfig mobileCfg = null;
		
		if(configState == -1){
			return null;
		}else{
			
			// Any mode other than 0 reads the type 3 asset.
			if(DovilaConfig.currentMode == 0){
				
				// The asset is parsed again instead of using the cache, and loadConfig overwrites
				// the cached entry for that mode, so values stored by applyConfigXml are replaced
				// by the asset's.
				mobileCfg = DovilaConfig.loadConfig(0, context);
				
				setcfgs = new String[8];
				setcfgs[0] = mobileCfg.getMinAmplitude();
				setcfgs[1] = mobileCfg.getPCMBuffer();
				setcfgs[2] = mobileCfg.getSampleRate();
				setcfgs[3] = mobileCfg.getResponseDelayFir();
				setcfgs[4] = mobileCfg.getTimeout();
				setcfgs[5] = mobileCfg.getPlayDelay();
				setcfgs[6] = mobileCfg.getInitTrackArgs();
				setcfgs[7] = mobileCfg.getMaxAmplitude();
			}
			else{
				
				mobileCfg = DovilaConfig.loadConfig(3, context);
				
				setcfgs = new String[8];
				setcfgs[0] = mobileCfg.getMinAmplitude();
				setcfgs[1] = mobileCfg.getPCMBuffer();
				setcfgs[2] = mobileCfg.getSampleRate();
				setcfgs[3] = mobileCfg.getResponseDelayFir();
				setcfgs[4] = mobileCfg.getTimeout();
				setcfgs[5] = mobileCfg.getPlayDelay();
				setcfgs[6] = mobileCfg.getInitTrackArgs();
				setcfgs[7] = mobileCfg.getMaxAmplitude();
			}
		}
		
		return setcfgs;
		
	}
	
	/**
	 * The version always comes from the type 0 asset's <version> attribute. String concatenation
	 * turns a missing attribute into the text null rather than a null reference.
	 */
	public static String getConfigVersion(Context context){
		String configVersion = null;
		
		try{
			// 加载配置信息
			AssetManager am = context.getAssets();

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MobileConfigHandler mobileHandler = new MobileConfigHandler();
			xr.setContentHandler(mobileHandler);
			xr.parse(new InputSource(am.open("V/mobileConfig3675.xml")));
			
			configVersion = "" + mobileHandler.getVersion();
			
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		
		return configVersion;
		
	}
	
	/**
	 * Parses caller-supplied XML the same way as the assets and replaces the cache for type 0 or
	 * 3; any other type only changes currentMode.
	 */
	public static void applyConfigXml(String xmlStr, int devType, Context context) {
		
		try{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity resolves to an empty document, so DOCTYPE references
					// never open files or network resources.
					return new InputSource(new StringReader(""));
				}
			});
			MobileConfigHandler mobileHandler = new MobileConfigHandler();
			xr.setContentHandler(mobileHandler);
			
			StringReader strReader = new StringReader(xmlStr);
	        xr.parse(new InputSource(strReader));
	        
	        currentMode = devType;
			
			if (devType == 0) {
				
				config3675 = mobileHandler.getConfig();
				if (config3675 != null
						&& config3675.getImmediate().equals("true")) {
					// autoConfig now finds a non-null cache and applies this XML's entry rather
					// than reading the asset.
					autoConfig(devType, context);
				}
				
			} else if (devType == 3) {
				
				config14700 = mobileHandler.getConfig();
				if (config14700 != null
						&& config14700.getImmediate().equals("true")) {
					autoConfig(devType, context);
				}
				
			}
			
	        
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		
	}
	
	/*****************************
	 * 获取库版本
	 */
	public static String getVersion() {
		return "V1.00.00.B1172";
	}
	
	/**
	 * Lookups use getDeclaredMethod, so the methods must be declared on targetClass itself rather
	 * than inherited; a missing one makes the helper return false. invoke receives the Class as
	 * its receiver, which is ignored for static methods.
	 */
	public static void setReflectionTarget(Class targetClass){
		useReflection = true;
		reflectionTarget = targetClass;
	}
	
	public static void clearReflectionTarget(){
		useReflection = false;
		reflectionTarget = null;
	}
	
	/**
	 * Each helper returns false on any exception, including reflection lookup or invocation
	 * errors, and true otherwise; nothing checks what the setter actually did.
	 */
	private static boolean applyMinAvailableAmplitude(int msg) {
		try {
			
			if(!useReflection){
				DovilaApi.setMinAvailableAmplitude(msg);
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	

	/**
	 * After the setter, audio is uninitialised and then initialised again in both call paths. A
	 * failure in either step reports false, even though the value may already have been set.
	 */
	private static boolean applyInitBufferArgs(int msg) {
		try {
			if(!useReflection){
				DovilaApi.setInitBufferArgs(msg);
				// 重新初始化音频
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setInitBufferArgs", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
				// 重新初始化音频
				method = reflectionTarget.getDeclaredMethod("uninitAudio");
				method.invoke(reflectionTarget);
				method = reflectionTarget.getDeclaredMethod("initAudio");
				method.invoke(reflectionTarget);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private static boolean applySampleRate(int msg) {
		try {
			if(!useReflection){
				DovilaApi.changeSampleRate(msg);
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("changeSampleRate", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Sends the built 7-byte command through transCommand with a 7-byte response buffer; a
	 * returned length of zero or less counts as failure.
	 */
	private static boolean sendResponseDelay(int msDelay) {

		byte[] sendCmd;
		int msg = msDelay;

		System.out.println("call setResponseDelay(" + msg + ")");

		try {
			sendCmd = buildResponseDelayCommand(msg);

			byte[] responseResult = new byte[7];
			int length = 0;
			if (!useReflection) {
				length = DovilaApi.transCommand(sendCmd, sendCmd.length,responseResult);
			}//使用反射 
			else if(useReflection){ 
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("transCommand", new Class[]{byte[].class, int.class, byte[].class});
				length = (Integer)(method.invoke(reflectionTarget, sendCmd, sendCmd.length, responseResult));
			}

			if (length <= 0) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean applyTimeout(int msg) {
		try {
			if(!useReflection){
				DovilaApi.setTimeOut(msg);
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setTimeOut", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean applyPlayDelay(int msg) {
		try {
			if(!useReflection){
				DovilaApi.setPlayDelay(msg);
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setPlayDelay", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Follows the same reinitialise sequence as applyInitBufferArgs.
	 */
	private static boolean applyInitTrackArgs(int msg) {
		try {
			if(!useReflection){
				DovilaApi.setInitTrackBufferArgs(msg);
				// 重新初始化音频
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
				// 重新初始化音频
				method = reflectionTarget.getDeclaredMethod("uninitAudio");
				method.invoke(reflectionTarget);
				method = reflectionTarget.getDeclaredMethod("initAudio");
				method.invoke(reflectionTarget);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean applyMaxAmplitude(int msg) {
		
		try {
			if(!useReflection){
				DovilaApi.setMaxAmplitude(msg);
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setMaxAmplitude", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean applyPreLength(int msg) {
		
		try {
			if(!useReflection){
				DovilaApi.setPreLength(msg);
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setPreLength", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	private static boolean applyEndLength(int msg) {
		
		try {
			if(!useReflection){
				DovilaApi.setEndLength(msg);
			}//使用反射 
			else if(useReflection){
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("setEndLength", new Class[]{int.class});
				method.invoke(reflectionTarget, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Works like sendResponseDelay but uses a 260-byte response buffer and builds the command
	 * before the try block.
	 */
	private static boolean sendResponsePreLength(int msPre) {
		
		byte[] sendCmd;
		int msg = msPre;
		
		System.out.println("call setResponsePreLength(" + msg + ")");

		byte[] responseResult = new byte[260];
		int length = 0;

		sendCmd = buildResponsePreLengthCommand(msg);
		
		try {

			if (!useReflection) {
				length = DovilaApi.transCommand(sendCmd, sendCmd.length, responseResult);
			}//使用反射 
			else if(useReflection){ 
				java.lang.reflect.Method method = null;
				method = reflectionTarget.getDeclaredMethod("transCommand", new Class[]{byte[].class, int.class, byte[].class});
				length = (Integer)(method.invoke(reflectionTarget, sendCmd, sendCmd.length, responseResult));
			}
			
			if( length <= 0){ 
				return false;  
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}
	/**
	 * 构建ResponsePreLength命令
	 */
	public static byte[] buildResponsePreLengthCommand(int msDelay){
		
		// Seven bytes: the header byte, the command byte, two zero bytes, the payload length 2,
		// then the value as a big-endian 16-bit number. For example, 300 is 0x012C, giving 0x01
		// then 0x2C; above 0xFFFF only the low 16 bits are kept.
		byte[] sendCmd = new byte[7];
		int value = msDelay;

		sendCmd[0] = (byte) 0xF0;// header
		sendCmd[1] = (byte) 0xC7;// command
		sendCmd[2] = (byte) 0x00;
		sendCmd[3] = (byte) 0x00;
		sendCmd[4] = (byte) 0x02;
		// Both branches give the same bytes for 0 to 65535. A negative value takes this branch and
		// keeps only its low byte, so -1 becomes 0x00, 0xFF.
		if (value < 0xFF) {
			sendCmd[5] = (byte) 0x00;
			sendCmd[6] = (byte) (value);
		} else {
			sendCmd[5] = (byte) ((value & 0xFF00) >> 8);
			sendCmd[6] = (byte) ((value & 0x00FF));
		}
		return sendCmd;
	}


	/**
	 * 构建ResponseDelay命令
	 */
	public static byte[] buildResponseDelayCommand(int msDelay) {
		
		// Same layout as buildResponsePreLengthCommand with a different command byte; for example,
		// 20 becomes 0x00, 0x14.
		byte[] sendCmd = new byte[7];
		int value = msDelay;

		sendCmd[0] = (byte) 0xF0;// header
		sendCmd[1] = (byte) 0xC6;// command
		sendCmd[2] = (byte) 0x00;
		sendCmd[3] = (byte) 0x00;
		sendCmd[4] = (byte) 0x02;
		if (value < 0xFF) {
			sendCmd[5] = (byte) 0x00;
			sendCmd[6] = (byte) (value);
		} else {
			sendCmd[5] = (byte) ((value & 0xFF00) >> 8);
			sendCmd[6] = (byte) ((value & 0x00FF));
		}

		return sendCmd;
	}
	
	
	/**
	 * 包装命令
	 */
	public static byte[] wrapCommand(byte[] commandSrc) {
		// Prepends a five-byte header whose last byte holds the payload length, so a three-byte
		// payload yields eight bytes with byte 4 equal to 3. Lengths over 255 keep only their low
		// byte in that field.
		byte[] command = new byte[commandSrc.length + 5];

		command[0] = (byte) 0xF0;
		command[1] = (byte) 0xC3;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;
		command[4] = (byte) commandSrc.length;

		for (int i = 0; i < commandSrc.length; i++) {
			command[i + 5] = commandSrc[i];
		}

		return command;
	}
	
	public static void main(String args[]) {
		int i = 0;

		System.out.print(i);

	}  

	// 不声明受检异常而原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to the type parameter lets a checked exception leave a method that
		// does not declare it, and the original exception object reaches the caller unchanged. The
		// RuntimeException return type only allows callers to write throw sneakyThrow(t); the
		// method never returns.
		throw (T) thrown;
	}
}
