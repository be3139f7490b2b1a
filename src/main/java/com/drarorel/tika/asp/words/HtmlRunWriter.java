package com.drarorel.tika.asp.words;

/**
 * Writes paragraph runs as HTML spans and keeps track of tab stop alignment.
 */
final class HtmlRunWriter {
    HtmlRunWriter(DocumentBase document, PackageWriter context, BidiLangTracker bidiLangTracker, HtmlSaveOptions options)
    {
        mDocument = document;
        mContext = context;
        mBidiLangTracker = bidiLangTracker;
        mOptions = options;
    }

    /**
     * Writes text content as HTML.
     */
    final void writeText(Font runAttrs, String text, int charType) throws Exception {
        if (!mEnabled) {
            return;
        }

        int bidi = 0;
        writeFormattedText(runAttrs, text, charType, false, bidi);
    }

    /**
     * Writes text content as HTML.
     */
    final void writeTextRun(Font runAttrs, String text) throws Exception {
        if (!mEnabled) {
            return;
        }

        int bidi = 0;
        writeFormattedText(runAttrs, text, 3, false, bidi);
    }

    /// <summary>
    /// Writes text without encoding it for the font.
    /// </summary>
    final void writeRawText(Font runAttrs, String text) throws Exception {
        if (!mEnabled) {
            return;
        }

        int bidi = 0;
        writeFormattedText(runAttrs, text, 3, true, bidi);
    }

    /**
     * The flags value is passed as the bidi argument. The span uses import behavior 1 and length
     * 1.
     */
    final void writeNonBreakingSpaces(Font runAttrs, int flags) throws Exception {
        if (!mEnabled) {
            return;
        }

        // Finish the pending alignment.
        applyPendingTab(runAttrs, "&#xa0;");

        // applyPendingTab ignores "&#xa0;", so a deferred center or right tab stays pending across
        // this span.
        writeSpan(runAttrs, 3, true, flags, 1, "&#xa0;", 1);

        // Advance internal width counter with a single NBSP char string.
        accumulateWidth(runAttrs, ControlChar.NON_BREAKING_SPACE);
    }

    /**
     * Writes a tab character, aligning to the next tab stop where possible.
     */
    final void writeTab(Font runAttrs) throws Exception {
        // Order: an earlier pending tab is flushed with empty text (width 0), then the tab stops
        // are tried, and only then is a fill written.
        if (!mEnabled) {
            return;
        }

        // Finish any pending tab alignment.
        applyPendingTab(null, "");

        // Stop here if a tab stop took care of the tab.
        if (tryAlign(runAttrs))
            return;

        // Produce the tab output right here.
        TabStopValue tab = null;
        // The leader comes from a tab stop only when the paragraph has exactly one. The array
        // stays null when there is no paragraph, and then no leader is used.
        if (mTabStops != null && mTabStops.length == 1)
            tab = mTabStops[0];

        writeLeaderFill(runAttrs, tab);
    }

    /**
     * State resets only when the paragraph changes; repeated calls with the same paragraph keep
     * the width and the old enabled flag. The first line starts at left plus first-line indent,
     * e.g. 36 + 18 = 54.
     */
    final void beginParagraph(Paragraph paragraph, boolean enabled) {
        if (mParagraph != paragraph) {
            // New context, reset it.
            mParagraph = paragraph;
            mAccumulatedWidth = 0d;
            mIndent = mParagraph.getParagraphFormat().getLeftIndent() + mParagraph.getParagraphFormat().getFirstLineIndent();
            mFirstParagraphLine = true;
            mTabStops = null;
            mEnabled = enabled;
            mTabAlignment = null;
        }
    }

    final void setInline(Inline run) {
        mRun = run;
    }

    final void flushAlignment() throws Exception {
        applyPendingTab(null, "");
    }

    /**
     * The paragraph is kept, so a following beginParagraph for it does not reset. Later lines are
     * measured from the left indent only.
     */
    final void endParagraph() {
        mAccumulatedWidth = 0d;
        mTabAlignment = null;
        mTabAlignmentFont = null;
        if (mParagraph != null) {
            mFirstParagraphLine = false;
            mIndent = mParagraph.getParagraphFormat().getLeftIndent();
        }
    }

