/*
 * Keypad handler that reads the label of the dialog's digitButton0 and passes it to appendDigit,
 * so the entered character is the button's visible text.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class DigitZeroClickListener  implements OnClickListener{
	private PosInputPassWordDialog dialog;
	DigitZeroClickListener(PosInputPassWordDialog posInputPassWordDialog) {
		this.dialog=posInputPassWordDialog;
		}
	@Override
	public final void onClick(View v) {
		String digit = dialog.digitButton0.getText().toString();
		dialog.appendDigit(digit);
	}
}
