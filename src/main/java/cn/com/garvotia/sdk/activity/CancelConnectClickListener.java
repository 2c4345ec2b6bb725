/*
 * Button handler for the device-connect screen that passes its activity to the shared UIUtils
 * cancel routine, which decides what cancelling does.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

import cn.com.garvotia.sdk.base.UIUtils;

final class CancelConnectClickListener  implements OnClickListener{
	private TYPosConnectActivity activity;
	CancelConnectClickListener(TYPosConnectActivity typosConnectActivity) {
		this.activity=typosConnectActivity;
	}
	@Override
	public final void onClick(View v) {
		UIUtils.cancleButton(activity);
	}
}
