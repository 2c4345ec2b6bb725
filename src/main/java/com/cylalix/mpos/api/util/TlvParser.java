/*
 * Scans a byte array for tag-length-value records whose tags come from a list fixed at
 * construction, and returns them as Tlv objects in the order found. The byte[] constructor gives
 * one-byte tags, and the String[] constructor turns hex strings into multi-byte tags. If neither
 * list is set, the parse methods return an empty array. Lengths are one unsigned byte, 0 to 255,
 * and bytes that start no known tag are skipped one at a time.
 */
package com.cylalix.mpos.api.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TlvParser {
	
	/**
	 * When non-null, this list takes priority over tagBytes in both parse methods.
	 */
	private byte[] tags;
	
	private byte[][] tagBytes;
	
	public TlvParser(byte[] tags)
	{
		this.tags = tags;
	}
	
	public TlvParser( String[] tags )
	{
		parseTags( tags );
	}
	
	private void parseTags( String[] tagStr )
	{
		if ( tagStr != null && tagStr.length > 0 )
		{
			tagBytes = new byte[tagStr.length][];
			for( int i = 0; i < tagStr.length; i++ )
			{
				tagBytes[i] = hexToBytes( tagStr[i] );
				System.out.println( Arrays.toString( tagBytes[i] ) );
			}
		}
	}
	
	public Tlv[] parseTlv( byte[] data )
	{
		int index = 0;
		List<Tlv> list = new ArrayList<Tlv>();
		if(tags != null)
		{
			while( index < data.length )
			{
				// In one-byte mode the tag is stored as its signed decimal text. With tags {0x5A}
				// and data {01 5A 02 11 22}, the scan skips 01, matches 5A, reads length 2 and
				// returns Tlv("90", 2, {11 22}), ending at index 5.
				byte tag = data[index];
				boolean exist = false;
				for ( int i = 0; i < tags.length; i++ )
				{
					if ( tag == tags[i] )
					{
						// The tag must be followed by a length byte and the full value. If either
						// is missing, index jumps to the end and the scan stops without adding a
						// record.
						if ( index + 1 >= data.length || index + 2 + ( data[index + 1] & 0xff ) > data.length )
						{
							index = data.length;
							exist = true;
							break;
						}
						int len = data[++index] & 0xff;
						byte[] valueBytes = new byte[len];
						index++;
						System.arraycopy( data, index, valueBytes, 0, len );
						list.add( new Tlv( String.valueOf(tag),len, valueBytes ) );
						index = index + len;
						exist = true;
					}
				}
				if ( !exist )
				{
					index++;
				}
			}
		}else
		if(tagBytes!= null )
		{
			while( index < data.length )
			{
				boolean exist = false;
				for( int i = 0; i < tagBytes.length;i++ )
				{
					byte[] bytes = tagBytes[i];
					int len = 0;
					byte[] valueBytes = null;
					// copyOfRange pads with zeros when the tag would run past the data, so the
					// comparison still works near the end.
					byte[] dstBytes  = Arrays.copyOfRange( data, index, index+bytes.length );
					int datastart = index;
					index = index + bytes.length;
					if( Arrays.equals( bytes, dstBytes ) )
					{
						if ( index >= data.length || index + 1 + ( 0x000000ff & data[index] ) > data.length )
						{
							index = data.length;
							exist = true;
							break;
						}
						len =( 0x000000ff & data[index] );
						valueBytes = new byte[len];
						index++;
						System.arraycopy(data, index, valueBytes, 0, len);
						// Multi-byte tags are stored as lowercase hex text, so {0x9F, 0x26}
						// becomes "9f26".
						Tlv tlv = new Tlv( bytesToHex(bytes), len, valueBytes );
						list.add( tlv );
						index = index + len;
						exist = true;
						System.out.println( tlv );
						break;
					}else
					{
						// Restoring index lets the next candidate tag be compared at the same
						// position.
						index = datastart;
					}
				}
				if ( !exist )
				{
					index++;
				}
			}
		}
		return list.toArray(new Tlv[0]);
	}
	
	/**
	 * Runs the same scan as parseTlv but records only the tag and length, with null data. It
	 * leaves index on the length byte instead of skipping the value, so scanning resumes there and
	 * value bytes are compared as tags too.
	 */
	public Tlv[] parseTlvHeaders( byte[] data )
	{
		int index = 0;
		List<Tlv> list = new ArrayList<Tlv>();
		if(tags != null)
		{
			while( index < data.length )
			{
				byte tag = data[index];
				boolean exist = false;
				for ( int i = 0; i < tags.length; i++ )
				{
					if ( tag == tags[i] )
					{
						// Only a missing length byte ends this scan; the value is not checked
						// against the data length.
						if ( index + 1 >= data.length )
						{
							index = data.length;
							exist = true;
							break;
						}
						byte len = data[++index]; 
						list.add( new Tlv( String.valueOf(tag),len, null ) );
						exist = true;
					}
				}
				if ( !exist )
				{
					index++;
				}
			}
		}
		else if(tagBytes!= null )
		{
			while( index < data.length )
			{
				boolean exist = false;
				for( int i = 0; i < tagBytes.length;i++ )
				{
					byte[] bytes = tagBytes[i];
					int len = 0;
					byte[] dstBytes  = Arrays.copyOfRange( data, index, index+bytes.length );
					int datastart = index;
					index = index + bytes.length;
					if( Arrays.equals( bytes, dstBytes ) )
					{
						if ( index >= data.length )
						{
							index = data.length;
							exist = true;
							break;
						}
						len =( 0x000000ff & data[index] );
						Tlv tlv = new Tlv( bytesToHex(bytes), len, null );
						list.add( tlv );
						exist = true;
						System.out.println( tlv );
						break;
					}else
					{
						index = datastart;
					}
				}
				if ( !exist )
				{
					index++;
				}
			}
		}
		return list.toArray(new Tlv[0]);
	}

	public static byte[] hexToBytes( String s )
    {

		if(s==null || s.length() == 0 )
			return null;
		if(s.length()%2 != 0)
			return null;
		int len = s.length();
		byte d[]=new byte[len/2];
		StringBuffer  sb=new StringBuffer( s );
		for (int i = 0; i < sb.length()-1; i+=2) 
		{
			String str_char = s.substring(i, i + 2);
			int k = Integer.parseInt( str_char, 16 );
			d[i/2]= (byte)( k & 0xFF );
		}
		return d;
    }
	
	
	/**
     * 取得字节数组的十六进制字符串表示,为空时返回null
     */
    public static String bytesToHex( byte[] bytes )
    {
        StringBuilder buffer = new StringBuilder( "" );
        if ( bytes != null && bytes.length > 0 )
        {
            for ( int i = 0; i < bytes.length; i++ )
            {
                // Masking to 0-255 prevents sign-extended output such as "ffffff9f". Single digits
                // get a leading 0, so {0x0A, 0xFF} gives "0aff".
                String hexval = Integer.toHexString( 0x000000ff & bytes[ i ] );
                if ( hexval.length() < 2 )
                {
                    buffer.append( 0 );
                }
                buffer.append( hexval );
            }
            return buffer.toString();
        }
        else
        {
            return null;
        }
    }
	
	
}
