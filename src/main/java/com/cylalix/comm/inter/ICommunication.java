package com.cylalix.comm.inter;

/**
 * 通讯接口: 音频, 蓝牙, BLE, USB 各传输方式的共同形状.
 * T 为 init 的返回类型, V 为上下文类型, D 为参数类型.
 */
public interface ICommunication<T, V, D>
{
	T init( V context, D... params );

	boolean connect( D target );

	boolean disConnect();

	int transCommand( byte[] cmd, int cmdLength, byte[] response, long timeout );

	boolean cancel();

	Object callMethod( D... params );
}
