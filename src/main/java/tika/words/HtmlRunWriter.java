package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FontInfo;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.MessageFormatter;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;

final class HtmlRunWriter {
	HtmlRunWriter(DocumentBase document, ExportSession context, BidiTracker fontWriter,
						  HtmlSaveOptions options) {
		this.document = document;
		this.context = context;
		this.fontWriter = fontWriter;
		this.options = options;
	}

	/**
	 * The caller's range value is used as the import behavior for glyph mapping, run style and
	 * bidi handling. The text is mapped and escaped.
	 */
	final void writeText(Font runFont, String text, int range) throws Exception {
		if (!isTabbed) return;
		writeRunInternal(runFont, text, range, false, 0);
	}

	/**
	 * Same as writeText with a fixed import behavior of 3.
	 */
	final void writeTextRun(Font font, String text) throws Exception {
		if (!isTabbed) return;
		writeRunInternal(font, text, 3, false, 0);
	}

	/**
	 * The text skips glyph mapping and is added unescaped, so entities such as &#xa0; reach the
	 * output as written.
	 */
	final void writeRawText(Font font, String text) throws Exception {
		if (!isTabbed) return;
		writeRunInternal(font, text, 3, true, 0);
	}

	final void writeNbsp(Font font, int importBehavior) throws Exception {
		if (!isTabbed) return;

		// A pending center or right tab survives this call, since alignPendingTab ignores a lone
		// &#xa0; and waits for visible text.
		alignPendingTab(font, "&#xa0;");
		// Here the caller's value goes into extraSize, where it is ORed into the export flags.
		// extraFlags 1 makes createStyle add the IMPORT_NBSP round-trip marker.
		writeSpan(font, 3, true, importBehavior, 1, "&#xa0;", 1);
		// The width is measured on the real no-break space character rather than the six-character
		// entity.
		addWidth(font, ControlChar.NON_BREAKING_SPACE);
	}

	final void writeTab(Font font) throws Exception {
		if (!this.isTabbed) return;

		// Empty text measures 0, so a center or right tab that is still pending is filled right up
		// to its stop before this tab is placed.
		alignPendingTab(null, "");

		if (alignTab(font)) {
			return;
		}

		// The leader fallback uses a stop only when the paragraph has exactly one. tabStops is
		// still null if alignTab returned early because there was no paragraph.
		TabStopInfo tab = null;
		if (tabStops != null) {
			if (tabStops.length == 1)
				tab = tabStops[0];
		}
		writeLeader(font, tab);
	}

	/**
	 * State is reset only when the paragraph changes, so calling again for the same paragraph
	 * keeps the running offset. The first line starts at left indent plus first-line indent, e.g.
	 * 36 + 18 = 54 points.
	 */
	final void beginParagraph(Paragraph paragraph, boolean isTabbed) {
		if (this.paragraph != paragraph) {
			this.paragraph = paragraph;
			offset = 0;
			indent = paragraph.getParagraphFormat().getLeftIndent() + paragraph.getParagraphFormat().getFirstLineIndent();
			atParagraphStart = true;
			tabStops = null;
			this.isTabbed = isTabbed;
			pendingTab = null;
		}
	}

	/**
	 * The inline's render flags decide whether createStyle adds the rotated vertical-text rules.
	 */
	final void setInline(Inline inline) {
		this.inline = inline;
	}

	/**
	 * Empty text measures 0, so a pending center or right tab is filled to its stop position.
	 */
	final void flushPending() throws Exception {
		alignPendingTab(null, "");
	}

	/**
	 * Later positions start from the left indent alone, without the first-line indent. tabStops is
	 * kept as it is, so atParagraphStart only matters if the stops are collected again.
	 */
	final void endParagraph() {
		offset = 0;
		pendingTab = null;
		pendingFont = null;

		if (paragraph != null) {
			atParagraphStart = false;
			indent = paragraph.getParagraphFormat().getLeftIndent();
		}
	}

