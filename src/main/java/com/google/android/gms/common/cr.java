/*
 * Subclass of fc that passes its constructor's byte array to fc and supplies b() from c.a.
 */
package com.google.android.gms.common;

final class cr extends fc {

    cr(byte[] bb) {
        super(bb);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
