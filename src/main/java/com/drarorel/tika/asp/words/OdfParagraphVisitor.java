package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Iterator;

final class OdfParagraphVisitor {
    private OdtWriter context;
    private StyleTracker styleNames;
    private Paragraph frameParagraph;

    OdfParagraphVisitor(OdtWriter context) throws Exception {
        this.context = context;
        styleNames = new StyleTracker(this.context);
    }

    final int visitParagraphStart(Paragraph p) throws Exception {
        Node previousSibling;

        if ((previousSibling = context.getPreviousSibling()) != null
                && com.drarorel.tika.asp.words.NodeUtils.isMarkup(previousSibling)) {
            previousSibling = previousSibling.getPreviousNonMarkupSibling();
        }

        if (!shouldSkipParagraph(p, previousSibling) && !isFieldParagraph(p)) {
            OdfXmlWriter k = context.getXmlWriter();

            boolean hasPageBreakStart = hasBreakCharAtStart(p, '\f');
            boolean hasSectionBreakStart = hasBreakCharAtStart(p, '\u000e');
            boolean isLeadingBlank = isLeadingBlank(hasPageBreakStart,
                    hasSectionBreakStart);

            boolean isFrameStart = isFrameStart(p,
                    NodeUtils.asType(
                            previousSibling, Paragraph.class));

            if (context.isTextMode()) {
                if (isFrameStart) {
                    frameParagraph = findFrameAnchor(p);
                    if (frameParagraph != null) {
                        applyStyleFlags(frameParagraph, isLeadingBlank,
                                hasPageBreakStart, hasSectionBreakStart);
                    }
                    styleNames.writeFrameStyle(p);
                }

                if (startsNewFrame(p)) {
                    applyStyleFlags(p, isLeadingBlank, hasPageBreakStart,
                            hasSectionBreakStart);
                }

            } else if (context.isDrawMode()) {
                if (isFrameStart) {
                    writeFrame(p);
                }

                writeParagraph(p, isLeadingBlank, k);
            }

            return 0;
        }

        return 0;
    }

    private void writeFrame(Paragraph paragraph) throws Exception {
        OdfXmlWriter k = context.getXmlWriter();

        ParagraphAttrCollection frame = paragraph.getParagraphProperties();

        this.frameParagraph = findFrameAnchor(paragraph);
        if (this.frameParagraph != null) {

            k.writeStartElement(context.getParagraphTagName(this.frameParagraph));
            k.writeAttributeIfNotEmpty("text:style-name", styleNames.getNextParagraphStyleName());
        }
        k.writeStartElement("draw:frame");
        k.writeAttributeIfNotEmpty("svg:x", context.formatMeasureWithUnit(frame.getIndentFirstChars()));
        k.writeAttributeIfNotEmpty("svg:y", context.formatMeasureWithUnit(frame.getIndentStartChars()));

        if (frame.containsKey(1310)) {
            if (frame.getIndentEndChars() != 0) {
                k.writeAttributeIfNotEmpty("svg:width", context.formatMeasureWithUnit(frame.getIndentEndChars()));
            }
        }
        if (frame.containsKey(1430)) {
            if (frame.getFrameHeight() == 1) {
                k.writeAttributeIfNotEmpty("svg:height", context.formatMeasureWithUnit(frame.getFrameWidth()));
            }
        } else if (frame.getFrameHeight() != 2) {
            k.writeAttributeIfNotEmpty("svg:height", context.formatMeasureWithUnit(1440));
        }
        k.writeAttributeIfNotEmpty("draw:style-name", styleNames.nextFrameName());
        k.writeAttributeIfNotEmpty("text:anchor-type", isPageAnchored(frame) ? "page" : "char");
        k.writeAttributeIfNotEmpty("draw:z-index", "0");
        k.writeStartElement("draw:text-box");

        if (!frame.containsKey(1430) && frame.getFrameHeight() != 1) {
            k.writeAttributeIfNotEmpty("fo:min-height", context.formatMeasureWithUnit(frame.getFrameWidth()));
        }
        if (!frame.containsKey(1310) || frame.getIndentEndChars() == 0) {
            k.writeAttributeIfNotEmpty("fo:min-width", context.getZeroMeasure());
        }
    }

