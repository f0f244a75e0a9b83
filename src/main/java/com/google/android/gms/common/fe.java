/*
 * Supplies, through b(), the bytes fc.a() builds lazily and rebuilds once its weak copy is
 * collected.
 */
package com.google.android.gms.common;

final class fe extends fc {

    fe(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
