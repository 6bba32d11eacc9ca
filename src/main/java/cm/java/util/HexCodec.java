/*
 * Converts bytes to lowercase hex, two digits per byte with the high nibble first; null input
 * gives an empty string.
 */
package cm.java.util;

public class HexCodec {
    public static String toHex(byte[] bytes) {
        if (bytes == null) return "";
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) appendHexByte(sb, bytes[i]);
        return sb.toString();
    }

    private static void appendHexByte(StringBuilder sb, byte b) {
        // The & 0xf removes sign extension: byte -1 shifted right by 4 is still -1, masked to 15,
        // giving "ff".
        sb.append("0123456789abcdef".charAt((b >> 4) & 0xf)).append("0123456789abcdef".charAt(b & 0xf));
    }
}
