/*
 * Holds one border's settings (width, line style, colour style, spacing, shadow, frame and enabled
 * flag) as a value object whose hash and equality come from those fields. Setters work only until
 * the first hashCode call freezes the instance. After that, intern lets instances with the same
 * owner share one frozen copy through the owner's valueCache. create builds and interns a value,
 * copy makes a fresh mutable duplicate, and measure turns the settings into an integer extent.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;

final class BorderSpec2 extends HashedValue {
	BorderSpec2(Owner owner, boolean frozen) {
		super(owner);
	}

	/**
	 * Equality goes through sameHash, which calls hashCode on both sides, so comparing two
	 * instances freezes both; a matching hash is only a pre-check, and all seven fields are then
	 * compared.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!sameHash(obj)) {
			return false;
		}

		BorderSpec2 peer = (BorderSpec2) obj;
		return this.width == peer.width && this.lineStyle == peer.lineStyle
				&& CollectionUtil.areEqual(this.style, peer.style) && this.shadow == peer.shadow
				&& this.frame == peer.frame && this.spacing == peer.spacing && this.enabled == peer.enabled;
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	@Override
	protected final void hashFields() {

		// Each field feeds the hash in this fixed order; equals compares the same seven fields,
		// and the two sets must stay in step or equal values could hash apart.
		hashBoolean(this.shadow);
		hashBoolean(this.frame);
		hashBoolean(this.enabled);
		hashStyle(this.style);
		hashInt(this.lineStyle);
		hashFloat(this.width);
		hashFloat(this.spacing);
	}

	final ColorValue getStyle() {

		return style;
	}

	final void setStyle(ColorValue ss) {
		ensureMutable();
		// Only the normalized form of ss is stored, so equals and the hash both see the normalized
		// value.
		this.style = ss.normalized();
	}

	final int getLineStyle() {

		return lineStyle;
	}

	final void setLineStyle(int value) {
		ensureMutable();
		this.lineStyle = value;
	}

	final float getWidth() {

		return width;
	}

	final void setWidth(float value) {
		ensureMutable();
		this.width = value;
	}

	final boolean isShadow() {

		return shadow;
	}

	final void setShadow(boolean value) {
		ensureMutable();
		this.shadow = value;
	}

	final boolean isFrame() {
		return frame;
	}

	final void setFrame(boolean value) {
		ensureMutable();
		this.frame = value;
	}

	final float getSpacing() {

		return spacing;
	}

	final void setSpacing(float value) {
		ensureMutable();
		this.spacing = value;
	}

	final boolean isEnabled() {

		return enabled;
	}

	final void setEnabled(boolean value) {
		ensureMutable();
		this.enabled = value;
	}

	final boolean isVisible() {

		return Border.isDrawable(lineStyle, width, spacing);
	}

	/**
	 * Invisible borders measure 0. Otherwise the rounded line extent is doubled for a shadow and
	 * the rounded spacing is added: an extent rounding to 3 with a shadow and a spacing rounding
	 * to 1 gives 3*2+1 = 7.
	 */
	final int measure() {
		if (isVisible()) {
			int result = CollectionUtil.roundToInt(computeOffset());
			if (shadow) {
				result *= 2;
			}
			result += CollectionUtil.roundToInt(spacing);
			return result;
		}
		return 0;
	}
	
	static int getDefaultSpacing() {
		return defaultSpacing;
	}


	// Returns the owner's shared instance equal to src, registering src if none exists yet.
	static BorderSpec2 intern(BorderSpec2 src) {
		if (src == null)
			throw new IllegalArgumentException("src");

		// Unowned values have no cache to share through, and frozen ones are returned as they are.
		if (src.getOwner() == null || src.isFrozen())
			return src;

		BorderSpec2 result = CollectionUtil.tryGet(src.getOwner().valueCache, src);
		if (result == null) {
			result = src;
			CollectionUtil.put(src.getOwner().valueCache, src, result);
		}
		return result;
	}

	static BorderSpec2 copy(BorderSpec2 src) {
		if (src == null) {
			// A null source yields a blank, unowned, mutable instance.
			return new BorderSpec2(null, false);
		}
		// The copy is filled through the setters while it is still unfrozen, so callers can keep
		// editing it.
		BorderSpec2 result = new BorderSpec2(src.getOwner(), false);
		result.setStyle(src.style);
		result.setWidth(src.width);
		result.setLineStyle(src.lineStyle);
		result.setShadow(src.shadow);
		result.setFrame(src.frame);
		result.setSpacing(src.spacing);
		result.setEnabled(src.enabled);
		return result;
	}
	
	static BorderSpec2 create(Owner owner, float width, int lineStyle, ColorValue style, float spacing, boolean shadow,
			boolean frame) {

		// enabled is not a parameter, so a created value keeps the field default of false.
		BorderSpec2 result = new BorderSpec2(owner, false);
		result.setWidth(width);
		result.setLineStyle(lineStyle);
		result.setStyle(style);
		result.setSpacing(spacing);
		result.setShadow(shadow);
		result.setFrame(frame);
		return BorderSpec2.intern(result);
	}

	private float computeOffset() {
		return Border.computeExtent(lineStyle, width);
	}

	private ColorValue style = ColorValue.BLACK_KEY;

	private int lineStyle = 0;

	private float width;

	private boolean shadow;
	private boolean frame;
	private float spacing;
	private boolean enabled;

	private static int defaultSpacing = CollectionUtil.roundToInt(1.45);
	static BorderSpec2 NIL;

	static BorderSpec2 DEFAULT;
	static {
		// Both constants are unowned, so intern returns them unchanged; setEnabled must run before
		// hashCode, which then freezes each constant so any later setter call throws.
		BorderSpec2.NIL = BorderSpec2.create(null, 0, 0, ColorValue.BLACK_KEY, 0, false, false);
		BorderSpec2.NIL.setEnabled(false);
		BorderSpec2.NIL.hashCode();

		BorderSpec2.DEFAULT = BorderSpec2.create(null, 0.1f, 1, ColorValue.BLACK_KEY, 0, false, false);
		BorderSpec2.DEFAULT.setEnabled(true);
		BorderSpec2.DEFAULT.hashCode();
	}
}
