package com.cylalix.audio.config.D;

import java.io.Serializable;

/**
 * D 驱动的机型参数: MobileConfigHandler 解析填充, AudioAgent 按同名字段复制 manage.model.MobileConfig 后传给 doConfig.
 * One device's settings, mostly kept as strings, plus the three class names that AudioAgent loads.
 * Fields are public, so reading PreLength directly skips the clamp in getPreLength.
 */
public class MobileConfig implements Serializable{
	
	public String deviceType;
	public String factory;
	public String model;
	public String MinAmplitude;
	public String PCMBuffer;
	public String SampleRate;
	public String ResponseDelayFir;
	public String Timeout;
	public String PlayDelay;
	public String InitTrackArgs;
	//标识是否支持3675
	public String _support_3675_only;
	public String MaxAmplitude;
	public String ResponseDelay;
	public String ResponsePreLength;
	public String PreLength;
	public String EndLength;
	public String immediate;
	/**
	 * The manager's lookup by device type skips entries with this flag set.
	 */
	private boolean defaultSDK;
	
	public boolean isDefaultSDK() {
		return defaultSDK;
	}
	public void setDefaultSDK(boolean defaultSDK) {
		this.defaultSDK = defaultSDK;
	}
	/**
	 * Fully qualified class names passed to Class.forName. A missing one leaves AudioAgent
	 * unusable.
	 */
	private String targetClass;
	private String configClass;
	private String mobileConfigClass;
	
	
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public String getFactory() {
		return factory;
	}
	public void setFactory(String factory) {
		this.factory = factory;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public String getMinAmplitude() {
		return MinAmplitude;
	}
	public void setMinAmplitude(String minAmplitude) {
		MinAmplitude = minAmplitude;
	}
	public String getPCMBuffer() {
		return PCMBuffer;
	}
	public void setPCMBuffer(String pCMBuffer) {
		PCMBuffer = pCMBuffer;
	}
	public String getSampleRate() {
		return SampleRate;
	}
	public void setSampleRate(String sampleRate) {
		SampleRate = sampleRate;
	}
	public String getResponseDelayFir() {
		return ResponseDelayFir;
	}
	public void setResponseDelayFir(String responseDelayFir) {
		ResponseDelayFir = responseDelayFir;
	}
	public String getTimeout() {
		return Timeout;
	}
	public void setTimeout(String timeout) {
		Timeout = timeout;
	}
	public String getPlayDelay() {
		return PlayDelay;
	}
	public void setPlayDelay(String playDelay) {
		PlayDelay = playDelay;
	}
	public String getInitTrackArgs() {
		return InitTrackArgs;
	}
	public void setInitTrackArgs(String initTrackArgs) {
		InitTrackArgs = initTrackArgs;
	}
	public String get_support_3675_only() {
		return _support_3675_only;
	}
	public void set_support_3675_only(String _support_3675_only) {
		this._support_3675_only = _support_3675_only;
	}
	public String getMaxAmplitude() {
		return MaxAmplitude;
	}
	public void setMaxAmplitude(String maxAmplitude) {
		MaxAmplitude = maxAmplitude;
	}
	public String getResponseDelay() {
		return ResponseDelay;
	}
	public void setResponseDelay(String responseDelay) {
		ResponseDelay = responseDelay;
	}
	public String getResponsePreLength() {
		return ResponsePreLength;
	}
	public void setResponsePreLength(String responsePreLength) {
		ResponsePreLength = responsePreLength;
	}
	public String getPreLength() {
		// Values below 10 are raised to "10" and written back to the field, so this getter mutates
		// state: "5" becomes "10". A null or non-numeric value fails to parse, the exception is
		// swallowed, and the value is returned unchanged.
		try{
			if(Integer.valueOf(PreLength).intValue()<10){
				PreLength = "10";
			}
		}catch(Exception e){}
		
		return PreLength;
	}
	public void setPreLength(String preLength) {
		PreLength = preLength;
	}
	public String getEndLength() {
		return EndLength;
	}
	public void setEndLength(String endLength) {
		EndLength = endLength;
	}
	public String getImmediate() {
		return immediate;
	}
	public void setImmediate(String immediate) {
		this.immediate = immediate;
	}
	public String getTargetClass() {
		return targetClass;
	}
	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}
	public String getConfigClass() {
		return configClass;
	}
	public void setConfigClass(String configClass) {
		this.configClass = configClass;
	}
	public String getMobileConfigClass() {
		return mobileConfigClass;
	}
	public void setMobileConfigClass(String mobileConfigClass) {
		this.mobileConfigClass = mobileConfigClass;
	}
	
	/**
	 * The only numeric setting. It stays 0 unless set.
	 */
	public int Baudrate;
	
	
	public int getBaudrate() {
		return Baudrate;
	}
	public void setBaudrate(int baudrate) {
		Baudrate = baudrate;
	}
	@Override
	public String toString() {
		return "MobileConfig [deviceType=" + deviceType + ", factory="
				+ factory + ", model=" + model + ", MinAmplitude="
				+ MinAmplitude + ", PCMBuffer=" + PCMBuffer + ", SampleRate="
				+ SampleRate + ", ResponseDelayFir=" + ResponseDelayFir
				+ ", Timeout=" + Timeout + ", PlayDelay=" + PlayDelay
				+ ", InitTrackArgs=" + InitTrackArgs + ", _support_3675_only="
				+ _support_3675_only + ", MaxAmplitude=" + MaxAmplitude
				+ ", ResponseDelay=" + ResponseDelay + ", ResponsePreLength="
				+ ResponsePreLength + ", PreLength=" + PreLength
				+ ", EndLength=" + EndLength + ", Baudrate=" + Baudrate
				+ ", immediate=" + immediate + ", targetClass=" + targetClass
				+ ", configClass=" + configClass + ", mobileConfigClass="
				+ mobileConfigClass + ", defaultSDK=" + defaultSDK + "]";
	}

}
