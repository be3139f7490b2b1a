/*
 * Stores paragraph-level settings in two ways: scalar values sit in an integer-keyed property
 * store, and compound settings such as borders, table properties, style, numbering and list format
 * sit in their own fields. Each typed getter casts what getProperty returns for its fixed id, and
 * each setter boxes its argument into that same id. setOwner fills in the settings this table
 * lacks from a SectionProperties. deepClone produces an independent copy by replacing every set
 * field with its own copy.
 */
package com.drarorel.tika.asp.words;

/** <p>结构定义</p>
  <p>用于描述 word 段落信息</p>*/
final class VheaTable extends BaseNode implements Cloneable {
	VheaTable() {
		// Field initializers run before this body, so propertyStore already exists here; every new
		// table starts with the one shared static default as its store head.
		propertyStore.setHead(defaultValue);
	}

	final VheaTable deepClone()
	{
		// The shallow clone still shares every object field with this table, so each non-null one
		// is replaced by its own copy below.
		VheaTable l = (VheaTable)memberwiseClone();
		if (propertyStore != null)
			l.propertyStore = propertyStore.clone2();
		if (listFormat != null)
			l.listFormat = listFormat.copy();
		if (borders != null)
			l.borders = borders.deepCopy();
		if (tableProps != null)
			l.tableProps = tableProps.copy();
		if (style != null)
			l.style = style.copy();
		if (numbering != null)
			l.numbering = numbering.copy();
		if (hasExtensions())
			l.setExtensions(copyExtensions());
		return l;
	}

	final void copyPropertiesFrom(VheaTable l) {
		// Copies no entries: the head of this store is replaced by a StyleRef built on the other
		// table's store, in place of the shared default.
		propertyStore.setHead(new StyleRef(l.propertyStore));
	}

	/**
	 * Shared by every table as its initial store head, so it is not per-instance state.
	 */
	private static ListNode defaultValue = new StyleRef(DefaultSettings.getInstance());

	private void setProperty(int i, Object o)
	{
		propertyStore.setItem(i, o);
	}

	private Object getProperty(int i) {
		return propertyStore.getItem(i);
	}

	final Object getRawProperty(int i) {
		return propertyStore.getRawItem(i);
	}

	final boolean hasProperty(int i) {
		return propertyStore.hasItem(i);
	}

	final void remove(int propertyId) {
		propertyStore.remove(propertyId);
	}

	private NodeArrayList propertyStore = new PropertyMap();

	private ShallowCopyable tableProps;

	private ListFormatting borders;

	private Scene3D style;

	private Shape3DProperties numbering;

	private Measure listFormat;

	final ListFormatting getBorders() {
		if (borders == null)
			borders = new ListFormatting();
		return borders;
	}

	final void setBorders(ListFormatting borders) {
		this.borders = borders;
	}

	final ShallowCopyable getTableProps()
	{
		if (tableProps == null)
			tableProps = new NoAutoFit();
		return tableProps;
	}

	final void setTableProps(ShallowCopyable tableProps)
	{
		this.tableProps = tableProps;
	}

	final Scene3D getStyle() {
		return style;
	}

	final void setStyle(Scene3D style) {
		this.style = style;
	}

	final Shape3DProperties getNumbering() {
		return numbering;
	}

	final void setNumbering(Shape3DProperties numbering) {
		this.numbering = numbering;
	}

	final boolean hasIndentFlags() {
		// Ids 16 to 19 are the hanging, left, first-line and right indents used by the setters
		// below.
		return hasProperty(0x10) || hasProperty(17) || hasProperty(18) || hasProperty(19);
	}

	final int getRightIndent() {
		// Unboxing throws NullPointerException if getProperty yields null for the id; the same
		// holds for every primitive getter in this class.
		return ((Integer)getProperty(19));
	}

	final void setRightIndent(int i) {
		setProperty(19, i);
	}

	final int getLeftIndent() {
		return ((Integer)getProperty(17));
	}

	final void setLeftIndent(int i) {
		setProperty(17, i);
	}

	final int getFirstLineIndent()
	{
		return ((Integer)getProperty(18));
	}

	final void setFirstLineIndent(int i) {
		setProperty(18, i);
	}


	final int getHangingIndent()
	{
		return ((Integer)getProperty(16));
	}

	final void setHangingIndent(int i) {
		setProperty(16, i);
	}

	final int getStyleId() {
		return ((Integer)getProperty(0));
	}

	final void setStyleId(int i) {
		setProperty(0, i);
	}

	final boolean isKeepTogether() {
		return ((Boolean)getProperty(1));
	}

	final void setKeepTogether(boolean z) {
		setProperty(1, z);
	}

	final void setSuppressed(boolean z) {
		setProperty(15, z);
	}

	final void setVisible(boolean z) {
		setProperty(5, z);
	}

	final void setLocked(boolean z) {
		setProperty(6, z);
	}

	final int getLineSpacing() {
		return ((Integer)getProperty(11));
	}

	final void setLineSpacing(int i) {
		setProperty(11, i);
	}

