/*
 * Exposes XmlReader under a package-local type, handing the output sink straight to its
 * constructor.
 */
package tika.words;

import tika.words.internal.OutputSink;
import tika.words.internal.XmlReader;

final class ElementReader extends XmlReader
{
	ElementReader(OutputSink hint) throws Exception
	{
		super(hint);
	}
}
