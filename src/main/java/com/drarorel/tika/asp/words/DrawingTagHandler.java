/*
 * Both static entry points get a DrawingTagHandler from ReaderRegistry for the given parser and
 * pass it to RevisionVisitor: processStart to parseMathParagraph, processEnd to parseMath.
 * parseMathProperty returns false for every name.
 */
package com.drarorel.tika.asp.words;

final class DrawingTagHandler extends AbstractMathParser
{
    DrawingTagHandler(XmlDocumentReaderBase parser, ChildNodeReader nodeParser,
                      WordMlInlineContentReader annotationParser)
    {
        super(parser, nodeParser, annotationParser);
    }

    static void processStart(XmlDocumentReaderBase parentParser) throws Exception
    {
        final DrawingTagHandler drawingHandler = ReaderRegistry.createPropertiesReader(parentParser);
        RevisionVisitor.parseMathParagraph(drawingHandler);
    }

    static void processEnd(XmlDocumentReaderBase parentParser) throws Exception
    {
        final DrawingTagHandler drawingHandler = ReaderRegistry.createPropertiesReader(parentParser);
        RevisionVisitor.parseMath(drawingHandler);
    }

    @Override
    protected final boolean parseMathProperty(String localName, CountProvider wordAttrs)
    {
        return false;
    }

}
