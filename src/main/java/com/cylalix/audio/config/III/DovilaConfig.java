/*
 * Loads per-device audio settings from XML assets for two modes (0 and 3) and pushes them into the
 * DovilaApi driver. loadConfig and getAllConfigInfo parse the mode's asset with
 * MobileConfigHandler, which keeps only entries whose model equals Build.MODEL. The auto-config
 * entry points then feed the chosen MobileConfig to doConfig or applyConfigQuick, which call one
 * apply* helper per field. Static state is shared across calls: the per-mode config caches,
 * currentMode and currentStatus, and a reflection switch that routes every apply* helper either to
 * DovilaApi or to same-named methods on a class set through setReflectTarget.
 */
package com.cylalix.audio.config.III;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.cylalix.audio.driver.core.III.DovilaApi;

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
	 * When true, each apply* helper looks up a same-named method on reflectTarget and invokes it
	 * instead of calling DovilaApi; set only by setReflectTarget and cleared by
	 * clearReflectTarget.
	 */
	private static boolean useReflection = false;

	/**
	 * Class whose declared methods are invoked when useReflection is true; if a looked-up method
	 * is not declared on it, the lookup throws and that helper returns false.
	 */
	private static Class reflectTarget = null;
	
	// -1 -- idle
	private static int currentStatus = -1;

	// current mode
	private static int currentMode = 0;

	/** 默认模式 **/
	public static final int DEFAULT_MODE = 1;

	// config for 3675
	private static MobileConfig config3675;

	// config for 14700
	private static MobileConfig config14700;

	/**
	 * 按模式加载MobileConfig 配置信息
	 * 
	 * @param mode
	 *            模式 0:3675， 3:14700
	 */
	public static MobileConfig loadConfig(int mode, Context context) {
		// Each call parses the asset afresh and overwrites the mode's cache. The result is the
		// handler's last entry matching Build.MODEL, or null when the asset has none. Any failure,
		// such as a missing asset or malformed XML, is rethrown unchanged through sneakyThrow
		// without a checked-exception declaration.
		try {
			AssetManager am = context.getAssets();
			if (mode == 0) {
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				MobileConfigHandler handler = new MobileConfigHandler();
				xmlReader.setContentHandler(handler);
				xmlReader
						.parse(new InputSource(am
								.open("III/mobileConfig3675.xml")));
				config3675 = handler.getConfig();
				return config3675;
			} else if (mode == 3) {
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				MobileConfigHandler handler = new MobileConfigHandler();
				xmlReader.setContentHandler(handler);
				xmlReader.parse(new InputSource(am
						.open("III/mobileConfig14700.xml")));
				config14700 = handler.getConfig();
				return config14700;
			} else {
				// Modes other than 0 and 3 have no asset, so the caller gets null and the caches
				// stay untouched.
				Log.d("DovilaConfig", "getConfigInfo finish...");
				return null;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 获取集合模式下配置信息
	 * 
	 * @param mode
	 *            模式 0:3675， 3:14700
	 */
	public static List getAllConfigInfo(int mode, Context context) {
		// Unlike loadConfig, this returns every mobile entry whose model matches Build.MODEL, in
		// document order, and leaves the caches untouched; an asset with no match yields an empty
		// list, and an unsupported mode yields null.
		try {
			AssetManager am = context.getAssets();
			if (mode == 0) {
				List configList;
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				MobileConfigHandler handler = new MobileConfigHandler();
				xmlReader.setContentHandler(handler);
				xmlReader.parse(new InputSource(am
						.open("III/mobileConfig3675.xml")));
				configList = handler.getAllConfigs();
				return configList;
			} else if (mode == 3) {
				List configList;
				SAXParserFactory saxParserFactory = SAXParserFactory
						.newInstance();
				SAXParser saxParser = saxParserFactory.newSAXParser();
				XMLReader xmlReader = saxParser.getXMLReader();
				MobileConfigHandler handler = new MobileConfigHandler();
				xmlReader.setContentHandler(handler);
				xmlReader.parse(new InputSource(am
						.open("III/mobileConfig14700.xml")));
				configList = handler.getAllConfigs();
				return configList;
			} else {
				Log.d("DovilaConfig", "getConfigInfo finish...");
				return null;
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Auto config function with responsePreLength and responseDelay.
	 * 
	 * @param mode
	 *            0:ulti3675 ,3:ulti14700
	 * @return
	 *         1：成功，-1：sdk错误，-2：模式错误，2：没有该配置
	 */
	public static int autoConfigFull(int mode, Context context) {

		// A cached config is reused, so one installed by parseAndAutoConfig takes precedence over
		// the asset; a cache still null because nothing matched earlier causes the asset to be
		// parsed again on every call.
		MobileConfig config = null;
		if (mode == 0) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (config3675 == null) {
				config = loadConfig(mode, context);
			} else {
				config = config3675;
			}
		} else if (mode == 3) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				config = loadConfig(mode, context);
			} else {
				config = config14700;
			}
		} else {
			// An unsupported mode resets the status to idle before anything else changes, so
			// currentMode keeps its previous value.
			currentStatus = -1;

			return -2;
		}

		// currentMode is recorded before any setting is applied, so it changes even when no config
		// is found and 2 is returned.
		currentMode = mode;

		// Commands sent during configuration use a 1000 timeout; the finally block always sets
		// 3000 afterwards, which also replaces any Timeout value the config applied.
		DovilaApi.setTimeOut(1000);
		try {
			if (config != null) {
				// currentStatus takes doConfig's result, 1 or -1; a NumberFormatException from a
				// non-numeric field is caught below and the method falls through to return 2.
				return currentStatus = doConfig(config);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DovilaApi.setTimeOut(3000);
		}

		// Reached when no config matched this device or when applying it threw.
		currentStatus = -1;
		return 2;

	}

	/**
	 * Auto config Parameters function without responsePreLength and
	 * responseDelay.
	 * 
	 * @param mode
	 *            0:ulti3675 ,3:ulti14700
	 * @return
	 *         1：成功，-1：sdk错误，-2：模式错误，2：没有该配置
	 */
	public static int autoConfigQuick(int mode, Context context) {

		// Mode check, cache lookup and timeout handling are the same as in autoConfigFull.
		MobileConfig config = null;
		if (mode == 0) {
			Log.d("DovilaConfig", "autoConfig 3675!");
			if (config3675 == null) {
				config = loadConfig(mode, context);
			} else {
				config = config3675;
			}
		} else if (mode == 3) {
			Log.d("DovilaConfig", "autoConfig 14700!");
			if (config14700 == null) {
				config = loadConfig(mode, context);
			} else {
				config = config14700;
			}
		} else {
			currentStatus = -1;
			return -2;
		}

		currentMode = mode;
		DovilaApi.setTimeOut(1000);
		try {
			if (config != null) {
				// Unlike autoConfigFull, the result is returned without being stored in
				// currentStatus, so a successful quick config leaves the status as it was.
				return applyConfigQuick(config);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			DovilaApi.setTimeOut(3000);
		}

		currentStatus = -1;
		return 2;

	}

	/**
	 * 如果XML中存在当前设备，使用Xml配置，先尝试14700模式，再尝试3675模式。
	 */
	public static int autoDetect(Context context) {

		String deviceName = Build.MODEL;
		// Mode 3 is tried first; its entry also carries the _support_3675_only flag that decides
		// whether mode 0 may be tried afterwards.
		MobileConfig config = loadConfig(3, context);
		boolean support3675only = false;
		if (config != null) {
			// A case-insensitive match on "s" enables the mode 0 fallback; without a mode 3 entry
			// for this device the flag stays false and mode 0 is never tried.
			support3675only = "s".equals(config.get_support_3675_only()
					.toLowerCase());
			// A sample rate of "n" means unset, so the SDK starts at 44100; otherwise the
			// configured number is used, e.g. "48000" gives 48000.
			DovilaApi.initSDK(3, "n".equals(config
					.getSampleRate()) ? 44100 : Integer.valueOf(config
					.getSampleRate()));
			// The mode 3 settings are applied only if the baud-rate switch succeeds; otherwise
			// control falls through to the mode 0 attempt.
			if (DovilaApi.changeBaudrate(3)) {
				currentMode = 3;
				return currentStatus = doConfig(config);
			}
		}

		// 尝试 3675 模式配置
		MobileConfig config3675Config = loadConfig(0, context);
		// Mode 0 is attempted only when the flag allowed it and its own entry gives an explicit
		// sample rate, since that value is passed straight to initSDK.
		if (support3675only && config3675Config != null
				&& !"n".equals(config3675Config.getSampleRate())) {
			DovilaApi.initSDK(0,
					Integer.valueOf(config3675Config.getSampleRate()));
			if (DovilaApi.changeBaudrate(0)) {

				currentMode = 0;
				return currentStatus = doConfig(config3675Config);
			}
		}

		// With neither mode usable, the SDK is reinitialized in mode 3 at 44100 and the status is
		// set to idle, leaving currentMode as it was.
		DovilaApi.initSDK(3, 44100);
		currentStatus = -1;
		return 2;
	}

	/**
	 * Applies fields in a fixed order, skipping any whose value is "n". The first helper that
	 * reports failure stops the run with -1 and leaves the earlier settings in place. Each value
	 * goes through Integer.valueOf, so a non-numeric field throws NumberFormatException out of
	 * this method.
	 */
	protected static int doConfig(MobileConfig config) {
		if (!config.getMinAmplitude().equals("n")) {
			if (!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
				return -1;
			}
		}

		// applyPcmBuffer and, further down, applyInitTrackArgs each tear down and reinitialize
		// audio as part of applying their value, so with both fields set audio is reinitialized
		// twice.
		if (!config.getPCMBuffer().equals("n")) {
			if (!applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()))) {
				return -1;
			}
		}

		if (!config.getSampleRate().equals("n")) {
			if (!applySampleRate(Integer.valueOf(config.getSampleRate())))
				return -1;

		}

		// ResponseDelayFir is sent through the same command as ResponseDelay, but only once, and
		// its result is checked.
		if (!config.getResponseDelayFir().equals("n")) {
			if (!applyResponseDelay(Integer
					.valueOf(config.getResponseDelayFir())))
				return -1;
		}

		if (!config.getTimeout().equals("n")) {
			if (!applyTimeout(Integer.valueOf(config.getTimeout())))
				return -1;
		}

		if (!config.getPlayDelay().equals("n")) {
			if (!applyPlayDelay(Integer.valueOf(config.getPlayDelay())))
				return -1;
		}

		if (!config.getInitTrackArgs().equals("n")) {
			if (!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs())))
				return -1;
		}

		if (!config.getMaxAmplitude().equals("n")) {
			if (!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude())))
				return -1;
		}

		if (!config.getPreLength().equals("n")) {
			if (!applyPreLength(Integer.valueOf(config.getPreLength())))
				return -1;
		}

		if (!config.getEndLength().equals("n")) {
			if (!applyEndLength(Integer.valueOf(config.getEndLength())))
				return -1;
		}

		buildFrame(new byte[] {});
		// 响应延时与响应前导长度指令各发送两次
		for (int i = 0; i < 2; i++) {

			// The results of these two helpers are not checked, so they never cause -1; each is
			// skipped when its field is "n".
			if (!config.getResponseDelay().equals("n"))
				applyResponseDelay(Integer.valueOf(config.getResponseDelay()));

			if (!config.getResponsePreLength().equals("n"))
				applyResponsePreLength(Integer.valueOf(config
						.getResponsePreLength()));
		}

		return 1;
	}

	/**
	 * 快速配置参数，不含响应延时与响应前导长度
	 * 
	 * @param config
	 * @return 1、成功，-1、失败
	 */
	protected static int applyConfigQuick(MobileConfig config) {

		// Uses the same order and skip/abort rules as doConfig, minus ResponseDelayFir and the two
		// response commands, so no helper called here uses transCommand.
		if (!config.getMinAmplitude().equals("n")) {
			if (!applyMinAmplitude(Integer.valueOf(config.getMinAmplitude()))) {
				return -1;
			}
		}

		if (!config.getPCMBuffer().equals("n")) {
			if (!applyPcmBuffer(Integer.valueOf(config.getPCMBuffer()))) {
				return -1;
			}
		}

		if (!config.getSampleRate().equals("n")) {
			if (!applySampleRate(Integer.valueOf(config.getSampleRate())))
				return -1;

		}

		if (!config.getTimeout().equals("n")) {
			if (!applyTimeout(Integer.valueOf(config.getTimeout())))
				return -1;
		}

		if (!config.getPlayDelay().equals("n")) {
			if (!applyPlayDelay(Integer.valueOf(config.getPlayDelay())))
				return -1;
		}

		if (!config.getInitTrackArgs().equals("n")) {
			if (!applyInitTrackArgs(Integer.valueOf(config.getInitTrackArgs())))
				return -1;
		}

		if (!config.getMaxAmplitude().equals("n")) {
			if (!applyMaxAmplitude(Integer.valueOf(config.getMaxAmplitude())))
				return -1;
		}

		if (!config.getPreLength().equals("n")) {
			if (!applyPreLength(Integer.valueOf(config.getPreLength())))
				return -1;
		}

		if (!config.getEndLength().equals("n")) {
			if (!applyEndLength(Integer.valueOf(config.getEndLength())))
				return -1;
		}

		return 1;
	}

	/**
	 * 读取已经设置的参数值
	 */
	public static String[] getConfigValues(Context context) {

		// Values are returned only after autoConfigFull or autoDetect stored a result other than
		// -1. The asset for currentMode is parsed again rather than read from the cache, so values
		// from parseAndAutoConfig are not reflected. The array follows doConfig's first eight
		// fields, with "n" for unset ones, and any mode other than 0 reads the mode 3 asset.
		if (currentStatus != -1) {
			if (currentMode == 0) {
				// 3675
				MobileConfig config = loadConfig(0, context);
				return new String[] { config.getMinAmplitude(),
						config.getPCMBuffer(), config.getSampleRate(),
						config.getResponseDelayFir(), config.getTimeout(),
						config.getPlayDelay(), config.getInitTrackArgs(),
						config.getMaxAmplitude() };

			} else {
				MobileConfig config = loadConfig(3, context);
				return new String[] { config.getMinAmplitude(),
						config.getPCMBuffer(), config.getSampleRate(),
						config.getResponseDelayFir(), config.getTimeout(),
						config.getPlayDelay(), config.getInitTrackArgs(),
						config.getMaxAmplitude() };
			}

		}
		return null;
	}

	/**
	 * 读取文件中 xml对应的版本号
	 */
	public static String readVersion(Context context) {
		// The version always comes from the mode 0 asset; if it holds no version element, the
		// concatenation yields the string "null".
		try {
			AssetManager am = context.getAssets();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			MobileConfigHandler handler = new MobileConfigHandler();
			xmlReader.setContentHandler(handler);
			xmlReader
					.parse(new InputSource(am.open("III/mobileConfig3675.xml")));
			String version = "" + handler.getVersion();
			return version;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * 解析传入的xml配置，若配置要求立即生效则自动配置
	 */
	public static void parseAndAutoConfig(String xmlContent, int mode,
			Context context) {
		try {
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader xmlReader = saxParser.getXMLReader();
			// 不解析外部实体
			xmlReader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					// Returning empty input for every entity means DTDs and entities referenced by
					// the supplied XML are never fetched.
					return new InputSource(new StringReader(""));
				}
			});
			MobileConfigHandler handler = new MobileConfigHandler();
			xmlReader.setContentHandler(handler);
			StringReader src = new StringReader(xmlContent);
			xmlReader.parse(new InputSource(src));
			// currentMode is set even for modes other than 0 and 3, which otherwise do nothing
			// here.
			currentMode = mode;
			if (mode == 0) {
				// The cache is replaced even with null when the XML has no entry for this device,
				// so the next autoConfig call for this mode parses the asset again.
				config3675 = handler.getConfig();
				if (config3675 != null
						&& config3675.getImmediate().equals("true")) {
					// autoConfigFull finds the cache just filled and applies it instead of the
					// asset.
					autoConfigFull(mode, context);
				}
			} else if (mode == 3) {
				config14700 = handler.getConfig();
				if (config14700 != null
						&& config14700.getImmediate().equals("true")) {
					autoConfigFull(mode, context);
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

	}

	/**
	 * 读取版本号
	 */
	public static String getVersion() {
		return "V1.00.00.B1172";
	}

	/**
	 * 使用Android反射机制
	 * 
	 * @param reflectTarget
	 */
	public static void setReflectTarget(Class reflectTarget) {
		// The class is not checked here; a missing method only surfaces later as a false return
		// from the helper that needs it.
		DovilaConfig.useReflection = true;
		DovilaConfig.reflectTarget = reflectTarget;
	}

	/**
	 * 清除Android反射设置
	 */
	public static void clearReflectTarget() {
		useReflection = false;
		reflectTarget = null;
	}

	/**
	 * 设置最小合法振幅值
	 * 
	 * @param value
	 * @return 设置成功，返回true，失败，返回false
	 */
	private static boolean applyMinAmplitude(int value) {
		// Any exception, including a failed reflective lookup or one wrapped by invoke, is printed
		// and turned into false, which makes doConfig return -1.
		try {
			if (useReflection == false) {
				DovilaApi.setMinAvailableAmplitude(value);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod(
						"setMinAvailableAmplitude", new Class<?>[] { int.class });
				// invoke ignores the receiver for static methods, so passing the Class object
				// works only when the target method is static; the same holds for every reflective
				// call below.
				method.invoke(reflectTarget, new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 初始化后PCM缓冲区
	 * 
	 * @param value
	 * @return 操作成功，返回true
	 */
	private static boolean applyPcmBuffer(int value) {
		// The new buffer value is followed by uninitAudio and then initAudio, so it takes effect
		// through a fresh audio setup; if initAudio fails after uninitAudio succeeded, false is
		// returned with audio left uninitialized.
		try {
			if (useReflection == false) {
				DovilaApi.setInitBufferArgs(value);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod(
						"setInitBufferArgs", new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { value });
				method = reflectTarget.getDeclaredMethod("uninitAudio",
						new Class<?>[] {});
				method.invoke(reflectTarget, new Object[] {});
				method = reflectTarget.getDeclaredMethod("initAudio",
						new Class<?>[] {});
				method.invoke(reflectTarget, new Object[] {});

			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 修改采样率
	 * 
	 * @param sampleRate
	 *            采样率
	 * @return 操作成功，返回true
	 */
	private static boolean applySampleRate(int sampleRate) {
		try {
			if (useReflection == false) {
				DovilaApi.changeSampleRate(sampleRate);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod(
						"changeSampleRate", new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { Integer
						.valueOf(sampleRate) });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送设置响应延时的指令
	 * 
	 * @param fir
	 *            延时时间
	 * @return 指令发送成功，返回true
	 */
	private static boolean applyResponseDelay(int fir) {
		System.out.println("call setResponseDelay(" + fir + ")");
		int count = 0;
		try {
			byte[] command = new byte[7];
			byte[] receive = new byte[7];
			command[0] = (byte) 0xf0;
			command[1] = (byte) 0xc6;
			command[2] = (byte) 0x00;
			command[3] = (byte) 0x00;
			command[4] = (byte) 0x02;
			// The value goes big-endian into bytes 5 and 6. Below 255 the high byte is 0;
			// otherwise it is split, e.g. 300 gives 0x01 and 0x2C. Only the low 16 bits survive.
			if (fir < 255) {
				command[5] = 0;
				command[6] = (byte) fir;
			} else {
				command[5] = (byte) ((byte) 0xff & (fir >> 8));
				command[6] = (byte) (0xFF & fir);
			}
			if (useReflection == false) {
				// Success means transCommand returned a positive count; the reply bytes in receive
				// are not inspected.
				count = DovilaApi.transCommand(command, command.length, receive);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod("transCommand",
						new Class<?>[] { byte[].class, int.class, byte[].class });
				count = ((Integer) method.invoke(reflectTarget, new Object[] {
						command, command.length, receive })).intValue();
			}

			if (count <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 设置发送命令响应超时时间
	 * 
	 * @param value
	 *            超时时间
	 * @return 操作成功，返回true
	 */
	private static boolean applyTimeout(int value) {
		try {
			if (useReflection == false) {
				// Inside autoConfigFull and autoConfigQuick, this value lasts only until their
				// finally block resets the timeout to 3000.
				DovilaApi.setTimeOut(value);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod("setTimeOut",
						new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 设置播放时前置延时
	 * 
	 * @param value
	 * @return 操作成功，返回true
	 */
	private static boolean applyPlayDelay(int value) {
		try {
			if (useReflection == false) {
				DovilaApi.setPlayDelay(value);
			} else {
				Method method = reflectTarget.getDeclaredMethod("setPlayDelay",
						new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 设置初始化后声音缓冲区大小
	 * 
	 * @param value
	 * @return 操作成功，返回true
	 */
	private static boolean applyInitTrackArgs(int value) {
		// Like applyPcmBuffer, the new value is followed by an audio teardown and
		// reinitialization.
		try {
			if (useReflection == false) {
				DovilaApi.setInitTrackBufferArgs(value);
				DovilaApi.uninitAudio();
				DovilaApi.initAudio();
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod(
						"setInitTrackBufferArgs", new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { value });
				method = reflectTarget.getDeclaredMethod("uninitAudio",
						new Class<?>[] {});
				method.invoke(reflectTarget, new Object[] {});
				method = reflectTarget.getDeclaredMethod("initAudio",
						new Class<?>[] {});
				method.invoke(reflectTarget, new Object[] {});
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 设置最大合法振幅值
	 * 
	 * @param maxAmplitude
	 *            最大振幅值
	 * @return 返回设置成功为true
	 */
	private static boolean applyMaxAmplitude(int maxAmplitude) {
		try {
			if (useReflection == false) {
				DovilaApi.setMaxAmplitude(maxAmplitude);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod(
						"setMaxAmplitude", new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { maxAmplitude });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 各端发送命令前长度补齐
	 * 
	 * @param value
	 * @return 成功返回true
	 */
	private static boolean applyPreLength(int value) {
		try {
			if (useReflection == false) {
				DovilaApi.setPreLength(value);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod("setPreLength",
						new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 各端发送命令后长度补齐
	 * 
	 * @param value
	 * @return 成功返回true
	 */
	private static boolean applyEndLength(int value) {
		try {
			if (useReflection == false) {
				DovilaApi.setEndLength(value);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod("setEndLength",
						new Class<?>[] { int.class });
				method.invoke(reflectTarget, new Object[] { value });
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 发送设置响应前导长度的指令
	 * 
	 * @param len
	 * @return 指令发送成功，返回true
	 */
	private static boolean applyResponsePreLength(int len) {
		System.out.println("call setResponsePreLength(" + len + ")");
		int count = 0;
		// The reply buffer is 260 bytes here, against 7 in applyResponseDelay; only the returned
		// count is checked.
		byte[] receive = new byte[260];
		byte[] command = DovilaConfig.buildResponsePreLengthCommand(len);
		try {
			if (useReflection == false) {
				count = DovilaApi.transCommand(command, command.length, receive);
			} else if (useReflection == true) {
				Method method = reflectTarget.getDeclaredMethod("transCommand",
						new Class<?>[] { byte[].class, int.class, byte[].class });
				count = ((Integer) method.invoke(reflectTarget, new Object[] {
						command, command.length, receive })).intValue();
			}
			if (count <= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when an exception was caught.
		return false;
	}

	/**
	 * Same 7-byte layout and length encoding as buildResponseDelayCommand, differing only in byte
	 * 1; len 100 puts 0 in byte 5 and 100 in byte 6.
	 */
	public static byte[] buildResponsePreLengthCommand(int len) {
		byte[] command = new byte[7];
		command[0] = (byte) 0xf0;
		command[1] = (byte) 0xc7;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;
		command[4] = (byte) 0x02;
		if (len < 255) {
			command[5] = 0;
			command[6] = (byte) len;
		} else {
			command[5] = (byte) ((byte) 0xff & (len >> 8));
			command[6] = (byte) (0xFF & len);
		}
		return command;
	}

	/**
	 * Produces the same bytes that applyResponseDelay assembles inline for the same argument.
	 */
	public static byte[] buildResponseDelayCommand(int fir) {
		byte[] command = new byte[7];
		command[0] = (byte) 0xf0;
		command[1] = (byte) 0xc6;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;
		command[4] = (byte) 0x02;
		if (fir < 255) {
			command[5] = 0;
			command[6] = (byte) fir;
		} else {
			command[5] = (byte) ((byte) 0xff & (fir >> 8));
			command[6] = (byte) (0xFF & fir);
		}
		return command;
	}

	/**
	 * Byte 4 holds the payload length truncated to 8 bits, so a 300-byte payload is labelled 44
	 * while all 300 bytes are still copied after the 5-byte header; an empty payload yields the
	 * header alone.
	 */
	public static byte[] buildFrame(byte[] content) {
		byte[] command = new byte[5 + content.length];
		command[0] = (byte) 0xf0;
		command[1] = (byte) 0xc3;
		command[2] = (byte) 0x00;
		command[3] = (byte) 0x00;
		command[4] = (byte) content.length;

		for (int i = 0; i < content.length; i++) {
			command[5 + i] = content[i];
		}

		return command;
	}

	public static void main(String[] args) {
		System.out.print(0 / 2);
	}

	/**
	 * 不声明受检异常地重新抛出
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so callers need not declare checked
		// exceptions; the erased cast does nothing at run time, and the original throwable is
		// thrown unchanged. The RuntimeException return type only lets callers write throw
		// sneakyThrow(t), so the compiler sees the branch end.
		throw (T) thrown;
	}

}
