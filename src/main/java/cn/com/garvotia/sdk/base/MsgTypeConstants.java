/*
 * Four-digit message type codes in request/response pairs, where the response adds ten to the
 * request, e.g. 0800 to 0810 and 0480 to 0490.
 */
package cn.com.garvotia.sdk.base;

/**
 * 报文中相关的参数
 */
public class MsgTypeConstants {

	public final static String REGISTER_REQ = "0800";
	public final static String REGISTER_RES = "0810";
	public final static String PAY_REQ = "0200";
	
	public final static String PAY_RES = "0210";
	public final static String BALANCE_REQ = "0220";
	public final static String BALANCE_RES = "0230";
	public final static String TRADE_SEARCH_REQ = "0480";
	public final static String TRADE_SEARCH_RES = "0490";
	
	public final static String TMS_UPDATE_REQ = "0360";
	public final static String TMS_UPDATE_RES = "0370";
	
	/**
	 * An int, unlike the string codes around it.
	 */
	public final static int CANCEL_OPERATION = 64;
	
	public final static String IC_AID_SEARCH = "0820";


}
