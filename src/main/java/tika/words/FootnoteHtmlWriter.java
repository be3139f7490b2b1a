/*
 * Writes footnote and endnote references inline, and their bodies later, in two phases. Outside
 * collecting mode, writeFootnote adds a bookmark, writes a bracketed link to the note and queues a
 * FootnoteEntry under a numbered id. writeNotes then turns collecting mode on and writes footnotes
 * first, then endnotes, each as a separator followed by one div per queued entry. While a body is
 * written, writeFootnote strips a custom mark typed as the first run and restoreSavedRun puts it
 * back. The apply font methods write the back link once per entry.
 */
package tika.words;

import java.util.ArrayList;

final class FootnoteHtmlWriter {

	private ExportSession htmlContext;

	private HyperlinkWriter2 bookmarkWriter;

	private BookmarkExporter referenceWriter;

	private HtmlRunWriter fontWriter;

	private ListLevelFormat2 footnoteOptions;

	private ListLevelFormat2 endnoteOptions;

	/**
	 * Counters start at 1 and grow for every note of their type, so ids run _ftn1, _ftn2 and so
	 * on, custom-mark notes included.
	 */
	private int footnoteCounter;

	private int endnoteCounter;

	/**
	 * Auto numbers start at the configured start number and grow only for auto-numbered notes.
	 */
	private int footnoteNumber;

	private int endnoteNumber;

	private boolean exportAwAttributes;

	private ArrayList<FootnoteEntry> footnotes;

	private ArrayList<FootnoteEntry> endnotes;

	/**
	 * True only inside writeNotes. It switches writeFootnote and the font methods to body-writing
	 * behavior.
	 */
	private boolean collecting;

	private FootnoteEntry currentEntry;

	/**
	 * Set for each entry and cleared after the first back link, so each body gets a single back
	 * link.
	 */
	private boolean pendingFont;

	/**
	 * Holds at most one stripped run between its removal and its restore.
	 */
	private Run savedRun;

	FootnoteHtmlWriter(ExportSession htmlContext, HyperlinkWriter2 bookmarkWriter, BookmarkExporter referenceWriter,
			HtmlRunWriter fontWriter, ListLevelFormat2 footnoteOptions, ListLevelFormat2 endnoteOptions,
			boolean exportAwAttributes) {
		this.htmlContext = htmlContext;
		this.bookmarkWriter = bookmarkWriter;
		this.referenceWriter = referenceWriter;
		this.fontWriter = fontWriter;
		this.footnoteOptions = footnoteOptions;
		this.endnoteOptions = endnoteOptions;
		this.footnoteCounter = 1;
		this.endnoteCounter = 1;
		this.footnoteNumber = footnoteOptions.getStartNumber();
		this.endnoteNumber = endnoteOptions.getStartNumber();
		this.exportAwAttributes = exportAwAttributes;
		this.footnotes = new ArrayList();
		this.endnotes = new ArrayList();
	}

	final void writeNotes() throws Exception {
		this.collecting = true;
		this.writeNoteSection(0);
		this.writeNoteSection(1);
		this.collecting = false;
	}

	final int writeFootnote(Footnote footnote) throws Exception {
		// Types other than 0 and 1 return 1 and are left untouched.
		if (!isNoteType(footnote)) {
			return 1;
		} else if (this.collecting) {
			return this.removeExistingReference(footnote);
		} else {
			// The bookmark takes the counter before writeNoteReference increments it, so it
			// matches the ids queued for this note. The first footnote gets _ftnref1, link #_ftn1,
			// note id _ftn1 and back link #_ftnref1.
			this.referenceWriter.markBookmark(this.refId(footnote.getFootnoteType()), 20);
			return this.writeNoteReference(footnote);
		}
	}

	final int restoreSavedRun(Footnote footnote) throws Exception {
		if (!isNoteType(footnote)) {
			return 1;
		} else {
			// A stripped mark is put back only in collecting mode.
			if (this.collecting && this.savedRun != null) {
				footnote.getFirstParagraph().insertBefore(this.savedRun, footnote.getFirstParagraph().getFirstRun());
				this.savedRun = null;
			}

			return 0;
		}
	}

	final void applyDefaultFont() throws Exception {
		if (!this.collecting) {
			return;
		}

		// Custom-mark notes take the note's own font for the back link. applyAutoFont covers
		// auto-numbered notes, using the special character's font.
		if (this.pendingFont && !this.currentEntry.getFootnote().isAuto()) {
			this.writeFontStyle(this.currentEntry.getFootnote().getFont());
			this.pendingFont = false;
		}
	}

	final void applyAutoFont(SpecialChar sc) throws Exception {
		if (!this.collecting) {
			return;
		}

		if (this.pendingFont && this.currentEntry.getFootnote().isAuto()) {
			this.writeFontStyle(sc.getFont());
			this.pendingFont = false;
		}
	}

	private void writeNoteSection(int noteType) throws Exception {
		// A type with no queued notes writes no separator.
		if (getNotes(noteType).size() > 0) {
			writeSeparator(noteType);
			writeNoteEntries(noteType);
		}
	}

	private static boolean isNoteType(Footnote footnote) {
		if (footnote.getFootnoteType() != 0 && footnote.getFootnoteType() != 1) {
			return false;
		}

		return true;
	}

