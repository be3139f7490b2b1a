/*
 * Writes a FixedDocument XML stream page by page and collects its fonts and images through a
 * ResourceExporter. The constructor opens the document; each page sits between startPage and
 * endPage; finish closes the document and then writes the collected resources. getPage and
 * addBookmark need an open page, since the page field is null until the first startPage.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

public final class FixedDocumentWriter {

	public FixedDocumentWriter(InputSource output, SaveOptions options) throws Exception {

		writer = new XmlWriter(output, true);
		resourceExporter = new ResourceExporter(options);
		initDocument();
	}

	public final void finish() throws Exception {
		writer.endDocument();
		resourceExporter.flushResources();
	}

	public final void startPage(float pageWidth, float pageHeight) throws Exception {
		writer.writeStartElement("PageContent");
		page = new ObjectList(resourceExporter, writer);
		page.begin(pageNumber, pageWidth, pageHeight);
	}

	public final void endPage() {
		// pageNumber starts at 1 and advances here, so the next startPage gets the following
		// number.
		page.end();
		writer.endElement();
		pageNumber++;
	}

	public final void addBookmark(BookmarkName bookmarkName) throws Exception {
		// Bookmark names are kept for the whole document, so a repeated name is ignored even on a
		// later page.
		if (!bookmarkNames.contains(bookmarkName.getName())) {
			page.addBookmark(resourceExporter.resolveBookmark(bookmarkName.getName()), bookmarkName.getPosition());
			NodeUtils.addItem(bookmarkNames, bookmarkName.getName());
		}
	}

	private void initDocument() {
		writer.startDocument();
		writer.writeStartElement("FixedDocument");
		writer.writeAttribute("xmlns", "http://schemas.microsoft.com/winfx/2006/xaml/presentation");
	}
	
	public final ObjectList getPage() {
		return page;
	}

	private XmlWriter writer;
	private ObjectList page;
	private ResourceExporter resourceExporter;
	private int pageNumber = 1;
	private ArrayList<String> bookmarkNames = new ArrayList<String>();
}
