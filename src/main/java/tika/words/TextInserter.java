/*
 * Writes text at a DocumentBuilder's position or turns it into runs. When the document's field
 * options support bidi text on update, BidiParagraph splits the text into level segments and each
 * segment with text becomes a Run whose attributes depend on whether its level is odd; otherwise
 * text is written as is, with en spaces written as separate pieces. Runs go to a RunSink: the
 * builder itself, a list, or a linked chain returned as a FieldRange. The single instance is the
 * Presenter passed to BidiParagraph, whose presentItem callback fills in levels.
 */
package tika.words;

import java.util.ArrayList;

import tika.words.internal.BidiParagraph;
import tika.words.internal.CharNode;
import tika.words.internal.CommonUtil;
import tika.words.internal.DirectionUtil;
import tika.words.internal.Presenter;
import tika.words.internal.SchemaTypeUtil;
import tika.words.internal.StringUtil;
import tika.words.internal.TextBuffer2;
import tika.words.internal.TextSpan;
import tika.words.internal.TextString;

/**
 * Writes text into documents through a builder and creates runs
 * from text, splitting it into bidi segments when supported.
 */
final class TextInserter implements Presenter {
    /**
     * Only the static instance exists; it serves as the Presenter for bidi splitting.
     */
    private TextInserter() {
    }
    
    static void insertText(
            Field field,
            DocumentBuilder builder,
            String text) throws Exception {
        insertTextOrBidi(
                field,
                builder,
                text,
                false);
    }
    
    /**
     * With no field, useRuns picks the base direction for the bidi split.
     */
    static void insertPlainText(
            DocumentBuilder builder,
            String text,
            boolean useRuns) throws Exception {
        insertTextOrBidi(
                null,
                builder,
                text,
                useRuns);
    }
    
    static void insertFieldText(
            Field field,
            DocumentBuilder builder,
            SourceOptions options) throws Exception {
        // Unlinked options, or documents with bidi support, take the common text path with the
        // location turned into plain text.
        if (!options.isLinked()
                || builder.getDocument().
                getFieldOptions().
                isBidiTextSupportedOnUpdate())
        {
            insertTextOrBidi(
                    field,
                    builder,
                    options.
                    getLocation().
                    toText(),
                    false);
            
            return;
        }
        
        if (builder.getDocument().
                getFieldOptions().
                isBidiTextSupportedOnUpdate()) {
            insertBidiText(
                    field,
                    builder,
                    options.getLocation().toText(),
                    false);
            
            return;
        }
        
        // Only linked options in documents without bidi support get here; the location is written
        // with its formatted runs and line breaks kept.
        writeSegments(builder, options.getLocation());
    }
    
    private static void insertTextOrBidi(
            Field field,
            DocumentBuilder builder,
            String text,
            boolean useRuns) throws Exception {
        // Without bidi support the text is written as is, apart from en-space splitting.
        if (!builder.getDocument().
                getFieldOptions().
                isBidiTextSupportedOnUpdate()) {
            writePlain(builder, text);
            return;
        }
        
        insertBidiText(
                field,
                builder,
                text,
                useRuns);
    }
    
    private static void insertBidiText(
            Field field,
            DocumentBuilder builder,
            String text,
            boolean useRuns) throws Exception {
        // The direction comes from the field when there is one, else from useRuns.
        ArrayList<BidiParagraph> segments = BidiParagraph
                .split(text,
                        field != null
                        ? field.getTextDirection()
                        : DirectionUtil.fromBoolean(useRuns),
                        instance);
        
        // The sink both inserts runs at the builder and supplies the builder's current run
        // attributes for them.
        BuilderRunSink sink = newRunSink(builder);
        
        for (BidiParagraph segment :
                segments) {
            collectRunsFromSegments(
                    segment,
                    builder.getDocument(),
                    sink,
                    sink);
            
            // A segment whose separator has text is followed by a new paragraph, after that
            // segment's runs.
            if (StringUtil
                    .hasText(
                            segment.getSeparator())) {
                builder.insertParagraph();
            }
        }
    }
    
    static ArrayList<Run> createRuns(
            String text,
            Document document,
            StyleSupplier styleSupplier,
            boolean useBidi) throws Exception {
        RunListCollector sink = newRunList();
        collectRuns(text,
                document,
                sink,
                styleSupplier,
                useBidi);
        return sink.getRuns();
    }
    
    static FieldRange createRunRange(
            String text,
            Document document,
            StyleSupplier styleSupplier,
            boolean useBidi) throws Exception {
        RunRangeCollector sink = newRunRange();
        collectRuns(text,
                document,
                sink,
                styleSupplier,
                useBidi);
        // Null when no run was collected.
        return sink.toRange();
    }
    
    private static void writePlain(
            DocumentBuilder builder,
            String text) throws Exception {
        TextSpan textSpan = new TextString(text);
        
        writeWithBreaks(builder,
                textSpan,
                tika.words.internal.TextFactory.instance,
                PlainTextWriter.INSTANCE);
    }
    
