/*
 * Writes the EPUB META-INF/container.xml entry, whose single rootfile element points at the
 * package file under the OPF media type.
 */
package tika.words;

final class ContainerXmlPart extends EpubWriterBase
{
	ContainerXmlPart(String bookName, ShapeSaver saver) throws Exception
	{
		super("META-INF/container.xml", bookName, saver);
	}

	final void writeContent()
	{
		startDocument();
		startElement("container");
		writeAttribute3("xmlns", "urn:oasis:names:tc:opendocument:xmlns:container");
		writeAttribute3("version", "1.0");
		startElement("rootfiles");
		startElement("rootfile");
		// The full-path value comes from the base class, so it names the same OPF path the rest of
		// the book is written under.
		writeAttribute3("full-path", getOpfPath());
		writeAttribute3("media-type", "application/oebps-package+xml");
		endElement();
		endRawElement();
		endDocument();
	}
}
