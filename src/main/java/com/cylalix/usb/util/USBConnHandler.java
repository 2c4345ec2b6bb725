/*
 * Maps message codes from USBUtil's scan and card threads and from USBReceiver to the callbacks
 * that subclasses implement: 1 found, 2 granted, 3 denied, 4 detached, 6 card on and 7 card off.
 */
package com.cylalix.usb.util;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;

public abstract class USBConnHandler extends Handler implements IUSBConn {
	/**
	 * Overriding dispatchMessage rather than handleMessage skips any Message callback. Codes not
	 * listed here, such as 5, are dropped.
	 */
	@Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {

        // device found
        case 1:
        	// Code 1 carries the UsbDevice in obj, and a null obj is passed on as null.
        	if (null != msg.obj)
        		onUSBDevice_Found((UsbDevice)msg.obj);
        	else
        		onUSBDevice_Found(null);
            break;

        // device detached
        case 4:
            onUSBDevice_Disconnect();
            break;

        // permission denied
        case 3:
            onUSBDevice_ConnectFail();
            break;

        // permission granted
        case 2:
            onUSBDevice_ConnectSuccess();
            break;

        // card inserted
        case 6:
        	onCardOn();
        	break;

        // card removed
        case 7:
        	onCardOff();
        	break;

        }
    }
}
