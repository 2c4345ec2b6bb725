/*
 * Static helpers for framing and checking byte packets and for turning raw audio bytes into
 * samples. appendCrc and verifyCrc use the same 16-bit checksum steps, starting from 0xFFFF, and
 * keep the result as two trailing bytes, low byte first. So a packet built by appendCrc passes
 * verifyCrc when given its full new length. wrapPacket puts a 0xFF marker and a type byte in front
 * of the data, and matchesType checks the type at index 1.
 */
package com.cylalix.audio.driver.core.VI.util;

public class Codec
{
    public static String version = "2.0";
	public static String buildVersion="2.0R1018";
    private static boolean smoothEnabled = true;

    public static String tag;

    /**
     * Returns null for null or empty input or a length of zero or less. length must not exceed
     * bytes.length. Each byte becomes two lowercase hex digits, for example 0x0A gives "0a".
     */
    public static String toHex(byte[] bytes, int length)
    {
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0 || length <= 0)
        {
            return null;
        }
        for (int i = 0; i < length; i++)
        {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2)
            {
                sb.append(0);
            }
            sb.append(hv);
        }

        return sb.toString();
    }

    /**
     * length counts the data plus its two checksum bytes. The checksum is computed over the first
     * length-2 bytes and compared with the byte at length-2 (low) and the byte at length-1 (high).
     */
    public static boolean verifyCrc(byte[] bytearray, int length)
    {
        if (bytearray == null || bytearray.length < 2 || length < 2 || length > bytearray.length)
        {
            return false;
        }
        // 这一行作为crc校验算法的初始值和检验值是对应的,在解码和编码时用的是同一套校验算法
        char crc = 0xFFFF;
        for (int i = 0; i < length - 2; i++)
        {// 不考虑crc校验码本身
            byte b = (byte) (crc ^ bytearray[i]);
            byte t = (byte) (b ^ b << 4);
            crc = (char) ((crc >> 8) ^ ((t & 0x00FF) << 8) ^ ((t & 0x00FF) << 3) ^ ((t & 0x00FF) >> 4));
        }
        if ((byte) crc == bytearray[length - 2] && (byte) (crc >> 8) == bytearray[length - 1])
        {
            return true;
        }
        return false;
    }

    /**
     * Requires more than two bytes, so a packet holding only the two header bytes does not match.
     */
    public static boolean matchesType(byte type, byte[] packet)
    {
        if (packet != null && packet.length > 2 && type == packet[1])
        {
            return true;
        }
        return false;
    }

    /**
     * 右边为高位
     * 
     * @param a
     *            低位
     * @param b
     *            高位
     */
    public static short combineBytes(byte a, byte b)
    {
        // Masking a stops its sign from spreading into the high bits. For example, a=0x34 and
        // b=0x12 give 0x1234, and a=(byte)0xFF with b=0 gives 255, not -1.
        return (short) ((b << 8) | (0xFF & a));
    }

    /**
     * 拼接crc校验码在packet最后并返回 与verifyCrc配套,和verifyCrc中的代码是对应的
     * 
     * @param packet
     *            数据报文
     */
    public static byte[] appendCrc(byte[] packet, int length)
    {// 不考虑crc校验码在packet中
        if (packet == null || length > packet.length || length <= 0)
        {
            return null;
        }
        char crc = 0xFFFF;

        for (int i = 0; i < length; i++)
        {
            byte b = (byte) (crc ^ packet[i]);
            byte t = (byte) (b ^ (b << 4));
            crc = (char) ((crc >> 8) ^ ((t & 0x00FF) << 8) ^ ((t & 0x00FF) << 3) ^ ((t & 0x00FF) >> 4));

        }
        // The result is a new array: the first length bytes of packet, then the checksum low byte,
        // then the high byte. The input array is left unchanged.
        byte[] newPackage = new byte[length + 2];
        System.arraycopy(packet, 0, newPackage, 0, length);
        newPackage[length] = (byte) (crc);
        newPackage[length + 1] = (byte) (crc >> 8);
        return newPackage;
    }

    /**
     * 利用滑动平均法对音频数据做平滑处理
     */
    public static void smooth(short[] data, int start, int length)
    {
        if (!smoothEnabled)
        {
            return;
        }
        // Each sample becomes the mean of itself and the next sample, which is still unsmoothed.
        // For example, 10, 20, 40 becomes 15, 30, 40, and the sample at index length-1 is never
        // changed.
        for (int i = start; i < length - 1; i++)
        {
            data[i] = (short) ((data[i] + data[i + 1]) >> 1);
        }

    }

    /**
     * The result is length+2 bytes long, with the first length bytes of encoded copied after the
     * two header bytes.
     */
    public static byte[] wrapPacket(byte[] encoded, int length, byte type)
    {
        byte[] result = new byte[length + 2];
        result[0] = (byte) 0xFF;
        result[1] = type;
        System.arraycopy(encoded, 0, result, 2, length);
        return result;
    }
}
