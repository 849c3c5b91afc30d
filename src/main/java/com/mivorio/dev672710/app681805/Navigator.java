/*
 * Starts the given intent from the given activity, adding no flags or checks.
 */
package com.mivorio.dev672710.app681805;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {
    private Navigator() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
