/*
 * Builds a Hyperlink from the element the reader's XmlReader is on: attributes fill its id, target
 * frame and tooltip, then child elements are scanned for an extension list. Both loops look names
 * up in the same keyword table, so attribute and element names share its indexes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

final class HyperlinkParser extends ShapeXmlHelper {

	private HyperlinkParser(AbstractDocumentReader reader) {
		this.reader = reader;
		this.xmlReader = reader.getNodeBuilder();
	}

	static Hyperlink parse(AbstractDocumentReader reader) throws Exception {
		return (new HyperlinkParser(reader)).parseHyperlink();
	}

	private Hyperlink parseHyperlink() throws Exception {
		// The element name is saved first because getLocalName gives each attribute's name once
		// the attribute loop starts, and the child loop needs the element name.
		String wrapName = this.xmlReader.getLocalName();
		Hyperlink hyperlink = new Hyperlink();
		while (this.xmlReader.moveToNextAttribute()) {
			switch (ATTRIBUTE_NAMES.indexOf(this.xmlReader.getLocalName())) {
				case 0:
					// Only id goes through resolveName; the other attributes are stored as read.
					hyperlink.setId(this.reader.resolveName(this.xmlReader.getValue()));
					break;
				case 1:
					hyperlink.setTgtFrame(this.xmlReader.getValue());
					break;
				case 2:
					hyperlink.setTooltip(this.xmlReader.getValue());
					break;
				default:
					unexpectedTagOrAttrError(this.xmlReader);
					break;
			}
		}
		while (this.xmlReader.moveToNextChild(wrapName)) {
			switch (ATTRIBUTE_NAMES.indexOf(this.xmlReader.getLocalName())) {
				case 8:
					hyperlink.setExtensions(DrawingElementReader.read(reader));
					break;
				default:
					unexpectedTagError(this.xmlReader);
					break;
			}
		}
		return hyperlink;
	}

	private AbstractDocumentReader reader;

	private XmlReader xmlReader;

	private static final KeywordTable ATTRIBUTE_NAMES = new KeywordTable("id", "tgtFrame", "tooltip", "action",
			"endSnd", "highlightClick", "history", "invalidUrl", "extLst", "snd");

}
