/*
 * Holds a text run's formatting as numbered entries in a property list whose head is a shared
 * defaults node, so a new run starts from DefaultRunProperties. Each typed accessor reads or
 * writes one fixed key through getPropertyRaw and setProperty, while getProperty reads through
 * getRawItem instead. assignFrom and applyStyle replace that head with another list, taken from
 * another run or from a BorderSet edge. cloneDeep gives the copy its own list and its own copies
 * of the mutable values, and getStyleFlags and getFontSource condense several keys into one
 * answer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;

final class RunProperties extends BaseNode implements CountProvider, Cloneable {

	/**
	 * One node for the whole process, wrapping the singleton defaults; every constructor call
	 * installs this same node as the head.
	 */
	private static ListNode DEFAULT_PROPERTIES = new com.drarorel.tika.asp.words.StyleRef(DefaultRunProperties.getInstance());
	private NodeArrayList properties;
	/**
	 * Kept outside the property list, so only cloneDeep's copyList, not the list clone, duplicates
	 * it.
	 */
	private EffectList styleLink;

	RunProperties() {
		this.properties = new PropertyMap();
		properties.setHead(DEFAULT_PROPERTIES);
	}

	final RunProperties cloneDeep() {
		RunProperties properties;
		(properties = (RunProperties) memberwiseClone()).properties = this.properties
				.clone2();
		if (styleLink != null)
			properties.styleLink = styleLink.copyList();
		// Each mutable value object found is replaced in the copy with copy(); boxed numbers,
		// booleans and strings are left shared since they cannot change.
		Percent percent;
		if ((percent = (Percent) getProperty(8)) != null)
			properties.setProperty(8, percent.copy());
		if ((percent = (Percent) getProperty(15)) != null)
			properties.setProperty(15, percent.copy());
		if ((percent = (Percent) getProperty(17)) != null)
			properties.setProperty(17, percent.copy());
		FormatSource shading;
		if ((shading = (FormatSource) getProperty(19)) != null)
			properties.setProperty(19, shading.copy());
		LineFormat effects;
		if ((effects = (LineFormat) getProperty(20)) != null)
			properties.setProperty(20, effects.copy());
		DmlColor textFrame;
		if ((textFrame = (DmlColor) getProperty(21)) != null)
			properties.setProperty(21, textFrame.copy());
		TextStyle font;
		if ((font = (TextStyle) getProperty(22)) != null)
			properties.setProperty(22, font.copy());
		TextStyle textStyle;
		if ((textStyle = (TextStyle) getProperty(23)) != null)
			properties.setProperty(23, textStyle.copy());
		if ((textStyle = (TextStyle) getProperty(24)) != null)
			properties.setProperty(24, textStyle.copy());
		if ((textStyle = (TextStyle) getProperty(25)) != null)
			properties.setProperty(25, textStyle.copy());
		Hyperlink hyperlink;
		if ((hyperlink = (Hyperlink) getProperty(26)) != null)
			properties.setProperty(26, hyperlink.copy());
		if ((hyperlink = (Hyperlink) getProperty(27)) != null)
			properties.setProperty(27, hyperlink.copy());
		FormatSource fillFormat;
		if ((fillFormat = (FormatSource) getProperty(29)) != null)
			properties.setProperty(29, fillFormat.copy());
		LineFormat textEffects;
		if ((textEffects = (LineFormat) getProperty(31)) != null)
			properties.setProperty(31, textEffects.copy());
		// Extensions sit at key 34 and are copied through copyExtensions rather than the list
		// clone.
		if (hasExtensions())
			properties.setExtensions(copyExtensions());
		return properties;
	}

	final void assignFrom(RunProperties other) {
		// Replaces the current head, for a new run the shared defaults, with a StyleRef wrapping
		// the other run's property list.
		properties.setHead(new com.drarorel.tika.asp.words.StyleRef(other.properties));
	}

	final TextStyle getFontSource() {
		// Checks keys 22, 23, 25, 24 in that order and returns the first non-null; with only 23
		// and 24 set it returns key 23's style. If none is found it falls back to getFont(), which
		// reads key 22 through the other read path.
		TextStyle font;
		if ((font = (TextStyle) getProperty(22)) != null)
			return font;
		TextStyle ascii;
		if ((ascii = (TextStyle) getProperty(23)) != null)
			return ascii;
		TextStyle eastAsia;
		if ((eastAsia = (TextStyle) getProperty(25)) != null)
			return eastAsia;
		TextStyle hAnsi;
		if ((hAnsi = (TextStyle) getProperty(24)) != null)
			return hAnsi;
		return getFont();
	}

	final int getStyleFlags() {
		// Bit 1 bold, 2 italic, 4 any non-zero underline, 8 any non-zero highlight index; bold
		// with underline gives 1 | 4 = 5.
		int flags = 0;
		if (getBold())
			flags = 1;
		if (getUnderline() != 0)
			flags |= 4;
		if (isItalic())
			flags |= 2;
		if (getHighlightIndex() != 0)
			flags |= 8;
		return flags;
	}

	final void applyStyle(ShapeGroup group, BorderSet borders) {
		// Uses the nested StyleRef, which picks the BorderSet edge by the group's property level,
		// instead of the package-level StyleRef used by the constructor and assignFrom.
		properties.setHead(new StyleRef(group, borders));
	}

	private void setProperty(int key, Object value) {
		properties.setItem(key, value);
	}

	/**
	 * Typed accessors read through getItem here, while getProperty and hasProperty use getRawItem
	 * and hasItem.
	 */
	private Object getPropertyRaw(int index) {
		return properties.getItem(index);
	}

	final Object getProperty(int index) {
		return properties.getRawItem(index);
	}

	final boolean hasProperty(int index) {
		return properties.hasItem(index);
	}

	final boolean hasAnyProperty(int[] indices) {
		return properties.removeIndices(indices, null);
	}

	@Override
	public final boolean isRunProperties() {
		return true;
	}

	@Override
	public final EndMarkerMap<DrawingElement> getExtensions() {
		// Unchecked cast: whatever object sits at key 34 is returned as a map of DrawingElement.
		return (EndMarkerMap<DrawingElement>) getPropertyRaw(34);
	}

	@Override
	public final void setExtensions(EndMarkerMap<DrawingElement> value) {
		setProperty(34, value);
	}

	final int getStyleIndex() {
		// Getters that unbox throw NullPointerException if the key reads as null;
		// DefaultRunProperties gives each of them a non-null value.
		return ((Integer) getPropertyRaw(0)).intValue();
	}

	final void setStyleIndex(int value) {
		setProperty(0, value);
	}

	final boolean getBold() {
		return ((Boolean) getPropertyRaw(1)).booleanValue();
	}

	final void setBold(boolean value) {
		setProperty(1, value);
	}

	final double getScale() {
		return ((Double) getPropertyRaw(2)).doubleValue();
	}

	final void setScale(double value) {
		setProperty(2, value);
	}

	final String getFontName() {
		return (String) getPropertyRaw(3);
	}

	final void setFontName(String value) {
		setProperty(3, value);
	}

	final int getSpacing() {
		return ((Integer) getPropertyRaw(4)).intValue();
	}

	final void setSpacing(int value) {
		setProperty(4, value);
	}

	final void isDirty(boolean value) {
		// Writes key 5; no method here reads key 5 back.
		setProperty(5, value);
	}

	final void setItalicFlag(boolean value) {
		setProperty(6, value);
	}

	final boolean isItalic() {
		// Reads key 7, the key setItalic writes; setItalicFlag writes key 6, which this does not
		// read.
		return ((Boolean) getPropertyRaw(7)).booleanValue();
	}

	final void setItalic(boolean value) {
		setProperty(7, value);
	}

	final Percent getFillColor() {
		return (Percent) getPropertyRaw(8);
	}

	final void setFillColor(Percent value) {
		setProperty(8, value);
	}

	final void setCaps(boolean value) {
		setProperty(9, value);
	}

	final int getKerning() {
		return ((Integer) getPropertyRaw(10)).intValue();
	}

	final void setKerning(int value) {
		setProperty(10, value);
	}

	final void setNoProofing(boolean value) {
		setProperty(11, value);
	}

	final void setSmallCaps(boolean value) {
		setProperty(12, value);
	}

	final void setVanish(boolean value) {
		setProperty(13, value);
	}

	final void setPosition(int value) {
		setProperty(14, value);
	}

	final Percent getOutlineColor() {
		return (Percent) getPropertyRaw(15);
	}

	final void setOutlineColor(Percent value) {
		setProperty(15, value);
	}

	final int getHighlightIndex() {
		return ((Integer) getPropertyRaw(16)).intValue();
	}

	final void setHighlightIndex(int value) {
		setProperty(16, value);
	}

	/**
	 * The font size, in hundredths of a point: 1400 is 14 pt.
	 */
	final Percent getFontSize() {
		return (Percent) getPropertyRaw(17);
	}

	final void setFontSize(Percent value) {
		setProperty(17, value);
	}

	final int getUnderline() {
		return ((Integer) getPropertyRaw(18)).intValue();
	}

	final void setUnderline(int value) {
		setProperty(18, value);
	}

	final FormatSource getShading() {
		return (FormatSource) getPropertyRaw(19);
	}

	final void setShading(FormatSource value) {
		setProperty(19, value);
	}

	final LineFormat getEffects() {
		return (LineFormat) getPropertyRaw(20);
	}

	final void setEffects(LineFormat value) {
		setProperty(20, value);
	}

	final DmlColor getTextFrame() {
		return (DmlColor) getPropertyRaw(21);
	}

	final void setTextFrame(DmlColor value) {
		setProperty(21, value);
	}

	final TextStyle getFont() {
		return (TextStyle) getPropertyRaw(22);
	}

	final void setFont(TextStyle value) {
		setProperty(22, value);
	}

	final TextStyle getAsciiFont() {
		return (TextStyle) getPropertyRaw(23);
	}

	final void setAsciiFont(TextStyle value) {
		setProperty(23, value);
	}

	final TextStyle getHAnsiFont() {
		return (TextStyle) getPropertyRaw(24);
	}

	final void setHAnsiFont(TextStyle value) {
		setProperty(24, value);
	}

	final TextStyle getEastAsiaFont() {
		return (TextStyle) getPropertyRaw(25);
	}

	final void setEastAsiaFont(TextStyle value) {
		setProperty(25, value);
	}

	final EffectList getStyleLink() {
		// Returned as stored, without a copy.
		return styleLink;
	}

	final void setStyleLink(EffectList style) {
		styleLink = style;
	}

	final void setLanguage(Hyperlink lang) {
		setProperty(26, lang);
	}

	final void setLanguageBidi(Hyperlink lang) {
		setProperty(27, lang);
	}

	final void setFill(FormatSource fill) {
		setProperty(29, fill);
	}

	final void setHidden(boolean value) {
		setProperty(30, value);
	}

	final void setTextEffects(LineFormat effects) {
		setProperty(31, effects);
	}

	final void setSpecVanish(boolean value) {
		setProperty(32, value);
	}

	final void setOMath(boolean value) {
		setProperty(33, value);
	}

	/**
	 * The break character (a ControlChar code, 0 for none) that stands right before the run in its
	 * paragraph, such as ControlChar.LINE_BREAK_CHAR for a run that follows an a:br.
	 */
	final int getLeadingCharType() {
		return ((Integer) getPropertyRaw(35)).intValue();
	}

	final void setLeadingCharType(int value) {
		setProperty(35, value);
	}

	/**
	 * The break character (a ControlChar code, 0 for none) that stands right after the run in its
	 * paragraph.
	 */
	final int getTrailingCharType() {
		return ((Integer) getPropertyRaw(36)).intValue();
	}

	final void setTrailingCharType(int value) {
		setProperty(36, value);
	}

	final boolean isEmpty() {
		return properties.getCount() == 0;
	}

	@Override
	public final int getCount() {
		return properties.getCount();
	}

	/**
	 * ListNode over the property list of a tab list reached through a BorderSet edge; copying it
	 * through getNextNode also copies that list.
	 */
	static final class StyleRef implements ListNode, Cloneable {
		private NodeArrayList properties;

		public StyleRef(ShapeGroup group, BorderSet borders) {
			// Chain: the group's property level picks the edge, whose tab list supplies the
			// properties; a null anywhere along it throws NullPointerException.
			properties = borders.getEdge(group.getProperties().getLevel())
					.getTabList().properties;
		}

		@Override
		public final NodeArrayList getList() {
			return properties;
		}

		@Override
		public final ListNode getNextNode() {
			// Returns a clone of this node rather than a following node, with its own clone2 of
			// the list when one is held.
			StyleRef style = (StyleRef) memberwiseClone();
			if (properties != null)
				style.properties = properties.clone2();
			return style;
		}

		private Object memberwiseClone() {
			try {
				return clone();
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);

			}
		}
	}

	/**
	 * RunProperties implements Cloneable, so the catch only wraps the checked exception; the
	 * result still shares fields until cloneDeep replaces them.
	 */
	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);

		}
	}
}
