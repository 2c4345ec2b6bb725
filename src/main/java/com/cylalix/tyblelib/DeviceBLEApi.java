/*
 * Drives one BLE link: it scans for devices, opens a GATT connection, and runs request/response
 * exchanges by writing chunks to a characteristic and waiting for replies that arrive
 * asynchronously. Each public call blocks the caller and polls volatile flags (connected,
 * servicesDiscovered, connecting, connectFailed, writePending, responseReceived), which are
 * changed outside these loops through the package-private setters. The blocking operations hold
 * this instance's lock, so a scan, connect, disconnect or exchange runs one at a time. Timeouts
 * are read from the static TimeoutConfig, and the UUIDs and the scan-result holder are static, so
 * every instance shares them.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.comm.inter.ICommunication;
import com.cylalix.tyblelib.configs.TimeoutConfig;
import com.cylalix.tyblelib.configs.UuidConfig;
import com.cylalix.tyblelib.utils.BleDeviceInfo;
import com.cylalix.tyblelib.utils.BleScanHelper;
import com.cylalix.tyblelib.utils.DeviceListHolder;
import com.cylalix.tyblelib.utils.HexBytesUtils;
import com.cylalix.tyblelib.utils.PacketUtils;
import com.cylalix.tyblelib.utils.ReflectUtils2;

import java.util.ArrayList;

/**
 * BLE低功耗蓝牙API
 */
