package com.drarorel.tika.asp.words;

/**
 * Represents the absence of shading.
 */
class NoShading extends FormatSource {
	/**
	 * Creates a copy of the object.
	 *
	 * @return A copy.
	 */
	@Override
	final FormatSource copy() {
		// There is no state to copy, so a fresh instance is equivalent.
		return new NoShading();
	}

	/**
	 * Gets the shading color; always no color.
	 *
	 * @param context The current draw context.
	 * @return The color.
	 */
	@Override
	final com.drarorel.tika.asp.words.internal.Color2 resolveColor(RenderContext2 context) {
		return com.drarorel.tika.asp.words.internal.Color2.EMPTY;
	}

	/**
	 * Gets the fill kind.
	 *
	 * @return The fill kind.
	 */
	@Override
	final int getFillType() {
		// Fill kind 3 identifies the absence of shading.
		return 3;
	}

	/**
	 * Gets whether shading is on; always false.
	 */
	@Override
	public final boolean getOn() {
		return false;
	}

	/**
	 * Gets the shading applied to the object; always null.
	 *
	 * @param context The current draw context.
	 */
	@Override
	public final Shading createShading(RenderContext2 context) {
		// Callers get null rather than an empty shading object.
		return null;
	}
}
