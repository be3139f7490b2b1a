/*
 * Common base of OLE object data. read dispatches on the ComponentInfo kind to the embedded (1) or
 * link (2) subclass. It returns null when no header is read and throws for any other kind.
 */
package tika.words;

import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

abstract class OleObjectBase
{
	static OleObjectBase read(StreamReader reader) throws Exception
	{
		ComponentInfo info;

		if ((info = ComponentInfo.read(reader)) == null)
			return null;

		switch (info.getKind())
		{
			case 1:
				return new OleEmbeddedObject(info, reader);
			case 2:
				return new OleLinkObject(info, reader);
			default:
				throw new IllegalStateException("Unexpected OleObjectType value.");
		}
	}

	abstract void writeData(StreamWriter writer) throws Exception;

	abstract int getObjectType();

	final String getProgId()
	{
		return progId;
	}

	protected String progId;
}