	/**
	 * N spaces become N-1 &#xa0; plus one plain space, so the width survives but the line can
	 * still break. For example, 3 gives "&#xa0;&#xa0; ".
	 */
	private static String nbspRun(int count) {
		if (count == 1) {
			return "&#xa0;";
		}

		StringBuilder sb = new StringBuilder(6 * count);
		for (int i = 0; i < count - 1; i++) {
			CollectionUtil.append(sb, "&#xa0;");
		}
		CollectionUtil.append(sb, " ");
		return sb.toString();
	}

	/**
	 * Order matters: a pending tab is sized from this text's width before the text is written and
	 * before offset grows. Entities are then turned back into real no-break spaces, so each one
	 * measures as one character rather than six.
	 */
	private void writeRunInternal(Font font, String input, int importBehavior, boolean writeRawText, int extraSize) throws Exception {
		MessageFormatter.checkNotNull(input);
		alignPendingTab(font, input);
		writeSegments(font, importBehavior, writeRawText, 0, input);

		String text = input;
		if (text.contains("&#xa0;")) {
			text = text.replace("&#xa0;", ControlChar.NON_BREAKING_SPACE);
		}

		addWidth(font, text);
	}

	private void addWidth(Font font, String text) {
		if (paragraph != null) {
			offset += measureWidth(font, text);
		}
	}

	/**
	 * Whitespace runs are always written raw, as nbspRun output with extraFlags 2 for the
	 * IMPORT_SPACES marker. Other runs keep the caller's raw flag.
	 */
	private void writeSegments(Font font, int importBehavior, boolean rawText, int extraSize, String text)
			throws Exception {
		if (!rawText) {
			text = mapText(font, text, importBehavior);
		}

		WhitespaceRunReader reader = new WhitespaceRunReader(text, needsTrailingSpace());

		while (reader.moveNext()) {
			String current = reader.getCurrent();
			int runCount = current.length();
			boolean raw = rawText;
			int extraFlags = 0;

			if (reader.isCurrentSpace()) {
				current = nbspRun(runCount);
				extraFlags = 2;
				raw = true;
			}

			writeSpan(font, importBehavior, raw, extraSize, extraFlags, current, runCount);
		}
	}

