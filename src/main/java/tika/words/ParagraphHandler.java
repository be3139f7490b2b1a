/*
 * Builds a Paragraph from a "p" element. matches enters a new Paragraph, passes each child to the
 * right handler (properties, list properties, permission marks, breaks, or a nested paragraph or
 * table), then finishes the paragraph and leaves it. Property reading goes through the
 * AnnotationHandler, and unrecognised tags go to the fallback reader. A nested block is built in a
 * temporary Body, and the builder's current node is restored afterwards.
 */
package tika.words;

import tika.words.internal.KeywordTable;

/**
 * Parses paragraphs in the loaded document.
 */
final class ParagraphHandler extends ElementMatcher {
    ParagraphHandler(AnnotationHandler annotationHandler, ContentElementReader fallbackHandler) {
        this.annotationHandler = annotationHandler;
        this.fallbackHandler = fallbackHandler;
    }

    @Override
    final boolean matches(BaseDocumentBuilder element) throws Exception {
        // The result is true as soon as any pPr child reports true from readParagraphProperties.
        boolean hasBookmark = false;
        
        Paragraph visitor = new Paragraph(element.getDocument());
        
        element.enterNode(visitor);
        
        element.flushParagraphNodes();
        element.flushPendingNodes();

        ElementReader2 xmlReader = element.getNodeWriter();
        while (xmlReader.moveToNextChild("p")) {
            if (readParagraphChild(element, visitor)) {
                hasBookmark = true;
            }
        }

        // The current node must again be the entered Paragraph here, because of the cast;
        // readNestedBlock restores it after building nested content.
        NodeUtils.finishParagraph((Paragraph) element.getCurrentNode());

        // Property 1000 gets the default style's index only when no pPr child set it, so an
        // explicit value always takes precedence.
        if (element.defaultStyle != null && !visitor.getParaPr().contains(1000)) {
            visitor.getParaPr().set(1000,
                    Integer.valueOf(element.defaultStyle.getStyleIndex()));
        }
        
        element.leaveNode(8);

        return hasBookmark;
    }

    private static boolean isMathElement(BaseDocumentBuilder element) {
        if (element.isInFrame() && 
            ("oMathPara".equals(element.getNodeWriter().getLocalName()) || 
             "oMath".equals(element.getNodeWriter().getLocalName()))) {
            return true;
        }
        return false;
    }

    private boolean readParagraphChild(BaseDocumentBuilder element, Paragraph visitor) throws Exception {
        boolean hasBookmark = false;
        ElementReader2 xmlReader = element.getNodeWriter();

        // Inside footnote content, every child except oMathPara or oMath within a frame is skipped
        // with a warning and does not count toward the result.
        if (element.isInFootnote() && !isMathElement(element)) {
            element.reportWarning(1, 13,
                    "Violation of i4i's patent #5,787,449. Custom xml will no longer be supported.");
        } else {
            switch (TAG_INDEX.indexOf(xmlReader.getLocalName())) {
                case 0:
                    hasBookmark = annotationHandler.readParagraphProperties(element, visitor.getParaPr(),
                            visitor.getBreakRunPr());
                    break;
                case 1:
                    annotationHandler.readListProperties(xmlReader, visitor.getParaPr());
                    break;
                case 2:
                    NodeUtils.readPermStart(element);
                    break;
                case 3:
                    NodeUtils.readPermEnd(element);
                    break;
                // A br child becomes a one-character Run; readTextProperty supplies that character
                // and also fills the run's properties.
                case 4: {
                    Run run = new Run(element.getDocument());
                    char br = BodyElementReader.readTextProperty(xmlReader, run.getRunPr());
                    run.setText(Character.toString(br));
                    element.appendNode(run);
                    break;
                }
                // Nested p and tbl elements are both built in a temporary body.
                case 5:
                case 6:
                    readNestedBlock(element);
                    break;
                default:
                    fallbackHandler.end(element);
                    break;
            }
        }
        return hasBookmark;
    }

    /**
     * Reads a nested paragraph or table into a temporary body and moves its first node into the story.
     */
    private void readNestedBlock(BaseDocumentBuilder element) throws Exception {
        // The current node is saved so it can be restored afterwards; without the restore, later
        // siblings would be appended into the temporary body.
        CompositeNode originalNode = element.getCurrentNode();
        Body tmpBody = new Body(element.getDocument());
        element.setCurrentNode(tmpBody);

        switch (TAG_INDEX.indexOf(element.getNodeWriter().getLocalName())) {
            case 5:
                this.matches(element);
                break;
            case 6:
                TableReader2.readTable(element);
                break;
            default:
                throw new IllegalStateException("Unexpected tagName.");
        }

        // Only the first child of the temporary body is added to the story.
        element.addStoryNode(element.getCurrentNode().getFirstChild());
        element.setCurrentNode(originalNode);
    }

    private AnnotationHandler annotationHandler;
    private ContentElementReader fallbackHandler;
    private static final KeywordTable TAG_INDEX = new KeywordTable("pPr", "listPr", "permStart", "permEnd", "br", "p", "tbl");
}
