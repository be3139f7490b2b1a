/*
 * Escher atom that holds a string, read and written through NodeUtils with the instance value as
 * its length.
 */
package tika.words;

final class StringRecord extends EscherAtomBase
{
	StringRecord(int type, int instance)
	{
		super(type, instance);
	}

	StringRecord(int type, String value)
	{
	    // The instance is set to the encoded byte length, so a later readBody reads the whole
	    // string back.
	    super(type, EncodingHelper.byteLength(value));
        this.value = value;
	}

	@Override
	final void readBody(tika.words.internal.StreamReader reader) throws Exception { value = NodeUtils.readString(reader, this.getInstance()); }
	@Override
	final void writeBody(tika.words.internal.StreamWriter writer) throws Exception { NodeUtils.writeString(value, writer); }
	final String getValue() { return value; }

	private String value;
}
