/*
 * Dialog button handler that only dismisses the dialog it belongs to.
 */
package cn.com.garvotia.sdk.base;

import android.content.DialogInterface;

final class DismissClickListener implements android.content.DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