    /**
     * n spaces give n-1 NBSP entities and a trailing regular space, e.g. 3 gives "&#xa0;&#xa0; ".
     * A count of 0 or less gives a single space.
     */
    private static String createNbspRun(int nbspCount) {
        if (nbspCount == 1) return "&#xa0;";

        StringBuilder builder = new StringBuilder(6 * nbspCount);
        for (int i = 0; i < nbspCount - 1; i++) {
            com.drarorel.tika.asp.words.internal.NodeUtils.append(builder, "&#xa0;");
        }
        // Last char is a regular space
        com.drarorel.tika.asp.words.internal.NodeUtils.append(builder, " ");
        return builder.toString();
    }

    /**
     * The pending tab is resolved with this text's width before the text is written, so the leader
     * comes first.
     */
    private void writeFormattedText(Font runAttrs, String text, int charType, boolean rawOutput, int bidi) throws Exception {
        com.drarorel.tika.asp.words.internal.MessageFormatter.checkNotNull(text);

        applyPendingTab(runAttrs, text);

        writeSegments(runAttrs, charType, rawOutput, 0, text);

        // Replace NBSP entities with the NBSP character before measuring the text.
        if (text.contains("&#xa0;"))
            text = text.replace("&#xa0;", ControlChar.NON_BREAKING_SPACE);

        accumulateWidth(runAttrs, text);
    }

    /// <summary>
    /// Updates the internal width counter with the specified text.
    /// </summary>
    private void accumulateWidth(Font runAttrs, String text) {
        // Without a paragraph no width is tracked, and tab alignment is not attempted.
        if (mParagraph != null)
            mAccumulatedWidth += measureWidth(runAttrs, text);
    }

    /// <summary>
    /// Writes out text content as separate runs, marking segments made of space characters as spans with &nbsp; characters.
    /// </summary>
    private void writeSegments(Font runAttrs, int charType, boolean rawOutput, int bidi, String stingToWrite) throws Exception {
        // Raw output means we do not have to care about any special cases
        if (!rawOutput)
        {
            // Text is mapped through the font before tokenizing, so whitespace splitting sees the
            // mapped text.
            stingToWrite = encodeText(runAttrs, stingToWrite, charType);
        }

        // Whether earlier output ends with a space is passed to the tokenizer along with the text.
        WhitespaceTokenizer tc = new WhitespaceTokenizer(stingToWrite, endsWithSpace());

        while (tc.moveNext()) {
            int segBehavior = 0;
            String segment = tc.getToken();
            int segmentSize = segment.length();

            boolean useRawOutput = rawOutput;

            if (tc.isTokenSpace()) {
                // Space tokens are written as entities with import behavior 2. They are written
                // raw, so the entities are not mapped or processed again.
                segment = createNbspRun(segmentSize);
                segBehavior = 2;

                // Write the output out as raw.
                useRawOutput = true;
            }
            writeSpan(runAttrs, charType, useRawOutput, bidi, segBehavior, segment, segmentSize);
        }
    }