    private static boolean isPageAnchored(ParagraphAttrCollection frame) {
        if (frame.getDropCapChars() == 1 && frame.getDropCapLines() == 1) {
            return true;
        }

        return false;
    }

    private boolean hasBreakCharAtStart(Paragraph paragraph, char character) {
        if (startsWithChar(paragraph, character)) {
            return true;
        }

        if (endsWithChar(context.getCurrentParagraph(), character)
                && !startsWithChar(context.getCurrentParagraph(), character)) {
            return true;
        }

        return false;
    }

    private boolean startsWithChar(Paragraph paragraph, char ch) {
        char firstCh;
        if ((firstCh = firstChar(paragraph)) == ch && !context.isInTextBoxFlag() && paragraph.getFirstChild() == paragraph.getFirstRun()) {
            return true;
        }

        return false;
    }

    private boolean endsWithChar(Paragraph paragraph, char ch) {
        char lastCh;
        if ((lastCh = lastChar(paragraph)) == ch && !context.isInTextBoxFlag() && paragraph.getLastChild() == paragraph.getLastRun()) {
            return true;
        }

        return false;
    }

    private void writeParagraph(Paragraph paragraph, boolean isLeadingBlank, OdfXmlWriter k) throws Exception {
        if (startsNewFrame(paragraph)) {
            context.setListCounter(0);
        }

        String tagName = context.getParagraphTagName(paragraph);

        if (isLeadingBlank) {
            context.writeParagraphStart(paragraph, tagName);
            k.closeElementNamed(tagName);
        }

        if (needsListItem(paragraph)) {
            writeListStart(paragraph);
        }

        if (startsNewFrame(paragraph)) {
            context.writeParagraphStart(paragraph, tagName);
        }
    }

    private void applyStyleFlags(Paragraph frameParagraph, boolean isLeadingBlank, boolean hasPageBreakStart, boolean hasSectionBreakStart) {
        if (isLeadingBlank) {
            styleNames.writeHeaderFooterParagraph(frameParagraph, false, false);
        }

        styleNames.writeHeaderFooterParagraph(frameParagraph, hasPageBreakStart, hasSectionBreakStart);
    }

    private boolean isLeadingBlank(boolean hasPageBreakStart, boolean hasSectionStart) {
        if (!hasPageBreakStart && !hasSectionStart) {
            return false;
        }

        if (context.getPreviousSibling() != null) {
            return false;
        } else {
            return true;
        }
    }

    private Paragraph findFrameAnchor(Paragraph paragraph) {
        Paragraph prev;
        boolean isPrevHeading = (prev = NodeUtils.asType(context.getPreviousSibling(), Paragraph.class)) != null && OdtWriter.isStandaloneHeading(prev);
        if (isPrevHeading && !isSingleShape(paragraph)) {
            return null;
        }

        Paragraph nonMarkupSibling;
        for (nonMarkupSibling = NodeUtils.asType(paragraph.getNextNonMarkupSibling(), Paragraph.class);
             nonMarkupSibling != null; nonMarkupSibling = NodeUtils.asType(nonMarkupSibling.getNextNonMarkupSibling(), Paragraph.class)) {
            if (!OdtWriter.isStandaloneHeading(nonMarkupSibling)) {
                if (isEmptySectionEnd(nonMarkupSibling)) {
                    return paragraph;
                }

                return nonMarkupSibling;
            }
        }

        return paragraph;
    }

