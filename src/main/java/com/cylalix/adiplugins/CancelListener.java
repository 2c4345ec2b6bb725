/*
 * Cancel button: records the refusal in flag before setting isChanged, so the polling thread sees
 * the choice once released, then unregisters the dialog receiver.
 */
package com.cylalix.adiplugins;

import android.content.Context;
import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener 
{
	private Context context;
	CancelListener (Context ctx)
    {
		context = ctx;
    }
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ADIPlugin.flag = false;
		ADIPlugin.isChanged = true;
		context.unregisterReceiver(ADIPlugin.dialogReceiver);
	}
}
