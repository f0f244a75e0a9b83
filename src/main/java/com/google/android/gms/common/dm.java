/*
 * Passes its bytes to the superclass and overrides b with c.a's result.
 */
package com.google.android.gms.common;

final class dm extends fc {
    dm(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
