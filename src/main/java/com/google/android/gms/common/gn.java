/*
 * Hands its byte array to fc and overrides b() to return c.a's result, which never uses those
 * bytes.
 */
package com.google.android.gms.common;

final class gn extends fc {
    gn(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
