/*
 * Card-swipe screen of a payment. onCreate registers the screen with ExitApplication, keeps the
 * screen on, reads the title and TradeReq extras, and asks a TYPosConnectUtil built around this
 * activity to swipe a card. The utility reports back through the listener methods. A successful
 * swipe moves on to the signature screen. A missing keyboard opens the password screen, and its
 * PayPWD result is passed to requestPin. A failure sends a PayResult with state 9009 to the
 * callback activity named in the cached pay info. After signing and again when the screen is
 * destroyed, a disconnect is submitted to a worker thread.
 */
package cn.com.garvotia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import cn.com.garvotia.sdk.base.ActionBarTextView;
import cn.com.garvotia.sdk.base.SeqNoTools;
import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.bluetooth.TyDevice;
import cn.com.garvotia.sdk.entity.PayResult;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.listener.TYPosPayCardListener;
import cn.com.garvotia.sdk.thread.TYPosDisConnectThread;
import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.Resource;
import cn.com.garvotia.sdk.util.TYPosConnectUtil;

import com.garvotia.tools.encrypt.ExitApplication;
import com.garvotia.tools.thread.ThreadUtil;
import com.cylalix.mpos.api.DeviceApi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TYPosPayCardActivity extends Activity  implements TYPosPayCardListener {

	private ActionBarTextView actionBar;
	private DeviceApi deviceApi;
	private TYPosConnectUtil connectUtil;

	public TradeReq tradeReq;

	private String title;
	protected Context mContext;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addTradeActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		deviceApi = TyDevice.getInstance(getApplicationContext());

		setContentView(Resource.getLayoutId(this, "pay_epos_typos_paycard"));
		Bundle bundle = getIntent().getExtras();
		// The starting Intent must carry extras holding title and tradeReq; without any extras,
		// getExtras returns null and this line throws.
		title =bundle.getString("title");
		tradeReq = (TradeReq) bundle.get("tradeReq");

		actionBar = (ActionBarTextView) findViewById(Resource.getIDId(this, "wallteActionBar"));
		onConfigureActionBar(actionBar);

		connectUtil=TYPosConnectUtil.getPayCardInstance(this,this,deviceApi);
		connectUtil.swingCard(tradeReq);
	}
	public void intentPassWord(){
		startActivityForResult(new Intent(this,PosInputPassWordDialog.class),0);

	}
	/**
	 * Back is swallowed so the swipe cannot be left partway through; leaving goes through
	 * cancelTradeClick instead.
	 */
	@Override
	public void onBackPressed() {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(null!=data){
			// Only request code 0 from intentPassWord, combined with result -1 from the confirm
			// button, forwards the PIN. An empty PIN is still forwarded, while other results are
			// ignored.
			if(resultCode==-1&&requestCode==0){
				String  repeatpassword=data.getStringExtra("PayPWD");
				connectUtil.requestPin(repeatpassword, tradeReq);
			}
		}
		
	}

	protected void onConfigureActionBar(ActionBarTextView actionBar) {
		actionBar.setTitle(title);
		actionBar.hideLeftActionButton();
		actionBar.hideRightActionButton();
	}

	public void sign() {
		// The trade gets a fresh sequence number from the device before SignatureActivity receives
		// it.
		tradeReq.setSeqNo(SeqNoTools.getTYSeqNo(deviceApi));
		Intent intent=new Intent(this, SignatureActivity.class);
		intent.putExtra("tradeReq", tradeReq);
		intent.putExtra("title", title);
		startActivity(intent);
		// The disconnect runs off the UI thread after the signature screen is started; onDestroy
		// submits another disconnect later.
		ThreadUtil.submit(new TYPosDisConnectThread(deviceApi));
	}

	public void cancelTradeClick(View view) {
		if (!isFinishing()) {
			UIUtils.cancleButton(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ThreadUtil.submit(new TYPosDisConnectThread(deviceApi));
	}

	@Override
	public void onSwingCardSuccess() {
		sign();
	}
	@Override
	public void onSwingCardFailure(String reason) {
		if (!isFinishing()) {
			UIUtils.toast(TYPosPayCardActivity.this, "刷卡失败");
			// Completion time uses local time with Chinese year, month and day markers and a
			// trailing space.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
	                "yyyy年MM月dd日 HH:mm:ss ");
			String orderCompleteTime=simpleDateFormat.format(new Date(System.currentTimeMillis()));
			PayResult payResult=new PayResult();
			payResult.setCardAfterFour(null);
			payResult.setOrderCompleteTime(orderCompleteTime);
			payResult.setOrderExplain(reason);
			// The fixed state 9009 marks a swipe failure. No card number is known at this point,
			// so the last-four field stays null.
			payResult.setOrderState("9009");
			payResult.setPayInfo(CacheUtil.getPayInfo(this));
			try {
				// The callback class comes from the cached pay info. If it cannot be loaded, the
				// user gets a toast instead, and exit runs on both paths.
				Intent intent=new Intent(this, Class.forName(CacheUtil.getPayInfo(this).getCallBackClassName()));
				intent.putExtra("payResult", payResult);
				startActivity(intent);
				ExitApplication.getInstance().exit();
				
			} catch (ClassNotFoundException e) {
				UIUtils.toast(this, "刷卡失败");
				ExitApplication.getInstance().exit();
			}
			
		}
	
	}
	@Override
	public void onNoKeyboard() {
		intentPassWord();
	}
	
	
}
