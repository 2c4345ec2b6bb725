/*
 * Wraps one DeviceBLEApi and forwards connect, disconnect, scan, command exchange and status calls
 * to it. init disconnects and drops the current instance, then creates a new one only when the
 * first argument is "BleDevice". After any other init, every call returns its failure value:
 * false, null or -15.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * 低功耗蓝牙API
 */
public class BleDeviceManager<T, V, D> {

    private DeviceBLEApi bleApi = null;
    /**
     * Returned by transCommand when there is no DeviceBLEApi instance; it differs from every code
     * DeviceBLEApi itself returns.
     */
    private static int defaultError = -15;

    /**
     * 类实例化
     */
    public BleDeviceManager() {
        if (bleApi == null) {
            bleApi = new DeviceBLEApi();
        }
    }

    /**
     * 初始化类实例
     *
     * @param context        上下文,未使用
     * @param deviceTypeObjs 设备类型参数,第一个元素内容为“BleDevice”,代表设备类型为BLE设备
     * @return 类实例初始化结果, 初始化成功为true, 失败为false
     */
    public Boolean init(Context context, Object... deviceTypeObjs) {
        if (bleApi != null) {
            // The old instance is disconnected before it is dropped, even when the new device type
            // is then rejected.
            bleApi.disConnect();
            bleApi = null;
        }
        Boolean returnObj = false;
        if (deviceTypeObjs == null || deviceTypeObjs.length == 0) {
            return returnObj;
        }
        Object deviceType = deviceTypeObjs[0];
        if ("BleDevice".equals(deviceType)) {
            bleApi = new DeviceBLEApi();
            // The result is that of DeviceBLEApi.reset, which only clears scan state and stops
            // scanning.
            returnObj = bleApi.init(null, new Object[0]);
        }
        return returnObj;
    }

    /**
     * 连接设备
     *
     * @param address 设备蓝牙地址
     * @return 连接结果, 连接成功为true, 失败为false
     */
    public boolean connect(Object... address) {
        boolean result = false;
        if (bleApi != null) {
            if (address == null) {
                return result;
            }
            String addr = null;
            if (address.length > 0) {
                // Only the first element is used, and it must be a String or the cast throws
                // ClassCastException. An empty array passes null, which DeviceBLEApi.connect
                // rejects with false.
                addr = (String) address[0];
            }
            result = bleApi.connect(addr);
        }
        return result;
    }

    /**
     * 断开连接
     *
     * @return 断开连接, 成功为true, 失败为false
     */
    public boolean disconnect() {
        if (bleApi != null) {
            return bleApi.disConnect();
        }
        return false;
    }

    /**
     * 发送指令
     *
     * @param cmdData     发送的数据
     * @param cmdLen      发送数据长度
     * @param rsData      返回的数据
     * @param scanTimeout 超时时间
     * @return 返回数据长度, 小于0为失败
     */
    public int transCommand(byte[] cmdData, int cmdLen, byte[] rsData, long scanTimeout) {
        if (bleApi != null) {
            return bleApi.transCommand(cmdData, cmdLen, rsData, scanTimeout);
        }
        return defaultError;
    }


    public String getVersion() {
        return "V1.00.00.R3430";
    }


    /**
     * 扫描设备
     *
     * @param time 扫描总时间
     * @return 返回扫描到的设备列表
     */
    public BluetoothDevice[] scan(int time) {
        if (bleApi != null) {
            // The duration is in milliseconds. DeviceBLEApi returns null for a duration of zero or
            // less, or when no device was found.
            return bleApi.scan(time);
        }
        return null;
    }


    public void close() {
        if (bleApi != null) {
            // Only disconnects and keeps the instance, so connect can be called again without
            // init.
            bleApi.disConnect();
        }
    }

    /**
     * @return 获取连接状态
     */
    public boolean isConnected() {
        if (bleApi == null) {
            return false;
        }
        return bleApi.isConnected();
    }

}
