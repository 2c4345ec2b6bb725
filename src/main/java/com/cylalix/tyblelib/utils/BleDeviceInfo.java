/*
 * Holds a scanned device together with a name and address. Only the device can be replaced later,
 * and toString returns the name alone, which may be null.
 */
package com.cylalix.tyblelib.utils;

import android.bluetooth.BluetoothDevice;

public class BleDeviceInfo {
	private String name = "";
	private String address = "";
	private BluetoothDevice device = null;

	public BleDeviceInfo(String name, String address, BluetoothDevice device) {
		this.name = name;
		this.address = address;
		this.device = device;
	}

	@Override
	public String toString() {
		return name;
	}

	public String getName() {
		return name;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public String getAddress() {
		return address;
	}

}
