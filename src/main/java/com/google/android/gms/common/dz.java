/*
 * Same shape: constructor forwards the array to fc, and b returns c.a's result.
 */
package com.google.android.gms.common;

final class dz extends fc {
    dz(final byte[] array) {
        super(array);
    }
    
    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
