/*
 * On a "Dialog" broadcast, builds a retry prompt that cannot be cancelled by Back or an outside
 * touch, and gives it the confirm and cancel listeners that answer connectAudioDevice's polling
 * loop. The dialog uses the application context, not an Activity, so it has to be shown as a
 * system alert window.
 */
package com.cylalix.adiplugins;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

final class DialogReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action.equals("Dialog")) {
            Log.e(ADIPlugin.logTag, "show dialog");
            AlertDialog.Builder Dialog = new AlertDialog.Builder(
                    context.getApplicationContext()).setTitle("提示")
                    .setOnKeyListener(ADIPlugin.backKeyListener)
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage("上次音频连接失败，是否重试连接？");
            Dialog.setPositiveButton("确定", new ConfirmListener(context));
            Dialog.setNegativeButton("取消", new CancelListener(context));
            AlertDialog ad = Dialog.create();
            // A dialog with no Activity needs a system window type to be shown; this also requires
            // the system-alert-window permission.
            ad.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        }

    }

}
