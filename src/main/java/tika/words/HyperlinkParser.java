/*
 * Reads a hyperlink element into a Hyperlink: attributes first, then child elements until the
 * element closes. Each parse call uses a fresh parser bound to the source's reader.
 */
package tika.words;

final class HyperlinkParser extends ShapeTagUtil
{
	private DocumentReaderBase source;
	private ElementReader2 reader;

	private HyperlinkParser(DocumentReaderBase source)
	{
		this.source = source;
		this.reader = source.getReader();
	}

	static Hyperlink parse(DocumentReaderBase source) throws Exception
	{
		HyperlinkParser parser;
		return (parser = new HyperlinkParser(source)).readHyperlink();
	}

	private Hyperlink readHyperlink() throws Exception
	{
		// Captured before the attribute walk moves the reader, because the child loop uses it as
		// its end marker.
		String localName = this.reader.getLocalName();
		Hyperlink link = new Hyperlink();
		while (this.reader.moveToNextAttribute())
		{
			// Only id, tgtFrame and tooltip are stored, with id resolved through the source; every
			// other name, listed in the table or not, is reported as unexpected.
			switch (attributeNames.indexOf(this.reader.getLocalName()))
			{
				case 0:
					link.setId(this.source.resolvePath(this.reader.getValue()));
					continue;
				case 1:
					link.setTargetFrame(this.reader.getValue());
					continue;
				case 2:
					link.setTooltip(this.reader.getValue());
					continue;
			}
			addUnexpectedTagError(this.reader);
		}

		while (this.reader.moveToNextElement(localName))
		{
			// Only extLst children are read, into the link's extensions; any other child is
			// reported as unsupported.
			switch (attributeNames.indexOf(this.reader.getLocalName()))
			{
				case 8:
					link.setExtensions(ExtensionReader.read(this.source));
					continue;
			}
			reportUnsupportedTag(this.reader);
		}



		return link;
	}


	private static final tika.words.internal.KeywordTable attributeNames = new tika.words.internal.KeywordTable("id", "tgtFrame", "tooltip", "action", "endSnd", "highlightClick", "history", "invalidUrl", "extLst", "snd");
}
