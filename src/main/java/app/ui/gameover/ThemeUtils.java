/*
 * Maps "winter" to 2 and "dark" to 3; any other name, including null, gives 1.
 */
package app.ui.gameover;

public final class ThemeUtils {

    public static int themeIdFor(String themeName) {
        if ("winter".equals(themeName)) {
            return 2;
        }
        if ("dark".equals(themeName)) {
            return 3;
        }
        return 1;
    }
}
