/*
 * Passes its bytes to fc; b returns whatever c.a yields for a constant string.
 */
package com.google.android.gms.common;

final class hf extends fc {

    hf(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
