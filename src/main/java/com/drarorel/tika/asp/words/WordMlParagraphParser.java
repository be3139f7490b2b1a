package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Reads one w:p element into a Paragraph. A p or tbl nested inside it is read into a temporary
 * Body.
 */
final class WordMlParagraphParser extends ParagraphElementReader {

	/**
	 * Positions in this table are the case numbers in parseParagraphChild and parseNestedBlock.
	 */
	private static final KeywordTable tagIndex = new KeywordTable("pPr", "listPr",
			"permStart", "permEnd", "br", "p", "tbl");

	private AnnotationTagHandler annotationHandler;

	private WordMlInlineContentReader fallbackHandler;

	WordMlParagraphParser(AnnotationTagHandler parent, WordMlInlineContentReader fallback) {
		annotationHandler = parent;
		fallbackHandler = fallback;
	}

	/* --------------------public method-------------------- */


    @Override
    boolean matches(XmlDocumentReaderBase parentParser) throws Exception
    {
        boolean hasRunProps = false;
        Paragraph para = new Paragraph(parentParser.getDocument());
        parentParser.pushCompositeNode(para);

        // Initial procedure that prepares for reading a normal paragraph
        parentParser.flushParagraphNodes();
        parentParser.flushPendingNodes();

        XmlReader nodeBuilder = parentParser.getNodeBuilder();

        // Loops through the elements inside a paragraph.
        while (nodeBuilder.moveToNextChild("p"))
        {
            // One child reporting run properties is enough for the whole paragraph to return true.
            if (parseParagraphChild(parentParser, para))
                hasRunProps = true;
        }

        NodeUtils.finishParagraph((Paragraph) parentParser.getCurrentComposite());

        // Default the paragraph style to the current built-in style if it has not been explicitly
        // defined by the document.
        if (parentParser.currentStyle != null && !para.getParagraphProperties().containsKey(1000))
            para.getParagraphProperties().setLocal(1000, parentParser.currentStyle.getIndex());
        // Closes the paragraph pushed at the start of this method.
        parentParser.popNodeOfType(NodeType.PARAGRAPH);
        return hasRunProps;
    }

	/*--------------------private method--------------------*/

	/**
	 * Returns true if OfficeMath tag is encountered.
	 */
	private static boolean isOfficeMathTag(XmlDocumentReaderBase parentParser) {
		return parentParser.isPendingFlag()
				&& ("oMathPara".equals(parentParser.getNodeBuilder()
						.getLocalName()) || "oMath".equals(parentParser
						.getNodeBuilder().getLocalName()));
	}

	/**
	 * When the parser reader is at the start of a tag inside a paragraph, calls the appropriate
	 * reading method.
	 */
    private boolean parseParagraphChild(XmlDocumentReaderBase parentParser,
        Paragraph para) throws Exception
    {
        boolean hasRunProps = false;
        XmlReader nodeBuilder = parentParser.getNodeBuilder();
        // Custom XML elements are not supported.
        if (parentParser.isAtStoryEnd() && !isOfficeMathTag(parentParser))
            parentParser.emitWarning(WarningType.DATA_LOSS, WarningSource.WORD_ML,
                    "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
        else
        {
            switch (tagIndex.indexOf(nodeBuilder.getLocalName()))
            {
                case 0: // w:pPr
                    hasRunProps = annotationHandler.readChange(parentParser, para.getParagraphProperties(), para.getParagraphBreakRunProperties());
                    break;
                case 1: // w:listPr
                    annotationHandler.readListProperties(nodeBuilder, para.getParagraphProperties());
                    break;
                case 2: // w:permStart
                    NodeUtils.readPermStart(parentParser);
                    break;
                case 3: // w:permEnd
                    NodeUtils.readPermEnd(parentParser);
                    break;
                case 4: // w:br
                {
                    Run breakRun = new Run(parentParser.getDocument());
                    // The character returned by readBreak becomes the run's only text.
                    breakRun.setText(Character.toString(DocxContentReader.readSymbolChar(nodeBuilder,
                            breakRun.getRunProperties())));

                    parentParser.insertAfterCurrent(breakRun);
                    break;
                }
                case 5: // w:p
                case 6: // w:tbl
                    parseNestedBlock(parentParser);
                    break;

                default:
                    fallbackHandler.endElement(parentParser);
                    break;
            }
        }

        return hasRunProps;
    }

    /**
     * Reads a paragraph or table nested in a paragraph into a temporary body and then moves
     * its first node out.
     */
    private void parseNestedBlock(XmlDocumentReaderBase parentParser) throws Exception
    {
        // A fresh Body replaces the current composite so the nested block is not attached to the
        // paragraph. The old composite is restored afterwards.
        CompositeNode old = parentParser.getCurrentComposite();
        parentParser.setCurrentComposite(new Body(parentParser.getDocument()));

        switch (tagIndex.indexOf(parentParser.getNodeBuilder().getLocalName()))
        {
            case 5: // w:p
                // This recursion pushes and pops its own paragraph, just like the outer call.
                matches(parentParser);
                break;
            case 6: // w:tbl
                TableReader.readTable(parentParser);
                break;
            default:
                // Reached only if this method is called on something other than p or tbl.
                throw new IllegalStateException("Unexpected tagName.");
        }

        // Only the first child of the temporary body is kept, and it is queued as a pending story
        // node.
        parentParser.addPendingStoryNode(parentParser.getCurrentComposite().getFirstChild());
        parentParser.setCurrentComposite(old);
    }


}
