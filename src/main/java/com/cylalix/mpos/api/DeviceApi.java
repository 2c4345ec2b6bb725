/*
 * Drives a card-reader terminal over Bluetooth through the IDeviceApi interface. Most public
 * methods build a command byte array, send it with AndroidDeviceApi.transCommand (often through
 * transceive), treat a reply ending in 0x90 0x00 as success, then both return the outcome and
 * report it to the optional IDeviceDelegate. Whether a link exists is read from a static flag in
 * BlueToothUtil, and most operations stop early when it is false. Card reading is the longest
 * path: readCard first reads a device-info string with getCardInfoText, then either runs a card
 * read followed by a PIN exchange, or hands off to readIdCard, which has no PIN step. Every
 * exchange is synchronous and blocks the caller for up to its timeout.
 */
package com.cylalix.mpos.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.cylalix.adiplugins.ADIPlugin;
import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.bluetooth.manage.util.BlueToothUtil;
import com.cylalix.bluetoothsdk.util.Utils;
import com.cylalix.device.inter.AndroidDeviceApi;
import com.cylalix.mpos.api.util.HexUtils;
import com.cylalix.mpos.api.util.Tlv;
import com.cylalix.mpos.api.util.TlvParser;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Stateless apart from the four fields; callbacks to the delegate happen on the calling thread,
 * inside the same call that returns the value.
 */
@SuppressLint("NewApi")
public class DeviceApi implements IDeviceApi {

	/**
	 * Passed to AndroidDeviceApi.init and ADIPlugin.connectBTDevice; nothing else here uses it.
	 */
	private Context context;

	/**
	 * Optional listener. Every callback site checks it for null first, so a DeviceApi with no
	 * delegate still works through return values alone.
	 */
	private IDeviceDelegate delegate;

	/**
	 * Created in the constructor and shared by every exchange, so commands from different methods
	 * all go through this one object.
	 */
	private AndroidDeviceApi androidDevice;

	private String tag = DeviceApi.class.getSimpleName();

	public DeviceApi(Context context) {
		this.context = context;
		androidDevice = new AndroidDeviceApi();
	};

	@Override
	public void setDelegate(IDeviceDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Reads the static BlueToothUtil.ACL_BT_CONN_STATE flag instead of asking the device, so it
	 * reflects whatever that flag last held.
	 */
	@Override
	public boolean isConnected() {
		return BlueToothUtil.ACL_BT_CONN_STATE;
	}

	/**
	 * Forwards the id to AndroidDeviceApi.init as the first of four positional arguments; the
	 * other three are passed as null, 0 and 0.
	 */
	@Override
	public boolean initDevice(String mfiId) {
		if (androidDevice == null) {
			return false;
		}
		return androidDevice.init(context, new Object[] { mfiId, null, 0, 0 });
	}

	@Override
	public boolean connectDevice(String deviceAddress) {
		// A null or empty address is rejected before any Bluetooth call, and no delegate callback
		// fires for it.
		if (deviceAddress == null || deviceAddress.length() == 0) {
			return false;
		}
		BlueToothConfig.mBluetoothAdapter.getRemoteDevice(deviceAddress);
		boolean conn_result = ADIPlugin.connectBTDevice(androidDevice,
				deviceAddress, context);
		if (conn_result) {
			Log.d(tag, "蓝牙连接成功");
		} else {
			Log.d(tag, "");
			if (delegate != null)
				delegate.onReceiveError("05", 1, "打开设备失败");
		}
		if (delegate != null)
			delegate.onConnectedDevice(conn_result);
		return conn_result;
	}

	@Override
	public boolean disconnectDevice() {
		if (!isConnected()) {
			Log.e(tag, "当前无连接，无需做断开连接操作");
			return false;
		}
		if (androidDevice == null) {
			return false;
		}
		byte[] in_buf = new byte[] {};
		// Reply goes into a throwaway 300-byte buffer with a 1-second timeout; its content and
		// length are ignored.
		androidDevice.transCommand(in_buf, in_buf.length, new byte[300], 1000);
		try {
			// Gives the link half a second to drop on its own after the command before the state
			// flag is checked again.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// If the flag has already gone false, the disconnect counts as successful without calling
		// disConnect.
		if (!isConnected()) {
			if (delegate != null)
				delegate.onDisconnectedDevice(true);
			return true;
		}
		boolean result = androidDevice.disConnect();
		if (result) {
			Log.d(tag, "断开连接成功");
		} else {
			Log.d(tag, "断开连接失败");
		}
		if (delegate != null)
			delegate.onDisconnectedDevice(result);
		return result;
	}

	@Override
	public String getVersion() {
		return "";
	}

	@Override
	public void cancel() {
		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return;
		}
		if (androidDevice != null) {
			androidDevice.cancel();
			Log.d(tag, "用户取消操作！");
		}
	}

	@Override
	public boolean updateMainKey(byte[] newMK) {
		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return false;
		}
		boolean result = false;
		byte[] cmdHead = new byte[] {};
		byte[] cmd = new byte[cmdHead.length + newMK.length];

		System.arraycopy(cmdHead, 0, cmd, 0, cmdHead.length);
		System.arraycopy(newMK, 0, cmd, cmdHead.length, newMK.length);

		byte[] mKresp = transceive(cmd);
		// A reply counts as success only when its last two bytes are 0x90 0x00. transceive returns
		// null for replies shorter than two bytes, which is why null is checked first.
		if (mKresp != null && mKresp[(mKresp.length) - 2] == (byte) 0x90
				&& mKresp[(mKresp.length) - 1] == 0x00) {
			result = true;
			if (delegate != null)
				delegate.onUpdateMainKey(result);
		} else {
			if (delegate != null) {
				delegate.onUpdateMainKey(result);
			}
		}
		return result;
	}

	@Override
	public boolean[] updateWorkingKey(byte[] trackKey, byte[] pinKey, byte[] macKey) {
		boolean[] result = new boolean[3];
		byte[] cmdHead = null;
		byte[] cmd = null;
		byte[] resp = null;
		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return null;
		}

		// Each key is sent as its own command, so a failed track key does not stop the PIN and MAC
		// keys from being tried. A null key leaves its slot false without any exchange.
		if (trackKey != null) {
			cmdHead = new byte[]{};
			cmd = new byte[cmdHead.length + trackKey.length];
			System.arraycopy(cmdHead, 0, cmd, 0, cmdHead.length);
			System.arraycopy(trackKey, 0, cmd, cmdHead.length, trackKey.length);
			resp = transceive(cmd);
			byte[] buf = resp;
			if (buf != null && buf[(buf.length) - 2] == (byte) 0x90 && buf[(buf.length) - 1] == 0x00) {
				Log.d(tag, "磁道工作密钥更新成功");
				result[0] = true;
			} else {
				Log.d(tag, "磁道工作密钥更新失败");
				result[0] = false;
			}
		} else {
			Log.d(tag, "磁道工作密钥更新失败");
			result[0] = false;
		}

