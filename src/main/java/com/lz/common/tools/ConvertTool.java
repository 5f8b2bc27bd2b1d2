package com.lz.common.tools;

import java.nio.charset.StandardCharsets;

/**
 * Hex text and number conversions for the device commands. Hex output is upper-case, big-endian
 * and zero-padded to the byte width, e.g. int2HexOf2Byte(3600) gives "0E10".
 */
public class ConvertTool {

    /**
     * Accepts upper- and lower-case digits, e.g. "43470a" gives {0x43, 0x47, 0x0A}.
     */
    public static byte[] hexStr2Bytes(String hex) {
        return StringTool.hexStr2Bytes(hex);
    }

    public static String bytes2HexStrNoSpace(byte[] bytes) {
        return StringTool.bytes2Str(bytes);
    }

    public static Integer hexStr2Int(String hex) {
        return Integer.valueOf(hex, 16);
    }

    /**
     * The hex digits are read as UTF-8 bytes, e.g. "435A4E5A" gives "CZNZ".
     */
    public static String hexStr2UTF8(String hex) {
        return new String(hexStr2Bytes(hex), StandardCharsets.UTF_8);
    }

    public static String int2HexOf1Byte(int value) {
        return String.format("%02X", value & 0xFF);
    }

    public static String int2HexOf2Byte(int value) {
        return String.format("%04X", value & 0xFFFF);
    }

    public static String int2HexOf4Byte(int value) {
        return String.format("%08X", value);
    }
}
