/*
 * Keypad handler that reads the label of the dialog's digitButton9 and passes it to appendDigit,
 * so the entered character is the button's visible text.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class DigitNineClickListener  implements OnClickListener{
	private PosInputPassWordDialog dialog;
	DigitNineClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(View v) {
		String digit = dialog.digitButton9.getText().toString();
		dialog.appendDigit(digit);
	}
}
