/*
 * Keypad handler that reads the label of the dialog's digitButton5 and passes it to appendDigit,
 * so the entered character is the button's visible text.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class DigitFiveClickListener implements OnClickListener {
	private PosInputPassWordDialog dialog;
	DigitFiveClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(View v) {
		String digit = dialog.digitButton5.getText().toString();
		dialog.appendDigit(digit);
	}
}
