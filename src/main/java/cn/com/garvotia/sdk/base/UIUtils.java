/*
 * Small UI helpers: short toasts, one shared loading dialog, a cancel-payment confirmation,
 * message dialogs that either just close or exit the app, and card-number masking. The loading
 * dialog lives in a static field, so showProgressDialog and cancleProgressDialog work as a pair.
 */
package cn.com.garvotia.sdk.base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.com.garvotia.sdk.util.LoadingDialog;

import com.garvotia.tools.encrypt.StringUtil;

public class UIUtils {
	/**
	 * Holds only the latest dialog; a second show replaces the reference, and the earlier dialog
	 * can then no longer be cancelled here.
	 */
	private static LoadingDialog progressDialog;

	public static void toast(Context context, String context_text) {
		Toast.makeText(context, context_text, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("NewApi")
	public static void showProgressDialog(Context context) {
		try {
			progressDialog = new LoadingDialog(context, "请求数据中,请稍后");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public static void cancleProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.setCancelable(true);
				progressDialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void cancleButton(Context context) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage("您确定要取消支付吗？");
		// Not cancellable, so the back key cannot close it; the user has to pick a button.
		ad.setCancelable(false);
		ad.setPositiveButton("确定", new CancelClickListener(context));
		ad.setNegativeButton("取消", new DismissClickListener());
		ad.create().show();
	}

	public static void showDialog(Context context, String content) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage(content);
		ad.setCancelable(false);
		ad.setPositiveButton("确定", new DismissDialogClickListener()).create()
				.show();
	}

	public static void showDialogAndExit(Context context, String content) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setMessage(content);
		ad.setCancelable(false);
		ad.setPositiveButton("确定", new ExitAppClickListener()).create().show();
	}

	public static String getCardString(String tempcardno) {
		// Blank input, or input shorter than 11 characters, comes back unchanged. Otherwise the
		// first and last four characters are kept and the middle becomes exactly four stars:
		// 1234567890123456 gives 1234****3456.
		if (StringUtil.isBlank(tempcardno) || tempcardno.length() < 11)
			return tempcardno;
		String cardno = tempcardno.substring(4, tempcardno.length() - 4);
		return tempcardno.substring(0, 4) + "****"
				+ tempcardno.substring(4 + cardno.length());
	}
}
