/*
 * Storage handler over a compound file that changes nothing in OleFormStorage except readType,
 * which always returns 8.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CompoundFile;

/**
 Storage handler reporting type code 8.
 */
final class FixedKindHandler extends OleFormStorage
{
	FixedKindHandler(CompoundFile compoundFile) throws Exception
	{
		super(compoundFile);
	}

	@Override
	final int readType()
	{
		return 8;
	}
}
