/*
 * Forwards the constructor's bytes to the superclass, and b returns the byte array produced by
 * c.a.
 */
package com.google.android.gms.common;

final class jk extends fc {
    jk(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
