/*
 * Dialog button handler that closes the dialog and then calls exit on the shared ExitApplication
 * instance. The pay activity passed to the constructor is not kept.
 */
package cn.com.garvotia.sdk.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.garvotia.tools.encrypt.ExitApplication;

final class ExitClickListener  implements OnClickListener{
	
	ExitClickListener(PayActivity activity) {
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		  dialog.dismiss();
		  ExitApplication.getInstance().exit();
	}
}
