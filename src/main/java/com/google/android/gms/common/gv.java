/*
 * Specializes fc, passing the constructor's byte array up and answering b() with c.a's result.
 */
package com.google.android.gms.common;

final class gv extends fc {
    gv(final byte[] array) {
        super(array);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
