/*
 * Forwards its bytes to the superclass; b returns the value c.a gives.
 */
package com.google.android.gms.common;

final class dn extends fc {
    dn(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