    private boolean startsNewFrame(Paragraph paragraph) {
        Paragraph previous = NodeUtils.asType(context.getPreviousSibling(), Paragraph.class);
        if (!(paragraph.getOuterParentNode() instanceof Shape) && !paragraph.isInCell() && !OdtWriter.isStandaloneHeading(paragraph)) {
            if (previous != null && OdtWriter.isStandaloneHeading(previous)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isFrameStart(Paragraph paragraph, Paragraph previousSibling) {
        if (OdtWriter.isStandaloneHeading(paragraph) && (previousSibling == null || !OdtWriter.isStandaloneHeading(previousSibling) || !paragraph.getParagraphProperties().equalsFormat(previousSibling.getParagraphProperties()) || isEmptySectionEnd(previousSibling))) {
            return true;
        }
        return false;
    }

    final int visitParagraphEnd(Paragraph p) throws Exception {

        if (context.isDrawMode()) {
            boolean isHeading = OdtWriter.isStandaloneHeading(p);
            boolean isFrameStart = isFrameStart(p, NodeUtils.asType(p.getNextNonMarkupSibling(), Paragraph.class));
            if (!shouldSkipParagraph(p, p) || (isHeading && isFrameContinuation(p, p))) {
                context.getXmlWriter().closeElementNamed(context.getParagraphTagName(p));
                if (needsListItem(p)) {
                    closeListItems(p);
                }
                if (isFrameStart) {
                    context.getXmlWriter().closeElementNamed("draw:text-box");
                    context.getXmlWriter().closeElementNamed("draw:frame");

                    Paragraph paragraph;
                    if ((paragraph = findFrameAnchor(p)) == p) {
                        context.getXmlWriter().closeElementNamed(context.getParagraphTagName(p));
                    } else if (isFrameEnd(p) && frameParagraph != null) {
                        context.getXmlWriter().closeElementNamed(context.getParagraphTagName(frameParagraph));
                    }
                }
            }
        }

        context.setCurrentParagraph(p);
        context.setCurrentNode(p, p.getParentSection());
        return 0;
    }

    private static boolean isFrameEnd(Paragraph paragraph) {
        if (!paragraph.isEndOfSection() && paragraph.getNextNonMarkupSibling() != null && (paragraph.getNextNonMarkupSibling().getNodeType() != NodeType.PARAGRAPH || !isEmptySectionEnd(NodeUtils.asType(paragraph.getNextNonMarkupSibling(), Paragraph.class)))) {
            return false;
        }
        return true;
    }

    private boolean needsListItem(Paragraph paragraph) {
        if (!paragraph.isListItem() || paragraph.getParentNode() instanceof Comment || context.isHyperlink()) {
            return false;
        }
        return true;
    }

    private boolean shouldSkipParagraph(Paragraph paragraph, Node previousSibling) {
        if (this.context.getMode() == 6) {
            return true;
        }

        if (isImageInGroup(paragraph)) {
            return true;
        }

        if (!paragraph.isInBody() && this.context.isHeaderOrFooterMode()) {
            return true;
        }

        if (isEmptySectionEnd(paragraph)) {
            return true;
        }

        return isFrameContinuation(paragraph, previousSibling);
    }

    private static boolean isImageInGroup(Paragraph paragraph) {
        Shape parentShape;
        if ((parentShape = NodeUtils.asType(paragraph.getParentNode(), Shape.class)) != null && parentShape.getParentNode() instanceof GroupShape && paragraph.getPreviousNonMarkupSibling() == null && paragraph.getNextNonMarkupSibling() == null) {
            if (isSingleImage(paragraph)) {
                if (isSingleImage(paragraph)) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean isSingleImage(Paragraph paragraph) {
        NodeCollection childNodes;
        if ((childNodes = paragraph.getChildNodes()).getCount() == 1 && childNodes.get(0) instanceof Shape && ((Shape) childNodes.get(0)).isImage()) {
            return true;
        }

        return false;
    }

    private static boolean isFieldParagraph(Paragraph paragraph) {
        if (!startsField(paragraph) && !endsField(paragraph)) {
            return false;
        }
        return true;
    }

    private static boolean endsField(Paragraph paragraph) {
        FieldEnd fieldEnd;
        Iterator iterator = paragraph.getChildNodes(NodeType.FIELD_END, false).iterator();
        while (iterator.hasNext()) {
            if (FieldUtils.isSpecialFieldChar(fieldEnd = (FieldEnd) iterator.next())) {
                if (!fieldEnd.isLastChild() && fieldEnd.isFirstChild() || paragraph.getChildNodes().getCount() == 1) {
                    return true;
                }

            }
        }
        return false;
    }

    private static boolean startsField(Paragraph paragraph) {
        Node firstChild;
        if ((firstChild = paragraph.getFirstChild()) != null && firstChild.getNodeType() == NodeType.FIELD_START && FieldUtils.isSpecialFieldChar((FieldStart) firstChild)) {
            return true;
        }

        return false;
    }

    private static boolean isEmptySectionEnd(Paragraph paragraph) {
        if (paragraph.isEndOfSection() && !paragraph.hasChildNodes() && !paragraph.isEndOfDocument() && !paragraph.getParentStory().endsWithSectionBreak()) {
            return true;
        }

        return false;
    }

    private void writeListStart(Paragraph paragraph) {
        OdfXmlWriter k = this.context.getXmlWriter();

        int listLevelFormat = paragraph.getListFormat().getListLevelNumber();

        int newListLevel = getListLevel(paragraph, context.getCurrentParagraph(), lastListItem());

        if (startsNewList(paragraph)) {
            boolean isStrictSchema11 = context.getSaveOptions().isStrictSchema11();

            k.writeStartElement("text:list");
            k.writeAttributeIfNotEmpty("text:style-name", MessageFormatter.format("LS{0}", paragraph.getListFormat().getList().getListId()));

            if (!isStrictSchema11) {
                k.writeAttributeIfNotEmpty("xml:id", listItemId(this.context.getStyleContext().getCount()));
            }

            String id;
            if (StringUtil2.isNotEmpty(id = listContinuationId(paragraph))) {
                if (isStrictSchema11) {
                    k.writeAttributeIfNotEmpty("text:continue-numbering", "true");
                } else {
                    k.writeAttributeIfNotEmpty("text:continue-list", id);
                }
            }

            k.writeStartElement("text:list-item");
        }

        if (continuesListItem(paragraph)) {
            k.writeStartElement("text:list-item");
        }

        // Open one nested list per level deeper than the surrounding list.
        while (listLevelFormat > newListLevel) {
            k.writeStartElement("text:list");
            k.writeStartElement("text:list-item");
            listLevelFormat--;
        }
    }

    private boolean isLastInList(Paragraph paragraph, Paragraph nextParagraph) {


        if (!isEmptySectionEnd(nextParagraph) && !paragraph.isEndOfSection()) {
            return false;
        }

        if (this.context.getCurrentSection().getNextSibling() == null) {
            return false;
        }

        return true;
    }

    private static String listItemId(int listLength) {
        if (listLength != -1) {
            return MessageFormatter.format("list{0}", listLength);
        }

        return null;

    }

    private String listContinuationId(Paragraph paragraph) {

        if (paragraph.getListLevel(false).getNumberStyle() == 23) {
            return null;
        }

        ListItemCollection listItems = this.context.getStyleContext();
        for (int i = 0; i < listItems.getCount(); i++) {
            Paragraph item;
            if ((item = listItems.get(i)).isListItem() && paragraph.getListFormat().getListId() == item.getListFormat().getListId()) {
                if (!this.context.getSaveOptions().isStrictSchema11()) {
                    return listItemId(i);
                }

                if (i == listItems.getCount() - 1) {
                    return listItemId(i);
                }
            }
        }

        return null;
    }

    private void closeListItems(Paragraph paragraph) {
        OdfXmlWriter k = this.context.getXmlWriter();

        int listLevel = paragraph.getListFormat().getListLevelNumber();

        int newListLevel = getStrictListLevel(paragraph, NodeUtils.asType(paragraph.getNextNonMarkupSibling(), Paragraph.class), findParentListItem(paragraph));

        if (needsListClose(paragraph)) {
            k.endElement();
            k.endElement();
        }

        if (needsNestedListClose(paragraph)) {
            k.endElement();
        }

        while (listLevel > newListLevel) {
            k.endElement();
            k.endElement();
            listLevel--;
        }

        this.context.getStyleContext().add(paragraph);
    }

    private boolean startsNewList(Paragraph currentListItem) {

        int currentListId = currentListItem.getListFormat().getListId();

        Paragraph previousParagraph = NodeUtils.asType(context.getPreviousSibling(), Paragraph.class);
        Paragraph lastListItem = lastListItem();

        int lastListItemId = lastListItem == null ? -1 : lastListItem.getListFormat().getListId();

        boolean isFirstParagraphInCell = (currentListItem.isInCell() || currentListItem.getParentNode() instanceof Footnote) && currentListItem.getPreviousNonMarkupSibling() == null;

        if (previousParagraph == null || !previousParagraph.isListItem() || lastListItemId != currentListId || isFirstParagraphInCell) {
            return true;
        }

        return false;
    }

    private boolean continuesListItem(Paragraph currentListItem) {
        int currentListId = currentListItem.getListFormat().getListId();
        int listLevel = currentListItem.getListFormat().getListLevelNumber();

        Paragraph previousParagraph = NodeUtils.asType(context.getPreviousSibling(), Paragraph.class);
        Paragraph lastListItem = lastListItem();
        int lastItemId = lastListItem == null ? -1 : lastListItem.getListFormat().getListId();
        int newListLevel = getListLevel(currentListItem, previousParagraph, lastListItem);

        boolean newCellNeeded = currentListItem.isInCell() && currentListItem.getPreviousNonMarkupSibling() == null;

        if (previousParagraph != null && previousParagraph.isListItem() && lastItemId == currentListId && listLevel <= newListLevel && !newCellNeeded) {
            return true;
        }

        return false;
    }

    private int getListLevel(Paragraph paragraph, Paragraph previousParagraph, Paragraph parentListItem) {
        if (isTopLevelBoundary(paragraph, previousParagraph, parentListItem)) {
            return 0;
        }

        return parentListItem.getListFormat().getListLevelNumber();
    }

    private boolean isTopLevelBoundary(Paragraph paragraph, Paragraph previousParagraph, Paragraph parentItem) {
        if (parentItem == null) {
            return true;
        }

        if (previousParagraph == null) {
            return false;
        }

        if (previousParagraph.isListItem() && previousParagraph.hasOriginalListLabel() && !isBlockEnd(previousParagraph, paragraph) && !isLastBeforeSectionEnd(previousParagraph) && !isFootnoteStandalone(paragraph)) {
            return false;
        }

        return true;
    }

    private static boolean isFootnoteStandalone(Paragraph paragraph) {
        if (paragraph.getParentNode() instanceof Footnote && paragraph.getPreviousNonMarkupSibling() == null) {
            return true;
        }
        return false;
    }

    private int getStrictListLevel(Paragraph paragraph, Paragraph nextParagraph, Paragraph parentListItem) {

        if (isBoundary(paragraph, nextParagraph, parentListItem)) {
            return 0;
        }

        return parentListItem.getListFormat().getListLevelNumber();
    }

    private boolean isBoundary(Paragraph paragraph, Paragraph nextParagraph, Paragraph parentItem) {
        if (parentItem == null) {
            return true;
        }

        if (nextParagraph == null) {
            return false;
        }

        if (nextParagraph.isListItem() && !isBlockEnd(paragraph, nextParagraph) && !isLastBeforeSectionEnd(paragraph) && !isFootnoteStandalone(paragraph)) {
            return false;
        }

        return true;
    }

    private static boolean isBlockEnd(Paragraph paragraph, Paragraph nextParagraph) {
        if (!paragraph.isEndOfCell() && !nextParagraph.hasPageBreak() && !paragraph.isEndOfSection()) {
            return false;
        }

        return true;
    }

    private boolean isLastBeforeSectionEnd(Paragraph paragraph) {
        if (!isEmptySectionEnd(paragraph) && !paragraph.isEndOfSection()) {
            return false;
        }

        if (context.getCurrentSection().getNextSibling() == null) {
            return false;
        }

        return true;
    }

    private boolean needsListClose(Paragraph paragraph) {
        int listId = paragraph.getListFormat().getListId();

        Paragraph nextParagraph = NodeUtils.asType(paragraph.getNextNonMarkupSibling(), Paragraph.class);
        Paragraph nestedListItem = findParentListItem(paragraph);
        int nestedListItemId = nestedListItem == null ? -1 : nestedListItem.getListFormat().getListId();

        if (nextParagraph == null) {
            return true;
        }

        if (!nextParagraph.isListItem() || nestedListItemId != listId || paragraph.getNextCompositeNode() instanceof Table || isEmptyCellStart(paragraph) || isLastInList(paragraph, nextParagraph)) {
            return true;
        }

        return false;
    }

    private boolean needsNestedListClose(Paragraph paragraph) {
        int listId = paragraph.getListFormat().getListId();
        int listLevel = paragraph.getListFormat().getListLevelNumber();

        Paragraph nextParagraph = NodeUtils.asType(paragraph.getNextNonMarkupSibling(), Paragraph.class);
        Paragraph nestedListItem = findParentListItem(paragraph);
        int nestedListItemId = nestedListItem == null ? -1 : nestedListItem.getListFormat().getListId();
        int newListLevel = getStrictListLevel(paragraph, nextParagraph, nestedListItem);

        if (nextParagraph == null) {
            return false;
        }

        if (nextParagraph.isListItem() && nestedListItemId == listId && listLevel >= newListLevel && !isEmptyCellStart(paragraph) && !isLastInList(paragraph, nextParagraph)) {
            return true;
        }

        return false;
    }

    private static boolean isEmptyCellStart(Paragraph paragraph) {
        if (paragraph.isInCell() && paragraph.getNextNonMarkupSibling() == null) {
            return true;
        }

        return false;
    }

    private Paragraph lastListItem() {
        if (this.context.getStyleContext().getCount() > 0) {
            return this.context.getStyleContext().get(this.context.getStyleContext().getCount() - 1);
        }

        return null;
    }

    private static Paragraph findParentListItem(Paragraph paragraph) {
        if (isStandaloneEnd(paragraph)) {
            return null;
        }

        Node nextSibling = paragraph.isEndOfCell() ? paragraph.getParentCell().getNextCompositeNode() : paragraph.getNextCompositeNode();
        Node node = nextSibling;
        while (node != null && !(node instanceof Table)) {
            Paragraph cand;
            if ((cand = NodeUtils.asType(node, Paragraph.class)) != null && cand.isListItem()) {
                return cand;
            }
            node = NodeUtils.asType(node.getNextCompositeNode(), Paragraph.class);
        }

        return null;
    }

    private static boolean isStandaloneEnd(Paragraph paragraph) {
        Paragraph nextParagraph = NodeUtils.asType(paragraph.getNextCompositeNode(), Paragraph.class);
        if (!paragraph.isLastChild() && (nextParagraph == null || !isEmptySectionEnd(nextParagraph))) {
            return false;
        }

        return true;
    }

    final void processParagraph(Paragraph paragraph) throws Exception {
        this.context.setMarkupMode(true);
        if (!isFieldParagraph(paragraph)) {
            visitParagraphEnd(paragraph);
        }
        visitParagraphStart(paragraph);
        context.setMarkupMode(false);
    }

    private static char firstChar(Paragraph paragraph) {
        String text;
        if (paragraph != null && paragraph.getFirstRun() != null
                && StringUtil2.isNotEmpty(text = paragraph.getFirstRun().getText())) {
            return text.charAt(0);
        }

        return Character.UNASSIGNED;
    }

    private static char lastChar(Paragraph paragraph) {
        if (paragraph == null || paragraph.getRuns().getCount() <= 0) {
            return Character.UNASSIGNED;
        }

        Run run;
        if ((run = paragraph.getLastRun()) == null) {
            return Character.UNASSIGNED;
        }

        String text;
        if (!StringUtil2.isNotEmpty(text = run.getText())) {
            return Character.UNASSIGNED;
        }

        return text.charAt(text.length() - 1);
    }

    private static boolean isFrameContinuation(Paragraph paragraph, Node previousSibling) {
        if (previousSibling == null || (!(previousSibling instanceof Paragraph))) {
            return false;
        }

        Paragraph prevParagraph = (Paragraph) previousSibling;
        boolean isFramePrev = prevParagraph.getParagraphProperties().containsKey(1450)
                || prevParagraph.getParagraphProperties().containsKey(1440);

        boolean hasShapeInCell = prevParagraph.isInCell() || paragraph.getOuterParentNode() instanceof Shape;

        if (!OdtWriter.isStandaloneHeading(paragraph) && !isSingleShape(prevParagraph) && prevParagraph.getNextNonMarkupSibling() instanceof Paragraph && !hasShapeInCell && isFramePrev) {
            return true;
        }

        return false;
    }

    private static boolean isSingleShape(Paragraph paragraph) {
        return paragraph.getChildNodes().getCount() == 1 && NodeUtils.asType(paragraph.getChildNodes().get(0), Shape.class) != null;
    }

    static boolean isFramed(Paragraph paragraph) {
        return isFrameContinuation(paragraph, paragraph);
    }
}
