package com.google.android.gms.common;

import java.lang.ref.WeakReference;

abstract class fc extends c {

    private WeakReference a;

    private static final WeakReference b = new WeakReference((byte[]) null);

    fc(byte[] bytes) {
        super(bytes);

        this.a = b;
    }

    protected abstract byte[] b();

    // Builds the bytes on demand and holds them only weakly, rebuilding once they are collected.
    @Override
    final byte[] a() {
        synchronized (this) {
            byte[] cached = (byte[]) this.a.get();
            if (cached == null) {
                cached = b();
                a = new WeakReference(cached);
            }
            return cached;
        }
    }
}
