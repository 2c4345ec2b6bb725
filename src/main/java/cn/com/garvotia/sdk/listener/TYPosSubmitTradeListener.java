/*
 * Callback contract for trade submission: success delivers a TradeRes, and failure delivers a log
 * number and an error text.
 */
package cn.com.garvotia.sdk.listener;

import cn.com.garvotia.sdk.entity.TradeRes;

public interface TYPosSubmitTradeListener {
	
	//交易成功回调
	public void onTradeSuccess(TradeRes tradeRes); 

	//失败回调参数是错误信息
	public void onTradeFailure(String logNo,String error);
	
}
