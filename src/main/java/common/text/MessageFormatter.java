/*
 * Builds short strings with plain concatenation, so a null part appears as the text "null" and an
 * int value in its decimal form.
 */
package common.text;

/**
 * Joins message parts without String.format.
 */
public class MessageFormatter {
    public static String format(String prefix, int value) {
        return prefix + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
