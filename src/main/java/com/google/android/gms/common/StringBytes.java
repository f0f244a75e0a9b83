package com.google.android.gms.common;

// The readable name of c.a(String).
final class StringBytes {
    private StringBytes() {
    }

    static byte[] toBytes(String text) {
        // Same bytes as c.a(String): ISO-8859-1, one byte per character.
        return c.a(text);
    }
}
