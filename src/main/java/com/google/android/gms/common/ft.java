/*
 * Subclass of fc that hands its constructor bytes to fc and overrides b() with the bytes from c.a.
 */
package com.google.android.gms.common;

final class ft extends fc {
    ft(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
