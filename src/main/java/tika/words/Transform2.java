/*
 * Base for transforms chosen by algorithm identifier: create maps the identifier's position in the
 * registry to a concrete subclass, and readTransform builds one from a reader's Algorithm
 * attribute, then lets it read its own settings.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.XmlReader;
import tika.words.internal.XmlWriter;

abstract class Transform2
{
	// static methods
	
	static Transform2 create(String algorithm)
	{
		// Registry order fixes these cases: position 0 builds the canonicalizer and 1 the
		// relationship transform, so reordering the table changes which class is built.
		switch (Transform2.REGISTRY.indexOf(algorithm))
		{
		case 0:
			return new XmlCanonicalizer();
			
		case 1:
			return new RelationshipTransform();
			
		default:
			break;
		}
		
		// Any identifier outside the two registered positions throws.
		throw new IllegalStateException(MessageFormatter.format("Unknown transform algorithm \'{0}\'", algorithm));
	}
	
	static Transform2 readTransform(XmlReader reader)
	{
		Transform2 transform;
		(transform = Transform2.create(reader.getAttribute("Algorithm", null))).readFrom(reader);
		return transform;
	}
	
	// abstract methods
	
	abstract ByteBuffer2 apply(OutputSink output) throws Exception;
	
	abstract void writeTo(XmlWriter writer);
	
	protected abstract void readFrom(XmlReader reader);
	
	// private constants
	
	private static final KeywordTable REGISTRY = new KeywordTable(
		"http://www.w3.org/TR/2001/REC-xml-c14n-20010315",
		"http://schemas.openxmlformats.org/package/2006/RelationshipTransform"
	);
}
