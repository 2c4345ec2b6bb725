/*
 * Connects an app to an external device over the phone's audio channel and passes commands to it.
 * init stores the Context and loads a list of MobileConfig entries, from a local cache or from the
 * SDK's XML. connect and audioAutoFit find the device's PN through the standard DovilaSDKInterface
 * driver, trying baud code 3 and then 0. They pick or build the matching MobileConfig and turn it
 * into an AudioAgent through AgentUtil. The context, the config list and the agent are static, so
 * every instance shares them, and transCommand, cancel and disConnect all act on that one agent.
 * init must run first: the methods that need ctx return false while it is null.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import com.cylalix.audio.driver.D.DovilaSDKInterface;
import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.util.AgentUtil;
import com.cylalix.audio.manage.util.ConfigUtils;
import com.cylalix.audio.manage.util.MobileCfgHandler;
import com.cylalix.audio.manage.util.ReflectUtils;
import com.cylalix.audio.manage.util.Utils;
import com.cylalix.audio.manage.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

/**
 * All state lives in static fields, so any number of instances act as one manager, and
 * synchronized methods lock only their own instance.
 */
public class AudioManager<T,V,D> implements AudioManageInterface<Boolean,Context,Object> { 
	/***************************Private Data***************************/
	private static String TAG="AudioManager";
	/**
	 * The key under which ConfigUtils reads and writes the cached config list; loadMobileConfigs,
	 * downloadNetParams and audioAutoFit all use the same key.
	 */
	private static String MOBILECONFIGS = "mobileConfigs";
	//配置参数详情
	protected static List<MobileConfig> configList=null;
	//当前使用的音频代理
	protected static AudioAgent agent=null;
	//当前使用的上下文
	protected static Context ctx=null;
	//当前使用的最小能量值
	protected final static  int defaultAmp=3000;
	
	/**
	 * Holds the same text as the "A100071142" literal that audioAutoFit and getAllConfigs compare
	 * PNs against.
	 */
	protected final static String TY71142 = "A100071142";
	/**
	 * Holds the same text as the "A10071623" literal that audioAutoFit and getAllConfigs compare
	 * PNs against.
	 */
	protected final static String TY71623 = "A10071623";
	
	/**
	 * 初始化配置
	 * @param args 可能使用和扩展到到其他参数
	 * @return 初始化结果
	 */
	@Override
	public Boolean init(Context context, Object... args) {
		// Stored statically because the other methods check ctx for null to tell whether init has
		// run.
		ctx=context;
		
		//加载所有的参数配置
		configList=loadMobileConfigs(ctx);
		// A null list is only skipped when logging, and init still reports success.
		if(configList!=null){
			Log.d(TAG,"总共有"+configList.size()+"个配置");
			for(int i=0;i<configList.size();i++){
				Log.d(TAG,"配置"+i+":"+configList.get(i));
			}
		}

		return true;
	}