    private static void writeSegments(
            DocumentBuilder builder,
            Text2 root) throws Exception {
        writeWithBreaks(builder,
                root,
                FormattedTextFactory.INSTANCE,
                LineBreakWriter.INSTANCE);
    }
    
    // Writes the text in pieces, each en space (U+2002) as a piece of its own.
    private static void writeWithBreaks(
            DocumentBuilder builder,
            TextSpan textSpan,
            tika.words.internal.TextCursor factory,
            TextWriteAction action) throws Exception {
        TextBuffer2 buffer = factory.getBuffer();
        
        for (CharNode ch : textSpan) {
            // Trace: a, b, en space, c writes "ab", then the en space alone, then "c"; an empty
            // span writes nothing.
            if (ch.getChar() != 8194) {
                buffer.appendChar(ch);
                continue;
            }
            
            if (buffer.getLength() > 0) {
                action.writeTo(builder,
                        buffer.toSpan());
                
                // A fresh buffer after each flush, so no piece is written twice.
                buffer = factory.getBuffer();
            }
            
            action.writeTo(builder,
                    factory.getBuffer().appendChar(ch).toSpan());
        }
        
        if (buffer.getLength() > 0) {
            action.writeTo(builder,
                    buffer.toSpan());
        }
    }
    
    interface TextWriteAction {
        void writeTo(
                DocumentBuilder builder,
                TextSpan span) throws Exception;
    }
    
    static final class PlainTextWriter
    implements TextWriteAction {
        private PlainTextWriter() {
        }
        
        @Override
        public final void writeTo(
                DocumentBuilder builder,
                TextSpan span) throws Exception {
            // The cast holds because writePlain pairs this writer with TextFactory.instance and a
            // TextString.
            TextString s = (TextString)span;
            builder.write(s.getValue());
        }
        
        static TextWriteAction INSTANCE =
                new PlainTextWriter();
    }
    
    static final class LineBreakWriter
    implements TextWriteAction {
        private LineBreakWriter() {
        }
        
        @Override
        public final void writeTo(
                DocumentBuilder builder,
                TextSpan span) throws Exception {
            Text2 x2 = (Text2)span;
            
            // CR LF is replaced before lone LF so the pair becomes one CR, not two; after both
            // steps CR is the only line end.
            x2 = x2.replace(
                    ControlChar.CR_LF,
                    ControlChar.CR);
            
            x2 = x2.replace(ControlChar.LF,
                    ControlChar.CR);
            
            int pos = 0;
            // The loop runs while pos <= length so text after the last CR is written; a trailing
            // CR leaves pos equal to the length, no further CR is found, and nothing more is
            // written. Trace: a, CR, LF, b becomes a, CR, b; "a" is written, the break is made at
            // index 1, pos becomes 2 and "b" is written.
            while (pos <= x2.getLength()) {
                String value = Character.toString('\r');
                
                int i = x2.indexOfFrom(
                        value,
                        pos);
                
                if (i != -1) {
                    int count = i - pos;
                    
                    if (count > 0) {
                        writeSegment(builder, x2.subText(pos, count));
                    }
                    
                    // Break mode 0 splits the paragraph: the new paragraph takes over the current
                    // one's break attributes and the current one takes the CR's attributes. Mode 1
                    // writes a paragraph-break run carrying the CR's attributes instead.
                    switch (builder.getParagraphBreakMode()) {
                    case 0:
                        Paragraph anchor =
                                builder.getCurrentParagraph();
                        
                        Paragraph para = builder.insertParagraph();
                        
                        para.setParagraphBreakAttrs(
                                anchor.getParagraphBreakAttrs());
                        
                        anchor.setParagraphBreakAttrs(
                                x2.charInfoAt(i).getType());
                    
                        break;
                    case 1:
                        writeRun(builder,
                                ControlChar.PARAGRAPH_BREAK,
                                x2.charInfoAt(i).getType());
                        
                        break;
                    default:
                        throw new IllegalArgumentException();
                    }
                    
                    pos = i + 1;
                }
                else {
                    int count = x2.getLength() - pos;
                    
                    if (count > 0) {
                        writeSegment(builder, x2.subText(pos, count));
                    }
                    
                    break;
                }
            }
        }
        
        private static void writeSegment(
                DocumentBuilder builder,
                Text2 s2) throws Exception {
            // Each named run of the piece is written with its own attributes.
            for (NamedValue tag : s2.getRuns()) {
                writeRun(builder,
                        tag.getValue(),
                        tag.getType());
            }
        }
        
        private static void writeRun(
                DocumentBuilder builder,
                String text,
                PropertyCollection2 collection)
                throws Exception {
            PropertyCollection2 attrs =
                    (PropertyCollection2)
                    collection.deepClone();
            
            // Ids 40 and 30 are passed to applyTo as the ids not carried over from the builder's
            // current run attributes onto the clone.
            int[] nonInheritedIds = new int[] {
                    40,
                    30
            };
            
            builder.getCurrentRunAttrs()
                    .applyTo(attrs, nonInheritedIds);
            
            Run run = new Run(
                    builder.getDocument(),
                    text,
                    attrs);
            
            builder.insertNode(run);
        }
        
        static TextWriteAction INSTANCE =
                new LineBreakWriter();
    }
    
