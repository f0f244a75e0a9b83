/*
 * Passes its byte array up to fc and overrides b to return c.a's result.
 */
package com.google.android.gms.common;

final class dy extends fc {
    dy(final byte[] array) {
        super(array);
    }
    
    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
