/*
 * Handles the GATT callbacks for one DeviceBLEApi, taking it from connected to ready and
 * collecting the device's replies. A successful connect starts service discovery. Discovery picks
 * the notify and write characteristics by the UUIDs in UuidConfig and hands the notification
 * descriptor to a DescriptorWriter thread, whose wait ends in onDescriptorWrite. Notifications are
 * reassembled into one frame in the api's responseHeader, responseOffset and responseLength until
 * completeResponse is called. A disconnect clears the flags, closes gatt and clears the pending
 * callback.
 */
package com.cylalix.tyblelib;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.tyblelib.configs.UuidConfig;
import com.cylalix.tyblelib.utils.CcidUtils;
import com.cylalix.tyblelib.utils.HexBytesUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

class GattCallbackHandler extends BluetoothGattCallback {

	final DeviceBLEApi api;
	
	GattCallbackHandler(DeviceBLEApi api) {
		this.api = api;
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
								        int newState) {
		Log.i(api.tag, "onConnectionStateChange : "+status +"  newState : "+newState);
		if(newState == BluetoothProfile.STATE_CONNECTED){
			if(status == BluetoothGatt.GATT_SUCCESS){
				Log.i(api.tag, "device connected.");
				// Discovery is asynchronous, and its result arrives in onServicesDiscovered, which
				// may run before discoverServices returns; connected is set first for it.
				api.connected = true;
				api.gatt.discoverServices();
			}else {
				Log.d(api.tag, "operation completed failed.");
				Log.d(api.tag, "status:"+status);
			}
		} else if(newState == BluetoothProfile.STATE_DISCONNECTED){ 
			if(status == BluetoothGatt.GATT_SUCCESS){
				Log.i(api.tag, "device disconnected.");
			}else{
				Log.d(api.tag, "operation completed failed.");
			}
			// Clearing connected ends any DescriptorWriter wait, and resetting servicesDiscovered
			// makes the next connection write the descriptor again.
			api.setConnectionReady(false);
			api.connected = false;
			api.servicesDiscovered = false;
			api.gatt.close();
			api.clearPendingCallback(null);
		}
	}
	
