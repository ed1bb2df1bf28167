/*
 * Encodes non-negative ints as digit strings in radices up to the length of the alphabet.
 */
package app.game.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Digits of numbers written in a radix of up to 64, as used for the logged and replayed shot
 * angles.
 */
public final class RadixCodec {
    public static final char[] alphabet =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();

    /** The value of each digit of the alphabet. */
    public static final Map<Character, Integer> digitValues = new HashMap<>();

    static {
        for (int i = 0; i < alphabet.length; i++) {
            // Each character maps to its position, the inverse of alphabet, for reading digits
            // back.
            digitValues.put(alphabet[i], i);
        }
    }

    private RadixCodec() {
    }

    /** Appends value (at least 0) in the given radix, most significant digit first. */
    public static void appendDigits(StringBuilder out, int radix, int value) {
        // Recursion writes the higher digits first. Example: radix 16, value 300 recurses to 18,
        // then 1; it appends "1", then 18 % 16 = 2 gives "2", then 300 % 16 = 12 gives "C", so
        // "12C".
        if (value >= radix) {
            appendDigits(out, radix, value / radix);
        }
        out.append(alphabet[value % radix]);
    }
}
