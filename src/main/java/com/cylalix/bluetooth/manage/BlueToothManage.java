/*
 * Drives a Bluetooth link through BlueToothApi. init keeps the application context, refreshes the
 * shared adapter and registers the ACL receiver; connect records the device address and marks the
 * link as up. transCommand and cancel refuse to run while BlueToothUtil.ACL_BT_CONN_STATE is
 * false. That flag is shared with the broadcast receiver, which flips it on system ACL events for
 * the recorded address. The parameter methods read or write per-phone config entries and need init
 * to have set ctx first.
 */
package com.cylalix.bluetooth.manage;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetooth.manage.util.BtConfigBean;
import com.cylalix.bluetooth.manage.util.XmlUtil;
import com.cylalix.bluetooth.util.ConfigUtils;
import com.cylalix.bluetoothsdk.BlueToothApi;
import com.cylalix.comm.inter.ICommunication;
import com.cylalix.usb.util.ReflectUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 蓝牙(SPP)设备的通讯管理, 经 BlueToothApi 收发CCID帧.
 */
public class BlueToothManage<T, V, D> implements ICommunication<Boolean, Context, Object> {

	private static String TAG = "BlueToothManage";

	private Context ctx = null;

	/**
	 * 初始化: 保存上下文, 获取本地蓝牙适配器, 注册ACL广播
	 * @param params {"BlueToothDevice", ...}, 其余参数不用
	 * @return 有蓝牙适配器时为true
	 */
	@Override
	public Boolean init(Context context, Object... params) {
		// Keeps the application context rather than the caller's, so the stored reference does not
		// hold on to the calling component.
		ctx = context.getApplicationContext();
		// Null when the device has no Bluetooth adapter, and the return value reports exactly
		// this.
		BlueToothConfig.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		ctx.registerReceiver(BlueToothUtil.aclReceiver, filter);
		return BlueToothConfig.mBluetoothAdapter != null;
	}

	/**
	 * 连接蓝牙设备, 阻塞到连接结束
	 * @param target BluetoothDevice实例
	 * @return 连接结果
	 */
	@Override
	public boolean connect(Object target) {
		if (!(target instanceof BluetoothDevice)) {
			Log.d(TAG, "传入的不是BluetoothDevice");
			return false;
		}
		BluetoothDevice device = (BluetoothDevice) target;
		// Blocks until BlueToothApi reports the outcome; the connection type is read from
		// BlueToothConfig here, so setConnFromConfig must run before connect for a per-model type
		// to apply.
		boolean result = BlueToothApi.connectDevice(device, BlueToothConfig.getBtConnType());
		if (result) {
			// The address is saved before the flag is set so that the ACL receiver can match later
			// events against this device.
			BlueToothUtil.connectedAddress = device.getAddress();
			BlueToothUtil.ACL_BT_CONN_STATE = true;
		}
		return result;
	}

	@Override
	public boolean disConnect() {
		// The flag is cleared before the API call, so transCommand and cancel stop at once even if
		// disconnecting fails.
		BlueToothUtil.ACL_BT_CONN_STATE = false;
		return BlueToothApi.disconnectDevice();
	}

	@Override
	public int transCommand(byte[] cmd, int cmdLength, byte[] response, long timeout) {
		// Returns -1 without touching the link while the flag says disconnected; otherwise the
		// result comes straight from BlueToothApi.
		if (!BlueToothUtil.ACL_BT_CONN_STATE) {
			Log.d(TAG, "蓝牙未连接");
			return -1;
		}
		// The final false marks an ordinary command; cancel() instead passes true with no command
		// bytes.
		return BlueToothApi.transCommand(cmd, cmdLength, response, timeout, false);
	}

	/**
	 * 取消当前指令并发送取消帧, 设备回10字节0x81停止帧为成功
	 */
	@Override
	public boolean cancel() {
		if (!BlueToothUtil.ACL_BT_CONN_STATE) {
			Log.d(TAG, "蓝牙未连接");
			return false;
		}
		BlueToothApi.cancel();
		// 300 bytes of room for the reply; only the reply length and its first byte are checked.
		byte[] rsp = new byte[300];
		// A null command of length 0 with the flag true sends the cancel frame, with a 3000 ms
		// timeout.
		int rl = BlueToothApi.transCommand(null, 0, rsp, 3000, true);
		// Success needs exactly 10 bytes with 0x81 first; any other length, including 0 or -1, or
		// any other first byte counts as failure.
		return rl == 10 && rsp[0] == (byte) 0x81;
	}

