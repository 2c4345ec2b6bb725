/*
 * Submits a swiped trade and hands the outcome to the host's callback activity. onCreate submits
 * only when the TradeReq's tradeOnlyMark equals the cached one, then blanks the cached mark; a
 * mismatch warns about repeat trades and exits. The success and failure callbacks store an
 * explanation and a state in fields. toResult then packs them into a PayResult with the reduced
 * card number and the completion time.
 */
package cn.com.garvotia.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.bluetooth.BluetoothPos;
import cn.com.garvotia.sdk.entity.PayResult;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.entity.TradeRes;
import cn.com.garvotia.sdk.listener.TYPosSubmitTradeListener;
import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.TYPosConnectUtil;

import com.garvotia.tools.encrypt.ExitApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TradeActivity extends Activity implements TYPosSubmitTradeListener {
	private TYPosConnectUtil connectUtil;
	private Intent intent;
	private TradeReq tradeReq;
	private String orderExplain;
	private String state;
	public BluetoothPos bluetoothPos;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addTradeActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		connectUtil = TYPosConnectUtil.getSubmitTradeInstance(this, this);
		Bundle bundle = getIntent().getExtras();
		tradeReq = (TradeReq) bundle.get("tradeReq");
		String title=bundle.getString("title");
		// After the first submit, the cached mark is blanked, so a second launch carrying the same
		// non-empty mark falls into the else branch and is not resent.
		if(tradeReq.getTradeOnlyMark().equals(CacheUtil.getTradeOnlyMark(this))){//判断该订单是否因重复而被取消支付。
			connectUtil.submitTrade(tradeReq);
			UIUtils.showProgressDialog(this);
			CacheUtil.setTradeOnlyMark(TradeActivity.this, "");//销毁标记
		}else {
			UIUtils.toast(this, "请查看交易明细,确认是否重复交易");
			ExitApplication.getInstance().exit();
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onTradeSuccess(TradeRes tradeRes) {
		UIUtils.cancleProgressDialog();
		// Success carries no explanation; the state is the trade status from the response.
		orderExplain=""	;
		state=tradeRes.getTradeSatus();
		toResult();
	}
	@Override
	public void onTradeFailure(String failureReason,String errorCode) {
		UIUtils.cancleProgressDialog();
		orderExplain=failureReason;
		// On failure, the error code becomes the state, so the callback sees that code instead of
		// a trade status.
		state=errorCode;
		toResult();
	}
	
	public void toResult() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy年MM月dd日 HH:mm:ss ");
		String orderCompleteTime=simpleDateFormat.format(new Date(System.currentTimeMillis()));
		PayResult payResult=new PayResult();
		// Requires tradeReq to hold a swipe result; the card number is passed through
		// UIUtils.getCardString before being stored.
		payResult.setCardAfterFour(UIUtils.getCardString(tradeReq.getPmSwipResult().getCardNo()));
		payResult.setOrderCompleteTime(orderCompleteTime);
		payResult.setOrderExplain(orderExplain);
		payResult.setOrderState(state);
		payResult.setPayInfo(CacheUtil.getPayInfo(this));
		try {
			intent=new Intent(this, Class.forName(CacheUtil.getPayInfo(this).getCallBackClassName()));
			intent.putExtra("payResult", payResult);
			startActivity(intent);
			ExitApplication.getInstance().exit();
		} catch (ClassNotFoundException e) {
			// Without a loadable callback activity, state 0000 shows a success toast and any other
			// state shows the failure reason.
			UIUtils.toast(TradeActivity.this,state.equals("0000")?"交易成功":orderExplain);
			ExitApplication.getInstance().exit();
		}
	}

}
