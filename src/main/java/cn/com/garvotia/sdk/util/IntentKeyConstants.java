/*
 * Holds the string key "m_sMessage" for a general message value.
 */
package cn.com.garvotia.sdk.util;

public class IntentKeyConstants  {
	
	/**
	 * 通用字段
	 */
	public static final String M_SMESSAGE = "m_sMessage";
	
}
