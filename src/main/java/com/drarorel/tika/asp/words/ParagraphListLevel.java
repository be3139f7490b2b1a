/*
 * Holds the five integer properties of one paragraph list level (id, level, alignment, trailing
 * character and numbering flags) as a value object tied to a LayoutPropertyPools owner. Every
 * setter goes through checkNotFrozen, and equality and hashing read exactly these five fields.
 * That lets normalize hand out one shared instance per distinct set of values through the owner's
 * listLevelCache. copy duplicates the values for the same owner without computing the hash
 * eagerly.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class ParagraphListLevel extends PropertiesBase {
	/**
	 * The instance initializer has already set id and level by now, so an eager hash reflects
	 * those defaults.
	 */
	public ParagraphListLevel(final LayoutPropertyPools owner, final boolean computeHash) {
		super(owner);
		if(computeHash) this.hashCode();
	}
	final int getId() {
		return this.id;
	}

	/**
	 * Every setter runs checkNotFrozen before it writes, because the fields it changes are the
	 * ones equals and addHashFields read, and a cached instance is looked up by them.
	 */
	final void setId(final int value) {
		this.checkNotFrozen();
		this.id = value;
	}

	final int getLevel() {
		return this.level;
	}
	final void setLevel(final int value) {
		this.checkNotFrozen();
		this.level = value;
	}

	final int getAlignment() {
		return this.alignment;
	}
	final void setAlignment(final int value) {
		this.checkNotFrozen();
		this.alignment = value;
	}
	final int getTrailingCharacter() {
		return this.trailingCharacter;
	}
	final void setTrailingCharacter(final int value) {
		this.checkNotFrozen();
		this.trailingCharacter = value;
	}
	final int getNumberingFlags() {
		return this.numberingFlags;
	}
	final void setNumberingFlags(final int value) {
		this.checkNotFrozen();
		this.numberingFlags = value;
	}
	@Override
	protected final void addHashFields() {
		this.addHashInt(this.id);
		this.addHashInt(this.level);
		this.addHashInt(this.alignment);
		this.addHashInt(this.trailingCharacter);
		this.addHashInt(this.numberingFlags);
	}
	/**
	 * Compares the same five fields that addHashFields feeds into the hash, so the two lists must
	 * change together.
	 */
	@Override
	public final boolean equals(final Object obj) {
		if(obj == this) return true;
		else if(!this.isEquivalent(obj)) return false;
		else {
			final ParagraphListLevel other;
			return (this.id == (other = (ParagraphListLevel)obj).id && this.level == other.level && this.alignment == other.alignment && this.trailingCharacter == other.trailingCharacter && this.numberingFlags == other.numberingFlags)?true:false;
		}
	}

	/**
	 * source must not be null. The result is built with computeHash false and its fields are
	 * assigned directly afterwards.
	 */
	static ParagraphListLevel copy(final ParagraphListLevel source) {
		final ParagraphListLevel result;
		(result = new ParagraphListLevel(source.getOwner(), false)).id = source.id;
		result.level = source.level;
		result.alignment = source.alignment;
		result.trailingCharacter = source.trailingCharacter;
		result.numberingFlags = source.numberingFlags;
		return result;
	}

	// Returns the shared instance equal to the given properties from the owner's cache.
	static ParagraphListLevel normalize(ParagraphListLevel props) {
		// Null input yields a fresh instance with no owner. Instances with no owner, and frozen
		// ones, bypass listLevelCache.
		if (props == null) props = new ParagraphListLevel(null, true);
		if (props.getOwner() == null) return props;
		else if(props.isFrozen()) return props;
		else {
			ParagraphListLevel cached;
			// The lookup matches on equals, so the first unfrozen instance stored with a given set
			// of five values becomes the one returned for every later equal instance with the same
			// owner.
			if((cached = NodeUtils.getCached(props.getOwner().listLevelCache, props)) == null) {
				cached = props;
				NodeUtils.putCached(props.getOwner().listLevelCache, props, cached);
			}
			return cached;
		}
	}
	private int id;
	private int level;
	private int alignment;
	private int trailingCharacter;
	private int numberingFlags;

	/**
	 * The defaults come from ParagraphAttrCollection.getDefaultAttr for keys 1120 and 1110, which
	 * ParagraphStyleWriter writes as the list and the level of w:numPr; both must be Integers, or
	 * class initialization fails on the cast.
	 */
	private static int DEFAULT_ID = ((Integer)ParagraphAttrCollection.getDefaultAttr(1120)).intValue();
	private static int UNUSED_FLAG;
	private static int DEFAULT_LEVEL = ((Integer)ParagraphAttrCollection.getDefaultAttr(1110)).intValue();
	{
		this.id = DEFAULT_ID;
		this.level = DEFAULT_LEVEL;
		this.alignment = 0;
		this.numberingFlags = 0;
	}

}
