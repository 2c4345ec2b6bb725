/*
 * Turns the card read posted by swingCard's swipe thread into a PmSwipResult. It stores that
 * result in the static pmSwipResult and on the TradeReq, then tells the pay-card listener. A
 * missing icData entry means a magnetic stripe read, which sets expiry and track 3. Otherwise it
 * is a chip read, which sets field 55 and the card sequence number. Card number and track 2 are
 * set in both cases, and the PIN in the map is used only when deviceType is 0.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.entity.PmSwipResult;
import cn.com.garvotia.sdk.entity.TradeReq;

import com.garvotia.tools.encrypt.StringUtil;

import java.util.HashMap;

final class SwipCardHandler extends Handler
{
	private final TradeReq tradeReq;

	SwipCardHandler(TYPosConnectUtil util, TradeReq req)
	{
		tradeReq = req;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			@SuppressWarnings("unchecked")
			HashMap<String,Object> map = (HashMap<String,Object>)msg.obj;
			// A new result replaces any earlier one, so the static field holds the latest
			// successful read.
			TYPosConnectUtil.pmSwipResult = new PmSwipResult();
			Object icData = map.get("icData");
			if (icData == null)
			{
				TYPosConnectUtil.pmSwipResult.setSwipType("MAGCARD");
				// Every map entry read with toString must be present, or a NullPointerException
				// escapes handleMessage.
				TYPosConnectUtil.pmSwipResult.setCardExpirationDate(map.get("expiryDate").toString());
				String track3Str = map.get("encTrack3Ex").toString();
				// replaceTrackF is applied to the encrypted track before storing it, and the same
				// call is used for track 2 below.
				TYPosConnectUtil.pmSwipResult.setTrk3Str(StringUtil.replaceTrackF(track3Str));
			}
			else
			{
				TYPosConnectUtil.pmSwipResult.setIcData55(icData.toString());
				TYPosConnectUtil.pmSwipResult.setCardSequenceNumber(map.get("cardSeqNum").toString());
				TYPosConnectUtil.pmSwipResult.setSwipType("ICCARD");
			}

			//公共数据
			TYPosConnectUtil.pmSwipResult.setCardNo(map.get("cardNumber").toString());
			String encTrack2Ex = map.get("encTrack2Ex").toString();
			TYPosConnectUtil.pmSwipResult.setTrk2Str(StringUtil.replaceTrackF(encTrack2Ex));

			tradeReq.setPmSwipResult(TYPosConnectUtil.pmSwipResult);

			// With deviceType 0 the map already carries the PIN, so the card step completes here.
			// Any other value calls onNoKeyboard instead; requestPin with PinInputHandler is the
			// separate PIN entry path.
			String keyType = map.get("deviceType").toString();
			//有密码键盘的情况下
			if (keyType.equals("0"))
			{
				//密码信息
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
			else {
				TYPosConnectUtil.payCardListener.onNoKeyboard();
			}

		}
		else
		{
			//刷卡失败处理
			TYPosConnectUtil.payCardListener.onSwingCardFailure(msg.obj.toString());
		}
	}
}
