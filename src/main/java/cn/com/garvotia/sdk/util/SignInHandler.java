/*
 * Processes the sign-in reply that signHandle requests. A Code other than 0000 reports failure and
 * submits a disconnect. Otherwise the reply is unpacked by ISO8583Util. A TMS status of 02 starts
 * a TMS master key query, whose chain ends in a fresh sign-in. A non-blank PIN key is loaded onto
 * the device through updatePinKey, and a blank one reports failure and disconnects.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.base.ISO8583Util;
import cn.com.garvotia.sdk.entity.RegisterRes;
import cn.com.garvotia.sdk.entity.TmsReq;
import cn.com.garvotia.sdk.thread.NetWorkPostThread;
import cn.com.garvotia.sdk.thread.TYPosDisConnectThread;

import com.garvotia.tools.encrypt.StringUtil;
import com.garvotia.tools.json.JacksonMapper;
import com.garvotia.tools.thread.ThreadUtil;

final class SignInHandler extends Handler
{
	private TYPosConnectUtil connectUtil;

	SignInHandler(TYPosConnectUtil util)
	{
		connectUtil = util;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// Any other what value is ignored, leaving the connect listener without a result.
		if (msg.what == 291)
		{
			String hd = (String)msg.obj;
			String code = JacksonMapper.getResultCode(hd,"Code");
			if (!code.equals("0000"))
			//签到失败
			{
				TYPosConnectUtil.connectListener.onConnectFailure("签到失败" + JacksonMapper.getResultCode(hd,"m_sMessage"));
				// The disconnect runs on the ThreadUtil pool after the listener has already been
				// told of the failure.
				ThreadUtil.submit(new TYPosDisConnectThread(TYPosConnectUtil.deviceApi));
				return;
			}

			//成功签到
			RegisterRes signInRes = ISO8583Util.signinResUnPack(hd);
			// 02 is the only status that diverts to a TMS update; any other status goes on to the
			// PIN key check.
			if (signInRes.getTmsStatus().equals("02"))
			{
				//需要更新TMS
				Handler th = new TmsQueryHandler(connectUtil);
				//查询TMS信息
				TmsReq tmsReq = new TmsReq();
				tmsReq.setSnid(TYPosConnectUtil.deviceApi.getDeviceSN());
				String reqJson = JacksonMapper.object2json(tmsReq);
				ThreadUtil.submit(new NetWorkPostThread(CacheUtil.getAppConfig(TYPosConnectUtil.context).getEosServiceUrl() + "/QueryTmsMasterKey", th, reqJson));
			}
			else
			//更新pinkey和batchNo、signDate
			if (!StringUtil.isBlank(signInRes.getPinKey()))
			{
				connectUtil.updatePinKey(signInRes);
			}
			else
			{
				TYPosConnectUtil.connectListener.onConnectFailure("签到失败,PinKey数据异常");
				// Unlike the earlier failure path, this disconnect also receives the static
				// signInHandler, which is the handler the latest signHandle call stored.
				ThreadUtil.submit(new TYPosDisConnectThread(TYPosConnectUtil.deviceApi,TYPosConnectUtil.signInHandler));
			}
		}
	}
}
