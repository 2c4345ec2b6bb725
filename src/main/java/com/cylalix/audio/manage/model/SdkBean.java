/*
 * Holds a package name, target, config and mobileConfig strings, and a default SDK flag as a
 * serializable bean. Nothing here checks the values or links them to each other.
 */
package com.cylalix.audio.manage.model;

import java.io.Serializable;

public class SdkBean implements Serializable{

	private String packName;

	private String target;

	private String config;

	private String mobileConfig;
	
	/**
	 * Stays false unless setDefaultSDK is called, since neither constructor sets it.
	 */
	private boolean defaultSDK = false;

	/**
	 * Sets every field except defaultSDK.
	 */
	public SdkBean(String packName, String target, String config,
			String mobileConfig) {
		super();
		this.packName = packName;
		this.target = target;
		this.config = config;
		this.mobileConfig = mobileConfig;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public SdkBean() {
		super();
	}

	public String getMobileConfig() {
		return mobileConfig;
	}

	public void setMobileConfig(String mobileConfig) {
		this.mobileConfig = mobileConfig;
	}

	public boolean isDefaultSDK() {
		return defaultSDK;
	}

	public void setDefaultSDK(boolean defaultSDK) {
		this.defaultSDK = defaultSDK;
	}

}
