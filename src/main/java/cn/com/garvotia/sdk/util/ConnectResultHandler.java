/*
 * Continues the connect flow after the Bluetooth connect thread posts its result. The string T
 * means connected, and anything else is reported as a connection failure. Once connected, it reads
 * the device serial. It then does one of three things: it queries the TMS master key when the
 * device code equals the default that signHandle uses for a blank code; it signs in when the
 * cached sign date or batch number is blank; or it reports success at once.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.entity.PosCatch;
import cn.com.garvotia.sdk.entity.TmsReq;
import cn.com.garvotia.sdk.thread.NetWorkPostThread;

import com.garvotia.tools.encrypt.StringUtil;
import com.garvotia.tools.json.JacksonMapper;
import com.garvotia.tools.thread.ThreadUtil;

final class ConnectResultHandler extends Handler
{
	private TYPosConnectUtil connectUtil;

	ConnectResultHandler(TYPosConnectUtil util)
	{
		connectUtil = util;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		String hd = (String)msg.obj;
		// msg.obj must be a non-null String here, and msg.what is not checked.
		if (hd.equals("T"))
		{
			//成功连接蓝牙
			String sn = TYPosConnectUtil.deviceApi.getDeviceSN();
			// A blank serial ends the flow with a failure before anything is read from the cache
			// or sent.
			if (StringUtil.isBlank(sn))
			{
				TYPosConnectUtil.connectListener.onConnectFailure("您的手机不支持此设备,请更换手机后重新连接");
				return;
			}
			// Cached terminal state keyed by serial; it is read only in the sign-in branch below.
			PosCatch pc = CacheUtil.getPosCatchBySn(TYPosConnectUtil.context,sn);

			String deviceCode = TYPosConnectUtil.deviceApi.getCusInfo(1);
			// This is the same literal that signHandle substitutes for a blank device code, so a
			// device still on that value goes to the TMS query first.
			if (deviceCode.equals("12345678"))
			{
				Handler th = new TmsQueryHandler(connectUtil);
				//查询TMS信息
				TmsReq tmsReq = new TmsReq();
				tmsReq.setSnid(TYPosConnectUtil.deviceApi.getDeviceSN());
				String reqJson = JacksonMapper.object2json(tmsReq);
				// TmsQueryHandler takes the reply and calls updateTMS, and TmsUpdateHandler then
				// signs in again.
				ThreadUtil.submit(new NetWorkPostThread(CacheUtil.getAppConfig(TYPosConnectUtil.context).getEosServiceUrl() + "/QueryTmsMasterKey", th, reqJson));
			}
			else
			{
				//未签到
				if (StringUtil.isBlank(pc.getSignDate()) || StringUtil.isBlank(pc.getBatchNo()))
				{
					// Sign-in ends in PinKeyHandler, which stores the batch number and sign date,
					// so the next connect skips this branch.
					connectUtil.signHandle();
				}
				else
				{
					TYPosConnectUtil.connectListener.onConnectSuccess();
				}
			}
		}
		else
		{
			TYPosConnectUtil.connectListener.onConnectFailure("蓝牙连接失败");
		}
	}
}
