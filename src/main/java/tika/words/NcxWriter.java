/*
 * Writes an NCX navigation document: a head of dtb meta entries, the document title and author,
 * then a navMap built from the collected NavEntry list. writeDocument sets defaultTitle before
 * writeNavMap runs, because entries without a source file link to it.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.PathUtils;
import tika.words.internal.StringUtil;

import java.util.ArrayList;

final class NcxWriter extends EpubWriterBase {
	NcxWriter(String fileName, ShapeSaver imageSaver, ArrayList<NavEntry> navEntries, String identifier)
			throws Exception {
		super(ncxPath(fileName, false), fileName, imageSaver);
		this.navEntries = navEntries;
		this.uid = identifier;
	}

	final void writeDocument() throws Exception {
		this.startDocument();
		this.writeDocType("ncx", "-//NISO//DTD ncx 2005-1//EN", "http://www.daisy.org/z3986/2005/ncx-2005-1.dtd",
				(String) null);
		this.startElement("ncx");
		this.writeAttribute3("xmlns", "http://www.daisy.org/z3986/2005/ncx/");
		this.writeAttribute3("version", "2005-1");
		this.writeAttribute3("xml:lang", this.getLanguage());
		this.startElement("head");
		this.writeMeta("dtb:uid", this.uid);
		this.writeMeta("dtb:depth", "1");
		// The generator meta entry is written only when the save options ask for it.
		if (this.getOptions().getExportGeneratorName()) {
			this.writeMeta("dtb:generator", "Aspose.Words for Java 21.1.0");
		}

		this.writeMeta("dtb:totalPageCount", "0");
		this.writeMeta("dtb:maxPageNumber", "0");
		this.endElement();
		this.writeTextElement("docTitle", titleOrDefault(this.getDocument().getBuiltInDocumentProperties().getTitle()));
		this.writeTextElement("docAuthor", this.getDocument().getBuiltInDocumentProperties().getAuthor());
		this.defaultTitle = htmlPath(this.getFileName(), true);
		this.startElement("navMap");
		this.writeNavMap();
		this.endElement();
		this.endDocument();
	}

	/**
	 * Nav points are left open after writing, and the number still open always equals oldLevel.
	 * Deeper entries nest inside the open ones, and equal or shallower entries first close back
	 * down to their parent.
	 */
	private void writeNavMap() throws Exception {
		int totalCount = this.navEntries != null ? this.navEntries.size() : 0;
		int oldLevel = 0;
		int unnamedCount = 0;
		int playOrder = 1;

		for (NavEntry e : this.navEntries) {
			String file = e.sourceFile != null ? e.sourceFile : this.defaultTitle;
			String fileName = PathUtils.getFileName(file);
			if (e.anchor != null) {
				file = MessageFormatter.format("{0}#{1}", file, e.anchor);
			}

			// An entry at level 2 with anchor navPoint_3 gets id "level2-navPoint_3". Without an
			// anchor, the file-name part of its source is used instead.
			String label = MessageFormatter.format("level{0}-{1}", e.level, e.anchor != null ? e.anchor : fileName);
			String labelText = e.label != null ? e.label : fileName;

			int i;
			// Placeholder points for skipped levels share the play order of the following entry.
			for (i = oldLevel + 1; i < e.level; ++i) {
				String unnamedId = MessageFormatter.format("level{0}-unnamed{1}", i, ++unnamedCount);
				this.writeNavPoint(unnamedId, playOrder, "***", file);
			}

			// Going from level 3 to level 2 closes two points, the level 3 one and the open level
			// 2 one, before the new level 2 point is opened.
			for (i = oldLevel; i >= e.level; --i) {
				this.endElement();
			}

			this.writeNavPoint(label, playOrder++, labelText, file);
			oldLevel = e.level;
		}

		// Closes every point still open after the last entry.
		while (oldLevel-- > 0) {
			this.endElement();
		}

	}

	/**
	 * Closes only the content element; the navPoint stays open for children and is closed by
	 * writeNavMap.
	 */
	private void writeNavPoint(String id, int playOrder, String label, String source) {
		this.startElement("navPoint");
		this.writeAttribute3("id", id);
		this.writeAttributeInt("playOrder", playOrder);
		this.writeTextElement("navLabel", label);
		this.startElement("content");
		this.writeAttribute3("src", source);
		this.endElement();
	}

	/**
	 * Missing or empty values write nothing, not even the wrapper element.
	 */
	private void writeTextElement(String name, String value) {
		if (StringUtil.hasText(value)) {
			this.startElement(name);
			this.startElement("text");
			this.writeText(value);
			// The two closes end the text element and then the named wrapper.
			this.endRawElement();
			this.endRawElement();
		}

	}

	private ArrayList<NavEntry> navEntries;
	private String uid;
	private String defaultTitle;
}
