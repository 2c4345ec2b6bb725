/*
 * Button handler that asks the password dialog to remove a digit through its deleteDigit method.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class DeleteKeyClickListener  implements OnClickListener{
	private PosInputPassWordDialog dialog;
	DeleteKeyClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(View v) {
		dialog.deleteDigit();
	}
}
