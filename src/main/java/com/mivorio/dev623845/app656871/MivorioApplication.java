package com.mivorio.dev623845.app656871;

import android.app.Application;

/**
 * The application class; keeps the running instance for helpers that have no context of their
 * own.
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
