/*
 * Turns formatting revision markup into revision records on property collections. The four entry
 * points differ only in where author and date come from (a CommentInfo or a RevisionReader), and
 * all route to one paragraph helper and one run helper that read the old properties through the
 * injected readers. applyNumbering, a separate static helper, parses the text of a numbering
 * change back into a ListLevelProperties, using levelEnd to recognise each level placeholder.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;

/**
 * Reads the properties held by a formatting revision (the w:pPr of a pPrChange, the w:rPr of an
 * rPrChange, the pPr/rPr content of a Word.Formatting annotation) and records them as the revision
 * of the current properties, with the revision's author and date.
 */
final class ContentStreamFactory {

	ContentStreamFactory(RunPropertiesReader runReader, ChangeReader paragraphReader) {
		this.runReader = runReader;
		this.paragraphReader = paragraphReader;
	}

	/** The pPr under the reader holds the paragraph properties from before the change. */
	final void readParagraphProps(XmlDocumentReaderBase builder, ParagraphAttrCollection paraProps, RunAttrCollection markProps,
		CommentInfo info) throws Exception {
		readParagraphRevision(builder, paraProps, markProps, info.getAuthor(), info.getDate());
	}

	/** The pPr content of a Word.Formatting annotation. */
	final void readContent(XmlDocumentReaderBase builder, ParagraphAttrCollection paraProps, RunAttrCollection markProps,
		RevisionReader revision) throws Exception {
		readParagraphRevision(builder, paraProps, markProps, revision.getAuthor(), revision.getDate());
	}

	/** The rPr under the reader holds the run properties from before the change. */
	final void readRunProps(XmlDocumentReaderBase builder, RunAttrCollection runProps, CommentInfo info) throws Exception {
		readRunRevision(builder, runProps, info.getAuthor(), info.getDate());
	}

	/** The rPr content of a Word.Formatting annotation. */
	final void readRevisionItems(XmlDocumentReaderBase builder, RunAttrCollection runProps, RevisionReader revision)
		throws Exception {
		readRunRevision(builder, runProps, revision.getAuthor(), revision.getDate());
	}

	/**
	 * Duplicate, clear, read, swap: the properties are read into the emptied collection, then the
	 * swap gives the current values back and leaves the read ones in the copy, which becomes the
	 * revision.
	 */
	private void readParagraphRevision(XmlDocumentReaderBase builder, ParagraphAttrCollection paraProps,
		RunAttrCollection markProps, String author, DateValue date) throws Exception {
		// The clone keeps the current properties while paraProps is emptied to receive the old
		// ones; without the clear, the read values would mix with the current ones.
		ParagraphAttrCollection original = (ParagraphAttrCollection) paraProps.deepClone();
		paraProps.clear();
		paragraphReader.readChange(builder, paraProps, markProps);
		original.swapWith(paraProps);
		// The revision is attached to the current collection, so the old values live only inside
		// the RevisionInfo.
		paraProps.setAttrCollection(new RevisionInfo(original, author, date));
	}

	private void readRunRevision(XmlDocumentReaderBase builder, RunAttrCollection runProps, String author, DateValue date)
		throws Exception {
		RunAttrCollection original = (RunAttrCollection) runProps.deepClone();
		runProps.clear();
		runReader.readRunProperties(builder, runProps);
		original.swapWith(runProps);
		// Same steps as the paragraph helper, with the run reader and no paragraph mark
		// properties.
		runProps.setAttrCollection(new RevisionInfo(original, author, date));
	}

	/**
	 * Reads the numbering text kept from before a numbering change, as the writer describes it
	 * (SdtLockMode.describeNumberFormat): each level is "%n:start:style:", the other characters
	 * stand for themselves. The level placeholders go into the number format as the level index
	 * (0-8); start and style of each placeholder go into the arrays in order.
	 */
	static void applyNumbering(ListLevelProperties numbering, String text) {
		// Null or empty text leaves the numbering untouched, its number format included.
		if (text == null || text.isEmpty()) {
			return;
		}
		StringBuilder format = new StringBuilder();
		int[] startAt = numbering.getStartAt();
		int[] styles = numbering.getNumberStyles();
		int entry = 0;
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int end;
			// A '%' is copied literally when it does not start a valid placeholder or when
			// maxLevels placeholders were already read.
			if (c == '%' && entry < ListLevelProperties.maxLevels && (end = levelEnd(text, i)) > 0) {
				// Example: for "%1:1:0:." levelEnd gives 7, the substring "1:1:0" splits to
				// {"1","1","0"}, format gets char 0, startAt[0] becomes 1 and styles[0] becomes 0,
				// and the '.' is copied next.
				String[] parts = text.substring(i + 1, end - 1).split(":");
				// Level n becomes the character with code n - 1, so "%3" gives char 2.
				format.append((char) (Integer.parseInt(parts[0]) - 1));
				startAt[entry] = Integer.parseInt(parts[1]);
				styles[entry] = Integer.parseInt(parts[2]);
				entry++;
				i = end;
			} else {
				format.append(c);
				i++;
			}
		}
		// The format is set even when the text held no placeholder, as a copy of the text.
		numbering.setNumberFormat(format.toString());
	}

	/**
	 * The index after a level placeholder "%n:start:style:" starting at start, or 0 when the text
	 * there is not one (n a level 1-9, start and style integers).
	 */
	private static int levelEnd(String text, int start) {
		// Three colon-terminated integers follow the '%'; the start and style fields may carry one
		// leading '-', the level may not.
		int i = start + 1;
		for (int field = 0; field < 3; field++) {
			if (field > 0 && i < text.length() && text.charAt(i) == '-') {
				i++;
			}
			int digits = i;
			while (i < text.length() && Character.isDigit(text.charAt(i))) {
				i++;
			}
			// No digits, the text running out, or a terminator other than ':' rejects the
			// placeholder.
			if (i == digits || i >= text.length() || text.charAt(i) != ':') {
				return 0;
			}
			if (field == 0) {
				int level = Integer.parseInt(text.substring(digits, i));
				// The level must lie in 1..maxLevels, so an index 0 or a too-large index never
				// reaches the arrays.
				if (level < 1 || level > ListLevelProperties.maxLevels) {
					return 0;
				}
			}
			i++;
		}
		// i is one past the third colon, for example 7 for "%1:1:0:".
		return i;
	}

	private final RunPropertiesReader runReader;
	private final ChangeReader paragraphReader;
}
