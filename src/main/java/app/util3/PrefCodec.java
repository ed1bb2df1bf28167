/*
 * Encodes stored keys and values and decodes them again. Each byte is XORed with a value that
 * depends only on its index, and the result is written as Base64 without padding or line breaks.
 * Because the same mask is applied again on decode, encode and decodeLong undo each other. Numbers
 * pass through numberFormat on the way in and Long.parseLong on the way out.
 */
package app.util3;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Reversible encoding of stored keys and values, so they are not kept as plain text: the UTF-8
 * bytes are mixed with a running mask and written as URL-safe Base64. Numbers are formatted with
 * numberFormat (plain digits) before encoding and read back with decodeLong.
 */
public final class PrefCodec {
    public static final NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.US);

    static {
        // With grouping on, 1234567 would format as "1,234,567", which Long.parseLong in
        // decodeLong cannot read back.
        numberFormat.setGroupingUsed(false);
    }

    /**
     * Encoding and decoding must use the same flags; the padding-free URL-safe form also keeps the
     * text free of '+', '/' and '='.
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private PrefCodec() {
    }

    public static String encode(String text) {
        return Base64.encodeToString(mask(text.getBytes(StandardCharsets.UTF_8)), FLAGS);
    }

    public static String encodeLong(long value) {
        return encode(numberFormat.format(value));
    }

    public static long decodeLong(String encoded) {
        return Long.parseLong(new String(mask(Base64.decode(encoded, FLAGS)), StandardCharsets.UTF_8));
    }

    /**
     * XOR with the same per-index byte twice gives back the original byte, so this one method both
     * masks and unmasks. It changes the array it is given and returns that same array.
     */
    private static byte[] mask(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= (byte) (0x5A + 31 * i);
        }
        return bytes;
    }
}
