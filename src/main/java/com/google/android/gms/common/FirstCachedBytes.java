/*
 * Extends WeakCachedBytes, passing the given array to its constructor and overriding createBytes
 * to return a string literal converted by StringBytes.toBytes.
 */
package com.google.android.gms.common;

final class FirstCachedBytes extends WeakCachedBytes {
    FirstCachedBytes(byte[] array) {
        super(array);
    }

    @Override
    protected final byte[] createBytes() {
        return StringBytes.toBytes("");
    }
}
