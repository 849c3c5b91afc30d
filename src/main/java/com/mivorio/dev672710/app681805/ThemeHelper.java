/*
 * Chooses the theme for every screen; it always returns the unpinned no-image style, whatever the
 * context.
 */
package com.mivorio.dev672710.app681805;

import android.content.Context;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * The app's theme: one of the four DetailOverrides styles. Detail screens swap an unpinned
     * style for its pinned variant themselves.
     */
    public static int getThemeId(Context context) {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }
}
