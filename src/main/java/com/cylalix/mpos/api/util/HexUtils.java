/*
 * Two helpers that turn a hex string into bytes, two characters per byte with the high nibble
 * first. hexToBytes accepts odd lengths by padding and maps characters by offset without checking
 * them. parseHex returns null for null, empty or odd-length input and relies on Integer.parseInt.
 */
package com.cylalix.mpos.api.util;

public class HexUtils {
	/**
	 * 16进制字符串转byte数组
	 */
    public static byte[] hexToBytes( String s )
    {
    	byte[] b =null;
        int length = s.length();
        
        if ((length % 2) != 0)
        {
            // An odd length gets a leading zero, so "abc" becomes "0abc" and yields {0x0a, 0xbc}.
            s = 0 + s;
            length++;
        }
        if ( length >= 2) 
        {
            length /= 2;
        }
        b = new byte[length];
        
        byte[] bytesArr = s.getBytes();
        int n;
        for (int i = 0; i < s.length() / 2; i++)
        {
            // 高字节 
            if ( bytesArr[i * 2] >= 0x30 && bytesArr[i * 2] <= 0x39 )
            {
                n = bytesArr[i * 2] - 0x30;
            } 
            else if ( bytesArr[i * 2] >= 'a' && bytesArr[i * 2] <= 'z' ) 
            {
                n = bytesArr[i * 2] - 'a' + 10;
            }
            else 
            {
                // Any character that is not a digit or a lowercase letter is mapped relative to
                // 'A', as an uppercase hex digit would be.
                n = bytesArr[i * 2] - 'A' + 10;
            }
            // 低字节 
            if (bytesArr[i * 2 + 1] >= 0x30 && bytesArr[i * 2 + 1] <= 0x39) 
            {
                n = (n << 4) + (bytesArr[i * 2 + 1] - 0x30);
            }
            else if (bytesArr[i * 2 + 1] >= 'a' && bytesArr[i * 2 + 1] <= 'z')
            {
                n = (n << 4) + (bytesArr[i * 2 + 1] - 'a' + 10);
            }
            else 
            {
                n = (n << 4)+ (bytesArr[i * 2 + 1] - 'A' + 10);
            }

            b[i] = (byte) n;
        }

        return b;
    }
    
    /**
	 * 16进制字符串转byte数组
	 */
    public static byte[] parseHex( String s ) 
    {
		if(s==null || s.length() == 0 )
			return null;
		if(s.length()%2 != 0)
			return null;
		int len = s.length();
		byte d[]=new byte[len/2];
		StringBuffer  sb=new StringBuffer( s );
		for (int i = 0; i < sb.length(); i+=2) 
		{
			String str_char = s.substring(i, i + 2);
			// Non-hex pairs make parseInt throw NumberFormatException. Masking keeps values 0x80
			// to 0xFF, so "80" becomes (byte)0x80.
			int k = Integer.parseInt( str_char, 16 );
			d[i/2]= (byte) ( k & 0xFF );
		}
		return d;
	}
}
