/*
 * A page builder that passes 13 to its base and wraps each raw value in a ByteRecord.
 */
package com.drarorel.tika.asp.words;

final class RecordPool extends FkpPageBuilder {
	
	RecordPool()
	{
		super(13);
	}

	@Override
	protected final Object wrapValue(int rawValue)
	{
		return new ByteRecord( rawValue);
	}

}
