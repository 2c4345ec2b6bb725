/*
 * Process-wide Bluetooth settings held in static fields; BlueToothManage reads the connection type
 * from here when it connects and writes it from the per-model config.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙连接的全局配置: 本地适配器, 目标设备型号(PN), 连接方式.
 */
public class BlueToothConfig {

	/**
	 * 本地蓝牙适配器, BlueToothManage.init 时重新获取
	 */
	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	/**
	 * 目标设备的PN号
	 */
	private static String targetDeviceType = null;

	/**
	 * 连接方式: 低四位为连接方式(way), 高位为SPP信道(见ConnectCallable)
	 */
	private static int btConnType = 0;

	/**
	 * 是否显示提示信息, 0为不显示
	 */
	private static int toastVisibleConfig = 1;

	public static void setTargetDeviceType(String deviceType) {
		targetDeviceType = deviceType;
	}

	public static int getBtConnType() {
		return btConnType;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public static void setBtConnType(int connType) {
		btConnType = connType;
	}

	public static void setToastVisibleConfig(int visible) {
		toastVisibleConfig = visible;
	}
}
