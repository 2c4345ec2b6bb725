/*
 * Plain holder for one tag-length-value record as built by TlvParser. It holds the tag text, the
 * length read from the data, and the value bytes, which are null for records from parseTlvHeaders.
 */
package com.cylalix.mpos.api.util;

import java.util.Arrays;

/**
 * 简单的TLV数据结构
 */
public class Tlv{
	
	private String tag;
	/**
	 * 数据长度
	 */
	private int len;
	
	/**
	 * 数据
	 */
	private byte[] data;
	
	public Tlv( String tag, int len, byte[] bytes)
	{
		this.tag = tag;
		this.len = len;
		this.data = bytes;
	}
	
	public Tlv()
	{
		
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public int getLen() {
		return len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "TLV [tag=" + tag + ", len=" + len + ", data="
				+ Arrays.toString(data) + "]";
	}
	
	
}
