package com.drarorel.tika.asp.words;

/** The "\x3OCXDATA" stream: raw data of an embedded ActiveX control, written as is. */
final class OcxDataProperty extends NamedStorageEntry
{
	@Override protected final void writeData(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception
	{
		writer.writeBytes(data);
	}
		
	@Override protected final String getName() { return "\u0003OCXDATA"; }

	final void setData(byte[] value)
	{ 
		data = value; 
	}

	private byte[] data;
}
