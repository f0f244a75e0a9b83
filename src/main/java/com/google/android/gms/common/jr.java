/*
 * Subclass of fc that hands its constructor bytes to the superclass and overrides b with a
 * constant-argument call to c.a.
 */
package com.google.android.gms.common;

final class jr extends fc {
    jr(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
