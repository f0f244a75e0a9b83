/*
 * Hands its byte array to the superclass constructor and overrides b to return what c.a gives for
 * a literal.
 */
package com.google.android.gms.common;

final class hi extends fc {
	hi(byte[] signature) {
		super(signature);
	}

	@Override
	protected final byte[] b() {
		return c.a("");
	}
}
