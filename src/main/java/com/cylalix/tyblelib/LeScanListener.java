/*
 * Receives each LE scan result and hands the device to a new ScanDeviceThread, so the device is
 * recorded off the callback thread.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;

/**
 * LeScanCallback实现类
 */
class LeScanListener implements LeScanCallback {


    LeScanListener(DeviceBLEApi mDeviceBleVtApi) {

    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        new ScanDeviceThread(this, device).start();

    }
}
