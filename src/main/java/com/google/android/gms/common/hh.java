/*
 * Forwards its byte array to fc and answers b from c.a on a fixed literal.
 */
package com.google.android.gms.common;

final class hh extends fc {
    hh(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
