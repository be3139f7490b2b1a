/*
 * Specializes the base form control with record type 4, handing both construction paths straight
 * to the base class.
 */
package tika.words;

import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;

final class ExtendedRecord extends LegacyFormControl
{
	@Override final int getRecordType()
	{
		return 4;
	}
	
	ExtendedRecord(ContentSource source) throws Exception
	{
		super(source);
	}
	
	ExtendedRecord(StreamReader reader) throws Exception
	{
		super(reader);
	}
}
