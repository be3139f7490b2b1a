/*
 * Collects the text of a node range into one string. Each static entry point builds a TextFlags
 * and a NodeRange2, then a new extractor steps through the range with moveNext and updates field
 * nesting before judging each node. Childless composites add their marker text, and cursor action
 * 4 also adds a composite's marker text. Leaves add their text unless hidden text is excluded and
 * their font is hidden. Paragraph markers that end the range are dropped.
 */
package tika.words;

import tika.words.internal.CollectionUtil;

final class RangeTextExtractor extends NodeIterator {
    private RangeTextExtractor(NodeRange2 range, TextFlags options) {
        super(range);
        this.options = options;
    }

    static String extract(NodeRange2 range) {
        return extractWith(range, new TextFlags());
    }

    static String extractWithHidden(NodeRange2 range, boolean includeFields) {
        TextFlags options = new TextFlags();
        options.setIncludeFields(includeFields);
        options.setIncludeHidden(true);
        return extractWith(range, options);
    }

    /**
     * Hidden text stays included here because TextFlags defaults to including it.
     */
    static String extractFromNodes(Node startNode, boolean startInclusive, Node endNode, boolean endInclusive, boolean includeFields) {
        TextFlags options = new TextFlags();
        options.setIncludeFields(includeFields);
        return extractFromNodesWith(startNode, startInclusive, endNode, endInclusive, options);
    }

    static String extractFromNodesWith(Node startNode, boolean startInclusive, Node endNode, boolean endInclusive, TextFlags options) {
        return extractWith(new NodeRange2(startNode, startInclusive, endNode, endInclusive), options);
    }

    private static String extractWith(NodeRange2 range, TextFlags options) {
        RangeTextExtractor extractor = new RangeTextExtractor(range, options);
        {
            return extractor.getText();
        }
    }

    private String getText() {
        while (this.moveNext()) {
            this.updateFieldState();
            if (!this.isLocked())
                if (this.getCurrentNode().isComposite()) {
                    CompositeNode composite = (CompositeNode) this.getCurrentNode();
                    if (!composite.hasChildNodes() && !this.isEndOfParagraphMarker(composite))
                        CollectionUtil.append(this.textBuilder, composite.getMarkerText());
                } else {
                    Inline inline = (Inline) CollectionUtil.asType(this.getCurrentNode(), Inline.class);
                    if (this.options.getIncludeHidden() || inline == null || !inline.getFont().getHidden())
                        CollectionUtil.append(this.textBuilder, this.getCurrentNode().getText());
                }
        }

        return this.textBuilder.toString();
    }

    /**
     * For example, when the range ends at a boundary node whose previous composite is an
     * end-of-cell paragraph of type 8, that paragraph's marker is suppressed.
     */
    private boolean isEndOfParagraphMarker(Node node) {
        Node end = this.getRange().getEnd().getNode();
        if (node.getNodeType() == 8 && NodeUtils.isBoundaryNode(end) && end.getPreviousCompositeNode() == node) {
            Paragraph paragraph = (Paragraph) node;
            return paragraph.isEndOfCell() || paragraph.isEndOfRow() || paragraph.isEndOfTable() || paragraph.isEndOfStory() || paragraph.isEndOfBlock() || paragraph.isEndOfSection() || paragraph.isEndOfHeaderFooter();
        } else
            return false;
    }

    @Override
    protected final void onCursorMove(int action) {
        if (action == 4 && !this.isEndOfParagraphMarker(this.getCurrentNode()))
            CollectionUtil.append(this.textBuilder, ((CompositeNode) this.getCurrentNode()).getMarkerText());

    }

    private void updateFieldState() {
        // Nesting is tracked only when fields are included or the node is a field char of a
        // skipped type. A start (22) opens a level, a separator (23) closes it unless it hides the
        // result, and an end (24) closes it unless it has a separator and shows the result.
        if (!this.options.getIncludeFields() && !this.isFieldChar())
            return;

        switch (this.getCurrentNode().getNodeType()) {
            case 22:
                this.enterField();
                return;
            case 23:
                if (FieldTypes.hidesResult((FieldSeparator) this.getCurrentNode()))
                    return;
                break;
            case 24:
                FieldEnd fieldEnd = (FieldEnd) this.getCurrentNode();
                if (fieldEnd.hasSeparator() && !FieldTypes.hidesResult(fieldEnd))
                    return;
                break;
            default:
                return;
        }

        this.leaveField();
    }

    private void enterField() {
        ++this.fieldDepth;
    }

    private void leaveField() {
        // A close with no open field discards all text gathered so far.
        if (this.fieldDepth > 0)
            --this.fieldDepth;
        else
            this.textBuilder.setLength(0);

    }

    private boolean isLocked() {
        // Trace with fields included: a start, a code run, a visible separator, a run "3" and an
        // end with a separator give "3". The code run is locked at depth 1, and the field
        // characters themselves are locked.
        if (this.fieldDepth > 0)
            return true;
        else
            switch (this.getCurrentNode().getNodeType()) {
                case 22:
                case 23:
                case 24:
                    return this.options.getIncludeFields() || this.isFieldChar();
                default:
                    return false;
            }
    }

    private boolean isFieldChar() {
        // Nodes that are not a FieldChar never count.
        FieldChar fc = CollectionUtil.asType(this.getCurrentNode(), FieldChar.class);
        return fc == null ? false : FieldTypes.isSkippedFieldType(fc.getFieldType());
    }

    private TextFlags options;
    private StringBuilder textBuilder = new StringBuilder();
    private int fieldDepth;
}
