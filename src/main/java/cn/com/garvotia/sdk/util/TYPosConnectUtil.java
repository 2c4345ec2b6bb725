/*
 * Entry point for a Bluetooth card terminal. Static getters keep one shared instance and store the
 * listener, context and device API each flow needs in static fields, which the package's Handler
 * subclasses read when replies arrive. Each public action builds a handler, submits a worker
 * thread through ThreadUtil and returns at once; results come back as Messages to that handler,
 * which calls the listener or the next step. The connect chain runs TYPosConnectStart,
 * ConnectResultHandler, an optional TMS query and update, signHandle, SignInHandler, updatePinKey
 * and PinKeyHandler. Most requests build their URL from CacheUtil.getAppConfig, which
 * AppConfigHandler fills after getAppConfig.
 */
package cn.com.garvotia.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import cn.com.garvotia.sdk.base.ISO8583Util;
import cn.com.garvotia.sdk.base.ISOException;
import cn.com.garvotia.sdk.base.SeqNoTools;
import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.entity.BaseRequest;
import cn.com.garvotia.sdk.entity.PmSwipResult;
import cn.com.garvotia.sdk.entity.RegisterReq;
import cn.com.garvotia.sdk.entity.RegisterRes;
import cn.com.garvotia.sdk.entity.TmsRes;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.listener.TYPosConnectListener;
import cn.com.garvotia.sdk.listener.TYPosGetAppConfigListener;
import cn.com.garvotia.sdk.listener.TYPosPayCardListener;
import cn.com.garvotia.sdk.listener.TYPosSubmitTradeListener;
import cn.com.garvotia.sdk.listener.TYUploadImageListener;
import cn.com.garvotia.sdk.thread.NetWorkPostThread;
import cn.com.garvotia.sdk.thread.NetWorkPostWithTimeOutThread;
import cn.com.garvotia.sdk.thread.TYPosConnectThread;
import cn.com.garvotia.sdk.thread.TYPosInputPwdThread;
import cn.com.garvotia.sdk.thread.TYPosSwipCardThread;
import cn.com.garvotia.sdk.thread.TYPosUpdatePinKeyThread;
import cn.com.garvotia.sdk.thread.TYPosUpdateTMSThread;
import cn.com.garvotia.sdk.thread.UploadImageThread;

import com.garvotia.tools.encrypt.StringUtil;
import com.garvotia.tools.json.JacksonMapper;
import com.garvotia.tools.thread.ThreadUtil;
import com.cylalix.mpos.api.DeviceApi;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能: 天喻蓝牙POS连接流程整个工具类
 * 通过此工具类,传入各回调接口,可以实现蓝牙连接签到、刷卡、上传签字、交易、获取app配置等功能
 */
public class TYPosConnectUtil {

	/**
	 * 天喻单例实例化
	 */
	private static TYPosConnectUtil instance;

	/**
	 * 蓝牙连接回调接口参数
	 */
	static TYPosConnectListener connectListener;

	/**
	 * 刷卡结果回调接口参数
	 */
	static TYPosPayCardListener payCardListener;

	/**
	 * 上传签字结果回调接口参数
	 */
	static TYUploadImageListener uploadImageListener;

	/**
	 * 交易结果回调接口参数
	 */
	static TYPosSubmitTradeListener submitTradeListener;

	/**
	 * 获取app配置
	 */
	static TYPosGetAppConfigListener appConfigListener;

	/**
	 * 天喻指令相关对象
	 */
	static DeviceApi deviceApi;

	/**
	 * 公共对象
	 */
	static Context context;

	/**
	 * Set by each signHandle call; SignInHandler passes it to the disconnect thread when the PIN
	 * key is blank.
	 */
	static Handler signInHandler;

	/**
	 * Replaced on every swingCard call, so it always refers to the latest swipe handler.
	 */
	private static Handler swipCardHandler;

	/**
	 * Written by SwipCardHandler on each successful read; the same object is attached to the
	 * TradeReq.
	 */
	static PmSwipResult pmSwipResult;

	/**
	 * 构造函数私有化
	 */
	private TYPosConnectUtil() {
		super();
	}

	/**
	 * 获取蓝牙链接对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param connectListener
	 *            蓝牙连接回调接口
	 * @param deviceApi
	 *            天喻pos机API
	 */
	static public TYPosConnectUtil getConnectInstance(Context context, TYPosConnectListener connectListener, DeviceApi deviceApi) {
		if (instance == null) {
			instance = new TYPosConnectUtil();
		}
		// Each getter overwrites the shared static context, and this one also overwrites the
		// device API, so the last getter called decides what every pending handler uses.
		TYPosConnectUtil.connectListener = connectListener;
		TYPosConnectUtil.context = context;
		TYPosConnectUtil.deviceApi = deviceApi;
		return instance;
	}

