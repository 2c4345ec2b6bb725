/*
 * Checks the merchant's payment request and, once a fresh app config has been fetched, hands off
 * to the card-reader search screen. onCreate shows a logo from the cached config and reads the
 * PayInfo extra. Only if testOrder accepts the order does it cache the order and ask
 * TYPosConnectUtil for the config. The result comes back through onGetAppConfigSuccess or
 * onGetAppConfigFailure. On success a per-trade UUID mark is cached and put on an intent for
 * TYPosConnectActivity, and a runnable is posted half a second later.
 */
package cn.com.garvotia.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.entity.PayInfo;
import cn.com.garvotia.sdk.listener.TYPosGetAppConfigListener;
import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.MyImageLoaderConfig;
import cn.com.garvotia.sdk.util.Resource;
import cn.com.garvotia.sdk.util.TYPosConnectUtil;

import com.garvotia.tools.encrypt.ExitApplication;
import com.garvotia.tools.encrypt.StringUtil;

import java.util.UUID;

public class PayActivity extends Activity implements TYPosGetAppConfigListener {

	private ImageView logoImage;
	private PayInfo payInfo;

	TYPosConnectUtil connectUtil;
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addTradeActivity(this);

		setContentView(Resource.getLayoutId(this, "activity_pay"));
		logoImage = (ImageView)findViewById(Resource.getIDId(this, "iv_logo"));
		connectUtil = TYPosConnectUtil.getAppConfigInstance(this, this);  // 初始化链接类
		MyImageLoaderConfig.ImageLoaderInit(this);
		//显示Logo
		String logoUrl = CacheUtil.getAppConfig(this).getAboutLogoUrl();
		// The logo URL comes from whatever config CacheUtil already holds, not from the fetch
		// started below. A blank URL leaves the ImageView as the layout made it.
		if (!StringUtil.isBlank(logoUrl)) {
			MyImageLoaderConfig.getImageLoaderInstance(this).displayImage(logoUrl, logoImage);
		}
		payInfo = (PayInfo)getIntent().getExtras().get("payInfo");
		if (testOrder()) {
			// Caching the order lets later screens read it back through CacheUtil.getPayInfo:
			// TYPosConnectActivity takes the amount and SignatureActivity the location.
			CacheUtil.setPayInfo(this, payInfo);
			connectUtil.getAppConfig();       // 获取应用配置，用于判断SDK版本
		}
	}
													 


	@Override
	public void onGetAppConfigSuccess() {
		
		// When compareVersion returns true for the fixed string and the configured version number,
		// the flow stops with an exit dialog and no trade mark is created.
		boolean isMinVersion = StringUtil.compareVersion("2.2.0", CacheUtil.getAppConfig(this).getVersionNo());
		if (isMinVersion) {
			UIUtils.showDialogAndExit(this, "SDK版本2.2.0过低，请更新SDK");
		}
		else {
			// 设置逐笔交易标识
			String tradeOnlyMark = UUID.randomUUID().toString();
			// The same mark is cached and sent as an extra. TYPosConnectActivity copies the extra
			// into the TradeReq it builds, which ties that request to this order.
			CacheUtil.setTradeOnlyMark(this, tradeOnlyMark);
			intent = new Intent(this, TYPosConnectActivity.class);
			intent.putExtra("tradeOnlyMark", tradeOnlyMark);
			intent.putExtra("title", CacheUtil.getAppConfig(this).getAppName());   // 传递App应用名称
			Handler handler = new Handler();
			Runnable runnable = new StartIntentRunnable(this);
			// The runnable receives this activity and runs 500 ms after the config callback, on
			// the handler created on the calling thread.
			handler.postDelayed(runnable, 500);	
		}
	}

	@Override
	public void onGetAppConfigFailure(String err) {
		showAlertDialog(err);
	}
	
	public void showAlertDialog(String err) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(err);
		// Not cancelable, so the user must choose retry or cancel. Each listener receives this
		// activity.
		builder.setCancelable(false);
		builder.setPositiveButton("重试", new AppConfigClickListener(this));
		builder.setNegativeButton("取消", new ExitClickListener(this));
		builder.create().show();
	}

	public boolean testOrder() {
		if (StringUtil.isEmpty(payInfo.getComId())) {
			UIUtils.showDialogAndExit(this, "请填写商户ID");
			return false;
		}
		if (payInfo.getTradeMoney() == null || StringUtil.isEmpty(String.valueOf(payInfo.getTradeMoney()))) {
			UIUtils.showDialogAndExit(this, "请填写交易金额");
			return false;
		}
		if (StringUtil.isEmpty(payInfo.getOrderNo())) {
			UIUtils.showDialogAndExit(this, "请填写订单号");
			return false;
		}
		if (StringUtil.isEmpty(payInfo.getOrderTime())) {
			UIUtils.showDialogAndExit(this, "请填写下单时间");
			return false;
		}
		if (StringUtil.isEmpty(payInfo.getCallBackClassName())) {
			UIUtils.showDialogAndExit(this, "请填写结果回调类");
			return false;
		}
		if (StringUtil.isEmpty(payInfo.getLocation())) {
			UIUtils.showDialogAndExit(this, "请填写坐标");
			return false;
		}
		// Every character of toString counts, including a decimal point. A value printing as
		// "1234567.89" (10 characters) passes, while "12345678.90" (11) is refused.
		if (payInfo.getTradeMoney().toString().length() > 10) {
			UIUtils.showDialogAndExit(this, "金额最大不能超过10位");
			return false;
		}
		return true;
	}
}
