/*
 * Immutable pair of ints, compared and hashed by both values so it can serve as a hash key.
 */
package com.brimelio.cuaderno.database;

final class IntPair {

	private final int first, second;


	public IntPair(Integer first, Integer second) {
		this.first = first.intValue();
		this.second = second.intValue();
	}


	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (!(obj instanceof IntPair)) {
			return false;
		}

		final IntPair other = (IntPair) obj;

		return first == other.first && second == other.second;
	}


	@Override
	public final int hashCode() {
		// Example: (1, 2) hashes to 31 + 2 = 33, the same as (0, 33); equals still tells the two
		// apart.
		return 31 * first + second;
	}

}
