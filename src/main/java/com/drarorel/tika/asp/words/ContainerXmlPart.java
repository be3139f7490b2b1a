/*
 * Writes the EPUB META-INF/container.xml entry: a version 1.0 container in the OASIS container
 * namespace whose single rootfile points at the OPF package path with the OEBPS package media
 * type.
 */
package com.drarorel.tika.asp.words;

final class ContainerXmlPart extends EpubPartWriter {
	ContainerXmlPart(String name, DocumentShapeState epubInfo) throws Exception {
		super("META-INF/container.xml", name, epubInfo);

	}

	final void writeContainerXml() {
		this.startDocument();
		this.writeStartElement("container");
		this.writeAttribute("xmlns",
				"urn:oasis:names:tc:opendocument:xmlns:container");
		this.writeAttribute("version", "1.0");
		this.writeStartElement("rootfiles");
		this.writeStartElement("rootfile");
		this.writeAttribute("full-path", this.getOpfPath());
		this.writeAttribute("media-type", "application/oebps-package+xml");
		this.endElement();
		this.closeEmptyElement();
		this.endDocument();
	}

}
