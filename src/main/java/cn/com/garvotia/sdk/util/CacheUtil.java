/*
 * Saves settings objects to private SharedPreferences files and rebuilds them from those files.
 * PosCatch is split over "poscatch" and "poscatchNotClear", and AppConfig, the trade mark and
 * PayInfo each have their own file. Each getter returns a new object with a default for every
 * missing key, and each setter writes with commit, which writes synchronously. CustomColorsButton
 * reads its colours through getAppConfig.
 */
package cn.com.garvotia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import cn.com.garvotia.sdk.base.AppConfig;
import cn.com.garvotia.sdk.entity.PayInfo;
import cn.com.garvotia.sdk.entity.PosCatch;

import com.garvotia.tools.encrypt.StringUtil;

import java.math.BigDecimal;

public class CacheUtil {
	

	/**
	 * A process-wide Bitmap slot that starts null; nothing in this class reads or writes it.
	 */
	public static Bitmap bitmap = null;

	/**
	 * Sign date and device ID are keyed by appending the SN, so SN "A1" writes "SignDateA1" and
	 * "DeviceIdA1". The IC flags and SnId are not keyed by SN, so they always hold the values from
	 * the last save.
	 */
	public static void setPosCatch(Context context, PosCatch posCatch) {
		SharedPreferences pref = context.getSharedPreferences("poscatch",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("SignDate" + posCatch.getSnId(), posCatch.getSignDate());
		editor.putBoolean("IcAidFinish", posCatch.isIcAidFinish());
		editor.putBoolean("IcPkFinish", posCatch.isIcPkFinish());
		editor.putString("SnId", posCatch.getSnId());
		editor.putString("DeviceId" + posCatch.getSnId(), posCatch.getDeviceId());
		editor.commit();
		// Batch and serial number go in a second file without any SN suffix, so all devices share
		// one pair.
		pref = context.getSharedPreferences(
                "poscatchNotClear", Context.MODE_PRIVATE);
		editor = pref.edit();
		editor.putString("BatchNo", posCatch.getBatchNo());
		editor.putString("SerialNo", posCatch.getSerialNo());
		editor.commit();

	}

	/**
	 * The inner call with "" only serves to read the stored SnId. The outer call then reads the
	 * keys for that SN. If no SnId was ever saved, the SN is "" and the plain keys "SignDate" and
	 * "DeviceId" are read.
	 */
	public static PosCatch getPosCatch(Context context) {
        return getPosCatchBySn(context, getPosCatchBySn(context, "").getSnId()) ;
	}

	
	/**
	 * Any SN can be passed, but the IC flags and SnId in the result are still the last-saved ones,
	 * not the values for that SN.
	 */
	public static PosCatch getPosCatchBySn(Context context,String sn) {
		SharedPreferences pref = context.getSharedPreferences("poscatch",
				Context.MODE_PRIVATE);
		PosCatch posCatch = new PosCatch();
		posCatch.setSignDate(pref.getString("SignDate"+sn, "")); // 读取数据并存入到Bean中
		posCatch.setIcAidFinish(pref.getBoolean("IcAidFinish", false));
		posCatch.setIcPkFinish(pref.getBoolean("IcPkFinish", false));
		posCatch.setSnId(pref.getString("SnId", ""));
		String DeviceId = pref.getString("DeviceId"+sn,"");
		// A missing or blank device ID is replaced by "12345678", so callers never get an empty
		// device ID.
		if (StringUtil.isBlank(DeviceId)) {
			DeviceId = "12345678";
		}
		posCatch.setDeviceId(DeviceId);
		
		 pref = context.getSharedPreferences(
                "poscatchNotClear", Context.MODE_PRIVATE);
		// With no saved values, the batch number is "000100" and the serial number is "0".
		posCatch.setBatchNo(pref.getString("BatchNo", "000100"));
		posCatch.setSerialNo(pref.getString("SerialNo", "0"));
		return posCatch;
	}

	/**
	 * Each AppConfig field is stored under a key of the same name, and getAppConfig reads it back
	 * from that key.
	 */
	public static void setAppConfig(Context context, AppConfig appConfig) {
		SharedPreferences pref = context.getSharedPreferences("appConfig",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("AppName", appConfig.getAppName());
		editor.putString("AqsServiceUrl", appConfig.getAqsServiceUrl());
		editor.putString("CorpName", appConfig.getCorpName());
		editor.putString("EosServiceUrl", appConfig.getEosServiceUrl());
		editor.putString("RegisterUrl", appConfig.getRegisterUrl());
		editor.putString("ResetLoginPWDUrl", appConfig.getResetLoginPWDUrl());
		editor.putString("ServiceMobile", appConfig.getServiceMobile());
		editor.putString("ThemeColor", appConfig.getThemeColor());
		editor.putString("UpdateUrl", appConfig.getUpdateUrl());
		editor.putString("VersionNo", appConfig.getVersionNo());
		editor.putString("EffectColor", appConfig.getEffectColor());
		editor.putString("LogoUrl", appConfig.getLogoUrl());
		editor.putString("AboutLogoUrl", appConfig.getAboutLogoUrl());
		editor.putString("BugServiceUrl", appConfig.getBugServiceUrl());
		editor.putString("ServiceQQ", appConfig.getServiceQQ());
		editor.commit();
	}

	/**
	 * A missing key gives "", so a colour field that was never saved comes back as "".
	 * Color.parseColor rejects "", and CustomColorsButton then keeps its built-in colour.
	 */
	public static AppConfig getAppConfig(Context context) {
		SharedPreferences pref = context.getSharedPreferences("appConfig",
				Context.MODE_PRIVATE);
		AppConfig appConfig = new AppConfig();
		appConfig.setAppName(pref.getString("AppName", "")); // 读取数据并存入到Bean中
		appConfig.setAqsServiceUrl(pref.getString("AqsServiceUrl", ""));
		appConfig.setCorpName(pref.getString("CorpName", ""));
		appConfig.setEosServiceUrl(pref.getString("EosServiceUrl", ""));
		appConfig.setRegisterUrl(pref.getString("RegisterUrl", ""));
		appConfig.setResetLoginPWDUrl(pref.getString("ResetLoginPWDUrl", ""));
		appConfig.setServiceMobile(pref.getString("ServiceMobile", ""));
		appConfig.setThemeColor(pref.getString("ThemeColor", ""));
		appConfig.setUpdateUrl(pref.getString("UpdateUrl", ""));
		appConfig.setVersionNo(pref.getString("VersionNo", ""));
		appConfig.setEffectColor(pref.getString("EffectColor", ""));
		appConfig.setLogoUrl(pref.getString("LogoUrl", ""));
		appConfig.setAboutLogoUrl(pref.getString("AboutLogoUrl", ""));
		appConfig.setBugServiceUrl(pref.getString("BugServiceUrl", ""));
		appConfig.setServiceQQ(pref.getString("ServiceQQ", ""));
		return appConfig;
	}

	/**
	 * One string in its own file; a new call overwrites the old value.
	 */
	public static void setTradeOnlyMark(Context context,String tradeOnlyMark) {
		SharedPreferences pref = context.getSharedPreferences("tradeOnlyMark",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("tradeOnlyMark", tradeOnlyMark);
		editor.commit();
	}
	
	/**
	 * Returns "" if nothing has been saved.
	 */
	public static String getTradeOnlyMark(Context context) {
		SharedPreferences pref = context.getSharedPreferences("tradeOnlyMark",
				Context.MODE_PRIVATE);
		String tradeOnlyMark = pref.getString("tradeOnlyMark", "");
		return tradeOnlyMark;
	}
	/**
	 * TradeMoney is stored as text and parsed with BigDecimal, with a default of "0". Stored text
	 * that is not a number makes the constructor throw NumberFormatException.
	 */
	public static PayInfo getPayInfo(Context context) {
		
		SharedPreferences pref = context.getSharedPreferences("PayInfo",
				Context.MODE_PRIVATE);
		PayInfo payInfo = new PayInfo();
        payInfo.setBusinessName(pref.getString("BusinessName", ""));
        payInfo.setComId(pref.getString("ComId", ""));
        // The stored string keeps its scale, so "12.50" comes back as 12.50, not 12.5.
        payInfo.setTradeMoney(new BigDecimal(pref.getString("TradeMoney", "0")));
        payInfo.setCallBackClassName(pref.getString("CallBackClassName", ""));
        payInfo.setOrderNo(pref.getString("OrderNo", ""));
        payInfo.setOrderTime(pref.getString("OrderTime", ""));
        payInfo.setTradeRemarks(pref.getString("TradeRemarks", ""));
        payInfo.setUserNumber(pref.getString("UserNumber", ""));
        payInfo.setLocation(pref.getString("Location", ""));
        payInfo.setCancelCallBackClassName(pref.getString("CancelCallBackClassName", ""));
        payInfo.setCustomInfo(pref.getString("CustomInfo", ""));

		return payInfo;
	}

	/**
	 * getTradeMoney must not be null, because its toString is stored as the TradeMoney value.
	 */
	public static void setPayInfo(Context context,
			PayInfo payInfo) {
		SharedPreferences pref = context.getSharedPreferences("PayInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("ComId", payInfo.getComId());
		editor.putString("TradeMoney", payInfo.getTradeMoney().toString());
		editor.putString("BusinessName", payInfo.getBusinessName());
		editor.putString("CallBackClassName", payInfo.getCallBackClassName());
		editor.putString("OrderNo", payInfo.getOrderNo());
		editor.putString("OrderTime", payInfo.getOrderTime());
		editor.putString("TradeRemarks", payInfo.getTradeRemarks());
		editor.putString("UserNumber", payInfo.getUserNumber());
		editor.putString("Location",payInfo.getLocation());
		editor.putString("CancelCallBackClassName", payInfo.getCancelCallBackClassName());
		editor.putString("CustomInfo", payInfo.getCustomInfo());
		editor.commit();
	}

	

}
