package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;

/**
 * USB连接事件, 由USBConnHandler按消息码分发.
 */
public interface IUSBConn {

    /** 1: 发现CCID设备 */
    void onUSBDevice_Found(UsbDevice device);

    /** 2: 已获得USB权限 */
    void onUSBDevice_ConnectSuccess();

    /** 3: USB权限被拒绝 */
    void onUSBDevice_ConnectFail();

    /** 4: 设备已拔出 */
    void onUSBDevice_Disconnect();

    /** 6: 卡片插入 */
    void onCardOn();

    /** 7: 卡片拔出 */
    void onCardOff();
}
