/*
 * Reacts to the device TMS update. On what 0 it shows a toast and calls signHandle again, which
 * repeats the status check in SignInHandler. Otherwise it reports msg.obj, which must be a String,
 * as the connect failure.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.base.UIUtils;

final class TmsUpdateHandler extends Handler
{
	private TYPosConnectUtil connectUtil;

	TmsUpdateHandler(TYPosConnectUtil util)
	{
		connectUtil = util;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		int i = msg.what;
		if (i == 0)
		//成功
		{
			UIUtils.toast(TYPosConnectUtil.context,"更新TMS完成,重新签到");
			connectUtil.signHandle();
		}
		else
		{
			TYPosConnectUtil.connectListener.onConnectFailure((String)msg.obj);
		}
	}
}
