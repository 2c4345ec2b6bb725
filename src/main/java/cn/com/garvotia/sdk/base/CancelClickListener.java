/*
 * Handles the confirm button of the cancel-payment dialog: it opens the cancel callback activity
 * named in the cached pay info when one is set, then exits the application and dismisses the
 * dialog.
 */
package cn.com.garvotia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.com.garvotia.sdk.util.CacheUtil;

import com.garvotia.tools.encrypt.ExitApplication;
import com.garvotia.tools.encrypt.StringUtil;

final class CancelClickListener implements android.content.DialogInterface.OnClickListener {
	private final Context context;

	CancelClickListener(Context context) {
		this.context = context;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String cls = CacheUtil.getPayInfo(context).getCancelCallBackClassName();
		// A blank name skips both the jump and the finish; otherwise the context must be an
		// Activity for the cast below to work.
		if (!StringUtil.isBlank(cls)) {
			try {
				Intent intent = new Intent(context, Class.forName(cls));
				context.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			((Activity) context).finish();
		}
		ExitApplication.getInstance().exit();
		dialog.dismiss();
	}
}
