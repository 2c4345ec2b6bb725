/*
 * Holds one device's audio settings as raw strings, with a getter and setter per field, a toString
 * that prints every field, and Serializable so an instance can be written out whole.
 * MobileConfigHandler in this package creates an instance when it meets a mobile element whose
 * model matches the device, and fills it through the setters as each field element closes. No
 * setter parses or checks its input. The only logic is in getPreLength, which raises values below
 * 10 and writes the result back, so the field can change between reads depending on whether that
 * getter has run.
 */
package com.cylalix.audio.config.III;

import java.io.Serializable;

/**
 * One device's settings, kept as strings.
 * Fields are public, so reading PreLength directly skips the clamp in getPreLength.
 */
public class MobileConfig implements Serializable{
	
	/**
	 * deviceType, factory and model have setters but no getters, so callers read them straight
	 * from these public fields.
	 */
	public String deviceType;
	public String factory;
	public String model;
	/**
	 * Numeric-looking settings are stored as text exactly as given, including any surrounding
	 * whitespace; callers must parse them and handle null or malformed values themselves.
	 */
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
	/**
	 * The setter stores this unclamped, so after setPreLength("3") the field holds "3" until
	 * getPreLength runs and replaces it with "10".
	 */
	public String PreLength;
	public String EndLength;
	public String immediate;
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setFactory(String factory) {
		this.factory = factory;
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
			// Integer.valueOf accepts only an optional sign and digits: "-4" is below 10 and
			// becomes "10", while " 5" with spaces or a number beyond int range throws and is
			// returned as is.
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
	@Override
	public String toString() {
		// PreLength is read from the field here, so the output shows the unclamped value unless
		// getPreLength has already been called.
		return "MobileConfig [deviceType=" + deviceType + ", factory="
				+ factory + ", model=" + model + ", MinAmplitude="
				+ MinAmplitude + ", PCMBuffer=" + PCMBuffer + ", SampleRate="
				+ SampleRate + ", ResponseDelayFir=" + ResponseDelayFir
				+ ", Timeout=" + Timeout + ", PlayDelay=" + PlayDelay
				+ ", InitTrackArgs=" + InitTrackArgs + ", _support_3675_only="
				+ _support_3675_only + ", MaxAmplitude=" + MaxAmplitude
				+ ", ResponseDelay=" + ResponseDelay + ", ResponsePreLength="
				+ ResponsePreLength + ", PreLength=" + PreLength
				+ ", EndLength=" + EndLength + ", immediate=" + immediate + "]";
	}

}
