/*
 * Turns broadcasts into handler messages. Any USB detach becomes code 4. A USB_PERMISSION reply
 * becomes 2 when the extra says granted and the manager confirms permission for
 * USBUtil.mUsbDevice, and 3 otherwise.
 */
package com.cylalix.usb.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

public class USBReceiver extends BroadcastReceiver implements IUSBMsg {

    /**
     * Target of every message. In this program it is the USBConnHandler built by USBManage.
     */
    private Handler mHandler;

    public USBReceiver(Handler mhdl) {
        mHandler = mhdl;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        // Logs every extra before acting on the action.
        Object[] keys = extras.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].toString();
            Log.d("USBReceiver", "广播接收" + i + ", " + extras.get(key) + "===" + key);
        }
        // The detach check does not filter by device, so unplugging any USB device reports a
        // disconnect.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            mHandler.obtainMessage(4).sendToTarget();
        }
        if (USBUtil.ACTION_USB_PERMISSION.equals(action)) {
            // The intent extra and a direct hasPermission check must both hold; if either is
            // false, the reply becomes code 3.
            if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    || !hasDevicePermission()) {
                mHandler.obtainMessage(3).sendToTarget();
            } else {
                mHandler.obtainMessage(2).sendToTarget();
            }
        }

    }

    /**
     * False when no device has been chosen yet or the manager has not been set.
     */
    private static boolean hasDevicePermission() {
        UsbDevice device = USBUtil.mUsbDevice;
        UsbManager manager = USBUtil.mUsbManager;
        return device != null && manager != null && manager.hasPermission(device);
    }

}