	/**
	 * 获取刷卡工具类对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param payCardListener
	 *            支付接口监听器
	 * @param deviceApi
	 *            天喻pos机API
	 */
	static public TYPosConnectUtil getPayCardInstance(Context context, TYPosPayCardListener payCardListener, DeviceApi deviceApi) {
		if (instance == null) {
			instance = new TYPosConnectUtil();
		}
		TYPosConnectUtil.payCardListener = payCardListener;
		TYPosConnectUtil.context = context;
		TYPosConnectUtil.deviceApi = deviceApi;
		return instance;
	}

	/**
	 * 获取签字上传工具类对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param uploadImageListener
	 *            图片上传监听器
	 */
	static public TYPosConnectUtil getUploadImageInstance(Context context, TYUploadImageListener uploadImageListener) {
		if (instance == null) {
			instance = new TYPosConnectUtil();
		}
		// Neither this getter nor getSubmitTradeInstance sets deviceApi; their flows use only the
		// network and context.
		TYPosConnectUtil.uploadImageListener = uploadImageListener;
		TYPosConnectUtil.context = context;
		return instance;
	}

	/**
	 * 获取交易工具类对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param submitTradeListener
	 *            交易信息监听器
	 */
	static public TYPosConnectUtil getSubmitTradeInstance(Context context, TYPosSubmitTradeListener submitTradeListener) {
		if (instance == null) {
			instance = new TYPosConnectUtil();
		}
		TYPosConnectUtil.submitTradeListener = submitTradeListener;
		TYPosConnectUtil.context = context;
		return instance;
	}

	/**
	 * 获取app配置工具类对象
	 * 
	 * @param context
	 *            上下文对象
	 * @param appConfigListener
	 *            获取配置信息接口监听器
	 */
	static public TYPosConnectUtil getAppConfigInstance(Context context, TYPosGetAppConfigListener appConfigListener) {
		if (instance == null) {
			instance = new TYPosConnectUtil();
		}
		TYPosConnectUtil.appConfigListener = appConfigListener;
		TYPosConnectUtil.context = context;
		return instance;
	}

	/**
	 * 蓝牙连接
	 * 开始连接流程
	 * 
	 * @param bluetoothDeviceAddr
	 *            为连接参数
	 */
	@SuppressLint("HandlerLeak")
	public void TYPosConnectStart(String bluetoothDeviceAddr) {
		// 创建连接蓝牙回调处理器
		ConnectResultHandler connectResultHandler = new ConnectResultHandler(this);
		// 连接蓝牙
		ThreadUtil.submit(new TYPosConnectThread(deviceApi, bluetoothDeviceAddr, connectResultHandler));
	}

	/**
	 * 签到
	 */
	@SuppressLint("HandlerLeak")
	public void signHandle(){
		// Both ConnectResultHandler and TmsUpdateHandler call this method, so one connect can sign
		// in twice. Each call replaces the static handler.
		signInHandler = new SignInHandler(this);
		// 签到的请求体
		RegisterReq registerReq = new RegisterReq();
		registerReq.setMsgType("0800");
		// The sequence number is drawn through deviceApi, so a connect or pay-card getter must
		// have set it first.
		registerReq.setSeqNo(SeqNoTools.getTYSeqNo(deviceApi));// 交易流水号
		String deviceCode = deviceApi.getCusInfo(1);
		
		// The default substituted here is also the value ConnectResultHandler checks to send a
		// device to the TMS query.
		if(StringUtil.isBlank(deviceCode)){
			// 设备号为空时使用默认值
			deviceCode = "12345678";
		}
		registerReq.setDeviceID(deviceCode);
		// The dealer ID is read from the cached pay info.
		registerReq.setDealerID(CacheUtil.getPayInfo(context).getComId());
		// A blank packed string counts as a packing failure, so the connect listener fails and no
		// request is sent.
		String reqJsonStr = ISO8583Util.signinReqPack(registerReq);
		if(StringUtil.isBlank(reqJsonStr)){
			connectListener.onConnectFailure("签到失败,请求数据异常，请联系系统管理员");
			return;
		}
		// 签到
		ThreadUtil.submit(new NetWorkPostThread(CacheUtil.getAppConfig(context).getEosServiceUrl() + "/EOSTrade",signInHandler, reqJsonStr));
	}
	
	/**
	 * 更新TMS
	 * @param tmsRes
	 */
	@SuppressLint("HandlerLeak")
	public void updateTMS(TmsRes tmsRes) {
		// TmsUpdateHandler calls signHandle again on success, which closes the TMS loop.
		TmsUpdateHandler tmsUpdateHandler = new TmsUpdateHandler(this);
		ThreadUtil.submit(new TYPosUpdateTMSThread(deviceApi, tmsUpdateHandler, tmsRes));
	}
	
