/*
 * Wraps one device back end behind the ICommunication interface and picks it by the type string in
 * param[0] of init. init must run first: it shuts down any earlier back end, then builds and
 * initializes the new one. connect, disConnect, transCommand, cancel and callMethod then forward
 * to that instance. With no back end they return false, or -15 from transCommand, rather than
 * throwing.
 */
package com.cylalix.device.inter;

import android.content.Context;
import android.os.Build;

import com.cylalix.audio.manage.AudioManager;
import com.cylalix.audio.manage.AudioManager_ICBC;
import com.cylalix.bluetooth.manage.BlueToothManage;
import com.cylalix.comm.inter.ICommunication;
import com.cylalix.tyblelib.DeviceBLEApi;
import com.cylalix.usb.manage.USBManage;

/**
 * 该类主要封装了Android设备可用的设备类型, 包括(多媒体设备, 蓝牙设备, BLE设备, USB设备),
 */
public class AndroidDeviceApi<T, V, D> implements ICommunication<Boolean, Context, Object>
{

	/**
	 * Stays null after empty parameters, an unknown type or a BLE request below API 18, but stays
	 * set when the back end's own init returns false.
	 */
	private ICommunication<Boolean, Context, Object> delegate = null;
	// 当delegate为空的时候，返回该错误代码
	private static int defaultErrorCode = -15;
	
	@Override
	public Boolean init( Context context, Object... param )
	{
		// The old back end is dropped before the parameters are checked, so even a failing init
		// leaves no back end behind.
		if( delegate != null )
		{
			delegate.disConnect();
			delegate = null;
		}
		
		if ( param == null || param.length == 0)
		{
			return false;
		}
		
		//For Audio Device
		if ( "AudioDevice".equals( param[0] ) )
		{
			if ( param.length >= 2 && param[1] != null )
			{
				Object Driver = param[1];
				// Only the value "ICBC_DRIVER" selects AudioManager_ICBC; any other or missing
				// second parameter falls through to the default AudioManager.
				if ( Driver.equals( "ICBC_DRIVER" ) )
				{
					//Add for ICBC
					delegate = new AudioManager_ICBC();
				}
			}
			
			if ( delegate == null )
			{
				delegate = new AudioManager<Integer, Object, Object>();
			}
			
			return delegate.init(context, "");
		}
		else if ( "BlueToothDevice".equals( param[0] ) )
		{
			delegate = new BlueToothManage();
			return delegate.init( context, param );
		}
		else if ( "BleDevice".equals( param[0] ) )
		{
			int version = Build.VERSION.SDK_INT;
			String sysVersion = Build.VERSION.RELEASE;
			System.out.println( "检测到Android SDK版本号:" + version + "\n系统版本:"+sysVersion );
			// API level 18 is the first Android release with BLE support.
			if ( version < 18 )
			{
				System.out.println( "当前系统版本不支持BLE");
				return false;
			}
			delegate = new DeviceBLEApi();
			return delegate.init(context, "");
		}
		else if ( "USBDevice".equals( param[0] ) )
		{
			delegate = new USBManage();
			return delegate.init( context, param );	
		}
		
		return false;
	}

	@Override
	public boolean connect(Object para) 
	{
		if ( delegate != null )
		{
			return delegate.connect(para);
		}
		
		return false;
	}

	@Override
	public boolean disConnect() 
	{
		if ( delegate != null )
		{
			return delegate.disConnect();
		}
		return false;
	}

	@Override
	public int transCommand( byte[] command, int commandLen, byte[] response, long timeOutMillSec ) 
	{
		if ( delegate != null )
		{
			return delegate.transCommand(command, commandLen, response, timeOutMillSec);
		}
		
		return defaultErrorCode;
	}

	@Override
	public boolean cancel()
	{
		if ( delegate != null )
		{
			return delegate.cancel();
		}
		return false;
	}

	@Override
	public Object callMethod( Object ...param )
	{
		if ( delegate != null )
		{
			return delegate.callMethod(param);
		}
		return false;
	}

	public static void main( String args[] )
	{
		
	}
	
	public Object getDelegate()
	{
		return delegate;
	}

}
