/*
 * Reads a nested form storage from the compound file through OleFormStorage and only fixes its
 * reported control type to FRAME.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompoundFile;

/**
 A frame control: a form storage (its own "f" and "o" streams) nested in a form, reporting type
 Forms2OleControlType.FRAME.
 */
final class FixedTypeRecord extends OleFormStorage
{
	FixedTypeRecord(CompoundFile compoundFile) throws Exception
	{
		super(compoundFile);
	}

	@Override
	final int readType()
	{
		return Forms2OleControlType.FRAME;
	}
}
