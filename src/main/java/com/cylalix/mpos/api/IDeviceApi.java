/*
 * Declares the operations of a payment device: connection, key loading, MAC calculation, card
 * reading, PIN entry and custom information. Each method returns its result directly. The
 * IDeviceDelegate given to setDelegate declares callbacks named after several of these operations.
 */
package com.cylalix.mpos.api;

import java.util.HashMap;

public interface IDeviceApi {
	
	public void setDelegate( IDeviceDelegate delegate );
	
	public boolean initDevice( String deviceName );
	
	public boolean connectDevice( String deviceId );
	
	public boolean disconnectDevice();
	
	public boolean isConnected();
	
	public String getVersion();
	
	public void cancel();
	
	public boolean updateMainKey( byte[] mKeyIndex );
	
	public boolean[] updateWorkingKey( byte[] mkIndex, byte[] pinKey, byte[] macKey );
	
	public String getDeviceSN();
	
	public String getDeviceCSN();
	
	public byte[] getMacWithMKIndex( int mKeyIndex, byte[] data );
	
	public HashMap readCard( String amount, String cashBack, byte cardType, boolean forceOnline, int timeout );
	
	public HashMap requestPin( String posFormat );
	
	public boolean confirmTransaction();
	
	public boolean confirmTradeResponse( byte[] ps );
	
	public String getCusInfo( int type );
	
	public boolean updateCusInfo( int type, String curName );
}
