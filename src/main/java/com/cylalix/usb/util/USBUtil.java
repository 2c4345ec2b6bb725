/*
 * Holds the USB state shared through static fields: the UsbManager, the chosen device, the open
 * connection, a lock and the deviceConnected and usbConnected flags. The constructor registers a
 * USBReceiver and starts two loops. One scans the device list every 3 s while no device is chosen
 * and posts code 1 for a smart card class device. The other polls card status every 1.5 s once
 * usbConnected is set and posts 6 or 7. The I/O methods call USBApi under lock and return -1
 * without a permitted device.
 */
package com.cylalix.usb.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import com.cylalix.usbsdk.USBApi;

import java.util.HashMap;
import java.util.Iterator;

public class USBUtil implements IUSBMsg {

	/**
	 * Static, so the latest constructor call sets them for every instance.
	 */
	public static int[] VID;
	public static int[] PID;
    /** USB Manager */
    public static UsbManager mUsbManager = null;

    /** Device Connected */
    public static UsbDevice mUsbDevice = null;
    
    /** Device connection */
    public static UsbDeviceConnection mUsbDeviceConnection = null;

    /**
     * The attched receiver
     */
    private BroadcastReceiver receiver;

    /** Handler */
    Handler handler;

    /**
     * Set by the scan loop when it picks a device and cleared by the handler on denial or detach.
     * While it is true, scanning is skipped.
     */
    public static volatile boolean deviceConnected = false;

    /**
     * Action of the permission PendingIntent, matched by the receiver's filter.
     */
    public static String ACTION_USB_PERMISSION = "com.cylalix.USB.USB_PERMISSION";

    private Context context = null;

    /**
     * Serializes every USBApi call across the card thread and other callers. Monitors are
     * reentrant, so the card thread can call checkCard and powerOnIcc while holding it.
     */
    public static Object lock = new Object();
    /**
     * Set after connect succeeds. The card thread polls only while it is true.
     */
    public static volatile boolean usbConnected = false;
    /**
     * Per instance. unRegisterReceiver clears it, so this instance's loops end after their current
     * sleep.
     */
    private volatile boolean listening = true;

    public USBUtil(Context ctx, Handler handler, int[] vid, int[] pid) {
        Log.d("usblistener", "start listen usb : USBUtil");
        // Resetting the flag makes the new scan loop look for a device at once.
        deviceConnected = false;
        VID = vid;
        PID = pid;
        context = ctx;
        this.handler = handler;

        // Both threads run until unRegisterReceiver, which also stops broadcast delivery.
        receiver = new USBReceiver(handler);
        IntentFilter dettachFilter = new IntentFilter();// 监听USB热插拔
        dettachFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        dettachFilter.addAction(ACTION_USB_PERMISSION);
        context.registerReceiver(receiver, dettachFilter);
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        USBListenerThread t = new USBListenerThread(this);
        t.start();
        CardStatusListenerThread cardStatusListenerThread = new CardStatusListenerThread(this);
        cardStatusListenerThread.start();
    }

