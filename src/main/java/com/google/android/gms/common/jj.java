/*
 * Passes its byte array up to the superclass; its b override returns whatever c.a yields for its
 * argument.
 */
package com.google.android.gms.common;

final class jj extends fc {
    jj(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
