/*
 * Handles the result of the PIN entry thread that requestPin starts. It stores the entered PIN
 * block on the TradeReq that submitTrade later packs. A what of 0 means a PIN was read, and any
 * other value passes msg.obj's text to onSwingCardFailure.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.entity.TradeReq;

import java.util.HashMap;

final class PinInputHandler extends Handler
{
	private final TradeReq tradeReq;

	PinInputHandler(TYPosConnectUtil util, TradeReq req)
	{
		tradeReq = req;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		if (msg.what == 0)
		{
			//获得PIN数据
			HashMap<String,Object> map = (HashMap<String,Object>)msg.obj;
			// An all-F PIN counts as no PIN, so pin data is set to null rather than sent.
			String pin = map.get("pin").toString();
			// pin为全F时不设置密码数据
			if (pin.equals("FFFFFFFFFFFFFFFF"))
			{
				tradeReq.setPinData(null);
			}
			else
			{
				tradeReq.setPinData(pin);
			}
			TYPosConnectUtil.payCardListener.onSwingCardSuccess();
		}
		else
		{
			TYPosConnectUtil.payCardListener.onSwingCardFailure(msg.obj.toString());
		}
	}
}
