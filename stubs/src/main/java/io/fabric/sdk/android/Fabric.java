// Stand-in for Fabric (its service is gone): with() accepts the kits and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    /**
     * Empty body, unlike Fabric, which initializes each kit.
     */
    public static void with(Context context, Kit... kits) {
    }
}