    public boolean unRegisterReceiver() {
        // Cleared before unregistering, so the loops stop even if unregistering throws, for
        // example on a second call.
        listening = false;
        try {
            context.unregisterReceiver(receiver);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean disConnect() {
        try {
            if (null != mUsbDeviceConnection) {
                mUsbDeviceConnection.close();
                mUsbDeviceConnection = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean connect(UsbDevice usbDevice) {
        try {
        	// The log reads usbDevice first, so a null device throws and yields false. Any
        	// previous connection is closed before the new one replaces it.
        	Log.d("USBUtils","连接的usb设备"+usbDevice.getDeviceName()+"vid:"+usbDevice.getVendorId()+",pid:"+usbDevice.getProductId());
            if (null != mUsbDeviceConnection) {
                mUsbDeviceConnection.close();
            }
            mUsbDeviceConnection = mUsbManager.openDevice(usbDevice);
            return mUsbDeviceConnection != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Remembers the device for the I/O checks before the user answers. The answer comes back as an
     * ACTION_USB_PERMISSION broadcast.
     */
    public void getUsbDevicePermission(UsbDevice device) {
        mUsbDevice = device;

        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION),
                0);
        mUsbManager.requestPermission(device, pi);
    }

    /** Whether the device's first interface is of the smart card (CCID) class. */
    private boolean isCcidDevice(UsbDevice device) {
        int interfaceCount = device.getInterfaceCount();
        // Only interface 0 is inspected. A device with no interfaces makes getInterface throw, so
        // the listener thread skips such devices.
        int clz = device.getInterface(0).getInterfaceClass();
        if (device.getInterface(0).getInterfaceClass() != 255) {
            Log.d("USBUtils", "interface：" + interfaceCount + ", usb设备类型:" + clz);
        }
        // Returns true only for class 11. Other classes are logged unless they are 255.
        return clz == 11;
    }

    static class USBListenerThread extends Thread {
        private USBUtil usbUtil;

        USBListenerThread(USBUtil u) {
            super();
            this.usbUtil = u;
        }

        @Override
        public void run() {
            super.run();
            // An exception inside one pass is logged, and the loop goes on to its next pass.
            while (usbUtil.listening) {
                try {
                    if (false == USBUtil.deviceConnected) {

                        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
                        for (Iterator<UsbDevice> iterator = deviceList.values().iterator(); iterator
                                .hasNext();) {
                            UsbDevice device = iterator.next();
                            // Skipping devices that have no interfaces keeps isCcidDevice from
                            // throwing.
                            if (device.getInterfaceCount() == 0) {
                                continue;
                            }
                            if (device.getInterface(0).getInterfaceClass() != 255) {
                                Log.d("USBUtils", "枚举的设备:" + device);
                            }
                            
                            if (usbUtil.isCcidDevice(device)) {
                                // Set at once, so the next pass skips scanning. The remaining
                                // devices in this pass are still checked.
                                USBUtil.deviceConnected = true;
                                usbUtil.handler.obtainMessage(1, device)
                                        .sendToTarget();
                            }
                        }
                    }

                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    static class CardStatusListenerThread extends Thread {
        private USBUtil usbUtil;

        CardStatusListenerThread(USBUtil u) {
            super();
            this.usbUtil = u;
        }

        @Override
        public void run() {
            super.run();
            while (usbUtil.listening) {
                try {

                    // A result of 1 powers the card on and posts 6, and 2 posts 7. Results of 0
                    // and others, including -1 when permission is missing, do nothing.
                    if (usbConnected) {
                        byte[] ta = new byte[50];
                        synchronized (lock) {
                            int checkResult = checkCard();
                            if (checkResult == 0) {

                            } else if (checkResult == 1) {
                                // 上电
                                usbUtil.powerOnIcc(ta, 3000);

                                usbUtil.handler.obtainMessage(6)
                                        .sendToTarget();
                            } else if (checkResult == 2) {

                                usbUtil.handler.obtainMessage(7)
                                        .sendToTarget();
                            } else {

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception stops polling until the next successful connect sets the flag
                    // again.
                    usbConnected = false;
                }

                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns -1 when no device is chosen or permission is missing. Otherwise it returns
     * USBApi.queryCard's result with a 2000 ms wait.
     */
    public static int checkCard() {

        if (null != mUsbDevice && mUsbManager.hasPermission(mUsbDevice)) {
            synchronized (lock) {
                return USBApi.queryCard(2000, mUsbDevice, mUsbDeviceConnection);
            }
        }
        return -1;
    }

    /**
     * Like transCommand with cancelFlag false, but passes true as USBApi's last flag. It is
     * static, so it can be used without an instance.
     */
    public static int transCommandRedirect(byte[] sndData, int mode, byte[] rspData, long outTime) {
        if (null != mUsbDevice && mUsbManager.hasPermission(mUsbDevice)) {
            synchronized (lock) {
                return USBApi.transCommand(sndData, mode, rspData, outTime, mUsbDevice,
                        mUsbDeviceConnection, false, true);
            }
        }
        return -1;
    }

    /**
     * Returns -1 when there is no permitted device. Otherwise it returns the USBApi result for the
     * current device and connection, taken under lock.
     */
    public int transCommand(byte[] sndData, int mode, byte[] rspData, long outTime,
            boolean cancelFlag) {
        if (null != mUsbDevice && mUsbManager.hasPermission(mUsbDevice)) {
            synchronized (lock) {
                return USBApi.transCommand(sndData, mode, rspData, outTime, mUsbDevice,
                        mUsbDeviceConnection, cancelFlag, false);
            }
        }
        return -1;
    }

    /**
     * Used by reset and by the card thread when a card appears. addr receives the response bytes.
     */
    public int powerOnIcc(byte[] addr, long outTime) {
        if (null != mUsbDevice && mUsbManager.hasPermission(mUsbDevice)) {
            synchronized (lock) {
                return USBApi.powerOnIcc(addr, outTime, mUsbDevice, mUsbDeviceConnection);
            }
        }
        return -1;
    }

    public int powerOffIcc(byte[] addr, long outTime) {
        if (null != mUsbDevice && mUsbManager.hasPermission(mUsbDevice)) {
            synchronized (lock) {
                return USBApi.powerOffIcc(addr, outTime, mUsbDevice, mUsbDeviceConnection);
            }
        }
        return -1;
    }

}
