package tika.words;

import java.io.InputStream;

/**
 Interface to a plugin that reads a document of a custom format
 into a document instance.
*/
public interface IDocumentReaderPlugin
{
	/** 
	 A callback indicating that a plugin should fill a document instance with data from a source
	 document.
	 
	 @param stream A stream to an input document.
	 @param loadOptions Settings that control the document loading process.
	 @param doc The document to fill.
	*/
	public void read(InputStream stream, LoadOptions loadOptions, Document doc);
}
