/*
 * Loads per-device audio settings from XML assets and applies them to the DovilaApi driver.
 * loadConfig and getAllConfigInfo use MobileConfigHandler to parse one of two asset files, chosen
 * by mode 0 or mode 3. autoConfig and autoConfigLite reuse the cached MobileConfig for the mode,
 * or load it, and then push each field through the private apply helpers. autoDetect tries mode 3
 * before mode 0. Every method shares the static fields mMode, mFlag and the two cached configs, so
 * one call's outcome steers what getConfigValues returns later. Each helper calls DovilaApi
 * directly, or the same-named method on the class given to enableReflection.
 */
package com.cylalix.audio.config.VI;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.VI.DovilaApi;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DovilaConfig extends Activity
{
	/**
	 * Value stored in mFlag only when doConfig completes every step; getConfigValues returns data
	 * only while mFlag is not -1.
	 */
	public static final int DEFAULT_FLAG = 1;
	
    // 是否使用反射机制
	private static boolean bReflect = false;
	
	/**
	 * Class whose declared methods replace DovilaApi while bReflect is true; enableReflection and
	 * disableReflection set and clear it together with bReflect.
	 */
	private static Class clsObject = null;
	
	// 配置状态，-1 表示未配置或配置失败
	private static int mFlag = -1;
	
	// 0: 3675, 3: 14700
	private static int mMode = 0x00;
	
	/**
	 * Cached parse results, one per mode. loadConfig and loadConfigFromXml overwrite them, and
	 * autoConfig reuses them instead of reading the asset again.
	 */
	private static MobileConfig mobileConfig3675 = null;
	private static MobileConfig mobileConfig14700 = null;

	public static MobileConfig loadConfig(int mode, Context context) 
	{   	
		// Parses the asset for mode 0 or mode 3, stores the MobileConfig that matches this device
		// in that mode's cache field and returns it. Any other mode logs and returns null. The
		// result is also null when no mobile element in the file has a model equal to Build.MODEL,
		// because the handler creates a config only on a match. Parser and IO errors, checked ones
		// included, are thrown unchanged through rethrow.
		AssetManager assetMgr = context.getAssets();
		if (mode == 0)
		{
			XMLReader xmlReader = null;
			try 
			{		
				//创建一个SAXParserFactory对象      
				SAXParserFactory spf = SAXParserFactory.newInstance();       
				//解析器生成一个对象          
				SAXParser sp = spf.newSAXParser();
				//解析器生成一个对象XMLReader                     
				xmlReader = sp.getXMLReader();  
				//创建自定义的一个handler          
				MobileConfigHandler configHandler = new MobileConfigHandler();         
				//让解析器与handler联系起来      
				xmlReader.setContentHandler(configHandler);   
				//解析XML  
				InputStream in = assetMgr.open("VI/mobileConfig3675.xml");
				xmlReader.parse(new InputSource(in));
				
				mobileConfig3675 = configHandler.getMobileConfig();
				return mobileConfig3675;
			} 
			catch (Throwable ee) 
			{ 
				// rethrow never returns normally; the throw keyword only tells the compiler that
				// this branch ends here.
				throw rethrow(ee);
			}
		} 
		else if (mode == 3)
		{
			XMLReader xmlReader = null;
			try 
			{		
				//创建一个SAXParserFactory对象      
				SAXParserFactory spf = SAXParserFactory.newInstance();       
				//解析器生成一个对象          
				SAXParser sp = spf.newSAXParser();
				//解析器生成一个对象XMLReader                     
				xmlReader = sp.getXMLReader();  
				//创建自定义的一个handler          
				MobileConfigHandler configHandler = new MobileConfigHandler();         
				//让解析器与handler联系起来      
				xmlReader.setContentHandler(configHandler);   
				//解析XML  
				InputStream in = assetMgr.open("VI/mobileConfig14700.xml");
				xmlReader.parse(new InputSource(in));
				
				mobileConfig14700 = configHandler.getMobileConfig();
				return mobileConfig14700;
			} 
			catch (Throwable ee) 
			{ 
				throw rethrow(ee);
			}
		}
		else
		{
			Log.d("DovilaConfig", "getConfigInfo finish...");
			return null;
		}
	}
    
	/*
	 * 读取XML配置文件内的所有项
	 */
	public static List getAllConfigInfo(int mode, Context context)
	{
		// Runs the same parse as loadConfig but returns the handler's list of matched mobile
		// elements, so only entries whose model equals Build.MODEL appear. Nothing is cached.
		AssetManager assetMgr = context.getAssets();
		if (mode == 0)
		{
			XMLReader xmlReader = null;
			try 
			{		
				//创建一个SAXParserFactory对象      
				SAXParserFactory spf = SAXParserFactory.newInstance();       
				//解析器生成一个对象          
				SAXParser sp = spf.newSAXParser();
				//解析器生成一个对象XMLReader                     
				xmlReader = sp.getXMLReader();  
				//创建自定义的一个handler          
				MobileConfigHandler configHandler = new MobileConfigHandler();         
				//让解析器与handler联系起来      
				xmlReader.setContentHandler(configHandler);   
				//解析XML  
				InputStream in = assetMgr.open("VI/mobileConfig3675.xml");
				xmlReader.parse(new InputSource(in));
				
				return configHandler.getAllConfigs();
			} 
			catch (Throwable ee) 
			{ 
				throw rethrow(ee);
			}
		} 
		else if (mode == 3)
		{
			XMLReader xmlReader = null;
			try 
			{		
				//创建一个SAXParserFactory对象      
				SAXParserFactory spf = SAXParserFactory.newInstance();       
				//解析器生成一个对象          
				SAXParser sp = spf.newSAXParser();
				//解析器生成一个对象XMLReader                     
				xmlReader = sp.getXMLReader();  
				//创建自定义的一个handler          
				MobileConfigHandler configHandler = new MobileConfigHandler();         
				//让解析器与handler联系起来      
				xmlReader.setContentHandler(configHandler);   
				//解析XML  
				InputStream in = assetMgr.open("VI/mobileConfig14700.xml");
				xmlReader.parse(new InputSource(in));
				
				return configHandler.getAllConfigs();
			} 
			catch (Throwable ee) 
			{ 
				throw rethrow(ee);
			}
		}
		else
		{
			Log.d("DovilaConfig", "getConfigInfo finish...");
			return null;
		}
	}
	
	public static int autoConfig(int mode, Context context)
	{
		// Applies the full config for mode 0 or mode 3 and returns doConfig's result: 1 on
		// success, -1 when a step fails. It returns -2 for any other mode, and 2 when no config
		// matches this device or doConfig throws; both of these paths set mFlag to -1.
		MobileConfig mobileConfig = null;
		
		if (mode == 0)
		{
			Log.d("DovilaConfig", "autoConfig 3675!");
			
			// Only a null cache triggers a parse, so a mode whose file has no entry for this
			// device is parsed again on every call.
			if (mobileConfig3675 == null)
			{
				mobileConfig = loadConfig(mode, context);
			}
			else
			{
				mobileConfig = mobileConfig3675;
			}	
		} 
		else if (mode == 3)
		{
			Log.d("DovilaConfig", "autoConfig 14700!");
			
			if (mobileConfig14700 == null)
			{
				mobileConfig = loadConfig(mode, context);
			}
			else
			{
				mobileConfig = mobileConfig14700;
			}	
		}
		else
		{
			mFlag = -1;
			
			return -2;
		}
		// mMode is recorded before anything is applied and stays set even if applying fails.
		mMode = mode;
		
		// The driver timeout is held at 1000 while configuring, and the finally block sets it to
		// 3000. It therefore ends at 3000 even when the config applied its own Timeout value.
		DovilaApi.setTimeOut(1000);
		
		try 
		{
			if (mobileConfig!= null) 
			{
				return doConfig(mobileConfig);		
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();	
		} 
		finally 
		{
			DovilaApi.setTimeOut(3000);
		}	
		
		// Reached when no config matched this device or doConfig threw an exception.
		mFlag = -1;
		
	    return 2;	
	}
	
	public static int autoConfigLite(int mode, Context context)
	{
		// Same flow as autoConfig, but it calls applyBasicConfig, which skips ResponseDelayFir and
		// the response commands. On success it leaves mFlag unchanged, so getConfigValues still
		// reflects the last doConfig.
		MobileConfig mobileConfig = null;
		
		if (mode == 0)
		{
			Log.d("DovilaConfig", "autoConfig 3675!");
			
			if (mobileConfig3675 == null)
			{
				mobileConfig = loadConfig(mode, context);
			}
			else
			{
				mobileConfig = mobileConfig3675;
			}	
		} 
		else if (mode == 3)
		{
			Log.d("DovilaConfig", "autoConfig 14700!");
			
			if (mobileConfig14700 == null)
			{
				mobileConfig = loadConfig(mode, context);
			}
			else
			{
				mobileConfig = mobileConfig14700;
			}	
		}
		else
		{
			mFlag = -1;
			
			return -2;
		}
		mMode = mode;
		
		DovilaApi.setTimeOut(1000);
		
		try 
		{
			if (mobileConfig!= null) 
			{
				return applyBasicConfig(mobileConfig);		
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();	
		} 
		finally 
		{
			DovilaApi.setTimeOut(3000);
		}	
		
		mFlag = -1;
		
	    return 2;	
	}
	
	public static int autoDetect(Context context)
	{
		// Probes mode 3 first. It reads the sample rate (44100 when the field is n), initialises
		// the SDK, and if changeBaudrate(3) succeeds it applies the mode-3 config. Otherwise it
		// falls back to mode 0, but only when the mode-3 entry marked the device as 3675-only and
		// the mode-0 entry has a sample rate. If both probes fail, it leaves the SDK initialised
		// for mode 3 at 44100, sets mFlag to -1 and returns 2.
		MobileConfig mobileConfig = null;
		
        String phoneName = Build.MODEL;
        
        boolean is3675Only = false;
        
        // loadConfig also refreshes mobileConfig14700 here, so a config set earlier through
        // loadConfigFromXml for mode 3 is replaced.
        mobileConfig = loadConfig(3, context);
        if (mobileConfig != null)
        {
			// Only the value s, in any letter case, marks the device as 3675-only.
			String is3675OnlyStr = mobileConfig.get_support_3675_only().toLowerCase();
			if ("s".equals(is3675OnlyStr))
			{
				is3675Only = true;
			}
			
			// 读取配置文件中的采样率
			int sampleRate = 0x00;
			if (!"n".equals(mobileConfig.getSampleRate())) {
				// Integer.valueOf throws NumberFormatException for any non-numeric text other than
				// n, and autoDetect does not catch it.
				sampleRate = Integer.valueOf(mobileConfig.getSampleRate());
			}
			else
			{
				sampleRate = 44100;
			}
    		DovilaApi.initSDK(3, sampleRate);
			
			if (DovilaApi.changeBaudrate(3))
			{
				mMode = 3;
				// mMode is set before applying, so a later getConfigValues rereads the mode-3
				// asset.
				return doConfig(mobileConfig);
			}
        }    
        
		mobileConfig = loadConfig(0, context);
        // If the mode-3 lookup found no entry for this device, is3675Only stays false and mode 0
        // is never tried.
        if (is3675Only == true && mobileConfig != null && !"n".equals(mobileConfig.getSampleRate()))
        {					
			// 读取配置文件中的采样率
    		DovilaApi.initSDK(0, Integer.valueOf(mobileConfig.getSampleRate()).intValue());
    		
			if (DovilaApi.changeBaudrate(0))
            {
            	mMode = 0;
                return doConfig(mobileConfig);
            }   
        }
        
    	// Default state left after both probes fail: the SDK is set to mode 3 at 44100.
    	DovilaApi.initSDK(3, 44100);
    	mFlag = -1;
    	return 2;
	}
	
	protected static int doConfig(MobileConfig mobileConfig)
	{
		// Cleared first, so a failure part-way through leaves the state marked as not configured.
		mFlag = -1;
		// Each field is applied in a fixed order, and any field whose text is n is skipped. The
		// first setter that fails returns -1 with mFlag still -1. Field text is parsed with
		// Integer.valueOf, so non-numeric text throws NumberFormatException out of this method.
		if (!mobileConfig.getMinAmplitude().equals("n"))
		{
			// 设置最小响应振幅
			if (!applyMinAmplitude(Integer.valueOf(mobileConfig.getMinAmplitude())))
			{
				return -1;
			}
		}
		
		// applyPcmBuffer and applyInitTrackArgs each call uninitAudio and then initAudio after
		// setting their size, so audio restarts twice when both fields are present.
		if (!mobileConfig.getPCMBuffer().equals("n"))
		{
			// 设置最小波形buffer
			if (!applyPcmBuffer(Integer.valueOf(mobileConfig.getPCMBuffer())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getSampleRate().equals("n"))
		{
			// 设置采样率
			if (!applySampleRate(Integer.valueOf(mobileConfig.getSampleRate())))
			{
				return -1;
			}
		}
		
		// ResponseDelayFir is sent through applyResponseDelay, the same command helper used later
		// for ResponseDelay.
		if (!mobileConfig.getResponseDelayFir().equals("n"))
		{
			// 设置算法延时时间
			if (!applyResponseDelay(Integer.valueOf(mobileConfig.getResponseDelayFir())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getTimeout().equals("n"))
		{
			// 设置超时时间
			if (!applyTimeout(Integer.valueOf(mobileConfig.getTimeout())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getPlayDelay().equals("n"))
		{
			// 设置播放延时时间
			if (!applyPlayDelay(Integer.valueOf(mobileConfig.getPlayDelay())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getInitTrackArgs().equals("n"))
		{
			// 设置板子上buffer的大小
			if (!applyInitTrackArgs(Integer.valueOf(mobileConfig.getInitTrackArgs())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getMaxAmplitude().equals("n"))
		{
			// 设置最大响应振幅
			if (!applyMaxAmplitude(Integer.valueOf(mobileConfig.getMaxAmplitude())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getPreLength().equals("n"))
		{
			// 设置前导静音长度
			if (!applyPreLength(Integer.valueOf(mobileConfig.getPreLength())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getEndLength().equals("n"))
		{
			// 设置后续静音长度
			if (!applyEndLength(Integer.valueOf(mobileConfig.getEndLength())))
			{
				return -1;
			}
		}
		
		// Builds a 5-byte header-only frame: an empty payload gives a length byte of 0.
		wrapPayload(new byte[0]);
		
		// 重复设置两次响应参数
		for (int i = 0; i < 2; i++)
		{
			// The results of these two helpers are not checked, so a failed response command does
			// not stop configuration or prevent the success return.
			if (!mobileConfig.getResponseDelay().equals("n"))
			{
				// 设置响应时间
				applyResponseDelay(Integer.valueOf(mobileConfig.getResponseDelay()));
			}
			
			if (!mobileConfig.getResponsePreLength().equals("n"))
			{
				// 设置前导静音长度
				applyResponsePreLength(Integer.valueOf(mobileConfig.getResponsePreLength()));
			}
		}
		// The only place mFlag becomes non-negative, which is what getConfigValues checks.
		mFlag = DEFAULT_FLAG;
		return 1;
	}
	
	protected static int applyBasicConfig(MobileConfig mobileConfig)
	{
		// Same sequence as doConfig minus ResponseDelayFir, the empty frame and the response
		// commands, and it never touches mFlag. Returns -1 at the first failing setter, else 1.
		if (!mobileConfig.getMinAmplitude().equals("n"))
		{
			// 设置最小响应振幅
			if (!applyMinAmplitude(Integer.valueOf(mobileConfig.getMinAmplitude())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getPCMBuffer().equals("n"))
		{
			// 设置最小波形buffer
			if (!applyPcmBuffer(Integer.valueOf(mobileConfig.getPCMBuffer())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getSampleRate().equals("n"))
		{
			// 设置采样率
			if (!applySampleRate(Integer.valueOf(mobileConfig.getSampleRate())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getTimeout().equals("n"))
		{
			// 设置超时时间
			if (!applyTimeout(Integer.valueOf(mobileConfig.getTimeout())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getPlayDelay().equals("n"))
		{
			// 设置播放延时时间
			if (!applyPlayDelay(Integer.valueOf(mobileConfig.getPlayDelay())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getInitTrackArgs().equals("n"))
		{
			// 设置板子上buffer的大小
			if (!applyInitTrackArgs(Integer.valueOf(mobileConfig.getInitTrackArgs())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getMaxAmplitude().equals("n"))
		{
			// 设置最大响应振幅
			if (!applyMaxAmplitude(Integer.valueOf(mobileConfig.getMaxAmplitude())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getPreLength().equals("n"))
		{
			// 设置前导静音长度
			if (!applyPreLength(Integer.valueOf(mobileConfig.getPreLength())))
			{
				return -1;
			}
		}
		
		if (!mobileConfig.getEndLength().equals("n"))
		{
			// 设置后续静音长度
			if (!applyEndLength(Integer.valueOf(mobileConfig.getEndLength())))
			{
				return -1;
			}
		}
		
		return 1;
	}
	
	public static String[] getConfigValues(Context context)
	{
		MobileConfig mobileConfig = null;
		// Returns null while mFlag is -1, meaning no doConfig has succeeded since the last reset.
		// Otherwise it parses the asset for mMode again (mode 0, or the mode-3 file for any other
		// value), so the values come from the asset rather than from a config given to
		// loadConfigFromXml.
		if (mFlag != -1)
		{
			if (mMode == 0)
			{
				mobileConfig = loadConfig(0, context);
				
				// Index order: 0 MinAmplitude, 1 PCMBuffer, 2 SampleRate, 3 ResponseDelayFir, 4
				// Timeout, 5 PlayDelay, 6 InitTrackArgs, 7 MaxAmplitude.
				String[] configs = new String[8];
				configs[0] = mobileConfig.getMinAmplitude();
				configs[1] = mobileConfig.getPCMBuffer();
				configs[2] = mobileConfig.getSampleRate();
				configs[3] = mobileConfig.getResponseDelayFir();
				configs[4] = mobileConfig.getTimeout();
				configs[5] = mobileConfig.getPlayDelay();
				configs[6] = mobileConfig.getInitTrackArgs();
				configs[7] = mobileConfig.getMaxAmplitude();
				
				return configs;
			}
			else
			{
				mobileConfig = loadConfig(3, context);
				
				String[] configs = new String[8];
				configs[0] = mobileConfig.getMinAmplitude();
				configs[1] = mobileConfig.getPCMBuffer();
				configs[2] = mobileConfig.getSampleRate();
				configs[3] = mobileConfig.getResponseDelayFir();
				configs[4] = mobileConfig.getTimeout();
				configs[5] = mobileConfig.getPlayDelay();
				configs[6] = mobileConfig.getInitTrackArgs();
				configs[7] = mobileConfig.getMaxAmplitude();
				
				return configs;
			}
		}
		else
		{
			return null;
		}
	}
	
    //取得DovilaConfig版本
    public static String getVersion()
    {
        return "V1.00.00.B1172";
    }
	
    /**
     * 采用反射机制，调用指定的类以实现外部调用 DovilaApi的操作
     * @param cv 指定实现直接调用DovilaAPI的接口类
     */
    public static void enableReflection(Class cv)
    {
    	// Afterwards every apply helper looks up its method by name with getDeclaredMethod, which
    	// does not see inherited methods, so cv must declare each one itself. The Class object is
    	// passed as the invoke receiver.
    	bReflect = true;
    	clsObject = cv;
    }
    
    public static void disableReflection()
    {
    	bReflect = false;
    	clsObject = null;
    }
    
    public static String getConfigVersion(Context context)
    {
		// Reads only the mode-0 asset and returns the handler's version attribute; concatenating
		// with an empty string turns a missing version into the text null.
		AssetManager assetMgr = context.getAssets();
		XMLReader xmlReader = null;
		try 
		{		
			//创建一个SAXParserFactory对象      
			SAXParserFactory spf = SAXParserFactory.newInstance();       
			//解析器生成一个对象          
			SAXParser sp = spf.newSAXParser();
			//解析器生成一个对象XMLReader                     
			xmlReader = sp.getXMLReader();  
			//创建自定义的一个handler          
			MobileConfigHandler configHandler = new MobileConfigHandler();         
			//让解析器与handler联系起来      
			xmlReader.setContentHandler(configHandler);   
			//解析XML  
			InputStream in = assetMgr.open("VI/mobileConfig3675.xml");
			xmlReader.parse(new InputSource(in));
			
			return configHandler.getVersion() + "";
		} 
		catch (Throwable ee) 
		{ 
			throw rethrow(ee);
		}
    }
    
    // 从XML字符串加载配置，immediate为true时立即应用
    public static void loadConfigFromXml(String configXml, int mode, Context context)
    {
    	// Parses caller-supplied XML instead of an asset and replaces the cached config for mode 0
    	// or mode 3, which later autoConfig calls reuse. mMode is set to the given mode even for
    	// other values, where nothing is cached. When the matched entry's immediate text is
    	// exactly true, autoConfig runs at once and its return code is discarded.
    	XMLReader xmlReader = null;
		try 
		{		
			//创建一个SAXParserFactory对象      
			SAXParserFactory spf = SAXParserFactory.newInstance();       
			//解析器生成一个对象          
			SAXParser sp = spf.newSAXParser();
			//解析器生成一个对象XMLReader                     
			xmlReader = sp.getXMLReader();  
			//创建自定义的一个handler          
			MobileConfigHandler configHandler = new MobileConfigHandler();         
			//让解析器与handler联系起来      
			xmlReader.setContentHandler(configHandler);   
			//解析XML  
			StringReader sr = new StringReader(configXml);
			xmlReader.parse(new InputSource(sr));
			mMode = mode;
			if (mMode == 0)
			{
				mobileConfig3675 = configHandler.getMobileConfig();
				if (mobileConfig3675 != null && mobileConfig3675.getImmediate().equals("true"))
				{
					autoConfig(mode, context);
				}
			}	
			else if (mMode == 3)
			{
				
				mobileConfig14700 = configHandler.getMobileConfig();
				if (mobileConfig14700 != null && mobileConfig14700.getImmediate().equals("true"))
				{
					autoConfig(mode, context);
				}	
			}
		} 
		catch (Throwable ee) 
		{ 
			throw rethrow(ee);
		}
    }
    
    private static boolean applyMinAmplitude(int minAmplitude)
    {
		// Returns false only when the call or the reflective lookup throws an Exception; otherwise
		// true.
		try 
    	{
    		if (!bReflect)
    		{
    			DovilaApi.setMinAvailableAmplitude(minAmplitude);
    		}
    		else if (bReflect)
    		{
				// The int argument is autoboxed for invoke, and the lookup needs a declared method
				// with exactly one int parameter.
				Method setMinAvailableAmplitude = clsObject.getDeclaredMethod("setMinAvailableAmplitude", new Class[]{int.class});
				setMinAvailableAmplitude.invoke(clsObject, minAmplitude);										
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    
    private static boolean applyPcmBuffer(int pcmBufferSize)
    {
		// Sets the size, then calls uninitAudio followed by initAudio. An exception in any of the
		// three calls returns false, and calls already made are not undone.
		try 
    	{
    		if (!bReflect)
    		{
    			DovilaApi.setInitBufferArgs(pcmBufferSize);
    			
    			DovilaApi.uninitAudio();
    			DovilaApi.initAudio();
    		}
    		else if (bReflect)
    		{
				// 设置PCM buffer的大小
				Method setInitBufferArgs = clsObject.getDeclaredMethod("setInitBufferArgs", new Class[]{int.class});
				setInitBufferArgs.invoke(clsObject, pcmBufferSize);
									
				Method uninitAudio = clsObject.getDeclaredMethod("uninitAudio", new Class[]{});
				uninitAudio.invoke(clsObject);
				
				Method initAudio = clsObject.getDeclaredMethod("initAudio", new Class[]{});
				initAudio.invoke(clsObject);
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
    }
    
    private static boolean applySampleRate(int sampleRate)
    {		
		try 
    	{
			if (!bReflect)
			{
				// 变更采样率
				DovilaApi.changeSampleRate(sampleRate);
			}
			else if (bReflect)
    		{
				Method changeSampleRate = clsObject.getDeclaredMethod("changeSampleRate", new Class[]{int.class});
				changeSampleRate.invoke(clsObject, sampleRate);
    		}
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }

    private static boolean applyResponseDelay(int responseDelay)
    {
    	// Builds a 7-byte command frame and sends it with transCommand into a 7-byte reply buffer;
    	// it succeeds only when transCommand returns a positive value. Bytes 5 and 6 carry the
    	// delay's high and low byte: 300 gives 0x01 and 0x2C, 100 gives 0 and 0x64.
    	System.out.println("call setResponseDelay(" + responseDelay + ")");
    	
		try 
    	{
			// 设置应答时间
			int errCode = 0;
			byte buf[] = new byte[7];

			byte[] buf2 = new byte[7];

			buf[0] = (byte) 0xf0;
			buf[1] = (byte) 0xc6;
			buf[2] = 0x00;
			buf[3] = 0x00;
			buf[4] = (byte) 2;

			int waitTime = responseDelay;

			// Both branches give the same bytes for 0 to 254. For a negative delay such as -1, the
			// first branch keeps byte 5 at 0 and byte 6 becomes 0xFF.
			if (waitTime < 255)
			{
				buf[5] = 0;
				buf[6] = (byte) (waitTime & 0xFF);
			}
			else
			{
				buf[5] = (byte) ((waitTime >> 8) & 0xFF);
				buf[6] = (byte) (waitTime & 0xFF);
			}
			
			if (!bReflect)
    		{
				errCode = DovilaApi.transCommand(buf, buf.length, buf2);
    		}
			else if (bReflect)
    		{
				Method transCommand = clsObject.getDeclaredMethod("transCommand", new Class[]{byte[].class, int.class, byte[].class});
				// The cast expects the reflected transCommand to return an int, which invoke boxes
				// as an Integer.
				errCode = (Integer)transCommand.invoke(clsObject, buf, buf.length, buf2);	
    		}
			
			if (errCode > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
    }
    
    private static boolean applyTimeout(int timeout)
    {
		try 
    	{
    		if (!bReflect)
    		{
    			DovilaApi.setTimeOut(timeout);
    		}
    		else if (bReflect)
    		{
				// 设置超时时间
				Method setTimeOut = clsObject.getDeclaredMethod("setTimeOut", new Class[]{int.class});
				setTimeOut.invoke(clsObject, timeout);
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    
    private static boolean applyPlayDelay(int playDelay)
    {
		try 
    	{
    		if (!bReflect)
    		{
    			DovilaApi.setPlayDelay(playDelay);
    		}
    		else if (bReflect)
    		{
				// 设置播放延时时间
				Method setPlayDelay = clsObject.getDeclaredMethod("setPlayDelay", new Class[]{int.class});
				setPlayDelay.invoke(clsObject, playDelay);
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    
    private static boolean applyInitTrackArgs(int initBufferArgs)
    {
		// Works like applyPcmBuffer but sets the track buffer size before restarting audio.
		try 
    	{
    		if (!bReflect)
    		{
    			// 设置板子上buffer的大小
    			DovilaApi.setInitTrackBufferArgs(initBufferArgs);
    			
    			DovilaApi.uninitAudio();
    			DovilaApi.initAudio();
    		}
    		else if (bReflect)
    		{
				// 设置板子上buffer的大小
				Method setInitTrackBufferArgs = clsObject.getDeclaredMethod("setInitTrackBufferArgs", new Class[]{int.class});
				setInitTrackBufferArgs.invoke(clsObject, initBufferArgs);
									
				Method uninitAudio = clsObject.getDeclaredMethod("uninitAudio", new Class[]{});
				uninitAudio.invoke(clsObject);
				
				Method initAudio = clsObject.getDeclaredMethod("initAudio", new Class[]{});
				initAudio.invoke(clsObject);
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    
    private static boolean applyMaxAmplitude(int maxAmplitude)
    {
		try 
    	{
    		if (!bReflect)
    		{
    			// 设置最大回应幅度
    			DovilaApi.setMaxAmplitude(maxAmplitude);
    		}
    		else if (bReflect)
    		{
				// 设置最大回应幅度
				Method setMaxAmplitude = clsObject.getDeclaredMethod("setMaxAmplitude", new Class[]{int.class});
				setMaxAmplitude.invoke(clsObject, maxAmplitude);										
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    private static boolean applyPreLength(int preLength)
    {
		try 
    	{
    		if (!bReflect)
    		{
    			// 设置前导静音长度
    			DovilaApi.setPreLength(preLength);
    		}
    		else if (bReflect)
    		{
				// 设置前导静音长度
				Method setPreLength = clsObject.getDeclaredMethod("setPreLength", new Class[]{int.class});
				setPreLength.invoke(clsObject, preLength);
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    
    private static boolean applyEndLength(int endLength)
    {
		try 
    	{
    		if (!bReflect)
    		{
    			// 设置后续静音长度
    			DovilaApi.setEndLength(endLength);
    		}
    		else if (bReflect)
    		{
				// 设置后续静音长度
				Method setEndLength = clsObject.getDeclaredMethod("setEndLength", new Class[]{int.class});
				setEndLength.invoke(clsObject, endLength);
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		return true;
    }
    
    private static boolean applyResponsePreLength(int responsePreLength)
    {
    	// Sends the frame from buildResponsePreLengthFrame with a 260-byte reply buffer; returns
    	// true only when transCommand returns a positive value.
    	System.out.println("call setResponsePreLength(" + responsePreLength + ")");
    	// 设置前导静音长度
    	byte[] outBuffer = new byte[260];
		byte[] inBuffer = buildResponsePreLengthFrame(responsePreLength);
		
		int errCode = 0;
		
		try 
    	{
    		if (!bReflect)
    		{
    			errCode = DovilaApi.transCommand(inBuffer, inBuffer.length, outBuffer);
    		}
    		else if (bReflect)
    		{
				// 设置前导静音长度
				Method transCommand = clsObject.getDeclaredMethod("transCommand", new Class[]{byte[].class, int.class, byte[].class});
				errCode = (Integer)transCommand.invoke(clsObject, inBuffer, inBuffer.length, outBuffer);
        	} 		
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		}
		
		if (errCode > 0)
		{
			return true;
		}
		else
		{
			return false;
		}	
	}
	
	public static byte[] buildResponsePreLengthFrame(int preLength)
	{
		// Laid out like the response-delay frame except for the second byte. Bytes 5 and 6 hold
		// the value big-endian: 600 gives 0x02 and 0x58, and bits above 16 are dropped, so 70000
		// gives 0x11 and 0x70.
		byte[] outBuf = new byte[7];
		outBuf[0] = (byte)0xf0;
		outBuf[1] = (byte)0xc7;

		outBuf[2] = 0x00;
		outBuf[3] = 0x00;
		outBuf[4] = (byte)2;
		
		if (preLength < 255)
		{
			outBuf[5] = 0;
			outBuf[6] = (byte)(preLength & 0xFF);
		}
		else
		{
			outBuf[5] = (byte) ((preLength >> 8) & 0xFF);
			outBuf[6] = (byte)(preLength & 0xFF);
		}
		
		return outBuf;
	}
	
	public static byte[] buildResponseDelayFrame(int responseDelay)
	{
		// Produces the same bytes that applyResponseDelay assembles inline, so the two layouts
		// must change together.
		byte[] outBuf = new byte[7];
		outBuf[0] = (byte)0xf0;
		outBuf[1] = (byte)0xc6;

		outBuf[2] = 0x00;
		outBuf[3] = 0x00;
		outBuf[4] = (byte)2;
		
		if (responseDelay < 255)
		{
			outBuf[5] = 0;
			outBuf[6] = (byte)(responseDelay & 0xFF);
		}
		else
		{
			outBuf[5] = (byte) ((responseDelay >> 8) & 0xFF);
			outBuf[6] = (byte)(responseDelay & 0xFF);
		}
		
		return outBuf;
	}

	// 将数据打包成DSP允许的数据包格式
	public static byte[] wrapPayload(byte[] inBuffer)
	{
		// Prefixes a 5-byte header whose last byte is the payload length. A 3-byte payload yields
		// an 8-byte frame; because the length is cast to a byte, a 256-byte payload gets a length
		// byte of 0.
		byte[] outBuf = new byte[inBuffer.length + 5];
		outBuf[0] = (byte)0xf0;
		outBuf[1] = (byte)0xc3;

		outBuf[2] = 0x00;
		outBuf[3] = 0x00;
		outBuf[4] = (byte)inBuffer.length;
		
		for (int i = 0; i < inBuffer.length; i++)
		{
			outBuf[5 + i] = inBuffer[i];
		}
		
		return outBuf;
	}
	
	public static void main(String[] args)
	{
		System.out.print(0);
	}
	
	// 不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original Throwable is thrown as is, checked or not, and
		// never wrapped.
		throw (T) thrown;
	}
}
