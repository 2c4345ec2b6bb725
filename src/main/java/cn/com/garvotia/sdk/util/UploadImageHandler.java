/*
 * Reports the signature upload result from UploadImageThread. Code 0000 calls
 * onUploadImageSuccess, and anything else passes the reply's m_sMessage to onUploadImageFailure.
 * Every message is handled, whatever its what value.
 */
package cn.com.garvotia.sdk.util;

import android.os.Handler;
import android.os.Message;

import com.garvotia.tools.json.JacksonMapper;

final class UploadImageHandler extends Handler
{
	UploadImageHandler(TYPosConnectUtil util)
	{
	}

	@Override
	public final void handleMessage(Message msg)
	{
		String hd = (String)msg.obj;
		if (JacksonMapper.getResultCode(hd,"Code").equals("0000"))
		{
			TYPosConnectUtil.uploadImageListener.onUploadImageSuccess();
		}
		else
		{
			TYPosConnectUtil.uploadImageListener.onUploadImageFailure(JacksonMapper.getErrorInfoByKey(hd,"m_sMessage"));
		}
	}
}
