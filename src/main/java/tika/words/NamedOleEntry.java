/*
 * Base for OLE entries stored as named streams: writeTo has the subclass serialise its body into a
 * fresh buffer, then stores it under getName() in the source.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.ContentSource;
import tika.words.internal.StreamWriter;

abstract class NamedOleEntry
{
	protected abstract void writeBody(StreamWriter writer) throws Exception;

	protected abstract String getName();

	final void writeTo(ContentSource source) throws Exception
	{
		ByteBuffer2 buffer = new ByteBuffer2();
		writeBody(new StreamWriter(buffer));
		source.setStream(getName(), buffer);
	}
}
