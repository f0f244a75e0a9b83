/*
 * Specializes fc; its array goes to the fc constructor, and b() delegates to c.a.
 */
package com.google.android.gms.common;

final class gw extends fc {
    gw(final byte[] array) {
        super(array);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
