// Stand-in for the Fabric SDK: sets up no kit and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    // The first call creates the instance; later calls return the same one, as with the real SDK.
    public static synchronized Fabric with(Context context, Kit... kits) {
        // Context and kits are ignored here, while the real SDK starts each kit.
        if (singleton == null) {
            singleton = new Fabric();
        }
        return singleton;
    }
}
