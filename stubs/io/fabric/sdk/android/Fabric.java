// Stand-in for Fabric (io.fabric.sdk.android, the Fabric/Crashlytics SDK), which no package registry
// serves. It only records the kits the app hands it; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the kits started for the app. with() replaces the kits of an earlier call.
 */
public class Fabric {
    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(Collections.unmodifiableList(new ArrayList<>(Arrays.asList(kits))));
        return singleton;
    }

    /**
     * The first started kit of the given type, or null when Fabric.with has not been given one.
     */
    public static <T extends Kit> T getKit(Class<T> type) {
        if (singleton == null) {
            return null;
        }
        for (Kit kit : singleton.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
