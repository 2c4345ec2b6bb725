/*
 * Stores Build.MODEL and Build.MANUFACTURER under the keys "model" and "factory" in the private
 * "record" preferences, written synchronously by commit. getParamRecoder returns the same
 * preferences for reading them back.
 */
package com.cylalix.audio.manage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class ParamsRecorder {
	@SuppressWarnings("deprecation")
	public static void saveParamsRecord(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("record", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("model", Build.MODEL);
		editor.putString("factory", Build.MANUFACTURER);
		editor.commit();
	}

	@SuppressWarnings("deprecation")
	public static SharedPreferences getParamRecoder(Context context) {
		return context.getSharedPreferences("record", Context.MODE_PRIVATE);
	}
}
