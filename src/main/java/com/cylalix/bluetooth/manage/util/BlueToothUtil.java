/*
 * Shared link state for the Bluetooth layer: two volatile statics, written by BlueToothManage and
 * by a receiver for system ACL broadcasts, so every thread sees the latest value.
 */
package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙链路状态. ACL_BT_CONN_STATE 在连接成功时置true, 断开时置false,
 * 并随系统的ACL连接/断开广播更新(只看当前连接的设备).
 */
public class BlueToothUtil {

	/**
	 * 蓝牙链路是否连接
	 */
	public static volatile boolean ACL_BT_CONN_STATE = false;

	/**
	 * 当前连接设备的MAC地址
	 */
	public static volatile String connectedAddress = null;

	/**
	 * 系统ACL广播接收器, 由BlueToothManage.init注册
	 */
	public static final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Events with no device, or for any address other than connectedAddress, are ignored;
			// while connectedAddress is null every event is ignored, because equals(null) is
			// false.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null || !device.getAddress().equals(connectedAddress)) {
				return;
			}
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
				ACL_BT_CONN_STATE = true;
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				ACL_BT_CONN_STATE = false;
			}
		}
	};
}
