/*
 * Keypad handler that reads the label of the dialog's digitButton7 and passes it to appendDigit,
 * so the entered character is the button's visible text.
 */
package cn.com.garvotia.sdk.activity;

import android.view.View;
import android.view.View.OnClickListener;

final class DigitSevenClickListener  implements OnClickListener {
	private PosInputPassWordDialog dialog;
	DigitSevenClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(View v) {
		String digit = dialog.digitButton7.getText().toString();
		dialog.appendDigit(digit);
	}
}
