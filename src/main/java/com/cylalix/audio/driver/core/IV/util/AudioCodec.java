/*
 * Static helpers for byte frames and samples: hex dumping, CRC-16 appending and checking, a frame
 * type test, header packing, low-first byte-to-short conversion and pairwise smoothing. appendCrc
 * and checkCrc share the same update loop and byte order, so a buffer from appendCrc passes
 * checkCrc when given its full length.
 */
package com.cylalix.audio.driver.core.IV.util;

public class AudioCodec {
    public static String version = "2.0";

    public static String buildVersion = "2.0R1018";

    public static String label;

    private static boolean smoothingEnabled = true;

    /**
     * Returns null for null or empty input or non-positive length; each byte becomes two lowercase
     * digits, e.g. 0x0A gives "0a". length must not exceed bytes.length.
     */
    public static String toHex(byte[] bytes, int length) {
        StringBuilder stringBuilder = new StringBuilder("");
        if ((bytes == null) || (bytes.length <= 0) || length <= 0) {
            return null;
        }
        for (int i = 0; i < length; i++) {
            int v = bytes[i] & 0xFF;
            String hexString = Integer.toHexString(v);
            if (hexString.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexString);
        }
        return stringBuilder.toString();
    }

    /**
     * Checks the CRC-16 over all bytes but the last two, which hold the CRC low byte first.
     */
    public static boolean checkCrc(byte[] frame, int length) {

        if (frame == null || frame.length < 2 || length < 2
                || length > frame.length) {
            return false;
        }

        // The register starts at 0xFFFF and is updated once per byte, excluding the two trailing
        // CRC bytes.
        char crc = 0xFFFF;
        for (int i = 0; i < length - 2; i++) {
            byte b = (byte) (frame[i] ^ (byte) crc);
            b = (byte) (b ^ (b << 4));
            crc = (char) ((crc >> 8) ^ ((b & 0xFF) << 8) ^ ((b & 0xFF) << 3) ^ ((b & 0xFF) >> 4));
        }

        if ((byte) crc == frame[length - 2]
                && (byte) (crc >> 8) == frame[length - 1]) {
            return true;
        }
        return false;
    }

    public static boolean isType(byte type, byte[] frame) {
        if (frame == null) {
            return false;
        }
        // Frames of fewer than three bytes are rejected; byte 1 is where packFrame stores the
        // type.
        if (frame.length <= 2) {
            return false;
        }
        if (type == frame[1]) {
            return true;
        }
        return false;
    }

    public static short toShort(byte l, byte h) {
        // The low byte is masked to stop sign extension, e.g. l=(byte)0xFF, h=0 gives 255, and
        // l=0x34, h=0x12 gives 0x1234.
        short r = (short) ((0xFF & l) | (h << 8));
        return r;
    }

    /**
     * Returns a copy of the data with its CRC-16 appended, low byte first.
     */
    public static byte[] appendCrc(byte[] data, int dataLen) {

        if (data == null || dataLen > data.length || dataLen <= 0) {
            return null;
        }

        char crc = 0xFFFF;
        for (int i = 0; i < dataLen; i++) {
            byte b = (byte) (data[i] ^ (byte) crc);
            b = (byte) (b ^ (b << 4));
            crc = (char) ((crc >> 8) ^ ((b & 0xFF) << 8) ^ ((b & 0xFF) << 3) ^ ((b & 0xFF) >> 4));
        }
        byte[] desData = new byte[dataLen + 2];
        System.arraycopy(data, 0, desData, 0, dataLen);
        desData[dataLen] = (byte) crc;
        desData[dataLen + 1] = (byte) (crc >> 8);
        return desData;
    }

    public static void smooth(short[] data, int start, int len) {
        if (!smoothingEnabled) {
            return;
        }
        // Works forward, so data[i+1] is still unmodified when averaged: [2,4,8] becomes [3,6,8],
        // the last sample unchanged; len acts as an end index, not a count after start.
        for (int i = start; i < len - 1; i++) {
            data[i] = (short) ((data[i] + data[i + 1]) >> 1);
        }
    }

    public static byte[] packFrame(byte[] data, int len, byte type) {
        // Header is 0xFF then the type, followed by len payload bytes; data must hold at least len
        // bytes.
        byte[] frame = new byte[len + 2];
        frame[0] = (byte) 0xFF;
        frame[1] = type;
        System.arraycopy(data, 0, frame, 2, len);
        return frame;
    }
}
