/*
 * Confirm button handler for the password screen: it returns the typed password to the caller as
 * the PayPWD extra, with result code -1, and closes the screen.
 */
package cn.com.garvotia.sdk.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import cn.com.garvotia.sdk.base.UIUtils;

import com.garvotia.tools.encrypt.StringUtil;

final class ConfirmPasswordClickListener implements OnClickListener{
	
	private PosInputPassWordDialog dialog;
	ConfirmPasswordClickListener(PosInputPassWordDialog posInputPasswordDialog){
	this.	dialog=posInputPasswordDialog;
	}
	@Override
	public final void onClick(View v) {
		String passWord = dialog.passwordText;
		boolean passwordEmpty = StringUtil.isEmpty(passWord);
		// An empty password is allowed through; only a partial entry of 1 to 5 characters is
		// rejected. For example, four digits shows the toast and keeps the screen open.
		if (!passwordEmpty&&passWord.length()<6) {
			UIUtils.toast(dialog, "请输入6位密码,没有密码请直接确认");
			return;
		}
		Intent data=new Intent();
		data.putExtra("PayPWD", passWord);
		dialog.setResult(-1, data);
		dialog.finish();
	}
}
