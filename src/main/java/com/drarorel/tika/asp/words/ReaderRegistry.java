/*
 * Builds, once when the class is loaded, a graph of WordML element readers that refer to one
 * another, and hands them out through static getters and two factory methods. The static
 * initializer fixes the construction order. Readers that others take as constructor arguments come
 * first, then the readers that wrap them. Setter calls close the two cycles that constructors
 * alone cannot close. Every getter returns the same instance to every caller, so each reader is
 * shared by all documents loaded through the registry.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;

/**
 * Holds the shared reader instances used to load WordprocessingML 2003 (WordML) documents.
 */
final class ReaderRegistry {
    /**
     * Builds a reader for a whole document. Every reader shares the static handler instances
     * below, so one handler object serves all documents read through this class.
     */
    static WordMlDocumentParser createReader(InputSource input, LoadOptions loadOptions, Document document) throws Exception {
        // A new top-level parser is made per call, but the styles, lists and header/footer readers
        // it receives are the registry's shared instances.
        return new WordMlDocumentParser(input, document, loadOptions, false, stylesReader, listsReader, headerFooterReader);
    }

    static DrawingTagHandler createPropertiesReader(XmlDocumentReaderBase element) {
        // Unlike the getters, this creates a new handler on every call. It pairs the given element
        // with the shared context from DocumentReaderFactory and the shared content reader.
        return new DrawingTagHandler(element, DocumentReaderFactory.getSharedContext(), contentReader);
    }

    static BodyChildParser getBookmarkReader() {
        return bodyChildReader;
    }

    static FootnoteParser getRunContentReader() {
        return runContentReader;
    }

    static WordMlParagraphParser getTableReader() {
        return paragraphReader;
    }

    static AnnotationHandler getStyleReader() {
        return cellPropertiesReader;
    }

    /**
     * These fields are written only by the static initializer. Java finishes it before any outside
     * call to a static method here, so the getters never return an unassigned field.
     */
    private static RunPropertiesReader runPropertiesReader;
    private static HeaderFooterParser headerFooterReader;
    private static WordMlInlineContentReader contentReader;
    private static AnnotationTagHandler paragraphPropertiesReader;
    private static AnnotationDispatcher annotationReader;
    private static WordMlParagraphParser paragraphReader;
    private static AnnotationHandler cellPropertiesReader;
    private static BodyChildParser bodyChildReader;
    private static FootnoteParser runContentReader;
    private static StylesParser stylesReader;
    private static WordMlListsReader listsReader;

    static {
        // Built first because many later readers take runPropertiesReader or headerFooterReader as
        // constructor arguments.
        runPropertiesReader = new RunPropertiesReader();

        headerFooterReader = new HeaderFooterParser();

        // Kept as locals because only runContentReader holds on to them.
        NullFieldFilter noFieldFilter = new NullFieldFilter();
        HyperlinkReader hyperlinkReader = new HyperlinkReader();
        contentReader = new WordMlInlineContentReader(hyperlinkReader);
        // The hyperlink reader and content reader refer to each other, so the back-reference can
        // only be set once both exist.
        hyperlinkReader.setContentReader(contentReader);

        SimpleFieldReader fieldReader = new SimpleFieldReader(contentReader);

        paragraphPropertiesReader = new AnnotationTagHandler(runPropertiesReader, headerFooterReader);
        ContentStreamFactory changeReader = new ContentStreamFactory(runPropertiesReader, paragraphPropertiesReader);

        annotationReader = new AnnotationDispatcher(changeReader, headerFooterReader);
        // annotationReader is built from changeReader, which holds paragraphPropertiesReader, so
        // paragraphPropertiesReader and headerFooterReader can only receive it here. Until then, an
        // annotation would reach a null handler.
        paragraphPropertiesReader.setHandler(annotationReader);
        headerFooterReader.setCommentParser(annotationReader);

        // Must exist before cellPropertiesReader, which is constructed around it.
        paragraphReader = new WordMlParagraphParser(paragraphPropertiesReader, contentReader);
        cellPropertiesReader = new AnnotationHandler(paragraphReader);
        bodyChildReader = new BodyChildParser(contentReader);

        // One shape reader instance is shared by the run content reader and the lists reader.
        ShapeReader shapeReader = new ShapeReader();
        // Built near the end because it needs bodyChildReader, paragraphReader, the field filter,
        // the field and hyperlink readers, and the shared shape reader.
        runContentReader = new FootnoteParser(bodyChildReader, runPropertiesReader, paragraphReader, noFieldFilter,
                fieldReader, hyperlinkReader, shapeReader);
        stylesReader = new StylesParser(paragraphPropertiesReader, runPropertiesReader);
        listsReader = new WordMlListsReader(runPropertiesReader, paragraphPropertiesReader, shapeReader);
    }
}