	/**
	 * 反射调用方法
	 * @param params {方法名, 实例或类, 参数数组, 参数类型数组}
	 */
	@Override
	public Object callMethod(Object... params) {
		// Exactly four entries are needed; a null array or one of the wrong size returns null
		// without calling anything.
		if (params == null || params.length != 4) {
			return null;
		}
		try {
			// Wrongly typed entries throw ClassCastException on these casts, and the catch turns
			// that into a null result.
			return ReflectUtils.callMethod((String) params[0], params[1], (Object[]) params[2],
					(Class<?>[]) params[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 校验本地是否存在指定PN的蓝牙参数
	 * @param pn 设备的PN号
	 */
	public boolean checkBTParamsExistingState(String pn) {
		if (ctx == null) {
			Log.d(TAG, "蓝牙未初始化");
			return false;
		}
		// Matching on the device type ignores case, and beans with no device type are skipped.
		List<BtConfigBean> list = XmlUtil.getCurrentModelList(ctx);
		for (BtConfigBean bean : list) {
			if (bean.getDeviceType() != null && bean.getDeviceType().equalsIgnoreCase(pn)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 保存从网络下载的蓝牙参数(若干 mobile 节点)
	 * @param params 下载的XML片段
	 */
	public boolean downloadNetParams(String params) {
		if (ctx == null || params == null || params.trim().length() == 0) {
			Log.d(TAG, "蓝牙未初始化或参数为空");
			return false;
		}
		try {
			// The fragment holds several mobile elements, so it is wrapped in one root to make it
			// a well-formed document.
			params = "<allConfigs>" + params + "</allConfigs>";
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(params.getBytes())).getDocumentElement();
			ArrayList<BtConfigBean> list = new ArrayList<BtConfigBean>();
			NodeList mobiles = root.getElementsByTagName("mobile");
			for (int i = 0; i < mobiles.getLength(); i++) {
				Element mobile = (Element) mobiles.item(i);
				// Example: when Build.MODEL is X1, a node whose model attribute is X2 is dropped;
				// if no node matches, an empty list is still cached.
				if (!Build.MODEL.equals(mobile.getAttribute("model"))) { // 只保留当前设备的参数
					continue;
				}
				BtConfigBean bean = new BtConfigBean();
				bean.setModel(mobile.getAttribute("model"));
				bean.setDeviceType(getChildText(mobile, "deviceType"));
				bean.setFactory(getChildText(mobile, "factory"));
				bean.setConnType(getChildText(mobile, "connType"));
				list.add(bean);
			}
			// If the directory check fails, nothing is written and false is returned, although
			// parsing has already been done.
			if (!ConfigUtils.isCheckedDir(ctx)) {
				return false;
			}
			ConfigUtils.cacheConfig(ctx, list, ConfigUtils.MOBILECONFIGS);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Returns the text of the first descendant with that name with its spaces removed, or null if
	 * there is none; getElementsByTagName searches all depths, not only direct children.
	 */
	private static String getChildText(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		if (nodes.getLength() == 0) {
			return null;
		}
		Node node = nodes.item(0);
		// Only the space character is removed; tabs and newlines stay.
		return node.getTextContent().replace(" ", "");
	}

	/**
	 * 按PN号取本地参数中的连接方式(ADIPlugin 反射调用)
	 * @param pn 设备的PN号
	 */
	private void setConnFromConfig(String pn) {
		// Takes the first bean whose device type matches pn and that has a connection type; when
		// none matches, the current type is left as it was.
		List<BtConfigBean> list = XmlUtil.getCurrentModelList(ctx);
		for (BtConfigBean bean : list) {
			if (bean.getDeviceType() != null && bean.getDeviceType().equalsIgnoreCase(pn)
					&& bean.getConnType() != null) {
				Log.d(TAG, "PN:" + pn + " 连接方式:" + bean.getConnType());
				// A non-numeric connType throws NumberFormatException out of this method.
				BlueToothConfig.setBtConnType(Integer.parseInt(bean.getConnType()));
				return;
			}
		}
	}
}
