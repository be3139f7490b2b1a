/*
 * Keeps a form field's settings in a PropertyCollection under fixed numeric keys. Typed getters
 * cast what getAttr returns, and setters store through setAttr. String setters reject null and cut
 * the text to a per-key maximum length before storing it. One shared defaults instance is filled
 * once in the static initializer and handed out by getDefaultAttrs. It holds a value of the
 * matching type for every key read here, with null only for the drop-down items, which are created
 * on first request.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class FormFieldProperties extends PropertyCollection
{
	@Override
	protected final PropertyCollection getDefaultAttrs()
	{
		return defaults;
	}

	final String getName()
	{
		// The cast relies on the value under this key being a String; the defaults register an
		// empty string for it.
		return (String) getAttr(21120);
	}

	final void setName(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		// Names longer than 20 characters are cut: a 25-character name keeps its first 20.
		setAttr(21120, truncate(value, 20));
	}

	final boolean getEnabled()
	{
		// Unboxing needs a Boolean under this key; the defaults register true, so a fresh field
		// reports enabled.
		return (Boolean) getAttr(21080);
	}

	final void setEnabled(boolean value)
	{
		setAttr(21080, value);
	}

	final boolean isLocked()
	{
		return (Boolean) getAttr(21000);
	}

	final void setLocked(boolean value)
	{
		setAttr(21000, value);
	}

	final String getEntryMacro()
	{
		return (String) getAttr(21090);
	}

	final void setEntryMacro(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		// Entry macro names are capped at 32 characters, the same limit used for the exit macro.
		setAttr(21090, truncate(value, 32));
	}

	final String getExitMacro()
	{
		return (String) getAttr(21100);
	}

	final void setExitMacro(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		setAttr(21100, truncate(value, 32));
	}

	final boolean isHelpTextEnabled()
	{
		return (Boolean) getAttr(21112);
	}

	final void setHelpTextEnabled(boolean value)
	{
		setAttr(21112, value);
	}

	final String getHelpText()
	{
		return (String) getAttr(21110);
	}

	final void setHelpText(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		// Help text is capped at 255 characters; the text and its enabled flag are stored under
		// separate keys.
		setAttr(21110, truncate(value, 255));
	}

	final boolean isStatusTextEnabled()
	{
		return (Boolean) getAttr(21132);
	}

	final void setStatusTextEnabled(boolean value)
	{
		setAttr(21132, value);
	}

	final String getStatusText()
	{
		return (String) getAttr(21130);
	}

	final void setStatusText(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		// Status text has a lower cap of 138 characters, unlike the 255 used for help text.
		setAttr(21130, truncate(value, 138));
	}

	final int getMaxLength()
	{
		// The defaults store 0 here.
		return (Integer) getAttr(21160);
	}

	final void setMaxLength(int value)
	{
		setAttr(21160, value);
	}

	final int getTextInputType()
	{
		return (Integer) getAttr(21170);
	}

	final void setTextInputType(int value)
	{
		setAttr(21170, value);
	}

	final String getTextInputDefault()
	{
		return (String) getAttr(21140);
	}

	final void setTextInputDefault(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		// The default text for text input shares the 255-character cap with help text; the format
		// string is capped at 64.
		setAttr(21140, truncate(value, 255));
	}

	final String getTextInputFormat()
	{
		return (String) getAttr(21150);
	}

	final void setTextInputFormat(String value)
	{
		CollectionUtil.checkNotNull((Object) value, "value");
		setAttr(21150, truncate(value, 64));
	}

	final boolean isVisible()
	{
		return (Boolean) getAttr(21040);
	}

	final void setVisible(boolean value)
	{
		setAttr(21040, value);
	}

	final int getWidth()
	{
		// The defaults set the width to 20.
		return (Integer) getAttr(21030);
	}

	final void setWidth(int value)
	{
		setAttr(21030, value);
	}

	final boolean isCalcOnExit()
	{
		return (Boolean) getAttr(21020);
	}

	final void setCalcOnExit(boolean value)
	{
		setAttr(21020, value);
	}

	final boolean isCheckBoxChecked()
	{
		return (Boolean) getAttr(21010);
	}

	final void setCheckBoxChecked(boolean value)
	{
		setAttr(21010, value);
	}

	final int getDropDownDefault()
	{
		return (Integer) getAttr(21050);
	}

	final void setDropDownDefault(int value)
	{
		setAttr(21050, value);
	}

	final int getDropDownIndex()
	{
		return (Integer) getAttr(21070);
	}

	final void setDropDownIndex(int value)
	{
		setAttr(21070, value);
	}

	final DropDownItemCollection getDropDownItems()
	{
		// The defaults hold null for this key, so the first call creates an empty collection and
		// stores it on this instance. Later calls return that same object, and callers fill it in
		// place.
		DropDownItemCollection items = (DropDownItemCollection) getAttr(21060);
		if (items == null)
		{
			items = new DropDownItemCollection();
			setAttr(21060, items);
		}

		return items;
	}

	private static String truncate(String value, int maxLength)
	{
		// Strings at or under the limit come back unchanged; longer ones keep exactly maxLength
		// characters. Callers check for null first, because length() would throw on it.
		if (value.length() > maxLength) return value.substring(0, maxLength + 0);
		return value;
	}

	/**
	 * There is one instance for the whole class, and getDefaultAttrs returns it to every
	 * FormFieldProperties.
	 */
	private static FormFieldProperties defaults;

	static
	{
		FormFieldProperties.defaults = new FormFieldProperties();
		// Defaults in key order: not locked, not checked, no calc on exit, width 20, visible,
		// drop-down default and index 0, no item list, enabled, and empty macro, help, name,
		// status and text-input strings. Both text flags are off, and max length and input type
		// are 0.
		FormFieldProperties.defaults.putAttr(21000, false);
		FormFieldProperties.defaults.putAttr(21010, false);
		FormFieldProperties.defaults.putAttr(21020, false);
		FormFieldProperties.defaults.putAttr(21030, 20);
		FormFieldProperties.defaults.putAttr(21040, true);
		FormFieldProperties.defaults.putAttr(21050, 0);
		FormFieldProperties.defaults.putAttr(21060, null);
		FormFieldProperties.defaults.putAttr(21070, 0);
		FormFieldProperties.defaults.putAttr(21080, true);
		FormFieldProperties.defaults.putAttr(21090, "");
		FormFieldProperties.defaults.putAttr(21100, "");
		FormFieldProperties.defaults.putAttr(21110, "");
		FormFieldProperties.defaults.putAttr(21112, false);
		FormFieldProperties.defaults.putAttr(21120, "");
		FormFieldProperties.defaults.putAttr(21130, "");
		FormFieldProperties.defaults.putAttr(21132, false);
		FormFieldProperties.defaults.putAttr(21140, "");
		FormFieldProperties.defaults.putAttr(21150, "");
		FormFieldProperties.defaults.putAttr(21160, 0);
		FormFieldProperties.defaults.putAttr(21170, 0);
	}
}
