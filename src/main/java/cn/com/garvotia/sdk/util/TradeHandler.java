/*
 * Handles the server reply to submitTrade. Code 0000 unpacks a TradeRes and reports success. Code
 * 408 marks the trade unknown, clears the PIN and card data, and posts a timeout report to the
 * same trade endpoint. Any other Code reports the server message and code as a failure.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.base.ISO8583Util;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.entity.TradeRes;
import cn.com.garvotia.sdk.thread.NetWorkPostThread;

import com.garvotia.tools.json.JacksonMapper;
import com.garvotia.tools.thread.ThreadUtil;

final class TradeHandler extends Handler
{
	private final TradeReq tradeReq;

	TradeHandler(TYPosConnectUtil util, TradeReq req)
	{
		tradeReq = req;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 291)
		{
			String hd = (String)msg.obj;
			String code = JacksonMapper.getResultCode(hd,"Code");
			//成功收到服务器返回
			if (code.equals("0000"))
			{
				//交易成功返回
				TradeRes tradeRes = ISO8583Util.tradeResUnPack(hd);
				TYPosConnectUtil.submitTradeListener.onTradeSuccess(tradeRes);
			}
			//超时
			else if (code.equals("408"))
			{
				//超时上报
				{
					// The PIN, card number, field 55 and both tracks are cleared on the caller's
					// own TradeReq before the timeout report is packed, so that object no longer
					// holds them afterwards.
					tradeReq.setStatus("未知");
					tradeReq.setPinData(null);
					tradeReq.getPmSwipResult().setCardNo(null);
					tradeReq.getPmSwipResult().setIcData55(null);
					tradeReq.getPmSwipResult().setTrk3Str(null);
					tradeReq.getPmSwipResult().setTrk2Str(null);
					// Unlike the other branches, this branch does not call submitTradeListener
					// itself; the report's reply goes to TradeResultHandler.
					Handler th = new TradeResultHandler(this);
					//请求json串
					String request = ISO8583Util.timeOutTradeReqPack(tradeReq);
					ThreadUtil.submit(new NetWorkPostThread(CacheUtil.getAppConfig(TYPosConnectUtil.context).getEosServiceUrl() + "/EOSTrade", th, request));
				}
			}
			//失败
			else
			{
				TYPosConnectUtil.submitTradeListener.onTradeFailure(JacksonMapper.getResultCode(hd,"m_sMessage"),JacksonMapper.getResultCode(hd,"Code"));
			}
		}
	}
}
