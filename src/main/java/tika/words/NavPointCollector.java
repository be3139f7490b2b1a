/*
 * Builds the list of NavEntry items for a navigation map while paragraphs are exported, and tags
 * each collected heading in the output with a matching id. setContext must be called before
 * collect, which reads the current file name and writer from the session. addEntry adds file-level
 * entries, and getEntries returns the live list rather than a copy.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;

import java.util.ArrayList;

final class NavPointCollector {
	NavPointCollector(int maxLevel) {
		this.maxLevel = maxLevel;
		this.entries = new ArrayList<NavEntry>();
	}

	final void setContext(ExportSession context) {
		this.context = context;
	}

	final void collect(Paragraph paragraph, ParagraphProperties2 pPr) {
		// A maxLevel of zero or less turns collection off entirely.
		if (this.maxLevel > 0 && paragraph.isNavigable()) {
			int styleId;
			if (!StyleHelper.isHeadingLevel(styleId = pPr.getStyleIndex())) {
				return;
			}

			int level;
			// The style index itself becomes the level: index 2 is kept with maxLevel 3 and
			// skipped with maxLevel 1.
			if ((level = styleId - 1 + 1) > this.maxLevel) {
				return;
			}

			String text = MessageFormatter.toText(TextExtractor.extractFromNodes(paragraph, true, paragraph, true, true));
			if (text.length() == 0) {
				return;
			}

			NavEntry entry = new NavEntry();
			// Anchors are numbered from 1 per collector and only for entries that pass every
			// check, e.g. navPoint_1, navPoint_2.
			entry.anchor = (new StringBuilder("navPoint_")).append(++this.counter).toString();
			entry.level = level;
			entry.label = text;
			ListLabelInfo listInfo;
			String labelString;
			// A list label is prefixed with a space, giving labels like "2.1 Title"; the "*" label
			// is not prefixed.
			if ((listInfo = ListLabelInfo.forParagraph(paragraph)).isListItem()
					&& (labelString = listInfo.getLabelString()) != null && !"*".equals(labelString)) {
				entry.label = MessageFormatter.format("{0} {1}", labelString, entry.label);
			}

			if (!MessageFormatter.equal(this.context.getCurrentFileName(), "")) {
				entry.sourceFile = this.context.getCurrentFileName();
			}

			CollectionUtil.add(this.entries, entry);
			// The anchor is written as an id attribute through the session's writer, so the output
			// carries the id the entry's link points to.
			this.context.getWriter().writeAttribute3("id", entry.anchor);
		}
	}

	/**
	 * Adds a level-1 entry without an anchor only when the file changes. Calling it twice for the
	 * same file adds one entry; after headings from another file, a new entry is added.
	 */
	final void addEntry(String sourceFileName, String title) {
		if (this.entries.size() == 0
				|| !MessageFormatter.equal(((NavEntry) this.entries.get(this.entries.size() - 1)).sourceFile, sourceFileName)) {
			NavEntry entry = new NavEntry();
			entry.level = 1;
			entry.label = title;
			entry.sourceFile = sourceFileName;
			CollectionUtil.add(this.entries, entry);
		}
	}

	final ArrayList<NavEntry> getEntries() {
		return this.entries;
	}

	private ExportSession context;
	private int maxLevel;
	private ArrayList<NavEntry> entries;
	private int counter;
}
