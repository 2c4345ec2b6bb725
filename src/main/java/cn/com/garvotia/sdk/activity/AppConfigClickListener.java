/*
 * Dialog button handler for the pay screen: it closes the dialog, then asks the activity's shared
 * connect utility to fetch the app configuration again.
 */
package cn.com.garvotia.sdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class AppConfigClickListener implements OnClickListener{
	private PayActivity activity;
	
	AppConfigClickListener(PayActivity activity) {
		this.activity=activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
			activity.connectUtil.getAppConfig();
	}
}
