/*
 * Searches for Bluetooth card readers, lets the user pick one and, once connected, builds the
 * TradeReq for the card screen. onCreate reads the title and trade-mark extras and the cached
 * PayInfo, builds the list and registers a broadcast receiver. The receiver is built with this
 * activity, and a search starts at once. connect passes the chosen address to TYPosConnectUtil,
 * which reports back through onConnectSuccess or onConnectFailure. On success TYPosPayCardActivity
 * is started with the TradeReq, then the receiver is unregistered and discovery stops.
 */
package cn.com.garvotia.sdk.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.garvotia.sdk.adapter.BluetoothDeviceAdapter;
import cn.com.garvotia.sdk.base.ActionBarTextView;
import cn.com.garvotia.sdk.base.UIUtils;
import cn.com.garvotia.sdk.bluetooth.TyDevice;
import cn.com.garvotia.sdk.entity.PayInfo;
import cn.com.garvotia.sdk.entity.TradeReq;
import cn.com.garvotia.sdk.listener.TYPosConnectListener;
import cn.com.garvotia.sdk.util.ButtonInItem;
import cn.com.garvotia.sdk.util.CacheUtil;
import cn.com.garvotia.sdk.util.Resource;
import cn.com.garvotia.sdk.util.TYPosConnectUtil;

import com.garvotia.tools.encrypt.ExitApplication;
import com.garvotia.tools.json.JacksonMapper;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.mpos.api.DeviceApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索设备界面
 * 
 */
public class TYPosConnectActivity extends Activity implements TYPosConnectListener {

	/* 选中的刷卡器 */
	private BluetoothDevice selectedDevice;
	/**
	 * Android returns null here on a device without Bluetooth, which is why onResume and onDestroy
	 * check it before use.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	TextView searchText;
	/* 蓝牙设备列表适配器 */
	public BluetoothDeviceAdapter bluetoothDeviceAdapter;
	/**
	 * The same list instance is given to the adapter, so clearing it and calling
	 * notifyDataSetChanged refreshes the view.
	 */
	protected List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();
	
	/* 蓝牙状态广播 */
	private BroadcastReceiver deviceReceiver = new BluetoothDiscoveryReceiver(this);
	
	private ListView deviceListView;
	private ButtonInItem clickedButton;
	
	private DeviceApi deviceApi;
	ProgressBar progressBar;
	
	/** 指定刷卡器地址或名称前缀 */
	private static String[] knownNamePrefixes = { "74:F8:DB", "B8:32:41", "TYKSPAY"};
	
	private String tradeOnlyMark;   // 逐笔交易标识
	private String title;   // 传递上个界面标题
	private TradeReq tradeReq;
	