    private static void collectRuns(
            String text,
            Document document,
            RunSink sink,
            StyleSupplier styleSupplier,
            boolean useBidi) throws Exception {
        // Only single-line text is accepted; a line break throws before any run is made.
        if (BidiParagraph
                .isMultiLine(text)) {
            throw new IllegalArgumentException(
                    "A single-line text was expected.\r\nParameter name: text");
        }
        
        if (document.getFieldOptions()
                .isBidiTextSupportedOnUpdate()) {
            // With bidi support one BidiParagraph, directed by useBidi, yields a run per segment;
            // otherwise the whole text becomes one run with the supplier's attributes.
            BidiParagraph segments = new BidiParagraph(
                    text,
                    CommonUtil.toDirection(useBidi),
                    instance);
            
            collectRunsFromSegments(segments,
                    document,
                    sink,
                    styleSupplier);
            
            return;
        }
        
        Run run = new Run(document,
                text,
                styleSupplier.getRunAttrs());
        
        sink.addRun(run);
    }
    
    private static void collectRunsFromSegments(
            BidiParagraph segments,
            Document document,
            RunSink sink,
            StyleSupplier styleSupplier) throws Exception {
        for (SchemaTypeUtil segment :
                segments.getRuns()) {
            // Segments without text make no run.
            if (!StringUtil
                    .hasText(segment.getText())) {
                continue;
            }
            
            PropertyCollection2 attrs =
                    styleSupplier.getRunAttrs();
            
            // An odd level, a right-to-left level in the Unicode bidi algorithm, sets
            // FieldCodes.EMPTY_VALUE; an even level removes attribute 265.
            if (segment.hasOddLevel()) {
                attrs.setAttr(FieldCodes.EMPTY_VALUE);
            }
            else {
                attrs.remove(265);
            }
            
            Run run = new Run(document,
                    segment.getText(),
                    attrs);
            
            sink.addRun(run);
        }
    }
    
    @Override
    public final void presentItem(
            BidiParagraph message,
            tika.words.internal.PackedPoint[] spans) {
        // Masking with 0xff reads the base level as an unsigned byte.
        int lastLevel = message.getBaseLevel()
                & 0xff;
        
        for (tika.words.internal.PackedPoint span :
                spans) {
            // Spans in rows 3 and 6 take the level of the nearest earlier other span, or the base
            // level if there is none; other spans set that level. Trace with base level 1 and rows
            // 3, 0 (column 2), 6: the columns become 1, 2, 2.
            switch (span.getRowIndex()) {
            case 3:
            case 6:
                span.setColumnIndex(lastLevel);
                break;
            default:
                lastLevel = span.getColumnIndex();
                break;
            }
        }
    }
    
    private static TextInserter instance =
            new TextInserter();
    
    static final class RunListCollector
    implements RunSink {
        private ArrayList<Run> runs = new ArrayList<Run>();
        
        private RunListCollector() {
        }
        
        final ArrayList<Run> getRuns() {
            return runs;
        }
        
        @Override
        public final void addRun(Run run) {
            // Runs are kept in the order added.
            CommonUtil.add(runs, run);
        }
    }
    
    private static RunListCollector newRunList() {
        return new RunListCollector();
    }
    
    static final class RunRangeCollector
    implements RunSink {
        private RunRangeCollector() {
        }
        
        private Run first;
        private Run last;
        
        final FieldRange toRange() {
            // Null until at least one run has been added.
            if (first == null
                    || last == null) {
                return null;
            }
            
            return new FieldRange(first, last);
        }
        
        @Override
        public final void addRun(Run run) throws Exception {
            // The first run only sets both ends; it is not moved.
            if (first == null) {
                first = run;
            }
            
            if (last == null) {
                last = run;
                return;
            }
            
            CompositeNode parent = last.getParentNode();
            
            // A parentless last run is first put into a new Paragraph, so each later run can be
            // inserted after it as a sibling.
            if (parent == null) {
                parent = new Paragraph(
                        last.getDocument());
                
                parent.insertAfter(last, null);
            }
            
            // Each run goes right after the previous one, so first to last covers the runs in the
            // order added under one parent.
            parent.insertAfter(run, last);
            last = run;
        }
    }
    
    private static RunRangeCollector newRunRange() {
        return new RunRangeCollector();
    }
    
    interface RunSink {
        void addRun(Run run) throws Exception;
    }
    
    static final class BuilderRunSink
    implements
    StyleSupplier,
    RunSink {
        private DocumentBuilder builder;
        
        BuilderRunSink(
                DocumentBuilder documentBuilder) {
            builder = documentBuilder;
        }
        
        @Override
        public final void addRun(Run run) throws Exception {
            // Runs are inserted at the builder's current position, in the order added.
            builder.insertNode(run);
        }
        
        @Override
        public final PropertyCollection2 getRunAttrs() {
            // Supplies the builder's current run attributes as each bidi run's starting
            // attributes.
            return builder.getCurrentRunAttrs();
        }
    }
    
    private static BuilderRunSink newRunSink(
            DocumentBuilder builder) {
        return new BuilderRunSink(builder);
    }
}
