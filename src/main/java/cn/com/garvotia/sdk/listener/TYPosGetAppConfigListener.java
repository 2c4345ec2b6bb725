/*
 * Callback contract reporting success, or failure with a message, when app configuration is
 * fetched.
 */
package cn.com.garvotia.sdk.listener;

public interface TYPosGetAppConfigListener {
	
	//成功回调
	public void onGetAppConfigSuccess(); 

	//失败回调参数是错误信息
	public void onGetAppConfigFailure(String errorMessage);
}
