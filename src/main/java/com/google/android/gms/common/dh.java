/*
 * Hands its bytes to the superclass; b returns whatever c.a yields.
 */
package com.google.android.gms.common;

final class dh extends fc {
    dh(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
