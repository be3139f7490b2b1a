/*
 * Builds an index field's result by writing the index straight into the document. validate checks
 * where the field sits and its switches, and createResult then collects the entries from the whole
 * document or from a bookmark. It writes them with a DocumentBuilder, one styled paragraph per
 * entry, with optional letter headings, page numbers, page ranges and cross-references, and can
 * place them in a section with its own column count. createResult sets defaultBits before the
 * recursive writeEntries walk and clears it afterwards, so every writing helper must run inside
 * that window. The nested export class copies a cursor range in front of an anchor node, and the
 * accessors map properties onto field-code switches.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BitSource;
import com.drarorel.tika.asp.words.internal.FixedIndexSelector;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Resolver;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil2;

public class FieldIndex extends Field implements SwitchedField {
	/**
	 * Shared writing state holding the settings and the builder; it is set only while createResult
	 * writes entries and is null otherwise, and every helper from writeEntries down reads it.
	 */
	private BuilderState defaultBits;
	
	@Override
	final FieldCommand createResult() throws Exception {
		FieldUpdateResult rs;
		if ((rs = validate(getFieldContext())).hasError())
			return new TextWriteCommand(this, rs.getErrorMessage());
		IndexSettings set; IndexEntryTree ent;
		// With a bookmark, only entries between the bookmark's start and end are collected;
		// without one, the whole document is scanned.
		if ((set = rs.getOwner()).hasBookmark()) {
			Bookmark m = rs.getBookmark();
			ent = IndexEntryTree.build(set, new CursorRange
				(m.getBookmarkStart(), false, m.getBookmarkEnd(), false));
		} else ent = IndexEntryTree.build(set, getStart().getDocument());
		if (!ent.hasChildren())
			return new TextWriteCommand(this, "No index entries found.");
		// Must run before writing, because writeSubEntries looks up sequence values for each entry
		// through the field context.
		registerSequence(set);
		// The lock is released in the finally block even if writing throws.
		BitSource bs = getOwner().acquireLock();
		try { 
			DocumentBuilder app = IndexFieldHelper.createFieldBuilder(this);
			int cols = 0, intv = 0;
			// Saves the current section's column count and spacing, then starts a new section with
			// the requested columns and spacing 720; after writing, another break at the field end
			// restores the saved values, so the text after the index keeps its layout.
			if (set.hasColumns()) {
				SectionFormat fmt;
				cols = (fmt = app.getCurrentSection()
					       .getSectionProperties()
				       ).getColumnsCount();
				intv = fmt.getColumnSpacing();
				restoreColumns(app, set.getColumns(), 720);
			}
			defaultBits = new BuilderState(set, app);
			// The root call has no anchor run yet and starts at level 1.
			writeEntries(null, ent, 1);
			defaultBits = null;
			if (set.hasColumns()) {
				app.moveTo(getEnd());
				restoreColumns(app, cols, intv);
			}
		} finally { bs.dispose(); }
		return new NoOpCommand(this);
	}
	
	/**
	 * Checks run in order and the first failure wins: story placement, then the letter range, then
	 * the bookmark; settings stay null only when the story check fails, and createResult never
	 * reads them in that case.
	 */
	private FieldUpdateResult validate(FieldUpdater pr) throws Exception {
		String msg = null; IndexSettings set = null; Bookmark m = null;
		if (!isAllowedStory(getStart()))
			msg = "Error! Index not allowed in footnote, endnote, header, footer, or comment.";
		else if ((set = new IndexSettings(this)).hasLetterRange() &&
			!set.hasLetterRangeText())
			msg = "Error! Not a valid range of characters.";
		else if (set.hasBookmark()) {
			// A bookmark that exists but starts in a disallowed story is treated the same as an
			// undefined one.
			if ((m = pr.getBookmark(set.getBookmarkName())) != null && 
				!isAllowedStory(m.getBookmarkStart()))
				m = null;
			if (m == null) msg = "Error! Bookmark not defined.";
		}
		return new FieldUpdateResult(msg, set, m);
	}
	
	private static boolean isAllowedStory(Node z) {
		// A node is allowed when it has an ancestor of node type 3.
		return z.getAncestorOfType(3) != null;
	}
	
	/**
	 * Does nothing without a sequence name; otherwise it applies a deferred task that resolves
	 * this field, then clears this field's result in the nested context.
	 */
	private void registerSequence(IndexSettings set) throws Exception {
		if (!set.hasSequenceName()) return;
		DeferredAddTask t = new DeferredAddTask (
			getFieldContext(), new FieldResultResolver (this));
		getFieldContext().applyTask(t);
		getFieldContext().getFieldContext()
			.clearFieldResult(this);
	}
	
	/* inserts a section break and sets the column layout of the new section. */
	private static void restoreColumns(DocumentBuilder b, int columns,
		int spacing) throws Exception {
		b.insertSectionBreak(0);
		SectionFormat fmt;
		(fmt = b.getCurrentSection().getSectionProperties())
			.setColumnsCount(columns);
		fmt.setColumnSpacing(spacing);
	}

	/**
	 * A child whose key has no index position (findIndexKey returns -1) is not written itself; its
	 * children are written one level deeper with the same anchor. A letter heading appears only at
	 * level 1, and only when the mapped first character changes, so keys mapping to 'a', 'a', 'b'
	 * produce two headings.
	 */
	private void writeEntries(Node pNode, IndexEntryTree ent, int level) throws Exception {
		if (!ent.hasChildren()) return;
		boolean topLevel = level == 1, 
			withHeadings = topLevel && defaultBits.getOwner().hasHeading();
		int style = subentryStyle(level); char letter = '\0';
		for (int i = 0; i < ent.getChildCount(); i++) {
			String s; int jp;
			if ((jp = StringUtil2.findIndexKey(s = ent.getKey(i))) == -1)
				writeEntries(pNode, ent.getChild(i), level + 1);
			else {
				if (withHeadings) {
					char chr = StreamUtil.headingKey(s.charAt(jp));
					if (letter != chr) {
						writeLetterHeading(chr);
						letter = chr;
					}
				}
				writeEntry(pNode, ent, level, i, style);
			}
		}
	}
	
	/**
	 * Levels 1 to 9 map to style ids 10 to 18, that is level + 9. writeEntries asks for the style
	 * only when the tree has children, so an entry tree that reaches level 10 with children
	 * throws.
	 */
	private static int subentryStyle(int level) {
		switch (level) {
			case 1: return 10;
			case 2: return 11;
			case 3: return 12;
			case 4: return 13;
			case 5: return 14;
			case 6: return 15;
			case 7: return 16;
			case 8: return 17;
			case 9: return 18;
			default:
				throw new IllegalArgumentException
					("Specified argument was out of the range of valid values.\r\nParameter name: subentryLevel");
		}
	}
	
	/**
	 * The heading paragraph uses style 33 and is kept with the next paragraph, so a heading never
	 * ends a page away from its first entry.
	 */
	private void writeLetterHeading(char letter) throws Exception {
		IndexFieldHelper.applyFieldStyle
			(this, defaultBits.getBuilder(), 33);
		IndexFieldHelper.ensureTabStop
			(defaultBits.getBuilder(), null);
		Paragraph prg = defaultBits.getBuilder().getCurrentParagraph();
		IndexFieldHelper.applyFieldRunAttrs
			(defaultBits.getBuilder().getDocument(), prg);
		prg.getParagraphFormat().setKeepWithNext(true);
		String s = defaultBits.getOwner().getHeadingFor(letter);
		FieldTextInserter.insertText
			(this, defaultBits.getBuilder(), s);
	}
	
	/**
	 * With no anchor, starts a paragraph in the level's style and appends an anchor run; the
	 * exported text and subentries are inserted before it. With \r, subentries share the
	 * paragraph: ": " goes before the first level-2 child when the parent has no page fields, and
	 * "; " before each later child below level 1.
	 */
	private void writeEntry(Node pNode, IndexEntryTree ent, int level, int ix, int style)
		throws Exception {
		if (pNode == null) {
			IndexFieldHelper.applyFieldStyle(this, defaultBits.getBuilder(), style);
			IndexFieldHelper.ensureTabStop(defaultBits.getBuilder(), null);
			pNode = IndexFieldHelper.appendRun(defaultBits.getBuilder());
			defaultBits.getBuilder().moveTo(pNode);
		}
		IndexEntryTree sub = ent.getChild(ix);
		if (defaultBits.getOwner().getRunSubentriesOnSameLine()) {
			if (ix == 0 && level == 2 && !ent.hasFields())
				FieldTextInserter.insertText(this, defaultBits.getBuilder(), ": ");
			else if (level != 1) /* no semicolon after first tier */
				FieldTextInserter.insertText(this, defaultBits.getBuilder(), "; ");
		}
		// Remembers the anchor's previous sibling so that, after the export, the new runs are
		// exactly those from that sibling's next (or the parent's first child) up to the anchor's
		// new previous sibling; for example, with sibling X and exported A, B, first is A and last
		// is B.
		Node last = pNode.getPreviousSibling();
		exportRange(sub.getRange(), pNode, style);
		Node first = last != null ? last.getNextSibling() : pNode.getParentNode().getFirstChild();
		last = pNode.getPreviousSibling();
		/* trim whitespace at both ends of the exported text. */
		trimRunText(first, last, true);
		// Trims trailing whitespace from its back.
		trimRunText(last, first, false);
		writeSubEntries(pNode, sub, style);
		// Without \r, the anchor is removed so each deeper entry starts its own paragraph; with
		// \r, it stays for the subentries and is removed only after the level-1 entry is done.
		if (!defaultBits.getOwner().getRunSubentriesOnSameLine()) {
			pNode.remove();
			pNode = null;
		}
		writeEntries(pNode, sub, level + 1);
		if (level == 1 && defaultBits.getOwner().getRunSubentriesOnSameLine())
			pNode.remove();
	}
	
	/**
	 * Chains a field-aware visitor with a mapper that applies the given style, then copies the
	 * range before the destination node.
	 */
	private void exportRange(CursorRange src, Node dest, int style) throws Exception {
		NodeMapper[] procs = new NodeMapper[2];
		procs[0] = new FieldAwareNodeVisitor(src, true);
		procs[1] = new InlineStyleMapper
			(style, getStart().getDocument().getStyles());
		export.exportRange(src, new ChainedNodeProcessor(procs), dest);
	}
	
	/**
	 * Walks runs from pNode, moving to getSibling(trimStart) each time. Empty runs are removed
	 * until the first non-empty run, which is trimmed on one side only; the walk also stops at a
	 * non-run node or after removing limNode. For example, "", " foo " trimmed at the start leaves
	 * "foo ".
	 */
	private static void trimRunText(Node pNode, Node limNode, boolean trimStart)
		throws Exception {
		Run run; Node cur = pNode;
		while (cur.getNodeType() == NodeType.RUN) {
			run = (Run) cur;
			cur = cur.getSibling(trimStart);
			if (!MessageFormatter.isNullOrEmpty(run.getText())) {
				run.setText(trimStart ? MessageFormatter.trimStart
				           (run.getText()) : MessageFormatter.trimEnd
				           (run.getText()));
				break;
			}
			run.remove();
			if (run == limNode) break; /* emptied the range. */
		}
	}
	
	/**
	 * Writes page numbers for the entry's fields. Fields with a page-number replacement are left
	 * for writePageRefs. Fields that share a start index and number are merged, because only the
	 * first is held as pending until the key changes. A page-range field with no end writes an
	 * error; one with an end writes a range.
	 */
	private void writeSubEntries(Node pNode, IndexEntryTree pe, int style)
	throws Exception {
		if (!pe.hasFields()) return;
		defaultBits.clearState();
		// Starts from -1 so the first field always opens a new group; the flush this triggers
		// finds no pending node and writes nothing.
		int currLevel = -1, currNum = -1;
		for (FieldEntry gen : pe.getFields()) {
			FieldEntry n; if ((n = gen).getIndexEntry()
				.hasPageNumberReplacement())
				continue; int num = 0, endnum = 0;
			if (defaultBits.getOwner().hasSequenceName()) { 
				Value l = getFieldContext().getFieldContext()
					.lookupValue(n.getField());
				if (n.hasEnd()) {
					SequenceRangeValue rv; num = (rv = (SequenceRangeValue) l).getValue();
					endnum = rv.getExtra();
				} else num = (int) l.asDouble();
			}
			if (n.getStartIndex() != currLevel || num != currNum) {
				flushPending(currNum);
				currLevel = n.getStartIndex(); currNum = num;
			}
			if (!n.getIndexEntry().hasPageRangeBookmarkName() ||
				n.isEmpty()) {
				if (!defaultBits.hasNode())
					defaultBits.setNode(n);
			} else if (!n.hasEnd()) {
				flushPending(num);
				writeErrorEntry(n, num);
			}
			else writePageRange(n, num, endnum);
		}
		flushPending(currNum);
		writePageRefs(pNode, pe, style);
	}
	
	/**
	 * Writes a separator and the pending node's number for the group, then marks that something
	 * has been written.
	 */
	private void flushPending(int num) throws Exception {
		if (!defaultBits.hasNode()) return;
		StringBuilder s = buildSeparator();
		FieldEntry p; appendEntryNumber(s, null, p = defaultBits.getNode(),
			p.getStartIndex(), num); appendAndReset(s, p);
	}
	
	/**
	 * The range starts at the pending node if there is one, otherwise at this field, and is
	 * written as separator, start number, range separator, end number. Because the range separator
	 * is appended with the start entry as prev, a bold or italic start number is flushed first
	 * with its own formatting.
	 */
	private void writePageRange(FieldEntry n, int num, int endnum) throws Exception {
		FieldEntry begin = defaultBits.hasNode() ? defaultBits.getNode() : n;
		StringBuilder sb = buildSeparator();
		appendEntryNumber(sb, null, begin, begin.getStartIndex(), num);
		appendText(sb, defaultBits.getOwner().getPageRangeSeparator(),
			begin.getIndexEntry(), null);
		appendEntryNumber(sb, null, n, n.getEndIndex(), endnum);
		appendAndReset(sb, n);
	}
	
	/**
	 * The separator is flushed plain, the fixed message is written with key 60 set (and 250 when
	 * bidi update is on), and the saved attributes are restored before the page number follows.
	 */
	private void writeErrorEntry(FieldEntry z, int num) throws Exception {
		StringBuilder sb = buildSeparator(); flushText(sb, (XeIndexEntry) null);
		RunAttrCollection set = defaultBits.getBuilder().cloneRunAttrs();
		IFormattingSource dsb; (dsb = defaultBits.getBuilder()).setRunAttr
			(60, BoolEx.TRUE);
		if (defaultBits.getBuilder().getDocument()
			.getFieldOptions().isBidiTextSupportedOnUpdate())
			dsb.setRunAttr(250, BoolEx.TRUE);
		FieldTextInserter.insertText(this,
			defaultBits.getBuilder(), "Error! Not a valid bookmark in entry on page ");
		defaultBits.getBuilder().setRunAttrs(set, false);
		appendEntryNumber(sb, null, z, z.getStartIndex(), num);
		appendAndReset(sb, z);
	}
	
	/**
	 * clearState runs at the start of each writeSubEntries and markState after each write, so the
	 * first number follows the page-number separator and later ones follow the list separator.
	 */
	private StringBuilder buildSeparator() {
		String s = defaultBits.isFlagged() ? defaultBits.getOwner().getPageNumberListSeparator() : 
		           defaultBits.getOwner().getPageNumberSeparator();
		return new StringBuilder(s);
	}
	
	private void appendAndReset(StringBuilder b, FieldEntry n) throws Exception {
		flushText(b, n.getIndexEntry()); defaultBits.markState();
	}
	
	/**
	 * With a sequence, writes the sequence value, the sequence separator, then the formatted page;
	 * for example, 2, "-" and "7" give "2-7". Without one, it writes only the formatted page
	 * number.
	 */
	private void appendEntryNumber(StringBuilder b, XeIndexEntry prev, FieldEntry n, int level, int number) throws Exception {
		String s = n.getField().formatPageNumber(level);
		appendText(b, defaultBits.getOwner().hasSequenceName() ? Integer.toString
			(number) : s, null, n.getIndexEntry());
		if (defaultBits.getOwner().hasSequenceName()) {
			NodeUtils.append(b, defaultBits.getOwner().getSequenceSeparator());
			NodeUtils.append(b, s);
		}
	}
	
	/**
	 * The buffer is not written with z's formatting here; the caller later flushes the rest
	 * through appendAndReset using the entry's own formatting.
	 */
	private void appendText(StringBuilder b, String s, XeIndexEntry prev, XeIndexEntry z) throws Exception {
		/* insert the buffer text first when the formatting changes. */
		if (isBoldFormat(z) != isBoldFormat(prev) ||
			isItalicFormat(z) != isItalicFormat(prev))
			flushText(b, prev);
		NodeUtils.append(b, s);
	}
	
	private void flushText(StringBuilder b, XeIndexEntry n) throws Exception {
		// An empty buffer inserts nothing and leaves the builder's attributes untouched.
		if (b.length() == 0) return;
		String s = b.toString();
		b.setLength(0);
		boolean bold = isBoldFormat(n),
			italic = isItalicFormat(n);
		// Attributes are toggled rather than set, so the entry's bold or italic flips the
		// builder's current state; the cloned attributes are restored afterwards so later text is
		// not affected.
		if (bold || italic) {
			RunAttrCollection attrs = defaultBits.getBuilder().cloneRunAttrs();
			boolean bidiOnUpdate = defaultBits.getBuilder().getDocument()
				.getFieldOptions().isBidiTextSupportedOnUpdate();
			if (bold) toggleRunAttr(defaultBits.getBuilder(), 60);
			if (italic) toggleRunAttr(defaultBits.getBuilder(), 70);
			if (bold && bidiOnUpdate)
				toggleRunAttr(defaultBits.getBuilder(), 250);
			if (italic && bidiOnUpdate)
				toggleRunAttr(defaultBits.getBuilder(), 260);
			FieldTextInserter.insertText(this, defaultBits.getBuilder(), s);
			defaultBits.getBuilder().setRunAttrs(attrs, false);
		} else FieldTextInserter.insertText(this, defaultBits.getBuilder(), s);
	}
	
	private static boolean isBoldFormat(XeIndexEntry a) {
		return a != null && a.isBold();
	}
	
	private static boolean isItalicFormat(XeIndexEntry a) { 
		return a != null && a.isItalic();
	}

	/**
	 * Reads the current value of the key, casts it to BoolEx and stores its negation.
	 */
	private static void toggleRunAttr(IFormattingSource src, int key) throws Exception {
		src.setRunAttr(key, ((BoolEx) com.drarorel.tika.asp.words.NodeUtils.fetchAttr(src, key)).negate());
	}

	/**
	 * Returns when the entry has no page-number fields; otherwise it visits the fields from last
	 * to first and writes only those with a page-number replacement.
	 */
	private void writePageRefs(Node pNode, IndexEntryTree ent, int style) throws Exception {
		if (!ent.hasPageNumber()) return;
		for (int i = ent.getFields().size() - 1; i >= 0; i--) {
			FieldEntry n;
			if ((n = ent.getFields().get(i)).getIndexEntry()
				.hasPageNumberReplacement())
				writePageRef(pNode, n.getIndexEntry(), style);
		}
	}
	
	/**
	 * The separator is chosen in this order: the list separator once something has been written,
	 * then \e when present, then the cross-reference separator \k.
	 */
	private void writePageRef(Node cur, XeIndexEntry z, int style) throws Exception {
		String sep; if (defaultBits.isFlagged())
			sep = defaultBits.getOwner().getPageNumberListSeparator();
		else if (hasPageNumberSeparator())
			sep = defaultBits.getOwner().getPageNumberSeparator();
		else sep = defaultBits.getOwner().
			getCrossReferenceSeparator();
		FieldTextInserter.insertText(this, defaultBits.getBuilder(), sep);
		exportRange(z.getPageRange(), cur, style);
		defaultBits.markState();
	}
	
	@Override
	final Resolver getTextDirection() {
		// Text direction follows the bidi setting of the section that contains the field start.
		Section prg; return FixedIndexSelector.fromBoolean((prg = (Section) getStart()
			.getAncestor(NodeType.SECTION)).getSectionProperties().getBidi());
	}

	final boolean hasValidationError(FieldUpdater ar) throws Exception {
		FieldUpdateResult rs;
		return (rs = validate(ar)).hasError();
	}
	
	/**
	 * Index order matters to getSwitchType: \r and \y sit at 0 and 1 and are presence-only
	 * switches, and the other twelve take text or numbers.
	 */
	private static final KeywordTable KEYWORDS = new KeywordTable
		("\\r", "\\y", "\\b", "\\c", "\\d", "\\e", "\\f", "\\g", "\\h", "\\k", "\\l", "\\p", "\\s", "\\z");

	@ReservedForInternalUse
	@Override @Deprecated /* Internal use. */
	public int getSwitchType(String switchName) {
		// Unknown switches return 0, \r and \y return 1, and every other listed switch returns 2.
		switch (KEYWORDS.indexOf(switchName)) {
			case 1: case 0:
				return 1;
			case 2: case 3: case 4: case 5:
			case 6: case 7: case 8: case 9:
			case 10: case 11: case 12: case 13:
				return 2;
		} return 0;
	}
	
	public String getBookmarkName() throws Exception { return
		getFieldCodeInfo().getText("\\b", false); }
	public void setBookmarkName(String value) throws Exception {
		getFieldCodeInfo().setText("\\b", value); }

	public String getNumberOfColumns() throws Exception { return
		getFieldCodeInfo().getText("\\c", false); }
	public void setNumberOfColumns(String value) throws Exception {
		// Unlike the text switches, the column count is stored through the integer-switch setter.
		getFieldCodeInfo().setIntegerSwitch("\\c", value); }
	final boolean hasNumberOfColumns() throws Exception { return
		getFieldCodeInfo().isKnown("\\c"); }
	final com.drarorel.tika.asp.words.internal.IntValue getNumberOfColumnsValue() throws Exception { return
		getFieldCodeInfo().getValueObject("\\c"); }
	
	public String getSequenceSeparator() throws Exception { return
		getFieldCodeInfo().getText("\\d",false); }
	public void setSequenceSeparator(String value) throws Exception {
		getFieldCodeInfo().setText("\\d", value); }

	public String getPageNumberSeparator() throws Exception { return
		getFieldCodeInfo().getText("\\e", false); }
	public void setPageNumberSeparator(String value) throws Exception {
		getFieldCodeInfo().setText("\\e", value); }
	public boolean hasPageNumberSeparator() throws Exception { return
		getFieldCodeInfo().isKnown("\\e"); }
	
	public String getEntryType() throws Exception { return
		getFieldCodeInfo().getText("\\f", false); }
	public void setEntryType(String value) throws Exception {
		getFieldCodeInfo().setText("\\f", value); }
	
	public String getPageRangeSeparator() throws Exception { return
		getFieldCodeInfo().getText("\\g", false); }
	public void setPageRangeSeparator(String value) throws Exception {
		getFieldCodeInfo().setText("\\g", value); }
	
	public String getHeading() throws Exception { return
		getFieldCodeInfo().getText("\\h", false); }
	public void setHeading(String value) throws Exception {
		getFieldCodeInfo().setText("\\h", value); }

	public String getCrossReferenceSeparator() throws Exception { return
		getFieldCodeInfo().getText("\\k", false); }
	public void setCrossReferenceSeparator(String value) throws Exception {
		getFieldCodeInfo().setText("\\k", value); }
	
	public String getPageNumberListSeparator() throws Exception { return
		getFieldCodeInfo().getText("\\l", false); }
	public void setPageNumberListSeparator(String value) throws Exception {
		getFieldCodeInfo().setText("\\l", value); }
	
	public String getLetterRange() throws Exception { return
		getFieldCodeInfo().getText("\\p", false); }
	public void setLetterRange(String value) throws Exception {
		getFieldCodeInfo().setText("\\p", value); }
	
	/**
	 * Presence of \r alone turns run-on subentries on.
	 */
	public boolean getRunSubentriesOnSameLine() throws Exception { return
		getFieldCodeInfo().isKnown("\\r"); }
	public void setRunSubentriesOnSameLine(boolean value) throws Exception {
		getFieldCodeInfo().setSwitchValue("\\r", value); }
	
	public String getSequenceName() throws Exception { return
		getFieldCodeInfo().getText("\\s", false); }
	public void setSequenceName(String value) throws Exception {
		getFieldCodeInfo().setText("\\s", value); }
	public boolean hasSequenceName() throws Exception { return
		getFieldCodeInfo().isKnown("\\s"); }
	
	public boolean getUseYomi() throws Exception { return
		getFieldCodeInfo().isKnown("\\y"); }
	public void setUseYomi(boolean value) throws Exception {
		getFieldCodeInfo().setSwitchValue("\\y", value); }
	
	public String getLanguageId() throws Exception { return
		getFieldCodeInfo().getText("\\z", false); }
	public void setLanguageId(String value) throws Exception { 
		getFieldCodeInfo().setText("\\z", value); }
	
	/**
	 * Copies a cursor range into nodes inserted before a destination node; paragraph and row
	 * boundaries become single-space runs and marker nodes are deep-cloned.
	 */
	static final class export {
		private Run pendingRun, rowRun;
		private Row currentRow;
		private Node lastStart, workingRun;
		private CursorRange range;
		private NodeMapper mapper;
		private DocumentBase document;
		private Node insertPoint;
		
		/**
		 * Builds a detached Section, Body, Paragraph and Run in the destination's document; the
		 * run serves as the working target for relocateRange.
		 */
		private export(CursorRange src, NodeMapper sub, Node dest)
			throws Exception {
			DocumentBase doc = dest.getDocument();
			Run lastRun = new Run(doc);
			Paragraph lastParagraph = new Paragraph(doc);
			Body lastBody = new Body(doc);
			Section lastSection = new Section(doc);
			lastSection.appendChild(lastBody);
			lastBody.appendChild(lastParagraph);
			lastParagraph.appendChild(lastRun);
			document = doc;
			workingRun = lastRun;
			insertPoint = dest;
			range = src;
			mapper = sub;
		}
		
		public static void exportRange(CursorRange src, NodeMapper sub, Node dest)
			throws Exception {
			new export(src, sub, dest).run();
		}
		
		/**
		 * Does nothing when relocateRange returns null. Only paragraphs, rows and marker nodes are
		 * handled; other node types in the range are skipped here.
		 */
		private void run() throws Exception {
			CursorRange col;
			if ((col = NodeRelocator.relocateRange
				(range, workingRun, mapper, null,
				true, 7)) == null)
				return;
			for (Node n : col) {
				// Nodes inside the last cloned marker are skipped, because the deep clone already
				// carries them.
				if (isInsideLastStart(n)) continue;
				switch (n.getNodeType()) {
					case NodeType.PARAGRAPH:
						onParagraph((Paragraph) n);
						break;
					case NodeType.ROW:
						onRow((Row) n);
						break;
					default:
						if (n instanceof MarkerNode)
							onMarker(n);
						break;
				}
			}
		}
		
		/**
		 * A paragraph outside the current row first flushes the row's space. Each paragraph queues
		 * a space run with its break properties, inserted only when the next paragraph or row
		 * arrives, so the final paragraph adds no trailing space.
		 */
		private void onParagraph(Paragraph prg) throws Exception {
			/* new row. */
			if (currentRow != null && prg.getParentRow() != currentRow)
				flushRowRun();
			flushRun();
			pendingRun = new Run
				(document, " ", prg.getParagraphBreakRunProperties());
		}
		
		/**
		 * A row flushes any queued paragraph space and the previous row's space, then queues its
		 * own.
		 */
		private void onRow(Row row) throws Exception {
			flushRun();
			flushRowRun();
			rowRun = new Run(document, " ");
			currentRow = row;
		}
		
		private void onMarker(Node z) throws Exception {
			lastStart = z; insertNode(z.deepClone(true));
		}
		
		private boolean isInsideLastStart(Node cur) {
			if (lastStart == null) return false;
			if (!cur.hasAncestorNode(lastStart))
				return false; return true;
		}
		
		private void flushRun() throws Exception {
			if (pendingRun == null) return;
			insertNode(pendingRun); pendingRun = null;
		}
		
		private void flushRowRun() throws Exception {
			if (rowRun == null) return;
			insertNode(rowRun); currentRow = null; rowRun = null;
		}
		
		/**
		 * Inserting before the fixed insert point keeps the nodes in the order they were visited.
		 */
		private void insertNode(Node n) throws Exception {
			insertPoint.getParentNode().insertBefore
				(n, insertPoint);
		}
	}
}
