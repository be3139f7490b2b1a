/*
 * Passes either a compound file or a binary reader to the base reader, and always reports a
 * constant type.
 */
package com.drarorel.tika.asp.words;

final class ZeroOffsetNode extends FormattingPropertiesReader
{
	ZeroOffsetNode(com.drarorel.tika.asp.words.internal.CompoundFile file) throws Exception
	{
		super( file);
	}
	
	ZeroOffsetNode(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception
	{
		super( reader);
	}

    /**
     * Option button: type code 0.
     */
    @Override
	final int readType()
	{
		return 0;
	}
}
