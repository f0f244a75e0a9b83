/*
 * Subclass of fc that hands its byte array to the fc constructor and overrides b() to return what
 * c.a gives.
 */
package com.google.android.gms.common;

final class cs extends fc {

    cs(byte[] bb) {
        super(bb);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
