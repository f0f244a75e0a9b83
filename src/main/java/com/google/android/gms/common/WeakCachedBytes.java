package com.google.android.gms.common;

// The readable name of fc: the bytes come from createBytes() and are weakly cached.
abstract class WeakCachedBytes extends fc {
    WeakCachedBytes(byte[] bytes) {
        super(bytes);
    }

    protected abstract byte[] createBytes();

    @Override
    protected final byte[] b() {
        // Runs createBytes() on every call; this class keeps no copy.
        return createBytes();
    }
}
