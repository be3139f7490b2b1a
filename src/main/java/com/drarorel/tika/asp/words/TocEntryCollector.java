package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class TocEntryCollector
{
	TocEntryCollector(int maxDepth)
	{
		this.maxLevel = maxDepth;
		entries = new ArrayList<TocEntry>();
	}

	final void setBookmarkSink(PackageWriter writer)
	{
		bookmarkSink = writer;
	}
	
	final void collectHeading(Paragraph paragraph, ParagraphAttrCollection framePr)
	{
		// Heading collection is turned off when the max level is not positive.
		if (maxLevel <= 0)
			return;

		if (paragraph.isInMainText() == false)
			return;

		int styleIndex = framePr.getStyleIndex();
		if (StyleHelper.isHeadingLevel(styleIndex) == false)
			return;

		// The level equals the style index; index 2 gives level 2.
		int level = styleIndex - 1 + 1;
		if (level > maxLevel)
			return;

		String bookmarkText = TextExtractor.extractTextFromNodes(paragraph, true, paragraph, true, true);
		bookmarkText = MessageFormatter.trim(bookmarkText);
		// Headings that are empty after trimming get no entry and no id.
		if (bookmarkText.length() == 0)
			return;

		TocEntry newEntry = new TocEntry();
		// Ids are counted per collector, starting at navPoint_1.
		newEntry.id = new StringBuilder("navPoint_").append(++idCounter).toString();
		newEntry.level = level;
		newEntry.label = bookmarkText;

		ListLabelHelper labelBuilder = ListLabelHelper.forParagraph(paragraph);
		if (labelBuilder.isListItem())
		{
			String labelString = labelBuilder.getLabelString();
			// A "*" label is not prefixed. Label "1.2" with text "Intro" gives "1.2 Intro".
			if (labelString != null && labelString.equals("*") == false)
				newEntry.label = MessageFormatter.format("{0} {1}", labelString, newEntry.label);
		}

		// An empty current file name leaves source null, so NcxWriter falls back to its default
		// file.
		if (MessageFormatter.areEqual(bookmarkSink.getCurrentFileName(), "") == false)
			newEntry.source = bookmarkSink.getCurrentFileName();

		NodeUtils.addItem(entries,newEntry);
		// setBookmarkSink must have been called first. The id is written on the current element so
		// that the nav point can link to it.
		bookmarkSink.getTreeBuilder().addAttribute("id", newEntry.id);
	}

	final void addEntry(String targetFile, String labelText)
	{
		// Skip when the last entry already points to the same file.
		if (entries.size() == 0 || MessageFormatter.areEqual(entries.get(entries.size() - 1).source,targetFile) == false)
		{
			TocEntry tocEntry = new TocEntry();
			tocEntry.level = 1;
			tocEntry.label = labelText;
			tocEntry.source = targetFile;
			NodeUtils.addItem(entries, tocEntry);
		}
	}

	final ArrayList<TocEntry> getEntries()
	{
		return entries;
	}

	// Max level of heading that should be found in Navigation file.
	private int maxLevel;

	// Supplies the current output file name and receives the id attribute of each heading.
	private PackageWriter bookmarkSink;
	private ArrayList<TocEntry> entries;
	private int idCounter;
}
