/*
 * Runs request/response exchanges over a Bluetooth socket, using frames that begin with a 10-byte
 * header. The constructor starts two threads. ReceiveThread reads raw chunks into receiveQueue,
 * and CCIDThread joins those chunks into frames via readResponse and puts each header-stripped
 * payload into ccidCache. transCommand clears both queues, sends the command in 106-byte pieces,
 * then polls Protocols.getNextCCID until it reports a positive size or the timeout passes. The
 * queues, timeout and handler are static, so every instance and connection shares them.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.bluetoothsdk.util.CCID;
import com.cylalix.bluetoothsdk.util.Protocols;
import com.cylalix.bluetoothsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 此类用于数据交互的管道
 */
public class CommThread extends Thread {

	/**
	 * Milliseconds. waitForResponse checks it on every loop pass and readResponse checks it while
	 * collecting the rest of a frame, so setting it to zero from another thread ends a running
	 * wait.
	 */
	public static long timeout = 3000L;
	public static Handler handler;
	private BluetoothSocket socket;
	private InputStream in;
	private OutputStream out;
	boolean sendRunning = true;
	static LinkedList<byte[]> sendQueue = new LinkedList<byte[]>();
	/**
	 * Raw socket chunks; also used as the monitor for the wait/notify between the reader threads
	 * and disconnect.
	 */
	static LinkedBlockingQueue<byte[]> receiveQueue = new LinkedBlockingQueue<byte[]>();
	/**
	 * Finished payloads, one array per frame, filled by CCIDThread.
	 */
	public static LinkedBlockingQueue<byte[]> ccidCache = new LinkedBlockingQueue<byte[]>();
	boolean connected = false;
	public static final long TIME_UNIT_DELAY_IN_COMM = 10;
	public static final long TIME_UNIT_IN_SLEEP = 1000;
	/**
	 * Sleep between reads in ReceiveThread.
	 */
	static long pollIntervalMs = TIME_UNIT_DELAY_IN_COMM; // default 10ms
	/**
	 * Set when a wait starts and reset by wait frames in readResponse. Both wait loops measure the
	 * timeout from it.
	 */
	private long startTime;

