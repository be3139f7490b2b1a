/*
 * Builds and registers one paragraph-attribute record per element of key type 266. beginElement
 * creates a WebDivision numbered one past the count already held in the document's revision
 * options, handleProperty fills it, and endElement applies paragraph defaults, moves four keys,
 * drops empty attributes and registers it. Unmatched control words go to the character-property
 * handler and, if it declines, to the border handler.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class FieldStructureHandler
	extends ElementHandler
	implements ListFormatProvider
{
	private static final KeywordTable controlWords = new KeywordTable("\\ipgp", "\\itap");

	private WebDivision fieldTable;
	private CharacterPropertyHandler shapeFieldHandler;
	private BorderHandler defaultHandler;

	FieldStructureHandler(RtfReaderState inputState) {
		super(inputState);

		this.shapeFieldHandler = new CharacterPropertyHandler(inputState, this);
		this.defaultHandler = new BorderHandler(inputState);
	}

	@Override
	final void beginElement(RtfToken token) {
		if (getCurrentKey().getType() != 266)
			return;

		this.fieldTable = new WebDivision(readerState.getDocument().getRevisionOptions().getCount() + 1);
	}

	@Override
	final void endElement() {
		if (getCurrentKey().getType() != 266)
			return;

		ParagraphDefaults.applyParagraphDefaults(this.fieldTable.getAttributes());

		relocateEntry(this.fieldTable.getAttributes(), 1160, 1592);
		relocateEntry(this.fieldTable.getAttributes(), 1150, 1593);
		relocateEntry(this.fieldTable.getAttributes(), 1200, 1594);
		relocateEntry(this.fieldTable.getAttributes(), 1220, 1595);

		this.fieldTable.removeEmptyAttributes();

		readerState.getDocument().getRevisionOptions().register(this.fieldTable);
	}

	// Moves the own value stored under oldKey to newKey.
	private static void relocateEntry(AttrCollection attrs, int oldKey, int newKey) {
		// If oldKey has no own value, newKey stays untouched, but oldKey is still removed.
		attrs.setIfNotNull(newKey, attrs.getOwn(oldKey));
		attrs.remove(oldKey);
	}

	@Override
	final void handleProperty(RtfToken token)
		throws Exception {
		// \ipgp (index 0) sets the parent id and \itap (index 1) the width; any other name takes
		// the default branch.
		switch (controlWords.indexOf(token.getName())) {
		case 0:
			this.fieldTable.setParentId(token.readParam());
			break;

		case 1:
			this.fieldTable.setWidth(token.readParam());
			break;

		default:
			if (!this.shapeFieldHandler.applyProperty(token)) {
				this.defaultHandler.applyProperty(token);
			}
			break;
		}
	}

	@Override
	final ElementHandler createChildHandler(HandlerKey key)
	{
		switch (key.getType()) {
		case 266:
			return this;
		}
		return null;
	}

	@Override
	public final RunAttrCollection getRunProperties()
	{
		return null;
	}

	@Override
	public final ParagraphAttrCollection getParagraphProperties()
	{
		return this.fieldTable.getAttributes();
	}
}
