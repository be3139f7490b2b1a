/*
 * Turns field result text into runs, either inserting them at a DocumentBuilder's cursor or
 * collecting them loose as a list or as a sibling chain. When the document's field options support
 * bidi text on update, MergeValue splits the text into paragraphs and direction segments, with
 * this class's single instance as the Applier that levels them, and each segment becomes a run.
 * Otherwise the text is written in en-space chunks through a TextWriter, which either keeps each
 * run's style and paragraph breaks or writes the plain value.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

/**
 * Writes field results as runs or text. The single instance serves as the level applier for bidi
 * splitting.
 */
final class FieldTextInserter
        implements com.drarorel.tika.asp.words.internal.Applier {
    /**
     * Set in the static block and passed to MergeValue as the Applier; the class holds no other
     * state.
     */
    private static FieldTextInserter instance;

    private FieldTextInserter() {
    }

    /**
     * Runs come back parentless in the order they were produced; text with line breaks is refused
     * by collectRuns.
     */
    static ArrayList<Run> createRuns(String text, Document document, ListLevelProvider provider,
                                     boolean asFirstLevel) throws Exception {
        RunCollector collector = newRunCollector();
        FieldTextInserter.collectRuns(text, document, collector, provider, asFirstLevel);
        return collector.getRuns();
    }

    /**
     * The runs are chained in one paragraph by RunRangeBuilder. The result is null when no run was
     * produced, which happens with bidi on when every segment is empty.
     */
    static CursorRange createRunRange(String text, Document document, ListLevelProvider provider,
                                     boolean asFirstLevel) throws Exception {
        RunRangeBuilder rangeBuilder = newRunRangeBuilder();
        FieldTextInserter.collectRuns(text, document, rangeBuilder, provider, asFirstLevel);
        return rangeBuilder.toRunRange();
    }

    /**
     * With a field given, bidi direction comes from the field, so preferBidi plays no part.
     */
    static void insertText(Field field, DocumentBuilder builder, String text) throws Exception {
        FieldTextInserter.insertTextWithOptions(field, builder, text, false);
    }

    /**
     * With no field, preferBidi picks the paragraph direction when bidi text is supported;
     * otherwise it has no effect.
     */
    static void insertPlainText(DocumentBuilder builder, String text, boolean preferBidi) throws Exception {
        FieldTextInserter.insertTextWithOptions(null, builder, text, preferBidi);
    }

    static void insertFieldValue(Field field, DocumentBuilder builder, ValueFlagPair data) throws Exception {
        // Flagged values are written with their own run styles through writeSource. Unflagged
        // values go through the usual text path.
        if (data.isFlagSet() && !builder.getDocument().getFieldOptions().isBidiTextSupportedOnUpdate()) {
            boolean bidi = builder.getDocument().getFieldOptions().isBidiTextSupportedOnUpdate();
            if (bidi) {
                FieldTextInserter.insertBidiText(field, builder, data.getValue().toText(), false);
            } else {
                // A flagged value keeps its styled runs and paragraph breaks, because writeSource
                // writes the ImmutableText itself rather than its text.
                FieldTextInserter.writeSource(builder, data.getValue());
            }
        } else {
            // Reached for unflagged values, and for every value once bidi text is supported on
            // update; the value is turned into plain text first.
            FieldTextInserter.insertTextWithOptions(field, builder, data.getValue().toText(), false);
        }
    }

    private static void insertTextWithOptions(Field field, DocumentBuilder builder, String text, boolean preferBidi) throws Exception {
        // Without bidi support the text goes to builder.write in en-space chunks and takes the
        // builder's current formatting.
        if (!builder.getDocument().getFieldOptions().isBidiTextSupportedOnUpdate()) {
            FieldTextInserter.writeText(builder, text);
        } else {
            FieldTextInserter.insertBidiText(field, builder, text, preferBidi);
        }
    }

    private static void insertBidiText(Field field, DocumentBuilder builder, String text, boolean preferBidi) throws Exception {
        // Direction comes from the field when there is one, otherwise from preferBidi.
        ArrayList<com.drarorel.tika.asp.words.internal.MergeValue> values = com.drarorel.tika.asp.words.internal.MergeValue.splitParagraphs(text,
                field != null ? field.getTextDirection() : com.drarorel.tika.asp.words.internal.FixedIndexSelector.fromBoolean(preferBidi), instance);
        // The inserter acts as both consumer and attribute provider. Each segment therefore starts
        // from the builder's current run attributes and is inserted at the cursor.
        BuilderRunInserter inserter = FieldTextInserter.newBuilderInserter(builder);
        for (com.drarorel.tika.asp.words.internal.MergeValue mergeValue2 : values) {
            FieldTextInserter.collectRunsFrom(mergeValue2, builder.getDocument(), inserter, inserter);
            // A paragraph follows only the values whose separator has text, so no paragraph is
            // added after the last line.
            if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(mergeValue2.getSeparator())) continue;
            // Example: for three values where only the first two have text in their separator, two
            // paragraphs are inserted, one after each of them.
            builder.insertParagraph();
        }
    }

    private static void writeText(DocumentBuilder builder, String text) throws Exception {
        // The string is wrapped as an ImmutableText so writeChunks can walk it character by
        // character; PlainTextWriter then writes each chunk's value.
        FieldTextInserter.writeChunks(builder, new com.drarorel.tika.asp.words.internal.ImmutableText(text), com.drarorel.tika.asp.words.internal.TextFactory.instance, PlainTextWriter.instance);
    }

    private static void writeSource(DocumentBuilder builder, ImmutableText source) throws Exception {
        FieldTextInserter.writeChunks(builder, source, TextFactory.INSTANCE, ParagraphTextWriter.instance);
    }

    // Each en space (U+2002) is written as a chunk of its own.
    private static void writeChunks(DocumentBuilder builder, com.drarorel.tika.asp.words.internal.CharSequenceView source, com.drarorel.tika.asp.words.internal.TextCursorSource factory, TextWriter writer)
            throws Exception {
        // Collects the characters between en spaces.
        com.drarorel.tika.asp.words.internal.TextBuffer buffer = factory.getBuffer();
        for (com.drarorel.tika.asp.words.internal.CharCursor charNode : source) {
            if (charNode.getChar() == '\u2002') {
                if (buffer.getLength() > 0) {
                    writer.write(builder, buffer.getView());
                    // A fresh buffer is started so that text already written is not appended to
                    // again.
                    buffer = factory.getBuffer();
                }
                // The en space goes through a fresh buffer of its own, so the running buffer stays
                // empty for what follows.
                writer.write(builder, factory.getBuffer().append(charNode).getView());
                continue;
            }
            buffer.append(charNode);
        }
        // Writes the text after the last en space, or all of the text when there is none.
        if (buffer.getLength() > 0) {
            writer.write(builder, buffer.getView());
        }
    }

    private static void collectRuns(String text, Document document, RunConsumer consumer, ListLevelProvider provider, boolean asFirstLevel)
            throws Exception {
        // Only single-line text is accepted; multi-line text goes through insertBidiText, which
        // splits paragraphs.
        if (com.drarorel.tika.asp.words.internal.MergeValue.hasLineBreaks(text)) {
            // The check runs before either path, so it also holds with bidi off, where the text
            // would otherwise become one run.
            throw new IllegalArgumentException("A single-line text was expected.\r\nParameter name: text");
        }
        if (document.getFieldOptions().isBidiTextSupportedOnUpdate()) {
            com.drarorel.tika.asp.words.internal.MergeValue mergeValue;
            // asFirstLevel sets the base direction through FixedIndexSelector, and instance
            // adjusts the levels of the points.
            mergeValue = new com.drarorel.tika.asp.words.internal.MergeValue(text, com.drarorel.tika.asp.words.internal.FixedIndexSelector.fromBoolean(asFirstLevel), instance);
            FieldTextInserter.collectRunsFrom(mergeValue, document, consumer, provider);
        } else {
            // Without bidi support the whole text becomes one run with the provider's attributes.
            consumer.accept(new Run(document, text, provider.getRunProperties()));
        }
    }

    private static void collectRunsFrom(com.drarorel.tika.asp.words.internal.MergeValue mergeValue, Document document, RunConsumer consumer, ListLevelProvider provider)
            throws Exception {
        for (com.drarorel.tika.asp.words.internal.BidiSegment mergeSegment : mergeValue.getSegments()) {
            com.drarorel.tika.asp.words.internal.BidiSegment segment = mergeSegment;
            // Empty segments produce no run.
            if (!com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(segment.getText())) continue;
            // Attributes are fetched for each segment so that a direction set on one run does not
            // carry to the next.
            RunAttrCollection runAttrs = provider.getRunProperties();
            // Key 265 is set to TRUE for right-to-left segments and removed otherwise, so each run
            // follows its own segment rather than the provider's attributes.
            if (segment.isRightToLeft()) {
                runAttrs.set(265, BoolEx.TRUE);
            } else {
                runAttrs.remove(265);
            }
            consumer.accept(new Run(document, segment.getText(), runAttrs));
        }
    }

    // Points of types 3 and 6 take the level of the preceding point.
    @Override
    public final void apply(com.drarorel.tika.asp.words.internal.MergeValue mergeValue, com.drarorel.tika.asp.words.internal.FlowCharInfo[] points) {
        // The running level starts at the low byte of the base level, so leading type 3 or 6
        // points get that level.
        int lastTextLevel = mergeValue.getBaseLevel() & 0xFF;
        for (com.drarorel.tika.asp.words.internal.FlowCharInfo point : points) {
            switch (point.getCharType()) {
                case 3:
                case 6: {
                    // Example: base level 1 and points of type 3, then another type at level 2,
                    // then type 6, get levels 1, 2 and 2.
                    point.setLevel(lastTextLevel);
                    continue;
                }
            }
            // Any other point keeps its level, and that level is what later type 3 and 6 points
            // copy.
            lastTextLevel = point.getLevel();
        }
    }

    private static RunCollector newRunCollector() {
        return new RunCollector();
    }

    private static RunRangeBuilder newRunRangeBuilder() {
        return new RunRangeBuilder();
    }

    private static BuilderRunInserter newBuilderInserter(DocumentBuilder builder) {
        return new BuilderRunInserter(builder);
    }

    static {
        instance = new FieldTextInserter();
    }

    /**
     * Receives one chunk at a time from writeChunks.
     */
    static interface TextWriter {
        public void write(DocumentBuilder builder, com.drarorel.tika.asp.words.internal.CharSequenceView text) throws Exception;
    }

    /**
     * Writes the styled runs of an ImmutableText and turns its line breaks into paragraph breaks
     * according to the builder's paragraph break mode.
     */
    static final class ParagraphTextWriter
            implements TextWriter {
        static TextWriter instance = new ParagraphTextWriter();

        private ParagraphTextWriter() {
        }

        @Override
        public final void write(DocumentBuilder builder, com.drarorel.tika.asp.words.internal.CharSequenceView text) throws Exception {
            // The chunk must be an ImmutableText; any other view fails the cast.
            ImmutableText textSource = (ImmutableText) text;
            // CRLF is replaced before LF, so each CRLF yields one paragraph break rather than two.
            textSource = textSource.replaceAllText(ControlChar.CR_LF, ControlChar.CR).replaceAllText(ControlChar.LF, ControlChar.CR);
            int position = 0;
            // A trailing CR moves position to the length. The next pass finds no CR and writes
            // nothing, so no empty run is added.
            while (position <= textSource.getLength()) {
                // The search starts at position, so each pass finds only the next CR.
                int indexOf = textSource.indexOfFrom(Character.toString('\r'), position);
                if (indexOf == -1) {
                    int length;
                    if ((length = textSource.getLength() - position) > 0) {
                        ParagraphTextWriter.writeRuns(builder, textSource.subText(position, length));
                    }
                    return;
                }
                // Example: "ab\r\ncd" becomes "ab\rcd". The first pass writes "ab" and a break and
                // moves position to 3; the second pass finds no CR, writes "cd" and returns.
                int length = indexOf - position;
                if (length > 0) {
                    ParagraphTextWriter.writeRuns(builder, textSource.subText(position, length));
                }
                // Only modes 0 and 1 are handled. Any other mode throws IllegalArgumentException,
                // after the text before the CR has already been written.
                switch (builder.getParagraphBreakMode()) {
                    // The new paragraph inherits the old paragraph's break attributes, and the old
                    // one takes the style of the CR that ended it.
                    case 0: {
                        Paragraph previousParagraph = builder.getCurrentParagraph();
                        Paragraph nextParagraph = builder.insertParagraph();
                        nextParagraph.setParagraphBreakRunProperties(previousParagraph.getParagraphBreakRunProperties());
                        previousParagraph.setParagraphBreakRunProperties(textSource.getUnit(indexOf).getStyle());
                        break;
                    }
                    case 1: {
                        // In this mode the break is written as a run in the current paragraph
                        // instead of starting a new paragraph.
                        ParagraphTextWriter.writeRun(builder, ControlChar.PARAGRAPH_BREAK, textSource.getUnit(indexOf).getStyle());
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException();
                    }
                }
                // Skips the CR itself so the next search starts after it.
                position = indexOf + 1;
            }
        }

        private static void writeRuns(DocumentBuilder builder, ImmutableText value) throws Exception {
            // Each styled run of the slice becomes one document run with its own style.
            StyledTextRun[] runArray = value.getRuns();
            int n = runArray.length;
            int n2 = 0;
            while (n2 < n) {
                StyledTextRun run = runArray[n2];
                ParagraphTextWriter.writeRun(builder, run.getValue(), run.getStyle());
                ++n2;
            }
        }

        private static void writeRun(DocumentBuilder builder, String value, RunAttrCollection attrs) throws Exception {
            // The style is deep-cloned before builder attributes are copied in, leaving the source
            // text's style untouched.
            RunAttrCollection propertyCollection = (RunAttrCollection)attrs.deepClone();
            // Only attribute keys 40 and 30 are copied from the builder's attributes into the
            // clone; all other attributes come from the text's style.
            builder.cloneRunAttrs().copyAttrsTo(propertyCollection, new int[]{40, 30});
            // insertNode places the run at the builder's cursor.
            builder.insertNode(new Run(builder.getDocument(), value, propertyCollection));
        }
    }

    /**
     * Writes the chunk's plain value with builder.write, so the builder's formatting applies and
     * any style held in the chunk is not used.
     */
    static final class PlainTextWriter
            implements TextWriter {
        static TextWriter instance = new PlainTextWriter();

        private PlainTextWriter() {
        }

        @Override
        public final void write(DocumentBuilder builder, com.drarorel.tika.asp.words.internal.CharSequenceView text) throws Exception {
            builder.write(((com.drarorel.tika.asp.words.internal.ImmutableText) text).getValue());
        }
    }

    /**
     * Where produced runs go: the builder's cursor, a list, or a chain of siblings.
     */
    static interface RunConsumer {
        public void accept(Run run) throws Exception;
    }

    /**
     * Used by insertBidiText as both the sink for runs and the source of their starting
     * attributes.
     */
    static final class BuilderRunInserter
            implements ListLevelProvider,
            RunConsumer {
        private DocumentBuilder builder;

        @Override
        public final void accept(Run run) throws Exception {
            this.builder.insertNode(run);
        }

        @Override
        public final RunAttrCollection getRunProperties() {
            // Asks the builder on every call, so each segment starts from the builder's current
            // attributes.
            return this.builder.cloneRunAttrs();
        }

        BuilderRunInserter(DocumentBuilder builder) {
            this.builder = builder;
        }
    }

    /**
     * Collects runs without attaching them to any parent.
     */
    static final class RunCollector
            implements RunConsumer {
        /**
         * Filled in the order runs are accepted and handed out as is by getRuns.
         */
        private ArrayList<Run> runs = new ArrayList<>();

        final ArrayList<Run> getRuns() {
            return this.runs;
        }

        private RunCollector() {
        }

        @Override
        public final void accept(Run run) {
            com.drarorel.tika.asp.words.internal.NodeUtils.addItem(this.runs, run);
        }
    }

    /**
     * Chains accepted runs as siblings and reports them as a range from the first to the last.
     */
    static final class RunRangeBuilder
            implements RunConsumer {
        /**
         * Both stay null until the first run arrives. After that, firstRun never changes while
         * lastRun follows each new run.
         */
        private Run firstRun;
        private Run lastRun;

        final CursorRange toRunRange() {
            if (this.firstRun == null || this.lastRun == null) {
                // Null when no run was accepted.
                return null;
            }
            return new CursorRange(this.firstRun, this.lastRun);
        }

        private RunRangeBuilder() {
        }

        @Override
        public final void accept(Run run) throws Exception {
            // On the first call both fields take the same run, so a single run gives a range from
            // that run to itself.
            if (this.firstRun == null) {
                this.firstRun = run;
            }
            if (this.lastRun == null) {
                this.lastRun = run;
            } else {
                // Only the first run can lack a parent here; from the second call on, lastRun has
                // already been inserted into a paragraph.
                CompositeNode parentNode = this.lastRun.getParentNode();
                // A parentless first run is placed in a new paragraph so that later runs can be
                // inserted after it.
                if (parentNode == null) {
                    parentNode = new Paragraph(this.lastRun.getDocument());
                    parentNode.insertAfter(this.lastRun, null);
                }
                // Each new run goes right after the previous last run, keeping the order of
                // acceptance.
                parentNode.insertAfter(run, this.lastRun);
                this.lastRun = run;
            }
        }
    }
}
