/*
 * Records one scanned device in BleScanHelper, then passes BleScanHelper's whole device list to
 * the static DeviceListHolder last created by DeviceBLEApi.reset.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothDevice;

import com.cylalix.tyblelib.utils.BleScanHelper;
import com.cylalix.tyblelib.utils.DeviceListHolder;

/**
 * 蓝牙设备扫描线程
 */
class ScanDeviceThread extends Thread {
    private BluetoothDevice device;

    ScanDeviceThread(LeScanListener listener, BluetoothDevice device) {
        this.device = device;
    }

    @Override
    public void run() {
        BleScanHelper.addDevice(device);
        DeviceBLEApi.dataHandler.updateDevices(BleScanHelper.getDevices());
    }
}
