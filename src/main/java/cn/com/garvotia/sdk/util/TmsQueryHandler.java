/*
 * Handles the TMS master key query that ConnectResultHandler or SignInHandler sends. A Code of
 * 0000 has its detail parsed into a TmsRes and handed to updateTMS, which writes it to the device.
 * Any other Code reports failure with the server message and code, then submits a disconnect.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.entity.BaseEntity;
import cn.com.garvotia.sdk.entity.TmsRes;
import cn.com.garvotia.sdk.thread.TYPosDisConnectThread;

import com.garvotia.tools.json.JacksonMapper;
import com.garvotia.tools.thread.ThreadUtil;

final class TmsQueryHandler extends Handler
{
	private TYPosConnectUtil connectUtil;

	TmsQueryHandler(TYPosConnectUtil util)
	{
		connectUtil = util;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// Messages with any other what value are ignored.
		if (msg.what == 291)
		{
			String hd = (String)msg.obj;
			String code = JacksonMapper.getResultCode(hd,"Code");
			if (code.equals("0000"))
			{
				TmsRes tmsRes = new TmsRes();
				// The TmsRes and wrapper built here are replaced by the parsed result on the next
				// line, so tmsRes ends up as the reply's detail.
				BaseEntity<TmsRes> baseEntity = new BaseEntity<TmsRes>(tmsRes);
				baseEntity = JacksonMapper.json2BaseEneity(hd,BaseEntity.class,"cn.com.garvotia.sdk.entity.TmsRes");
				tmsRes = baseEntity.detail;
				connectUtil.updateTMS(tmsRes);
			}
			else
			{
				TYPosConnectUtil.connectListener.onConnectFailure("更新TMS失败,请重新签到" + JacksonMapper.getErrorInfoByKey(hd,"m_sMessage") + JacksonMapper.getResultCode(hd,"Code"));
				ThreadUtil.submit(new TYPosDisConnectThread(TYPosConnectUtil.deviceApi));
			}
		}
	}
}
