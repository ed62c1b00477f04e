/*
 * Reversibly turns strings into reversed hexadecimal text and back; encrypt and decrypt just
 * delegate to toHex and fromHex.
 */
package com.sytetor.snapcheats.common.util;

public class SimpleObfuscation {
    private static final String HEX = "0123456789ABCDEF";

    private static void appendHex(StringBuffer stringBuffer, char ch) {
        // Writes the high nibble and then the low nibble of the char's low byte, so any bits above
        // 8 are dropped.
        stringBuffer.append(HEX.charAt((ch >> 4) & 0x0f)).append(HEX.charAt(ch & 0x0f));
    }

    public static String encrypt(String string) {
        return toHex(string);
    }

    public static String decrypt(String secretString) {
        return fromHex(secretString);
    }

    public static String toHex(String string) {
        StringBuffer sbuff = new StringBuffer();
        for (char ch: string.toCharArray()) {
            appendHex(sbuff, ch);
        }
        // Example: "AB" gives 4142, which is reversed to 2414.
        return sbuff.reverse().toString();
    }

    public static String fromHex(String secretString) {
        // An odd-length input loses its last digit, because only length/2 pairs are read.
        byte[] bytes = new byte[secretString.length() / 2];
        StringBuffer sbuff = new StringBuffer(secretString);
        // Undoing the reversal restores pair order first: 2414 becomes 4142, which parses as bytes
        // 0x41 and 0x42.
        sbuff.reverse();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = Integer.valueOf(sbuff.substring(i * 2, i * 2 + 2), 16).byteValue();
        }
        return new String(bytes);
    }
}