	/**
	 * 更新PinKey
	 */
	@SuppressLint("HandlerLeak")
	public void updatePinKey(RegisterRes registerRes) {
		// The device thread posts the batch number in msg.obj to PinKeyHandler, which completes
		// the connect.
		PinKeyHandler pinKeyHandler = new PinKeyHandler(this);
		ThreadUtil.submit(new TYPosUpdatePinKeyThread(deviceApi, pinKeyHandler, registerRes));
	}

	
	/**
	 * pos机的刷卡操作
	 * 
	 * @param tradeReq
	 *            交易请求对象
	 */
	@SuppressLint("HandlerLeak")
	public void swingCard(final TradeReq tradeReq) {
		swipCardHandler = new SwipCardHandler(this,tradeReq);
		BigDecimal tradeDecimal = tradeReq.getTradeMoney();
		// The amount is scaled to hundredths as an integer string. For example, 12.34 × 100 =
		// 1234.00, and setScale(0) gives 1234. An amount with more than two decimals, such as
		// 1.005, gives 100.500, and setScale(0) without a rounding mode throws
		// ArithmeticException.
		tradeDecimal = tradeDecimal.multiply(new BigDecimal("100")).setScale(0);
		ThreadUtil.submit(new TYPosSwipCardThread(deviceApi, tradeDecimal.toString(), swipCardHandler));
	}

	
	

	/**
	 * 密码输入界面处理
	 * 
	 * @param tipStr
	 *            提示文字
	 * @param tradeReq
	 *            交易请求对象
	 */
	@SuppressLint("HandlerLeak")
	public void requestPin(String tipStr, final TradeReq tradeReq) {
		// This is a PIN path separate from the swipe; the PIN is written onto the same TradeReq
		// that submitTrade later packs.
		PinInputHandler pinInputHandler = new PinInputHandler(this,tradeReq);
		ThreadUtil.submit(new TYPosInputPwdThread(deviceApi, pinInputHandler, tipStr));
	}

	/**
	 * 上传电子签字
	 * 
	 * @param tradeReq
	 *            交易请求对象
	 * @param imgPath
	 *            签字图片存储路径
	 */
	@SuppressLint("HandlerLeak")
	public void uploadImageHandler(final TradeReq tradeReq, String imgPath) {
		final UploadImageHandler uploadImageHandler = new UploadImageHandler(this);

		// If the batch number, device ID or sequence number is blank, the upload is skipped after
		// a toast, and uploadImageListener is never called.
		if (StringUtil.isBlank(tradeReq.getBatchNo()) || StringUtil.isBlank(tradeReq.getDeviceID()) || StringUtil.isBlank(tradeReq.getSeqNo())) {
			UIUtils.toast(context, "签名数据异常" + tradeReq.getDeviceID() + tradeReq.getSeqNo() + tradeReq.getBatchNo());
		}
		else {
			Map<String, String> params = new HashMap<String, String>();
			// The keys are sent exactly as written, including the case of batchNO, and the
			// sequence number goes under traceNO.
			params.put("batchNO", tradeReq.getBatchNo());
			params.put("deviceID", tradeReq.getDeviceID());
			params.put("traceNO", tradeReq.getSeqNo());
			ThreadUtil.submit(new UploadImageThread(CacheUtil.getAppConfig(context).getEosServiceUrl() + "/SetSignPicNew", imgPath, uploadImageHandler, params));
		}
	}

	/**
	 * 提交交易
	 * 
	 * @param tradeReq
	 *            交易请求对象
	 */
	@SuppressLint("HandlerLeak")
	public void submitTrade(final TradeReq tradeReq) {
		TradeHandler tradeHandler = new TradeHandler(this,tradeReq);
		// 交易数据打包
		String request = null;
		try {
			// The dealer ID is written onto the caller's TradeReq before packing, so that object
			// changes even if packing fails.
			tradeReq.setDealerID(CacheUtil.getPayInfo(context).getComId());
			request = ISO8583Util.tradeReqPack(tradeReq);
			// 发送交易
			ThreadUtil.submit(new NetWorkPostWithTimeOutThread(CacheUtil.getAppConfig(context).getEosServiceUrl() + "/EOSTrade", tradeHandler, request));
		}
		catch (ISOException e) {
			// Packing errors are reported synchronously with code 9999 before any request is sent,
			// and no TradeHandler message follows.
			submitTradeListener.onTradeFailure("交易打包失败" + e.getMessage(), "9999");
		}
	}

	/**
	 * 获取app配置信息
	 */
	@SuppressLint("HandlerLeak")
	public void getAppConfig() {
		// Unlike the other requests, this one uses a fixed address rather than the cached service
		// URL, since AppConfigHandler is what fills that cache.
		AppConfigHandler appConfigHandler = new AppConfigHandler(this);

		//请求json串
		String paramStr = JacksonMapper.object2json(new BaseRequest<>("Android_10001"));
		// 发送请求
		ThreadUtil.submit(new NetWorkPostThread("http://app.pos-service.example:8536/QueryAppConfig", appConfigHandler, paramStr));
	}

}
