/*
 * Supplies, through b(), the bytes that fc.a() builds on demand and rebuilds after collection.
 */
package com.google.android.gms.common;

final class f extends fc {

    f(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
