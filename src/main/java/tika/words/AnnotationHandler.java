/*
 * Handles one tag, "annotation", found among paragraph properties, on two paths: handleElement
 * passes it to the AnnotationReader set through setTableHandler, and handleNode calls the static
 * AnnotationReader.readAnnotation. setTableHandler has to be called before handleElement meets
 * this tag.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Handles annotation elements found among paragraph properties.
 */
final class AnnotationHandler extends AbstractPropertyReader {
    AnnotationHandler(RunPropertiesParser registry, HeaderFooterReader readerContext) {
        super(registry, readerContext);
    }

    @Override
    protected final boolean handleElement(String tagName, BaseDocumentBuilder element, ParagraphProperties2 paraProps, RunProperties2 runProps) throws Exception {
        // Only "annotation" has position 0 in TAG_INDEX, so every other tag returns false and the
        // caller handles it.
        switch (TAG_INDEX.indexOf(tagName)) {
            case 0:
                tableHandler.readContentAnnotation(element, paraProps, runProps);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected final boolean handleNode(String tagName, ElementReader2 reader, ParagraphProperties2 paraProps) {
        switch (TAG_INDEX.indexOf(tagName)) {
            case 0:
                AnnotationReader.readAnnotation(paraProps, reader);
                return true;
            default:
                return false;
        }
    }

    final void setTableHandler(AnnotationReader reader) {
        this.tableHandler = reader;
    }
    private AnnotationReader tableHandler;
    private static final KeywordTable TAG_INDEX = new KeywordTable("annotation");
}
