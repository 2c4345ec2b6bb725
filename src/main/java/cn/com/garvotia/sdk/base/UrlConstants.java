/*
 * Server path constants, each starting with a slash, plus a full query-config address, the config
 * user name and the app version string.
 */
package cn.com.garvotia.sdk.base;

/**
 * URL相关参数
 */
public class UrlConstants {

	public static final String URL_EOS_URI_TRADE = "/EOSTrade";

	public static final String URL_EOS_URI_TMS = "/QueryTmsMasterKey";

	public static final String URL_EOS_URI_SetSignPicNew = "/SetSignPicNew";

	public static final String APP_CONFIG_USER = "Android_10001";
	public static final String URL_QueryAppConfig = "http://app.payment-host.example:8536/QueryAppConfig";
	public static final String APP_VERSION_NO = "2.2.0";

}
