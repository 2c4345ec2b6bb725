/*
 * Byte-level helpers for audio packets and samples: hex dumps, a 16-bit checksum, joining two
 * bytes into a sample, in-place smoothing, and framing with a two-byte header. appendChecksum and
 * verifyChecksum run the same update loop and byte order, so verifyChecksum(appendChecksum(d, n),
 * n + 2) holds. wrapPacket puts cmdType at index 1, which is where isHeaderMatch looks.
 */
package com.cylalix.audio.driver.core.dovila.util;

public class AudioCodec 
{
   public static String sdkVersion = "2.0";
   public static String fullVersion = "2.0R1018";
   
   /**
    * Returns null for a null or empty array or a non-positive len. Each byte becomes two lowercase
    * hex digits, e.g. 5 gives "05" and -1 gives "ff". A len past array.length throws.
    */
   public static String toHexString(byte[] array, int len)
   {
      StringBuilder sb = new StringBuilder("");
      if (array == null || array.length <= 0 || len <= 0)
      {
        return null;
      }
      for (int i = 0; i < len; i++)
      {
         int v = array[i] & 0xFF;
         String hv = Integer.toHexString(v);
         if (hv.length() < 2)
         {
            sb.append(0);
         }
         sb.append(hv);
      }
       return sb.toString();
   }
   
   public static boolean verifyChecksum(byte[] data, int length)
   {
      // With length 2 no bytes are summed, so cc stays 0xffff and both trailing bytes must be
      // (byte)0xff.
      if (data == null || data.length < 2 || length < 2 || length > data.length)
         return false;
      
      // CRC-16 over all bytes except the trailing two, stored little-endian
      char cc = 0xffff;
      for (int i = 0; i < length - 2; i++)
      {
         byte b = (byte)(data[i] ^ (byte)cc);
         b = (byte) ((b ^ (b << 4)) & 0xff);
         cc = (char) ((cc >> 8) ^ ((b & 0xff) << 8) ^ ((b & 0xff) << 3) ^ ((b & 0xff) >> 4));
      }
      
      if (((byte)cc != data[length - 2]) || ((byte)(cc >> 8) != data[length - 1]))
         return false;
      
      return true;
   }
   
   public static boolean isHeaderMatch(byte header, byte[] buf)
   {
      // Needs at least three bytes and compares header with buf[1], the slot that wrapPacket fills
      // with cmdType.
      if (buf == null || buf.length <= 2 || header != buf[1])
      {
           return false;
      } else {
         return true;
      }
   }
   
   public static short toShort(byte low, byte high)
   {
      // Masking low stops sign extension, and the sign of high becomes the sign of the sample.
      // E.g. low 0xff with high 0x00 gives 255, while low 0x00 with high 0xff gives -256.
      return (short)((low & 0xff) | (high << 8));
   }
   
   public static byte[] appendChecksum(byte[] data, int length)
   {
      // Returns null for null data, a non-positive length or a length past the array. Otherwise it
      // returns a new array and leaves data untouched.
      if (data == null || length > data.length || length <= 0)
      {
         return null;
      }
      
      char cc = 0xffff;

      for (int i = 0; i < length; i++)
      {
         byte b = (byte)(data[i] ^ (byte)cc);
         b = (byte) ((b ^ (b << 4)) & 0xff);
         cc = (char) ((cc >> 8) ^ ((b & 0xff) << 8) ^ ((b & 0xff) << 3) ^ ((b & 0xff) >> 4));
      }

      byte[] result = new byte[length + 2];
      System.arraycopy(data, 0, result, 0, length);
      result[length] = (byte)cc;
      result[length + 1] = (byte)(cc >> 8);
      return result;
   }
   
   private static boolean smoothingEnabled = true;
   
   /**
    * Each sample from start through index len - 2 becomes the floored mean of itself and its right
    * neighbour. That neighbour has not been changed yet when it is read, and index len - 1 is left
    * alone. E.g. {2, 4, 6} gives {3, 5, 6}. The sum is an int, so 32767 + 32767 does not overflow.
    */
   public static void smooth(short[] pcmData, int start, int len)
   {
      if (smoothingEnabled)
         for (int i = start; i < (len - 1); i++)
            pcmData[i] = (short)((pcmData[i] + pcmData[i+1]) >> 1);
   }
   
   public static String label = null;
   
   public static byte[] wrapPacket(byte[] data, int len, byte cmdType)
   {
      // len must not exceed data.length, or arraycopy throws.
      byte[] wrapped = new byte[len + 2];
      // layout: 0xff, cmdType, data
      wrapped[0] = (byte)0xff;
      wrapped[1] = cmdType;
      System.arraycopy(data, 0, wrapped, 2, len);
      return wrapped;
   }
}
