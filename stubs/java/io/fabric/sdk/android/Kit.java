// Stand-in for Fabric's io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry):
// a component that Fabric.with starts with the application context.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    private Context context;

    /** Called by Fabric.with (or by the kit that holds this one); keeps the application context. */
    public void start(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        onStart(this.context);
    }

    public Context getContext() {
        return context;
    }

    /** The kit's own start-up work. */
    protected abstract void onStart(Context context);
}