public class DeviceBLEApi implements
        ICommunication<Boolean, Context, Object> {

    private BluetoothAdapter bluetoothAdapter; // android系统蓝牙适配器对象
    BluetoothGatt gatt; // android系统的gatt连接

    /**
     * Static, so all instances share it. Each reset replaces it, and ScanDeviceThread pushes scan
     * results into whichever holder is current.
     */
    static DeviceListHolder dataHandler = null; // 蓝牙扫描结果数据管理器对象
    /**
     * BLE设备连接标志位,true:连接中;false:连接结束
     */
    volatile boolean connecting = false;
    /**
     * BLE设备保留标志位
     */
    volatile boolean reserved = false;
    /**
     * 是否完成BLE设备服务发现过程,已完成时为true
     */
    volatile boolean servicesDiscovered = false;

    /**
     * BLE设备是否已连接,已连接时为true
     */
    volatile boolean connected = false;

    /**
     * 是否连接失败,连接失败时为true
     */
    volatile boolean connectFailed = false;

    /**
     * 写数据操作是否结束标志位
     */
    volatile boolean writePending = false;

    /**
     * BLE可写characteristic对象
     */
    BluetoothGattCharacteristic writeCharacteristic;

    /**
     * BLE可通知变化characteristic对象
     */
    BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * 记录每次指令执行开始时间
     */
    volatile long startTime;

    /**
     * 最后时间
     */
    private long lastTime;
    /**
     * 是否收到通知数据,收到时为true
     */
    volatile boolean responseReceived = false;

    /**
     * Header of the latest reply. transceive reads its byte at index 9 as the packet type.
     * writeData clears it before each write.
     */
    byte[] responseHeader = null;

    /**
     * Reset to 0 together with the other reply fields before each write.
     */
    int responseOffset = 0;

    /**
     * Number of bytes sendAndAwait copies out of responseData, so the caller's buffer must hold at
     * least this many.
     */
    int responseLength = 0;

    /**
     * 返回数据
     */
    byte[] responseData;
    /**
     * 打印的TAG
     */
    String tag = DeviceBLEApi.class.getSimpleName();
    /**
     * The same object is passed to startLeScan and to every stopLeScan, so a stop matches the scan
     * that was started.
     */
    private LeScanCallback leScanCallback = new LeScanListener(this);

    /**
     * BLE的Gatt响应Handler
     */
    private BluetoothGattCallback gattCallback = new GattCallbackHandler(this);

    /**
     * 构造方法,获取默认蓝牙适配器,初始化并设置服务及特征UUID
     */
    public DeviceBLEApi() {
        // Can be null on a device without Bluetooth. reset and connectDevice check for null, while
        // scan would throw and return null through its catch.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        reset();
        // Writes the service, characteristic and descriptor UUIDs into the static UuidConfig, so
        // creating any instance sets them for all instances.
        configureUuids("49535343-FE7D-4AE5-8FA9-9FAFD205E455", "49535343-FE7D-4AE5-8FA9-9FAFD205E455",
                "49535343-1E4D-4BD9-BA61-23C647249616", "49535343-8841-43F4-A8D4-ECBE34729BB3",
                "00002902-0000-1000-8000-00805f9b34fb");
    }

    /**
     * 设置调试模式
     *
     * @param allowDebug 是否是调试模式
     */
    public void setAllowDebugInfo(boolean allowDebug) {
        // The debug switch is stored in TimeoutConfig's auto-connect flag, and showDebugInfo reads
        // that same flag.
        TimeoutConfig.setAutoConnect(allowDebug);
    }

    /**
     * log输出 TAG为DeviceBLEApi
     *
     * @param msg
     */
    public void showDebugInfo(String msg) {
        if (TimeoutConfig.isAutoConnect()) {
            if (msg != null && msg.trim().length() != 0) {
                Log.e(tag, msg);
            }
        }
    }

    /**
     * 获取当前类库的版本号
     *
     * @return 类库的版本号
     */
    public String getVersion() {
        return "V1.00.00.R3430";
    }

    /**
     * 初始化BLE设备
     *
     * @param context      上下文,无用
     * @param objectParams 无用
     * @return 重置结果,成功为true
     */
    @Override
    public Boolean init(Context context, Object... objectParams) {
        // Only clears scan state and stops scanning. An open connection is left as it is.
        return reset();
    }

    /**
     * 获取当前扫描到的所有的BLE设备数组
     *
     * @param scantime 扫描超时时间
     * @return 当前扫描到的所有的BLE设备数组,无设备则返回null
     */
    public synchronized BluetoothDevice[] scan(long scantime) {
        try {
            // A duration of zero or less is rejected before any scan state is cleared.
            if (scantime <= 0) {
                Log.d(tag, "扫描超时时间设置有误");
                return null;
            }
            // 清除扫描设备列表
            BleScanHelper.clearDevices();
            // Both lists are emptied so that devices from earlier scans are not returned.
            DeviceListHolder.deviceList.clear();
            Log.d(tag, "scan started.");
            long startTime = SystemClock.elapsedRealtime();
            // 开始扫描
            bluetoothAdapter.startLeScan(leScanCallback);
            // Polls every 200 ms until the duration has passed, holding the lock throughout. A
            // 1000 ms scan makes about five sleeps and can overrun by up to one sleep.
            while (true) {
                long curTime = SystemClock.elapsedRealtime();
                if (curTime - startTime >= scantime) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    // An interrupt is only printed, and the loop keeps scanning until the time is
                    // up.
                    e.printStackTrace();
                }
            }
            bluetoothAdapter.stopLeScan(leScanCallback);
            Log.d(tag, "scan finished.");
            ArrayList<BleDeviceInfo> devices = DeviceListHolder.deviceList;
            if (devices == null) {
                return null;
            }
            // Returns null rather than an empty array when nothing was found.
            if (devices.size() == 0) {
                return null;
            }
            BluetoothDevice[] blueDevices = new BluetoothDevice[devices.size()];
            for (int i = 0; i < devices.size(); i++) {
                blueDevices[i] = devices.get(i).getDevice();
            }
            return blueDevices;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 连接BLE设备
     *
     * @param disAddress 要连接的蓝牙设备的mac地址
     * @return 连接结果, 连接成功为true
     * @see TimeoutConfig#setConnectTimeout(long) 进行设置
     */
    @Override
    public boolean connect(Object disAddress) {
        // A null or non-String address fails here without touching the current connection.
        if (!(disAddress instanceof String)) {
            showDebugInfo("连接失败:连接是传入的mac不是String类型");
            return false;
        }
        return connectWithTimeout((String) disAddress,
                TimeoutConfig.getConnectTimeout());
    }

    /**
     * 返回当前连接设备状态
     *
     * @return 当前设备是否连接
     */
    public boolean isConnected() {
        // A link counts as connected only once the connection is up and service discovery has
        // finished. connectDevice and sendAndAwait rely on this stricter meaning.
        if (connected && servicesDiscovered) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int transCommand(byte[] cmdData, int cmdLength, byte[] rsData,
                            long timeout) {
        // Codes come straight from transceive: the reply length on success, -3 for a timeout or
        // send failure, -4 for a bad buffer or length, -6 or -7 for packet types it stops on, and
        // -1 on an exception.
        int rsLength = transceive(cmdData, cmdLength, rsData, timeout);
        return rsLength;
    }

    /**
     * 断开连接
     *
     * @return 断开结果
     */
    @Override
    public boolean disConnect() {
        return disconnectGatt();
    }

    /**
     * 取消指令执行
     *
     * @return 取消结果
     */
    @Override
    public boolean cancel() {
        try {
            // Set outside the lock, so the command running under it times out at once and frees it.
            TimeoutConfig.setScanTimeout(0);
            // The lock is taken after the timeout change, so the steps below wait until any
            // running exchange has released it.
            synchronized (this) {
                // Spins without sleeping for just over one second before anything is sent.
                long startTime = SystemClock.elapsedRealtime();
                while (true) {
                    long curTime = SystemClock.elapsedRealtime();
                    if (curTime - startTime <= 1000) {
                        continue;
                    }
                    break;
                }
                byte[] rsData = new byte[300];
                // A null command makes writeData send the packed empty command. transceive also
                // sets the shared timeout to 3000 ms, replacing the 0 set above.
                int rsLength = transceive(null, 0, rsData, 3000);
                if (rsLength > 0) {
                    Log.d(tag,
                            "cancel return"
                                    + HexBytesUtils.bytesToHexString(rsData, rsLength));
                }
                // Success requires exactly 10 reply bytes with a first byte of 0x81. Any other
                // reply or failure code gives false.
                if (rsLength == 10
                        && HexBytesUtils.bytesToHexString(rsData, 1).equals("81")) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 反射调用方法
     *
     * @param objects 调用方法相关数组,{方法名,实例化对象,调用方法参数数组,调用方法参数类型数组}
     * @return 返回结果
     */
    @Override
    public Object callMethod(Object[] objects) {
        // Expects {method name, target, arguments, parameter types}. A wrong array length returns
        // null; wrong element types throw ClassCastException, which is caught and also yields
        // null.
        if (objects == null) {
            return null;
        } else if (objects.length != 4) {
            return null;
        }
        try {
            return ReflectUtils2.invokeMethod((String) objects[0], objects[1],
                    (Object[]) objects[2], (Class<?>[]) objects[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 类实例初始化
     *
     * @return 完成结果,成功返回true
     */
    private synchronized boolean reset() {
        boolean success = true;
        // Replaces the static holder, so from now on ScanDeviceThread results go to this new one.
        dataHandler = new DeviceListHolder();
        BleScanHelper.clearDevices();
        DeviceListHolder.deviceList.clear();
        if (bluetoothAdapter != null) {
            // Stops any scan still running with this instance's callback.
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        return success;
    }

    /**
     * BLE设备连接
     *
     * @param address 设备mac地址
     * @param timeout 连接超时时间,单位为ms
     * @return 连接结果,成功实在timeout内连接上为true
     */
    private synchronized boolean connectWithTimeout(String address, long timeout) {
        if (timeout <= 0) {
            Log.e(tag, "蓝牙连接超时设置有误");
            return false;
        }
        // Stores the timeout globally. connect reads it back, so later connects reuse this value.
        TimeoutConfig.setConnectTimeout(timeout);
        // The first attempt gets at most 6000 ms. With a 10000 ms timeout it tries for 6000 ms,
        // and on failure waitForConnection gets the remaining 4000 ms. A timeout of 6000 ms or
        // less gets no second phase.
        boolean result = connectDevice(address,
                (float) Math.min(TimeoutConfig.getConnectTimeout(), 6000));
        if (!result) {
            if (TimeoutConfig.getConnectTimeout() > 6000) {
                result = waitForConnection((float) (TimeoutConfig.getConnectTimeout() - 6000));
            }
        }
        return result;
    }

    /**
     * BLE设备对连接超时处理
     *
     * @param address 设备mac地址
     * @param timeout 设备连接超时时间,单位为ms
     * @return 连接结果,成功实在timeout内连接上为true
     */
    private boolean connectDevice(String address, float timeout) {
        if (bluetoothAdapter == null || address == null) {
            Log.e(tag, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // A device already connected at this address counts; another connected device is
        // disconnected first.
        if (isConnected()) {
            if (gatt != null && address.equalsIgnoreCase(gatt.getDevice().getAddress())) {
                Log.d(tag, "当前有设备连接");
                return true;
            }
            // Must finish before the new attempt starts, because the loops below read the shared
            // connected flag.
            disconnectGatt();
        }
        final BluetoothDevice device = bluetoothAdapter
                .getRemoteDevice(address);
        if (device == null) {
            Log.d(tag, "Device not found.  Unable to connect.");
            return false;
        }
        try {
            // Cleared so that writeData fails rather than writing to a characteristic from an
            // earlier link.
            this.writeCharacteristic = null;
            this.notifyCharacteristic = null;
            this.connectFailed = false;
            // stop discovery
            bluetoothAdapter.stopLeScan(leScanCallback);
            // Set before connectGatt so the poll below does not read a leftover false and give up
            // at once.
            this.connecting = true;
            if (gatt != null) {
                // Any earlier client is closed, so that only one GATT client is open.
                gatt.close();
                gatt = null;
            }
            // autoConnect is false, so this is a direct connection attempt; the context argument
            // is null.
            gatt = device.connectGatt(null, false, gattCallback);
            Log.d(tag, "Trying to create a new connection. Gatt: " + gatt);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            long startTime = SystemClock.elapsedRealtime();
            // Polls every 5 ms. It returns true once connected and discovered. It returns false if
            // connectFailed is raised while connecting, or at once if connecting has been cleared.
            // On timeout it falls through to a final check.
            while (true) {
                long curTime = SystemClock.elapsedRealtime();
                if (curTime - startTime > timeout) {
                    break;
                } else if (connected && servicesDiscovered) {
                    return true;
                } else if (this.connecting) {
                    if (this.connectFailed) {
                        System.out.println("连接失败");
                        // Disconnects so a failed attempt does not leave a half-open link. The
                        // client itself is closed at the next connectDevice.
                        disconnectGatt();
                        return false;
                    }
                } else {
                    return false;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (connected && servicesDiscovered) {
                return true;
            } else {
                System.out.println("连接失败");
                disconnectGatt();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 等待设备连接
     *
     * @param timeout 设备连接超时时间,单位为ms
     * @return 连接结果,成功实在timeout内连接上为true
     */
    private boolean waitForConnection(float timeout) {
        // Reuses the client from connectDevice instead of creating another. If gatt has been
        // cleared, this method only waits on the flags.
        if (gatt != null) {
            Log.d(tag, "Trying to connect to an existing bluetoothGattServer");
            gatt.connect();
        }
        long startTime = SystemClock.elapsedRealtime();
        // Same exit rules as the poll in connectDevice. If connecting is already false, it returns
        // false at once.
        while (true) {
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - startTime > timeout) {
                break;
            } else if (connected && servicesDiscovered) {
                return true;
            } else if (this.connecting) {
                if (this.connectFailed) {
                    System.out.println("连接失败");
                    disconnectGatt();
                    return false;
                }
            } else {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (connected && servicesDiscovered) {
            return true;
        } else {
            System.out.println("连接失败");
            disconnectGatt();
            return false;
        }
    }

    /**
     * 断开BLE设备连接
     *
     * @return 断开结果,成功为true
     */
    private synchronized boolean disconnectGatt() {
        // The client is not closed here; connectDevice closes it before the next connection.
        if (gatt != null) {
            gatt.disconnect();
        }
        // Waits up to 8000 ms, checking every 10 ms, for connected to drop. Returns true as soon
        // as it drops, or false if still connected after 8000 ms. Returns true at once when
        // nothing was connected.
        long startTime = SystemClock.elapsedRealtime();
        while (true) {
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - startTime > 8000) {
                if (!connected) {
                    return true;
                } else {
                    return false;
                }
            } else if (!connected) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 蓝牙发送数据,并阻塞到数据接收完成
     *
     * @param cmdData    APDU指令
     * @param cmdLen     APDU指令长度
     * @param rsData     接收buffer
     * @param scanTimeOut 超时时间,单位ms
     * @return 接收到的数据长度
     */
    private int sendAndAwait(byte[] cmdData, int cmdLen, byte[] rsData, long scanTimeOut) {
        synchronized (this) {
            // Updates the shared timeout, which awaitWrite and the wait below both read.
            TimeoutConfig.setScanTimeout(scanTimeOut);
            if (!isConnected()) {
                Log.d(tag, "当前无设备连接");
                return -1;
            }
            // writeData resets the reply fields and restarts startTime, so any reply from an
            // earlier exchange is discarded.
            if (!this.writeData(cmdData, cmdLen)) {
                Log.e(tag, "发送数据失败");
                return -2;
            }
            int rsLen = 0;
            // Polls every 2 ms, timing from the startTime set in writeData, so the time spent
            // writing chunks counts. With 3000 ms and 500 ms of writes, 2500 ms remain for the
            // reply.
            while (true) {
                if (!(this.responseReceived && this.responseData != null)) {
                    lastTime = SystemClock.elapsedRealtime();
                    if (lastTime - this.startTime < TimeoutConfig.getScanTimeout()) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        rsLen = -3;
                    }
                } else {
                    // rsData must hold responseLength bytes. A shorter buffer throws here, and
                    // transceive catches that and returns -1.
                    System.arraycopy(this.responseData, 0, rsData, 0,
                            this.responseLength);
                    rsLen = this.responseLength;
                }
                return rsLen;
            }
        }
    }

    /**
     * 设置服务及特征UUID
     *
     * @param primaryService    主服务UUID
     * @param secondaryService  次服务UUID
     * @param readCharacteristic 接收特征UUID
     * @param writeCharacteristic    发送特征UUID
     * @param descriptor        通知UUID
     * @return 始终为false
     */
    private static boolean configureUuids(String primaryService, String secondaryService,
                                          String readCharacteristic, String writeCharacteristic,
                                          String descriptor) {
        // An exception from any setter is only printed, and the setters after it are skipped.
        try {
            UuidConfig.setPrimaryServiceUuid(primaryService);
            UuidConfig.setSecondaryServiceUuid(secondaryService);
            UuidConfig.setReadCharacteristicUuid(readCharacteristic);
            UuidConfig.setWriteCharacteristicUuid(writeCharacteristic);
            UuidConfig.setDescriptorUuid(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 写数据,发数据之前之前拼包,按每20字节分包写入
     *
     * @param cmdData 待发送数据
     * @param cmdLen  待发送数据长度
     * @return 发送结果,成功为true
     */
    private boolean writeData(byte[] cmdData, int cmdLen) {
        if (writeCharacteristic != null) {
            // Marks the start of the whole exchange; awaitWrite and sendAndAwait measure their
            // timeouts from this value.
            startTime = SystemClock.elapsedRealtime();
            // Reply state is cleared before writing, so only a reply arriving after this point can
            // complete the exchange.
            this.responseHeader = null;
            this.responseReceived = false;
            this.responseData = null;
            this.responseOffset = 0;
            this.responseLength = 0;
            byte[] buffer = null;
            // A null or empty command sends PacketUtils.EMPTY_COMMAND. transceive relies on this
            // to ask for each further packet.
            if (cmdData == null || cmdData.length == 0) {
                buffer = PacketUtils.EMPTY_COMMAND;
            } else {
                buffer = PacketUtils.pack(cmdData, cmdLen);
            }
            int value = 0;
            int length = buffer.length;
            Log.d(tag, "准备发送数据:" + HexBytesUtils.bytesToHexString(buffer) + "   长度:" + length);
            try {
                int i = 0;
                // Full 20-byte chunks go first. A 45-byte buffer writes offsets 0 and 20 (length
                // goes 45, 25, 5), then the 5-byte tail from offset 40, where i ends.
                for (i = 0; length >= 20; i += 20) {
                    value = i;
                    byte[] temp = new byte[20];
                    System.arraycopy(buffer, value, temp, 0, temp.length);
                    writeCharacteristic.setValue(temp);
                    // Raised before writeCharacteristic is called, so a completion that arrives
                    // quickly still finds it set and clears it; the wait then returns at once.
                    writePending = true;
                    // A rejected write or a timed-out wait aborts the command and leaves the
                    // remaining chunks unsent.
                    if (!gatt.writeCharacteristic(writeCharacteristic) || !awaitWrite()) {
                        writePending = false;
                        return false;
                    }
                    length -= 20;
                }
                if (length > 0) {
                    byte[] temp = new byte[length];
                    System.arraycopy(buffer, i, temp, 0, temp.length);
                    writeCharacteristic.setValue(temp);
                    writePending = true;
                    if (!gatt.writeCharacteristic(writeCharacteristic) || !awaitWrite()) {
                        writePending = false;
                        return false;
                    }
                }
                Log.d(tag, "数据发送完成");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.e(tag, "未找到可以用来发送数据的characteristic");
        return false;
    }


    /**
     * 等待写数据段完成,超过指令超时时间返回false
     */
    private boolean awaitWrite() throws InterruptedException {
        while (this.writePending) {
            // Times from the start of the exchange, not of the chunk, so all chunks together share
            // one timeout.
            if (SystemClock.elapsedRealtime() - startTime >= TimeoutConfig.getScanTimeout()) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    /**
     * 蓝牙数据交互（ccid解包）
     *
     * @param cmdData 待发送数据
     * @param cmdLen  待发送数据长度
     * @param rsData  接收后的数据
     * @param timeOut 超时时间,单位ms
     * @return 返回数据长度, 当小于0时, 判定为异常
     */
    private synchronized int transceive(byte[] cmdData, int cmdLen, byte[] rsData,
                                        long timeOut) {
        try {
            // Sets the shared timeout for this exchange. cancel can lower it to 0 from another
            // thread, which ends these loops.
            TimeoutConfig.setScanTimeout(timeOut);
            if (rsData == null) {
                Log.d(tag, "指令接收空间为空");
                return -4;
            }
            if (cmdData != null) {
                // A cmdLen outside 0..cmdData.length gives -4. A null cmdData skips this check and
                // sends the empty command.
                if ((cmdLen > cmdData.length) || (cmdLen < 0)) {
                    Log.d(tag, "传入的指令长度不对");
                    return -4;
                }
            }
            // The hex text collects every packet; it is copied back into rsData at the end.
            StringBuffer recvBuffer = new StringBuffer();
            long startTime = SystemClock.elapsedRealtime();
            // Each pass sends one command and reads one packet. The loop ends on a final packet
            // type or on an error.
            while (true) {
                long currentTime = SystemClock.elapsedRealtime();
                long diff = currentTime - startTime;
                // The overall limit is checked only between packets. Each sendAndAwait also gets
                // the full timeout, so a multi-packet exchange can run past it.
                if (diff >= TimeoutConfig.getScanTimeout()) {
                    Log.d(tag, "exchange data timeout");
                    return -3;
                }
                int dataLength = sendAndAwait(cmdData, cmdLen, rsData,
                        TimeoutConfig.getScanTimeout());
                // Every failure from sendAndAwait is returned as -3, including -1 (no connection)
                // and -2 (write failed).
                if (dataLength <= 0) {
                    if (dataLength == -3) {
                        Log.d(tag, "超时");
                    }
                    return -3;
                }
                byte[] dataBuf = new byte[dataLength];
                System.arraycopy(rsData, 0, dataBuf, 0, dataLength);
                // Packet types: 0 is a single packet, 1 or 3 a first or middle packet, and 2 the
                // last packet. 16 is a request for remaining data and returns -6; any other value
                // returns -7.
                byte bMessageType = responseHeader[9];
                if (bMessageType == 0) {
                    Log.d(tag, "单包数据交互:接收完毕!");
                    String hexstr = HexBytesUtils.bytesToHexString(dataBuf);
                    recvBuffer.append(hexstr);
                    break;
                } else if ((bMessageType == 1) || (bMessageType == 3)) {
                    Log.d(tag, "多包数据交互:首包/中间包接收完毕!");
                    String hexstr = HexBytesUtils.bytesToHexString(dataBuf);
                    recvBuffer.append(hexstr);
                } else if (bMessageType == 2) {
                    Log.d(tag, "多包数据交互:最后一包接收完毕!");
                    String hexstr = HexBytesUtils.bytesToHexString(dataBuf);
                    recvBuffer.append(hexstr);
                    break;
                } else if (bMessageType == 16) {
                    /** 请求获取终端剩余数据。 */
                    Log.d(tag, "请求获取终端剩余数据");
                    return -6;
                } else {
                    Log.d(tag, "CCID头分包参数不对");
                    return -7;
                }
                // Later passes send the empty command to ask for the next packet.
                cmdData = null;
            }
            String rbStr = recvBuffer.toString();
            // Two hex digits make one byte. Packets of 10 and 4 bytes give 28 characters, for a
            // total of 14 bytes, and rsData must hold that combined total.
            cmdLen = rbStr.length() / 2;
            byte[] all = HexBytesUtils.hexStringToBytes(rbStr);
            System.arraycopy(all, 0, rsData, 0, cmdLen);
            return cmdLen;
        } catch (Exception e) {
            // Exceptions, such as a missing header or an rsData buffer that is too small, end in
            // -1.
            e.printStackTrace();
        }
        Log.d(tag, "error occurred.");
        return -1;
    }

    /**
     * 设置连接中标志位, GATT断开时置为false
     */
    void setConnectionReady(boolean ready) {
        this.connecting = ready;
    }

    /**
     * GATT客户端关闭后释放(传入null)
     */
    void clearPendingCallback(BluetoothGatt newGatt) {
        // Passing null drops the reference, so connectDevice then skips close and
        // waitForConnection skips connect.
        this.gatt = newGatt;
    }

    /**
     * 服务或特征查找失败时置连接失败标志
     */
    void handleServiceError(boolean failed) {
        // Read only while connecting is true. Setting it ends the connect polls with a disconnect
        // and false.
        this.connectFailed = failed;
    }

    /**
     * 一帧回复接收完成
     */
    void completeResponse(boolean received) {
        // sendAndAwait finishes only when this is true and responseData is also set.
        this.responseReceived = received;
    }

    /**
     * 写数据段是否仍在进行
     */
    void setWriteInProgress(boolean inProgress) {
        // Clearing this ends awaitWrite's wait for the current chunk.
        this.writePending = inProgress;
    }
}
