/*
 * Captures the cardholder's signature on a drawing canvas and uploads it before the card trade.
 * The TradeReq arrives as an extra. okClick saves the drawn bitmap to a file, puts its path and
 * the cached location on the TradeReq, and asks TYPosConnectUtil to upload. onUploadImageSuccess
 * then opens TradeActivity with the updated TradeReq. Each failure path in okClick and
 * onUploadImageFailure shows okButton again.
 */
package cn.com.garvotia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.garvotia.sdk.base.ActionBarTextView;
import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.bluetooth.TyDevice;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.listener.TYUploadImageListener;
import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.CustomColorsButton;
import cn.com.garvotia.sdk.util.PaintView;
import cn.com.garvotia.sdk.util.Resource;
import cn.com.garvotia.sdk.util.TYPosConnectUtil;

import com.garvotia.tools.encrypt.ExitApplication;
import com.garvotia.tools.encrypt.StringUtil;
import com.garvotia.tools.file.FileUtils;

public class SignatureActivity extends Activity implements TYUploadImageListener {

	private String signPath;
	private Bitmap signBitmap;
	private PaintView paintView;
	private CustomColorsButton okButton;
	private FrameLayout paintContainer;

	private String title;
	
	private String location;

	public TradeReq tradeReq;

	public Handler imageHandler;
	
	private TextView moneyText;
	private ActionBarTextView actionBar;
	
	private TYPosConnectUtil uploadUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window features are requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(Resource.getLayoutId(this, "pay_epos_signature"));
		ExitApplication.getInstance().addTradeActivity(this);
		
		// The returned instance is not kept; the call only obtains the device singleton with the
		// application context.
		TyDevice.getInstance(getApplicationContext());
		
		Bundle bundle = getIntent().getExtras();
		tradeReq = (TradeReq) bundle.get("tradeReq");
		title = bundle.getString("title");

		// This activity is the listener, so the upload started in okClick reports back to
		// onUploadImageSuccess or onUploadImageFailure.
		uploadUtil = TYPosConnectUtil.getUploadImageInstance(this, this);   // 类初始化，准备上传签名图片
		initView();
	}

	public void initView() {
		actionBar = (ActionBarTextView) findViewById(Resource.getIDId(this, "wallteActionBar"));
		onConfigureActionBar(actionBar);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;
		int screenWidth = dm.widthPixels;
		paintContainer = (FrameLayout) findViewById(Resource.getIDId(this, "tablet_view"));

		moneyText = (TextView) findViewById(Resource.getIDId(this,"payMoney"));
		moneyText.setText("￥" + tradeReq.getTradeMoney().toString());
		// The canvas is the screen less 32 px in width and 144 px in height. On a 1080x1920
		// display that gives 1048x1776.
		paintView = new PaintView(this, screenWidth - 32, screenHeight - 144); // 签名画板
		this.paintContainer.addView(this.paintView);
		paintView.requestFocus();
		okButton = (CustomColorsButton) findViewById(Resource.getIDId(this, "tablet_ok"));
	}
	
	protected void onConfigureActionBar(ActionBarTextView actionBar) {
		actionBar.setTitle("签名确认");
		actionBar.setLeftActionButtonText("取消支付", new CancelSignatureClickListener(this));
		actionBar.setRightActionButton("重新签名", new ClearSignatureClickListener(this));
	}

	public void okClick(View v) {
		
		UIUtils.showProgressDialog(this);
		// The button is hidden to block a second tap. It comes back when nothing is drawn, the
		// location is unusable or the upload fails.
		okButton.setVisibility(View.GONE);
		// isPainted is the only test of whether a signature exists; clearClick resets it.
		if (!paintView.isPainted) {
			UIUtils.cancleProgressDialog();
			UIUtils.toast(this, "请确认是否签字~!!!"); // 如果没有签名，先进行签名
			okButton.setVisibility(View.VISIBLE);
		} else {
			signBitmap = paintView.getCachebBitmap();
			// The returned path goes both onto the TradeReq and into the upload call below.
			signPath = FileUtils.saveImage(signBitmap, 10);
			tradeReq.setSignPath(signPath);

			location = CacheUtil.getPayInfo(this).getLocation();
			if (!StringUtil.isEmpty(location)) {
				// The location must split into exactly two parts. "a;b" passes, while "a" and
				// "a;b;c" fail. String.split drops trailing empty parts, so "a;" also gives one
				// part and fails.
				String[] locations = location.split(";");
				if (locations.length == 2) {
					// The whole location string is stored, not the two parts.
					tradeReq.setLocationb45(location);
					uploadUtil.uploadImageHandler(tradeReq, signPath);
				}
				else {
					UIUtils.cancleProgressDialog();
					okButton.setVisibility(View.VISIBLE);
					UIUtils.showDialog(this, "请正确填写位置信息");
				}
			}

		}
		return;
	}

	// 清除签名重写
	public void clearClick(View v) {
		paintView.clear();
		// Clearing the flag makes okClick demand a new signature before uploading.
		paintView.isPainted = false; // 设置未签名
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed. Other keys return false without calling the superclass, so they are
		// reported as unhandled here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			return true; // 不执行父类点击事件
		} else {
			return false;
		}
	}
	
	/**
	 * 退出交易整个流程所有界面，只剩首页。
	 */
	public void startActivityAndClearTradeActivity(Class<?> clzz) {
		Intent intent = new Intent(this, clzz);
		startActivity(intent);
		ExitApplication.getInstance().clearTradeActivity();
	}
	
	
	@Override
	public void onUploadImageSuccess() {
		UIUtils.cancleProgressDialog();
		Intent intent = new Intent(this, TradeActivity.class);  // 跳转到刷卡交易界面
		// At this point the TradeReq carries the signature path and location set in okClick.
		intent.putExtra("tradeReq", tradeReq);   // 签名上传成功后的tradeReq
		intent.putExtra("title", title);
		startActivity(intent);
	}

	@Override
	public void onUploadImageFailure(String err) {
		UIUtils.cancleProgressDialog();
		// Showing the button again lets the user retry the upload.
		okButton.setVisibility(View.VISIBLE);
		UIUtils.toast(this, err);
	}
}
