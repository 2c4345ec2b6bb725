/*
 * Handles the reply of the trade query made after a timeout: messages with what 291 carry the
 * reply JSON, and its Code field routes it to the shared submitTradeListener's success or failure
 * callback.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.base.ISO8583Util;
import cn.com.garvotia.sdk.entity.TradeRes;

import com.garvotia.tools.json.JacksonMapper;

/**
 * 交易超时后0480查询的结果处理
 */
final class TradeResultHandler extends Handler
{
	/**
	 * The handler argument is not stored.
	 */
	TradeResultHandler(TradeHandler handler)
	{
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 291)
		{
			String hd = (String)msg.obj;
			String code = JacksonMapper.getResultCode(hd,"Code");
			//查询到交易成功
			if (code.equals("0000"))
			{
				TradeRes tradeRes = ISO8583Util.tradeResUnPack(hd);
				TYPosConnectUtil.submitTradeListener.onTradeSuccess(tradeRes);
			}
			//失败或结果未知
			else
			{
				TYPosConnectUtil.submitTradeListener.onTradeFailure(JacksonMapper.getResultCode(hd,"m_sMessage"),code);
			}
		}
	}
}
