/*
 * Writes the NCX navigation document of an EPUB book: a doctype, the ncx root with namespace,
 * version and language, a head of dtb meta tags, the title and author labels, then a navMap of
 * nested navPoints built from the TOC entries. Nesting is kept by leaving each navPoint open and
 * closing elements as entry levels drop.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PathUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

final class NcxWriter extends EpubPartWriter
{
	NcxWriter(String bookName, DocumentShapeState shape, ArrayList<TocEntry> tocEntries, String uid) throws Exception
	{
		super(EpubPartWriter.buildNcxPath(bookName, false), bookName, shape);
		this.tocEntries = tocEntries;
		this.uid = uid;
	}
	
	final void writeNcx() throws Exception
	{
		startDocument();
		writeDocType(
			"ncx", 
			"-//NISO//DTD ncx 2005-1//EN", 
			"http://www.daisy.org/z3986/2005/ncx-2005-1.dtd", null);
		writeStartElement("ncx");
		writeAttributeIfNotEmpty("xmlns", "http://www.daisy.org/z3986/2005/ncx/");
		writeAttributeIfNotEmpty("version", "2005-1");
		writeAttributeIfNotEmpty("xml:lang", getLanguageTag());
		
		writeStartElement("head");
		writeMetaTag("dtb:uid", uid);
		writeMetaTag("dtb:depth", "1");
		if (getSaveOptions().getExportGeneratorName())
			writeMetaTag("dtb:generator", "Aspose.Words for Java 21.1.0");
		
		writeMetaTag("dtb:totalPageCount", "0");
		writeMetaTag("dtb:maxPageNumber", "0");
		endElement();

		writeLabeledElement("docTitle", titleOrDefault(getDocument().getBuiltInDocumentProperties().getTitle()));
		writeLabeledElement("docAuthor",getDocument().getBuiltInDocumentProperties().getAuthor());
		// Must be set before writeNavPoints, which uses it as the target of entries that carry no
		// source.
		defaultLabel = buildHtmlPath(getBookName(), true);
		
		writeStartElement("navMap");
		
		writeNavPoints();
		
		endElement();
		endDocument();
	}
	
	private void writeNavPoints() throws Exception
	{
		int count = tocEntries != null ? tocEntries.size() : 0;
		int level = 0;
		int tabCounter = 0;
		int playOrder = 1;
		
		// The number of open navPoints always equals level. For levels 1, 3, 2: entry one opens, a
		// placeholder at level 2 and entry two follow, then the third entry closes two elements
		// and nests under entry one.
		for (TocEntry entry : tocEntries)
		{
			String file = entry.source != null ? entry.source : defaultLabel;
			String fileName = PathUtil.getFileName(file);
			String contentSrc = entry.id != null ? MessageFormatter.format("{0}#{1}", file, entry.id) : file;
			String navId = MessageFormatter.format("level{0}-{1}", entry.level, entry.id != null ? entry.id : fileName);
			String navLabel = entry.label != null ? entry.label : fileName;
			
			// Fill skipped heading levels with placeholder nav points.
			for (int i = level + 1; i < entry.level; i++)
			{
				// Placeholders reuse the next entry's playOrder and target, and get ids such as
				// level2-unnamed1 from tabCounter.
				String defaultId = MessageFormatter.format("level{0}-unnamed{1}", i, ++tabCounter);
				writeNavPoint(defaultId, playOrder, "***", contentSrc);
			}

			// Closes navPoints until the parent of the new level is open; at an equal level this
			// closes the previous sibling.
			for (int i = level; i >= entry.level; i--)
				this.endElement();

			writeNavPoint(navId, playOrder++, navLabel, contentSrc);
			level = entry.level;
		}

		// Closes every navPoint still open, one per remaining level.
		while (level-- > 0)
			this.endElement();
	}
	
	// Leaves the navPoint element open so that nested entries can follow.
	private void writeNavPoint(String id, int playOrder, String label, String source)
	{
		// The content element is closed at once, so only navPoint remains open for nested entries.
		this.writeStartElement("navPoint");
		this.writeAttributeIfNotEmpty("id", id);
		this.writeAttributeIfNotEmpty("playOrder", Integer.toString(playOrder));
		this.writeLabeledElement("navLabel", label);
		this.writeStartElement("content");
		this.writeAttributeIfNotEmpty("src", source);
		this.endElement();
	}
	
	/**
	 * Writes nothing for null or empty text; otherwise the two closeEmptyElement calls close text
	 * and then the named element.
	 */
	private void writeLabeledElement(String name, String text)
	{
		if (StringUtil2.isNotEmpty(text))
		{
			this.writeStartElement(name);
			this.writeStartElement("text");
			this.writeText(text);
			this.closeEmptyElement();
			this.closeEmptyElement();
		}
	}
	
	private ArrayList<TocEntry> tocEntries;
	private String uid;
	private String defaultLabel;
}
