package com.google.android.gms.common;

import java.nio.charset.StandardCharsets;

// Base of the byte holders in this package: each subclass gives its bytes through a().
abstract class c {
    c(byte[] bytes) {
    }

    abstract byte[] a();

    static byte[] a(String text) {
        // One byte per char; any char above U+00FF becomes '?' (0x3F).
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }
}