	@Override
	public void onServicesDiscovered (BluetoothGatt gatt, int status) {
		Log.d(api.tag, "onServicesDiscovered method involked.");
		List<BluetoothGattService> services = gatt.getServices();
		// A match in either configured service is taken, and when several match, the last one
		// iterated wins.
		for (BluetoothGattService svc : services) {
			if (svc.getUuid().toString().equalsIgnoreCase(UuidConfig.getPrimaryServiceUuid()) || svc.getUuid().toString().equalsIgnoreCase(UuidConfig.getSecondaryServiceUuid())) {
				List<BluetoothGattCharacteristic> gattCharacteristics = svc.getCharacteristics();
				for (BluetoothGattCharacteristic ch : gattCharacteristics) {
			    	if (ch.getUuid().toString().equalsIgnoreCase(UuidConfig.getReadCharacteristicUuid())) {
		    			api.notifyCharacteristic = ch;
	    			} else if (ch.getUuid().toString().equalsIgnoreCase(UuidConfig.getWriteCharacteristicUuid())) {
	    				api.writeCharacteristic = ch;
	    			}
			    }
			}
		}
		if (api.notifyCharacteristic == null || api.writeCharacteristic == null){
			Log.e(api.tag, "未找到符合要求的读写特征");
			api.handleServiceError(true);
		}else{
			System.out.println("找到的readCharacteristic:"+api.notifyCharacteristic.getUuid().toString());
			System.out.println("找到的writeCharacteristic:"+api.writeCharacteristic.getUuid().toString());
			// Notifications are enabled locally first and then on the device through the
			// descriptor write; if there is no such descriptor, servicesDiscovered is set at once.
			api.gatt.setCharacteristicNotification(api.notifyCharacteristic, true);
			// UUID.fromString throws IllegalArgumentException for a malformed descriptor UUID; the
			// error is only printed, and servicesDiscovered stays false.
			try {
				BluetoothGattDescriptor descriptor = 
				        api.notifyCharacteristic.getDescriptor(UUID.fromString(UuidConfig.getDescriptorUuid()));
				if (descriptor != null) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					// The write runs on a separate thread because DescriptorWriter blocks for up
					// to four seconds per attempt.
					DescriptorWriter dw = new DescriptorWriter(this, descriptor);
					dw.start();
				} else {
					Log.e(api.tag, "descriptor is null");
					api.servicesDiscovered = true;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
    }
	
	@Override
	public void onCharacteristicChanged(
			BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] recevData = characteristic.getValue();
		int length = recevData.length;
		
		/*
		 * Check whether the device asks to wait a moment:
		 * a response frame starts with 0x80, and a wait frame
		 * also has 0x80 in its 8th byte (offset 7).
		 * Leading wait frames are stripped from the data.
		 */
		while(api.responseOffset == 0 && length > 10 && recevData[0] == (byte)0x80 &&  recevData[7] == (byte)0x80){
			Log.d(api.tag, "收到等待帧!");
			// Each stripped wait frame resets startTime. For example, a 30-byte packet that begins
			// with one wait frame leaves 20 bytes shifted to the front. Stripping happens only
			// while responseOffset is 0, before any reply bytes are stored.
			api.startTime = SystemClock.elapsedRealtime();
			length = length - 10;
			System.arraycopy(recevData, 10, recevData, 0, length);
		}
		// A packet that is only one wait frame, whether alone or left over after stripping, is not
		// stored.
		if(api.responseOffset == 0 && length == 10 && recevData[0] == (byte)0x80 &&  recevData[7] == (byte)0x80){
			Log.d(api.tag, "收到等待帧!");
			api.startTime = SystemClock.elapsedRealtime();
			return;
			
		} else if(api.responseOffset == 0 && length == 10 && recevData[0] == (byte)0x81 ){
			Log.d(api.tag, "收到停止帧!");
			// The stop frame is the reply to cancel: it is handed over whole, as a single packet.
			api.responseHeader = Arrays.copyOf(recevData, 10);
			api.responseData = api.responseHeader;
			api.responseLength = 10;
			api.completeResponse(true);
			return;
		}
		
		// A responseLength of 0 marks the first packet of a reply: its header gives the body
		// length, and the buffer starts at the smaller of the whole frame and this packet.
		if (api.responseLength == 0) {
			if (length < 5) {
				Log.e(api.tag, "response frame too short: " + length);
				return;
			}
			int declaredLength = CcidUtils.parseResponseLength(recevData);
			// The upper bound keeps declaredLength + HEADER_LENGTH within int.
			if (declaredLength < 0 || declaredLength > Integer.MAX_VALUE - CcidUtils.HEADER_LENGTH) {
				Log.e(api.tag, "invalid response length: " + declaredLength);
				return;
			}
			api.responseLength = declaredLength;
			api.responseHeader = new byte[Math.min(declaredLength + CcidUtils.HEADER_LENGTH, length)];
			Log.d(api.tag,"收到的回复数据长度:"+(api.responseLength + CcidUtils.HEADER_LENGTH));
		}
		
		// The sums are done in long so they cannot wrap; a packet that would pass the declared
		// frame end is dropped whole, and responseOffset is left unchanged.
		long totalLength = (long) api.responseLength + CcidUtils.HEADER_LENGTH;
		long requiredLength = (long) api.responseOffset + length;
		if (api.responseOffset < 0 || requiredLength > totalLength) {
			Log.e(api.tag, "response data exceeds declared length: " + requiredLength + " > " + totalLength);
			return;
		}
		if (requiredLength > api.responseHeader.length) {
			// Growth at least doubles but stays within the frame: with a buffer of 20, a frame of
			// 100 and 25 bytes needed, min(100, max(25, 40)) = 40.
			long capacity = Math.min(totalLength, Math.max(requiredLength, api.responseHeader.length * 2L));
			api.responseHeader = Arrays.copyOf(api.responseHeader, (int) capacity);
		}
		
		System.arraycopy(recevData, 0, api.responseHeader, api.responseOffset, length);
		api.responseOffset += length;
		
		// Completion needs an exact match: a declared body of 6 completes at offset 16. A
		// zero-length body is not copied, so responseData keeps whatever it held.
		if ((api.responseOffset - CcidUtils.HEADER_LENGTH) == api.responseLength){
			Log.d(api.tag, "recevData:"+HexBytesUtils.bytesToHexString(api.responseHeader));
			if (api.responseLength > 0) {
				api.responseData = new byte[api.responseLength];
				System.arraycopy(api.responseHeader, CcidUtils.HEADER_LENGTH, api.responseData, 0, api.responseLength);
				Log.d(api.tag, "接收到设备返回:"+HexBytesUtils.bytesToHexString(api.responseData));
			}
			Log.d(api.tag, "数据接收完成");
			api.completeResponse(true);
			
		}
	}
	
	@Override
	public void onDescriptorWrite (BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.d(api.tag,"descriptor write failed.");
		} else {
			api.servicesDiscovered = true;
			Log.i(api.tag,"DescriptorWrite successfully");
		}
		// reserved is cleared on failure too, so DescriptorWriter stops waiting; with
		// servicesDiscovered still false, it tries again while attempts remain.
		api.reserved = false;
	}
	
	@Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.d(api.tag, "数据发送失败");
        }else {
        	// The in-progress flag is cleared only on success.
        	api.setWriteInProgress(false);
    		Log.d(api.tag, "成功发送数据段:"+HexBytesUtils.bytesToHexString(characteristic.getValue()));
        }
    }
}
