package cn.com.garvotia.sdk.base;

/** Tag Value by EMV Operation**/
public class TagConstants {
	
	
	/**RID+AID：9F06**/
	public final static String RID_AID_9F06 = "9F06";
	
	/**公钥索引：9F22**/
	public final static String PKEY_INDEX_9F22 = "9F22";
	
	/**公钥有效期：DF05**/
	public final static String PKEY_EXP_DATE_DF05 = "DF05";
	
	/**ICC公钥哈希值-HASH算法：DF06**/
	public final static String PKEY_HASH_ALGORITHM_DF06 = "DF06";
	
	/**ICC公钥算法：DF07**/
	public final static String PKEY_ALGORITHM_DF07 = "DF07";
	
	/**CA公钥指数：DF04**/
	public final static String PKEY_EXPONENT_DF04 = "DF04";
	
	/**ICC公钥模：DF02**/
	public final static String PKEY_MODULUS_DF02 = "DF02";
	
	/**ICC公钥校验码：DF03**/
	public final static String PKEY_CHECKCODE_DF03 = "DF03";
	
	/**AID扩展控制：DF17**/
	public final static String AID_DF17 = "DF17";
	
	/**终端最小限额：9F1B**/
	public final static String AID_TERMINAL_LOWEST_LIMIT_9F1B = "9F1B";
	
	/**浮动限额：DF18**/
	public final static String AID_DF18 = "DF18";
	
	/**目标百分比：DF19**/
	public final static String AID_DF19 = "DF19";
	
	/**立即联机金额：DF13**/
	public final static String AID_DF13 = "DF13";
	
	/**立即联机标志：DF14**/
	public final static String AID_DF14 = "DF14";
	
	/**偏置随机选择：DF20**/
	public final static String AID_DF20 = "DF20";
	
	/**偏置随机选择阈值：DF15**/
	public final static String AID_THRESHOLD_DF15 = "DF15";
	
	/**AID：DF21**/
	public final static String AID_DF21 = "DF21";
	
	/**容易模式最大目标百分比随机值：DF16**/
	public final static String AID_MAX_TARGET_PERCENTAGE_DF16 = "DF16";
	
	/**DF7B**/
	public final static String AID_DF7B = "DF7B";
	
	
	/**AID asi：DF01**/
	public final static String AID_ASI_DF01 = "DF01";
	
	/**AID TAC 缺省：DF11**/
	public final static String AID_TAC_DEFULT_DF11 = "DF11";
	
	/**AID TAC 联机：DF12**/
	public final static String AID_TAC_ONLINE_DF12 = "DF12";
	
	/**AID TAC 拒绝：DF13**/
	public final static String AID_TAC_DENIAL_DF13 = "DF13";
	
	/**ICC应用版本号：9F09**/
	public final static String AID_9F09 = "9F09";
	
	/**终端应用版本号：9F08**/
	public final static String AID_9F08 = "9F08";
	
	/**终端机具识别码(TID)：9F1C**/
	public final static int TerminalIdentification_0X9F1C = 0x9F1C;
	
	/**交易序列号：FF9F61**/
	public final static int SeqNo_0XFF9F61 = 0xFF9F61;
	
	/**公钥**/
	public final static String publicKey = 
			"<RSAKeyValue><Modulus>x6HVpKwiPSIaBxvWd1s5wejI+a/A8d3APGMSvfKF5zD6j+ZZ0Igw6EPpvnM9ZlbOOFdfzOfFZwF/afE4FXljL9qLRODf9/cZOsATqQTdaMfA6ML3GOFrpizMkOLqBiPNyPkoe2OPflQiIPqMlrv6HIIC1Ru82l3RGPWMQCB7l2U=</Modulus>"+
			"<Exponent>AQAB</Exponent></RSAKeyValue>";

}
