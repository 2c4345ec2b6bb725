package com.cylalix.usb.util;

/**
 * USB设备状态回调.
 */
public interface OnOpenListener {

    /** 设备已打开 */
    void onOpened();

    /** 设备已关闭 */
    void onClosed();

    /** 没有USB权限 */
    void onDenied();

    /** 设备已拔出 */
    void onDetached();

    /** 卡片插入 */
    void onCardOn();

    /** 卡片拔出 */
    void onCardOff();
}
