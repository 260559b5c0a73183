// Stand-in for Crashlytics (com.crashlytics.android, a crash-reporting service of the Fabric SDK), which no
// package registry serves. Reports go only to the device log; nothing is sent anywhere.
package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Crash-report kit. The static calls do nothing until an enabled instance has been started with
 * Fabric.with; after that, logException writes the exception and the keys set so far to the log.
 */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private final boolean disabled;
    private final Map<String, String> keys = new LinkedHashMap<>();

    private Crashlytics(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Custom keys sent along with later reports.
     */
    public synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<>(keys);
    }

    private static Crashlytics started() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        return kit == null || kit.disabled ? null : kit;
    }

    public static void setString(String key, String value) {
        Crashlytics kit = started();
        if (kit != null) {
            synchronized (kit) {
                kit.keys.put(key, value);
            }
        }
    }

    public static void logException(Throwable throwable) {
        Crashlytics kit = started();
        if (kit != null) {
            Log.e(TAG, "non-fatal exception, keys " + kit.getKeys(), throwable);
        }
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(disabled);
        }
    }
}
