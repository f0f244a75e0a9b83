/*
 * Subclass of fc that forwards its byte array to fc and takes b()'s bytes from c.a.
 */
package com.google.android.gms.common;

final class dg extends fc {

    dg(byte[] bb) {
        super(bb);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
