/*
 * Wraps USBUtil behind USBManageInterface as a lazily created singleton. init stores the context,
 * the vendor and product id arrays and an OnOpenListener, then builds a USBUtil whose polling
 * threads and broadcast receiver report to the nested MyUSBHandler. The handler turns
 * found-device, permission, detach and card messages into permission requests, connect and
 * disConnect calls, listener callbacks and changes to the static flags on USBUtil. Command, cancel
 * and reset calls go through the static utils field, so init must run first. USBUtil serializes
 * the device I/O on its static lock.
 */
package com.cylalix.usb.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.cylalix.usb.util.OnOpenListener;
import com.cylalix.usb.util.OnOpenListenerNothing;
import com.cylalix.usb.util.ReflectUtils;
import com.cylalix.usb.util.USBConnHandler;
import com.cylalix.usb.util.USBUtil;
import com.cylalix.usbsdk.USBApi;
import com.cylalix.usbsdk.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class USBManage<T, V, D> implements USBManageInterface<Boolean, Context, Object> {

    /**
     * Shared by every caller and by MyUSBHandler. It is null until the first listenUSBDevice call
     * and is replaced on each later one.
     */
    public static USBUtil utils;
    /**
     * Created on the first getInstance call and returned by every later call, whatever state init
     * left it in.
     */
    private static USBManageInterface instance = null;

    /**
     * App data directory, built in init as "data/data/" plus the package name. transCommand writes
     * a file at this path.
     */
    private String path = null;
    /**
     * Vendor and product id lists, taken from init's objs[1] and objs[2] and handed to each new
     * USBUtil.
     */
    private int[] VID;
    private int[] PID;
    /**
     * Receives the opened, closed, denied, detached and card callbacks. It is an
     * OnOpenListenerNothing when init gets no fourth argument.
     */
    OnOpenListener openListener;
    Context mContext;

    public static USBManageInterface getInstance() {
        if (null == instance) {
            instance = new USBManage();
        }
        return instance;
    }

    @Override
    public Boolean init(Context c, Object... objs) {
        Boolean b = false;
        try {
            Log.d("usblistener", "start listen usb : initUSB");
            mContext = c;
            path = "data/data/" + mContext.getPackageName();
            VID = (int[]) objs[1];
            PID = (int[]) objs[2];
            // With any length other than 4, the listener falls back to OnOpenListenerNothing, so
            // the callbacks still have a target.
            if (null == objs || objs.length != 4) {
                openListener = new OnOpenListenerNothing();
            } else {
                openListener = (OnOpenListener) objs[3];
            }
            // Each call builds a new USBUtil, which registers a receiver and starts its two
            // polling threads; those of the previous USBUtil are released.
            b = listenUSBDevice(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Unregisters the previous USBUtil's receiver first, which also ends its polling loops, then
     * starts a fresh USBUtil bound to a new MyUSBHandler. It returns true unless construction
     * throws.
     */
    public boolean listenUSBDevice(Context context) {
        try {
            Log.d("usblistener", "start listen usb : listenUSBDevice");
            if (null != utils) {
                utils.unRegisterReceiver();
            }
            utils = new USBUtil(mContext, new MyUSBHandler(this), VID, PID);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public boolean unListenUSBDevice() {
        return utils.unRegisterReceiver();
    }

    @Override
    public boolean connect(Object o) {
        return utils.connect((UsbDevice) o);
    }

    @Override
    public boolean disConnect() {
        if (utils.disConnect()) {
            openListener.onClosed();
            return true;
        }
        return false;
    }

    @Override
    public int transCommand(byte[] sndData, int mode, byte[] rspData, long outTime) {

        long time1 = SystemClock.elapsedRealtime();
        // When vendor ids are set and the first one is not 42533, the code tries to replace the
        // file at path with sndData written ten times in a row. Errors are only logged and do not
        // stop the command.
        if (VID != null && VID[0] != 42533) {

            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            if (!f.exists()) {
                FileOutputStream outStream = null;
                try {

                    f.createNewFile();

                    outStream = new FileOutputStream(f);
                    for (int i = 0; i < 10; i++) {
                        outStream.write(sndData);
                    }
                } catch (Exception e) {
                    Log.e("USBManage", "create file error!" + e.getMessage());
                } finally {
                    try {
                        if (outStream != null)
                            outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        int rsp = utils.transCommand(sndData, mode, rspData, outTime, false);
        long time2 = SystemClock.elapsedRealtime();

        return rsp;
    }

    @Override
    public boolean cancel() {
        USBApi.mtimeout = 0;
        long startime = SystemClock.elapsedRealtime();

        // Busy loop: the calling thread stays occupied for about 1000 ms before the cancel request
        // is sent.
        while (SystemClock.elapsedRealtime() - startime <= 1000) {
        }

        byte[] rsp = new byte[300];
        int rl = utils.transCommand(null, 0, rsp, 3000, true);
        Log.d("USBManage", "cancel return" + Utils.bytesToHexString(rsp, rl));
        return rl == 10 && Utils.bytesToHexString(rsp, 1).equals("81") ? true : false;

    }

    @Override
    public Object callMethod(Object[] objs) {
        if (null == objs || objs.length != 4) {
            return null;
        }
        try {
            return ReflectUtils.callMethod((String) objs[0], objs[1], (Object[]) objs[2],
                    (Class<?>[]) objs[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns false at once when the scan loop has not picked a device. Otherwise it is true only
     * if both power-on and power-off return a positive length: 12 then 2 gives true, while 12 then
     * -1 gives false.
     */
    public boolean reset() {
        if (USBUtil.deviceConnected == false) {
            return false;
        }

        boolean result = false;
        String s = "";

        int len = 0;
        try {
            byte[] rx = new byte[300];
            byte[] rxOff = new byte[300];
            len = utils.powerOnIcc(rx, 3000 * 1);
            if (len > 0) {
                s = Utils.bytesToHexString(rx, len);
                len = utils.powerOffIcc(rxOff, 3000 * 1);
                if (len > 0) {
                    result = true;
                    s += Utils.bytesToHexString(rxOff, len);
                }
            }
            s = "复位信息：" + s;
            Log.d("USBManage", s);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that runs
     * listenUSBDevice, so every callback below runs on that thread.
     */
    static class MyUSBHandler extends USBConnHandler {
        private USBManage manager;

        MyUSBHandler(USBManage m) {
            super();
            this.manager = m;
        }

        /**
         * Stores the device and asks the user for permission. The answer arrives at USBReceiver as
         * a USB_PERMISSION broadcast.
         */
        @Override
        public void onUSBDevice_Found(UsbDevice d) {
            // 获取设备上USB权限
            USBManage.utils.getUsbDevicePermission(d);

        }

        /**
         * usbConnected is set only after the device opens, and that flag starts card polling in
         * USBUtil. If opening fails, no callback fires and no flag changes.
         */
        @Override
        public void onUSBDevice_ConnectSuccess() {
            if (manager.connect(USBUtil.mUsbDevice)) {
                manager.openListener.onOpened();
                USBUtil.usbConnected = true;
                Toast.makeText(manager.mContext, "USB连接成功", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onUSBDevice_ConnectFail() {
            manager.openListener.onDenied();
            USBUtil.deviceConnected = false;
            USBUtil.usbConnected = false;
            Toast.makeText(manager.mContext, "没有USB权限，连接失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUSBDevice_Disconnect() {
            manager.openListener.onDetached();

            USBUtil.deviceConnected = false;
            USBUtil.usbConnected = false;
            Toast.makeText(manager.mContext, "USB设备连接断开", Toast.LENGTH_LONG).show();

            manager.disConnect();
        }

        @Override
        public void onCardOn() {
            manager.openListener.onCardOn();
        }

        @Override
        public void onCardOff() {
            manager.openListener.onCardOff();
        }
    }

}
