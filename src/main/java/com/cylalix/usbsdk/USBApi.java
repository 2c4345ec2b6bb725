/*
 * Exchanges command frames with a USB smart-card reader over the bulk endpoints of interface 0 and
 * copies the reply into a caller's buffer. powerOnIcc, powerOffIcc and queryCard are thin wrappers
 * over the two transCommand overloads. Those overloads frame the outgoing bytes, send them through
 * sendBulkPackets in 128-byte pieces, then read up to 1024 bytes with a UsbRequest collected by
 * waitFor. A reply whose length field is zero and whose byte 7 is 0x80 makes the call keep reading
 * until data arrives or mtimeout passes. Every public method is static synchronized, so calls are
 * serialized on the class lock. Results are byte counts, or negative codes on failure.
 */
package com.cylalix.usbsdk;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usbsdk.util.CCID;
import com.cylalix.usbsdk.util.Utils;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

public class USBApi {
	/**
	 * Timeout in milliseconds shared by transCommand, waitFor and the wait loop; each transCommand
	 * overwrites it with its timeout argument before any I/O.
	 */
	public static long mtimeout = 0L;

	/**
	 * Sends an empty array through the withCCID path, so no header is added and a zero-length bulk
	 * transfer goes out; the transCommand result is returned unchanged.
	 */
	public synchronized static int powerOnIcc(byte[] response, long timeout, UsbDevice device, UsbDeviceConnection mConnection) {
		int length = -1;
		try {
			byte[] commands = new byte[] {};
			length = transCommand(commands, commands.length, response, timeout, device, mConnection, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return length;
	}

	/**
	 * Sends the same empty raw frame as powerOnIcc and returns the transCommand result.
	 */
	public synchronized static int powerOffIcc(byte[] response, long timeout, UsbDevice device, UsbDeviceConnection mConnection) {
		int length = -1;
		try {
			byte[] commands = new byte[] {};
			length = transCommand(commands, commands.length, response, timeout, device, mConnection, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return length;
	}

	public synchronized static int queryCard(long timeout, UsbDevice device, UsbDeviceConnection mConnection) {
		int state = -1;
		try {
			byte[] response = new byte[10];
			int resultLength = -1;
			// commandType 1 sends the 10-byte query header and copies back only the 10 header
			// bytes of the reply, which is why response holds 10 bytes.
			resultLength = transCommand(null, 0, response, timeout, device, mConnection, false, 1);
			if (resultLength < 0) {
				return -1;
			}
			// The state is the low two bits of header byte 7, so it ranges from 0 to 3; for
			// example, byte 7 = 0x42 gives 2.
			state = response[7] & 3;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return state;
	}

	/**
	 * Cancel takes priority over commandType: 0 sends apdus as given, 1 sends the query header,
	 * and any other value wraps apdus in a 10-byte header. Return codes are -7 for no connection,
	 * -2 for a short send, -6 when the first read completed another request, -3 for a timeout and
	 * -5 for any other exception; otherwise the result is the number of bytes written to response.
	 */
	public synchronized static int transCommand(byte[] apdus, int apdusLen, byte[] response, long timeout, UsbDevice device, UsbDeviceConnection mConnection, boolean cancel, int commandType) {
		if (mConnection == null) // 设备未连接
			return -7;
		try {
			mtimeout = timeout;
			Log.d("", "wantSendData : " + Utils.bytesToHexString(apdus, apdusLen));
			byte[] realData = null;
			int realLength = -1;
			if (cancel) // 下发取消命令
			{
				realData = CCID.CANCEL_CMD;
				realLength = CCID.CANCEL_CMD.length;
			} else if (commandType == 0) { // 不同于普通APDU指令
				realData = apdus;
				realLength = apdusLen;
			} else if (commandType == 1) { // 查询卡状态
				realData = CCID.queryCardCCID();
				realLength = CCID.TRANS_CMD_HEAD_LEN;
			} else { // APDU指令
				realData = CCID.fillCmd(apdus, apdusLen);
				// fillCmd builds into a 1024-byte array, so an apdusLen above 1014 throws there
				// and the call returns -5.
				realLength = apdusLen + CCID.TRANS_CMD_HEAD_LEN;
			}

			Log.d("", "realSendData : " + Utils.bytesToHexString(realData, realLength));
			UsbInterface usbInterface = device.getInterface(0);
			UsbEndpoint inEndpoint = null;
			UsbEndpoint outEndpoint = null;

			// Type 2 is bulk and direction 128 is IN, as in Android's UsbConstants; if several
			// bulk endpoints share a direction, the last one found is used.
			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				if (usbInterface.getEndpoint(i).getType() != 2) // 非块传送
				{
					continue;
				}
				if (usbInterface.getEndpoint(i).getDirection() == 128)// 输入端点128
				{
					inEndpoint = usbInterface.getEndpoint(i);
					Log.d("", "inEndpoint: " + i);
				} else // 输出端点0
				{
					outEndpoint = usbInterface.getEndpoint(i);
					Log.d("", "outEndpoint: " + i);
				}
			}
			// Interface 0 is claimed with force set to true, which detaches a kernel driver
			// holding it, before every exchange.
			mConnection.claimInterface(usbInterface, true);
			if (!sendBulkPackets(mConnection, outEndpoint, realData, realLength, mtimeout)) // 发送失败
			{
				return -2;
			}

			// 接收
			ByteBuffer buf = ByteBuffer.allocate(1024);
			// This single request reads at most 1024 bytes into buf and is reused by the wait
			// loop; waitFor returns whichever queued request completed, so a different request
			// means this read did not finish.
			UsbRequest req = new UsbRequest();
			req.initialize(mConnection, inEndpoint);
			req.queue(buf, 1024);
			if (waitFor(mConnection) != req) {
				return -6;// 接受数据失败
			}

			byte[] src = buf.array();
			Log.d("", "receiveRealData : " + Utils.bytesToHexString(src, 100));
			if (src == null || src.length <= 4) {
				return -4; // 响应数据错误
			}

			// 查询是否输入APDU还是wait
			if (Utils.bytesToHexString(src, 1).equals("81")) {
				realLength = CCID.TRANS_CMD_HEAD_LEN + Utils.getRealDataLength(src);
				System.arraycopy(src, 0, response, 0, realLength);
				return realLength;
			}

			// The payload length is the 24-bit little-endian field in bytes 1..3; bytes 05 01 00
			// give 261.
			int realReceiveLen = Utils.getRealDataLength(src);
			Log.d("", "receiveRealDataLength : " + realReceiveLen);

			// A zero length with byte 7 equal to 0x80 starts the wait loop, which rereads until it
			// gets a frame starting with 0x80 that carries a payload, or a 0x81 frame.
			if (realReceiveLen == 0 && Utils.bytesToHexStringByIndex(src, 7, 1).equals("80")) // 正在等待
			{
				long start = SystemClock.elapsedRealtime();
				long end;
				boolean isTimeout = false;
				byte[] waitResp = new byte[1024];
				while (true) {
					end = SystemClock.elapsedRealtime();
					// Each further wait frame resets start, so mtimeout bounds the gap between
					// frames rather than the whole wait. A TimeoutException from waitFor inside
					// the loop also leaves through the catch as -3.
					if (end - start > mtimeout) {// 超时
						isTimeout = true;
						break;
					}

					buf.clear();
					req.queue(buf, 1024);
					// A read that completed another request just retries, and the elapsed-time
					// check at the top still ends the loop.
					if (waitFor(mConnection) != req) {
						continue;
					}

					// buf.array() returns buf's backing array, so waitResp and src are the same
					// 1024 bytes, overwritten by each read. Frames that match none of the branches
					// are skipped and reading continues.
					waitResp = buf.array(); // 重新接受
					if (waitResp != null && Utils.getRealDataLength(waitResp) > 0 && Utils.bytesToHexStringByIndex(waitResp, 0, 1).equals("80")) // 有数据返回
					{
						break;
					} else if (waitResp != null && Utils.getRealDataLength(waitResp) == 0 && Utils.bytesToHexStringByIndex(waitResp, 7, 1).equals("80")) // wait
					{
						start = SystemClock.elapsedRealtime();// 重置开始时间
					} else if (waitResp != null && Utils.bytesToHexString(waitResp, 1).equals("81")) // 继续发送APDU命令
					{
						realLength = CCID.TRANS_CMD_HEAD_LEN + Utils.getRealDataLength(waitResp);
						System.arraycopy(waitResp, 0, response, 0, realLength);
						return realLength;
					}
				}
				if (isTimeout) // 超时响应
				{
					return -3;
				}

				int offSet = CCID.TRANS_CMD_HEAD_LEN;
				int copyLength = Utils.getRealDataLength(waitResp);
				// For a query, only the 10 header bytes from offset 0 are returned, because
				// queryCard reads its state from header byte 7.
				if (commandType == 1) {
					offSet = 0;
					copyLength = CCID.TRANS_CMD_HEAD_LEN;
				}
				System.arraycopy(waitResp, offSet, response, 0, copyLength);
				Log.d("", "receiveData(hasWait) : " + Utils.bytesToHexString(response, copyLength));
				return copyLength;
			} else if (realReceiveLen == 0 && commandType == 1) // queryCCID
			{
				System.arraycopy(src, 0, response, 0, CCID.TRANS_CMD_HEAD_LEN);
				Log.d("", "receiveData(queryCCID) : " + Utils.bytesToHexString(response, CCID.TRANS_CMD_HEAD_LEN));
				return CCID.TRANS_CMD_HEAD_LEN;
			} else // 正常有返回的APDU
			{
				// For a normal reply, the payload follows the 10-byte header; a length of 5 copies
				// src[10..14] into response[0..4].
				System.arraycopy(src, CCID.TRANS_CMD_HEAD_LEN, response, 0, realReceiveLen);
				Log.d("", "receiveData(normal) : " + Utils.bytesToHexString(response, realReceiveLen));
				return realReceiveLen;
			}
		} catch (TimeoutException e) {
			return -3; // 超时
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -5; // 命令执行异常
	}

	/**
	 * Performs the same exchange as the int overload, but withCCID chooses between sending raw
	 * bytes and header wrapping. There is no query path, so a reply that arrives after waiting
	 * always returns the payload after the header.
	 */
	public synchronized static int transCommand(byte[] apdus, int apdusLen, byte[] response, long timeout, UsbDevice device, UsbDeviceConnection mConnection, boolean cancel, boolean withCCID) {
		if (mConnection == null) // 设备未连接
			return -7;
		try {
			mtimeout = timeout;
			Log.d("", "wantSendData : " + Utils.bytesToHexString(apdus, apdusLen));
			byte[] realData = null;
			int realLength = -1;
			if (cancel) // 下发取消命令
			{
				realData = CCID.CANCEL_CMD;
				realLength = CCID.CANCEL_CMD.length;
			} else if (withCCID) { // 不同于普通APDU指令
				realData = apdus;
				realLength = apdusLen;
			} else { // 真实发送数据
				realData = CCID.fillCmd(apdus, apdusLen);
				realLength = apdusLen + CCID.TRANS_CMD_HEAD_LEN;
			}

			Log.d("", "realSendData : " + Utils.bytesToHexString(realData, realLength));
			UsbInterface usbInterface = device.getInterface(0);
			UsbEndpoint inEndpoint = null;
			UsbEndpoint outEndpoint = null;

			for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
				if (usbInterface.getEndpoint(i).getType() != 2) // 非块传送
				{
					continue;
				}
				if (usbInterface.getEndpoint(i).getDirection() == 128)// 输入端点128
				{
					inEndpoint = usbInterface.getEndpoint(i);
					Log.d("", "inEndpoint: " + i);
				} else // 输出端点0
				{
					outEndpoint = usbInterface.getEndpoint(i);
					Log.d("", "outEndpoint: " + i);
				}
			}
			mConnection.claimInterface(usbInterface, true);

			if (!sendBulkPackets(mConnection, outEndpoint, realData, realLength,mtimeout)) // 发送失败
			{
				return -2;
			}

			// 接收
			ByteBuffer buf = ByteBuffer.allocate(1024);
			UsbRequest req = new UsbRequest();
			req.initialize(mConnection, inEndpoint);
			req.queue(buf, 1024);
			if (waitFor(mConnection) != req) {
				return -6;// 接受数据失败
			}

			byte[] src = buf.array();

			Log.d("", "receiveRealData : " + Utils.bytesToHexString(src, 100));
			if (src == null || src.length <= 4) {
				return -4; // 响应数据错误
			}

			if (Utils.bytesToHexString(src, 1).equals("81")) { // 继续发送APDU命令
				realLength = CCID.TRANS_CMD_HEAD_LEN + Utils.getRealDataLength(src);
				System.arraycopy(src, 0, response, 0, realLength);
				return realLength;
			}

			int realReceiveLen = Utils.getRealDataLength(src);
			Log.d("", "receiveRealDataLength : " + realReceiveLen);

			if (realReceiveLen == 0
					&& Utils.bytesToHexStringByIndex(src, 7, 1).equals("80")) // 正在等待
			{
				long start = SystemClock.elapsedRealtime();
				long end;
				boolean isTimeout = false;
				byte[] waitResp = new byte[1024];
				while (true) {
					end = SystemClock.elapsedRealtime();
					if (end - start > mtimeout) {// 超时
						isTimeout = true;
						break;
					}

					buf.clear();
					req.queue(buf, 1024);
					if (waitFor(mConnection) != req) {
						continue;
					}

					waitResp = buf.array(); // 重新接受
					if (waitResp != null
							&& Utils.getRealDataLength(waitResp) > 0
							&& Utils.bytesToHexStringByIndex(waitResp, 0, 1).equals(
									"80")) // 有数据返回
					{
						break;
					} else if (waitResp != null
							&& Utils.getRealDataLength(waitResp) == 0
							&& Utils.bytesToHexStringByIndex(waitResp, 7, 1).equals(
									"80")) // wait
					{
						start = SystemClock.elapsedRealtime();// 重置开始时间
					} else if (waitResp != null
							&& Utils.bytesToHexString(waitResp, 1).equals("81")) { // 继续发送APDU命令
						realLength = CCID.TRANS_CMD_HEAD_LEN + Utils.getRealDataLength(waitResp);
						System.arraycopy(waitResp, 0, response, 0, realLength);
						return realLength;
					}
				}
				if (isTimeout) // 超时响应
				{
					return -3;
				}

				System.arraycopy(waitResp, CCID.TRANS_CMD_HEAD_LEN, response,
						0, Utils.getRealDataLength(waitResp));
				Log.d("",
						"receiveData(hasWait) : "
								+ Utils.bytesToHexString(response,
										Utils.getRealDataLength(waitResp)));
				return Utils.getRealDataLength(waitResp);
			} else {
				System.arraycopy(src, CCID.TRANS_CMD_HEAD_LEN, response, 0,
						realReceiveLen);
				Log.d("",
						"receiveData : "
								+ Utils.bytesToHexString(response, realReceiveLen));
				return realReceiveLen;
			}
		} catch (TimeoutException e) {
			return -3; // 超时
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -5; // 命令执行异常
	}

	/** Waits for the queued request, at most mtimeout ms where the system can bound the wait (API 26). */
	private static UsbRequest waitFor(UsbDeviceConnection mConnection) throws TimeoutException {
		// The TimeoutException from requestWait(long) is what transCommand reports as -3; without
		// the bounded call, the wait can block with no limit.
		return Build.VERSION.SDK_INT >= 26 ? mConnection.requestWait(mtimeout) : mConnection.requestWait();
	}

	/**
	 * Splits the frame into 128-byte chunks regardless of the endpoint's max packet size and sums
	 * what bulkTransfer reports. The send succeeds only if the sum equals realLength, so a -1 from
	 * any chunk fails it. For example, 300 bytes gives ceil(300/128) = 3 chunks of 128, 128 and
	 * 44. A zero-length frame counts as 0 chunks and takes the single-transfer branch.
	 */
	private static boolean sendBulkPackets(UsbDeviceConnection mConnection,
			UsbEndpoint outEndpoint, byte[] realData, int realLength,
			long timeout) {
		int realSendLength = 0;
		int sendLength = 0;
		byte[] buf = null;
		int packageCount;

		final int serialPacketSize = 128;
		Log.d("",
				"outEndpoint.getMaxPacketSize() : "
						+ outEndpoint.getMaxPacketSize());
		packageCount = Utils.getPackageNum(realLength, serialPacketSize);

		if (packageCount > 1) {
			// 分包传输
			for (int i = 0; i < packageCount; i++) {
				if (i == packageCount - 1) {
					sendLength = realLength - serialPacketSize * i;
				} else {
					sendLength = serialPacketSize;
				}
				buf = new byte[sendLength];

				System.arraycopy(realData, serialPacketSize * i, buf, 0,
						sendLength);
				realSendLength += mConnection.bulkTransfer(outEndpoint, buf,
						buf.length, (int) timeout);
			}
		} else // 直接发送
		{
			realSendLength = mConnection.bulkTransfer(outEndpoint, realData,
					realLength, (int) timeout);
		}

		if (realSendLength == realLength) // 发送成功
		{
			return true;
		} else // 发送失败
		{
			return false;
		}
	}

}
