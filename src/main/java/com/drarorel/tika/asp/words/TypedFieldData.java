/*
 * Reports the toggle button type code. Both constructors hand their source straight to the base
 * reader, which does all the loading.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

/**
 * Toggle button control. Loading is done by the base reader; only the type code differs.
 */
final class TypedFieldData extends FormattingPropertiesReader
{
	TypedFieldData(CompoundFile file) throws Exception
	{
		super(file);
	}

	TypedFieldData(BinaryReader reader) throws Exception
	{
		super(reader);
	}

	/**
	 * Always 4 (Forms2OleControlType.TOGGLE_BUTTON), whichever constructor was used.
	 */
	@Override
	final int readType()
	{
		return Forms2OleControlType.TOGGLE_BUTTON;
	}
}
