/*
 * Keeps a static reference to the running Application, set in onCreate; getInstance returns null
 * before that.
 */
package com.mivorio.dev672710.app681805;

import android.app.Application;

/**
 * The app's Application; getInstance gives it to code that has no Context of its own.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;

    public static MivorioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
