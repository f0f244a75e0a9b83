/*
 * Hands its byte array to fc and overrides b() to delegate to c.a.
 */
package com.google.android.gms.common;

final class fq extends fc {
    fq(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