	private TextView moneyText;
	private ActionBarTextView actionBar;
	private PayInfo payInfo;
	private TYPosConnectUtil connectUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addTradeActivity(this);
		// deviceApi is obtained early because the connect helper created at the end of onCreate
		// needs it.
		deviceApi = TyDevice.getInstance(getApplicationContext());
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Resource.getLayoutId(this, "pay_epos_cardreader"));
		
		Bundle bundle = getIntent().getExtras();
		title = bundle.getString("title");
		tradeOnlyMark = bundle.getString("tradeOnlyMark");
		payInfo = CacheUtil.getPayInfo(this);
		initView();
		
		// 注册蓝牙接收广播
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED); 
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		// The receiver is unregistered both after a successful connection and in onDestroy.
		// Unregistering twice throws IllegalArgumentException, so both calls swallow exceptions.
		registerReceiver(deviceReceiver, intent);
		// 搜索刷卡器，按钮点击时触发搜索
		moreDevice(null);
		BlueToothConfig.setToastVisibleConfig(0);
		
		connectUtil = TYPosConnectUtil.getConnectInstance(this, this, deviceApi);  // 初始化连接类（参数：上下文，连接回调，设备）
	}
	
	@Override
	protected void onResume() {
		if (bluetoothAdapter != null) {
			// Bluetooth is switched on each time the screen resumes, when the adapter exists.
			bluetoothAdapter.enable();
		}
		super.onResume();
	}
	
	public void initView() {
		actionBar = (ActionBarTextView) findViewById(Resource.getIDId(this, "wallteActionBar"));
		onConfigureActionBar(actionBar);
		deviceListView = (ListView) findViewById(Resource.getIDId(this, "listBluetooth"));
		moneyText = (TextView) findViewById(Resource.getIDId(this, "paymoney"));
		progressBar = (ProgressBar) findViewById(Resource.getIDId(this, "progressBar"));
		searchText = (TextView) findViewById(Resource.getIDId(this, "souShuoText"));
		bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this,
				Resource.getLayoutId(this, "list_item_button"), foundDevices);

		deviceListView.setAdapter(bluetoothDeviceAdapter);
		moneyText.setText(new StringBuilder("￥").append(payInfo.getTradeMoney())
				.toString());
	}
	
	protected void onConfigureActionBar(ActionBarTextView actionBar) {
		actionBar.setTitle(title);
		actionBar.setLeftActionButtonText("取消支付",
				new CancelConnectClickListener(this));
		actionBar.hideRightActionButton();
	}
	
	/** 连接刷卡器事件 */
	public void connect(View view) {

		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			BluetoothAdapter.getDefaultAdapter().enable();
		}
		// The tapped view must be a ButtonInItem. Its position indexes the list view to find the
		// device.
		clickedButton = (ButtonInItem) view;
		selectedDevice = (BluetoothDevice) deviceListView.getItemAtPosition(clickedButton.getPosition());
		UIUtils.toast(this, "连接中...");
		// Both are disabled so a second tap can't start another connection; only onConnectFailure
		// enables them again.
		clickedButton.setClickable(false);
		deviceListView.setClickable(false);
		
		connectUtil.TYPosConnectStart(selectedDevice.getAddress());
	}
	
	/**
	 *  匹配指定名称的刷卡器
	 *  @param name 刷卡器名称
	 *  @return true 匹配成功
	 */
	public static boolean startsWith(String mac, String name) {
		for (int i = 0; i < knownNamePrefixes.length; i++) {
			// The first match returns true. A device whose name begins with a listed prefix
			// matches even if its address matches none.
			if (mac.startsWith(knownNamePrefixes[i]) || name.startsWith(knownNamePrefixes[i])) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(deviceReceiver);
		} catch (Exception e) {
		}
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		super.onDestroy();
	}
	
	/**
	 * 点击搜索更多刷卡器的按钮事件
	 * @param view
	 */
	public void moreDevice(View view) {

		if (BluetoothAdapter.getDefaultAdapter() == null) {
			UIUtils.toast(this, "设备未找到蓝牙硬件或驱动存在,请更换设备后重试");
		} else {
			progressBar.setVisibility(View.VISIBLE);
			searchText.setText("搜索中...");
			foundDevices.clear();
			bluetoothDeviceAdapter.notifyDataSetChanged();
			// Discovery runs asynchronously. Devices arrive later as ACTION_FOUND broadcasts to
			// the registered receiver.
			bluetoothAdapter.startDiscovery();
		}
	}
	
	/**
	 * 连接成功
	 */
	@Override
	public void onConnectSuccess() {
		UIUtils.toast(this, "蓝牙连接成功");
		String  ksn = deviceApi.getDeviceSN();  // 获取序列号
		tradeReq = new TradeReq();
		tradeReq.setTradeMoney(payInfo.getTradeMoney());   // 支付金额
		// The batch number is read from data cached under this device's serial number.
		tradeReq.setBatchNo(CacheUtil.getPosCatchBySn(this, ksn).getBatchNo());  // 设备批次号（取缓存）
		tradeReq.setKsn(ksn);   // 设备序列号
		tradeReq.setDeviceID(deviceApi.getCusInfo(1));
		// The message type is a fixed code. The trade mark comes from the intent PayActivity sent.
		tradeReq.setMsgType("0200");
		tradeReq.setTradeOnlyMark(tradeOnlyMark);
		
		// The whole merchant PayInfo is serialized to JSON and sent as the custom info.
		String jsonString = JacksonMapper.object2json(payInfo);   // 把商户输入的订单信息转换Json字符串
		tradeReq.setCustomInfo(jsonString);   // 商户自定义上传信息
		Intent intent = new Intent(this, TYPosPayCardActivity.class);
		intent.putExtra("tradeReq", tradeReq);
		intent.putExtra("title", title);
		startActivity(intent);

		try {
			// The try/catch is needed because onDestroy unregisters the same receiver again.
			unregisterReceiver(deviceReceiver);
		} catch (Exception e) {
		}
		bluetoothAdapter.cancelDiscovery();

	}

	/**
	 * 连接失败
	 */
	@Override
	public void onConnectFailure(String err) {
		// clickedButton is assigned in connect, so this callback relies on connect having run
		// first.
		clickedButton.setClickable(true);
		deviceListView.setClickable(true);
		UIUtils.toast(this, err);
	}
	
	@Override
	public void onBackPressed() {
		
	}
}
