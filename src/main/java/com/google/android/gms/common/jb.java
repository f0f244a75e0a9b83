/*
 * Hands the given bytes to the superclass constructor and overrides b to return the array from
 * c.a.
 */
package com.google.android.gms.common;

final class jb extends fc {
    jb(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
