/*
 * Reads per-phone audio settings from XML assets or from a caller-supplied string, keeps the entry
 * whose model matches the running device, and pushes each value to the audio driver. Values go
 * through DovilaApi, or, after setReflectTarget, through same-named static methods on another
 * class found by reflection. Mode 0 reads the 3675 asset and mode 3 the 14700 asset; each parsed
 * result is cached in a static field that autoConfig reuses instead of parsing again. autoConfig,
 * autoDetect and loadConfigFromString all lead to doConfig, which applies settings in a fixed
 * order, skips fields holding "n", stops at the first failure and records success in configState,
 * which getConfigValues checks.
 */
package com.cylalix.audio.config.IV;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.IV.DovilaApi;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Every member is static, so callers use it without creating an instance.
 */
public class DovilaConfig extends Activity{
	
	/**
	 * Value that configState holds after doConfig finishes without a failed step.
	 */
	public static final int STATE_READY = 1;
	
	/**
	 * While true, every apply and send helper calls reflectTarget's declared methods instead of
	 * DovilaApi; only setReflectTarget and clearReflectTarget change it.
	 */
	private static boolean useReflection = false;
	private static Class reflectTarget = null;
	/**
	 * Set to 1 only at the end of doConfig; doConfig's start and the bad-mode and no-config paths
	 * of the auto methods set it to -1. getConfigValues returns values only while it is not -1.
	 */
	private static int configState = -1;
	/**
	 * Mode last chosen by autoConfig, autoDetect or loadConfigFromString; getConfigValues treats
	 * any value other than 0 as mode 3.
	 */
	private static int currentMode = 0;
	
	/**
	 * Cached entry for the running model, one per mode; null until loaded or when the XML has no
	 * entry for this model, in which case autoConfig parses the asset again on every call.
	 */
	private static MobileConfig config3675;
	private static MobileConfig config14700;

