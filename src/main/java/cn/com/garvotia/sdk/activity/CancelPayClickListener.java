/*
 * Dialog button handler that abandons a payment from the password screen. If the cached pay info
 * names a cancel callback class, it starts that activity and finishes the password screen; a bad
 * class name is only logged. In every case it then calls the shared exit and closes the dialog.
 */
package cn.com.garvotia.sdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import cn.com.garvotia.sdk.util.CacheUtil;

import com.garvotia.tools.encrypt.ExitApplication;
import com.garvotia.tools.encrypt.StringUtil;

final class  CancelPayClickListener implements OnClickListener{
	private PosInputPassWordDialog dialog;
	CancelPayClickListener(PosInputPassWordDialog posInputPasswordDialog) {
		this.dialog=posInputPasswordDialog;
		}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// this.dialog is the password activity; the unqualified dialog parameter is the
		// DialogInterface that was clicked.
		String callBackClassName = CacheUtil.getPayInfo(this.dialog).getCancelCallBackClassName();
		if (!StringUtil.isBlank(callBackClassName)) {
			try {
				Intent intent=new Intent(this.dialog, Class.forName(callBackClassName));
				this.dialog.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			this.dialog.finish();
		} 
		ExitApplication.getInstance().exit();
		dialog.dismiss();
	}
}
