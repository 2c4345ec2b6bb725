/*
 * Keypad handler that reads the label of the dialog's digitButton4 and passes it to appendDigit,
 * so the entered character is the button's visible text.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class DigitFourClickListener implements OnClickListener {
	private PosInputPassWordDialog dialog;
	DigitFourClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(View v) {
		String digit = dialog.digitButton4.getText().toString();
		dialog.appendDigit(digit);
	}
}
