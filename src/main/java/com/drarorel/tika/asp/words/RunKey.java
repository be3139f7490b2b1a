/*
 * Lets a run format act as a hash key. Equality defers to sameFormatAs, and the hash mixes the
 * language, the font cache key and the size.
 */
package com.drarorel.tika.asp.words;


final class RunKey {

	public RunKey(LayoutRunFormat source) {
		this.source = source;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (!com.drarorel.tika.asp.words.internal.NodeUtils.isSameType(this, obj)) {
			return false;
		}

		RunKey rfv = (RunKey) obj;
		return source.sameFormatAs(rfv.source);
	}

	@Override
	public final int hashCode() {
		// Keys that compare equal must agree on these three values, or they would hash apart.
		int h = source.getLanguage().hashCode();
		h ^= source.getResolvedFont().getFont().getCacheKey()
				.hashCode();

		h ^= Float.floatToIntBits(source.getResolvedFont().getSize());

		return h;
	}

	private LayoutRunFormat source;
}
