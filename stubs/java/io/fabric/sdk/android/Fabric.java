// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry):
// holds the kits the app hands to with() and starts each of them once.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * Starts the given kits with the context. Only the first call starts anything; later calls
     * return the instance made by the first.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            List<Kit> list = new ArrayList<>();
            if (kits != null) {
                Collections.addAll(list, kits);
            }
            singleton = new Fabric(context, list);
            // Kits start here on the calling thread, one after another; Fabric initializes kits on
            // background threads.
            for (Kit kit : list) {
                kit.start(context);
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public Context getContext() {
        return context;
    }

    public List<Kit> getKits() {
        return Collections.unmodifiableList(kits);
    }
}
