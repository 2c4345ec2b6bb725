/*
 * Opens an RFCOMM BluetoothSocket to one remote device as a Callable. call() tries up to four
 * connection ways in turn: insecure and secure sockets found by service UUID (conn_Way1,
 * conn_Way2), then insecure and secure sockets on a fixed channel through reflection (conn_Way3,
 * conn_Way4). The way that succeeds is kept in a static field, so later instances try it first,
 * and the static channel is shared the same way. Each way cancels discovery, connects, and returns
 * null on any failure so the next way can be tried.
 */
package com.cylalix.bluetoothsdk.connect;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ConnectCallable implements Callable<BluetoothSocket>{

	//SPP Server 的 UUID
	private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private BluetoothDevice device = null;//需要连接的蓝牙设备
	/**
	 * Looked up once per instance, and used only to cancel discovery before each connect.
	 */
	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//取得默认本地蓝牙适配器
	
	/**
	 * 提供四种方式进行设备的SPP连接，这四种方式分别在 conn_Way_X 中定义
	 * connectWay 表示上次连接时所采用的连接方式，剧中设计为贯穿多个ConnCallable示例。一般情况下其值为0
	 * channel 为SPP的信道
	 */
	private static int connectWay = 0;
	/**
	 * Both fields are static, so a value set by any constructor or by any successful call() holds
	 * for every later instance. channel is read only by conn_Way3 and conn_Way4.
	 */
	private static int channel = 5;
	
	
	/**
	 * Leaves the shared connectWay and channel as they are, so call() starts from the last way
	 * that worked.
	 */
	public ConnectCallable(BluetoothDevice device) {
		this.device = device;
	}
	
	/**
	 * 
	 * @param device
	 * @param way 高四位置为信道信息，低四位置为连接方式
	 */
	public ConnectCallable(BluetoothDevice device, int way) {
		this.device = device;
		
		// The low nibble picks the way and the rest is the channel, e.g. way = 0x32 gives
		// connectWay 2 and channel 3. A low nibble of 5 to 15 matches no branch in call(), which
		// then returns null.
		connectWay = way & 0x0f;
		int c = way >> 4 ; 
		// Only channels 1 to 12 are taken. A negative way stays negative after the arithmetic
		// shift and is rejected, and a rejected value keeps the current static channel, which an
		// earlier instance may have changed from 5.
		if(c > 12 || c <= 0){
			Log.d("ConnectCallable", "信道超出正常范围:"+c+"采用默认信道:"+channel);
		}else{
			channel = c;
		}
		Log.d("ConnectCallable", "初始化连接方式:"+connectWay+" 信道:"+channel);
		
	}
	/**
	 * 使用Android系统API提供的方法连接指定的Android蓝牙设备
	 * 连接成功则返回一个BluetoothSocket的对象
	 * 若连接失败则采用反射试问的方式尝试连接
	 */
	@Override
	public BluetoothSocket call() {
		BluetoothSocket socket = null;
		// Order of attempts for the stored way: 0 or 1 tries 1, 2, 3, 4; 2 tries 2, 1, 3, 4; 3
		// tries 3, 1, 2, 4; 4 tries 4, 1, 2, 3. The first success is written back to connectWay.
		if(connectWay == 0){
			socket = conn_Way1();
			if(socket != null) {//若使用第一种方式连接成功
				Log.d("ConnectCallable", "way 1");
				connectWay = 1;
			} else {
				// With the switch set, only the preferred way is tried, and connectWay keeps its
				// old value after a failure.
				if(ConnectConfigs.isFORBID_MUTI_CONNTYPES()){
					return null;
				}
				socket = conn_Way2();//使用第二种方式尝试连接
				if(socket != null) {//若使用第二种方式连接成功
					Log.d("ConnectCallable", "way 2");
					connectWay = 2;
				} else {
					socket = conn_Way3();
					if(socket != null) {
						Log.d("ConnectCallable", "way 3");
						connectWay = 3;
					}else{
						socket = conn_Way4();
						if(socket != null){
							Log.d("ConnectCallable", "way 4");
							connectWay = 4;
						}else{
							// All four ways failed. connectWay is not changed, so the next call
							// repeats the same order.
							return null;
						}
					}
				}
			}
		}else if(connectWay == 1){
			Log.d("ConnectCallable", "way 1 type 1");
			socket = conn_Way1();
			if(socket != null) {//若使用第一种方式连接成功
				Log.d("ConnectCallable", "way 1");
				connectWay = 1;
			} else {
				if(ConnectConfigs.isFORBID_MUTI_CONNTYPES()){
					return null;
				}
				socket = conn_Way2();//使用第二种方式尝试连接
				if(socket != null) {//若使用第二种方式连接成功
					Log.d("ConnectCallable", "way 2");
					connectWay = 2;
				} else {
					socket = conn_Way3();
					if(socket != null) {
						Log.d("ConnectCallable", "way 3");
						connectWay = 3;
					}else{
						socket = conn_Way4();
						if(socket != null){
							Log.d("ConnectCallable", "way 4");
							connectWay = 4;
						}else{
							return null;
						}
					}
				}
			}
		}else if(connectWay == 2){
			Log.d("ConnectCallable", "way 2 type 2");
			socket = conn_Way2();//使用第二种方式尝试连接
			if(socket != null) {//若使用第二种方式连接成功
				Log.d("ConnectCallable", "way 2");
				connectWay = 2;
			} else {
				if(ConnectConfigs.isFORBID_MUTI_CONNTYPES()){
					return null;
				}
				socket = conn_Way1();
				if(socket != null) {//若使用第一种方式连接成功
					Log.d("ConnectCallable", "way 1");
					connectWay = 1;
				} else {
					socket = conn_Way3();
					if(socket != null) {
						Log.d("ConnectCallable", "way 3");
						connectWay = 3;
					}else{
						socket = conn_Way4();
						if(socket != null){
							Log.d("ConnectCallable", "way 4");
							connectWay = 4;
						}else{
							return null;
						}
					}
				}
			}
		}else if(connectWay == 3){
			Log.d("ConnectCallable", "way 3 type 3");
			socket = conn_Way3();
			if(socket != null) {
				Log.d("ConnectCallable", "way 3");
				connectWay = 3;
			}else{
				if(ConnectConfigs.isFORBID_MUTI_CONNTYPES()){
					return null;
				}
				socket = conn_Way1();
				if(socket != null) {//若使用第一种方式连接成功
					Log.d("ConnectCallable", "way 1");
					connectWay = 1;
				} else {
					socket = conn_Way2();//使用第二种方式尝试连接
					if(socket != null) {//若使用第二种方式连接成功
						Log.d("ConnectCallable", "way 2");
						connectWay = 2;
					} else {
						socket = conn_Way4();
						if(socket != null){
							Log.d("ConnectCallable", "way 4");
							connectWay = 4;
						}else{
							return null;
						}
					}
				}
			}
		}else if(connectWay == 4){
			Log.d("ConnectCallable", "way 4 type 4");
			socket = conn_Way4();
			if(socket != null){
				Log.d("ConnectCallable", "way 4");
				connectWay = 4;
			}else{
				if(ConnectConfigs.isFORBID_MUTI_CONNTYPES()){
					return null;
				}
				socket = conn_Way1();
				if(socket != null) {//若使用第一种方式连接成功
					Log.d("ConnectCallable", "way 1");
					connectWay = 1;
				} else {
					socket = conn_Way2();//使用第二种方式尝试连接
					if(socket != null) {//若使用第二种方式连接成功
						Log.d("ConnectCallable", "way 2");
						connectWay = 2;
					} else {
						socket = conn_Way3();
						if(socket != null) {
							Log.d("ConnectCallable", "way 3");
							connectWay = 3;
						} else {
							return null;
						}
					}
				}
			}
		}
		return socket;
	}


    public BluetoothSocket conn_Way3(){
    	// Discovery is cancelled here and again just before connect, because an ongoing scan slows
    	// down connecting.
    	mBluetoothAdapter.cancelDiscovery();
    	BluetoothSocket socket = null;
    	try {
			// This reflects the hidden createInsecureRfcommSocket(int), which connects straight to
			// the fixed channel without an SDP lookup. Reflection errors, or an exception thrown
			// inside the method, return null so that the next way is tried.
			Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class});

			socket = (BluetoothSocket)m.invoke(device, channel);
			Log.e("ConnectCallable", "new method for creating socket");
			if(socket == null){
				Log.e("ConnectCallable", "Bluetooth Socket is null!");
				  return null;
			}
			try {
				mBluetoothAdapter.cancelDiscovery();
				socket.connect();	       	            
	        }catch (Exception e) {
	             Log.e("ConnectCallable", "connect to " + device
	                      + " failed" + " using Insure bonding port.");
	             e.printStackTrace();
	             try {
	              socket.close();
	              // After a failed connect it waits 5 seconds before returning, so the next way
	              // starts only after that pause. Because this catch takes any Exception, an
	              // interrupted sleep also ends in null.
	              Thread.sleep(5000);
	              return null;
	             } catch (Exception e2) {
	              Log.d("ConnectCallable", "unable close socket during connect failed, " + e2);
	              return null;
	             }
	        }
			return socket;

		} catch (Exception e) {
			// 反射调用失败时返回 null，继续尝试下一种方式
			Log.d("ConnectCallable", "create insecure channel socket failed, " + e);
			return null;
		}
    }


	public BluetoothSocket conn_Way4()
	   {
		BluetoothSocket socket =null;
		mBluetoothAdapter.cancelDiscovery();
		   try {
				// Same as conn_Way3, but secure. Only IOException is caught around close and
				// sleep, so an interrupted sleep reaches the outer catch and returns null.
				Method m = device.getClass().getMethod("createRfcommSocket", new Class[] {int.class});
				socket = (BluetoothSocket)m.invoke(device, channel);
				Log.e("ConnectCallable", "new method for creating socket");
				if(socket == null){
					  Log.e("ConnectCallable", "Bluetooth Socket is null!");
					  return null;
	            }
	            try {
					mBluetoothAdapter.cancelDiscovery();
		            socket.connect();	       	            
	            }catch (IOException e) {
	                 Log.d("ConnectCallable", "connect to " + device
	                          + " failed" + " using secure bonding port");
	                 e.printStackTrace();
	                 try {
	                  socket.close();
	                  Thread.sleep(5000);
	                  return null;
	                 } catch (IOException e2) {
	                  Log.d("ConnectCallable", "unable close socket during connect failed, " + e2);
	                  return null;
	                 }
	            }
	           return socket;

			} catch (Exception e) {
				// 反射调用失败或等待被中断时返回 null，继续尝试下一种方式
				Log.d("ConnectCallable", "create secure channel socket failed, " + e);
				return null;
			}
	   }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BluetoothSocket conn_Way1(){
    	// Returns null below API 10, where the insecure UUID method does not exist, so call()
    	// moves on to the next way.
    	if(Build.VERSION.SDK_INT < 10){
    		return null;
    	}
    	mBluetoothAdapter.cancelDiscovery();
    	BluetoothSocket socket;
    	try {
    		socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
    	} catch (IOException e) {
    		// Creating the socket fails, e.g. with Bluetooth off; the next way is tried.
    		Log.d("ConnectCallable", "create insecure socket failed, " + e);
    		return null;
    	}
    	  Log.e("ConnectCallable", "new method for creating socket");
		 if(socket == null){
			  Log.e("ConnectCallable", "Bluetooth Socket is null!");
			  return null;
        }
        try {
			mBluetoothAdapter.cancelDiscovery();
			// connect() blocks until the link is up or throws. On failure the socket is closed and
			// null is returned.
			socket.connect();
        }catch (IOException e) {
             Log.d("ConnectCallable", "connect to " + device 
                      + "failed" + "using insecure bonding UUID");
             e.printStackTrace();
             try {
              socket.close();
			 } catch (IOException e2) {
				 Log.d("ConnectCallable", "unable close socket during connect failed, " + e2);
				 return null;
			  }
			  // Unlike conn_Way3 and conn_Way4, there is no pause after a failed connect here.
			  return null;
        }
        return socket;
	}
    /**
     * Secure counterpart of conn_Way1, with no API level check. The UUID service lookup picks the
     * channel, so the static channel plays no part here.
     */
    public BluetoothSocket conn_Way2(){
    	mBluetoothAdapter.cancelDiscovery();
		BluetoothSocket socket;
		try {
			socket = device.createRfcommSocketToServiceRecord(uuid);
		} catch (IOException e) {
			Log.d("ConnectCallable", "create secure socket failed, " + e);
			return null;
		}
	    Log.e("ConnectCallable", "new method for creating socket");
	    if(socket == null){
		  Log.e("ConnectCallable", "Bluetooth Socket is null!");
		  return null;
        }
        try {
            mBluetoothAdapter.cancelDiscovery();
            socket.connect();
        }catch (IOException e) {
             Log.d("ConnectCallable", "connect to " + device 
                      + "failed" + "using secure bonding UUID");
             e.printStackTrace();
             try {
              socket.close();
			 } catch (IOException e2) {
				 Log.d("ConnectCallable", "unable close socket during connect failed, " + e2);
				 return null;
			  }
			  return null;
        }
     return socket;

    }
}
