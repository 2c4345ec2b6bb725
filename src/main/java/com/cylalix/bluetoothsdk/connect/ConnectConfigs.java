/*
 * Holds one process-wide switch that makes ConnectCallable.call stop after its first connection
 * way fails.
 */
package com.cylalix.bluetoothsdk.connect;

public class ConnectConfigs {
	private static boolean forbidMutiConnTypes = false;
	
	public static boolean isFORBID_MUTI_CONNTYPES(){
		return forbidMutiConnTypes;
	}
	
	public static void setFORBID_MUTI_CONNTYPES(boolean forbid){
		ConnectConfigs.forbidMutiConnTypes = forbid;
	}
}