    /// <summary>
    /// Gets whether a text only has at most one tab character.
    /// </summary>
    private static boolean hasAtMostOneTab(String text) {
        // Stops at the second tab. Empty text returns true.
        int tabCount = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\t') tabCount += 1;

            // Shortcut
            if (tabCount > 1) return false;
        }
        return true;
    }

    /**
     * Returns true when the tab was handled here. Any previously deferred alignment is dropped
     * once a stop is found.
     */
    private boolean tryAlign(Font runAttrs) throws Exception {
        // If we have nothing to consider, just ignore the tab.
        if (mParagraph == null)
            return false;

        double currentPosition = mIndent + mAccumulatedWidth;

        // Find the next tab stop after the current position.
        TabStopValue tab = findTabStop(currentPosition);

        if (tab == null)
            return false;

        mTabAlignment = null;
        mTabAlignmentFont = null;

        switch (tab.getAlignment()) {
            case TabAlignment.LEFT: {
                // Left tab: fill up to the tab stop right away.
                double length = tab.getPosition() - currentPosition;
                writeLeader(tab, runAttrs, length);
                mAccumulatedWidth += length;
                return true;
            }
            case TabAlignment.CENTER:
            case TabAlignment.RIGHT:
                // Just mark the tab for alignment.
                mTabAlignment = tab;
                mTabAlignmentFont = runAttrs;
                return true;
            case TabAlignment.DECIMAL:
            case TabAlignment.BAR:
            case TabAlignment.LIST:
            case TabAlignment.CLEAR:
                // These alignments are not handled here, so the caller writes the plain fill.
                return false;
            default:
                return false;
        }
    }

    private TabStopValue findTabStop(double currentPosition) throws Exception {
        // Computed once per paragraph and cleared only in beginParagraph. The first line flag is
        // taken at that moment.
        if (mTabStops == null)
            mTabStops = NodeUtils.getEffectiveTabStops(mParagraph, mFirstParagraphLine, 0);
        for (TabStopValue tab : mTabStops) {
            // Takes the first stop in array order that lies strictly past the position; a stop
            // exactly at the position is skipped.
            if (tab.getPosition() > currentPosition)
                return tab;
        }
        return null;
    }

    private String encodeText(Font runAttrs, String text, int charType) {
        com.drarorel.tika.asp.words.internal.FontFile fontFile = mDocument.getCustomProperties().findFont(runAttrs.getFontName(charType), runAttrs.getBoldItalicFlags());
        return fontFile.toGlyphString(text);
    }

    /// <summary>
    /// Prepares attributes object for a span of the current run.
    /// </summary>
    /// <param name="textLength">Length of the span text.</param>
    /// <param name="importBehavior">Roundtrip import behavior of the span.</param>
    private StyleBlock createSpanAttributes(int textLength, int importBehavior) {
        // The import behavior is applied even when there is no run. The rotation styles are added
        // only when the run's flag state has include header set.
        StyleBlock attrs = new StyleBlock();

        applyImportBehavior(attrs, importBehavior);

        if (mRun == null)
            return attrs;

        EastAsianLayout om = mRun.getRunProperties().getFlagState();
        if (!(om != null && om.isVertical()))
            return attrs;

        // In the updated layout, epub orientation properties are used instead of rotation.
        if (mOptions.isLayoutUpdated()) {
            attrs.setStringValue("-epub-text-orientation", "upright");
            attrs.setStringValue("-epub-text-combine-horizontal", "all");
        } else {
            // rotate it 90dg left
            if (textLength == 1) {
                attrs.setStringValue("text-orientation", "upright");
                attrs.setStringValue("-webkit-text-orientation", "upright");
            }
            attrs.setStringValue("display", "inline-block");
            ValueList rContext = new ValueList(new AngleValue(-90.0));
            attrs.setFunction("-moz-transform", "rotate", rContext);

            if (textLength > 1) {
                attrs.setFunction("transform", "rotate", rContext);
                attrs.setFunction("-webkit-transform", "rotate", rContext);
            }
        }

        return attrs;
    }

    /// <summary>
    /// Gets a value telling whether previous output ends with space character.
    /// </summary>
    /// <returns>
    /// True if previous output ends with space character.
    /// </returns>
    private boolean endsWithSpace() {
        // Returns false with no current element. An element without children counts as ending with
        // a space, and so does a last child element of level 6.
        Element current = getWriter().getCurrent();

        if (current == null)
            return false;

        if (current.getChildNodes().getCount() == 0)
        {
            // Current run is start of the element.
            return true;
        }

        Element last = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(current.getChildNodes().get(current.getChildNodes().getCount() - 1), Element.class);
        if (last != null && last.getLevel() == 6)
            return true;

        // Check the text of a last element with a single child.
        if (last != null && last.getChildNodes().getCount() == 1)
        {
            HtmlOutputNode child = last.getChildNodes().get(0);
            String text = "";

            if (child instanceof HtmlCommentNode)
            {
                text = ((HtmlCommentNode)child).getText();
            }
            else if(child instanceof HtmlTextNode)
            {
                text = ((HtmlTextNode) child).getText();
            }
            // Child types other than the two text node kinds give "", so the result is false.
            return text.endsWith(" ");
        }
        return false;
    }

    private void writeSpan(Font runAttrs, int charType, boolean rawOutput, int bidi, int importBehavior, String text, int textLength) throws Exception {
        StyleBlock spanAttrs = createSpanAttributes(textLength, importBehavior);

        // The run style is written before the font locale is applied. The export flags are OR'ed
        // with bidi.
        getWriter().openElement("span", 0);
        {
            mContext.getNodeExporter().exportFont(runAttrs, charType,
                    mExportFlags | bidi,
                    spanAttrs);
            mBidiLangTracker.applyFontLocale(runAttrs, charType);

            // Raw text, such as the NBSP entities of space runs, is added unescaped; other text
            // is escaped by addText.
            if (rawOutput)
                getWriter().addRawText(text, false);
            else
                getWriter().addText(text);
        }
        getWriter().endElement("span");
    }

    private void applyImportBehavior(StyleBlock styleAttrs, int importBehavior) {
        // The value is checked only when roundtrip information is exported; an unknown value then
        // throws.
        if (!mOptions.getExportRoundtripInformation() || importBehavior == 0)
            return;

        // Attach a property to indicate the import behaviour.
        CssValue behavior;
        switch (importBehavior)
        {
            case 1: behavior = CssValue.IMPORT_ELEMENT;
                break;
            case 2: behavior = CssValue.IMPORT_ELEMENT_END_SPACE;
                break;
            default: throw new IllegalStateException("Unknown element import behavior.");
        }

        styleAttrs.addProperty(new StyleProperty("-aw-import", behavior));
    }


    private void writeLeader(TabStopValue leaderTab, Font runAttrs, double length) throws Exception {
        // An empty leader string still writes a span of the full width, containing an NBSP.
        char leaderChar = leaderChar(leaderTab.getLeader(), runAttrs);
        String leaderString = leaderString(leaderChar);

        if (com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(leaderString, ""))
        {
            // No leader char, write the span right here.
            writeLeaderSpan(leaderTab, length, "", runAttrs);
            return;
        }

        Font leaderFont = createLeaderFont((Inline)runAttrs.getRunAttributes());

        // The leader is measured in the leader font, not the run font.
        double leaderWidth = measureWidth(leaderFont, com.drarorel.tika.asp.words.internal.MessageFormatter.repeat(leaderChar, 1));

        String text = "";
        // E.g. a length of 58 and a leader width of 7.2 give floor(8.05) = 8 leaders. A zero width
        // leaves the text empty, but the span keeps the full length.
        if (!com.drarorel.tika.asp.words.internal.DoubleUtil.isZero(leaderWidth)) {
            int leaderCount = (int) com.drarorel.tika.asp.words.internal.MathUtil.floor(length / leaderWidth);
            StringBuilder sb = new StringBuilder();
            text = com.drarorel.tika.asp.words.internal.NodeUtils.insert(sb, 0, leaderString, leaderCount).toString();
        }

        writeLeaderSpanFull(leaderTab, length, text, leaderFont, runAttrs);
    }

    /**
     * '\0' means no leader and gives "". A space leader becomes the NBSP entity.
     */
    private static String leaderString(char leaderChar) {
        String leaderString = "";

        // A space leader is written as an NBSP entity.
        if (leaderChar == ' ')
            leaderString = "&#xa0;";
        else if (leaderChar != '\0')
            leaderString = com.drarorel.tika.asp.words.internal.MessageFormatter.repeat(leaderChar, 1);
        return leaderString;
    }

    /// <summary>
    /// Writes the fill for a tab that has no tab stop to align to.
    /// </summary>
    /// <param name="runAttrs">Font of the tab.</param>
    /// <param name="tab">Tab stop that provides the leader, or null.</param>
    private void writeLeaderFill(Font runAttrs, TabStopValue tab) throws Exception {
        // With no tab stop, the fill width is that of 13 NBSPs plus a space in the run font.
        char leaderChar = '\0';
        if (tab != null)
            leaderChar = leaderChar(tab.getLeader(), runAttrs);

        Inline inline = com.drarorel.tika.asp.words.internal.NodeUtils.safeCast(runAttrs.getRunAttributes(), Inline.class);
        Font styleFont = runAttrs;
        Font originalFont = null;

        // Some fonts are replaced with Arial; the original font name is then passed on with the leader span.
        if (com.drarorel.tika.asp.words.internal.CharMapper.isSymbolFont(runAttrs.getName()) && inline != null)
        {
            originalFont = runAttrs;
            RunAttrCollection runAttrsCopy = (RunAttrCollection) inline.getRunProperties().deepClone();
            styleFont = new Font(runAttrsCopy, inline.getDocument());
            styleFont.setName("Arial");
        }

        // Leaders are used only when the run text has at most one tab.
        if (leaderChar != '\0' && inline != null && hasAtMostOneTab(inline.getText()))
        {
            String fillText = "";

            // Get the width available and the leader char.
            double requiredWidth = measureWidth(runAttrs, "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 ");

            Font runLeaderAttrs = createLeaderFont(inline);
            double leaderCharWidth = measureWidth(runLeaderAttrs, com.drarorel.tika.asp.words.internal.MessageFormatter.repeat(leaderChar, 1));
            int leaderCount = (int)com.drarorel.tika.asp.words.internal.MathUtil.floor(requiredWidth / leaderCharWidth);
            // The span width is the whole number of leaders times their width, so the span ends
            // exactly after the last leader.
            double fillWidth = leaderCharWidth * leaderCount;

            String leaderString = leaderString(leaderChar);

            StringBuilder sb = new StringBuilder();
            fillText = com.drarorel.tika.asp.words.internal.NodeUtils.insert(sb, 0, leaderString, leaderCount).toString();

            writeLeaderSpanFull(tab, fillWidth, fillText, runLeaderAttrs, originalFont);
        }
        else
        {
            // No leader. Write non-breaking spaces instead.
            writeFormattedText(styleFont, "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0 ", 3, true, 0);
        }
    }

    private void writeLeaderSpan(TabStopValue leaderTab, double width, String fillContent, Font runAttrs) throws Exception {
        writeLeaderSpanFull(leaderTab, width, fillContent, runAttrs, null);
    }

    /// <summary>
    /// Writes a span of the specified width with the leader content.
    /// </summary>
    /// <param name="leaderTab">Tab stop the span fills up to.</param>
    /// <param name="width">Width the span must have.</param>
    /// <param name="fillContent">Leader text of the span; may be empty.</param>
    /// <param name="runAttrs">Font of the leader text.</param>
    /// <param name="secondLineAttrs">Another font whose name is passed on when it differs, or null.</param>
    private void writeLeaderSpanFull(TabStopValue leaderTab, double width, String fillContent, Font runAttrs,
            Font secondLineAttrs) throws Exception {
        // The tab style gets the font only when there is leader content. It gets the second font's
        // name only when it differs from the first.
        getWriter().openElement("span", 0);
        {
            String secondLineRun = secondLineAttrs != null && !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(secondLineAttrs.getName(), runAttrs.getName())
                    ? secondLineAttrs.getName() : "";

            // The font is only used when there is leader content.
            Font fillRun = !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(fillContent, "") ? runAttrs : null;
            mContext.getNodeExporter().exportTabStop(leaderTab, width, fillRun, secondLineRun);

            // Enter a non-breaking space instead of an empty one - otherwise the span won't show
            String nonEmptyFill = !com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(fillContent, "") ? fillContent : "&#xa0;";
            getWriter().addText(nonEmptyFill);
        }
        getWriter().endElement("span");
    }

    /// <summary>
    /// Fills the space before a deferred center or right tab stop, using the width of the following text.
    /// </summary>
    private void applyPendingTab(Font runAttrs, String text) throws Exception {
        // Empty or null text flushes the pending tab with width 0, so runAttrs is then never
        // measured.
        if (mTabAlignment == null)
            return;

        // Whitespace does not finish the alignment.
        if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text)
                && (com.drarorel.tika.asp.words.internal.MessageFormatter.isBlank(text) || "&#xa0;".equals(text)))
            return;

        double textWidth = com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(text) ? measureWidth(runAttrs, text) : 0.0;
        double currentPosition = mIndent + mAccumulatedWidth;
        double length;
        switch (mTabAlignment.getAlignment()) {
            case TabAlignment.CENTER:
                // Center: stop minus half the text width minus position; e.g. 200 - 40/2 - 100 =
                // 80. Right: 200 - 40 - 100 = 60.
                length = mTabAlignment.getPosition() - textWidth / 2.0 - currentPosition;
                break;
            case TabAlignment.RIGHT:
                length = mTabAlignment.getPosition() - textWidth - currentPosition;
                break;
            default:
                length = -1.0;
                break;
        }
        // When the text overruns the stop, no leader is written, but the alignment is still
        // cleared.
        if (length > 0.0) {
            writeLeader(mTabAlignment, mTabAlignmentFont, length);
            mAccumulatedWidth += length;
        }
        mTabAlignment = null;
    }

    private double measureWidth(Font runAttrs, String text) {
        // Needs a current paragraph. Uses the font provider of the paragraph's document, with the
        // size cast to float.
        com.drarorel.tika.asp.words.internal.ScaledFont measurer = mParagraph.getDocument().getCustomProperties().createGlyphs(runAttrs.getName(), (float) runAttrs.getSize(), runAttrs.getBoldItalicFlags());
        return measurer.getTextWidthPoints(text);
    }

    /// <summary>
    /// Returns the leader character for the tab leader, or a space for underlined or struck-through text.
    /// </summary>
    /// <param name="leaderCode">Code of the leader character that needs to be used.</param>
    private static char leaderChar(int leaderCode, Font runAttrs) {
        // Codes 3 and 4 both give '_'. Other codes give no leader unless the run is underlined or
        // struck through, in which case a space is used.
        char leader = 0;
        switch (leaderCode) {
            case 1:
                leader = '.';
                break;
            case 2:
                leader = '-';
                break;
            case 3:
            case 4:
                leader = '_';
                break;
            case 5:
                leader = '\u00b7';
                break;
            default:
                break;
        }
        if (leader == 0 && (runAttrs.getUnderline() != 0 || runAttrs.getStrikeThrough()))
            leader = ' ';

        return leader;
    }

    /// <summary>
    /// Creates the font used for leader characters.
    /// </summary>
    private static Font createLeaderFont(Inline inline) throws Exception {

        // The name is set on a font built from a deep clone of the run properties.
        RunAttrCollection runDirectAttrsCopy = (RunAttrCollection)inline.getRunProperties().deepClone();
        RunAttrCollection directAttrs = runDirectAttrsCopy;
        Font runLeaderAttrs = new Font(directAttrs, inline.getDocument());
        runLeaderAttrs.setName("Lucida Console");
        return runLeaderAttrs;
    }

    final void setExportFlags(int value) {
        mExportFlags = value;
    }

    private TreeBuilder getWriter() {
        return mContext.getTreeBuilder();
    }

    private DocumentBase mDocument;
    private PackageWriter mContext;
    private BidiLangTracker mBidiLangTracker;
    private boolean mEnabled = true;
    private Inline mRun;
    private HtmlSaveOptions mOptions;
    private int mExportFlags;

    /// <summary>
    /// Tab stops of the current paragraph, computed on first use.
    /// </summary>
    private TabStopValue[] mTabStops;

    private Paragraph mParagraph;
    /// <summary>
    /// Holds width of the text that was accumulated, this is an approximate estimate of the text position in the paragraph.
    /// </summary>
    private double mAccumulatedWidth;
    /// <summary>
    /// Indent of the current paragraph line.
    /// </summary>
    private double mIndent;
    /// <summary>
    /// Whether the current line is the first line of the paragraph.
    /// </summary>
    private boolean mFirstParagraphLine;

    /// <summary>
    /// Holds a deferred tab stop that has center or right alignment.
    /// </summary>
    private TabStopValue mTabAlignment;

    /// <summary>
    /// Holds a font to use with the deferred tab stop.
    /// </summary>
    private Font mTabAlignmentFont;
}
