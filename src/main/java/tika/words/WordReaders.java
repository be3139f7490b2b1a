package tika.words;

import tika.words.internal.OutputSink;

/**
 * Holds the shared reader instances used to load WordprocessingML documents.
 */
final class WordReaders {
    /**
     * Builds a reader for a whole document. Every reader shares the static handler instances
     * below, so one handler object serves all documents read through this class.
     */
    static WordXmlReader createReader(OutputSink input, LoadOptions loadOptions, Document document) throws Exception {
        return new WordXmlReader(input, document, loadOptions, false, fieldHandler, sectionHandler, readerContext);
    }

    /**
     * Builds a fragment reader with default load options. The true flag is stored as topLevel, so
     * isInFrame reports true and math elements inside paragraphs are accepted.
     */
    static WordXmlReader createFragmentReader(OutputSink input, Document document) throws Exception {
        return new WordXmlReader(input, document, new LoadOptions(), true, fieldHandler, sectionHandler,
                readerContext);
    }

    static OMathReader createMathReader(BaseDocumentBuilder element) {
        return new OMathReader(element, ServiceLocator.getSharedState(), fallbackHandler);
    }

    static BodyReader2 getRunHandler() {
        return runHandler;
    }

    static FootnoteContentHandler getShapeHandler() {
        return shapeHandler;
    }

    static AnnotationReader getTableHandler() {
        return tableHandler;
    }

    static ParagraphHandler getParagraphHandler() {
        return paragraphHandler;
    }

    static ElementHandlerBase getTextHandler() {
        return textHandler;
    }

    static AnnotationHandler2 getBodyHandler() {
        return bodyHandler;
    }

    static NoOpHandler getNoOpHandler() {
        return noOpHandler;
    }
    private static RunPropertiesParser registry;
    private static AnnotationReader tableHandler;
    private static AnnotationHandler contextHandler;
    private static AnnotationReader2 contextHolder;
    private static BodyReader2 runHandler;
    private static FootnoteContentHandler shapeHandler;
    private static StylesReader2 fieldHandler;
    private static ListsReader sectionHandler;
    private static ParagraphHandler paragraphHandler;
    private static ElementHandlerBase textHandler;
    private static AnnotationHandler2 bodyHandler;
    private static NoOpHandler noOpHandler;
    private static ContentElementReader fallbackHandler;
    private static HeaderFooterReader readerContext;

    static {
        registry = new RunPropertiesParser();

        readerContext = new HeaderFooterReader();

        noOpHandler = new NoOpHandler();
        NoFieldFilter noFieldFilter = new NoFieldFilter();
        HyperlinkReader hyperlinkReader = new HyperlinkReader();
        ContentElementReader contentElementReader = new ContentElementReader(hyperlinkReader);
        fallbackHandler = contentElementReader;
        // The hyperlink reader and content reader refer to each other, so the back-reference can
        // only be set once both exist.
        hyperlinkReader.setContentReader(contentElementReader);

        FieldInstructionWriter fieldWriter = new FieldInstructionWriter(contentElementReader);

        contextHandler = new AnnotationHandler(registry, readerContext);
        contextHolder = new AnnotationReader2(registry, contextHandler);

        tableHandler = new AnnotationReader(contextHolder, readerContext);
        // tableHandler is built from contextHolder, which holds contextHandler, so contextHandler
        // and readerContext can only receive it here. Until then, an annotation would reach a null
        // handler.
        contextHandler.setTableHandler(tableHandler);
        readerContext.setContentReader(tableHandler);

        paragraphHandler = new ParagraphHandler(contextHandler, contentElementReader);
        bodyHandler = new AnnotationHandler2(paragraphHandler);
        runHandler = new BodyReader2(contentElementReader);

        // One list reader instance is shared by the shape handler and the section handler.
        VmlShapeListReader vmlShapeListReader = new VmlShapeListReader();
        shapeHandler = new FootnoteContentHandler(runHandler, registry, paragraphHandler, noFieldFilter, fieldWriter,
                hyperlinkReader, vmlShapeListReader);
        fieldHandler = new StylesReader2(contextHandler, registry);
        sectionHandler = new ListsReader(registry, contextHandler, vmlShapeListReader);

        textHandler = new ElementHandlerBase(runHandler, contextHandler, bodyHandler);
    }
}
