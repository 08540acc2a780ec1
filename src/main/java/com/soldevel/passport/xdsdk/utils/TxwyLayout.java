package com.soldevel.passport.xdsdk.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes of a design made for one screen to the device's screen: widths by the long
 * side, heights and fonts by the short side.
 */
public enum TxwyLayout {
    L1080P(1920, 1080);

    private final int designLong;
    private final int designShort;

    TxwyLayout(int designLong, int designShort) {
        this.designLong = designLong;
        this.designShort = designShort;
    }

    private static DisplayMetrics metrics() {
        // The system display metrics, not those of any window.
        return Resources.getSystem().getDisplayMetrics();
    }

    public int w(int size) {
        DisplayMetrics dm = metrics();
        // Integer math that multiplies before it divides, so small sizes don't round to 0. The
        // result still truncates: w(39) on 1280 px gives 26.
        return size * Math.max(dm.widthPixels, dm.heightPixels) / designLong;
    }

    public int h(int size) {
        DisplayMetrics dm = metrics();
        return size * Math.min(dm.widthPixels, dm.heightPixels) / designShort;
    }

    /**
     * Float math, so font sizes are not truncated.
     */
    public float getFontSize(float size) {
        DisplayMetrics dm = metrics();
        return size * Math.min(dm.widthPixels, dm.heightPixels) / designShort;
    }
}
