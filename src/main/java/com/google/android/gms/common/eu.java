/*
 * Subclass of fc that passes its byte array to fc's constructor and overrides b() to return the
 * result of c.a.
 */
package com.google.android.gms.common;

final class eu
    extends fc {

	eu(byte[] bytes) {
		super(bytes);
	}

	@Override
	protected final byte[] b() {
		return c.a("");
	}
}
