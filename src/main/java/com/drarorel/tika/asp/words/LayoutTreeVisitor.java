package com.drarorel.tika.asp.words;

/**
 * 提供文档结构中各种类型节点的访问者接口。
 */

class LayoutTreeVisitor {
    /**
     * 访问节。
     *
     * @param section 表示要访问的节。
     */
    void leaveSection(CommentBalloonLayout section) throws Exception {
    }

    /**
     * 访问节。
     *
     * @param section 表示要访问的节。
     */
    void enterSection(CommentBalloonLayout section) throws Exception {
    }

    /**
     * 访问框。
     *
     * @param shapeGroup 表示要访问的框。
     */

    void visitFrame(ParagraphGroupNode shapeGroup) throws Exception {
    }

    /**
     * 访问浮动结束。
     */
    void visitFrameEnd() throws Exception {
    }

    /**
     * 访问字段。
     *
     * @param field 表示要访问的字段。
     */
    void visitField(ParagraphNode field) throws Exception {
    }

    /**
     * 访问字段。
     *
     * @param field 表示要访问的字段。
     */
    void leaveField(ParagraphNode field) throws Exception {
    }

    /**
     * 访问行。
     *
     * @param row 表示要访问的行。
     */
    void leaveRow(LayoutEntity row) throws Exception {
    }

    /**
     * 访问行。
     *
     * @param row 表示要访问的行。
     */
    void enterRow(LayoutEntity row) throws Exception {
    }

    /**
     * 访问节链表。
     *
     * @param node 表示要访问的节链表。
     */
    void enterCell(RowRun node) throws Exception {
    }

    /**
     * 访问节链表。
     *
     * @param node 表示要访问的节链表。
     */
    void leaveCell(RowRun node) throws Exception {
    }

    /**
     * 访问表示一个页眉脚注的布局对象。
     *
     * @param header 表示页眉布局的页眉布局对象。
     * @throws Exception 如果表示页眉脚注的布局对象的渲染过程中出错。
     */
    void enterHeader(ParagraphLayoutEntity header) throws Exception {
    }

    /**
     * 访问表示一个页眉脚注的布局对象。
     *
     * @param header 表示页眉布局的页眉布局对象。
     * @throws Exception 如果表示页眉脚注的布局对象的渲染过程中出错。
     */
    void leaveHeader(ParagraphLayoutEntity header) throws Exception {
    }

    /**
     * 访问文本框链表。
     *
     * @param node 表示要访问的文本框链表。
     */
    void enterRowNode(RowNode node) throws Exception {
    }

    /**
     * 访问文本框链表。
     *
     * @param node 表示要访问的文本框链表。
     */
    void leaveRowNode(RowNode node) throws Exception {
    }

    /**
     * 访问段落。
     *
     * @param paragraph 表示要访问的段落。
     */
    void enterParagraph(TableRowLayout paragraph) throws Exception {
    }

    /**
     * 访问段落。
     *
     * @param paragraph 表示要访问的段落。
     */
    void leaveParagraph(TableRowLayout paragraph) throws Exception {
    }

    /**
     * 访问文本框。
     *
     * @param textBox 表示要访问的文本框。
     */
    void enterTextBox(TableCellLayout textBox) throws Exception {
    }

    /**
     * 访问文本框。
     *
     * @param textBox 表示要访问的文本框。
     */
    void leaveTextBox(TableCellLayout textBox) throws Exception {
    }

    /**
     * 访问文本形状。
     *
     * @param shape 表示要访问的文本形状。
     */
    void visitShape(FieldRun shape) throws Exception {
    }

    /**
     * 访问文本形状。
     *
     * @param shape 表示要访问的文本形状。
     */
    void leaveShape(FieldRun shape) throws Exception {
    }

    /**
     * 访问文本运行。
     *
     * @param textRun 表示要访问的文本运行。
     */
    void visitTextRun(TextRunNode textRun) throws Exception {
    }

    /**
     * 访问中断段落。
     *
     * @param breakNode 表示要访问的中断段落。
     */
    void visitBreak(SpecialCharRun breakNode) throws Exception {
    }

    /**
     * 访问一个图形。
     */
    void visitImage(PlainRun p) throws Exception {
    }

    /**
     * 访问选项卡。
     *
     * @param tab 表示要访问的选项卡。
     * @throws Exception 如果遍历节点时潜在错误。
     */
    void visitTab(TabNode tab) throws Exception {
    }

    /**
     * 访问批注引用标记。
     *
     * @param commentReferenceMark2 表示要访问的批注引用标记。
     */
    void visitComment(ObjectTypeRun commentReferenceMark2) throws Exception {
    }

    /**
     * 访问超文本链接。
     *
     * @param hyperlink 表示要访问的超文本链接。
     */
    void visitHyperlink(ShapeRunConverter hyperlink) throws Exception {
    }

    /**
     * 访问符号。
     *
     * @param symbol 表示要访问的符号。
     */
    void visitSymbol(BookmarkRun symbol) throws Exception {
    }

    /**
     * 访问控件。
     *
     * @param control 表示要访问的控件。
     */
    void visitControl(AbstractFormFieldRun control) throws Exception {
    }

    /**
     * 访问简单文档域。
     *
     * @param simpleField 表示要访问的简单文档域。
     */
    void visitSimple(SimpleNode simpleField) throws Exception {
    }

    /**
     * 访问脚注分隔符。
     *
     * @param footnoteSeparator 表示要访问的脚注引用标志。
     * @throws Exception 如果访问时出错。
     */
    void visitNote(PlaceholderRun footnoteSeparator) throws Exception {
    }

    /**
     * 访问脚注深度。
     *
     * @param d 表示当前脚注的深度。
     * @throws Exception 如果处理文档时出错。
     */
    void visitDepth(int d) throws Exception {
    }

    /**
     * 访问链表的终节点。
     */
    void visitEnd() throws Exception {
    }

    /**
     * 查明是否要向此访问者呈现子项。
     */
    boolean isSkipped() {
        // The default is false, so children are presented. Every other hook here is empty, so a
        // subclass overrides only the events it needs.
        return false;
    }
}
