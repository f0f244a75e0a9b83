/*
 * Subclass of fc built from a byte array, whose b() override returns whatever c.a gives for its
 * string literal.
 */
package com.google.android.gms.common;

final class fu extends fc {
    fu(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
