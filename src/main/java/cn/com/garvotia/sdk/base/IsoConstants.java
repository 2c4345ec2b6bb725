/*
 * Fixed values for building payment messages: message types that need a MAC check, a header pair,
 * default field contents, field numbers and card-type tags. MTISMAC is one comma-separated string
 * of four message types, and its 0800 and 0820 match REGISTER_REQ and IC_AID_SEARCH in
 * MsgTypeConstants.
 */
package cn.com.garvotia.sdk.base;

/**
 * 报文中相关的参数
 */
public class IsoConstants {

	// 需要进行MAC校验的报文标识
	public final static String MTISMAC = "0800,0900,0320,0820";
	
	/**
	 * Both are fixed strings of hexadecimal digits, ten and twelve characters long.
	 */
	public final static String PM_TPDU = "6000040000";
	public final static String PM_HEADER = "603100313002";

	// 磁条卡固定值
	public final static String FIELD_VALUE_57 = "00";
	public final static String FIELD_VALUE_603 = "001";
	public final static String FIELD_VALUE_60_MAGNETIC_CARD = "000000020010";

	// IC卡固定值
	public final static String CODE_IC_SEARCH_382 = "382";
	public final static String CODE_IC_SEARCH_372 = "372";
	public final static String CODE_IC_DOWN_380 = "380";
	public final static String CODE_IC_DOWN_370 = "370";
	public final static String CODE_IC_DOWN_OVER_381 = "381";
	public final static String CODE_IC_DOWN_OVER_371 = "371";

	public final static String FIELD_VALUE_3 = "000000";
	public final static String FIELD_VALUE_BLANCE_3 = "31000";// 交易处理码
	/**
	 * Field 22 has several candidate values here, and so does 601; nothing in this class chooses
	 * between them, so the caller picks one.
	 */
	public final static String FIELD_VALUE_22 = "02";
	public final static String FIELD_VALUE_22_IC = "05";
	public final static String FIELD_VALUE_22_PIN = "10";
	public final static String FIELD_VALUE_22_NO_PIN = "20";
	public final static String FIELD_VALUE_25 = "00";
	public final static String FIELD_VALUE_26 = "12";
	public final static String FIELD_VALUE_49 = "156";
	public final static String FIELD_VALUE_53 = "2000000000000000";
	public final static String FIELD_VALUE_601 = "22";
	public final static String FIELD_VALUE_BLANCE_601 = "01";
	public final static String FIELD_VALUE_604 = "000500";
	public final static String FIELD_VALUE_0000 = "0000";
	
	public final static String BUSINESS_NO = "123456789012345";
	
	/**
	 * Field numbers as ints, each equal to the number in its name; for example, FIELD_39 is the
	 * field that gets FIELD_VALUE_TIMEOUT_39.
	 */
	public final static int FIELD_2 = 2;
	public final static int FIELD_3 = 3;
	public final static int FIELD_4 = 4;
	public final static int FIELD_11 = 11;
	public final static int FIELD_12 = 12;
	public final static int FIELD_13 = 13;
	public final static int FIELD_14 = 14;
	public final static int FIELD_15 = 15;
	public final static int FIELD_22 = 22;
	public final static int FIELD_23 = 23;
	public final static int FIELD_25 = 25;
	public final static int FIELD_26 = 26;
	public final static int FIELD_32 = 32;
	public final static int FIELD_35 = 35;
	public final static int FIELD_36 = 36;
	public final static int FIELD_37 = 37;
	public final static int FIELD_38 = 38;
	public final static int FIELD_39 = 39;
	public final static int FIELD_41 = 41;
	public final static int FIELD_42 = 42;
	public final static int FIELD_44 = 44;
	public final static int FIELD_49 = 49;
	public final static int FIELD_52 = 52;
	public final static int FIELD_53 = 53;
	public final static int FIELD_54 = 54;
	public final static int FIELD_55 = 55;
	public final static int FIELD_57 = 57;
	public final static int FIELD_60 = 60;
	public final static int FIELD_61 = 61;
	public final static int FIELD_62 = 62;
	public final static int FIELD_63 = 63;
	public final static int FIELD_64 = 64;
	
	//交易超时
	public final static String FIELD_VALUE_TIMEOUT_39 = "98";
	
	/**
	 * Card types are tagged with plain words rather than codes, and the default terminal ID is
	 * eight characters long.
	 */
	public final static String SWIP_TYPE_IC = "ICCARD";
	public final static String SWIP_TYPE_MAG = "MAGCARD";
	public final static String DEFULT_Terminal_ID = "12345678";
	
}
