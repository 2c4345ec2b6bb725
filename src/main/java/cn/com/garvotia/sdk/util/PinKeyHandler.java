/*
 * Finishes sign-in after the device has loaded the new PIN key. On what 0 it records the serial,
 * the batch number carried in msg.obj and today's short date in the cached terminal state, then
 * reports the connection as successful. Otherwise it reports a PIN key failure.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.base.DateUtil;
import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.entity.PosCatch;

import java.util.Date;

final class PinKeyHandler extends Handler
{
	PinKeyHandler(TYPosConnectUtil util)
	{
	}

	@Override
	public final void handleMessage(Message msg)
	{
		if (msg.what == 0)
		{
			//成功更新PinKey
			String snId = TYPosConnectUtil.deviceApi.getDeviceSN();
			PosCatch posCatch = CacheUtil.getPosCatchBySn(TYPosConnectUtil.context,snId);
			posCatch.setSnId(snId);
			posCatch.setBatchNo((String)msg.obj);
			// With both sign date and batch number stored, ConnectResultHandler skips signing in
			// on the next connect.
			posCatch.setSignDate(DateUtil.shortDate(new Date()));
			CacheUtil.setPosCatch(TYPosConnectUtil.context,posCatch);
			UIUtils.toast(TYPosConnectUtil.context,"签到成功");
			// 成功连接
			TYPosConnectUtil.connectListener.onConnectSuccess();
		}
		else
		{
			TYPosConnectUtil.connectListener.onConnectFailure("更新pinkey失败");
		}
	}
}
