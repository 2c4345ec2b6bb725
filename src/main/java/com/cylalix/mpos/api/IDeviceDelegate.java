package com.cylalix.mpos.api;

import java.util.HashMap;

/**
 * Receiver set through IDeviceApi.setDelegate; each callback carries the result of the matching
 * IDeviceApi operation.
 */
public interface IDeviceDelegate {
	
	/**
	 * Failures come here, separate from the result callbacks, as a type string, numeric code and
	 * message.
	 */
	public void onReceiveError( String errorType, int errorCode, String errorMsg );

    /**
     * 连接设备的结果
     *
     * @param isSuccess 成功还是失败
     */
    public void onConnectedDevice( boolean isSuccess );

    /**
     * 断连的结果
     *
     * @param isSuccess 成功还是失败
     */
    public void onDisconnectedDevice( boolean isSuccess );

    /**
     * 更新工作秘钥的结果
     *
     * @param results 各秘钥的更新结果
     */
    public void onUpdateWorkingKey( boolean[] results );

    /**
     * mac计算结果
     *
     * @param mac 结果
     */
    public void onGetMacWithMKIndex( byte[] mac );

    /**
     * 读卡的结果
     *
     * @param ResultMap 读卡结果
     */
    public void onReadCard(HashMap ResultMap) ;

    /**
     * PIN结果
     *
     * @param ResultMap PIN结果
     */
    public void onRequestPIN( HashMap ResultMap );

    /**
     * 下载主秘钥结果
     *
     * @param isSuccess 成功还是失败
     */
    public void onUpdateMainKey( boolean isSuccess );

    /**
     * 获取设备信息的结果
     *
     * @param cusInfo 设备信息
     */
    public void onGetCusInfo( String cusInfo );

    /**
     * 更新设备信息的结果
     *
     * @param isSuccess 成功还是失败
     */
    public void onUpdateCusInfo( boolean isSuccess );
}
