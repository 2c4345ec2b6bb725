/*
 * Dialog button handler that does nothing but dismiss its dialog.
 */
package cn.com.garvotia.sdk.base;

import android.content.DialogInterface;

final class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
