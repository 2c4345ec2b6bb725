/*
 * Dialog button handler that dismisses its dialog first and then asks the shared ExitApplication
 * instance to exit.
 */
package cn.com.garvotia.sdk.base;

import android.content.DialogInterface;

import com.garvotia.tools.encrypt.ExitApplication;

final class ExitAppClickListener implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ExitApplication.getInstance().exit();
	}
}
