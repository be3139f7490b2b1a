/*
 * Builds HTML form inputs as legacy Word form fields through the document builder. Date and text
 * inputs both become text input fields and differ only in the number passed as the last argument.
 * Checkboxes are sized from the current font. Drop-downs are created empty and filled item by
 * item, up to a limit of 25. Items that cannot fit are reported as data-loss warnings when the
 * document has a warning callback.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class LegacyFormFieldBuilder extends FormControlBuilder
{
	LegacyFormFieldBuilder(DocumentBuilder builder, StyleApplier styleApplier)
	{
		super(builder, styleApplier);
	}

	@Override
	protected final void addDateControl(String name, boolean editable, String value, int maxLength) throws Exception
	{
		insertTextField(name, value, editable, maxLength, 2);
	}

	@Override
	protected final void addCheckBox(String name, boolean disabled, boolean editable, boolean isCheckedByDefault) throws Exception
	{
		// The check box size is the builder's current font size passed through
		// DoubleUtil.roundToInt. The enabled state follows the disabled attribute only.
		FormField field = getBuilder().insertCheckBox(name, isCheckedByDefault, DoubleUtil.roundToInt(getBuilder().getFont().getSize()));
		field.setEnabled(!disabled);
	}

	@Override
	protected final void addTextInput(String name, String value, boolean editable, int maxLength) throws Exception
	{
		insertTextField(name, value, editable, maxLength, 0);
	}

	@Override
	protected final void addDropDown(String name, boolean editable, Iterable<ValueToken> options) throws Exception
	{
		FormField selectField = insertDropDown(name);
		for (ValueToken option : options)
		{
			addDropDownItem(selectField, option.getText(), option.isFlagged());
		}
	}

	private void insertTextField(String name, String value, boolean editable, int maxLength, int width) throws Exception
	{
		// The builder font is set from the paragraph mark before insertion, so the new field picks
		// up that formatting.
		getStyleApplier().applyFont(getBuilder().getFont(), getBuilder().getCurrentParagraph().buildParaMarkRunProps(0));
		FormField field = getBuilder().insertTextInput(name, width, "", value, maxLength);
		field.setEnabled(editable);
		if (!StringUtil2.isNotEmpty(value))
		{
			// An empty value shows FormField.DEFAULT_RESULT as the field result.
			field.getField().setResult(FormField.DEFAULT_RESULT);
		}
	}

	private FormField insertDropDown(String name) throws Exception
	{
		getStyleApplier().applyFont(getBuilder().getFont(), getBuilder().getCurrentParagraph().buildParaMarkRunProps(0));
		// The combo box is created with one empty entry, which is then cleared, so the list starts
		// empty before options are added.
		FormField field = getBuilder().insertComboBox(name, new String[]{""}, 0);
		getStyleApplier().applyFont(field.getFont(), getBuilder().getCurrentParagraph().buildParaMarkRunProps(0));
		field.getDropDownItems().clear();
		field.setEnabled(true);
		return field;
	}

	// A legacy drop-down keeps at most 25 items; a selected item replaces the last one.
	private void addDropDownItem(FormField field, String text, boolean isSelected)
	{
		// Example: with 25 items present, an unflagged 26th option is dropped and named in the
		// warning. A flagged 26th option overwrites item 24 (the last slot), and the overwritten
		// text is what the warning names.
		if (field.getDropDownItems().getCount() < 25)
		{
			field.getDropDownItems().add(text);
		}
		else
		{
			String lostItemText = text;
			if (isSelected)
			{
				lostItemText = field.getDropDownItems().get(24);
				field.getDropDownItems().set(24, text);
			}
			reportLostItem(1, MessageFormatter.format("Item \"{0}\" has been lost while adding DropDown elements.", lostItemText));
		}
		if (isSelected)
		{
			// The selected index is set to the last position, which is where the item was placed
			// whether it was added or overwritten.
			field.setDropDownSelectedIndex(field.getDropDownItems().getCount() - 1);
		}
	}

	private void reportLostItem(int code, String errorText)
	{
		// No warning is raised when no callback is set, and the lost item is then dropped
		// silently.
		if (getBuilder().getDocument().getWarningCallback() != null)
		{
			getBuilder().getDocument().getWarningCallback().warning(new WarningInfo(WarningType.DATA_LOSS, WarningSource.HTML, errorText));
		}
	}
}
