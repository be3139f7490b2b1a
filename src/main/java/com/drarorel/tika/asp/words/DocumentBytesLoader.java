/*
 * Loads a Word package from a byte array. It opens the bytes as an OPC document, finds the main
 * document part, and finds the theme part related to that main part. It then hands the theme part
 * to a RelationshipLoader built over a shared set of readers, and ThemePartReader reads the theme
 * through that loader. The readers are created and wired together once in the static initializer,
 * so every load reuses the same instances.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.PartHandle;
import com.drarorel.tika.asp.words.internal.OpcDocument;

/**
 * 表示一个为一个Word文档的字节数组数据加载加载器。
 */

final class DocumentBytesLoader {
    private static BodyReader bodyReader;
    private static SectionReader runPropertiesParser3;
    private static StylesReader textRenderer;
    private static NumberingReader stylesCache;

    static {
        // This SectionReader is shared: it goes to the paragraph-properties reader, to the
        // tracked-changes handler, and to every RelationshipLoader.
        runPropertiesParser3 = new SectionReader();
        RunPropertiesReader runPropertiesParser = new RunPropertiesReader();
        HyperlinkField fieldEvaler = new HyperlinkField();
        SmartTagReader smartTagHandler = new SmartTagReader();
        ContentHandler documentNodeParser = new ContentHandler(fieldEvaler, smartTagHandler);
        ParagraphPropertiesChangeReader paragraphStylesChangeParser
                = new ParagraphPropertiesChangeReader(runPropertiesParser, runPropertiesParser3);
        ContentStreamFactory documentStreamParser
                = new ContentStreamFactory(runPropertiesParser, paragraphStylesChangeParser);
        TrackedChangesHandler annotationParser = new TrackedChangesHandler(documentStreamParser,
                documentNodeParser, runPropertiesParser3);
        // The content handler and the tracked-changes handler refer to each other. The content
        // handler is built first and gets its revision handler afterwards, which closes the cycle.
        documentNodeParser.setRevisionHandler(annotationParser);
        ParagraphReader sectionPropertiesParser
                = new ParagraphReader(paragraphStylesChangeParser, documentNodeParser);
        bodyReader = new BodyReader(sectionPropertiesParser);
        ShapeReader textBoxParser = new ShapeReader();
        textRenderer = new StylesReader(paragraphStylesChangeParser, runPropertiesParser);
        stylesCache = new NumberingReader(paragraphStylesChangeParser, runPropertiesParser, textBoxParser);
    }

    /**
     * 加载指定包含文档数据的字节组到指定的文档对象。
     *
     * @param document       要加载数据到的文档对象。
     * @param documentBytesData 要加载的Word文档二进制数据。
     * @throws Exception 如果一个错误发生。
     */
    static void loadDocument(Document document, byte[] documentBytesData) throws Exception {
        OpcDocument documentLoder;
        PartHandle docPart;
        // The main document part is looked up with no source part. The theme part is then looked
        // up relative to the main part, so it has to be found second.
        docPart = (documentLoder = new OpcDocument(new ByteBuffer2(documentBytesData))).getRelatedPart(null, new OoxmlNamespaces(false).getMainDocumentType());
        ThemePartReader.readThemePart(
                createLoader(
                        document, documentLoder, documentLoder.getRelatedPart(docPart, new OoxmlNamespaces(false).getThemeType())));
    }

    /**
     * 创建部件加载器。
     *
     * @param document       要加载数据到的文档对象。
     * @param partLoder 部件加载器。
     * @param fontTable 字体表部件。
     * @return 返部件加载器实例。
     * @throws Exception 如果一个错误发生。
     */
    private static RelationshipLoader createLoader(Document document, OpcDocument partLoder, PartHandle fontTable) throws Exception {
        // Only the document, the package and the theme part vary per call. Every reader argument
        // is one of the shared static instances.
        return new RelationshipLoader(document, partLoder, fontTable, textRenderer, bodyReader, stylesCache,
                runPropertiesParser3);
    }
}
