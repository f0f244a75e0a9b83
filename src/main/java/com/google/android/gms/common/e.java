/*
 * Forwards the given array to fc's constructor; b returns whatever c.a produces.
 */
package com.google.android.gms.common;

final class e extends fc {
    e(final byte[] array) {
        super(array);
    }
    
    @Override
    protected final byte[] b() {
        return c.a("");
    }
}
