/*
 * Confirm button: sets flag true before releasing the poll through isChanged, which makes
 * connectAudioDevice delete the failure marker and retry; it then unregisters the receiver.
 */
package com.cylalix.adiplugins;

import android.content.Context;
import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener 
{
	private Context context;
	ConfirmListener (Context ctx)
    {
		this.context = ctx;
    }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ADIPlugin.flag = true;
		ADIPlugin.isChanged = true;
		context.unregisterReceiver(ADIPlugin.dialogReceiver);
	}
}
