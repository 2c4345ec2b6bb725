/*
 * Holds, in static fields, the UUID strings that GattCallbackHandler looks for after service
 * discovery: two services, the notify and write characteristics and the notification descriptor.
 * Services and characteristics are matched by case-insensitive string comparison, so letter case
 * does not matter there, while the descriptor string is parsed with UUID.fromString.
 */
package com.cylalix.tyblelib.configs;

public class UuidConfig {
	private static String primaryServiceUuid = "";
	private static String secondaryServiceUuid = "";
	private static String readCharacteristicUuid = "";
	private static String writeCharacteristicUuid = "";
	/**
	 * Must hold a well-formed UUID before services are discovered, or enabling notifications
	 * fails.
	 */
	private static String descriptorUuid = "";
	
	public static String getDescriptorUuid(){
		return descriptorUuid;
	}
	
	public static void setDescriptorUuid(String descriptorUui){
		descriptorUuid = descriptorUui;
	}
	
	public static String getPrimaryServiceUuid(){
		return primaryServiceUuid;
	}
	
	public static void setPrimaryServiceUuid(String primarySvcUuid){
		primaryServiceUuid = primarySvcUuid;
	}
	
	public static String getSecondaryServiceUuid(){
		return secondaryServiceUuid;
	}
	
	public static void setSecondaryServiceUuid(String secondarySvcUuid){
		secondaryServiceUuid = secondarySvcUuid;
	}
	
	public static String getReadCharacteristicUuid(){
		return readCharacteristicUuid;
	}
	
	public static void setReadCharacteristicUuid(String readCharacteristicUui){
		readCharacteristicUuid = readCharacteristicUui;
	}
	
	public static String getWriteCharacteristicUuid(){
		return writeCharacteristicUuid;
	}               
	
	public static void setWriteCharacteristicUuid(String writeCharacteristicUui){
		writeCharacteristicUuid = writeCharacteristicUui;
	}

}
