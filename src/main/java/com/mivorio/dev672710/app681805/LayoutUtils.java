/*
 * Reads two layout settings from boolean and integer resources, so they can differ by resource
 * qualifier.
 */
package com.mivorio.dev672710.app681805;

import android.content.Context;

/**
 * Layout settings kept in the app's resources (res/values/settings.xml).
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    public static boolean isAdaptiveColumns(Context context) {
        return context.getResources().getBoolean(R.bool.adaptive_columns);
    }

    public static int getReferenceWidth(Context context) {
        return context.getResources().getInteger(R.integer.reference_width);
    }
}
