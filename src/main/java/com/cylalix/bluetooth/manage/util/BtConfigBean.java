/*
 * Serializable holder for one phone model's Bluetooth entry, with the model, device type, factory
 * and connection type kept as strings.
 */
package com.cylalix.bluetooth.manage.util;

import java.io.Serializable;

/**
 * 一个手机型号的蓝牙连接参数(assets/btConfig 下 mobile 节点), 以序列化方式缓存.
 */
public class BtConfigBean implements Serializable {

	/**
	 * A fixed value lets cached serialized instances still be read back after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 1L;

	private String model;
	private String deviceType;
	private String factory;
	/**
	 * Stored as text; BlueToothManage parses it to an int when it applies it.
	 */
	private String connType;

	public BtConfigBean() {
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public String getConnType() {
		return connType;
	}

	public void setConnType(String connType) {
		this.connType = connType;
	}
}
