/*
 * Builds HTML form inputs as structured document tags (content controls) inserted at the document
 * builder's current position. FormControlBuilder picks the kind of control, and each override here
 * calls insertControl with a numeric tag type and then fills the tag: a date, a checked state, a
 * single text run, or list items. Every control copies the font of the current paragraph mark, so
 * it matches the surrounding text. A control is locked whenever the input was not editable.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class ContentControlBuilder extends FormControlBuilder
{
	ContentControlBuilder(DocumentBuilder builder, StyleApplier styleApplier)
	{
		super(builder, styleApplier);
	}

	@Override
	protected final void addDateControl(String name, boolean editable, String value, int maxLength) throws Exception
	{
		// Type 6 is used for dates; the value is parsed by IntParser and shown in its default date
		// format.
		StructuredDocumentTag tag = insertControl(name, 6, editable);
		tag.setDateDisplayFormat(IntParser.getDefaultDateFormat());
		tag.setFullDateInternal(IntParser.parseDate(value));
	}

	@Override
	protected final void addCheckBox(String name, boolean disabled, boolean editable, boolean isCheckedByDefault) throws Exception
	{
		StructuredDocumentTag tag = insertControl(name, 13, editable);
		tag.setChecked(isCheckedByDefault);
	}

	@Override
	protected final void addTextInput(String name, String value, boolean editable, int maxLength) throws Exception
	{
		StructuredDocumentTag tag = insertControl(name, 12, editable);
		// Existing children are cleared first, so the tag ends up holding only the run with the
		// input's value.
		tag.getChildNodes().clear();
		Run run = new Run(getBuilder().getDocument(), value);
		getStyleApplier().applyFont(run.getFont(), getBuilder().getCurrentParagraph().buildParaMarkRunProps(0));
		tag.appendChild(run);
	}

	@Override
	protected final void addDropDown(String name, boolean editable, Iterable<ValueToken> options) throws Exception
	{
		StructuredDocumentTag tag = insertControl(name, 4, editable);
		for (ValueToken option : options)
		{
			addListItem(tag, option.getText(), option.getValue(), option.isFlagged());
		}
	}

	/**
	 * Name is used as both the title and the tag only when it is non-empty. The tag is inserted
	 * into the document before the caller fills it, so callers change a tag that is already
	 * placed.
	 */
	private StructuredDocumentTag insertControl(String name, int sdtType, boolean editable) throws Exception
	{
		StructuredDocumentTag tag = new StructuredDocumentTag(getBuilder().getDocument(), sdtType, 1);
		if (StringUtil2.isNotEmpty(name))
		{
			tag.setTitle(name);
			tag.setTag(name);
		}
		tag.setLockContents(!editable);
		// A tag that shows placeholder text is given the name of the layout's default block for
		// the same type.
		if (tag.isShowingPlaceholderText())
		{
			tag.setPlaceholderName(getBuilder().getDocument().getLayoutContext().getDefaultBlock(sdtType).getName());
		}
		getStyleApplier().applyFont(tag.getContentsFont(), getBuilder().getCurrentParagraph().buildParaMarkRunProps(0));
		getBuilder().insertNode(tag);
		return tag;
	}

	private static void addListItem(StructuredDocumentTag sdt, String text, String value, boolean isSelected)
	{
		// An option with neither text nor value is skipped. With only text, the text also serves
		// as the value; with only a value, the item is built from the value alone.
		if (!StringUtil2.isNotEmpty(value) && !StringUtil2.isNotEmpty(text))
		{
			return;
		}
		if (!StringUtil2.isNotEmpty(value))
		{
			value = text;
		}
		SdtListItem item = StringUtil2.isNotEmpty(text) ? new SdtListItem(text, value) : new SdtListItem(value);
		sdt.getListItems().add(item);
		// The first item added is always selected, and a later flagged item replaces that choice.
		// With options A (unflagged) and B (flagged), A is selected first, then B.
		if (isSelected || sdt.getListItems().getCount() == 1)
		{
			sdt.getListItems().setSelectedValue(item);
		}
	}
}
