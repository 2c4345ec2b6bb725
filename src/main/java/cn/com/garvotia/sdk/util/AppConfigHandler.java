/*
 * Receives the app configuration reply that getAppConfig's network thread posts. A reply whose
 * Code is 0000 has its detail stored through CacheUtil.setAppConfig and is reported as a success.
 * Any other non-blank reply sends its m_sMessage to the failure callback.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import cn.com.garvotia.sdk.base.AppConfig;
import cn.com.garvotia.sdk.entity.BaseEntity;

import com.garvotia.tools.encrypt.StringUtil;
import com.garvotia.tools.json.JacksonMapper;

final class AppConfigHandler extends Handler
{
	AppConfigHandler(TYPosConnectUtil util)
	{
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// Messages with any other what value are dropped, and the listener hears nothing.
		if (msg.what == 291)
		{
			String hd = (String)msg.obj;
			// A blank reply returns without calling either listener method.
			if (StringUtil.isBlank(hd))
			{
				return;
			}

			if (JacksonMapper.getResultCode(hd,"Code").equals("0000"))
			{
				BaseEntity<AppConfig> appConfig = JacksonMapper.json2BaseEneity(hd,BaseEntity.class,"cn.com.garvotia.sdk.base.AppConfig");
				// The sign-in, TMS, trade and upload requests later build their URLs from
				// CacheUtil.getAppConfig(context), which reads what is stored here.
				CacheUtil.setAppConfig(TYPosConnectUtil.context,appConfig.detail);
				TYPosConnectUtil.appConfigListener.onGetAppConfigSuccess();
			}
			else
			{
				TYPosConnectUtil.appConfigListener.onGetAppConfigFailure(JacksonMapper.getResultCode(hd,"m_sMessage"));
			}
		}
	}
}