	/**
	 * @return MobileConfig
	 */	
	public static MobileConfig loadConfig(int mode,Context ctx){
		// Builds a new SAX parser on each call and parses the asset for the mode, overwriting that
		// mode's cache even if it held a config loaded from a string. Returns the last entry whose
		// model equals Build.MODEL, or null if none matches; modes other than 0 and 3 only log and
		// return null. Parser and I/O errors, such as a missing asset, leave unchecked through
		// sneakyThrow.
		try {
				
			AssetManager am = ctx.getAssets();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);
			
			if(mode == 0){
				reader.parse(new InputSource(am.open("IV/mobileConfig3675.xml")));	
				config3675 = handler.getCurrentConfig();
				return config3675;
			}else if(mode == 3){
				reader.parse(new InputSource(am.open("IV/mobileConfig14700.xml")));	
				config14700 = handler.getCurrentConfig();				
				return config14700;
			}			
			
			Log.d("DovilaConfig","getConfigInfo finish...");
			return null;
		} catch (Throwable t) {			
			throw sneakyThrow(t);
		}
	}
	
	public static List getAllConfigInfo(int mode,Context ctx){
		// Same parse as loadConfig, but returns every entry matching Build.MODEL in document order
		// and leaves both cache fields untouched.
		try {		
			AssetManager am = ctx.getAssets();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);
			
			if(mode == 0){
				reader.parse(new InputSource(am.open("IV/mobileConfig3675.xml")));	
				return handler.getMatchedConfigs();
			}else if(mode == 3){
				reader.parse(new InputSource(am.open("IV/mobileConfig14700.xml")));	
				return handler.getMatchedConfigs();
			}			
			
			Log.d("DovilaConfig","getConfigInfo finish...");
			return null;
		} catch (Throwable t) {			
			throw sneakyThrow(t);
		}
	}

	/**
	 * @param mode
	 * @param ctx
	 * 
	 * 1 %%success 
	 * -1 %%a setting failed 
	 * 2 %%no config or error
	 * -2 %%Not support
	 */
	public static int autoConfig(int mode,Context ctx){		
		// Uses the cached entry for the mode when present and loads it from the asset otherwise. A
		// non-numeric setting makes Integer.valueOf throw inside doConfig; the catch below turns
		// that into the result 2, the same as a missing entry.
		MobileConfig info = null;
		if(mode == 0){
			Log.d("DovilaConfig","autoConfig 3675!");
			if(config3675 == null)
				info = loadConfig(mode,ctx);
			else
				info = config3675;
		}else if(mode == 3){
			Log.d("DovilaConfig","autoConfig 14700!");
			if(config14700 == null)
				info = loadConfig(mode,ctx);
			else
				info = config14700;
		}else{
			configState = -1;
			return -2;
		}	
		currentMode = mode;
		// The driver timeout is 1000 while settings are pushed. The finally block sets 3000 on
		// every exit, including after a successful doConfig, so it also replaces any Timeout value
		// applied through DovilaApi.
		DovilaApi.setTimeOut(1000);
		try {
			if (info != null) {
				return doConfig(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DovilaApi.setTimeOut(3000);
		}

		configState = -1;
		return 2;
	}
	
	public static int autoConfigWithoutResponse(int mode,Context ctx){		
		// Same entry selection and timeout handling as autoConfig, but uses applyBasicConfig. That
		// sends no response commands and leaves configState unchanged on success and on a failed
		// step.
		MobileConfig info = null;
		if(mode == 0){
			Log.d("DovilaConfig","autoConfig 3675!");
			if(config3675 == null)
				info = loadConfig(mode,ctx);
			else
				info = config3675;
		}else if(mode == 3){
			Log.d("DovilaConfig","autoConfig 14700!");
			if(config14700 == null)
				info = loadConfig(mode,ctx);
			else
				info = config14700;
		}else{
			configState = -1;
			return -2;
		}	
		currentMode = mode;
		DovilaApi.setTimeOut(1000);
		try {
			if (info != null) {
				return applyBasicConfig(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DovilaApi.setTimeOut(3000);
		}

		configState = -1;
		return 2;
	}
	
	public static int autoDetect(Context ctx){		
		// Mode 3 is tried first with its configured sample rate, or 44100 when it is "n". Mode 0
		// is tried only if changeBaudrate(3) fails, the mode-3 entry marked the device 3675-only,
		// and the mode-0 entry gives a sample rate. If neither switch succeeds, the SDK is left
		// initialised for mode 3 at 44100 and 2 is returned.
		String model = Build.MODEL;
		boolean only_3675 = false;
		//try mixed mode first
		MobileConfig info2 = loadConfig(3, ctx);
		if(info2 != null){
			// only_3675 can become true only when a mode-3 entry exists; toLowerCase makes "S"
			// match as well.
			if("s".equals((info2.get_support_3675_only().toLowerCase())))
				only_3675 = true;
			int sample_rate = 44100;
			if(!"n".equals(info2.getSampleRate())){
				sample_rate = Integer.valueOf(info2.getSampleRate());
			}
			DovilaApi.initSDK(3,sample_rate);
			if(DovilaApi.changeBaudrate(3)){
				currentMode = 3;
				// doConfig's own result is returned, so -1 is possible even though the baud rate
				// change succeeded.
				return doConfig(info2);
			}
		}
		
		//fall back to 3675 mode when the device is marked as 3675 only
		MobileConfig info = loadConfig(0, ctx);	
		// Without a usable mode-0 sample rate this branch is skipped even for a 3675-only device.
		if(only_3675 && info != null && !"n".equals(info.getSampleRate())){			
			DovilaApi.initSDK(0,Integer.valueOf(info.getSampleRate()));
			
			//3675 mode check
			if(DovilaApi.changeBaudrate(0)){
				currentMode = 0;				
				return doConfig(info);
			}
		}
		//fall back to the default 14700 mode
		DovilaApi.initSDK(3, 44100);
		configState = -1;		
		return 2;
	}
	
	protected static int doConfig(MobileConfig info){
		// Cleared first, so every early -1 return leaves the state marked as not configured.
		configState = -1;
		// Steps run in this fixed order, and the first helper that returns false ends the method
		// with -1, leaving later settings unapplied. ResponseDelayFir uses the same 0xC6 command
		// as ResponseDelay below, but only here does its failure count.
		if(!(info.getMinAmplitude().equals("n"))  && (applyMinAmplitude(Integer.valueOf(info.getMinAmplitude())) == false))					
			return -1;			
		if(!(info.getPCMBuffer().equals("n"))  && (applyPCMBuffer(Integer.valueOf(info.getPCMBuffer())) == false))					
			return -1;
		if(!(info.getSampleRate().equals("n"))  && (applySampleRate(Integer.valueOf(info.getSampleRate())) == false))					
			return -1;
		if(!(info.getResponseDelayFir().equals("n")) && (sendResponseDelay(Integer.valueOf(info.getResponseDelayFir())) == false)){
			return -1;
		}
		if(!(info.getTimeout().equals("n")) && (applyTimeout(Integer.valueOf(info.getTimeout())) == false)){
			return -1;
		}
		if(!(info.getPlayDelay().equals("n")) && (applyPlayDelay(Integer.valueOf(info.getPlayDelay())) == false)){
			return -1;
		}	
		if(!(info.getInitTrackArgs().equals("n")) && (applyInitTrackArgs(Integer.valueOf(info.getInitTrackArgs())) == false)){
			return -1;
		}			
		if(!(info.getMaxAmplitude().equals("n")) && (applyMaxAmplitude(Integer.valueOf(info.getMaxAmplitude())) == false)){
			return -1;
		}
		
		if(!(info.getPreLength().equals("n")) && (applyPreLength(Integer.valueOf(info.getPreLength())) == false)){
			return -1;
		}
		if(!(info.getEndLength().equals("n")) && (applyEndLength(Integer.valueOf(info.getEndLength())) == false)){
			return -1;
		}
		
		byte[] cmds = {};
		wrapCommand(cmds);
		// send the response settings twice
		for(int i=0;i<2;i++){
			// The response pair is sent two times, and unlike the steps above their results are
			// ignored; configState still becomes 1.
			if(!(info.getResponseDelay().equals("n"))){
				sendResponseDelay(Integer.valueOf(info.getResponseDelay()));
			}
			if(!(info.getResponsePreLength().equals("n"))){
				sendResponsePreLength(Integer.valueOf(info.getResponsePreLength()));
			}
		}
		
		configState = 1;
		return 1;		
	}
	
	protected static int applyBasicConfig(MobileConfig info){
		// Same ordered steps as doConfig without ResponseDelayFir and without the response
		// commands. Returns 1, or -1 at the first failed step.
		if(!(info.getMinAmplitude().equals("n"))  && (applyMinAmplitude(Integer.valueOf(info.getMinAmplitude())) == false))					
			return -1;			
		if(!(info.getPCMBuffer().equals("n"))  && (applyPCMBuffer(Integer.valueOf(info.getPCMBuffer())) == false))					
			return -1;
		if(!(info.getSampleRate().equals("n"))  && (applySampleRate(Integer.valueOf(info.getSampleRate())) == false))					
			return -1;
		if(!(info.getTimeout().equals("n")) && (applyTimeout(Integer.valueOf(info.getTimeout())) == false)){
			return -1;
		}
		if(!(info.getPlayDelay().equals("n")) && (applyPlayDelay(Integer.valueOf(info.getPlayDelay())) == false)){
			return -1;
		}	
		if(!(info.getInitTrackArgs().equals("n")) && (applyInitTrackArgs(Integer.valueOf(info.getInitTrackArgs())) == false)){
			return -1;
		}			
		if(!(info.getMaxAmplitude().equals("n")) && (applyMaxAmplitude(Integer.valueOf(info.getMaxAmplitude())) == false)){
			return -1;
		}
		
		if(!(info.getPreLength().equals("n")) && (applyPreLength(Integer.valueOf(info.getPreLength())) == false)){
			return -1;
		}
		if(!(info.getEndLength().equals("n")) && (applyEndLength(Integer.valueOf(info.getEndLength())) == false)){
			return -1;
		}
		return 1;	
	}
	
	public static String[] getConfigValues(Context ctx){
		// Values are parsed again from the asset for currentMode, which also overwrites that
		// mode's cache, rather than taken from a config loaded from a string. The eight entries
		// follow doConfig's first eight steps: MinAmplitude, PCMBuffer, SampleRate,
		// ResponseDelayFir, Timeout, PlayDelay, InitTrackArgs, MaxAmplitude.
		if(configState != -1){
			if(currentMode == 0){
				MobileConfig info = loadConfig(0,ctx);
				return new String[]{info.getMinAmplitude() , info.getPCMBuffer(), info.getSampleRate(),info.getResponseDelayFir(), info.getTimeout(),info.getPlayDelay(),info.getInitTrackArgs(),info.getMaxAmplitude()};
			}else{
				MobileConfig info = loadConfig(3,ctx);
				return new String[]{info.getMinAmplitude() , info.getPCMBuffer(), info.getSampleRate(),info.getResponseDelayFir(), info.getTimeout(),info.getPlayDelay(),info.getInitTrackArgs(),info.getMaxAmplitude()};
			}	
		}
		return null;		
	}
	
	/**
	 * @param ctx
	 * @return XML配置文件的版本
	 */	
	public static String getConfigVersion(Context ctx){		
		// Reads only the mode-0 asset; the string concatenation turns a missing version element
		// into the text "null".
		try{

			AssetManager am = ctx.getAssets();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(am.open("IV/mobileConfig3675.xml")));			
			return ""+handler.getConfigVersion();
		}catch(Throwable t){			
			throw sneakyThrow(t);
		}		
	}
	
	public static void loadConfigFromString(String config,int mode,Context ctx){
		// Parses the caller's XML with external entities disabled. The match for the running model
		// goes into the cache for mode 0 or 3, and becomes null there when nothing matches, so the
		// next autoConfig falls back to the asset. currentMode is set before the mode check, so
		// other modes change it without caching anything.
		try {
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			disableExternalEntities(reader);
			MobileConfigHandler handler = new MobileConfigHandler();
			reader.setContentHandler(handler);
		
	        StringReader sr = new StringReader(config);  
	         
			reader.parse(new InputSource(sr));
			currentMode = mode;
			if(mode == 0){
				config3675 = handler.getCurrentConfig();	
				// Only the exact text "true" triggers autoConfig, which then finds the entry just
				// cached; its result code is discarded.
				if(config3675 != null && config3675.getImmediate().equals("true")){
					autoConfig(mode,ctx);
				}
			}else if(mode == 3){
				
				config14700 = handler.getCurrentConfig();
				if(config14700 != null && config14700.getImmediate().equals("true")){
					autoConfig(mode,ctx);
				}
			}
			
		} catch (Throwable t) {			
			throw sneakyThrow(t);
		}
	}
	
	public static String getVersion(){
		return "V1.00.00." + "B1172";
	}
	
	public static void setReflectTarget(Class aclazz){
		// Helpers look methods up with getDeclaredMethod and invoke them with the Class object as
		// receiver. The class must therefore declare static methods with DovilaApi's names and
		// parameter types itself, since inherited ones are not found; a missing method makes that
		// helper print the error and return false.
		useReflection = true;
		DovilaConfig.reflectTarget = aclazz;
	}
	
	public static void clearReflectTarget(){
		useReflection = false;
		DovilaConfig.reflectTarget = null;
	}
	
	
	
	/*---------------------------------------------------------------
	 * call RAW SDK 
	 ----------------------------------------------------------------*/
	private static boolean applyMinAmplitude(int value){
		// Any exception from the driver call or from the reflective lookup and invoke is printed
		// and reported as false, which doConfig turns into -1; the other apply helpers follow the
		// same pattern.
		try{
			if(!useReflection)
				DovilaApi.setMinAvailableAmplitude(value);			
			else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{int.class});
				m.invoke(reflectTarget, new Object[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	private static boolean applyPCMBuffer(int value){
		try{
			
			
			// Stores the buffer argument and then restarts audio with uninitAudio and initAudio;
			// an exception from any of the three stops the sequence there and yields false.
			if(!useReflection){
				//set init buffer args and uninit audio				
				DovilaApi.setInitBufferArgs(value);
				DovilaApi.uninitAudio();
				//init audio again
				DovilaApi.initAudio();
			}else if(useReflection){
				//set init buffer args and uninit audio
				Method m1 = reflectTarget.getDeclaredMethod("setInitBufferArgs", new Class[]{int.class});
				m1.invoke(reflectTarget, new Object[]{value});
				Method m2 = reflectTarget.getDeclaredMethod("uninitAudio");
				m2.invoke(reflectTarget);
				//init audio again
				Method m3 = reflectTarget.getDeclaredMethod("initAudio");
				m3.invoke(reflectTarget);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}		
		return true;
	}
	
	private static boolean applySampleRate(int value){
		try{
			if(!useReflection){
				DovilaApi.changeSampleRate(value);
			}if(useReflection){
				Method m1 = reflectTarget.getDeclaredMethod("changeSampleRate", new Class[]{int.class});
				m1.invoke(reflectTarget, new Object[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}		
		return true;
	}
	
	private static boolean sendResponseDelay(int value){
		System.out.println("call setResponseDelay("+value+")");
		try{				
			int len = 0;
			// Builds the same 7-byte frame as buildResponseDelayCommand: F0 C6 00 00, then 2,
			// matching the length byte wrapCommand places at index 4, then the value as two
			// big-endian bytes.
			byte []srcCmd = new byte[7];
			byte []dstdata = new byte[7]; 
			int i = value; 
			srcCmd[0] =(byte)0xf0;
			srcCmd[1] =(byte)0xc6; 
			srcCmd[2] = 0;
			srcCmd[3] = 0;
			srcCmd[4] = (byte)2;
			
			// 100 takes this branch and gives 00 64; 300 is 0x012C and takes the other branch,
			// giving 01 2C. 255 also takes the other branch and still yields 00 FF, and values
			// above 0xFFFF keep only their low 16 bits.
			if(i < 255){
				srcCmd[5] = (byte)0; 
				srcCmd[6] = (byte)i; 	
			}else{
				int h, l;            
				l = i & 0xFF;
				h = (i >> 8) & 0xFF;
				srcCmd[5] = (byte)(h & 0xFF); 
				srcCmd[6] = (byte)(l & 0xFF); 	
			}	
			if(!useReflection){
				len = DovilaApi.transCommand(srcCmd, srcCmd.length, dstdata);		
			}else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("transCommand", new Class[]{byte[].class,int.class,byte[].class});
				len = ((Integer)m.invoke(reflectTarget, new Object[]{srcCmd,srcCmd.length,dstdata})).intValue();
			}			
								
			// A reply of any positive length counts as success; the reply bytes themselves are not
			// examined.
			if(len > 0)
				return true;
			else
				return false;			
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	private static boolean applyTimeout(int value){
		try{
			if(!useReflection)
				DovilaApi.setTimeOut(value);			
			else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("setTimeOut", new Class[]{int.class});
				m.invoke(reflectTarget, new Object[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	private static boolean applyPlayDelay(int value){
		try{
			if(!useReflection)
				DovilaApi.setPlayDelay(value);			
			else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("setPlayDelay", new Class[]{int.class});
				m.invoke(reflectTarget, new Object[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	private static boolean applyInitTrackArgs(int value){
		try{
						
			if(!useReflection){
				//set init track buffer args and uninit audio				
				DovilaApi.setInitTrackBufferArgs(value);
				DovilaApi.uninitAudio();
				//init audio again
				DovilaApi.initAudio();
			}else if(useReflection){
				//set init track buffer args and uninit audio
				Method m1 = reflectTarget.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{int.class});
				m1.invoke(reflectTarget, new Object[]{value});
				Method m2 = reflectTarget.getDeclaredMethod("uninitAudio");
				m2.invoke(reflectTarget);
				//init audio again
				Method m3 = reflectTarget.getDeclaredMethod("initAudio");
				m3.invoke(reflectTarget);
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}		
		return true;
	}
	
	private static boolean applyMaxAmplitude(int value){
		try{
			if(!useReflection)
				DovilaApi.setMaxAmplitude(value);			
			else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("setMaxAmplitude", new Class[]{int.class});
				m.invoke(reflectTarget, new Object[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	private static boolean applyPreLength(int value){
		try{
			if(!useReflection)
				DovilaApi.setPreLength(value);			
			else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("setPreLength", new Class[]{int.class});
				m.invoke(reflectTarget, new Object[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	private static boolean applyEndLength(int value){
		try{
			if(!useReflection)
				DovilaApi.setEndLength(value);			
			else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("setEndLength", new Class[]{int.class});
				m.invoke(reflectTarget, new Object[]{value});
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	private static boolean sendResponsePreLength(int value){
		System.out.println("call setResponsePreLength("+value+")");
									
		// Same exchange as sendResponseDelay, but with the 0xC7 frame from buildPreLengthCommand
		// and a 260-byte reply buffer.
		int len = 0;
		byte []dstdata = new byte[260]; 
		
		byte []srcCmd = buildPreLengthCommand(value);
		
		try{
			if(!useReflection){
				len = DovilaApi.transCommand(srcCmd, srcCmd.length, dstdata);		
			}else if(useReflection){
				Method m = reflectTarget.getDeclaredMethod("transCommand", new Class[]{byte[].class,int.class,byte[].class});
				len = ((Integer)m.invoke(reflectTarget, new Object[]{srcCmd,srcCmd.length,dstdata})).intValue();
			}			
								
			if(len > 0)
				return true;
			else
				return false;			
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	
	/*******************************************************************************
	 *  build command
	 *******************************************************************************/
	public static byte[] buildPreLengthCommand(int value){
		
		// Frame F0 C7 00 00 02 followed by the value's high byte then low byte; for example 1000 =
		// 0x03E8 gives F0 C7 00 00 02 03 E8.
		byte []srcCmd = new byte[7]; 		
		int i = value; 
		
		srcCmd[0] =(byte)0xf0;
		srcCmd[1] =(byte)0xc7; 
		srcCmd[2] = 0;
		srcCmd[3] = 0;
		srcCmd[4] = (byte)2;

		if(i < 255){
			srcCmd[5] = (byte)0; 
			srcCmd[6] = (byte)i; 	
		}else{
			int h, l;            
			l = i & 0xFF;
			h = (i >> 8) & 0xFF;
			srcCmd[5] = (byte)(h & 0xFF); 
			srcCmd[6] = (byte)(l & 0xFF); 	
		}
		
		return srcCmd;		
	}
	
	public static byte[] buildResponseDelayCommand(int value){
		
		// Same layout as buildPreLengthCommand except the second byte is C6; 40 gives F0 C6 00 00
		// 02 00 28.
		byte []srcCmd = new byte[7]; 	
		int i = value;
		
		srcCmd[0] =(byte)0xf0;
		srcCmd[1] =(byte)0xc6; 
		srcCmd[2] = 0;
		srcCmd[3] = 0;
		srcCmd[4] = (byte)2;
		
		if(i < 255){
			srcCmd[5] = (byte)0; 
			srcCmd[6] = (byte)i; 	
		}else{
			int h, l;            
			l = i & 0xFF;
			h = (i >> 8) & 0xFF;
			srcCmd[5] = (byte)(h & 0xFF); 
			srcCmd[6] = (byte)(l & 0xFF); 	
		}			
		
		return srcCmd;		
	}
	
	public static byte[] wrapCommand(byte[] srcCmds) {

		// Prefixes the payload with F0 C3 00 00 and a one-byte length, so a 3-byte payload yields
		// 8 bytes and an empty one only the 5-byte header. The length is the array size cast to
		// byte, so 256 is written as 0.
		byte[] dstCmds = new byte[srcCmds.length + 5];
		int off = 0;
		dstCmds[off++] = (byte) 0xf0;
		dstCmds[off++] = (byte) 0xc3;
		dstCmds[off++] = 0;
		dstCmds[off++] = 0;
		dstCmds[off++] = (byte) srcCmds.length;
		for (int i = 0; i < srcCmds.length; i++)
			dstCmds[off++] = srcCmds[i];
		return dstCmds;
	}
	
	public static void main(String[] args) {
		System.out.print(0);
	}

	// keeps caller-supplied XML from pulling in external entities; ignored where the parser lacks the feature
	private static void disableExternalEntities(XMLReader reader){
		try{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		}catch(SAXException e){
		}
		try{
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}catch(SAXException e){
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is erased, so t is rethrown unchanged without a checked-exception
		// declaration; the RuntimeException return type only lets callers write throw
		// sneakyThrow(t) so the compiler sees the path end.
		throw (T) t;
	}
}
