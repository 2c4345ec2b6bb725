/*
 * Merges a scanned address-to-device map into the static deviceList. An unseen address adds a
 * BleDeviceInfo; a known one gets the newer device only when that device reports a name, and the
 * stored name is kept. Each construction replaces deviceList with a new empty list shared by all
 * instances.
 */
package com.cylalix.tyblelib.utils;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Map;

public class DeviceListHolder {
	public static ArrayList<BleDeviceInfo> deviceList;
	public DeviceListHolder(){
		deviceList = new ArrayList<BleDeviceInfo>();
	}
	
	public synchronized void updateDevices(final Map<String, BluetoothDevice> devices){
		refreshDevices(devices);
	}
	
	public void refreshDevices(final Map<String, BluetoothDevice> devices){
		final String[] addresses = devices.keySet().toArray(new String[0]);
		for (final String address : addresses) {
			BluetoothDevice device = devices.get(address);
			if (device == null) continue;
			String name = device.getName();
			String addr = device.getAddress();
			BleDeviceInfo	 item = new BleDeviceInfo(name, addr, device);
			if (addr == null || device == null){
				continue;
			}
			
			int postion = -1;
		    // The search by address is linear, so a merge costs the list size times the map size.
		    for (int index = 0; index < deviceList.size(); index++) {
		          if (deviceList.get(index).getAddress().equals(addr)) {
		        	  postion = index;
	                  break;
	              }
		      }
			if(postion < 0)
				deviceList.add(item);
			else if (name != null) {
				deviceList.get(postion).setDevice(device);
			}
		}
	}
}
