/*
 * Maps each endnote option to a fixed section attribute key (2600 position, 2610 restart rule,
 * 2620 start number, 2630 number style) and forwards reads and writes to the SectionAttrSource
 * given at construction.
 */
package com.drarorel.tika.asp.words;

/**
 * Keeps no state of its own. Every read and write goes straight through to the parent's section
 * attributes, so changes show there at once. The endnote attributes are those of FootnoteOptions
 * shifted by 100 (position 2600 instead of 2500), as NoteProperties writes them.
 */
public final class EndnoteOptions implements NoteOptions
{
	EndnoteOptions(SectionAttrSource parent) { this.parent = parent; }

	/**
	 * The cast unboxes the fetched value, so each key must hold a non-null Integer. Otherwise the
	 * cast or the unboxing throws.
	 */
	public final int getPosition() { return (int) fetchAttr(2600); }

	/**
	 * The int is autoboxed to an Integer, which is what the getters' unboxing cast expects to
	 * find.
	 */
	public final void setPosition(int value) { setAttr(2600, value); }

	@Override
	public final int getNumberStyle() { return (int) fetchAttr(2630); }

	@Override
	public final void setNumberStyle(int value) { setAttr(2630, value); }

	@Override
	public final int getStartNumber() { return (int) fetchAttr(2620); }

	@Override
	public final void setStartNumber(int value) { setAttr(2620, value); }

	@Override
	public final int getRestartRule() { return (int) fetchAttr(2610); }

	@Override
	public final void setRestartRule(int value) { setAttr(2610, value); }

	/**
	 * Location is only an alias for the position.
	 */
	@Override
	@ReservedForInternalUse
	@Deprecated
	public final int getLocation() { return getPosition(); }

	@Override
	@ReservedForInternalUse
	@Deprecated
	public final void setLocation(int value) { setPosition(value); }

	/**
	 * Every call goes to the parent, so two reads can differ if the section changes between them.
	 */
	private Object fetchAttr(int i) { return parent.fetchSectionAttr(i); }

	private void setAttr(int i, Object o) { parent.setSectionAttr(i, o); }

	private SectionAttrSource parent;
}