	final int getColumnNumber() {
		return ((Integer)getProperty(3));
	}

	final void setColumnNumber(int i) {
		// Values of zero or below are stored as 1, so 0 or -3 become 1 while 4 stays 4.
		setProperty(3, i <= 0 ? 1 : i);
	}

	final Angle getPreferredWidth() {
		return (Angle)getProperty(8);
	}

	final void setPreferredWidth(Angle k) {
		setProperty(8, k);
	}

	final boolean isAutoFit() {
		return ((Boolean)getProperty(9));
	}

	final void setAutoFit(boolean z) {
		setProperty(9, z);
	}

	final int getSpaceBefore() {
		return ((Integer)getProperty(4));
	}

	final void setSpaceBefore(int i) {
		setProperty(4, i);
	}

	final int getSpaceAfter() {
		return ((Integer)getProperty(10));
	}

	final void setSpaceAfter(int i) {
		setProperty(10, i);
	}

	final boolean isRightToLeft() {
		return ((Boolean)getProperty(2));
	}

	final void setRightToLeft(boolean z) {
		setProperty(2, z);
	}

	final boolean isPageBreakBefore() {
		return ((Boolean)getProperty(7)) ;
	}

	final void setPageBreakBefore(boolean z) {
		setProperty(7, z);
	}

	final int getOutlineLevel() {
		return ((Integer)getProperty(13));
	}

	final void setOutlineLevel(int i) {
		setProperty(13, i);
	}

	final int getAlignment() {
		return ((Integer)getProperty(12));
	}

	final void setAlignment(int i) {
		setProperty(12, i);
	}

	final int getLevel() {
		return ((Integer)getProperty(14));
	}

	final void setLevel(int i) {
		setProperty(14, i);
	}

	/**
	 * Takes over the body properties that the owner (the text properties of the chart element the
	 * text belongs to) sets and this text body does not set itself, such as the rotation of an axis
	 * title. The values are copied, so later changes to either side stay apart.
	 */
	final void setOwner(SectionProperties owner) {
		// The owner uses its own id numbering, not this store's: owner id 0 feeds level (14), 1
		// feeds hanging indent (16), 2 feeds left indent (17), and so on. A value is taken only
		// when the matching id here is unset, so settings made on this table win.
		if (owner.hasProperty(0) && !hasProperty(14))
			setLevel(owner.getLevel());
		if (owner.hasProperty(1) && !hasProperty(16))
			setHangingIndent(owner.getHangingIndent());
		if (owner.hasProperty(2) && !hasProperty(17))
			setLeftIndent(owner.getLeftIndent());
		if (owner.hasProperty(3) && !hasProperty(18))
			setFirstLineIndent(owner.getFirstLineIndent());
		if (owner.hasProperty(4) && !hasProperty(19))
			setRightIndent(owner.getRightIndent());
		if (owner.hasProperty(5) && !hasProperty(0))
			setStyleId(owner.getStyleId());
		if (owner.hasProperty(6) && !hasProperty(3))
			setColumnNumber(owner.getColumnNumber());
		if (owner.hasProperty(7) && !hasProperty(2))
			setRightToLeft(owner.isRightToLeft());
		// Copied so that this table never shares the owner's Angle object.
		if (owner.hasProperty(8) && !hasProperty(8))
			setPreferredWidth(owner.getPreferredWidth().copy());
		if (owner.hasProperty(9) && !hasProperty(7))
			setPageBreakBefore(owner.isPageBreakBefore());
		if (owner.hasProperty(10) && !hasProperty(6))
			setLocked(owner.isLocked());
		// Compound settings are tested by field rather than by getter, because getTableProps and
		// getBorders would create a default object and make the field look set.
		if (owner.hasProperty(11) && tableProps == null)
			tableProps = owner.getTableProps().copy();
		if (owner.hasProperty(12) && borders == null)
			borders = owner.getBorders().deepCopy();
		if (owner.hasProperty(13) && !hasProperty(13))
			setOutlineLevel(owner.getOutlineLevel());
		if (owner.hasProperty(14) && style == null)
			style = owner.getStyle().copy();
		if (owner.hasProperty(15) && numbering == null)
			numbering = owner.getNumbering().copy();
		if (owner.hasProperty(16) && !hasProperty(1))
			setKeepTogether(owner.isKeepTogether());
		if (owner.hasProperty(17) && !hasProperty(12))
			setAlignment(owner.getAlignment());
		if (owner.hasProperty(18) && !hasProperty(11))
			setLineSpacing(owner.getLineSpacing());
	}

	final boolean isEmpty()
	{
		// Calling getBorders or getTableProps creates a default object, after which this returns
		// false even if nothing was set.
		if (propertyStore.getCount() == 0 && propertyStore.getNext() == null && tableProps == null && listFormat == null && !hasIndentFlags() && borders == null && style == null && numbering == null)
			return true;
		else
			return false;
	}

	private Object memberwiseClone()
	{
		Object result;
		try {
			// The class implements Cloneable, so the catch only turns a checked exception that is
			// not expected here into an unchecked one.
			result = clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
