/*
 * Enables notifications by writing the prepared descriptor on its own thread, in up to three
 * attempts, and stops once onDescriptorWrite sets servicesDiscovered or once the link or gatt is
 * gone.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothGattDescriptor;
import android.os.SystemClock;
import android.util.Log;

class DescriptorWriter extends Thread {

	private GattCallbackHandler owner;
	private BluetoothGattDescriptor descriptor;

	DescriptorWriter(GattCallbackHandler owner, BluetoothGattDescriptor descriptor) {
		this.owner = owner;
		this.descriptor = descriptor;
	}
	
	public void run() {
		owner.api.reserved = false;
		for (int i = 3; !owner.api.servicesDiscovered && i > 0; i--) {
			owner.api.reserved = true;
			if (!owner.api.connected) break;
			if(owner.api.gatt != null) owner.api.gatt.writeDescriptor(descriptor);
			else break;
			long curTime = SystemClock.elapsedRealtime();
			// Busy-waits until onDescriptorWrite clears reserved, and gives up after 4000 ms of
			// SystemClock.elapsedRealtime.
			while(owner.api.reserved) {
				long waitTime = SystemClock.elapsedRealtime() - curTime;
				if (waitTime > 4000L) {
					Log.d(owner.api.tag, "连接的时候等待writeDescriptor回复超时");
					break;
				} else if (!owner.api.connected) break;
				else if(owner.api.gatt == null) break;
			}
		}
	}
}
