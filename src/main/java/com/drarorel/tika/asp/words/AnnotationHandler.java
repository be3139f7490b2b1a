/*
 * Adds annotation handling to the property-reading base class: an annotation element is read by
 * AnnotationDispatcher.readFormattingAnnotation and reported handled, and any other name returns
 * false for the base class.
 */
package com.drarorel.tika.asp.words;

final class AnnotationHandler extends PropertiesHandlerBase {
    AnnotationHandler(WordMlParagraphParser parser) {
        super(parser);
    }

    @Override
    protected final boolean handleElement(String s, XmlDocumentReaderBase builder, CellProperties format) throws Exception {
        switch (elementNames.indexOf(s)) {
            case 0:     //annotation
                AnnotationDispatcher.readFormattingAnnotation(format, builder);
                return true;
            default:
                return false;
        }
    }

    private static final com.drarorel.tika.asp.words.internal.KeywordTable elementNames = new com.drarorel.tika.asp.words.internal.KeywordTable("annotation");
}
