/*
 * Reads a list box control either from a compound file or from a binary reader, both through
 * FormattingPropertiesReader; the only code of its own is the type code it reports.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

/**
 * List box control (Forms.ListBox.1). Loading is done by the base reader, as for the other
 * controls that keep their data in the same form (text box, combo box, check box); only the type
 * code differs.
 */
final class ListNumberField extends FormattingPropertiesReader
{
	ListNumberField(CompoundFile file) throws Exception
	{
		super(file);
	}

	ListNumberField(BinaryReader reader) throws Exception
	{
		super(reader);
	}

	/**
	 * Always 14 (Forms2OleControlType.LIST_BOX), whichever constructor was used.
	 */
	@Override
	final int readType()
	{
		return Forms2OleControlType.LIST_BOX;
	}
}
