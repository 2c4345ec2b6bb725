/*
 * Receives Bluetooth broadcasts for the device-connect screen and keeps that activity's list of
 * found devices up to date. A scan-mode change empties the list. When discovery finishes, the
 * progress bar is hidden and a done message is shown. Found or renamed devices that pass the
 * activity's name and address filter are put at the end of the list. Every broadcast ends with the
 * list adapter being told to redraw.
 */
package cn.com.garvotia.sdk.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

final class BluetoothDiscoveryReceiver  extends BroadcastReceiver {
	private TYPosConnectActivity activity;
	
	BluetoothDiscoveryReceiver(TYPosConnectActivity activity) {
		this.activity =activity;
	}
	
	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (action.endsWith("SCAN_MODE_CHANGED")) {
            activity.foundDevices.clear();
        }
        
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){
        	activity.progressBar.setVisibility(View.GONE);
        	activity.searchText.setText("搜索完成");
        }
        if (BluetoothDevice.ACTION_FOUND.equals(action) || BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {   
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);   
            String name =  device.getName();       
            // Unnamed devices get an empty name so the filter always receives a non-null string.
            if(null==name){
            	name="";
            }
            if(TYPosConnectActivity.startsWith(name,device.getAddress())){//符合条件      
                // Removing before adding keeps one entry per device and moves a renamed device to
                // the end rather than listing it twice.
                if (activity.foundDevices.contains(device)) {      
                    activity.foundDevices.remove(device);   
                }   
                activity.foundDevices.add(device);     
            }                       
        }   
        activity.bluetoothDeviceAdapter.notifyDataSetChanged();              
    }  
	
}
