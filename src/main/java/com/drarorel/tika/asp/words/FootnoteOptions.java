/*
 * Exposes footnote layout settings as typed properties that read and write attributes of the
 * owning section by numeric key. Nothing is cached here; each call goes straight to the parent.
 */
package com.drarorel.tika.asp.words;

public final class FootnoteOptions implements NoteOptions
{
	FootnoteOptions(SectionAttrSource parent) { this.parent = parent; }

	/**
	 * The stored attribute is cast to int, so it must unbox to an Integer or the getter throws.
	 */
	public final int getPosition() { return (int) fetchAttr(2500); }

	public final void setPosition(int value) { setAttr(2500, value); }

	@Override
	public final int getNumberStyle() { return (int) fetchAttr(2530); }

	@Override
	public final void setNumberStyle(int value) { setAttr(2530, value); }

	@Override
	public final int getStartNumber() { return (int) fetchAttr(2520); }

	@Override
	public final void setStartNumber(int value) { setAttr(2520, value); }

	@Override
	public final int getRestartRule() { return (int) fetchAttr(2510); }

	@Override
	public final void setRestartRule(int value) { setAttr(2510, value); }

	public final int getColumns() { return (int) fetchAttr(2540); }

	public final void setColumns(int value) { setAttr(2540, value); }

	/**
	 * Location is an alias: it reads and writes the same attribute as position.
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
	 * All getters route through here, so the parent section is the single owner of these values.
	 */
	private Object fetchAttr(int i) { return parent.fetchSectionAttr(i); }

	private void setAttr(int i, Object o) { parent.setSectionAttr(i, o); }

	private SectionAttrSource parent;
}
