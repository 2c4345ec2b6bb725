package com.cylalix.usb.manage;

import com.cylalix.comm.inter.ICommunication;

/**
 * USB设备的通讯接口.
 */
public interface USBManageInterface<T, V, D> extends ICommunication<T, V, D> {
}