	/**
	 * If getting the streams fails, connected stays false and no thread is started.
	 */
	public CommThread(BluetoothSocket socket) {
		this.socket = socket;
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();
			connected = true;
			new CCIDThread().start();
			new ReceiveThread().start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, so one exchange per instance runs at a time. Waits the default 3000 ms, whatever
	 * a cancel left in timeout. Clearing both queues first keeps leftover bytes from an earlier
	 * exchange from being taken as this reply.
	 */
	public synchronized int transCommand(byte[] cmd, int cmdLen, byte[] response) {
		timeout = 3000L;
		// Shared queues, so this also drops data from any earlier connection.
		receiveQueue.clear();
		ccidCache.clear();
		Log.d("CommThread","sendData:" + Utils.bytesToHexString(cmd,cmdLen));
		if (send(cmd, 0, cmdLen) < 0) {
			return -1;
		}
		int result = waitForResponse(response);
		return result;
	}
	
	/**
	 * Both return paths put timeout back to 3000 ms so the next untimed caller starts from the
	 * default.
	 */
	public synchronized int transCommand(byte[] cmd, int cmdLen, byte[] response, long times) {
		timeout = times;
		receiveQueue.clear();
		ccidCache.clear();
		Log.d("CommThread","sendData:" + Utils.bytesToHexString(cmd,cmdLen));
		if (send(cmd, 0, cmdLen) < 0) {
			timeout = 3000L;
			return -1;
		}
		int result = waitForResponse(response);
		timeout = 3000L;
		return result;
	}
	

	/**
	 * Returns the first positive size from Protocols.getNextCCID, or -3 once the time since
	 * startTime exceeds timeout. With the default, a gap of 3001 ms gives -3. startTime is read
	 * again on every pass, so a reset by readResponse extends this deadline.
	 */
	private int waitForResponse(byte[] response) {
		int respSize = -1;
		startTime = SystemClock.elapsedRealtime();
		while (true) {
			long currTime = SystemClock.elapsedRealtime();
			if (currTime - startTime > timeout) {
				return -3;
			}
			respSize = Protocols.getNextCCID(response);
			if (respSize > 0) {
				break;
			}
		}
		return respSize;
	}

	/**
	 * Runs on CCIDThread. It returns the payload length written at the start of response, 10 for a
	 * bare stop frame, -3 on a timeout, or -1 when disconnected or when more bytes arrive than the
	 * header declares.
	 */
	final int readResponse(byte[] response) {
		byte[] ciddata = new byte[1024];
		int index = 0;
		// read the first part data
		synchronized (receiveQueue) {
			if(receiveQueue.size() == 0){
				try {
				  // Waits with no time limit until ReceiveThread queues data or disconnect wakes it.
				  receiveQueue.wait(); //接收数据为空，线程挂起
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The queues are shared with a later connection, so a closed one must not read on.
		if (!connected) {
			return -1;
		}
		// The first 10 bytes must arrive within 3 seconds of the first data, independent of
		// timeout.
		Long time = SystemClock.elapsedRealtime();
		while (true) {// wait for data
			long rTime = SystemClock.elapsedRealtime();
			if (rTime - time > 3 * TIME_UNIT_IN_SLEEP) {
				return -3;
			}
			// Appends whole queued chunks after the bytes already held.
			index = receiveToResult(response, index,false);
			// Leading wait frames are dropped 10 bytes at a time. With 25 bytes held and a wait
			// frame first, 15 remain, shifted to the front, and the caller's deadline restarts. An
			// exact 10-byte wait frame drops to 0 and the loop reads on.
			while (index >= 10
					&& response[0] == -128
					&& response[7] == -128) {// 处理request_more wait[等待]帧
				Log.d("CommThread", "处理等待帧!");
				index = index - 10;
				// clean up read data
				System.arraycopy(response, 10, response, 0, index);
				// renew start time
				startTime = SystemClock.elapsedRealtime();
			}
			if (index >= 10) {
				break;
			}
		}

		if (index == 10 && response[0] == -128
				&& response[7] == -128) {// 处理等待帧!
			Log.d("CommThread", "comeWaitData:" + Utils.bytesToHexString(response, index));
			Log.d("CommThread", "处理等待帧!");
			return 10;
		}
		// A 10-byte frame with -127 in byte 0 is returned as-is, header included, so its 10 bytes
		// reach ccidCache.
		if (index == 10 && response[0] == -127) {// 处理停止帧!
			Log.d("CommThread", "comeStopData:" + Utils.bytesToHexString(response, index));
			Log.d("CommThread", "处理停止帧!");
			return 10;
		}
		int dataLen = 0;

		// responseDL is the payload length from CCID.calDataLen. Bytes past the header already
		// count toward it, so with responseDL 20 and index 18, 12 remain.
		dataLen = CCID.calDataLen(index, ciddata, response);// 获取长度
		int responseDL = dataLen; // 响应数据的总字节数
		int dataRemain = responseDL - (index - 10);// dataRemain为剩余字节
		Log.d("CommThread",
				"responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:" + index);

		// read data in the shortest time
		while (dataRemain > 0) {
			synchronized (receiveQueue) {
				try {
					if(receiveQueue.size() == 0){
						receiveQueue.wait(3*TIME_UNIT_IN_SLEEP);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			index = receiveToResult(response, index, true);// 读取剩余数据
			dataRemain = responseDL - (index - 10);
			Log.d("CommThread",
					"responseDL:" + responseDL + "   dataRemain:" + dataRemain + "  index:" + index);
			long start = SystemClock.elapsedRealtime();
			if (start - startTime >= timeout) {
				Log.d("CommThread", "接收数据超时");
				return -3;
			}
		}

		// A chunk that carries bytes past the declared length gives -1, and the whole buffer is
		// dropped.
		if (dataRemain < 0) {
			Log.e("CommThread", "Calculate dataRemain error!");
			return -1;
		}
		Log.d("CommThread", "comeData:" + Utils.bytesToHexString(response, index));
		// Strips the header; 30 bytes held give a 20-byte payload at index 0.
		index = index - 10;
		System.arraycopy(response, 10, response, 0, index);// 从第11位获取数据（前10位为协议数据）
		Log.d("CommThread","RecvData3: " + Utils.bytesToHexString(response, index)+" Len: "+index);
		return index;
	}

	/**
	 * The instance itself does no work; all I/O happens in the inner threads and the caller's
	 * thread.
	 */
	@Override
	public void run() {
		
	}

	// 分包写出数据，每包最多106字节
	public int send(byte[] buffer, int start, int length) {
		// E.g. 250 bytes go out as 106, 106 and 38, with a flush after each. A write error is
		// logged and gives -1; otherwise the result is 0.
		int maxPkgSize = 106;
		byte[] temp = buffer;
		try {
			// Uses >= so exactly 106 bytes go as one packet with no empty tail write.
			while (length >= maxPkgSize) {
				out.write(temp, start, maxPkgSize);
				out.flush();
				start += maxPkgSize;
				length -= maxPkgSize;
			}

			if (length > 0) {
				out.write(temp, start, length);
				out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * Read errors are rethrown unchecked so ReceiveThread's catch stops the loop. End of stream
	 * is treated as a read error.
	 */
	public int receiveBytes(byte[] buffer) {
		try {
			byte[] temp = buffer;
			int bytesRead;
			bytesRead = in.read(temp);
			if (bytesRead < 0) {
				throw new IOException("end of stream");
			}
			if (bytesRead > 0) {
				Log.d("CommThread", "receive:" + Utils.bytesToHexString(buffer,bytesRead));
				return  bytesRead;
			}
			
		} catch (IOException e) {
			// 读取异常不在此处理，交给接收线程结束连接
			throw CommThread.<RuntimeException>sneakyThrow(e);
		}
		// A read of zero bytes gives 0, and ReceiveThread then queues an empty array.
		return 0;
	}

	/**
	 * Rethrows a checked exception without declaring it. At the call site T is RuntimeException,
	 * so the compiler accepts it, and the return type lets the caller write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Loops while connected, copying each positive result to its exact length into ccidCache. Any
	 * exception clears connected, which also ends ReceiveThread's loop.
	 */
	class CCIDThread extends Thread {

		CCIDThread() {
			setName("CCIDThread");
		}

		@Override
		public void run() {
			while (connected) {
				try {
					// receiveToResult only copies chunks that fit, so a frame longer than 2048
					// bytes never completes.
					byte[] data = new byte[2 * 1024];
					byte[] result = data;
					int readResponse = readResponse(data);
					if (readResponse > 0) {
						ccidCache.add(Arrays.copyOfRange(result, 0, readResponse));
					}
					try {
						sleep(TIME_UNIT_DELAY_IN_COMM);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					connected = false;//断开连接
				}
			}
		}
	}

	/**
	 * Each chunk read from the socket is copied to its exact length, queued and announced with
	 * notifyAll to wake readResponse.
	 */
	class ReceiveThread extends Thread {

		ReceiveThread() {
			setName("receiveThread");
		}

		public void run() {
			while (connected) {
				try {
					byte[] temp = new byte[2 * 1024];
					int len = receiveBytes(temp);
					synchronized (receiveQueue) {
						receiveQueue.add(Arrays.copyOfRange(temp, 0, len));
						receiveQueue.notifyAll();
					}
					try {
						sleep(pollIntervalMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					connected = false; //断开连接
				}
			}
		}
	}
	
	class SendThread extends Thread {

		SendThread() {
		}

		public void run() {
			while (sendRunning) {
				synchronized (sendQueue) {
					if (sendQueue != null) {
						while (sendQueue.size() > 0) {
							byte[] element = sendQueue.poll();
							if (element != null) {
								byte[] data = Utils.addCRC(element, element.length);
								send(data, 0, data.length);
								sendQueue.clear();
							}
						}
					}
				}
				try {
					sleep(1);
				} catch (InterruptedException e) {
					// 忽略中断，继续轮询
				}
			}
		}
	}
	
	/**
	 * Moves whole chunks in arrival order into response starting at index, and stops at the first
	 * chunk that would not fit, leaving it queued. With length 2048, index 2000 and a 60-byte
	 * chunk, nothing moves. Returns the new fill level.
	 */
	public int receiveToResult(byte[] response, int index, boolean isReceivedUntilEnd) {
		synchronized (receiveQueue) {
			while (receiveQueue.size() > 0) {
				byte[] temp = receiveQueue.peek();
				if (temp != null && temp.length + index <= response.length) {
					System.arraycopy(temp, 0, response, index, temp.length);
					index += temp.length;
					receiveQueue.remove();
				} else
					break;
			}
		}
		return index;
	}
	
	/**
	 * Same as receiveToResult but fills from offset 0 and returns the byte count.
	 */
	public int receive(byte[] tpdu) {
		int totalLen = 0;
		synchronized (receiveQueue) {
			while (receiveQueue.size() > 0) {
				byte[] temp = receiveQueue.peek();
				if (temp != null && temp.length + totalLen <= tpdu.length) {
					System.arraycopy(temp, 0, tpdu, totalLen, temp.length);
					totalLen += temp.length;
					receiveQueue.remove();
				} else
					break;
			}
		}
		return totalLen;
	}
	
	public void disconnect(){
		// Clearing connected first stops both reader loops; CCIDThread is woken from its wait.
		// Closing the socket makes the blocked read in ReceiveThread throw IOException.
		connected = false;
		synchronized (receiveQueue) {
			receiveQueue.notifyAll();
		}
		if(socket != null){
			try{
				if(socket!=null){ //释放资源提前
					socket.close();
				}
				// Nulling the field makes a second disconnect skip the close.
				socket = null;
				Log.d("CommThread", "bluetooth socket closed!");
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			disconnect();
		} finally {
			super.finalize();
		}
	}
}