	private void writeNoteEntries(int noteType) throws Exception {
		for (FootnoteEntry entry : getNotes(noteType)) {
			this.currentEntry = entry;
			this.pendingFont = true;
			// Each entry div carries the note id that the inline link points to.
			htmlContext.getWriter().openElement("div", 0);
			htmlContext.getWriter().addProperty("id", entry.getId());
			if (exportAwAttributes) {
				PropertySet3 attributes;
				(attributes = new PropertySet3()).addString("-aw-footnote-isauto",
						tika.words.internal.CollectionUtil.boolToString(entry.getFootnote().isAuto()));
				htmlContext.getAttributeWriter().writeAttributes(attributes);
			}

			htmlContext.writeFootnoteBody(entry.getFootnote());
			htmlContext.getWriter().closeNamedElement("div");
			this.currentEntry = null;
		}

		// Clearing the queue keeps a later writeNotes from writing these notes again.
		getNotes(noteType).clear();
	}

	private void writeSeparator(int noteType) {
		// The separator is an hr with width 33, height 1 under unit code 6 and left alignment.
		// Note type, number style and start number are added only with aw attributes.
		htmlContext.getWriter().openElement("hr", 1);
		PropertySet3 attributes;
		(attributes = new PropertySet3()).addLength("width", 33.0D);
		attributes.addScaled("height", 1.0D, 6);
		attributes.addLiteral("text-align", "left");
		if (exportAwAttributes) {
			attributes.addNumber("-aw-footnote-type", noteType);
			attributes.addNumber("-aw-footnote-numberstyle", getNumberStyle(noteType));
			attributes.addNumber("-aw-footnote-startnumber", getStartNumber(noteType));
		}

		htmlContext.getAttributeWriter().writeAttributes(attributes);
		htmlContext.getWriter().closeNamedElement("hr");
	}

	private int getStartNumber(int noteType) {
		if (noteType == 0) {
			return this.footnoteOptions.getStartNumber();
		} else {
			return this.endnoteOptions.getStartNumber();
		}
	}

	// A custom mark typed as the first run of the note body is taken out while the
	// note is written and put back afterwards.
	private int removeExistingReference(Footnote footnote) {
		// Auto-numbered notes have no typed mark to strip. For custom notes, the first run is
		// taken only if its text equals the reference mark.
		if (!footnote.isAuto()) {
			Paragraph paragraph;
			if ((paragraph = footnote.getFirstParagraph()).getFirstRun() != null && tika.words.internal.MessageFormatter
					.isSameText(paragraph.getFirstRun().getText(), footnote.getReferenceMark())) {
				this.savedRun = paragraph.getFirstRun();
				paragraph.getFirstRun().remove();
			}
		}

		return 0;
	}

	private int writeNoteReference(Footnote footnote) throws Exception {
		String label;
		FootnoteEntry entry = new FootnoteEntry(label = this.buildLabel(footnote),
				this.noteId(footnote.getFootnoteType()), this.refHref(footnote.getFootnoteType()), footnote);
		tika.words.internal.CollectionUtil.addItem(this.getNotes(footnote.getFootnoteType()), entry);
		// The entry is queued before the counter moves, so the inline link and the note share the
		// same number.
		this.bookmarkWriter.beginLink(this.linkHref(footnote.getFootnoteType()), true, false);
		this.fontWriter.writeTextRun(footnote.getFont(), label);
		this.bookmarkWriter.endLink();
		this.incrementCounter(footnote.getFootnoteType());
		if (footnote.isAuto()) {
			this.incrementNumber(footnote.getFootnoteType());
		}

		return 1;
	}

	private ArrayList<FootnoteEntry> getNotes(int noteType) {
		// Any type other than 0 uses the endnote list.
		return noteType == 0 ? this.footnotes : this.endnotes;
	}

	private void incrementCounter(int noteType) {
		if (noteType == 0) {
			++this.footnoteCounter;
		} else {
			++this.endnoteCounter;
		}

	}

	private void incrementNumber(int noteType) {
		if (noteType == 0) {
			++this.footnoteNumber;
		} else {
			++this.endnoteNumber;
		}

	}

	private void writeFontStyle(Font font) throws Exception {
		this.bookmarkWriter.beginLink(this.currentEntry.getHref(), true, false);
		this.fontWriter.writeTextRun(font, this.currentEntry.getLabel());
		this.bookmarkWriter.endLink();
	}

	/**
	 * Auto notes get the current auto number, formatted in the type's number style, in brackets.
	 * Custom notes get the mark in brackets, so mark * gives [*].
	 */
	private String buildLabel(Footnote footnote) {
		if (footnote.isAuto()) {
			String numberString = NumberFormats.formatNumber(this.getAutoNumber(footnote.getFootnoteType()),
					this.getNumberStyle(footnote.getFootnoteType()), true);
			return tika.words.internal.MessageFormatter.format("[{0}]", numberString);
		} else {
			return tika.words.internal.MessageFormatter.format("[{0}]", footnote.getReferenceMark());
		}
	}

	private int getNumberStyle(int noteType) {
		return noteType == 1 ? this.endnoteOptions.getNumberStyle() : this.footnoteOptions.getNumberStyle();
	}

	private int getAutoNumber(int noteType) {
		return noteType == 1 ? this.endnoteNumber : this.footnoteNumber;
	}

	private String refId(int noteType) {
		return this.buildPrefix(noteType == 0 ? "_ftnref" : "_ednref", noteType);
	}

	private String linkHref(int noteType) {
		return this.buildPrefix(noteType == 0 ? "#_ftn" : "#_edn", noteType);
	}

	private String noteId(int noteType) {
		return this.buildPrefix(noteType == 0 ? "_ftn" : "_edn", noteType);
	}

	private String refHref(int noteType) {
		return this.buildPrefix(noteType == 0 ? "#_ftnref" : "#_ednref", noteType);
	}

	/**
	 * Appends the type's current counter; for example, _ednref with counter 2 gives _ednref2.
	 */
	private String buildPrefix(String basePrefix, int noteType) {
		int counter = noteType == 0 ? this.footnoteCounter : this.endnoteCounter;
		return basePrefix + tika.words.internal.NumberParser.formatInt(counter);
	}
}