	/**
	 * 校验音频数据库中是否存在指定PN的参数值
	 * @param deviceType 设备的PN号
	 * @return 校验结果
	 */
	public boolean checkAudioParamsExistingState(String deviceType) {
		try{
			if(ctx==null){
				Log.d(TAG,"音频未初始化");
				return false;
			}
			
			// The local list shadows the static one, so this check reloads the list (usually from
			// the cache) without replacing configList.
			List<MobileConfig> configList=loadMobileConfigs(ctx);
			
			if(configList==null||configList.size()==0)
				return false;
			else{
				for(int i=0;i<configList.size();i++){
					MobileConfig mC=configList.get(i);
					// A null entry ends the search with false, even when a later entry would
					// match.
					if(mC==null){
						Log.d(TAG,"当前配置项为空");
						return false;
					}else{
						String currentPn=mC.getDeviceType();
						// The PN match ignores case, so "a10071623" finds an entry stored as
						// "A10071623".
						if(currentPn!=null&&currentPn.equalsIgnoreCase(deviceType))
							return true;
					}
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Merges a downloaded XML fragment into the configs. It returns false when init has not run,
	 * when the text is blank, when parsing fails or when the cache folder check fails.
	 */
	public boolean downloadNetParams(String params) {
		try {
			if (ctx == null) {
				Log.d(TAG, "音频SDK未初始化");
				return false;
			}

			if (configList != null && configList.size() != 0) {
				Log.d(TAG, "当前已有配置信息,准备更新成网络下载的参数");
			} else {
				Log.d(TAG, "当前无配置信息,准备保存网络下载的参数");
			}

			if (params == null || params.trim().length() == 0) {
				Log.d(TAG, "网络下载的参数为空，更新配置失败");
				return false;
			}

			// An XML document needs a single root, so a fragment such as
			// "<mobile>…</mobile><mobile>…</mobile>" is wrapped into one "<allConfigs>" document.
			params = "<allConfigs>" + params + "</allConfigs>";

			Log.d(TAG, "准备获取所有参数数据");
			// getBytes uses the platform's default charset, so the bytes follow that encoding, not
			// any encoding declared in the text.
			List<MobileConfig> allConfigs = getAllConfigs(new ByteArrayInputStream(params.getBytes()));

			if (allConfigs != null) {
				Log.d(TAG, "总共有" + allConfigs.size() + "个配置");
				for (int i = 0; i < allConfigs.size(); i++) {
					Log.d(TAG, "配置" + i + ":" + allConfigs.get(i));
				}
				// The in-memory list is replaced here, before the cache step.
				configList = allConfigs;
			} else {
				// A fragment that cannot be parsed leaves the list and the cache unchanged.
				Log.d(TAG, "网络下载的参数解析失败，更新配置失败");
				return false;
			}

			// 保存该参数值
			if (ConfigUtils.isCheckedDir(ctx)) {
				ConfigUtils.cacheConfig(ctx, allConfigs, MOBILECONFIGS);
			} else {
				// A failed folder check returns false, but configList has already been replaced,
				// so memory and cache now differ.
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * 音频资源初始化
	 */
	public boolean initAudioResource() {
		// Puts the audio path into a known idle state: volume at maximum, any agent released, and
		// the standard driver set up with decoding off and a command prefix, then uninitialised.
		try{
			Log.d(TAG,"准备初始化音频资源");
			//系统音量调至最大音量
			Utils.setStreamMusicToMax(ctx);
			//断开连接
			disConnect();
			//驱动层初始化任务
			DovilaSDKInterface.setEnableAmpDecode(false);
			DovilaSDKInterface.setTimeOut(3000);
			DovilaSDKInterface.setCmdPrefix(true);
			DovilaSDKInterface.uninitAudio();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * args[0], when given, is the PN to look up; with no args the PN is read from the device. Any
	 * exception inside makes the method return false.
	 */
	public boolean audioAutoFit(Object... args) {
		try{
			String targetPn = null;
			String[] probeResult = null;
			
			//首先断开连接
			disConnect();
			
			if(args!=null&&args.length>0){
				if(args.length>0){
					// A non-String first argument throws ClassCastException here, which the outer
					// catch turns into false.
					String pn = (String)args[0];
					Log.d(TAG,"传入的PN:"+pn);
					targetPn = pn;
				}else{
					Log.d(TAG,"接口调用入参不正确,连接失败");
					return false;
				}
			}else{
				//没有指定PN,需要从设备本身的PN获取
				Log.d(TAG,"未指定设备PN,准备尝试发送指令获取设备PN");
				// probeDeviceInfo always returns two slots, both null on failure, so slot 0 is the
				// field to test.
				probeResult = probeDeviceInfo();
				if(probeResult==null||probeResult.length!=2||probeResult[0]==null||probeResult[0].trim().length()<=0){
					Log.d(TAG,"获取设备PN失败，连接失败");
					return false;
				}
					
				targetPn = probeResult[0];
			}
			
			//加载设备的配置参数
			configList=loadMobileConfigs(ctx);
			if(configList==null){
				return false;
			}
			
			//判断搜索是否成功，不成功采用标准库进行设备搜索
			MobileConfig currentConfig = XmlUtil.getCurrentDeviceConfig(configList, targetPn);
			// No stored entry matches the PN, so a new entry is built from the probe result and
			// saved.
			if(currentConfig==null){
				//采用标准库进行设备搜索
				Log.d(TAG,"没有找到本机参数");
				// When the PN was already probed above, that result is reused and no second
				// probing round is sent.
				if(probeResult==null){
					Log.d(TAG,"准备通讯获取设备参数");
					probeResult = probeDeviceInfo();
					if(probeResult==null||probeResult.length!=2||probeResult[0]==null||probeResult[0].trim().length()<=0){
						Log.d(TAG,"查询设备信息失败");
						return false;
					}else{
						Log.d(TAG,"查询设备信息成功");
					}
					
				}
				else{
					Log.d(TAG,"准备设置查询PN成功时的参数");
				}
				
				String pn = probeResult[0];
				// Slot 1 holds "3" or "0", the baud code that worked, and it is stored in the new
				// entry. Slot 0 passed the checks above, so slot 1 is set as well.
				int baudrate = Integer.valueOf(probeResult[1]);
				//关闭标准库的驱动，接下来采用其他驱动模式
				DovilaSDKInterface.uninitAudio();
				
				if(pn==null||pn.equals("")){
					return false;
				}
				
				Log.d(TAG,"准备保存配置");
				MobileConfig mConfig=null;
				if(configList!=null){
					// The new entry takes the phone's manufacturer and model from Build and "n" in
					// every tuning field; only the PN and the baud code come from the device.
					mConfig=new MobileConfig();
					mConfig.deviceType = pn;
					
					mConfig.factory = Build.MANUFACTURER;
					mConfig.model = Build.MODEL;
					mConfig.MinAmplitude = "n";
					mConfig.PCMBuffer = "n";
					mConfig.SampleRate = "n";
					mConfig.ResponseDelayFir = "n";
					mConfig.Timeout = "n";
					mConfig.PlayDelay = "n";
					mConfig.InitTrackArgs = "n";
					mConfig._support_3675_only = "n";
					mConfig.MaxAmplitude = "n";
					mConfig.ResponseDelay = "n";
					mConfig.ResponsePreLength = "n";
					mConfig.PreLength = "n";
					mConfig.EndLength = "n";
					mConfig.immediate = "n";
					mConfig.setBaudrate(baudrate);
					
					// Each known PN selects its own driver, config and MobileConfig classes with
					// defaultSDK false. Any other PN falls to the D family with defaultSDK true.
					if (pn.equalsIgnoreCase("D20063240")) {						
						mConfig.setDefaultSDK(false);
						mConfig.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
					} else if (pn.equalsIgnoreCase("A10071623")) {
						mConfig.setDefaultSDK(false);
						mConfig.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
					} else if (pn.equalsIgnoreCase("P20071220")) {
						mConfig.setDefaultSDK(false);
						mConfig.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
					} else if (pn.equalsIgnoreCase("A100071142")) {
						mConfig.setDefaultSDK(false);
						mConfig.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
					} else if (pn.equalsIgnoreCase("D60063314")) {
						mConfig.setDefaultSDK(false);
						mConfig.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
					} else if (pn.equalsIgnoreCase("D100")) {
						mConfig.setDefaultSDK(false);
						mConfig.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
					} else {
						//追加默认的
						mConfig.setDefaultSDK(true);
						mConfig.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
					}
				}
				if(mConfig!=null){
					// Once the entry is added and cached, the next loadMobileConfigs returns it
					// from the cache, so a later call with this PN takes the matching branch.
					configList.add(mConfig);
					
					if(ConfigUtils.isCheckedDir(ctx)){
						ConfigUtils.cacheConfig(ctx, configList, MOBILECONFIGS);
						Log.d(TAG,"配置保存成功");
					}else{
						// A failed cache write is only logged; the driver is still set up and the
						// call counts as connected.
						Log.d(TAG,"配置保存失败");
					}
					//准备初始化驱动
					agent = AgentUtil.initDriver(mConfig, defaultAmp);
					//设置连接参数
					AgentUtil.setUpMobileConfig(agent);
					
					//只要是自动处理成功了，就属于连接成功
					return true;
				}else{
					Log.d(TAG,"配置信息生成失败");
					return false;
				}
			}
			else{
				// A stored entry matched, so the standard driver used for probing is shut down
				// before the entry's own driver starts with defaultAmp.
				DovilaSDKInterface.uninitAudio();
				//准备初始化驱动
				agent = AgentUtil.initDriver(currentConfig, defaultAmp);
				//设置连接参数
				AgentUtil.setUpMobileConfig(agent);
				
				//只要是自动处理成功了，就属于连接成功
				return true;
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 获取设备的PN
	 * @return [0]为设备PN，[1]为查询成功时的波特率编号；查询失败时两项均为null
	 */
	private static String[] probeDeviceInfo(){
		// Tries baud code 3 (logged as 14700) and then code 0 (logged as 3675), and returns the
		// first non-blank reply. For example, a reply of "A10071623" at code 3 gives
		// {"A10071623","3"}, and two blank replies give {null,null}. The driver is left running
		// for the caller to uninitialise.
		DovilaSDKInterface.setMinAvailableAmplitude(defaultAmp);
		
		String info=null;
		
		String[] result = new String[2];
		
		if(DovilaSDKInterface.changeBaudrate(3)){
			Log.e(TAG,"准备进行14700通讯:");
			info = AgentUtil.queryDeviceInfo();
			if(info==null||info.trim().length()==0){
				Log.d(TAG,"14700查询设备PN失败，准备进行3675波特率查询");
			}
			else{
				result[0] = info;
				result[1] = "3";
				return result;
			}
		}
		
		if(DovilaSDKInterface.changeBaudrate(0)){
			Log.e(TAG,"准备进行3675通讯:");
			info = AgentUtil.queryDeviceInfo();
			if(info==null||info.trim().length()==0){
				Log.d(TAG,"3675查询设备PN失败");
			}else{
				result[0] = info;
				result[1] = "0";
				return result;
			}	
		}
		
		return result;
	}

	/**
	 * 解析用的方法
	 * @param is xml输入流
	 * @return 始终为null
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public  static List<MobileConfig> pullParse(InputStream is) {
		// Walks the stream event by event. A "mobile" start tag opens a map, and Name and PhoneNo
		// text go into it. A "Person" end tag appends the map to a local list, and parse errors
		// are only printed.
		String TAG = "pullParse";
		Map<String, String> person = null;
		// 以下都是使用pull解析手机xml文件
		List configList = new ArrayList();

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						Log.d(TAG, "开始解析文件");
						break;
					case XmlPullParser.START_TAG:
						if ("mobile".equals(parser.getName())) {
							person = new HashMap();
						}
						if (person != null) {
							if ("Name".equals(parser.getName())) {
								person.put("Name", parser.nextText());
							}
							if ("PhoneNo".equals(parser.getName())) {
								person.put("PhoneNo", parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if ("Person".equals(parser.getName())) {
							configList.add(person);
							person = null;
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}

			Log.d(TAG, "文件解析完毕");

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	// 以下使用SAX解析xml
	public List<MobileConfig> getAllConfigs(InputStream is){
		try{
			//生成SAX解析器工厂
			SAXParserFactory spf = SAXParserFactory.newInstance();
			//禁止加载外部实体
			try {
				// Turning off external general and parameter entities keeps the parser from
				// loading content from outside the stream. A parser that rejects these features
				// keeps its defaults.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
				//解析器不支持时保持默认设置
			}

			//从工厂生成SAX解析器
			SAXParser sp = spf.newSAXParser();

			//从SAX解析器获取XML阅读器
			XMLReader xr = sp.getXMLReader();

			//为XML阅读器设置数据内容处理器
			MobileCfgHandler mobileHandler = new MobileCfgHandler();
			xr.setContentHandler(mobileHandler);
			// Any parse error falls to the catch below, and the method returns null, which
			// downloadNetParams treats as a failed parse.
			xr.parse(new InputSource(is));
			
			List<MobileConfig> configList = mobileHandler.getConfigList();
			if(configList!=null){
				for(int i=0;i<configList.size();i++)
				{
					MobileConfig mConfig=configList.get(i);
					//只适合于 VI,I,II,III,IV,V 这样的编号
					if (mConfig.getDeviceType().equalsIgnoreCase(
							"D20063240")) {
						// The known-PN branches leave defaultSDK as the handler set it; only the
						// final else sets it to true.
						mConfig.setTargetClass("com.cylalix.audio.driver.VI.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.VI.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.VI.MobileConfig");
					} else if (mConfig.getDeviceType().equalsIgnoreCase(
							"A10071623")) {
						mConfig.setTargetClass("com.cylalix.audio.driver.I.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.I.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.I.MobileConfig");
					} else if (mConfig.getDeviceType().equalsIgnoreCase(
							"P20071220")) {
						mConfig.setTargetClass("com.cylalix.audio.driver.II.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.II.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.II.MobileConfig");
					} else if (mConfig.getDeviceType().equalsIgnoreCase(
							"A100071142")) {
						mConfig.setTargetClass("com.cylalix.audio.driver.III.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.III.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.III.MobileConfig");
					} else if (mConfig.getDeviceType().equalsIgnoreCase(
							"D60063314")) {
						mConfig.setTargetClass("com.cylalix.audio.driver.IV.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.IV.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.IV.MobileConfig");
					} else if (mConfig.getDeviceType().equalsIgnoreCase(
							"D100")) {
						mConfig.setTargetClass("com.cylalix.audio.driver.V.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.V.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.V.MobileConfig");
					} else {
						// Any other PN is served by the default driver, as in audioAutoFit.
						mConfig.setDefaultSDK(true);
						mConfig.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
						mConfig.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
						mConfig.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
					}
				}
				
				//追加默认的
				MobileConfig mConfig = new MobileConfig(); 
				// A default entry with no device type is added after all the parsed ones; it is
				// not added when the handler returns no list.
				mConfig.setTargetClass("com.cylalix.audio.driver.D.DovilaSDKInterface");
				mConfig.setConfigClass("com.cylalix.audio.config.D.DovilaConfig");
				mConfig.setDefaultSDK(true);
				//设置公用的配置文件类
				mConfig.setMobileConfigClass("com.cylalix.audio.config.D.MobileConfig");
				configList.add(mConfig);
			}

			// Holds the parsed entries followed by the default entry, or null when the handler
			// gave no list.
			return configList;
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}

	//加载参数配置列表：优先读取本地缓存，否则从sdk配置文件生成并缓存
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static List<MobileConfig> loadMobileConfigs(Context context){
		List<MobileConfig> configList;
		// The cache wins whenever it holds a value, so once a list has been cached this method no
		// longer reads the SDK XML.
		Object cacheConfig = ConfigUtils.readConfig(context, MOBILECONFIGS);
		if(cacheConfig!=null){
			configList = (List<MobileConfig>)cacheConfig;
			Log.d(TAG,"已从本地库读取参数配置列表");
		}else{
			Log.d(TAG,"从sdk配置文件加载配置参数列表");
			//从sdk的xml文件获取相关参数对象
			List allConfigs = XmlUtil.getSDKConfig(context);

			//准备获取手机的配置信息
			configList = XmlUtil.getMobileConfigs(context,allConfigs);

			//保存默认的mobileConfig配置信息
			XmlUtil.addDefaultConfig(context,allConfigs,configList);

			//保存该参数值
			if(ConfigUtils.isCheckedDir(context))
				ConfigUtils.cacheConfig(context, configList, MOBILECONFIGS);
		}
		// Returns whatever the cache held, unchecked, or the list built from the SDK XML, which is
		// cached only when the folder check passes.
		return configList;
	}


	/**
	 * Clears any previous agent and the device parameters before searching, so a failed connect
	 * leaves no agent set. An empty-string target counts as null and starts the automatic search.
	 */
	@Override
	/**
	 * 连接设备
	 * @param target 当为null时，采用自动搜索模式; 当为PN号时，采用指定PN号的设备搜索
	 * @return 连接是否成功
	 */
	public synchronized boolean connect(Object target) {
		Log.d(TAG,"STEP connect");
		//最大化系统音量
		Utils.setStreamMusicToMax(ctx);
		//断开连接
		disConnect();
		//复位配置参数
		AgentUtil.resetDeviceParams(null);
		
		//一般情况，当target为null时，采用自动搜索模式；否则，采用指定查询模式
		return (target!=null&&!target.equals(""))?doConnect(target.toString()):doConnect(null);
	}
	
	/**
	 * 
	 * @param targetPn 指定设备PN号模式，该号为null时,采用用户默认的方式进行连接
	 * @return 连接是否成功
	 */
	protected boolean doConnect(String targetPn){
		// With a PN it only runs tryToConnect. Otherwise it probes with the standard driver at
		// code 3 and then code 0, and last tries the first stored entry's driver.
		Log.d(TAG,"STEP doConnect");
		
		//当连接指定PN号的设备时
		if(targetPn!=null){
			Utils.setStreamMusicToMax(ctx);
			return tryToConnect(targetPn,defaultAmp);
		}
		
		try{
			Log.d(TAG,"STEP 标准库查询");
			DovilaSDKInterface.setMinAvailableAmplitude(defaultAmp);
			//从14700开始进行查询
			if(DovilaSDKInterface.changeBaudrate(3)){
				Log.e(TAG,"STEP 14700:");
				//采用标准库进行设备搜索
				String pn = AgentUtil.queryDeviceInfo();
				DovilaSDKInterface.uninitAudio();
				// The minimum amplitude read from the standard driver after the query is handed to
				// the new driver in place of defaultAmp.
				if(tryToConnect(pn,DovilaSDKInterface.getMinAmplitude()))
					return true;
				else if(pn!=null&&!pn.equals("")){	
					MobileConfig currentConfig = XmlUtil.getDefaultDeviceConfig(configList, pn);
					if(currentConfig!=null){
						// Unlike tryToConnect, this fallback sets the agent without a
						// communication test once a default config is found for the PN.
						AudioAgent defaultAgent=new AudioAgent(currentConfig);
						defaultAgent.initDovilaSDK();
						defaultAgent.initAudio();
						agent=defaultAgent;
						return true;
					}
				}
			}
			
			if(DovilaSDKInterface.changeBaudrate(0)){
				Log.e(TAG,"STEP 3675:");
				//采用标准库进行设备搜索
				String pn = AgentUtil.queryDeviceInfo();
				DovilaSDKInterface.uninitAudio();
				if(tryToConnect(pn,DovilaSDKInterface.getMinAmplitude()))
					return true;
				else if(pn!=null&&!pn.equals("")){	
					MobileConfig currentConfig = XmlUtil.getDefaultDeviceConfig(configList, pn);
					if(currentConfig!=null){
						AudioAgent defaultAgent=new AudioAgent(currentConfig);
						defaultAgent.initDovilaSDK();
						defaultAgent.initAudio();
						agent=defaultAgent;
						return true;
					}
				}
			}
			
			//采用其他的驱动方式进行设备搜索
			Log.d(TAG,"STEP 其他库查询");
			DovilaSDKInterface.uninitAudio();
			Log.d(TAG, "采用其他驱动..");

			// This stage needs at least two entries and tries only the first one. With a shorter
			// list the method ends in false.
			if (configList != null && configList.size() >= 2) {

				MobileConfig mConfig = configList.get(0);

				if (mConfig == null) {
					return false;
				}

				//默认驱动不作为其他驱动使用
				if (mConfig.isDefaultSDK() == true) {
					// An entry flagged as the default driver is not used in this stage, so the
					// search ends here.
					return false;
				}

				//准备初始化驱动
				AudioAgent otherAgent = AgentUtil.initDriver(mConfig,defaultAmp);
				
				//查询设备信息
				String pn = AgentUtil.queryDeviceInfo(otherAgent);
				Log.d(TAG,"其他驱动查询设备信息:"+pn);
				Log.d(TAG, "当前驱动的设备信息:" + mConfig.getDeviceType());

				//开始判断是否通讯成功

				//先判断Pn是否是该驱动的
				if (mConfig.getDeviceType().equals(pn)) {
					agent = otherAgent;
					return true;
				}

				// A PN with no stored entry keeps this driver. A PN that has its own entry causes
				// this driver to be reset, and the PN is retried through tryToConnect.
				if (pn != null && !pn.equals("")) {
					//PN没有对应的参数配置时，继续采用该驱动
					MobileConfig currentConfig = XmlUtil.getCurrentDeviceConfig(configList, pn);
					if (currentConfig == null) {
						agent = otherAgent;
						return true;
					}
				}
					
				//重置
				AgentUtil.resetDeviceParams(otherAgent);
				otherAgent.uninitAudio();
				//采用默认的参数
				return tryToConnect(pn,defaultAmp);
			}	
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		
		return false;
	}
	
	/**
	 * 根据PN值，尝试获取当前的参数配置，并校验连接驱动的有效性
	 * @param pn PN值
	 * @param minAmp 最小能量值
	 * @return	连接是否成功
	 */
	protected boolean tryToConnect(String pn,int minAmp){
		// Sets agent only after doCommTest succeeds. A failed agent is reset and uninitialised, so
		// nothing half-initialised stays active. A null configList means no agent is built, and
		// the result is false.
		Log.d(TAG,"STEP tryToConnect");
		boolean result=false;
		if(pn==null||pn.equals(""))
			return false;
		
		AudioAgent currentAgent=null;
		//进行参数信息判断工作
		if(configList!=null){
			//判断是否存在该PN对应的参数
			MobileConfig currentConfig = XmlUtil.getCurrentDeviceConfig(configList, pn);
			if(currentConfig==null){
				Log.d(TAG, "没有找到本机参数");
				return false;
			}
			
			
			//获取到只读对象，准备进行操作
			currentAgent = AgentUtil.initDriver(currentConfig, minAmp);
		}
		
		// currentAgent stays null when configList is null, because no config could be looked up.
		if(currentAgent!=null){
			//进行通讯测试，声波交互
			result = AgentUtil.doCommTest(currentAgent);
			Log.d(TAG,"连接结果:"+result);
			if(result){
				//连接成功
				agent=currentAgent;
				//配置连接字串
				AgentUtil.setUpMobileConfig(agent);
			}else{
				//重置
				AgentUtil.resetDeviceParams(currentAgent);
				// Releasing the failed driver here lets the next probe or driver start from a
				// clean state.
				currentAgent.uninitAudio();
			}
			
			return result;
		}else{
			return false;
		}
	}

	@Override
	public synchronized boolean disConnect() {
		// No agent counts as already disconnected. When agent.disConnect fails, the agent stays
		// set and the method returns false.
		if(agent==null)
			return true;
			
			agent.resetParams();
			//回退到自动检测状态
			agent.setAutoCheck(true);
			if (agent.disConnect(ctx)) {
				//监听线程释放cpu资源
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// An interrupted sleep is only printed; the agent is still cleared and true is
					// returned.
					e.printStackTrace();
				}
				
				//资源置空
				agent=null;
				return true;
			} else {
				return false;
			}
	}

	@Override
	public synchronized int transCommand(byte[] cmd, int cmdLength,
								 byte[] buffer, long timeout) {
		// Passes the agent's return value through unchanged; -11 is the value returned when no
		// agent is set.
		if(agent!=null)
			return agent.transCommand(cmd,cmdLength,buffer,timeout);
		else{
			Log.d(TAG,"音频未初始化");
			return -11;
		}
	}

	@Override
	public boolean cancel() {
		// Resets the agent's driver with pauses between steps and sends the fixed cancel command.
		// A reply of at least two bytes counts as success.
		if(agent==null){
			Log.d(TAG,"音频未初始化");
			return false;
		}
		try{
			//首先发送取消指令，避免脏数据堆积
			
			//关闭滤波器
			agent.setEnableAmpDecode(false);
			// The decode time and timeout are set to zero before the driver restarts.
			agent.setMaxAmpDecodeTime(0);
			agent.setTimeOut(0);
			//驱动复位操作
			Thread.sleep(200);
			agent.uninitAudio();
			Thread.sleep(500);
			agent.initAudio();
			Thread.sleep(300);
			
			int result = 0; 
			byte[] bufData = new byte[300];
			//取消指令
			byte[] cance=new byte[]{(byte)240,(byte)191,0,0,0};
			// With i starting at 1 the loop sends the command exactly once; a larger start value
			// would add retries.
			int i=1;
			do{
				result=agent.transCommand(cance, cance.length,bufData, 300);
				
				if(result>=2)
					return true;
				
				i--;
			}while(i>0);
			
			//最后采用该方式进行取消操作
			agent.setCmdPrefix(false);
			// Second try without the command prefix and with a longer wait, 1000 in place of 300.
			result=agent.transCommand(cance, cance.length,bufData, 1000);
			if(result>=2)
				return true;
			else
				return false;

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			// The prefix is set back to true on every exit path, including success and exceptions,
			// so later commands use the default prefix.
			agent.setCmdPrefix(true);
		}
	}

	@SuppressWarnings({"rawtypes"})
    @Override
	public Object callMethod(Object[] args) {
		// args must hold exactly four slots: method name, target object, argument array and
		// parameter types. Wrong types throw and are caught, and null is returned.
		if (args == null || args.length != 4)
			return null;

		try {
			// 方法名称
			String methodName = (String) args[0];
			// 实体
			Object instance = args[1];
			// 参数值
			Object[] params = (Object[]) args[2];
			// 参数类型

			Class[] paramClasses = (Class[]) args[3];

			return ReflectUtils.callMethod(methodName, instance, params,
					paramClasses);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Does nothing when no agent is connected, so the setting does not carry over to an agent
	 * created later.
	 */
	public static void setCmdPrefix(boolean value){
		if(agent!=null){
			agent.setCmdPrefix(value);
		}
	}
}
