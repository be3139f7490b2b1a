/*
 * Hash key that pairs an owner with an int index. Equal keys need the same concrete class, equal
 * owners and the same index.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class StyleKey {

	StyleKey(GlyfCompiler owner, int displayLevel) {
		this.owner = owner;
		index = displayLevel;
	}

	@Override
	public final boolean equals(Object obj) {
		if (CollectionUtil.referenceEquals(null, obj))
			return false;
		if (CollectionUtil.referenceEquals(this, obj))
			return true;
		if (obj.getClass() != getClass())
			return false;
		return sameKey((StyleKey) obj);

	}

	@Override
	public final int hashCode() {
		// The owner hash times 397, XORed with the index, so keys that differ only in index hash
		// apart.
		int num = owner.hashCode();
		num *= 397;
		return num ^ index;
	}

	private boolean sameKey(StyleKey other) {
		return owner.equals(other.owner) && index == other.index;
	}

	private GlyfCompiler owner;
	private int index;
}