		if (pinKey != null) {
			cmdHead = new byte[]{};
			cmd = new byte[cmdHead.length + pinKey.length];
			System.arraycopy(cmdHead, 0, cmd, 0, cmdHead.length);
			System.arraycopy(pinKey, 0, cmd, cmdHead.length, pinKey.length);
			resp = transceive(cmd);
			byte[] buf = resp;
			if (buf != null && buf[(buf.length) - 2] == (byte) 0x90 && buf[(buf.length) - 1] == 0x00) {
				Log.d(tag, "PIN工作密钥更新成功");
				result[1] = true;
			} else {
				Log.d(tag, "PIN工作密钥更新失败");
				result[1] = false;
			}
		} else {
			Log.d(tag, "PIN工作密钥更新失败");
			result[1] = false;
		}

		if (macKey != null) {
			cmdHead = new byte[]{};
			cmd = new byte[cmdHead.length + macKey.length];
			System.arraycopy(cmdHead, 0, cmd, 0, cmdHead.length);
			System.arraycopy(macKey, 0, cmd, cmdHead.length, macKey.length);
			resp = transceive(cmd);
			byte[] buf = resp;
			if (buf != null && buf[(buf.length) - 2] == (byte) 0x90 && buf[(buf.length) - 1] == 0x00) {
				Log.d(tag, "MAC工作密钥更新成功");
				result[2] = true;
			} else {
				Log.d(tag, "MAC工作密钥更新失败");
				result[2] = false;
			}
		} else {
			Log.d(tag, "MAC工作密钥更新失败");
			result[2] = false;
		}
		// The delegate sees the full array first. Then, if any slot is false, it gets one combined
		// onReceiveError("08", 3, ...), even when only one key failed.
		if (delegate != null)
			delegate.onUpdateWorkingKey(result);
		if (!(result[0] && result[1] && result[2])) {
			if (delegate != null) // 3-有部分工作秘钥下载失败
				delegate.onReceiveError("08", 3, "工作秘钥更新失败");
		}
		return result;
	}

	@Override
	public String getDeviceSN() {
		byte[] buf = new byte[300];
		byte[] in_buf = new byte[] {};

		// Accepts tags 0x01 through 0x0a; only the first parsed TLV is used.
		TlvParser parser = new TlvParser(new byte[] { 0x01, 0x02, 0x03, 0x04,
				0x05, 0x06, 0x07, 0x08, 0x09, 0x0a });
		int ret = androidDevice.transCommand(in_buf, in_buf.length, buf,
				3 * 1000);
		String sn = null;
		byte[] data;
		Tlv[] tlvs;
		// Needs more than the two status bytes; those bytes are then dropped before parsing.
		if (ret > 2 && buf[ret - 2] == (byte) 0x90 && buf[ret - 1] == 0x00) {
			data = new byte[ret - 2];
			System.arraycopy(buf, 0, data, 0, ret - 2);
			tlvs = parser.parseTlv(data);
			if (tlvs != null && tlvs.length > 0) {
				sn = Utils.bytesToHexString(tlvs[0].getData(),
						tlvs[0].getData().length);
			}
		}
		if (sn != null) {
			int snLen = 16;
			// Keeps only the last 16 hex characters. A 10-byte TLV value gives 20 characters, so
			// the first 4 are cut; anything of 16 or fewer is kept whole.
			int dataLen = Math.min(sn.length(), snLen);
			sn = sn.substring(sn.length() - dataLen, sn.length());
		}
		return sn;
	}

	@Override
	public String getDeviceCSN() {
		byte[] csn = null;
		byte[] in_buf = new byte[] {  };
		byte[] buf = new byte[300];

		if (androidDevice != null && in_buf != null) {
			int ret = androidDevice.transCommand(in_buf, in_buf.length, buf, 3 * 1000);
			if (ret >= 2) {
				csn = Arrays.copyOfRange(buf, 0, ret);
			}
		}
		if (csn != null && csn[(csn.length) - 2] == (byte) 0x90 && csn[(csn.length) - 1] == 0x00) {
			byte[] tmp = new byte[csn.length - 2];
			System.arraycopy(csn, 0, tmp, 0, csn.length - 2);
			return Utils.bytesToHexString(tmp, tmp.length);
		}
		return null;
	}

	@Override
	public byte[] getMacWithMKIndex(int keyIndex, byte[] data) {
		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return null;
		}
		byte[] cmdHead = null;
		// Data of 256 bytes or more gets a 7-byte header whose last two bytes carry the length.
		// For 300 bytes that is 300/256 = 1 and 300%256 = 44, so the header ends with 0x01 0x2C.
		if (data.length < 256) {
			cmdHead = new byte[] { };
		} else {
			cmdHead = new byte[] { (byte) 0xF0, (byte) 0xA6, 0x00, 0x00,
					(byte) 0x00, (byte) (data.length / 256),
					(byte) (data.length % 256) };
		}
		byte[] cmd = new byte[cmdHead.length + data.length];
		System.arraycopy(cmdHead, 0, cmd, 0, cmdHead.length);
		System.arraycopy(data, 0, cmd, cmdHead.length, data.length);
		byte[] macResp = transceive(cmd);
		// A null reply here means fewer than two bytes came back.
		if (macResp == null) {
			String errorCode = "";
			String errorDescription = "该版本不支持此指令";
			if(delegate != null){
				delegate.onReceiveError(errorCode, 6, errorDescription);
				delegate.onGetMacWithMKIndex(null);
			}
		} else {
			// Writes the full reply, as hex, to standard output as well as acting on it.
			System.out.println(Utils.bytesToHexString(macResp, macResp.length));
			if (macResp[(macResp.length) - 2] != (byte) 0x90
					|| macResp[(macResp.length) - 1] != 0x00) {
				if(delegate != null){
					delegate.onReceiveError("", 6, "");
					delegate.onGetMacWithMKIndex(null);
				}
				return null;
			}
			if (delegate != null)
				delegate.onGetMacWithMKIndex(macResp);
			return macResp;
		}
		return null;
	}

	/**
	 * Sends a query whose reply must be longer than two bytes and end in 0x90 0x00; otherwise it
	 * returns null. The result is used by readCard only to choose between its two card-reading
	 * paths.
	 */
	private String getCardInfoText() {
		String cardInfoText;
		byte buf[] = new byte[300];
		byte[] in_buf = new byte[] {  };
		int ret = androidDevice.transCommand(in_buf, in_buf.length, buf, 3 * 1000);
		if (ret <= 2 || buf[ret - 1] != 0x00 || buf[ret - 2] != (byte) 0x90) {
			return null;
		}
		byte data[] = new byte[ret-2];
		// Only tag 0x03 is accepted here.
		TlvParser parser = new TlvParser(new byte[] { 0x03 });
		System.arraycopy(buf, 0, data, 0, ret-2);
		Tlv[] tlvs = parser.parseTlv(data);
		// Fallback value: the whole payload as hex, used when the first TLV carries no data.
		cardInfoText = Utils.bytesToHexString(data, data.length);
				
		// When the first TLV has data, its bytes are turned into hex and parsed back to bytes,
		// then decoded as ASCII text, so the returned string is readable text rather than hex.
		if(tlvs[0].getData() != null && tlvs[0].getData().length>0){
			cardInfoText = Utils.bytesToHexString(tlvs[0].getData(), tlvs[0].getData().length);
			byte[] cardInfobyte;
			try {
				cardInfobyte = HexUtils.parseHex(cardInfoText);
				cardInfoText = new String(cardInfobyte, "ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Log.d("", cardInfoText);
		
		return cardInfoText;
	}
	
	@Override
	public HashMap<String, String> readCard(String transAmount, String currentTime, byte cardMode, boolean useRandom, int signType) {
		HashMap<String, String> data = null;
		byte[] cmdBuf, cmdHead, buf, cmd;
		String errorCode = "";
		String errorDescription = "";
		String cn = ""; // 计算出来的卡号
		String expiryDate = ""; // / 有效期
		String serviceCode = "";
		String encTrack2Ex = "";
		String encTrack3Ex = "";
		String pin = "";
		String cardSequenceNumber = "";
		String iccData = "";
		byte[] resp = null;
		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return null;
		}
		// 设备信息以"63250"结尾时走不取密码的读卡流程
		String cardInfoText = getCardInfoText();
		// Device-info text ending in "63250" sends the whole request to readIdCard. useRandom is
		// not passed on there.
		if(cardInfoText != null && cardInfoText.endsWith("63250")){
			return this.readIdCard(transAmount,currentTime,cardMode,signType);
		}

		// The amount may be up to 12 characters long, because it is later left-padded to exactly
		// 12 digits and packed into 6 bytes.
		if (transAmount.length() > 12) {
			Log.e(tag, "传入的交易金额长度不对！");
			if (delegate != null)
				delegate.onReceiveError("01", 4, "传入的交易金额长度不对！");
			return null;
		}
		// The time must be exactly 12 characters, which gives the 6 bytes copied into timeAmount
		// at offset 6.
		if (currentTime.length() != 12) {
			Log.e(tag, "传入的交易时间不对！");
			if (delegate != null)
				delegate.onReceiveError("01", 4, "传入的交易时间长度不对！");
			return null;
		}
		data = new HashMap<String, String>();
		String cardType = "";
		String deviceType = "0";
		// Example: "100" becomes "000000000100". toBcdBytes pads again, which changes nothing for
		// a string that is already 12 characters long.
		String transAmountNew = padToBlock12(String.valueOf(transAmount));

		byte[] amount = toBcdBytes(transAmountNew);
		byte[] time = HexUtils.hexToBytes(currentTime);
		// Layout: bytes 0–5 amount, 6–11 time, 12 cardMode, 13 signType.
		byte[] timeAmount = new byte[14];
		System.arraycopy(amount, 0, timeAmount, 0, 6);
		System.arraycopy(time, 0, timeAmount, 6, 6);
		timeAmount[12] = cardMode;
		timeAmount[13] = (byte) (signType);
		
		buf = new byte[300];

		Tlv[] tlvs = null;
		cmd = new byte[19];
		cmdBuf = timeAmount;
		// Byte 3 of the 19-byte command selects the variant: 0x07 with useRandom, 0x03 without.
		if (useRandom) {
			cmd[3] = 0x07;
		} else {
			cmd[3] = 0x03;
		}
		cmdHead = new byte[cmd.length];
		// Byte 4 holds the payload length, 14. Copying the 14 payload bytes in at offset 5 fills
		// the command to exactly 19 bytes.
		cmd[4] = (byte) (cmdBuf.length);
		System.arraycopy(cmd, 0, cmdHead, 0, cmd.length);
		System.arraycopy(cmdBuf, 0, cmdHead, 5, cmdBuf.length);
		cmd = cmdHead;

		int ret = androidDevice.transCommand(cmd, cmd.length, buf, 3 * 1000);
		
		// A return value of -3 from transCommand is reported as "8005" in both the map and
		// onReadCard. Any other non-positive value returns null with no callback.
		if (ret <= 0) {
			if(ret == -3){
				errorCode = "8005";
				errorDescription = "用户取消操作";
				data.put("errorCode", errorCode);
				data.put("errorDescription", errorDescription);
				if (delegate != null)
					delegate.onReadCard(data);
				return data;
			}
			return null;
		}
		resp = new byte[ret];

		System.arraycopy(buf, 0, resp, 0, resp.length);
		
		Log.d(tag, "" + resp.length);
		
		if (resp[(ret) - 2] == (byte) 0x90
				&& resp[(ret) - 1] == 0x00) {
			errorCode = "0000";
			byte[] tmp = new byte[ret - 2];
			// tmp holds the bytes between the leading card-type byte and the two status bytes.
			System.arraycopy(resp, 1, tmp, 0, resp.length - 3);
			// A first reply byte of 0x00 selects the branch parsing tags 0x01–0x0a; 0x01 selects
			// the branch with tags up to 0x0c. Any other value returns null with no callback.
			if (resp[0] == (byte) 0x00) {
				cardType = "";
				TlvParser parser = new TlvParser(new byte[] { 0x01, 0x02, 0x03,
						0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a });
				tlvs = parser.parseTlv(tmp);
				// Fewer than four TLVs is treated as an incomplete read. It is reported with empty
				// codes, and confirmTransaction is still sent.
				if (tlvs == null || tlvs.length < 4) {
					Log.d(tag, "readCard返回信息不全！");
					errorCode = "";
					errorDescription = "";
					data.put("errorCode", errorCode);
					data.put("errorDescription", errorDescription);
					if (delegate != null)
						delegate.onReadCard(data);
					confirmTransaction();
					return data;
				} else {
					// Five TLVs are card number, track 2, track 3, expiry and service code. Four
					// TLVs leave out track 3. Any other count skips both blocks, and the map is
					// filled with the empty defaults.
					if(tlvs.length == 5){
						if(tlvs[0].getData() != null && tlvs[0].getData().length>0){
							cn = Utils.bytesToHexString(tlvs[0].getData(), tlvs[0].getData().length);
							// Only a masked card number is logged; see maskCardNumber.
							Log.d(tag, "readCard cardNumber:" + maskCardNumber(cn));
						}
						
						if(tlvs[1].getData() != null && tlvs[1].getData().length>0){
							encTrack2Ex = Utils.bytesToHexString(tlvs[1].getData(), tlvs[1].getData().length);
							Log.d(tag, "readCard encTrack2Ex:" + encTrack2Ex);
						}
						if(tlvs[2].getData() != null && tlvs[2].getData().length>0){
							encTrack3Ex = Utils.bytesToHexString(tlvs[2].getData(), tlvs[2].getData().length);
							Log.d(tag, "readCard encTrack3Ex:" + encTrack3Ex);
						}
						if(tlvs[3].getData() != null && tlvs[3].getData().length>0){
							expiryDate = Utils.bytesToHexString(tlvs[3].getData(), tlvs[3].getData().length);
							Log.d(tag, "readCard expiryDate length:" + expiryDate.length());
						}
						if(tlvs[4].getData() != null && tlvs[4].getData().length>0){
							serviceCode = Utils.bytesToHexString(tlvs[4].getData(), tlvs[4].getData().length);
							Log.d(tag, "readCard serviceCode length:" + serviceCode.length());
						}
						
						// Second exchange, for PIN entry. It uses its own buffer, so the card-read
						// reply is not overwritten.
						cmd = new byte[] {};
						buf = new byte[300];
						byte[] in_buf = cmd;
						ret = androidDevice.transCommand(in_buf, in_buf.length, buf, 3 * 1000);
						resp = null;
						if(ret>=2){
							resp = Arrays.copyOfRange(buf, 0, ret);
							Log.d(tag, "readCard pin resp length:" + resp.length);
						}
						// -3 here is reported as "8005". This return, like the status-failure
						// return below, skips confirmTransaction.
						if(ret == -3){
							errorCode = "8005";
							errorDescription = "用户取消或输入超时";
							data.put("errorCode", errorCode);
							data.put("errorDescription", errorDescription);
							if (delegate != null)
								delegate.onReadCard(data);
							return data;
						}

						// A reply ending in 0x80 0x05 is mapped to "8005"; any other non-success
						// status gets an empty code.
						if (resp == null || !(resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0x00)) {
							if (resp != null && resp[resp.length - 2] == (byte) 0x80
									&& resp[resp.length - 1] == 0x05) {
								errorCode = "8005";
								errorDescription = "用户取消或输入超时";
							} else {
								errorCode = "";
								errorDescription = "";
							}
							data.put("errorCode", errorCode);
							data.put("errorDescription", errorDescription);
							if (delegate != null)
								delegate.onReadCard(data);
							return data;
						} else {
							// A reply holding only the status bytes means no PIN block was
							// returned, and the sixteen-F placeholder is stored instead.
							if (resp.length == 2) {
								pin = "FFFFFFFFFFFFFFFF";
							} else {
								pin = Utils.bytesToHexString(resp, resp.length - 2);
							}
						}
					}else if(tlvs.length == 4){
						// The four-TLV layout shifts expiry and service code down one slot,
						// because track 3 is absent.
						if(tlvs[0].getData() != null && tlvs[0].getData().length>0){
							cn = Utils.bytesToHexString(tlvs[0].getData(), tlvs[0].getData().length);
							Log.d(tag, "readCard cardNumber:" + maskCardNumber(cn));
						}
						if(tlvs[1].getData() != null && tlvs[1].getData().length>0){
							encTrack2Ex = Utils.bytesToHexString(tlvs[1].getData(), tlvs[1].getData().length);
							Log.d(tag, "readCard encTrack2Ex:" + encTrack2Ex);
						}
						if(tlvs[2].getData() != null && tlvs[2].getData().length>0){
							expiryDate = Utils.bytesToHexString(tlvs[2].getData(), tlvs[2].getData().length);
							Log.d(tag, "readCard expiryDate length:" + expiryDate.length());
						}
						if(tlvs[3].getData() != null && tlvs[3].getData().length>0){
							serviceCode = Utils.bytesToHexString(tlvs[3].getData(), tlvs[3].getData().length);
							Log.d(tag, "readCard serviceCode length:" + serviceCode.length());
						}
						
						cmd = new byte[] {};
						buf = new byte[300];
						byte[] in_buf = cmd;
						ret = androidDevice.transCommand(in_buf, in_buf.length, buf, 3 * 1000);
						resp = null;
						if(ret>=2){
							resp = Arrays.copyOfRange(buf, 0, ret);
							Log.d(tag, "readCard pin resp length:" + resp.length);
						}
						if(ret == -3){
							errorCode = "8005";
							errorDescription = "用户取消或输入超时";
							data.put("errorCode", errorCode);
							data.put("errorDescription", errorDescription);
							if (delegate != null)
								delegate.onReadCard(data);
							return data;
						}

						if (resp == null || !(resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0x00)) {
							if (resp != null && resp[resp.length - 2] == (byte) 0x80
									&& resp[resp.length - 1] == 0x05) {
								errorCode = "8005";
								errorDescription = "用户取消或输入超时";
							} else {
								errorCode = "";
								errorDescription = "";
							}
							data.put("errorCode", errorCode);
							data.put("errorDescription", errorDescription);
							if (delegate != null)
								delegate.onReadCard(data);
							return data;
						} else {
							if (resp.length == 2) {
								pin = "FFFFFFFFFFFFFFFF";
							} else {
								pin = Utils.bytesToHexString(resp, resp.length - 2);
							}
						}
					}
					// Any 'f' after the first character drops the last character. A 19-digit
					// number delivered as 20 hex digits ending in 'f' comes back as the 19 digits.
					int index = cn.indexOf("f");
					if (index > 0) {
						cn = cn.substring(0, cn.length() - 1);
					}
					data.put("cardType", cardType);
					data.put("cardNumber", cn);
					data.put("expiryDate", expiryDate);
					data.put("serviceCode", serviceCode);
					data.put("encTrack2Ex", encTrack2Ex);
					data.put("encTrack3Ex", encTrack3Ex);
					data.put("pin", pin);
					data.put("errorCode", errorCode);
					data.put("deviceType", deviceType);
					if (delegate != null)
						delegate.onReadCard(data);
					// Sent only after onReadCard has been called, so the delegate sees the data
					// before the device is told to proceed.
					confirmTransaction();
					return data;
				}

			} else if (resp[0] == (byte) 0x01) {
				cardType = "";
				TlvParser parser = new TlvParser(new byte[] { 0x01, 0x02, 0x03,
						0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b,
						0x0c });
				tlvs = parser.parseTlv(tmp);
				// The chip-card layout needs at least five TLVs. Fewer is reported as an
				// incomplete read, followed by confirmTransaction.
				if (tlvs == null || tlvs.length < 5) {
					Log.d(tag, "readCard返回信息不全！");
					errorCode = "";
					errorDescription = "";
					data.put("errorCode", errorCode);
					data.put("errorDescription", errorDescription);
					if (delegate != null)
						delegate.onReadCard(data);
					
					confirmTransaction();
					return data;
				} else {
					// Five TLVs are card sequence number, card number, chip data, track 2 and
					// expiry.
					if(tlvs.length == 5){
						if(tlvs[0].getData() != null && tlvs[0].getData().length>0){
							cardSequenceNumber = Utils.bytesToHexString(tlvs[0].getData(), tlvs[0].getData().length);
							Log.d(tag, "readCard ic cardSeqNum:" + cardSequenceNumber);
						}
						
						if(tlvs[1].getData() != null && tlvs[1].getData().length>0){
							cn = Utils.bytesToHexString(tlvs[1].getData(), tlvs[1].getData().length);
							
							// The card number is trimmed here, before it is logged, using the same
							// 'f' rule as the other branch.
							int index = cn.indexOf("f");
							if (index > 0) {
								cn = cn.substring(0, cn.length() - 1);
							}
							Log.d(tag, "readCard ic cardNumber:" + maskCardNumber(cn));
						}
						
						if(tlvs[2].getData() != null && tlvs[2].getData().length>0){
							iccData = Utils.bytesToHexString(tlvs[2].getData(), tlvs[2].getData().length);
							Log.d(tag, "readCard ic icData length:" + iccData.length());
						}
						
						if(tlvs[3].getData() != null && tlvs[3].getData().length>0){
							encTrack2Ex = Utils.bytesToHexString(tlvs[3].getData(), tlvs[3].getData().length);
							Log.d(tag, "readCard ic encTrack2Ex:" + encTrack2Ex);
						}
						if(tlvs[4].getData() != null && tlvs[4].getData().length>0){
							expiryDate = Utils.bytesToHexString(tlvs[4].getData(), tlvs[4].getData().length);
							Log.d(tag, "readCard expiryDate length:" + expiryDate.length());
						}
						
						cmd = new byte[] {};
						buf = new byte[300];
						byte[] in_buf = cmd;
						ret = androidDevice.transCommand(in_buf, in_buf.length, buf, 3 * 1000);
						resp = null;
						if(ret>=2){
							resp = Arrays.copyOfRange(buf, 0, ret);
							Log.d(tag, "readCard pin resp length:" + resp.length);
						}
						if(ret == -3){
							errorCode = "8005";
							errorDescription = "用户取消或输入超时";
							data.put("errorCode", errorCode);
							data.put("errorDescription", errorDescription);
							if (delegate != null)
								delegate.onReadCard(data);
							return data;
						}

						if (resp == null || !(resp[resp.length - 2] == (byte) 0x90 && resp[resp.length - 1] == 0x00)) {
							if (resp != null && resp[resp.length - 2] == (byte) 0x80
									&& resp[resp.length - 1] == 0x05) {
								errorCode = "8005";
								errorDescription = "用户取消或输入超时";
							} else {
								errorCode = "";
								errorDescription = "";
							}
							data.put("errorCode", errorCode);
							data.put("errorDescription", errorDescription);
							if (delegate != null)
								delegate.onReadCard(data);
							return data;
						} else {
							if (resp.length == 2) {
								pin = "FFFFFFFFFFFFFFFF";
							} else {
								pin = Utils.bytesToHexString(resp, resp.length - 2);
							}
						}
						// This map differs from the other branch: it adds cardSeqNum and icData
						// and has no serviceCode or encTrack3Ex.
						data.put("cardType", cardType);
						data.put("cardSeqNum", cardSequenceNumber);
						data.put("cardNumber", cn);
						data.put("icData", iccData);
						data.put("expiryDate", expiryDate);
						data.put("encTrack2Ex", encTrack2Ex);
						data.put("pin", pin);
						data.put("errorCode", errorCode);
						data.put("deviceType", deviceType);
						if (delegate != null)
							delegate.onReadCard(data);
						confirmTransaction();
						return data;
					}
					// More than five chip-card TLVs ends the read with null and no callback.
					return null;
				}

			} else {
				return null;
			}
		} else {
			Log.e(tag, "");
			// Failure statuses 0x80 0x05 and 0x80 0x27 map to "8005" and "8027"; 0x6f 0x00 and
			// anything else get empty codes. confirmTransaction is still sent on this path.
			if (resp[(ret) - 2] == (byte) 0x80
					&& resp[(ret) - 1] == 0x05) {
				errorCode = "8005";
				errorDescription = "";
			} else if (resp[(ret) - 2] == (byte) 0x80
					&& resp[(ret) - 1] == 0x27) {
				errorCode = "8027";
				errorDescription = "";
			} else if (resp[(ret) - 2] == (byte) 0x6f
					&& resp[(ret) - 1] == 0x00) {
				errorCode = "";
				errorDescription = "";
			} else {
				errorCode = "";
				errorDescription = "";
			}
			data.put("errorCode", errorCode);
			data.put("errorDescription", errorDescription);
			if (delegate != null)
				delegate.onReadCard(data);
			confirmTransaction();
			return data;
		}
	}
	
	@SuppressWarnings("all")
	private HashMap<String, String> readIdCard(String transAmount, String currentTime, byte cardMode, int signType) {
		HashMap<String, String> data = null;
		byte[] cmdBuf, cmdHead, buf, cmd;
		String errorCode = "";
		String errorDescription = "";
		String cn = ""; // 计算出来的卡号
		String expiryDate = ""; // / 有效期
		String serviceCode = "";
		String encTrack2Ex = "";
		String encTrack3Ex = "";
		String cardSequenceNumber = "";
		String iccData = "";
		byte[] resp = null;
		
		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return null;
		}

		if (transAmount.length() > 12) {
			Log.e(tag, "传入的交易金额长度不对！");
			if (delegate != null)
				delegate.onReceiveError("01", 4, "传入的交易金额长度不对！");
			return null;
		}
		if (currentTime.length() != 12) {
			Log.e(tag, "传入的交易时间不对！");
			if (delegate != null)
				delegate.onReceiveError("01", 4, "传入的交易时间长度不对！");
			return null;
		}
		data = new HashMap<String, String>();
		String cardType = "";
		String deviceType = "1";
		String transAmountNew = padToBlock12(String.valueOf(transAmount));

		byte[] amount = toBcdBytes(transAmountNew);
		byte[] time = HexUtils.hexToBytes(currentTime);
		byte[] timeAmount = new byte[14];
		System.arraycopy(amount, 0, timeAmount, 0, 6);
		System.arraycopy(time, 0, timeAmount, 6, 6);
		timeAmount[12] = cardMode;
		timeAmount[13] = (byte) signType;
		
		buf = new byte[300];

		Tlv[] tlvs = null;
		cmd = new byte[19];
		cmdBuf = timeAmount;
		cmd[3] = 0x07;
		cmdHead = new byte[cmd.length];
		cmd[4] = (byte) (cmdBuf.length);
		System.arraycopy(cmd, 0, cmdHead, 0, cmd.length);
		System.arraycopy(cmdBuf, 0, cmdHead, 5, cmdBuf.length);
		cmd = cmdHead;

		int ret = androidDevice.transCommand(cmd, cmd.length, buf, 3 * 1000);
		
		if (ret <= 0) {
			if(ret == -3){
				errorCode = "8005";
				errorDescription = "用户取消操作";
				data.put("errorCode", errorCode);
				data.put("errorDescription", errorDescription);
				if (delegate != null)
					delegate.onReadCard(data);
				return data;
			}
			return null;
		}
		resp = new byte[ret];

		System.arraycopy(buf, 0, resp, 0, resp.length);
		
		Log.d(tag, "" + resp.length);
		
		if (resp[(ret) - 2] == (byte) 0x90
				&& resp[(ret) - 1] == 0x00) {
			errorCode = "0000";
			byte[] tmp = new byte[ret - 2];
			System.arraycopy(resp, 1, tmp, 0, resp.length - 3);
			// Reply byte 0 chooses the layout here exactly as in readCard.
			if (resp[0] == (byte) 0x00) {//读卡成功
				cardType = "";
				TlvParser parser = new TlvParser(new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a });
				tlvs = parser.parseTlv(tmp);
				if (tlvs == null || tlvs.length < 4) {
					Log.d(tag, "readCard返回信息不全！");
					errorCode = "";
					errorDescription = "";
					data.put("errorCode", errorCode);
					data.put("errorDescription", errorDescription);
					if (delegate != null)
						delegate.onReadCard(data);
					return data;
				} else {
					if(tlvs.length == 5){
						if(tlvs[0].getData() != null && tlvs[0].getData().length>0){
							cn = Utils.bytesToHexString(tlvs[0].getData(), tlvs[0].getData().length);
							Log.d(tag, "readCard cardNumber:" + maskCardNumber(cn));
						}
						
						if(tlvs[1].getData() != null && tlvs[1].getData().length>0){
							encTrack2Ex = Utils.bytesToHexString(tlvs[1].getData(), tlvs[1].getData().length);
							Log.d(tag, "readCard encTrack2Ex:" + encTrack2Ex);
						}
						if(tlvs[2].getData() != null && tlvs[2].getData().length>0){
							encTrack3Ex = Utils.bytesToHexString(tlvs[2].getData(), tlvs[2].getData().length);
							Log.d(tag, "readCard encTrack3Ex:" + encTrack3Ex);
						}
						if(tlvs[3].getData() != null && tlvs[3].getData().length>0){
							expiryDate = Utils.bytesToHexString(tlvs[3].getData(), tlvs[3].getData().length);
							Log.d(tag, "readCard expiryDate length:" + expiryDate.length());
						}
						if(tlvs[4].getData() != null && tlvs[4].getData().length>0){
							serviceCode = Utils.bytesToHexString(tlvs[4].getData(), tlvs[4].getData().length);
							Log.d(tag, "readCard serviceCode length:" + serviceCode.length());
						}
					}else if(tlvs.length == 4){
						if(tlvs[0].getData() != null && tlvs[0].getData().length>0){
							cn = Utils.bytesToHexString(tlvs[0].getData(), tlvs[0].getData().length);
							Log.d(tag, "readCard cardNumber:" + maskCardNumber(cn));
						}
						if(tlvs[1].getData() != null && tlvs[1].getData().length>0){
							encTrack2Ex = Utils.bytesToHexString(tlvs[1].getData(), tlvs[1].getData().length);
							Log.d(tag, "readCard encTrack2Ex:" + encTrack2Ex);
						}
						if(tlvs[2].getData() != null && tlvs[2].getData().length>0){
							expiryDate = Utils.bytesToHexString(tlvs[2].getData(), tlvs[2].getData().length);
							Log.d(tag, "readCard expiryDate length:" + expiryDate.length());
						}
						if(tlvs[3].getData() != null && tlvs[3].getData().length>0){
							serviceCode = Utils.bytesToHexString(tlvs[3].getData(), tlvs[3].getData().length);
							Log.d(tag, "readCard serviceCode length:" + serviceCode.length());
						}
					}
					
					// For the five-TLV and four-TLV layouts the card number is trimmed only here,
					// after logging; the chip-card branch trims it before logging.
					int index = cn.indexOf("f");
					if (index > 0) {
						cn = cn.substring(0, cn.length() - 1);
					}
					data.put("cardType", cardType);
					data.put("cardNumber", cn);
					data.put("expiryDate", expiryDate);
					data.put("serviceCode", serviceCode);
					data.put("encTrack2Ex", encTrack2Ex);
					data.put("encTrack3Ex", encTrack3Ex);
					data.put("errorCode", errorCode);
					data.put("deviceType", deviceType);
					if (delegate != null)
						delegate.onReadCard(data);
					return data;
				}

			} else if (resp[0] == (byte) 0x01) {//读卡成功
				cardType = "";
				TlvParser parser = new TlvParser(new byte[] { 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c });
				tlvs = parser.parseTlv(tmp);
				if (tlvs == null || tlvs.length < 5) {
					Log.d(tag, "readCard返回信息不全！");
					errorCode = "";
					errorDescription = "";
					data.put("errorCode", errorCode);
					data.put("errorDescription", errorDescription);
					if (delegate != null)
						delegate.onReadCard(data);
					return data;
				} else {
					if(tlvs.length == 5){
						if(tlvs[0].getData() != null && tlvs[0].getData().length>0){
							cardSequenceNumber = Utils.bytesToHexString(tlvs[0].getData(), tlvs[0].getData().length);
							Log.d(tag, "readCard ic cardSeqNum:" + cardSequenceNumber);
						}
						if(tlvs[1].getData() != null && tlvs[1].getData().length>0){
							cn = Utils.bytesToHexString(tlvs[1].getData(), tlvs[1].getData().length);
							int index = cn.indexOf("f");
							if (index > 0) {
								cn = cn.substring(0, cn.length() - 1);
							}
							Log.d(tag, "readCard ic cardNumber:" + maskCardNumber(cn));
						}
						if(tlvs[2].getData() != null && tlvs[2].getData().length>0){
							iccData = Utils.bytesToHexString(tlvs[2].getData(), tlvs[2].getData().length);
							Log.d(tag, "readCard ic icData length:" + iccData.length());
						}
						if(tlvs[3].getData() != null && tlvs[3].getData().length>0){
							encTrack2Ex = Utils.bytesToHexString(tlvs[3].getData(), tlvs[3].getData().length);
							Log.d(tag, "readCard ic encTrack2Ex:" + encTrack2Ex);
						}
						if(tlvs[4].getData() != null && tlvs[4].getData().length>0){
							expiryDate = Utils.bytesToHexString(tlvs[4].getData(), tlvs[4].getData().length);
							Log.d(tag, "readCard expiryDate length:" + expiryDate.length());
						}
						data.put("cardType", cardType);
						data.put("cardSeqNum", cardSequenceNumber);
						data.put("cardNumber", cn);
						data.put("icData", iccData);
						data.put("expiryDate", expiryDate);
						data.put("encTrack2Ex", encTrack2Ex);
						data.put("errorCode", errorCode);
						data.put("deviceType", deviceType);
						if (delegate != null)
							delegate.onReadCard(data);
						return data;
					}
					// As in readCard, a chip-card reply with more than five TLVs returns null with
					// no callback.
					return null;
				}

			} else {
				return null;
			}
		} else {
			Log.e(tag, "");
			if (resp[(ret) - 2] == (byte) 0x80 && resp[(ret) - 1] == 0x05) {
				errorCode = "8005";
				errorDescription = "";
			} else if (resp[(ret) - 2] == (byte) 0x80 && resp[(ret) - 1] == 0x27) {
				errorCode = "8027";
				errorDescription = "";
			} else if (resp[(ret) - 2] == (byte) 0x6f && resp[(ret) - 1] == 0x00) {
				errorCode = "";
				errorDescription = "";
			} else {
				errorCode = "";
				errorDescription = "";
			}
			data.put("errorCode", errorCode);
			data.put("errorDescription", errorDescription);
			if (delegate != null)
				delegate.onReadCard(data);
			return data;
		}
	}
	
	@Override
	public HashMap<String, String> requestPin(String cardNumber) {
		HashMap<String, String> data = new HashMap<String, String>();
		String errorCode = "";
		String errorDescription = "";
		String pin = "";

		// No card number means no PIN entry is asked for: the sixteen-F placeholder is returned
		// with "0000" and nothing is sent to the device.
		if (cardNumber == null || cardNumber.trim().length() == 0) {
			pin = "FFFFFFFFFFFFFFFF"; // 用户不输入密码
			errorCode = "0000";
			data.put("errorCode", errorCode);
			data.put("pin", pin);
			if (delegate != null)
				delegate.onRequestPIN(data);
			return data;
		}

		// Only lengths 6 to 12 are accepted; other lengths return an empty error code without any
		// exchange.
		if (cardNumber.length() < 6 || cardNumber.length() > 12) {
			data.put("errorCode", errorCode);
			data.put("errorDescription", errorDescription);
			if (delegate != null)
				delegate.onRequestPIN(data);
			return data;
		}

		byte[] pinBlock = new byte[8];
		// Byte 0 of the 8-byte block holds the card-number length.
		pinBlock[0] = (byte) (cardNumber.length());

		// Pads to 14 characters, which parse to the 7 bytes copied in below. "622588123456" (12
		// digits) becomes "622588123456FF".
		for (int i = (14 - cardNumber.length()); i > 0; i--) {
			cardNumber += "F";
		}
		System.arraycopy(HexUtils.parseHex(cardNumber), 0, pinBlock, 1, 7);

		byte[] buf = new byte[300];
		byte[] in_buf = new byte[] {  };

		// The 13-byte command is in_buf at the start, byte 4 = 8, then the 8-byte block at offset
		// 5.
		byte[] isoPIN = new byte[13];
		System.arraycopy(in_buf, 0, isoPIN, 0, in_buf.length);

		isoPIN[4] = (byte) pinBlock.length;
		System.arraycopy(pinBlock, 0, isoPIN, isoPIN.length - 8, 8);

		int ret = androidDevice.transCommand(isoPIN, isoPIN.length, buf, 3 * 1000);
		if (ret >= 2) {
			byte[] resp = new byte[ret];
			System.arraycopy(buf, 0, resp, 0, ret);
			String pinResult = Utils.bytesToHexString(resp, resp.length);
			// The last four hex characters are the two status bytes; the PIN is everything before
			// them.
			String temp = pinResult.substring(pinResult.length() - 4);
			if ("9000".equals(temp)) {
				data.put("errorCode", "0000");
				data.put("pin", pinResult.substring(0, pinResult.length() - 4));
			} else if ("6985".equals(temp)) {
				data.put("errorCode", "6985");
				data.put("errorDescription", "");
			} else {
				data.put("errorCode", "");
				data.put("errorDescription", "");
			}
		} else {
			// Fewer than two reply bytes, including negative returns, are reported as "1111".
			data.put("errorCode", "1111");
			data.put("errorDescription", "");
		}
		if (delegate != null)
			delegate.onRequestPIN(data);
		return data;
	}

	@Override
	public boolean confirmTransaction() {
		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return false;
		}

		byte[] in_buf = new byte[] { };
		
		byte[] resp = transceive(in_buf);
		if (resp == null)
			return false;
		Log.d(tag, ""+Utils.bytesToHexString(resp, resp.length));
		if (resp[(resp.length) - 2] == (byte) 0x90 && resp[(resp.length) - 1] == 0x00) {
			Log.d(tag, "");
			return true;
		} else {
			Log.e(tag, "交易执行错误！");
			return false;
		}
	}
	
	@Override
	public boolean confirmTradeResponse(byte[] in_buf) {
		boolean ret = false;
		byte[] resp;
		
		if (!isConnected()) {
			Log.d(tag, "");
			return false;
		}

		try {
			// The caller's bytes start at offset 5; the first five bytes are left at zero.
			byte[] byte_in_buf = new byte[5 + in_buf.length];
			
			System.arraycopy(in_buf, 0, byte_in_buf, 5, in_buf.length);
			resp = transceive(byte_in_buf);
			
			Log.d(tag, ""+Utils.bytesToHexString(resp, resp.length));
			if(resp[(resp.length) - 2] == (byte) 0x90 && resp[(resp.length) - 1] == 0x00){
				ret = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public boolean updateCusInfo(int type, String info) {
		byte[] cmdhead = null;
		byte[] cmd;
		byte[] resp;

		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return false;
		}

		if (info == null || "".equals(info)) {
			if (delegate != null)
				delegate.onUpdateCusInfo(false);
			Log.d(tag, "数据不能为空");
			return false;
		}

		// An odd-length hex string gets a trailing "F". "123" becomes "123F", which is 2 bytes;
		// getCusInfo strips that F again.
		if (info.length() % 2 != 0) {
			info += "F";
		}
		byte[] ps = HexUtils.parseHex(info);

		// The 127-byte limit keeps the length within one positive signed byte.
		if (ps.length > 127) { // 字节长度
			Log.e(tag, "");
			if (delegate != null)
				delegate.onUpdateCusInfo(false);
			return false;
		}

		// The two headers differ only in their third byte: 0x01 for type 1, 0x00 for type 0.
		if (type == 1) {
			// Converting to hex text and parsing it back gives the same number, so the last header
			// byte is simply ps.length; 10 becomes "a" and then 10 again.
			cmdhead = new byte[] { (byte) 0xf0, (byte) 0xec, 0x01, 0x01,
					(byte) Integer.parseInt(Integer.toHexString(ps.length), 16) };
		}
		if (type == 0) {
			cmdhead = new byte[] { (byte) 0xf0, (byte) 0xec, 0x00, 0x01,
					(byte) Integer.parseInt(Integer.toHexString(ps.length), 16) };
		}
		cmd = new byte[cmdhead.length + ps.length];
		System.arraycopy(cmdhead, 0, cmd, 0, cmdhead.length);
		System.arraycopy(ps, 0, cmd, cmdhead.length, ps.length);

		resp = transceive(cmd);
		if (resp == null)
			return false;
		Log.d(tag, ""+Utils.bytesToHexString(resp, resp.length));
		if (resp[(resp.length) - 2] == (byte) 0x90 && resp[(resp.length) - 1] == 0x00) {
			if (delegate != null)
				delegate.onUpdateCusInfo(true);
			return true;
		}
		if (delegate != null)
			delegate.onUpdateCusInfo(false);
		return false;
	}

	@Override
	public String getCusInfo(int type) {
		byte[] cmd = null;
		byte[] resp;

		if (!isConnected()) {
			Log.e(tag, "无设备连接，无法通讯！");
			return null;
		}

		if (type == 1) {
			cmd = new byte[] {};
		}
		if (type == 0) {
			cmd = new byte[] {};
		}
		resp = transceive(cmd);
		if (resp == null)
			return null;

		if (resp[(resp.length) - 2] == (byte) 0x90 && resp[(resp.length) - 1] == 0x00) {
			String cusInfo = Utils.bytesToHexString(resp, resp.length - 2);
			if (cusInfo.toUpperCase().endsWith("F")) {
				cusInfo = cusInfo.substring(0, cusInfo.length() - 1);
			}
			if (delegate != null)
				delegate.onGetCusInfo(cusInfo);
			return cusInfo;
		}
		// On 0x6f 0x00, type 0 yields "000000" and type 1 yields "12345678". Any other type falls
		// through to null.
		if (resp[(resp.length) - 2] == (byte) 0x6f
				&& resp[(resp.length) - 1] == 0x00) {
			if (type == 0) {
				if (delegate != null)
					delegate.onGetCusInfo("000000");
				return "000000";
			} else if (type == 1) {
				if (delegate != null)
					delegate.onGetCusInfo("12345678");
				return "12345678";
			}
		}
		if (delegate != null)
			delegate.onGetCusInfo(null);
		return null;
	}

	/**
	 * Shared by most commands: one exchange, a 300-byte reply buffer and a 3-second timeout.
	 * Returns null for a null command or a reply under two bytes, so callers can index the last
	 * two bytes once they have checked for null.
	 */
	private byte[] transceive(byte[] in_buf) {
		if (androidDevice == null || in_buf == null) {
			return null;
		}
		byte[] resp;
		byte[] buffer = new byte[300];
		int result = androidDevice.transCommand(in_buf, in_buf.length, buffer, 3 * 1000);
		if (result >= 2) {
			resp = Arrays.copyOfRange(buffer, 0, result);
		} else {
			resp = null;
			Log.d(tag, "数据返回长度:" + result);
		}

		return resp;
	}

	/**
	 * Pads to 12 digits and converts the result with HexUtils.hexToBytes; a null value stays null.
	 */
	private byte[] toBcdBytes(String value) {
		byte[] byteValue = null;
		if (value != null) {
			value = padToBlock12(value);
			byteValue = HexUtils.hexToBytes(value);
		}
		return byteValue;
	}

	/**
	 * Shows at most the last four characters, and fewer for short input: 16 characters show 4
	 * after 12 stars, 8 characters show 2 after 6 stars.
	 */
	private static String maskCardNumber(String cardNumber) {
		int visible = Math.min(4, cardNumber.length() / 4);
		StringBuilder masked = new StringBuilder();
		for (int i = visible; i < cardNumber.length(); i++) {
			masked.append('*');
		}
		return masked.append(cardNumber.substring(cardNumber.length() - visible)).toString();
	}

	/**
	 * Left-pads with '0' to the next multiple of 12. "123" needs 9 zeros; a length of 12 gives len
	 * = 12, which means no padding; 13 characters grow to 24.
	 */
	private static String padToBlock12(String value) {
		int blockSize = 12;
		int len = blockSize - (value.length() % blockSize);
		if (len != blockSize) {
			String tmp = "";
			for (int i = 0; i < len; i++) {
				tmp += "0";
			}
			value = tmp + value;
		}
		return value;
	}
}
