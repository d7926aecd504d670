package com.seltatix.xiaobai.xc.utils.encryption;

public class ByteExUtils {

    /**
     * The low 8 bits of the value.
     */
    public static byte int2OneByte(int value) {
        return (byte) (value & 0xFF);
    }

    /**
     * Four bytes, most significant first (big-endian).
     */
    public static byte[] int2Bytes(int value) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) ((value >> 24) & 0xFF);
        bytes[1] = (byte) ((value >> 16) & 0xFF);
        bytes[2] = (byte) ((value >> 8) & 0xFF);
        bytes[3] = (byte) (value & 0xFF);
        return bytes;
    }
}
