/*
 * Keypad handler for one password button: it reads the label of the dialog's digitButton8 and
 * passes that text to appendDigit, so the key adds whatever the button shows.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class DigitEightClickListener  implements OnClickListener {
	private PosInputPassWordDialog dialog;
	DigitEightClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(View v) {
		String digit = dialog.digitButton8.getText().toString();
		dialog.appendDigit(digit);
	}
}
