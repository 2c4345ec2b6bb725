/*
 * Runs a legacy LE scan on the default adapter and collects every reported device in a static map
 * keyed by address, in first-seen order; a repeat report replaces the stored device without moving
 * it.
 */
package com.cylalix.tyblelib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

public class BleScanHelper {

	private static Map<String, BluetoothDevice> devices = new LinkedHashMap<String, BluetoothDevice>();

	private static final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			addDevice(device);
		}
	};

	
	public static BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Stops the LE scan and also cancels classic discovery, returning only the result of that
	 * cancel.
	 */
	public static boolean stopDiscovery(){
		if(adapter == null){
			return false;
		}
		adapter.stopLeScan(scanCallback);
		return adapter.cancelDiscovery();
	}
	public static boolean startScan(){
		// Results are cleared before the adapter checks, so even a failed start empties the map.
		devices.clear();
		if(adapter == null){
			return false;
		}
		if(!adapter.isEnabled()){
			return false;
		}
		return adapter.startLeScan(scanCallback);
	}
	
	public static boolean clearDevices(){
		devices.clear();
		return true;
	}

	public static synchronized void addDevice(BluetoothDevice device) {
		devices.put(device.getAddress(), device);
	}

	public static Map<String, BluetoothDevice> getDevices() {
		return devices;
	}
}
