package com.cylalix.bluetoothsdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cylalix.bluetoothsdk.connect.CommThread;
import com.cylalix.bluetoothsdk.connect.ConnectCallable;
import com.cylalix.bluetoothsdk.util.Protocols;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Static entry point holding one shared connection in commThread; every transCommand goes through
 * it.
 */
public class BlueToothApi{
	
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	private static CommThread commThread = null;

	/**
	 * Needs a successful connectDevice first, since commThread stays null until then.
	 */
	public static int transCommand(byte[] cmd, int cmdLen, byte[] response) {
		return commThread.transCommand(cmd, cmdLen, response);
	}
	
	/**
	 * With isCancel, cmd and cmdLen are ignored and the fixed cancel frame is sent. The timeout is
	 * written to CommThread's static field for this call; afterwards it is back at 3000 ms.
	 */
	public static int transCommand(byte[] cmd, int cmdLen, byte[] response, long timeout,boolean isCancel) {
		byte[] sendData;
		if(isCancel){
			 sendData = Protocols.CANCEL_CMD;
		}else{
			 sendData = Protocols.CCIDProtocol(cmd,cmdLen);
		}
		return commThread.transCommand(sendData, sendData.length, response,timeout);
	}
	
	/**
	 * 0 selects power-off, 1 power-on, any other value the device-parameter command; each waits up
	 * to 3000 ms.
	 */
	public static int transCommand(int one, byte[] response) {
		byte[] cmd;
		if(one==0){
			cmd = Protocols.POWEROFF_CMD;
		}else if(one==1){
			cmd = Protocols.POWERON_CMD;
		}else{
			cmd = Protocols.SETDEVICEPARAM_CMD;
		}
		
		return commThread.transCommand(cmd, cmd.length, response,3000L);
		        
	}

	/**
	 * 连接蓝牙设备,此有方法为阻塞式方法，需等待方法返回才能继续操作
	 * @param device BluetoothDevice实例
	 * @return 连接状态，true连接成功，false连接失败
	 */
	public static boolean connectDevice(BluetoothDevice device) {
		boolean isSuccess = false;
		if (executor.isShutdown()) { //如果线程池处于关闭状态，新建线程池执行连接任务
			executor = Executors.newFixedThreadPool(1);
		} 
		try {
			// The single-thread pool runs one connect at a time, and future.get() blocks the
			// caller with no time limit.
			Future<BluetoothSocket> future = executor.submit(new ConnectCallable(device));
			//get()方法阻塞调用线程，直到方法有返回才能继续执行
			BluetoothSocket socket = future.get(); 
			if (socket != null) { //socket连接成功后新建通讯数据管道
				if (commThread != null) {
					commThread.disconnect();
				}
				commThread = new CommThread(socket);
				isSuccess = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 连接蓝牙设备,此有方法为阻塞式方法，需等待方法返回才能继续操作
	 * @param device BluetoothDevice实例
	 * @param way 连接方式
	 * @return 连接状态，true连接成功，false连接失败
	 */
	public static boolean connectDevice(BluetoothDevice device, int way) {
		System.out.println("连接方式way:"+way);
		boolean isSuccess = false;
		if (executor.isShutdown()) { //如果线程池处于关闭状态，新建线程池执行连接任务
			executor = Executors.newFixedThreadPool(1);
		} 
		try {
			Future<BluetoothSocket> future = executor.submit(new ConnectCallable(device,way));
			//get()方法阻塞调用线程，直到方法有返回才能继续执行
			BluetoothSocket socket = future.get(); 
			if (socket != null) { //socket连接成功后新建通讯数据管道
				if (commThread != null) {
					commThread.disconnect();
				}
				commThread = new CommThread(socket);
				isSuccess = true;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	/**
	 * 断开蓝牙连接
	 */
	public static boolean disconnectDevice(){
		boolean isSuccess = false;
		// True whenever a connection object exists, even one already closed; commThread is not
		// cleared.
		if(commThread != null){
			commThread.disconnect();
			isSuccess = true;
		}
		return isSuccess;
	}
	
	public static void cancel(){
		// With zero, a running waitForResponse returns -3 on its next check. Every later call sets
		// its own timeout again (3000 ms for the untimed one).
		CommThread.timeout = 0L;
	}
}
