package com.melvelin.az.ota;

/**
 * Byte-array helpers for the OTA logs.
 */
public class Arrays {

    /**
     * Upper-case hex with separator between bytes, e.g. {0x02, 0x01, 0x06} and ":" give
     * "02:01:06"; null gives "".
     */
    public static String bytesToHexString(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                sb.append(String.format("%02X", bytes[i] & 0xFF));
            }
        }
        return sb.toString();
    }
}
