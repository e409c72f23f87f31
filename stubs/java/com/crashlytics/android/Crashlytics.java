// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics SDK, not served by any registry):
// the kit handed to Fabric.with; starting it starts the CrashlyticsCore it was built with.
package com.crashlytics.android;

import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public CrashlyticsCore getCore() {
        return core;
    }

    @Override
    protected void onStart(Context context) {
        core.start(context);
    }

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            // Wraps only a core, whereas the SDK's Crashlytics kit also groups the Answers and
            // Beta kits.
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
