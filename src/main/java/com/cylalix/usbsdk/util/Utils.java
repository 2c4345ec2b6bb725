/*
 * Provides hex conversion, a 16-bit CRC append and check, command-id framing, packet counting and
 * the 24-bit length field of reader replies. addCRC and checkCRC share one CRC loop, and
 * checkCmdId accepts the frames addId builds.
 */
package com.cylalix.usbsdk.util;

public class Utils {
	
	public static String HVERSION = "2.0" ;
	public static String GVERSION = "";
	
    public static String PCM_FILE_NAME;
    private static boolean fixWaveEnabled = true;
    static {
        "0123456789ABCDEF".getBytes();
    }

    /**
     * Writes lowercase hex, two digits per byte, starting at index 0; for example, {0x0A, 0xFF}
     * gives "0aff". It returns null for a null or empty array or len <= 0, and throws if len
     * exceeds the array.
     */
    public static String bytesToHexString(byte[] b, int len) {
        StringBuilder stringBuilder = new StringBuilder("");
        if( b == null || b.length <= 0||len<=0) {
            return null;
        }
        for(int i=0; i<len; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length() < 2) {
                //向字符串尾部加0
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Reads the array as ASCII hex text, two characters per output byte; an odd length throws, and
     * so does a non-hex pair through parseInt.
     */
    public static byte[] hex2byte(byte[] b) {
        if((b.length % 2) != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] b2 = new byte[b.length / 2];
        for(int n=0; n<b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n/2] = (byte)Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * Characters outside 0-9, a-f and A-F are not rejected; they map to some value through the
     * 0x0f mask.
     */
    private static int hexCharToInt(char c) {
        if (c >= 'a')
            return (c - 'a' + 10) & 0x0f;
        if (c >= 'A')
            return (c - 'A' + 10) & 0x0f;
        return (c - '0') & 0x0f;
    }

    /**
     * An odd-length string drops its last character.
     */
    public static byte[] hexString2Bytes(String hex) {
        byte[] bs = new byte[hex.length() / 2];

        int i = 0;
        for (int j = 0; j < bs.length; j++) {
            char ch1;
            char ch2;

            ch1 = hex.charAt(i++);
            ch2 = hex.charAt(i++);

            int n = hexCharToInt(ch1);
            int n1 = hexCharToInt(ch2);

            int m = (byte) (n << 4 | n1);

            bs[j] = (byte) m;
        }

        return bs;
    }

    /**
     * Recomputes the CRC over the first len-2 bytes with the same loop as addCRC and compares it
     * with the two trailing bytes, low byte first. It returns false for null, arrays shorter than
     * 2 or an out-of-range len.
     */
    public static boolean checkCRC(byte[] data,int len) {
        if (data == null || data.length < 2 || len < 2 || len > data.length) return false;

        int h = 0xFFFF;
        byte[] datas = data;

        byte t=0;
        int i=0;

        for(i=0;i<len-2;i++)
        {
            t = (byte)((datas[i] & 0xff)^(h & 0xff));
            t = (byte) ((t ^ (t << 4)) & 0xff);
            h = ((h >> 8) ^ (((t & 0xff) << 8)) ^ (((t & 0xff) << 3)) ^ (((t & 0xff) >> 4))) & 0xffff;
        }

        if ((byte)h == data[len-2] && (byte)(h >> 8) == data[len-1]) {
            return true;
        }
        else return false;
    }

    public static boolean checkCmdId(byte cmdId, byte[] data) {
        if (data == null || data.length <= 2 || cmdId != data[1]) return false;
        else return true;
    }

    /**
     * Only the low byte is masked, so the high byte keeps its sign: (0x34, 0x12) gives 0x1234 and
     * (0x00, 0xFF) gives -256.
     */
    public static short getShort(byte bLow,byte bHigh){
        return   (short)( ((bHigh)<<8) | (bLow &0xff));
    }

    /**
     * Starts from 0xFFFF, folds in each byte, and appends the 16-bit result low byte first in a
     * new array of len+2 bytes. It returns null when data is null or len is outside
     * 1..data.length.
     */
    public static byte[] addCRC(byte[] data,int len){
        if(data!=null && len<=data.length && len > 0) {
            int h = 0xFFFF;
            byte[] datas = data;

            byte t=0;
            int i=0;

            for(i=0;i<len;i++)
            {
                t = (byte)((datas[i] & 0xff)^(h & 0xff));
                t = (byte) ((t ^ (t << 4)) & 0xff);
                h = ((h >> 8) ^ (((t & 0xff) << 8)) ^ (((t & 0xff) << 3)) ^ (((t & 0xff) >> 4))) & 0xffff;
            }

            byte[] ret = new byte[len+2];
            System.arraycopy(data,0,ret,0,len);
            ret[len] = (byte) h;
            ret[len+1] = (byte)(h >> 8);
            return ret;
        }
        else return null;
    }

public static void main(String[]args){

}
    /**
     * Replaces each sample from start to end-2 with the mean of itself and the next sample, which
     * is not yet changed; the sample at end-1 stays as it is. The sum is taken as an int, so it
     * cannot overflow a short.
     */
    public static void fixWave(short[] data, int start, int end) {
        if(!fixWaveEnabled) return ;
        for (int i = start; i < end - 1; ++i) {
            data[i] = (short) ((data[i] + data[i + 1])>>1);
        }
    }

    /**
     * Prefixes data with 0xFF and cmdId; checkCmdId matches cmdId against byte 1 of such a frame.
     */
    public static byte[] addId(byte[] data, int len, byte cmdId) {
        byte[] ret = null;
            ret = new byte[len+2];
            ret[0] = (byte) 0xFF;
            ret[1] = cmdId;
            System.arraycopy(data,0,ret,2,len);

        return ret;
    }

    /**
     * Performs ceiling division through doubles: 300 and 128 give 3, 256 gives 2 and 0 gives 0.
     */
    public static int getPackageNum(int size, int seg_size) {
        int packNum = (int) Math.ceil(Double.parseDouble(String.valueOf(size))/ Double.parseDouble(String.valueOf(seg_size)));
        return packNum;
    }

    /**
     * Joins bytes 3, 2 and 1 as hex and parses them, so the field is 24-bit little-endian: 05 01
     * 00 becomes "000105", which is 261. Arrays of 4 bytes or fewer yield 0.
     */
    public static int getRealDataLength(byte[] data) {
        int dataLength = 0;
        if(data != null && data.length > 4)
        {
            String h = Utils.bytesToHexStringByIndex(data,3,1) + Utils.bytesToHexStringByIndex(data,2,1) + Utils.bytesToHexStringByIndex(data,1,1);
            dataLength = Integer.parseInt(h, 16);
        }
        return dataLength;
    }

    /**
     * Works like bytesToHexString but reads num bytes starting at index, and returns an empty
     * string instead of null on bad input.
     */
    public static String bytesToHexStringByIndex(byte[] b, int index,int num) {

        StringBuilder stringBuilder = new StringBuilder("");
        if( b == null || b.length <= 0||num<=0||index<0) {
            return "";
        }
        for(int i=index; i<num+index; i++) {
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if(hv.length() < 2) {
                //向字符串尾部加0
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
