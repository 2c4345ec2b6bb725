/*
 * Key strings and index numbers shared across the SDK: result-map keys, response field names,
 * device info slots, POS model names and the PayInfo/PayResult keys.
 */
package cn.com.garvotia.sdk.base;

/**
 * 
 * 部分Key
 * 
 */
public class KeyConstants {

	public static final String KEY_TRADEREQ = "tradeReq";// 调用接口返回结果中封装的请求报文中用到的key
	public static final String KEY_TRADERES = "tradeRes";// 调用接口返回结果中封装的相应报文中用到的key

	public static final int KEY_CusInfo_Device = 1;// 设备状态数据
	public static final String RES_KEY_MESSAGE = "m_sMessage";
	public static final String RES_KEY_CODE = "Code";
	/**
	 * Slot indexes for DeviceApi customer info; SeqNoTools keeps its rolling sequence number in
	 * slot 0.
	 */
	public static final int KEY_CusInfo_SEQ = 0;
	public static final String KEY_CONNECTION_TIMEOUT = "408";
	
	public static final String KEY_TY_BLNAME = "TYKSPAY";

	public static final String POS_TYPE_TY71241 = "TY71241";
	public static final String POS_TYPE_TY71249 = "TY71249";
	public static final String POS_TYPE_TY63250 = "TY63250";
	
	// 快刷SDK，PayInfo与PayResult相关key
	public static final String KEY_KS_SDK_PAYINFO = "PayInfo";
	public static final String KEY_KS_SDK_PAYRESULT = "PayResult";
}
