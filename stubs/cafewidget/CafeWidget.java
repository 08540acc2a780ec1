/*
 * Stand-in for the game community's floating widget, which can't be had here: it only keeps
 * whether the widget is shown.
 */
package cafewidget;

public class CafeWidget {
    private static boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    public static void setShowing(boolean show) {
        showing = show;
    }
}
