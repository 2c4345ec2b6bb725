/*
 * Wraps a driver chosen at run time. The constructor loads three classes named by a MobileConfig,
 * creates an instance of the config class and copies the given properties into it. Every other
 * method forwards a call to ReflectUtils.callMethod by method name, argument values and parameter
 * types. Most calls go to the target class; doConfig goes to the config class. doConfig and
 * transCommand both end by setting the timeout back to 3000, so an earlier setTimeOut value does
 * not survive them.
 */
package com.cylalix.audio.manage;

import android.content.Context;
import android.util.Log;

import com.cylalix.audio.manage.model.MobileConfig;
import com.cylalix.audio.manage.util.BeanUtil;
import com.cylalix.audio.manage.util.ReflectUtils;

public class AudioAgent {

	/**
	 * Class loaded from getConfigClass; in this class only doConfig calls into it.
	 */
	private Class<?> configClass = null;

	/**
	 * Target of every reflective call except doConfig.
	 */
	private Class<?> targetClass = null;

	private Class<?> mobileConfigClass = null;

	/**
	 * Instance of mobileConfigClass that holds the copied settings; it is passed as the single
	 * argument of doConfig.
	 */
	private Object mobileConfig = null;

	/**
	 * Each checked failure is printed and swallowed. A class name that does not load leaves its
	 * field and every later field null, and the object is still created.
	 */
	public AudioAgent(MobileConfig mobileConfig) {
		try {
			configClass = Class.forName(mobileConfig.getConfigClass());
			targetClass = Class.forName(mobileConfig.getTargetClass());
			mobileConfigClass = Class.forName(mobileConfig
					.getMobileConfigClass());
			this.mobileConfig = Class.forName(mobileConfig
					.getMobileConfigClass()).newInstance();
			// Copies from the caller's MobileConfig into the newly created instance, which may be
			// of a different class.
			BeanUtil.copyProperties(this.mobileConfig, mobileConfig);
			Thread.sleep(100);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void initDovilaSDK() {
		Log.d("AudioAgent", "call initDovilaSDK");
		ReflectUtils.callMethod("initDovilaSDK", targetClass, new Object[0]);
	}

	/**
	 * The int parameter types select the target's (int, int) overload.
	 */
	public void initSDK(int pcmBuffer, int sampleRate) {
		Log.d("AudioAgent", "call initDovilaSDK");
		ReflectUtils.callMethod("initSDK", targetClass, new Object[] {
				pcmBuffer, sampleRate }, int.class, int.class);
	}

	/**
	 * 设置参数
	 */
	public boolean doConfig() {
		try {
			// The result is read through its string form, so an Integer 1 and a String "1" both
			// count as success. Any other number gives false, and a non-numeric result throws
			// NumberFormatException, which the catch below turns into false.
			Object result = ReflectUtils.callMethod("doConfig", configClass,
					new Object[] { mobileConfig }, mobileConfigClass);
			if (result != null
					&& Integer.valueOf(String.valueOf(result)).intValue() == 1) {
				Log.d("AudioAgent", "参数配置成功");
				Log.d("AudioAgent", "参数:" + mobileConfig.toString());
				return true;
			} else {
				Log.d("AudioAgent", "参数配置失败");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			// Runs after success, failure and exception alike.
			setTimeOut(3000);
		}

	}

	/**
	 * ctx is not used; audio is released on the target class and the result is always true.
	 */
	public boolean disConnect(Context ctx) {
		Log.d("AudioAgent", "call initDovilaSDK");
		uninitAudio();
		return true;
	}

	/**
	 * Synchronized so that one command and its temporary timeout do not interleave with another on
	 * this agent. Returns -3 when the call throws or returns null, because unboxing null throws
	 * and is caught.
	 */
	public synchronized int transCommand(byte[] sendData, int uiTime,
			byte[] retData, long l) {
		Log.d("AudioAgent", "call transCommand");
		int result = -3;
		try {
			// l is narrowed to int, so values above Integer.MAX_VALUE wrap. For example, l = 5000
			// sets a 5000 timeout for this command only, and the finally block restores 3000.
			setTimeOut((int) l);
			Object res = ReflectUtils.callMethod("transCommand", targetClass,
					new Object[] { sendData, uiTime, retData }, byte[].class,
					int.class, byte[].class);
			result = (Integer) res;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			setTimeOut(3000);
		}
		return result;
	}

	public void setAutoCheck(boolean flag) {
		ReflectUtils.callMethod("setAutoCheck", targetClass,
				new Object[] { flag }, boolean.class);
	}

	public void initAudio() {
		ReflectUtils.callMethod("initAudio", targetClass, new Object[0]);
	}

	public void uninitAudio() {
		ReflectUtils.callMethod("uninitAudio", targetClass, new Object[0]);
	}

	public void setCmdPrefix(boolean bStatus) {
		ReflectUtils.callMethod("setCmdPrefix", targetClass,
				new Object[] { bStatus }, boolean.class);
	}

	public void setTimeOut(int uiTimeOut) {
		ReflectUtils.callMethod("setTimeOut", targetClass,
				new Object[] { uiTimeOut }, int.class);
	}

	public void changeBaudrate(int baudrate) {
		ReflectUtils.callMethod("changeBaudrate", targetClass,
				new Object[] { baudrate }, int.class);
	}

	public void setPlayDelay(int delay) {
		ReflectUtils.callMethod("setPlayDelay", targetClass,
				new Object[] { delay }, int.class);
	}

	public void changeSampleRate(int sampleRate) {
		ReflectUtils.callMethod("changeSampleRate", targetClass,
				new Object[] { sampleRate }, int.class);
	}

	public void setPreLength(int preLength) {
		ReflectUtils.callMethod("setPreLength", targetClass,
				new Object[] { preLength }, int.class);
	}

	public void setEndLength(int endLength) {
		ReflectUtils.callMethod("setEndLength", targetClass,
				new Object[] { endLength }, int.class);
	}

	public void setMinAvailableAmplitude(int amp) {
		ReflectUtils.callMethod("setMinAvailableAmplitude", targetClass,
				new Object[] { amp }, int.class);
	}

	/**
	 * Unlike most setters here, exceptions from the reflective call are caught and printed instead
	 * of reaching the caller.
	 */
	public void setEnableAmpDecode(boolean value) {
		try {
			ReflectUtils.callMethod("setEnableAmpDecode", targetClass,
					new Object[] { value }, boolean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMaxAmpDecodeTime(long ms) {
		try {
			ReflectUtils.callMethod("setMaxAmpDecodeTime", targetClass,
					new Object[] { ms }, long.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 重置所有参数
	 */
	public void resetParams() {
		// Sets pre and end lengths to 100 and minimum amplitude to 3000 through the target class.
		setPreLength(100);
		setEndLength(100);
		setMinAvailableAmplitude(3000);
	}

	/**
	 * 处理插拔
	 */
	public boolean handleHeadSet(Context context, boolean isIn) {
		// The returned object is cast and unboxed, so a null result throws NullPointerException to
		// the caller.
		return (Boolean) ReflectUtils.callMethod("handleHeadSet", targetClass,
				new Object[] { context, isIn }, new Class<?>[] { Context.class,
						boolean.class });
	}

	/**
	 * 注册FileUtil对象到各个AgentSDK中
	 */
	public void registerFileUtils(Class<?> fileUils) {
		ReflectUtils.callMethod("registerFileUtils", targetClass,
				new Object[] { fileUils }, new Class<?>[] { Class.class });
	}

	public void setFileSaveMode(int mode) {
		ReflectUtils.callMethod("setFileSaveMode", targetClass,
				new Object[] { mode }, new Class<?>[] { int.class });
	}
}
