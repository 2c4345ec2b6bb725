/*
 * Callback contract reporting whether connecting to the POS device succeeded or failed.
 */
package cn.com.garvotia.sdk.listener;

public interface TYPosConnectListener {
	
	//连接pos成功回调
	public void onConnectSuccess(); 

	public void onConnectFailure(String errorDescription);
}
