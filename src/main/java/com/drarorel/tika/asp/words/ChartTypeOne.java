/*
 * A FormattingPropertiesReader subclass that passes either a compound file or a binary reader to
 * the base constructor and reports type code 3 from readType.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

final class ChartTypeOne extends FormattingPropertiesReader 
{
	ChartTypeOne(CompoundFile file) throws Exception 
	{
		super(file);
	}
	
	ChartTypeOne(BinaryReader reader) throws Exception 
	{
		super(reader);
	}
	
	@Override
	final int readType() 
	{
		return 3;
	}
}