	/**
	 * Returns as soon as a second tab is seen: "a\tb" and "" give true, "\t\t" gives false.
	 */
	private static boolean hasAtMostOneTab(String text) {
		int i = 0;
		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == '\t') {
				i++;
			}
			if (i > 1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when the tab has been handled here, and false to let writeTab fall back to a
	 * leader run. Example for alignment 0: indent 36, offset 50 and a stop at 144 give a 58-point
	 * leader, and offset becomes 108, so x lands exactly on 144.
	 */
	private boolean alignTab(Font font) throws Exception {
		if (paragraph == null) {
			return false;
		}

		double xPosition = indent + offset;
		TabStopInfo tabStopInfo = findTabStop(xPosition);
		if (tabStopInfo == null) {
			return false;
		}

		// Any earlier pending tab is dropped here, so at most one tab is pending at a time.
		pendingTab = null;
		pendingFont = null;
		switch (tabStopInfo.getAlignment()) {
			case 0:
				double width = tabStopInfo.getPosition() - xPosition;
				writeLeaderTab(tabStopInfo, font, width);
				offset += width;
				return true;
			case 1:
			case 2:
				pendingTab = tabStopInfo;
				pendingFont = font;
				return true;
			case 3:
			case 4:
			case 6:
			case 7:
				return false;
			default:
				return false;
		}
	}

	/**
	 * Stops are collected once and kept until beginParagraph clears them. The result is the first
	 * stop, in array order, whose position is strictly greater than x, so a stop exactly at x is
	 * skipped.
	 */
	private TabStopInfo findTabStop(double xPosition) {
		if (tabStops == null) {
			tabStops = NodeUtils.collectTabStops(paragraph, atParagraphStart);
		}

		for (TabStopInfo t : tabStops) {
			if (t.getPosition() > xPosition) {
				return t;
			}
		}

		return null;
	}

	private String mapText(Font font, String text, int importBehavior) {
		// Converts the text through the document's font info for this font name and style, so
		// symbol-style fonts can emit their glyph characters.
		FontInfo fontInfo = document.getDocumentProperties().getFontInfo(font.getFontName(importBehavior), font.getStyleBits());
		return fontInfo.toGlyphString(text);
	}

	/**
	 * runCount is the length of the source run, and importBehavior is the extraFlags value chosen
	 * by the caller. Vertical-text rules are added only when an inline is set and its render flags
	 * are visible: the epub properties are used with a linked stylesheet, and a -90 degree
	 * rotation otherwise.
	 */
	private PropertySet3 createStyle(int runCount, int importBehavior) {
		PropertySet3 style = new PropertySet3();
		applyImportBehavior(style, importBehavior);

		if (inline == null)
			return style;

		RenderFlags themeAttrs = inline.getRunPr().getRenderFlags();

		if (themeAttrs != null && themeAttrs.getVisible()) {
			if (options.isCssStylesheetLinked()) {
				style.addLiteral("-epub-text-orientation", "upright");
				style.addLiteral("-epub-text-combine-horizontal", "all");
			} else {
				// Single characters are kept upright, and longer runs also get the standard and
				// webkit rotations.
				if (runCount == 1) {
					// Specify vertical writing mode for text within this border.
					style.addLiteral("text-orientation", "upright");
					style.addLiteral("-webkit-text-orientation", "upright");
				}

				// Rotate, so that text is written horizontally.
				style.addLiteral("display", "inline-block");
				RenderContext3 rotate =
						new RenderContext3(new AngleValue(-90.0));
				style.addTerms("-moz-transform", "rotate", rotate);
				if (runCount > 1) {
					style.addTerms("transform", "rotate", rotate);
					style.addTerms("-webkit-transform", "rotate", rotate);
				}
			}
		}

		return style;
	}

	/**
	 * True when the current element has no children, when its last child is an element with index
	 * value 6, or when that child's only child is text ending in a space. Any other case,
	 * including no current node, gives false.
	 */
	private boolean needsTrailingSpace() {
		DomTreeBuilder writer = getWriter();
		ElementNode5 currentNode = writer.getCurrentNode();
		if (currentNode == null) {
			return false;
		}
		if (currentNode.getChildNodes().getCount() == 0) {
			return true;
		}
		ElementNode5 node = CollectionUtil.safeCast(
				currentNode.getChildNodes().getNode(currentNode.getChildNodes().getCount() - 1),
				ElementNode5.class);
		if (node != null && node.getIndexValue() == 6) {
			return true;
		}
		if (node != null && node.getChildNodes().getCount() == 1) {
			Node3 node3 = node.getChildNodes().getNode(0);
			String text = "";
			if (node3 instanceof TextNode4)
				text = ((TextNode4) node3).getText();
			else if (node3 instanceof TextNode5)
				text = ((TextNode5) node3).getText();
			return text.endsWith(" ");
		}
		return false;
	}

	private void writeSpan(Font font, int importBehavior, boolean writeRawText, int extraSize, int extraFlags, String text, int runCount)
			throws Exception {
		// Only the last argument, extraFlags, reaches the import marker.
		PropertySet3 style = createStyle(runCount, extraFlags);
		DomTreeBuilder writer = getWriter();
		writer.openElement("span", 0);

		// exportFlags | extraSize merges the session-wide flags with the per-call value.
		context.getStyleWriter().writeRunStyle(font, importBehavior, exportFlags | extraSize, style);

		fontWriter.applyFontBidi(font, importBehavior);

		if (writeRawText) {
			getWriter().addText(text);
		} else {
			getWriter().addEscapedText(text);
		}

		getWriter().closeNamedElement("span");
	}

	private void applyImportBehavior(PropertySet3 style, int importBehavior) {
		// With round-trip information off, or a value of 0, no marker is added. In this class
		// callers pass only 0, 1 or 2.
		if (!options.getExportRoundtripInformation() || importBehavior == 0)
			return;

		ItemSink behaviour;
		switch (importBehavior) {
			case 1: behaviour = ItemSink.IMPORT_NBSP; break;
			case 2: behaviour = ItemSink.IMPORT_SPACES; break;
			default: throw new IllegalStateException("Unknown element import behavior.");
		}

		style.add(new Property("-aw-import", behaviour));

	}

	/**
	 * Leader characters are measured in Lucida Console, and the count is the floor of the gap
	 * divided by one character's width. For example, 58 / 7.2 gives 8 characters. The span itself
	 * is sized to widthPts, so any remainder is left blank.
	 */
	private void writeLeaderTab(TabStopInfo tab, Font font, double widthPts) throws Exception {
		char leader = leaderChar(tab.getLeader(), font);
		String leaderText = leaderText(leader);
		// With no leader character the span carries only the width and an &#xa0; placeholder.
		if (MessageFormatter.stringEquals(leaderText, "")) {
			writeTabSpan(tab, widthPts, "", font);
			return;
		}

		Font font3 = font;

		// The font's run attributes must be an Inline, or this cast throws.
		Font font2 = lucidaFont((Inline) font.getRunAttributes());
		double num = measureWidth(font2, MessageFormatter.repeat(leader, 1));

		String text = "";
		// A zero character width leaves the leader text empty, and writeTabSpanWithFont then
		// writes a single &#xa0;.
		if (!MathUtil.isZero(num)) {
			int count = (int) MathUtil2.floor(widthPts / num);
			StringBuilder sb = new StringBuilder();
			CollectionUtil.insertRepeated(sb, 0, leaderText, count);
			text = sb.toString();
		}
		writeTabSpanWithFont(tab, widthPts, text, font2, font3);
	}

	/**
	 * A space becomes &#xa0; so that the browser does not collapse it, and '\0' gives the empty
	 * string meaning no leader.
	 */
	private static String leaderText(char leader) {
		String leaderText = "";
		if (leader == ' ')
			leaderText = "&#xa0;";
		else if (leader != '\0')
			leaderText = MessageFormatter.repeat(leader, 1);
		return leaderText;
	}

	/**
	 * Fallback when no tab stop position applies. For a symbol-named font the plain run is written
	 * in an Arial copy, while the original font is kept as the leader span's before-font.
	 */
	private void writeLeader(Font font, TabStopInfo tab) throws Exception {
		char leader = tab != null ? leaderChar(tab.getLeader(), font) : '\0';
		Inline inline = CollectionUtil.safeCast(font.getRunAttributes(),
				Inline.class);
		Font font2 = font;
		Font font3 = null;

		if (CharEscaperUtils.isSymbolFont(font.getName()) && inline != null) {
			font3 = font;
			font2 = new Font((PropertyCollection2) inline.getRunPr().deepClone(), inline.getDocument());
			font2.setName("Arial");
		}

		// A leader is drawn only when the text of the inline holding this tab has at most one tab.
		// It fills the width of the fixed no-break-space run, rounded down to a whole number of
		// leader characters: widthPts = num * count.
		if (leader != 0 && inline != null && hasAtMostOneTab(inline.getText())) {
			double width = measureWidth(font, "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 ");

			Font tabLeaderFont = lucidaFont(inline);

			double num = measureWidth(tabLeaderFont, MessageFormatter.repeat(leader, 1));
			int count = (int) MathUtil2.floor(width / num);
			double widthPts = num * count;
			char tLeader = leader;
			String leaderText = leaderText(tLeader);
			StringBuilder sb = new StringBuilder();
			CollectionUtil.insertRepeated(sb, 0, leaderText, count);
			writeTabSpanWithFont(tab, widthPts, sb.toString(), tabLeaderFont, font3);
			return;
		}
		// With no leader, the fixed run is written raw and its width is added to offset like
		// normal text.
		writeRunInternal(font2, "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 ", 3, true, 0);
	}

	private void writeTabSpan(TabStopInfo tab, double widthPts, String leaderRun, Font font)
			throws Exception {
		writeTabSpanWithFont(tab, widthPts, leaderRun, font, null);
	}

	private void writeTabSpanWithFont(TabStopInfo tab, double widthPts, String leaderRun, Font font, Font beforeFont)
			throws Exception {
		DomTreeBuilder writer = getWriter();
		writer.openElement("span", 0);
		// The before-font's name is passed only when it differs from the span font, and the empty
		// string otherwise.
		String toFontName = (beforeFont != null && !MessageFormatter.stringEquals(beforeFont.getName(), font.getName()))
				? beforeFont.getName() : "";

		// Without leader text no font is passed for orientation.
		Font orientationFont = (!MessageFormatter.stringEquals(leaderRun, ""))
				? font : null;

		context.getStyleWriter().writeTabStyle(tab, widthPts, orientationFont, toFontName);

		// An empty leader is replaced by one &#xa0; so the span is never empty.
		getWriter().addText(!MessageFormatter.stringEquals(leaderRun, "") ? leaderRun : "&#xa0;");
		getWriter().closeNamedElement("span");
	}

	private void alignPendingTab(Font font, String text) throws Exception {
		if (pendingTab == null)
			return;

		// Whitespace or a lone &#xa0; leaves the tab pending until visible text arrives.
		if ((StringUtil.isNotEmpty(text) && (StringUtil.isWhitespace(text) || "&#xa0;".equals(text)))) {
			return;
		}

		// Center stops (1) subtract half the text width and right stops (2) the whole width.
		// Example: a right stop at 288, x at 200 and a 40-point word give a 48-point leader, so
		// the word ends at 288.
		double num = StringUtil.isNotEmpty(text) ? measureWidth(font, text) : 0.0;
		double num2 = indent + offset;
		double val = -1.0;
		switch (pendingTab.getAlignment()) {
			case 1:
				val = pendingTab.getPosition() - num / 2.0 - num2;
				break;
			case 2:
				val = pendingTab.getPosition() - num - num2;
				break;
		}

		// A gap of zero or less, or any other alignment (val stays -1), writes nothing, but the
		// pending tab is still cleared.
		if (val > 0.0) {
			writeLeaderTab(pendingTab, pendingFont, val);
			offset += val;
		}
		pendingTab = null;
	}

	/**
	 * Needs a current paragraph, since the font metrics come from its document. The result is in
	 * points.
	 */
	private double measureWidth(Font font, String text) {
		SizedFont sizedFont = paragraph.getDocument().getDocumentProperties().getSizedFont(font.getName(), (float) font.getSize(), font.getStyleBits());
		return sizedFont.measureTextPoints(text);
	}

	/**
	 * Codes: 1 dot, 2 hyphen, 3 and 4 underscore, 5 middle dot. With none, underlined or
	 * struck-through fonts use a space, written as &#xa0;.
	 */
	private static char leaderChar(int leader, Font font) {
		char c = '\0';
		switch (leader) {
			case 1:
				c = '.';
				break;
			case 3:
			case 4:
				c = '_';
				break;
			case 2:
				c = '-';
				break;
			case 5:
				c = '·';
				break;
		}

		// With no listed leader code, an underlined or struck-through font still gets a space
		// leader, so the decoration spans the tab width.
		if (c == 0 && (font.getUnderline() != 0 || font.getStrikeThrough())) {
			c = ' ';
		}
		return c;
	}

	/**
	 * Builds a new font from a cloned copy of the run properties, so renaming it does not touch
	 * the run's own font.
	 */
	private static Font lucidaFont(Inline inline) throws Exception {
		Font font2 = new Font((PropertyCollection2) inline.getRunPr().deepClone(), inline.getDocument());
		font2.setName("Lucida Console");
		return font2;
	}


	/**
	 * This value is ORed into the flags of every later run span.
	 */
	final void setExportFlags(int value) {
		exportFlags = value;
	}

	private DomTreeBuilder getWriter() {
		return context.getWriter();
	}

	/**
	 * Defaults to true and is replaced on each new paragraph. While false, all public write
	 * methods return at once.
	 */
	private boolean isTabbed = true;

	private DocumentBase document;
	private ExportSession context;
	private BidiTracker fontWriter;
	private HtmlSaveOptions options;

	private Inline inline;

	/**
	 * Lazily filled by findTabStop and cleared by beginParagraph.
	 */
	private TabStopInfo[] tabStops;


	private Paragraph paragraph;
	private int exportFlags;

	/**
	 * Points written since the current line start, added to indent to get x.
	 */
	private double offset;
	/**
	 * Left plus first-line indent at paragraph start, and left indent only after endParagraph.
	 */
	private double indent;
	private boolean atParagraphStart;
	/**
	 * Set only for alignments 1 and 2. pendingFont is the font used for the leader once the gap is
	 * known.
	 */
	private TabStopInfo pendingTab;
	private Font pendingFont;
}
