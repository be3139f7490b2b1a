/*
 * Holds a single graph of reader objects, built once in the static initializer and shared by every
 * load. New document and glossary directors receive the same styles, table and numbering readers
 * and the same default section handler. SdtReader and CustomXmlReader instances all wrap the one
 * content dispatcher and differ only in mode 1 to 4. Modes 3 and 4 also take row properties.
 */
package tika.words;

import tika.words.internal.Package;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;

final class ReaderFactory {
    static MainDocumentReader newDocumentDirector(PartStore partStore, PackagePart part,
            Document doc, LoadOptions loadOptions, SaveCompliance compliance) throws Exception {
        return new MainDocumentReader(partStore, part, doc, loadOptions, compliance, styleReader, tableReader, numberingReader, defaultHandler);
    }

    static MainDocumentReader newStandaloneDocumentDirector(PackagePart part) throws Exception {
        // Builds a director with no real load context: a new empty Package, Document(true),
        // default LoadOptions and a new SaveCompliance.
        return new MainDocumentReader(new Package(), part, new Document(true), new LoadOptions(),
                new SaveCompliance(), styleReader, tableReader, numberingReader, defaultHandler);
    }

    static SdtReader newRunReader() {
        return new SdtReader(runReader, 1);
    }

    static SdtReader newRunWriter() {
        return new SdtReader(runReader, 2);
    }

    static SdtReader newRunReaderWithAttrs(RowProperties pb) {
        return new SdtReader(runReader, 3, pb);
    }

    static SdtReader newRunReaderWithValue(RowProperties pb) {
        return new SdtReader(runReader, 4, pb);
    }

    static CustomXmlReader newParaReader() {
        return new CustomXmlReader(runReader, 1);
    }

    static CustomXmlReader newParaWriter() {
        return new CustomXmlReader(runReader, 2);
    }

    static CustomXmlReader newParaReaderWithAttrs(RowProperties pb) {
        CustomXmlReader reader;
        return reader = new CustomXmlReader(runReader, 3, pb);
    }

    static CustomXmlReader newParaReaderWithValue(RowProperties pb) {
        CustomXmlReader reader;
        return reader = new CustomXmlReader(runReader, 4, pb);
    }

    static RevisionHandler newContextReader(BaseDocumentBuilder builder) {
        // A new RevisionHandler is made per builder, but it shares the static run-property parser,
        // dispatcher and revision reader.
        return new RevisionHandler(builder, sharedState, runReader, bodyReader);
    }

    static GlossaryDocumentReader newGlossaryDocumentDirector(PartStore partStore, PackagePart part,
            GlossaryDocument doc, LoadOptions loadOptions, SaveCompliance compliance) throws Exception {
        return new GlossaryDocumentReader(partStore, part, doc,
                loadOptions, compliance, styleReader, tableReader, numberingReader, defaultHandler);
    }

    /**
     * These getters return the shared instances created in the static block. Callers mutating them
     * affect every load.
     */
    static RunPropertyParser getSharedState() {
        return sharedState;
    }

    static ParagraphChangeReader getParagraphChangeReader() {
        return paragraphChangeReader;
    }

    static BodyReader getTableReader() {
        return tableReader;
    }

    static BodyElementHandler getDocumentReader() {
        return documentReader;
    }

    static ElementHandlerBase getSettingsReader() {
        return settingsReader;
    }

    static TableCellChangeHandler getContentReader() {
        return contentReader;
    }

    static MailMergeRecipientsHandler getShapeRegistry() {
        return shapeRegistry;
    }

    private static RunPropertyParser sharedState;

    private static RevisionReader bodyReader;

    private static ParagraphChangeReader paragraphChangeReader;

    private static AnnotationReader2 runFactory;

    private static BodyReader tableReader;

    private static BodyElementHandler documentReader;

    private static StylesReader styleReader;

    private static NumberingParser numberingReader;

    private static ElementHandlerBase settingsReader;

    private static TableCellChangeHandler contentReader;

    private static MailMergeRecipientsHandler shapeRegistry;

    private static ContentDispatcher runReader;

    /**
     * This field initializer runs before the static block because static initializers execute in
     * textual order, so defaultHandler is already set when the block uses it.
     */
    private static SectionPropsReader defaultHandler = new SectionPropsReader();

    // Wires up the shared reader instances; several of them reference each other.
    static {
        // The order matters because of circular references. Objects are constructed first, and
        // their back-references are set afterwards through setters.
        sharedState = new RunPropertyParser();
        shapeRegistry = new MailMergeRecipientsHandler();
        FormDataReader formFieldReader = new FormDataReader();
        ObjectHyperlinkHandler hyperlinkReader = new ObjectHyperlinkHandler();
        SmartTagReader smartTagReader = new SmartTagReader();
        runReader = new ContentDispatcher(hyperlinkReader, smartTagReader);
        // The hyperlink and smart-tag readers need the dispatcher, which needs them, so they get
        // it only after it exists.
        hyperlinkReader.setContentDispatcher(runReader);
        smartTagReader.setFallbackReader(runReader);
        FieldInstructionWriter fieldCharState = new FieldInstructionWriter(runReader);
        paragraphChangeReader = new ParagraphChangeReader(sharedState, defaultHandler);
        runFactory = new AnnotationReader2(sharedState, paragraphChangeReader);
        // The revision reader needs paragraphChangeReader, which is created first and receives the
        // revision reader through setBodyReader. sharedState and defaultHandler are wired the same
        // way.
        bodyReader = new RevisionReader(runFactory, runReader, defaultHandler);
        runReader.setDrawingHandler(bodyReader);
        paragraphChangeReader.setBodyReader(bodyReader);
        sharedState.setRunHandler(bodyReader);
        defaultHandler.setParagraphReader(bodyReader);
        // One ParagraphReader serves the content, table and document readers.
        ParagraphReader paraReader = new ParagraphReader(paragraphChangeReader, runReader);
        contentReader = new TableCellChangeHandler(paraReader);
        tableReader = new BodyReader(paraReader);
        // The same VML shape-list reader is passed to both the document reader and the numbering
        // parser.
        VmlShapeListReader vmlShapeState = new VmlShapeListReader();
        documentReader = new BodyElementHandler(tableReader,
                sharedState, paraReader, formFieldReader, fieldCharState,
                hyperlinkReader, bodyReader, vmlShapeState);
        styleReader = new StylesReader(paragraphChangeReader, sharedState);
        numberingReader = new NumberingParser(paragraphChangeReader, sharedState, vmlShapeState);
        settingsReader = new ElementHandlerBase(tableReader, paragraphChangeReader, contentReader);
    }
}
