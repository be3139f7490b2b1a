/*
 * Keeps the layout settings of a table row as a hashed value: margins, indent, alignment, cell
 * spacing, height rule, split and header flags, a hidden flag and a border. equals and hashFields
 * read the header flag only through isHeaderOnly and the border only through getBorder, so either
 * of them can allocate a border. Both also treat a header row that cannot split as no header row.
 * intern swaps an owned, unfrozen instance for the equal one in the owner's rowPropertiesCache.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class RowProperties3 extends HashedValue {
	// ---constructors---

	RowProperties3(final Owner context) {
		// Unlike the other hashed values here, this constructor takes no flag and never calls
		// hashCode.
		super(context);
	}

	// ---public overrides---

	@Override
	public final boolean equals(final Object obj) {
		if(obj == this)
			return true;
		if(!this.sameHash(obj))
			return false;
		// On top of sameHash, the hash codes are compared directly before any cast or field read.
		if(this.hashCode() != obj.hashCode())
			return false;
		final RowProperties3 that = (RowProperties3)obj;

		return
			this.heightRule == that.heightRule &&
			this.indent == that.indent &&
			this.cantSplit == that.cantSplit &&
			this.isHeaderOnly() == that.isHeaderOnly() &&
			this.cellSpacing == that.cellSpacing &&
			this.alignment == that.alignment &&
			this.topMargin == that.topMargin &&
			this.bottomMargin == that.bottomMargin &&
			this.rightMargin == that.rightMargin &&
			CollectionUtil.areEqual(this.getBorder(), that.getBorder()) &&
			this.hidden == that.hidden;
	}

	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	// ---protected overrides---

	@Override
	protected final void hashFields() {
		this.hashInt(this.heightRule);
		this.hashInt(this.indent);
		this.hashBoolean(this.cantSplit);
		this.hashBoolean(this.isHeaderOnly());
		this.hashInt(this.cellSpacing);
		this.hashInt(this.alignment);
		this.hashInt(this.topMargin);
		this.hashInt(this.bottomMargin);
		this.hashInt(this.rightMargin);
		this.hashBoolean(this.hidden);
		this.hashObject(this.getBorder());
	}

	// ---properties---

	final int getHeightRule() {
		return this.heightRule;
	}

	final void setHeightRule(final int value) {
		this.ensureMutable();
		this.heightRule = value;
	}

	final int getIndent() {
		return this.indent;
	}

	final void setIndent(final int value) {
		this.ensureMutable();
		this.indent = value;
	}

	final boolean isCantSplit() {
		return this.cantSplit;
	}

	final void setCantSplit(final boolean value) {
		this.ensureMutable();
		this.cantSplit = value;
	}

	// a header row only counts as such when the row may be split
	final boolean isHeaderOnly() {
		// Worked case: two rows with cantSplit true, one with headerRow true and one with it
		// false, both give false here and so compare equal and hash alike.
		return this.headerRow && !this.cantSplit;
	}

	final void setHeaderRow(final boolean value) {
		this.ensureMutable();
		this.headerRow = value;
	}

	final int getCellSpacing() {
		return this.cellSpacing;
	}

	final void setCellSpacing(final int value) {
		this.ensureMutable();
		this.cellSpacing = value;
	}

	final int getAlignment() {
		return this.alignment;
	}

	final void setAlignment(final int value) {
		this.ensureMutable();
		this.alignment = value;
	}

	final int getTopMargin() {
		return this.topMargin;
	}

	final void setTopMargin(final int value) {
		this.ensureMutable();
		this.topMargin = value;
	}

	final int getBottomMargin() {
		return this.bottomMargin;
	}

	final void setBottomMargin(final int value) {
		this.ensureMutable();
		this.bottomMargin = value;
	}

	final int getRightMargin() {
		return this.rightMargin;
	}

	final void setRightMargin(final int value) {
		this.ensureMutable();
		this.rightMargin = value;
	}

	final Border2 getBorder() {
		// border starts as the static defaultBorder, so this branch runs only after
		// setBorder(null); it then creates a border for the owner on the read, including reads
		// made by equals and hashFields.
		if(null == this.border)
			this.border = new Border2(this.getOwner(), false);
		return this.border;
	}

	final void setBorder(final Border2 value) {
		this.ensureMutable();
		this.border = value;
	}

	final boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Despite the is prefix, this overload writes hidden, after the ensureMutable check.
	 */
	final void isHidden(final boolean value) {
		this.ensureMutable();
		this.hidden = value;
	}

	// ---factory methods---

	// returns the owner's shared instance equal to props, registering props if none exists yet
	static RowProperties3 intern(RowProperties3 props) {
		// A null argument becomes a new ownerless instance, which the next check returns without
		// touching any cache.
		if(null == props)
			props = new RowProperties3(null);

		if(null == props.getOwner())
			return props;

		if(props.isFrozen())
			return props;

		// On a miss props itself is stored as key and value, so of several equal instances from
		// one owner, the first interned is what each later call returns.
		RowProperties3 instance = CollectionUtil.lookup(props.getOwner().rowPropertiesCache, props);
		if(null == instance)
			CollectionUtil.store(props.getOwner().rowPropertiesCache, props, instance = props);
		return instance;
	}

	// ---private fields---

	private Border2 border = defaultBorder;
	/**
	 * These initializers read the static defaults declared below; Java runs static initializers
	 * when the class loads, before any instance exists, so their place after these fields does not
	 * matter.
	 */
	private int topMargin = 0;
	private int rightMargin = 0;
	private int bottomMargin = 0;
	private int alignment = defaultAlignment;
	private int cellSpacing = defaultCellSpacing;
	private boolean headerRow = defaultHeaderRow;
	private boolean cantSplit = defaultCantSplit;
	private int indent = 0;
	private int heightRule = 0;
	private boolean hidden;

	// ---private static fields---
	private static Border2 defaultBorder = new Border2(null, true);
	private static int defaultAlignment = (Integer) PropertyCollection.getDefaultValue(4010);
	/**
	 * The stored default is multiplied by 50 when the class loads, so a stored 2 would give a
	 * cellSpacing default of 100.
	 */
	private static int defaultCellSpacing = (Integer) PropertyCollection.getDefaultValue(4340) * 50;
	/**
	 * These casts unbox the defaults, so each getDefaultValue call must return a non-null value of
	 * the cast type or loading the class fails.
	 */
	private static boolean defaultHeaderRow = (Boolean) PropertyCollection.getDefaultValue(4360);
	private static boolean defaultCantSplit = (Boolean) PropertyCollection.getDefaultValue(4040);

	@SuppressWarnings("unused") private static int reserved = 0;

}
