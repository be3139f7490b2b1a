/*
 * Builds the plain text of a cursor range. The static entry points set ExportFlags and run one
 * extractor per call. getText walks the range with findNext, updates fieldDepth before testing
 * isLocked, and appends the text of leaves and childless composites, while onMove appends
 * composite own text on callback type 4. fieldDepth is shared by updateFieldState, exitField and
 * isLocked, so nodes inside a tracked field are skipped.
 */
package com.drarorel.tika.asp.words;


/** 抽取节点中文本
 * */
final class TextExtractor extends RangeNodeIterator {
    private StringBuilder builder = new StringBuilder();
    private ExportFlags options;
    private int fieldDepth;

    private TextExtractor(CursorRange range, ExportFlags options) {
        super(range);
        this.options = options;
    }

    static String extractText(CursorRange range) {
        return extractTextInternal(range, new ExportFlags());
    }

    static String extractTextKeepFields(CursorRange range, boolean isIncludeHidden) {
        ExportFlags options = new ExportFlags();
        options.setKeepFieldCodes(true);
        options.setIncludeHidden(isIncludeHidden);
        return extractTextInternal(range, options);
    }

    static String extractTextFromNodes(Node start, boolean wrapStart, Node end, boolean wrapEnd,
                                       boolean keepFieldCodes) {
        ExportFlags options = new ExportFlags();
        options.setKeepFieldCodes(keepFieldCodes);
        return extractTextWithOptions(start, wrapStart, end, wrapEnd, options);
    }

    static String extractTextWithOptions(Node start, boolean wrapStart, Node end,
                                           boolean wrapEnd, ExportFlags options) {
        return extractTextInternal(new CursorRange(start, wrapStart, end, wrapEnd), options);
    }

    private static String extractTextInternal(CursorRange range, ExportFlags options) {
        TextExtractor extractor = new TextExtractor(range, options);
        try {
            return extractor.getText();
        } finally {
        }
    }

    private String getText() {
        while (findNext()) {
            // 先根据域字符更新域状态，跳过位于域中的节点
            updateFieldState();
            if (isLocked()) continue;

            // Composites with children add nothing here; their own text is appended only through
            // onMove.
            if (getCurrentNode().isComposite()) {
                // 没有子节点的复合节点输出其自身文本（结束标记除外）
                CompositeNode composite = (CompositeNode) getCurrentNode();
                if (!composite.hasChildNodes()) {
                    if (!isEndMarker(composite))
                        com.drarorel.tika.asp.words.internal.NodeUtils.append(builder, composite.getOwnText());
                }
                continue;
            }

            Inline inline = com.drarorel.tika.asp.words.internal.NodeUtils.as(getCurrentNode(), Inline.class);
            // Hidden text is dropped only for Inline nodes with a hidden font, and only when
            // includeHidden is false.
            if (!options.isIncludeHidden() && inline != null
                    && inline.getFont().getHidden()) {
                continue;
            }

            com.drarorel.tika.asp.words.internal.NodeUtils.append(builder, getCurrentNode().getText());
        }
        return builder.toString();
    }

    /** 判断节点是否为遍历范围末尾前的结束段落
     *
     * */
    private boolean isEndMarker(Node node) {
        // True only for a paragraph that ends a cell, note, comment, shape, story, section or
        // header/footer and directly precedes a marker node at the range's end, so its own text is
        // left out.
        Node nextNd = getRange().getEndPosition().getNode();
        if (node.getNodeType() == NodeType.PARAGRAPH
                && NodeUtils.isMarkerNode(nextNd)
                && nextNd.getPreviousCompositeNode() == node) {
            Paragraph p = (Paragraph) node;
            if (p.isEndOfCell()
                    || p.isEndOfNoteText()
                    || p.isEndOfCommentText()
                    || p.isEndOfShapeText()
                    || p.isEndOfStory()
                    || p.isEndOfSection()
                    || p.isEndOfHeaderFooter())
                return true;
        }
        return false;
    }

    /** 遍历回调
     * */
    @Override
    protected final void onMove(int callbackType) {
        if (callbackType == 4 &&
                !isEndMarker(getCurrentNode())) {
            com.drarorel.tika.asp.words.internal.NodeUtils.append(builder, ((CompositeNode) getCurrentNode()).getOwnText());
        }
    }

    /** 根据域字符更新域的嵌套深度
     *
     * */
    private void updateFieldState() {
        // 如果输出域代码，必须跟踪域的状态
        if (!options.isKeepFieldCodes() && !isFieldCharacter())
            return;

        // When field codes are dropped, only special field characters reach this switch.
        switch (getCurrentNode().getNodeType()) {
            case NodeType.FIELD_START:
                enterField();
                break;
            case NodeType.FIELD_SEPARATOR:
                // A separator of a field that uses its code keeps the depth; otherwise the result
                // after it is output.
                if (FieldTypes.usesFieldCode((FieldSeparator) getCurrentNode()))
                    break;
                exitField();
                break;
            case NodeType.FIELD_END:
                FieldEnd end = ((FieldEnd) getCurrentNode());
                // Such an end already had its exit at the separator, so a second decrement is
                // avoided.
                if (end.hasSeparator() && !FieldTypes.usesFieldCode(end)) break;
                exitField();
                break;
        }
    }

    private void enterField() {
        fieldDepth++;
    }

    private void exitField() {
        // Example: depth 2 becomes 1, while at depth 0 the text gathered so far is discarded
        // instead.
        if (fieldDepth > 0)
            fieldDepth--;
        else builder.setLength(0);
    }

    /** 是否为域中的节点或需跳过的域字符
     * */
    private boolean isLocked() {
        if (fieldDepth > 0) return true;

        switch (getCurrentNode().getNodeType()) {
            case NodeType.FIELD_START:
            case NodeType.FIELD_SEPARATOR:
            case NodeType.FIELD_END:
                // With field codes kept, every field character is skipped; otherwise only special
                // ones are, and ordinary ones are appended as text.
                if (!options.isKeepFieldCodes()) {
                    if (!isFieldCharacter())
                        return false;
                }
                return true;
            default:
                return false;
        }
    }

    /** 当前节点是否为特殊类型的域字符
     * */
    private boolean isFieldCharacter() {
        FieldChar fc;
        if ((fc = com.drarorel.tika.asp.words.internal.NodeUtils.as(getCurrentNode(),
                FieldChar.class)) == null)
            return false;
        return FieldTypes.isSpecialFieldType(fc.getFieldType());
    }
}
