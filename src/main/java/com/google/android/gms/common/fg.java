/*
 * Supplies, through b(), the bytes that fc.a() creates on first use and again after collection.
 */
package com.google.android.gms.common;

final class fg extends fc {

    fg(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
