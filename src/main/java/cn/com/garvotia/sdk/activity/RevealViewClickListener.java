/*
 * Dialog button handler for the password screen that makes the screen's password layout visible
 * and then dismisses the clicked dialog. The dialog field is the screen, and dialog1 is the
 * DialogInterface.
 */
package cn.com.garvotia.sdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

final class RevealViewClickListener implements OnClickListener{
	private PosInputPassWordDialog dialog;
	RevealViewClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(DialogInterface dialog1, int which) {
		dialog.passwordLayout.setVisibility(View.VISIBLE);
		dialog1.dismiss();
	}
}
