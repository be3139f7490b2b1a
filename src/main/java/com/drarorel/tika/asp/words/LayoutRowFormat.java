/*
 * Holds the layout properties of one table row and interns instances with equal content per
 * layout. Callers set values through setters that each call checkNotFrozen first. normalize then
 * looks the instance up in the owner's rowFormatCache. equals and addHashFields together define
 * the content used for that lookup, so they must list the same values. keepNext is never read
 * directly: it is seen only through isKeepNextAlone, both in comparison and in hashing.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class LayoutRowFormat extends PropertiesBase {
	LayoutRowFormat(final LayoutPropertyPools owner) {
		super(owner);
	}

	/**
	 * Equal instances must also have equal hash codes. Comparing hashCode first rejects most
	 * mismatches before the field-by-field check.
	 */
	@Override
	public final boolean equals(final Object obj) {
		// The cheap tests run first: identity, then isEquivalent, then the hash. The
		// field-by-field comparison runs only when all three pass.
		if(obj == this) {
			return true;
		} else if(!this.isEquivalent(obj)) {
			return false;
		} else if(this.hashCode() != obj.hashCode()) {
			return false;
		} else {
			final LayoutRowFormat other;
			// keepNext only counts through isKeepNextAlone, which is false whenever keepTogether
			// is set. Rows that differ only in keepNext under keepTogether therefore compare
			// equal.
			if((this.heightRule == (other = (LayoutRowFormat)obj).heightRule) && (this.rowWidth == other.rowWidth) && (this.keepTogether == other.keepTogether) && (this.isKeepNextAlone() == other.isKeepNextAlone()) && (this.cellSpacing == other.cellSpacing) && (this.alignment == other.alignment) && (this.leftIndent == other.leftIndent) && (this.rightIndent == other.rightIndent) && (this.firstLineIndent == other.firstLineIndent) && NodeUtils.areEqual(this.getBorders(), other.getBorders()) && (this.hidden == other.hidden)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	/**
	 * Must cover exactly the fields compared in equals, through the same isKeepNextAlone view, or
	 * equal instances could hash differently.
	 */
	@Override
	protected final void addHashFields() {
		this.addHashInt(this.heightRule);
		this.addHashInt(this.rowWidth);
		this.addHashBoolean(this.keepTogether);
		this.addHashBoolean(this.isKeepNextAlone());
		this.addHashInt(this.cellSpacing);
		this.addHashInt(this.alignment);
		this.addHashInt(this.leftIndent);
		this.addHashInt(this.rightIndent);
		this.addHashInt(this.firstLineIndent);
		this.addHashBoolean(this.hidden);
		this.addHashObject(this.getBorders());
	}

	final int getHeightRule() {
		return this.heightRule;
	}

	final void setHeightRule(final int value) {
		// Every setter checks frozen state first. Changing an instance that normalize has already
		// stored would change its hash while it is a key in rowFormatCache.
		this.checkNotFrozen();
		this.heightRule = value;
	}

	final int getRowWidth() {
		return this.rowWidth;
	}

	final void setRowWidth(final int value) {
		this.checkNotFrozen();
		this.rowWidth = value;
	}

	final boolean isKeepTogether() {
		return this.keepTogether;
	}

	final void setKeepTogether(final boolean value) {
		this.checkNotFrozen();
		this.keepTogether = value;
	}

	/**
	 * Example: keepNext true with keepTogether false gives true. With keepTogether true it gives
	 * false, whatever keepNext is.
	 */
	final boolean isKeepNextAlone() {
		return (this.keepNext) & !(this.keepTogether);
	}

	final void setKeepNext(final boolean value) {
		this.checkNotFrozen();
		this.keepNext = value;
	}

	final int getCellSpacing() {
		return this.cellSpacing;
	}

	final void setCellSpacing(final int value) {
		this.checkNotFrozen();
		this.cellSpacing = value;
	}

	final int getAlignment() {
		return this.alignment;
	}

	final void setAlignment(final int value) {
		this.checkNotFrozen();
		this.alignment = value;
	}

	final int getLeftIndent() {
		return this.leftIndent;
	}

	final void setLeftIndent(final int value) {
		this.checkNotFrozen();
		this.leftIndent = value;
	}

	final int getRightIndent() {
		return this.rightIndent;
	}

	final void setRightIndent(final int value) {
		this.checkNotFrozen();
		this.rightIndent = value;
	}

	final int getFirstLineIndent() {
		return this.firstLineIndent;
	}

	final void setFirstLineIndent(final int value) {
		this.checkNotFrozen();
		this.firstLineIndent = value;
	}

	/**
	 * Never returns null. A null field is replaced by a new Borders for this owner, while an
	 * instance whose borders were never set keeps the shared default.
	 */
	final Borders getBorders() {
		// equals and addHashFields go through this getter. Comparing or hashing a row whose
		// borders field is null therefore fills the field as a side effect.
		if(this.borders == null) this.borders = new Borders(this.getOwner(), false);
			return this.borders;
	}

	final void setBorders(final Borders value) {
		this.checkNotFrozen();
		this.borders = value;
	}

	final boolean isHidden() {
		return this.hidden;
	}

	final void isHidden(final boolean value) {
		this.checkNotFrozen();
		this.hidden = value;
	}

	// Returns the shared instance equal to the given properties from the owner's cache.
	static LayoutRowFormat normalize(LayoutRowFormat props) {
		// Null input yields a fresh instance with no owner. Instances with no owner, and frozen
		// ones, are returned without consulting the cache.
		if (props == null) props = new LayoutRowFormat((LayoutPropertyPools) null);
		if (null == props.getOwner()) return props;
		else if(props.isFrozen()) return props;
		else {
			LayoutRowFormat cached;
			// The first unfrozen instance stored becomes the one returned for every later equal
			// instance with the same owner.
			if((cached = NodeUtils.getCached(props.getOwner().rowFormatCache, props)) == null) {
				cached = props;
				NodeUtils.putCached(props.getOwner().rowFormatCache, props, cached);
			}
			return cached;
		}
	}
	/**
	 * Starts as the shared DEFAULT_BORDERS, whose owner is null. getBorders hands that instance
	 * back unchanged.
	 */
	private Borders borders = DEFAULT_BORDERS;
	private int rightIndent = 0;
	private int firstLineIndent = 0;
	private int leftIndent = 0;
	private int alignment = DEFAULT_ALIGNMENT;
	private int cellSpacing = DEFAULT_CELL_SPACING;
	private boolean keepNext = DEFAULT_KEEP_NEXT;
	private boolean keepTogether = DEFAULT_KEEP_TOGETHER;
	private int rowWidth = 0;
	private int heightRule = 0;
	/**
	 * The only flag not seeded from PropertyCollection: it starts false.
	 */
	private boolean hidden;
	private static Borders DEFAULT_BORDERS = new Borders((LayoutPropertyPools)null, true);
	private static int DEFAULT_ALIGNMENT = ((Integer)PropertyCollection.getDefaultAttr(4010)).intValue();
	/**
	 * The stored default is multiplied by 50, so a default of 3 gives 150.
	 */
	private static int DEFAULT_CELL_SPACING = ((Integer)PropertyCollection.getDefaultAttr(4340)).intValue() * 50;
	/**
	 * keepNext and keepTogether both start from class-wide defaults, so the isKeepNextAlone value
	 * of a fresh row depends on both lookups.
	 */
	private static boolean DEFAULT_KEEP_NEXT = ((Boolean)PropertyCollection.getDefaultAttr(4360)).booleanValue();
	private static boolean DEFAULT_KEEP_TOGETHER = ((Boolean)PropertyCollection.getDefaultAttr(4040)).booleanValue();
	private static int UNUSED_DEFAULT = 0;
}
