/*
 * Specializes fc: the constructor hands its byte array to fc, and b() supplies bytes from c.a.
 */
package com.google.android.gms.common;

final class gt extends fc {
    gt(final byte[] array) {
        super(array);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
