/*
 * Hands its byte array to fc and overrides b with c.a's result for a fixed literal.
 */
package com.google.android.gms.common;

final class he extends fc {
    he(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b(){
        return c.a("");
    }
}
