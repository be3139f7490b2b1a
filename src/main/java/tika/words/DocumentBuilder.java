package tika.words;

import tika.words.internal.BidiRunSplitter;
import tika.words.internal.Bitmap;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharClassifier;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ExtensionList;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FontSources;
import tika.words.internal.ImageLoader;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.OutputSink;
import tika.words.internal.PathUtils;
import tika.words.internal.SchemaTypeUtil;
import tika.words.internal.StringUtil;

import java.awt.image.BufferedImage;
import java.io.InputStream;

public class DocumentBuilder implements ContentNode2, AttributeHolder, CellAttributes {

    private Document document;
    private Node currentNode;
    private Node currentNodeParent;
    private ObjectStack<TableBuilder> tableStack;
    private Font font;
    private ObjectStack<RunProperties2> fontAttrStack;
    private ObjectStack<FontState> fontStateStack;
    private RunProperties2 runAttrs;
    private RowProperties rowAttrs = RowProperties.createDefault(); //初始化一个默认值
    private CellFormat3 cellAttrs = new CellFormat3(); //初始化一个默认值

    private RowFormat rowFormat;
    private CellFormat cellFormat;
    private int paragraphBreakMode = 0;
    private int editableRangeId = -1;
    /**
     * 新建一个文档
     *
     * @throws Exception
     */
    public DocumentBuilder() throws Exception {
        setDocument(new Document());
    }
    /**
     * 使用指定的文档
     *
     * @param doc
     * @throws Exception
     */
    public DocumentBuilder(Document doc) throws Exception {
        setDocument(doc);
    }

    /**
     * 移动builder到文档开头
     *
     * @throws Exception
     */
    public void moveToDocumentStart() throws Exception {
        moveToSectionPosition(0, 1, 0, 0);
    }

    /**
     * 移动builder到文档末尾
     *
     * @throws Exception
     */
    public void moveToDocumentEnd() throws Exception {
        moveToSectionPosition(-1, 1, -1, -1);
        Footnote fn;
        if ((fn = (Footnote) getCurrentParagraph().getAncestor(20)) != null) {
            moveTo(fn.getParentParagraph());
        }
    }

    /**
     * 移动builder到文档中指定索引的Section
     *
     * @param sectionIndex
     * @throws Exception
     */
    public void moveToSection(int sectionIndex) throws Exception {
        moveToSectionPosition(sectionIndex, 1, 0, 0);
    }

    /**
     * 移动builder到当前节中指定类型的页眉或页脚
     *
     * @param headerFooterType 页眉页脚类型
     * @throws Exception
     */
    public void moveToHeaderFooter(int headerFooterType) throws Exception {
        moveToSectionStory(getCurrentSection(), FieldTextHelper.toStoryIndex(headerFooterType), 0, 0);
    }

    private void moveToSectionPosition(int sectionIndex, int paragraphIndex,
                                       int nodeType, int nodeIndex) throws Exception {
        document.ensureMinimum();

        Section section;
        if ((section = (Section) document.getChild(2, sectionIndex, false)) == null) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "sectionIdx");
        }

        moveToSectionStory(section, 1, nodeType, nodeIndex);
    }

    private void moveToSectionStory(Section section, int storyType,
                                    int nodeType, int nodeIndex) throws Exception {

        section.ensureMinimum();

        Story story;
        if (storyType == 1) {
            story = section.getBody();
        } else {
            int headerFooterType;
            headerFooterType = FieldTextHelper.toHeaderFooterType(storyType);

            if ((story = section.getHeadersFooters().getByHeaderFooterType(headerFooterType)) == null) {
                // The section does not contain the requested header or footer. Create it and append it to the section.
                story = (HeaderFooter) section.appendChild(new HeaderFooter(document, headerFooterType));
            }

            if (story.getFirstParagraph() == null) {
                story.appendChild(new Paragraph(document));
            }
        }

        moveToParagraphIndex(story, nodeType, nodeIndex);

    }

    private void moveToParagraphIndex(Story story, int paragraphIndex, int characterIndex) {

        Paragraph paragraph;
        if ((paragraph = (Paragraph) story.getChild(8, paragraphIndex, true)) == null) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "paraIdx");
        }

        moveToParagraphBoundary(paragraph, characterIndex);
    }

    /**
     * 移动builder到文档中指定的的节点的段落 开头或者末尾
     *******************************
     * 传入0，则移动到段落开头
     *******************************
     * 传入-1，则移动到段落末尾
     */
    final void moveToParagraphBoundary(Paragraph paragraph, int characterIndex) {
        if (characterIndex == 0) {
            moveToParagraphNode(paragraph, paragraph.getFirstChild());
        } else if (characterIndex == -1) {
            moveToParagraphNode(paragraph, null); // Cursor is at the end of the paragraph.
        }
    }


    /**
     * Moves the cursor to the merge field with the given name and removes the
     * field.
     *
     * @param fieldName The name of the merge field to move the cursor to. Must
     *                  not be null.
     * @return True if the cursor was successfully moved.
     * @throws Exception
     */
    public boolean moveToMergeField(String fieldName) throws Exception {
        return moveToMergeField(fieldName, true, true);
    }

    /**
     * Moves the cursor to just after the start or end of the merge field given
     * its name.
     *
     * @param fieldName     The name of the merge field to move the cursor to.
     * @param isAfter       True causes the cursor to be positioned just after
     *                      the field, false causes the position to be just
     *                      before the field.
     * @param isDeleteField True causes the field to be removed. False leaves
     *                      the field nodes in the document.
     * @return True if the cursor was successfully moved.
     * @throws Exception
     */
    public boolean moveToMergeField(String fieldName, boolean isAfter,
                                    boolean isDeleteField) throws Exception {
        if (fieldName == null) {
            throw new NullPointerException("fieldName");
        }

        FieldMergeField mergeField;
        if ((mergeField = resolveCurrentNode().isOutsideDocument()
                ? MergeFieldFinder.findMergeFieldIn(document, fieldName)
                : MergeFieldFinder.findNearestMergeField(resolveCurrentNode(), fieldName)) == null)
            return false; // The field was not found.

        return moveToFieldPosition(mergeField, isAfter, isDeleteField);
    }

    /**
     * @param field
     * @param isAfter True causes the cursor to be positioned just after the
     *                field, false causes the position to be just
     *                before the field.
     * @throws Exception
     */
    public void moveToField(Field field, boolean isAfter) throws Exception {
        moveToFieldPosition(field, isAfter, false);
    }

    private boolean moveToFieldPosition(Field field, boolean afterField,
                                        boolean removeFields) throws Exception {
        FormatSource formatSource = field.getFormat().getFormatSource();
        Inline sourceNode = formatSource.getSourceNode();

        Node node;
        if (removeFields) {
            if ((node = field.remove()) == null) {
                return false;
            }
        } else if (afterField) {
            if ((node = field.getEnd().getNextSibling()) == null) {
                node = field.getEnd().getParentParagraph();
            }
        } else {
            node = field.getStart();
        }

        moveTo(node);

        if (sourceNode != null) {
            applyRunAttrs(sourceNode.getRunPr(), true);
        }

        return true;
    }

    /**
     * Moves the cursor to just after the start of the bookmark given its name.
     *
     * @param bookmarkName The name of the bookmark to move the cursor to.
     * @return True if the cursor was successfully moved.
     * @throws Exception
     */
    public boolean moveToBookmark(String bookmarkName) throws Exception {
        return moveToBookmark(bookmarkName, true, true);
    }

    /**
     * Moves the cursor to the start or end of the bookmark given its name.
     *
     * @param bookmarkName The name of the bookmark to move the cursor to.
     * @param isStart      True selects the start of the bookmark, false selects
     *                     the end of the bookmark.
     * @param isAfter      True causes the cursor to be positioned just after the
     *                     bookmark node, false causes it to be positioned at the node.
     * @return True if the cursor was successfully moved.
     * @throws Exception
     */
    public boolean moveToBookmark(String bookmarkName, boolean isStart, boolean isAfter) throws Exception {

        if (bookmarkName == null) {
            throw new NullPointerException("bookmarkName");
        }

        // Locate the bookmark start or end node.
        Node node;
        if (isStart) {
            node = BookmarkFinder.findStartBookmark(document, bookmarkName);
        } else {
            node = BookmarkFinder.findEndBookmark(document, bookmarkName);
        }

        // Could not find an appropriate bookmark.
        if (node == null) {
            return false;
        }


        if (node.getStructureKind() == 6) {
            moveToParagraphNode((Paragraph) node.getOutermostParentNode(),

                    isAfter ? node.getNextSibling() : node);
        } else {
            Paragraph paragraph;
            if ((paragraph = NodeUtils.paragraphOf(node)) == null) {
                return false;
            }

            moveToParagraphNode(paragraph, paragraph.getFirstChild());
        }

        return true;
    }

    /**
     * Moves the cursor to a paragraph in the current story given its index.
     *
     * @param paragraphIndex The paragraph index to move the cursor to.
     * @param characterIndex 0 moves to the start of the paragraph, -1 to its end.
     */
    public void moveToParagraph(int paragraphIndex, int characterIndex) {
        moveToParagraphIndex(getCurrentStory(), paragraphIndex, characterIndex);
    }

    /**
     * Moves the cursor to a table cell specified by its parent table's index,
     * its row within that table and its cell within that row.
     *
     * @param tableIndex     The index of the parent table of the cell to move to.
     * @param rowIndex       The row index of the cell to move to.
     * @param columnIndex    The index of the cell to move to.
     * @param characterIndex 0 moves to the start of the cell, -1 to its end.
     */
    public void moveToCell(int tableIndex, int rowIndex, int columnIndex, int characterIndex) throws Exception {

        if (characterIndex != 0 && characterIndex != -1) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "characterIndex");
        }


        Row row = getRowAt(tableIndex, rowIndex);


        Cell cell;
        if ((cell = (Cell) row.getChild(7, columnIndex, false)) == null) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "columnIndex");
        }

        cell.ensureMinimum();

        if (characterIndex == 0) {
            Paragraph p = cell.getFirstParagraph();
            moveToParagraphBoundary(p, 0);
        } else {
            Paragraph p = cell.getLastParagraph();
            moveToParagraphBoundary(p, -1);
        }
    }

    private void moveToParagraphNode(Paragraph paragraph, Node node) {
        if (node != null) {
            moveTo(node);
        } else {
            moveTo(paragraph);
        }
    }

    /**
     * Moves the cursor to a node.
     *
     * @param node
     */
    public void moveTo(Node node) {
        if (node == null) {
            throw new NullPointerException("node");
        }

        if (node.getDocument() != getDocument()) {
            throw new IllegalArgumentException("The node belongs to a different document.");
        }

        if (node.getParentNode() == null) {
            throw new IllegalArgumentException("Parent cannot be null.");
        }

        if (node.getNodeType() != 8 && node.getStructureKind() != 6) {
            if (NodeUtils.isAdjacentToParagraph(node)) {
                Paragraph p;
                if ((p = NodeUtils.paragraphOf(node)) == null) {
                    throw new IllegalStateException("There is no paragraph next to the specified node.");
                }

                setCurrentNode(p.hasChildNodes() ? p.getFirstChild() : p);
            } else if (node.isComposite() && node.getStructureKind() == 3) {
                Node n;
                if ((n = ((CompositeNode) node).getChild(8, 0, true)) == null) {
                    throw new IllegalStateException("The block level node doesn't contain paragraph.");
                }

                setCurrentNode(n);
            } else {
                throw new IllegalStateException("The node must be a block or an inline.");
            }
        } else {
            setCurrentNode(node);
        }

        if (isAtEndOfParagraph()) {
            applyParagraphRunAttrs();
        } else if (!moveToNearbyInline()) {
            // Default to paragraph attributes if there's no inline.
            applyParagraphRunAttrs();
        }
    }

    private boolean moveToNearbyInline() {
        Node x = resolveCurrentNode();
        if (!(x instanceof Inline)) {
            // Try to select an inline before the current node.
            while (x != null && !(x instanceof Inline)) {
                x = x.getPreviousSibling();
            }
        }

        if (x == null) {
            // Try to select an inline after the current node.
            x = resolveCurrentNode();
            while (x != null && !(x instanceof Inline)) {
                x = x.getNextSibling();
            }
        }

        if (x != null) {
            applyRunAttrs(((Inline) x).getRunPr(), true);
            return true;
        } else {
            return false;
        }
    }

    private void applyParagraphRunAttrs() {
        applyRunAttrs(getCurrentParagraph().getRunProps(), true);
    }

    /**
     * 删除表格中指定的行
     *
     * @param tableIndex 表格索引
     * @param rowIndex   行索引
     * @return 被删除的行
     */
    public Row deleteRow(int tableIndex, int rowIndex) throws Exception {
        Row rowToDelete;
        Table parentTable;
        parentTable = (rowToDelete = getRowAt(tableIndex, rowIndex)).getParentTable();


        if (getCurrentTableBuilder() != null) {
            throw new IllegalStateException("Cannot delete a table row while building a table.");
        }


        if (resolveCurrentNode().hasAncestor(rowToDelete)) {
            boolean isLastRow;

            if ((isLastRow = rowToDelete == parentTable.getLastRow()) == false) {
                moveToCell(tableIndex, rowIndex + 1, 0/*第一个单元格*/, 0/*开头*/);
            } else {
                // Move the cursor to the node following the table.
                Node stopNode = parentTable.getNextCompositeNode();
                moveToParagraphBoundary((Paragraph) stopNode, 0);
            }
        }
        // Remove the row and return it.
        rowToDelete.remove();

        if (parentTable.getFirstRow() == null) {
            parentTable.remove();
        }

        return rowToDelete;
    }

    /**
     * Inserts a string into the current cursor location without a paragraph
     * terminator at the end.
     * <p/>
     * Depending on the current value of the ParagraphBreakMode property, this
     * method will write either a carriage return character "\r" or a paragraph
     * terminator character to the document.
     *
     * @param text The text to write.
     */
    public void write(String text) throws Exception {
        writeTextInternal(text, false);
    }

    /**
     * Inserts a string into the current cursor location followed by a paragraph
     * terminator.
     * <p/>
     *
     * @param text The text to write.
     */
    public void writeln(String text) throws Exception {
        writeTextInternal(text, true);
    }

    /**
     * Inserts a paragraph terminator to the document model at the current
     * cursor location.
     *
     * @throws Exception
     */
    public void writeln() throws Exception {
        insertParagraph();
    }

    /**
     * 以当前段落格式添加新段落
     *
     * @return
     * @throws Exception
     */
    public Paragraph insertParagraph() throws Exception {

        Paragraph currentParagraph = getCurrentParagraph();

        DocumentHandle dh = new DocumentHandle(getDocument());
        try {
            Paragraph para = new Paragraph(document, createParagraphAttrs(),
                    getCurrentRunAttrs());
            getCurrentParagraph().getParentNode().insertAfter(para, getCurrentParagraph());

            if (isAtEndOfParagraph()) {
                moveTo(para);
            } else {
                para.insertRangeAfter(resolveCurrentNode(), null, para.getLastChild());
            }
        } finally {
            dh.dispose();
        }

        if (getDocument().hasDrawingShapes()) {

            BuildingBlockLocator.markInserted(currentParagraph, getDocument().getRevisionAuthorInfo());
        }

        return getCurrentParagraph();
    }

    /**
     * 拆分段落
     *
     * @return
     * @throws Exception
     */
    final Paragraph splitParagraphAtCursor() throws Exception {
        Node currentNode = resolveCurrentNode();
        Paragraph currentPara = getCurrentParagraph();

        Run lastRun;
        if (isAtEndOfParagraph()) {
            lastRun = currentPara.findLastRun((false));
        } else {
            // Cursor is in the middle of a paragraph. Use the run before the cursor position.
            lastRun = (Run) currentNode.getPreviousSiblingOfType(21);
        }

        if ((lastRun == null)
                && CollectionUtil.isSameContainer(currentNode, currentPara.getRunAtStart())) {
            // The cursor is at the paragraph's starting run.
            lastRun = currentPara.getRunAtStart();
        }

        RunProperties2 runAttrs;
        runAttrs = lastRun != null ? (RunProperties2) lastRun.getRunPr().copy()
                : (RunProperties2) currentPara.getRunProps().copy();
        Paragraph newPara = new Paragraph(document,
                createParagraphAttrs(), runAttrs);

        currentPara.getParentNode().insertBefore(newPara, currentPara);

        DocumentHandle dh = new DocumentHandle(document);
        try {
            Node lastNode = isAtEndOfParagraph() ? null : currentNode;
            newPara.insertRangeAfter(currentPara.getFirstChild(), lastNode,
                    newPara.getLastChild());
        } finally {
            dh.dispose();
        }

        return newPara;
    }

    public void insertStyleSeparator() throws Exception {
        StyleSeparatorInserter.insertSeparator(this);
    }

    /**
     * Inserts a break into the current cursor location in the document.
     * <p/>
     * An exception is thrown if the break cannot be inserted at the current
     * cursor position.
     *
     * @param breakType The type of break.
     */
    public void insertBreak(int breakType) throws Exception {
        insertBreakOfType(breakType, true);
    }

    /**
     * Inserts a break into the current cursor location in the document.
     *
     * @param breakType
     * @param throwOnError
     * @throws Exception
     */
    final void insertBreakOfType(int breakType, boolean throwOnError) throws Exception {
        switch (breakType) {
            case 0:
                insertParagraph();
                break;
            case 1:
                if (canInsertBreak(throwOnError)) {
                    insertTextRun(ControlChar.PAGE_BREAK);
                }
                break;
            case 2:
                if (canInsertBreak(throwOnError)) {
                    insertTextRun(ControlChar.COLUMN_BREAK);
                }
                break;
            // Section breaks: the new section starts with the given section start value.
            case 3:
                if (canInsertBreak(throwOnError)) {
                    addSectionWithStart(0);
                }
                break;
            case 4:
                if (canInsertBreak(throwOnError)) {
                    addSectionWithStart(1);
                }
                break;
            case 5:
                if (canInsertBreak(throwOnError)) {
                    addSectionWithStart(2);
                }
                break;
            case 6:
                if (canInsertBreak(throwOnError)) {
                    addSectionWithStart(3);
                }
                break;
            case 7:
                if (canInsertBreak(throwOnError)) {
                    addSectionWithStart(4);
                }
                break;
            case 8:
                insertTextRun(ControlChar.LINE_BREAK);
                break;
            default:
                if (throwOnError) {
                    throw new IllegalStateException("Unknown break type.");
                }
                break;
        }
    }

    /**
     * Inserts a table of contents into the document at the current cursor
     * position.
     *
     * @param switches A field specific string containing switches and arguments
     *                 for the field (not verified).
     * @return The inserted field.
     */
    public Field insertTableOfContents(String switches) throws Exception {
        if (!StringUtil.isNotEmpty(switches)) {
            throw new IllegalArgumentException("switches is required.");
        }

        return insertField(
                MessageFormatter.format("TOC {0}", switches), "");
    }

    /**
     * Inserts a field at the current cursor position.
     *
     * @param fieldType   The type of field to insert.
     * @param updateField Whether the field result is updated after insertion.
     * @return The inserted field.
     */
    public Field insertField(int fieldType, boolean updateField) throws Exception {
        return NodeUtils.createField(fieldType, updateField,
                getCurrentRunAttrs(), resolveCurrentNode(),
                getCurrentParagraph(), null, true);
    }

    /**
     * Inserts a field into the document with the specified field code. A field
     * code is a string like "MERGEFIELD FieldName \\* MERGEFORMAT".
     *
     * @param fieldCode The field code to insert.
     * @return The inserted field.
     * @throws Exception
     */
    public Field insertField(String fieldCode) throws Exception {
        return NodeUtils.createFieldFromCode(fieldCode, getCurrentRunAttrs(),
                resolveCurrentNode(), getCurrentParagraph(),
                null, true);
    }

    /**
     * Inserts a field into the document with the specified field code and its
     * result text.
     *
     * @param fieldCode
     * @param fieldValue
     * @return
     * @throws Exception
     */
    public Field insertField(String fieldCode, String fieldValue) throws Exception {
        return NodeUtils.createFieldWithResult(fieldCode, fieldValue,
                getCurrentRunAttrs(), resolveCurrentNode(),
                getCurrentParagraph(), null, true);
    }

    /**
     * Inserts a HYPERLINK field into the document at the current cursor
     * position.
     *
     * @param displayText   The display text of the hyperlink.
     * @param urlOrBookmark URL or bookmark name of the hyperlink.
     * @param isBookmark    If true, urlOrBookmark is treated as a bookmark name within
     *                      this document. If false, urlOrBookmark is treated as
     *                      a URL.
     * @return The inserted field.
     * @throws Exception
     */
    public Field insertHyperlink(String displayText, String urlOrBookmark,
                                 boolean isBookmark) throws Exception {

        CollectionUtil.requireNotNull(displayText, "displayText");

        CollectionUtil.requireNotNull(urlOrBookmark, "hrefOrBookmark");

        FieldSpan fieldSpan = createHyperlinkField(
                urlOrBookmark, isBookmark, "", "");

        write(displayText);

        DocumentBuilder builder = this;
        fieldSpan.setEnd(insertFieldEnd(88, true));

        return NodeUtils.createFieldFromParts(
                fieldSpan.getStart(), fieldSpan.getSeparator(),
                fieldSpan.getEnd());
    }

    /**
     * Inserts a new text form field at the current cursor position.
     *
     * @param name       The name of the form field.
     * @param type       The type of the text form field input.
     * @param format     The format of the text form field.
     * @param fieldValue The default value of the form field.
     * @param maxLength  The maximum length of the form field input.
     * @return The text form field that was created.
     * @throws Exception
     */
    public FormField insertTextInput(String name, int type, String format,
                                     String fieldValue, int maxLength) throws Exception {
        if (name == null)
            throw new NullPointerException("name");

        if (format == null)
            throw new NullPointerException("format");

        if (fieldValue == null)
            throw new NullPointerException("fieldValue");

        if (maxLength < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "maxLength");
        }

        insertFieldStart(70);


        if (StringUtil.isNotEmpty(name)) {
            startBookmark(name);
        }

        insertFieldCode(" FORMTEXT ");

        FieldSeparator separator;

        separator = insertFieldSeparator(70);

        String formFieldText;
        if (StringUtil.isNotEmpty(fieldValue)) {
            formFieldText = fieldValue;
        } else {
            formFieldText = FormField.DEFAULT_RESULT;
        }
        insertNode(new Run(document, formFieldText, getCurrentRunAttrs()));

        Node endNode;
        endNode = insertFieldEnd(70, true);

        if (StringUtil.isNotEmpty(name)) {
            endNode = endBookmark(name);
        }


        FormField formField = insertFormField(separator);
        formField.setName(name);
        formField.setTextInputType(type);
        formField.setTextInputFormat(format);
        formField.setResult(fieldValue);
        formField.setMaxLength(maxLength);

        // Move the cursor just after the inserted field.
        moveToParagraphNode((Paragraph) endNode.getOutermostParentNode(), endNode.getNextSibling());

        return formField;
    }

    /**
     * Inserts a new checkbox form field at the current cursor position.
     *
     * @param name         The name of the checkbox form field.
     * @param checkedValue Used both as the default and the current checked state.
     * @param size         The size of the checkbox in points. Specify 0 to indicate
     *                     an auto sized checkbox.
     * @return The checkbox form field that was created.
     * @throws Exception
     */
    public FormField insertCheckBox(String name, boolean checkedValue,
                                    int size) throws Exception {

        return insertCheckBox(name, checkedValue, checkedValue, size);
    }

    /**
     * Inserts a new checkbox form field at the current cursor position. The
     * initial checked state can be specified which is different from its default
     * value.
     *
     * @param name         The name of the checkbox form field.
     * @param defaultValue Indicates if the checkbox is checked by default or not.
     * @param checkedValue Indicates if the checkbox is checked when first displayed.
     * @param size         The size of the checkbox in points. Specify 0 to indicate
     *                     an auto sized checkbox.
     * @return The checkbox form field that was created.
     * @throws Exception
     */
    public FormField insertCheckBox(String name, boolean defaultValue,
                                    boolean checkedValue, int size) throws Exception {

        if (name == null)
            throw new NullPointerException("name");
        if (size < 0) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "size");
        }


        insertFieldStart(71);

        if (StringUtil.isNotEmpty(name)) {
            startBookmark(name);
        }

        insertFieldCode(" FORMCHECKBOX ");

        FieldEnd endNode = insertFieldEnd(71, false);

        if (StringUtil.isNotEmpty(name)) {
            endBookmark(name);
        }

        FormField formField = insertFormField(endNode);
        formField.setName(name);
        formField.setDefault(defaultValue);
        formField.setChecked(checkedValue);
        if (size != 0) {
            formField.isCheckBoxExactSize(true);
            formField.setCheckBoxSize(size);
        } else {
            formField.isCheckBoxExactSize(false);
            formField.setCheckBoxSize(10.0);
        }

        return formField;
    }

    /**
     * Inserts a new combo box form field at the current cursor position.
     * A combo box can contain a list of items of which only one can be selected.
     *
     * @param name          The name of the combo box form field.
     * @param items         An array of items for the combo box. The maximum
     *                      number of items is 25.
     * @param selectedIndex Selects the default item.
     * @return The combo box form field that was created.
     * @throws Exception
     */
    public FormField insertComboBox(String name, String[] items,
                                    int selectedIndex) throws Exception {

        if (name == null)
            throw new NullPointerException("name");
        if (items == null)
            throw new NullPointerException("items");

        if (items.length > 25)
            throw new IllegalArgumentException("items");

        // Validate if the selectedIndex argument value is valid.
        if (selectedIndex < 0 || selectedIndex >= items.length) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "selectedIndex");
        }

        insertFieldStart(83);

        if (StringUtil.isNotEmpty(name)) {
            startBookmark(name);
        }

        insertFieldCode(" FORMDROPDOWN ");

        FieldEnd endNode = insertFieldEnd(83, false);

        if (StringUtil.isNotEmpty(name)) {
            endBookmark(name);
        }

        FormField formField = insertFormField(endNode);
        formField.setName(name);
        formField.setDropDownSelectedIndex(selectedIndex);

        for (int i = 0; i < items.length; i++) {
            formField.getDropDownItems().add(items[i]);
        }

        return formField;
    }

    /**
     * Inserts a footnote of the specified type and with the specified text
     * into the document at the current cursor location.
     *
     * @param footnoteType The type of footnote: endnote or footnote.
     * @param footnoteText The text of the footnote.
     * @return The inserted footnote.
     * @throws Exception
     */
    public Footnote insertFootnote(int footnoteType, String footnoteText)
            throws Exception {
        return insertFootnote(footnoteType, footnoteText, null);
    }

    /**
     * Inserts a footnote of the specified type and with the specified text and
     * custom reference mark symbol into the document at the current cursor
     * location.
     *
     * @param footnoteType  The type of footnote: endnote or footnote.
     * @param footnoteText  The text of the footnote.
     * @param referenceMark A custom reference mark for the footnote.
     * @return The inserted footnote.
     * @throws Exception
     */
    public Footnote insertFootnote(int footnoteType, String footnoteText, String referenceMark)
            throws Exception {

        Footnote footnote = new Footnote(document, footnoteType);
        footnote.getFont().setStyleIdentifier(NodeUtils.footnoteReferenceStyle(footnoteType));

        if (StringUtil.isNotEmpty(referenceMark)) {
            footnote.setReferenceMark(referenceMark);
        }

        insertNode(footnote);

        Paragraph footnotePara = new Paragraph(document);
        footnotePara.getParagraphFormat().setStyleIdentifier(NodeUtils.footnoteTextStyle(footnoteType));
        footnote.getParagraphs().add(footnotePara);

        Inline refMarkRun = footnote.isAuto()
                ? new SpecialChar(document,
                '\u0002', new RunProperties2())
                : new Run(document, footnote.getReferenceMark(), new RunProperties2());
        refMarkRun.getFont().setStyleIdentifier(NodeUtils.footnoteReferenceStyle(footnoteType));

        footnotePara.appendChild(refMarkRun);

        if (StringUtil.isNotEmpty(footnoteText)) {
            Node oldCurrent = resolveCurrentNode();
            moveTo(footnotePara);
            write(" ");
            write(footnoteText);
            setCurrentNode(oldCurrent);
        }

        return footnote;
    }

    /**
     * Inserts an image at the current cursor position into the document.
     *
     * @param image
     * @return
     * @throws Exception
     */
    public Shape insertImage(BufferedImage image) throws Exception {
        return insertImage(image, -1.0, -1.0);
    }

    /**
     * insert image at current location.
     *
     * @param fileName
     * @return The inserted shape node.
     */
    public Shape insertImage(String fileName) throws Exception {
        return insertImage(fileName, -1.0, -1.0);
    }

    final Shape insertImageFromStreamSimple(OutputSink output) throws Exception {
        return insertImageFromStreamSized(output, -1.0, -1.0);
    }

    /**
     * Inserts an image from a stream into the document at the current cursor
     * location.
     *
     * @param stream The stream of the image.
     * @return The inserted shape node.
     */
    public Shape insertImage(InputStream stream) throws Exception {
        return insertImageFromStreamSimple(OutputSink.fromStream(stream));
    }

    public Shape insertImage(byte[] imageBytes) throws Exception {
        return insertImage(imageBytes, -1.0, -1.0);
    }

    /**
     * insert image with specified size.
     *
     * @param image
     * @param width
     * @param height
     * @return The inserted shape node.
     * @throws Exception
     */
    public Shape insertImage(BufferedImage image, double width, double height)
            throws Exception {

        return insertImage(image, 2, 0.0,
                2, 0.0, width, height,
                0);
    }

    /**
     * Inserts an image into the document at the current cursor position.
     *
     * @param fileName The file name of the image to insert.
     * @param width    The desired width of the image in points.
     * @param height   The desired height of the image in points.
     * @return The inserted shape node.
     */
    public Shape insertImage(String fileName, double width, double height)
            throws Exception {
        return insertImage(fileName,
                2, 0,
                2, 0,
                width, height,
                0);
    }

    private Shape insertImageFromStreamSized(OutputSink imageStream,
                                             double widthPixel, double heightPixel) throws Exception {
        return insertImageFromStreamAt(imageStream, 2, 0,
                2, 0, widthPixel, heightPixel,
                0);
    }

    /**
     * Inserts an image from a stream into the document at the current cursor
     * location.
     *
     * @param stream The stream of the image.
     * @param width  The desired width of the inserted image in points.
     * @param height The desired height of the inserted image in points.
     * @return The inserted shape node.
     */
    public Shape insertImage(InputStream stream, double width, double height)
            throws Exception {
        return insertImageFromStreamSized(OutputSink.fromStream(stream), width, height);
    }

    /**
     * Inserts an image into the document at the current cursor position (byte
     * array).
     *
     * @param imageBytes The bytes of the image to insert.
     * @param width      the desired width of inserted image in points.
     * @param height     the desired height of inserted image in points.
     */
    public Shape insertImage(byte[] imageBytes, double width, double height)
            throws Exception {
        return insertImage(imageBytes, 2, 0,
                2, 0, width, height,
                0);
    }

    /**
     * Inserts an image at the specified location.
     *
     * @param image    The image to insert.
     * @param horzPos  The relative horizontal position of the left
     *                 edge of the shape.
     * @param left     The x coordinate of the upper left corner of the shape to
     *                 insert.
     * @param vertPos  The relative vertical position of the top
     *                 edge of the shape.
     * @param top      The y coordinate of the upper left corner of the shape to
     *                 insert.
     * @param width    The desired width of the image in points.
     * @param height   The desired height of the image in points.
     * @param wrapType
     * @return The inserted shape node.
     */
    public Shape insertImage(BufferedImage image, int horzPos,
                             double left, int vertPos, double top,
                             double width, double height, int wrapType)
            throws Exception {
        if (image == null)
            throw new NullPointerException("image");

        ByteBuffer2 pngStream = new ByteBuffer2();
        try {
            Bitmap.encode(image, pngStream);
            return insertImageFromStreamAt(pngStream,
                    horzPos, left,
                    vertPos, top, width, height,
                    wrapType);
        } finally {
            pngStream.close();
        }
    }

    /**
     * Inserts an image at the specified location.
     *
     * @param fileName The file name of the image to insert.
     * @param horzPos  The relative horizontal position of the left
     *                 edge of the shape.
     * @param left     The distance between the left edge of the shape and the
     *                 element specified by relative horizontal position.
     * @param vertPos  The relative vertical position of the top
     *                 edge of the shape.
     * @param top      The distance between the top edge of the shape and the
     *                 element specified by relative vertical position.
     * @param width    The desired width of the image in points.
     * @param height   The desired height of the image in points.
     * @param wrapType
     * @return The inserted shape node.
     */
    public Shape insertImage(String fileName, int horzPos,
                             double left, int vertPos, double top,
                             double width, double height, int wrapType)
            throws Exception {

        CollectionUtil.requireNotEmpty(fileName, "fileName");

        if (getDocument().getResourceLoadingCallback() != null) {
            ResourceLoadingArgs args = new ResourceLoadingArgs("", fileName, 0);
            switch (getDocument().getResourceLoadingCallback().resourceLoading(args)) {
                case 0/*KEEP*/:
                    break;
                case 1/*SKIP*/:
                    return null;
                case 2/*CUSTOM*/:
                    return insertImage(args.getData(), horzPos, left,
                            vertPos, top, width, height,
                            wrapType);
                default:
                    return null;
            }
        }

        OutputSink imageStream = FontSources.fetchUrlContent(fileName);
        try {
            return insertImageFromStreamAt(imageStream, horzPos, left,
                    vertPos, top, width, height,
                    wrapType);
        } finally {
            if (imageStream != null)
                imageStream.close();
        }
    }

    /**
     * Inserts an image from the specified stream at the specified location.
     *
     * @param imageStream The stream of the image to insert.
     * @param relativeHorizontalPosition
     *                    The relative horizontal position of the left
     *                    edge of the shape.
     * @param leftPixel   The distance between the left edge of the shape and the
     *                    element specified by relative horizontal position.
     * @param relativeVerticalPosition
     *                    The relative vertical position of the top
     *                    edge of the shape.
     * @param topPixel    The distance between the top edge of the shape and the
     *                    element specified by relative vertical position.
     * @param widthPixel  The desired width of the image in points.
     * @param heightPixel The desired height of the image in points.
     * @param wrapType
     * @return The inserted shape node.
     */
    private Shape insertImageFromStreamAt(OutputSink imageStream,
                                          int relativeHorizontalPosition, double leftPixel,
                                          int relativeVerticalPosition, double topPixel, double widthPixel,
                                          double heightPixel, int wrapType)
            throws Exception {
        if (imageStream == null)
            throw new NullPointerException("stream");

        return insertImage(
                CollectionUtil.readAllBytes(imageStream),
                relativeHorizontalPosition, leftPixel, relativeVerticalPosition,
                topPixel, widthPixel, heightPixel, wrapType);
    }

    /**
     * Inserts an image from a stream at the specified location.
     *
     * @param stream   The stream of the image to insert.
     * @param horzPos  The relative horizontal position of the left
     *                 edge of the shape.
     * @param left     The distance between the left edge of the shape and the
     *                 element specified by relative horizontal position.
     * @param vertPos  The relative vertical position of the top
     *                 edge of the shape.
     * @param top      The distance between the top edge of the shape and the
     *                 element specified by relative vertical position.
     * @param width    The desired width of the image in points.
     * @param height   The desired height of the image in points.
     * @param wrapType
     * @return The inserted shape node.
     */
    public Shape insertImage(InputStream stream,
                             int horzPos, double left,
                             int vertPos, double top, double width,
                             double height, int wrapType)
            throws Exception {
        return insertImageFromStreamAt(OutputSink.fromStream(stream), horzPos,
                left, vertPos, top, width, height,
                wrapType);
    }

    /**
     * Inserts an image at the specified location.
     *
     * @param imageBytes The bytes of the image to insert.
     * @param horzPos    The relative horizontal position of the left
     *                   edge of the shape.
     * @param left       The distance between the left edge of the shape and the
     *                   element specified by relative horizontal position.
     * @param vertPos    The relative vertical position of the top
     *                   edge of the shape.
     * @param top        The distance between the top edge of the shape and the
     *                   element specified by relative vertical position.
     * @param width      The desired width of the image in points.
     * @param height     The desired height of the image in points.
     * @param wrapType
     * @return The inserted shape node.
     */
    public Shape insertImage(byte[] imageBytes, int horzPos,
                             double left, int vertPos, double top,
                             double width, double height, int wrapType)
            throws Exception {
        if (imageBytes == null)
            throw new NullPointerException("imageBytes");

        // Metafile images are converted and fitted to the page size below.
        boolean isMetafile = EndRecordLocator.isMetafile(imageBytes);
        boolean useDrawingML;
        Shape shape;

        if (useDrawingML = !(document.getCompatibilityOptions().getMswVersion() <= 12
                && document.getCompatibilityOptions().getMswVersion() != 0)) {
            shape = new Shape(document, (byte) 0);
            ImageFillHolder imageDataIFillWrapper = new ImageFillHolder();
            imageDataIFillWrapper.setGeometry(GeometryParser.parsePreset("rect"));
            PictureFill pictureFill = new PictureFill();
            imageDataIFillWrapper.setImageFill(pictureFill);
            pictureFill.getImageData().setDocumentFrom(document);

            DrawingProps shapeAttrs = new DrawingProps(document
                    .nextUniqueId(), "");

            SlotKind3 spPr = new SlotKind3();
            spPr.setPointFormat(shapeAttrs);

            FillType3 imageShapeAttrs = new FillType3();

            spPr.setFillFormat(imageShapeAttrs);

            imageDataIFillWrapper.setFormat(spPr);
            shape.setLayoutOrder(75);
            shape.setFillHolder(imageDataIFillWrapper);

            if (isMetafile) {
                // Store the metafile information as an extension of the image data.
                pictureFill.getImageData().setExtensions(new ExtensionList<ElementProperties>());

                ElementProperties dims = ElementProperties.createFromBytes(imageBytes, document);
                pictureFill.getImageData().getExtensions().put(dims.getUri(), dims);

            }
        } else {
            shape = new Shape(document, 75);
        }

        shape.setRunAttrs(getCurrentRunAttrs());
        if (isMetafile) {
            imageBytes = shape.getImageData().fitImage(imageBytes,
                    new Dimensions(getPageSetup().getPageWidth(), getPageSetup()
                            .getPageHeight()), useDrawingML
                    ? 6
                    : 2);
        }
        shape.getImageData().setImageBytes(imageBytes);

        shape.setRelativeHorizontalPosition(horzPos);
        shape.setLeft(left);
        shape.setRelativeVerticalPosition(vertPos);
        shape.setTop(top);
        shape.setWrapType(wrapType);
        shape.setAspectRatioLocked(true);
        insertNode(shape);

        shape.setSizeScaled(width, height);

        return shape;

    }

    private Shape insertOleFromStreams(OutputSink oleStream, String extOrProgId, boolean isIcon, OutputSink imgStream)
            throws Exception {
        OfficeFormat format = OfficeFormat.findByProgId(extOrProgId);

        Shape insertedOleImage = createOleShape(imgStream, isIcon, format, null);

        OleEmbeddedEntry oleStorage = OleEmbedder.createFromStream(oleStream, extOrProgId, isIcon);

        return applyOleObjectData(null, false, insertedOleImage, format.progId, oleStorage);
    }

    /**
     * Embeds an OLE object into the document at the current cursor position.
     *
     * @param stream       The stream containing the OLE data to embed.
     * @param progId       The ProgId of the embedded OLE object.
     * @param asIcon       Determines whether the object is to be displayed as an icon or
     *                     as content.
     * @param presentation A stream containing the image that will be used to
     *                     represent the OLE object.
     * @return The inserted shape object representing the OLE object.
     */
    public Shape insertOleObject(InputStream stream, String progId,
                                 boolean asIcon, InputStream presentation) throws Exception {
        return insertOleFromStreams(OutputSink.fromStream(stream), progId, asIcon, OutputSink.fromStream(presentation));

    }

    private Shape insertOleFromPath(String oleFileName, boolean isLinked, boolean isIcon, OutputSink imgStream)
            throws Exception {
        OfficeFormat oleInfo = OfficeFormat.findByExtension(PathUtils.getExtension(oleFileName));
        return insertOleInfoObject(oleFileName, isLinked, isIcon, imgStream, oleInfo);
    }

    /**
     * Inserts an OLE object into the document at the current cursor position.
     *
     * @param fileName     Full path to the file.
     * @param isLinked     True to specify that the inserted object will be linked.
     * @param asIcon       True to insert the object as an icon.
     * @param presentation Stream containing the image that will be used to display
     *                     this OLE object.
     * @return The inserted shape object representing the OLE object.
     */
    public Shape insertOleObject(String fileName, boolean isLinked, boolean asIcon,
                                 InputStream presentation) throws Exception {

        return insertOleFromPath(
                fileName, isLinked, asIcon, OutputSink.fromStream(presentation));
    }

    private Shape insertOleFromPathWithProgId(String oleFileName, String progId, boolean isLinked, boolean isIcon, OutputSink imgStream)
            throws Exception {
        OfficeFormat oleInfo = OfficeFormat.findByProgId(progId);
        return insertOleInfoObject(oleFileName, isLinked, isIcon, imgStream, oleInfo);
    }

    /**
     * Inserts an OLE object into the document at the current cursor position.
     *
     * @param fileName     Full path to the file.
     * @param progId       The ProgId of the embedded OLE object.
     * @param isLinked     True to specify that the inserted object will be linked.
     * @param asIcon       True to insert the object as an icon.
     * @param presentation Stream containing the image that will be used to display
     *                     this OLE object.
     * @return The inserted shape object representing the OLE object.
     * @throws Exception
     */
    public Shape insertOleObject(String fileName, String progId, boolean isLinked, boolean asIcon,
                                 InputStream presentation) throws Exception {

        return insertOleFromPathWithProgId(
                fileName, progId, isLinked, asIcon, OutputSink.fromStream(presentation));
    }

    /**
     * Inserts an OLE object into the document at the current cursor position.
     * The OLE object is displayed as an icon.
     *
     * @param fileName    Full path to the file.
     * @param isLinked    True to specify that the inserted object will be linked.
     * @param iconFile    The image file name of the image that will be used to
     *                    display this OLE object.
     * @param iconCaption The text caption that will appear below the icon. By
     *                    default, this is the file name of the OLE object.
     * @return The inserted shape object representing the OLE object.
     * @throws Exception
     */
    public Shape insertOleObjectAsIcon(String fileName, boolean isLinked,
                                       String iconFile, String iconCaption) throws Exception {

        OfficeFormat oleInfo = OfficeFormat.findByExtension(PathUtils.getExtension(fileName));

        return insertOleIconObject(fileName, isLinked,
                iconFile, iconCaption, oleInfo);

    }

    /**
     * Inserts an OLE object into the document at the current cursor position.
     * The OLE object is displayed as an icon.
     *
     * @param fileName    Full path to the file.
     * @param progId      The ProgId of the OLE object.
     * @param isLinked    True to specify that the inserted object will be linked.
     * @param iconFile    The image file name of the image that will be used to
     *                    display this OLE object.
     * @param iconCaption The text caption that will appear below the icon. By
     *                    default, this is the file name of the OLE object.
     * @return The inserted shape object representing the OLE object.
     * @throws Exception
     */
    public Shape insertOleObjectAsIcon(String fileName, String progId,
                                 boolean isLinked, String iconFile, String iconCaption)

            throws Exception {
        OfficeFormat oleInfo = OfficeFormat.findByProgId(progId);

        return insertOleIconObject(fileName, isLinked, iconFile,
                iconCaption, oleInfo);
    }
    private Shape insertOleIconFromStream(OutputSink olePackageStream, String progId,
                                          String imageFileName, String iconCaption) throws Exception {
        OfficeFormat oleInfo = OfficeFormat.findByProgId(progId);

        Shape imgShape = createOleShapeFromName(imageFileName, iconCaption, oleInfo);
        OleEmbeddedEntry oleStorage = OleEmbedder.createFromStream(olePackageStream, progId, true);
        return applyOleObjectData(null, false, imgShape, oleInfo.progId, oleStorage);

    }

    /**
     * Embeds an OLE object into the document at the current cursor position.
     * The OLE object is displayed as an icon.
     *
     * @param stream      The stream containing the OLE data to embed.
     * @param progId      The ProgId of the OLE object.
     * @param iconFile    The image file name of the image that will be used to
     *                    display this OLE object.
     * @param iconCaption The text caption that will appear below the icon.
     * @return The inserted shape object representing the OLE object.
     * @throws Exception
     */
    public Shape insertOleObjectAsIcon(InputStream stream, String progId,
                                       String iconFile, String iconCaption) throws Exception {
        return insertOleIconFromStream(OutputSink.fromStream(stream), progId, iconFile, iconCaption);
    }

    final Shape insertOleWithFormat(OleEmbeddedControl oleFormat, OutputSink imgStream)
            throws Exception {
        Shape insertedOleImage = createShapeFromStream(imgStream);
        insertedOleImage.setLayoutOrder(201);
        insertedOleImage.getOleFormat().setEntry(oleFormat.toStorage());
        return insertedOleImage;
    }

    public void insertHtml(String html) throws Exception {
        insertHtmlContent(html, null);
    }

    /**
     * Inserts an HTML string into the document at the current cursor position.
     *
     * @param html
     * @param useBuilderFormatting
     * @throws Exception
     */
    public void insertHtml(String html, boolean useBuilderFormatting) throws Exception {
        ToggleFlags parserOptions = new ToggleFlags();
        parserOptions.setEnabled(useBuilderFormatting);
        parserOptions.setVisible(useBuilderFormatting);

        insertHtmlContent(html, parserOptions);
    }

    /**
     * Inserts a shape at the current cursor location into the document.
     *
     * @param shapeType
     * @param width
     * @param height
     */
    public Shape insertShape(int shapeType, double width, double height)
            throws Exception {
        return NodeUtils.createShape(this, shapeType, width, height,
                0);
    }

    /**
     * Inserts a shape of the specified type into the document and sets its size.
     *
     * @param shapeType
     * @param horzPos  The relative horizontal position of the left
     *                 edge of the shape.
     * @param left     The distance between the left edge of the shape and the
     *                 element specified by relative horizontal position.
     * @param vertPos  The relative vertical position of the top
     *                 edge of the shape.
     * @param top      The distance between the top edge of the shape and the
     *                 element specified by relative vertical position.
     * @param width    The width of the new shape.
     * @param height   The height of the new shape.
     * @param wrapType
     * @return
     */
    public Shape insertShape(int shapeType, int horzPos,
                             double left, int vertPos, double top,
                             double width, double height, int wrapType)
            throws Exception {
        return NodeUtils.createShapeAt(this, shapeType,
                horzPos, left, vertPos, top,
                width, height, wrapType);
    }

    /**
     * Inserts a chart into the document at the current position.
     *
     * @param chartType The type of chart to insert.
     * @param width     The width of the chart in points.
     * @param height    The height of the chart in points.
     * @return A reference to the shape which wraps the chart object.
     */
    public Shape insertChart(int chartType, double width, double height) throws Exception {
        return insertChart(chartType, 2, 0.0,
                2, 0.0, width, height,
                0);
    }

    /**
     * Inserts a chart into the document at the specified position.
     *
     * @param chartType
     * @param horzPos  The relative horizontal position of the chart.
     * @param left     The left-most point of the chart in points.
     * @param vertPos  The relative vertical position of the chart.
     * @param top      The top-most point of the chart in points.
     * @param width    The width of the chart in points.
     * @param height   The height of the chart in points.
     * @param wrapType
     * @return A reference to the shape which wraps the chart object.
     * @throws Exception
     */
    public Shape insertChart(int chartType, int horzPos,
                             double left, int vertPos,
                             double top, double width, double height,
                             int wrapType) throws Exception {
        ChartInserter inserter = new ChartInserter();
        return inserter.insert(chartType, horzPos,
                left, vertPos, top, width,
                height, wrapType, this);
    }

    /**
     * Embeds online video content into the document. A placeholder for the
     * video is inserted at the current cursor position.
     *
     * @param videoUrl The URL of the video.
     * @param width    The width of the placeholder.
     * @param height   The height of the placeholder.
     * @return A reference to the shape node which represents this video object.
     * @throws Exception
     */
    public Shape insertOnlineVideo(String videoUrl, double width, double height)
            throws Exception {
        return insertOnlineVideo(videoUrl,
                2, 0.0,
                2, 0, width,
                height, 0);
    }

    /**
     * Embeds online video content into the document. A placeholder for the
     * video is inserted at the specified location.
     *
     * @param videoUrl The URL of the video.
     * @param horzPos  The relative horizontal position of the video placeholder.
     * @param left     The left-most point of the video placeholder in points.
     * @param vertPos  The relative vertical position of the video placeholder.
     * @param top      The top-most point of the video placeholder in points.
     * @param width    The width of the placeholder.
     * @param height   The height of the placeholder.
     * @param wrapType
     * @return A reference to the shape node which represents this video object.
     * @throws Exception
     */
    public Shape insertOnlineVideo(String videoUrl, int horzPos,
                                   double left, int vertPos, double top,
                                   double width, double height, int wrapType)

            throws Exception {

        EmbedShapeBuilder builder = new EmbedShapeBuilder(this);
        return builder.embedVideo(videoUrl, horzPos, left,
                vertPos, top, width, height,
                wrapType);
    }

    /**
     * Embeds online video content into the document with the given embed code
     * and thumbnail image, at the current cursor position.
     *
     * @param videoUrl            The URL of the video.
     * @param videoEmbedCode      The embed code of the video.
     * @param thumbnailImageBytes The bytes of the thumbnail image for the video.
     * @param width               The width of the placeholder.
     * @param height              The height of the placeholder.
     * @return A reference to the shape node which represents this video object.
     * @throws Exception
     */
    public Shape insertOnlineVideo(String videoUrl, String videoEmbedCode,
                                   byte[] thumbnailImageBytes, double width, double height)
            throws Exception {
        return insertOnlineVideo(videoUrl, videoEmbedCode, thumbnailImageBytes,
                2, 0.0,
                2, 0.0,
                width, height, 0);
    }

    /**
     * Embeds online video content into the document with the given embed code
     * and thumbnail image, at the specified location.
     *
     * @param videoUrl            The URL of the video.
     * @param videoEmbedCode      The embed code of the video.
     * @param thumbnailImageBytes The bytes of the thumbnail image for the video.
     * @param horzPos             The relative horizontal position of the video placeholder.
     * @param left                The left-most point of the placeholder in points.
     * @param vertPos             The relative vertical position of the video placeholder.
     * @param top                 The top-most point of the placeholder in points.
     * @param width               The width of the placeholder.
     * @param height              The height of the placeholder.
     * @param wrapType
     * @return A reference to the shape node which represents this video object.
     * @throws Exception
     */
    public Shape insertOnlineVideo(String videoUrl, String videoEmbedCode,
                                   byte[] thumbnailImageBytes, int horzPos, double left,
                                   int vertPos, double top, double width, double height,
                                   int wrapType) throws Exception {

        EmbedShapeBuilder builder = new EmbedShapeBuilder(this);
        return builder.insertShape(videoUrl, videoEmbedCode, thumbnailImageBytes,
                horzPos, left, vertPos, top, width,
                height, wrapType);
    }

    public Shape insertSignatureLine(
            SignatureLineOptions signatureLineOptions) throws Exception {
        return insertSignatureLine(signatureLineOptions,
                2, 0.0,
                2, 0.0, 0);
    }

    /**
     * Inserts a signature line at the specified position within the document.
     *
     * @param signatureLineOptions The options of the signature line to be inserted.
     * @param horzPos              The relative horizontal position of the shape wrapping the
     *                             signature line.
     * @param left                 The left-most point of the signature line in points.
     * @param vertPos              The relative vertical position of the shape wrapping the
     *                             signature line.
     * @param top                  The top-most point of the signature line in points.
     * @param wrapType
     * @return The inserted shape node.
     * @throws Exception
     */
    public Shape insertSignatureLine(SignatureLineOptions signatureLineOptions,
                                     int horzPos,
                                     double left,
                                     int vertPos,
                                     double top,
                                     int wrapType) throws Exception {
        if (signatureLineOptions == null) {
            throw new NullPointerException("signatureLineOptions");
        }

        Shape signatureLine = new Shape(document, 75);
        signatureLine.setRunAttrs(getCurrentRunAttrs());
        signatureLine.ensureSignatureLine(true);
        signatureLine.getSignatureLine().setOptions(signatureLineOptions);

        signatureLine.setRelativeHorizontalPosition(horzPos);
        signatureLine.setLeft(left);
        signatureLine.setRelativeVerticalPosition(vertPos);
        signatureLine.setTop(top);
        signatureLine.setWrapType(wrapType);

        insertNode(signatureLine);

        // Set the size of the signature line shape in points from the image data.
        ImageSize size = signatureLine.getImageData().getImageSize();
        signatureLine.setSizeScaled(ConvertUtil.pixelToPoint(size.getWidthPixels(), 96.0),
                ConvertUtil.pixelToPoint(size.getHeightPixels(), 96.0));

        return signatureLine;
    }

    /**
     * Inserts a new horizontal rule at the current insertion point.
     *
     * @return
     * @throws Exception
     */
    public Shape insertHorizontalRule() throws Exception {
        Shape shape = Shape.createHorizontalRule(document);
        insertNode(shape);

        return shape;
    }

    private void insertHtmlContent(String html, ToggleFlags parserOptions)
            throws Exception {
        if (isInsideTextSdt()) {
            // Only the plain text of the HTML can be written into this tag.
            DocumentBuilder builder = new DocumentBuilder();

            builder.insertHtml(html);

            write(stripControlChars(builder.getDocument().toString(70)));
        } else {
            EncryptedSource src = NodeUtils.createHtmlSource(html, parserOptions, this);
            src.unlock();
        }

    }

    private boolean isInsideTextSdt() {
        if (resolveCurrentNode().getParentNode().getNodeType() == 28) {
            StructuredDocumentTag parent = (StructuredDocumentTag) resolveCurrentNode().getParentNode();

            switch (parent.getSdtType()) {
                case 5:
                case 6:
                case 12:
                    return true;
                case 4:
                case 13:
                    throw new IllegalStateException("Can not insert text into this StructuredDocumentTag.");
            }
        }
        return false;
    }

    private static String stripControlChars(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); ++i) {
            char ch = value.charAt(i);

            // Skip line and page break characters.
            switch (ch) {
                case '\u000b':
                case '\n':
                case '\f':
                case '\r':
                    break;

                default:
                    sb.append(ch);
                    break;
            }
        }

        return sb.toString();
    }

    /**
     * Begins a new cell in the table.
     *
     * @return
     * @throws Exception
     */
    public Cell insertCell() throws Exception {
        // Automatically start a table if not in one.
        if (getCurrentTableBuilder() == null) {
            startTable();
        }

        if (getCurrentTableBuilder().getState() == 1) {
            getCurrentTableBuilder().endPendingRow();
        }

        if (getCurrentTableBuilder().getState() == 3) {
            getCurrentTableBuilder().endPendingCell();
        }

        return getCurrentTableBuilder().addCell();
    }

    /**
     * Begins a new table at the current position in the document.
     *
     * @return
     * @throws Exception
     */
    public Table startTable() throws Exception {
        tableStack.push(new TableBuilder(this));

        return getCurrentTableBuilder().startTable();
    }

    /**
     * Ends the table and removes this level of the table builder.
     *
     * @return Table node.
     */
    public Table endTable() {
        if (getCurrentTableBuilder() == null) {
            throw new IllegalStateException(
                    "Cannot end a table while not building a table.");
        }

        // End the current table.
        Table table = getCurrentTableBuilder().endTable();
        /*Remove the current level as we ended the table */
        tableStack.pop();

        return table;
    }

    /**
     * Ends the current row.
     *
     * @return
     */
    public Row endRow() {
        if (getCurrentTableBuilder() == null) {
            throw new IllegalStateException(
                    "Cannot end a row while not building a table.");
        }

        Row row = getCurrentTableBuilder().endRow();

        if (font != null && font.getHidden()) {
            row.getRowProps().setHidden(true);
        }

        return row;
    }

    /**
     * Starts a bookmark at the current location.
     *
     * @param bookmarkName The name of the bookmark to start.
     * @return Bookmark start node.
     */
    public BookmarkStart startBookmark(String bookmarkName) throws Exception {
        BookmarkStart bookmarkStart = new BookmarkStart(document, bookmarkName, 0);
        insertNode(bookmarkStart);
        return bookmarkStart;
    }

    /**
     * Ends a bookmark at the current location.
     *
     * @param bookmarkName The name of the bookmark to end.
     * @return Bookmark end node.
     */
    public BookmarkEnd endBookmark(String bookmarkName) throws Exception {
        BookmarkEnd bookmarkEnd = new BookmarkEnd(document, bookmarkName);
        insertNode(bookmarkEnd);
        return bookmarkEnd;
    }

    /**
     * Starts a bookmark that will span multiple cells in a table column.
     *
     * @param bookmarkName The name of the bookmark to start.
     * @return The newly created bookmark.
     */
    public BookmarkStart startColumnBookmark(String bookmarkName) throws Exception {
        Cell cell;
        if ((cell = getCurrentCell()) == null)
            throw new IllegalStateException("A column bookmark can only be started in a table cell.");

        // ensure a paragraph exists in the first cell of the row, where we'll place bookmark's start node
        Cell firstCell = cell.getParentRow().getFirstCell();
        Paragraph para = firstCell.getFirstParagraph();
        if (para == null) {
            para = new Paragraph(getDocument());
            firstCell.appendChild(para);
        }

        BookmarkStart start = new BookmarkStart(document, bookmarkName);
        para.insertAfter(start, null);
        start.setFirstColumn(cell.getMergedColumnIndex());

        return start;
    }

    /**
     * Ends a bookmark that will span multiple cells in a table column.
     *
     * @param bookmarkName The name of the bookmark to end.
     * @return The newly created bookmark end.
     */
    public BookmarkEnd endColumnBookmark(String bookmarkName) throws Exception {
        Cell cell;
        if ((cell = getCurrentCell()) == null)
            throw new IllegalStateException("A column bookmark can only be ended in a table cell.");

        Bookmark bm;
        if ((bm = cell.getParentRow().getParentTable().getRange().getBookmarks().get(bookmarkName)) == null) {
            throw new IllegalStateException("The corresponding bookmark start must be in the same table.");
        }

        int columnIndex = cell.getMergedColumnIndex();
        if (bm.getBookmarkStart().getFirstColumn() > columnIndex)
            throw new IllegalStateException("The end column index must be greater than or equal to the start column index.");

        // Place the bookmark end after the current row.
        BookmarkEnd end = new BookmarkEnd(document, bookmarkName);
        Cell nextCell = cell;
        cell.getParentRow().getParentTable().insertAfter(end, cell.getParentRow());
        bm.getBookmarkStart().setLastColumn(columnIndex);

        return end;
    }

    /**
     * Inserts editable range start into the current document node.
     *
     * @return
     * @throws Exception
     */
    public EditableRangeStart startEditableRange() throws Exception {
        EditableRangeStart editableStart = new EditableRangeStart(document);
        editableRangeId = editableStart.getId();
        insertNode(editableStart);

        return editableStart;
    }

    /**
     * Inserts editable range end into the current document node.
     *
     * @return
     * @throws Exception
     */
    public EditableRangeEnd endEditableRange() throws Exception {
        if (editableRangeId == -1)
            throw new IllegalStateException("EndEditableRange can not be called before StartEditableRange.");

        EditableRangeEnd editableEnd = new EditableRangeEnd(document, editableRangeId);
        insertNode(editableEnd);

        return editableEnd;
    }

    /**
     * Inserts editable range end (with the id of the given start) into the current document node.
     *
     * @param start
     * @return
     * @throws Exception
     */
    public EditableRangeEnd endEditableRange(EditableRangeStart start) throws Exception {
        EditableRangeEnd end = new EditableRangeEnd(document, start.getId());
        insertNode(end);

        return end;
    }

    public Node insertDocument(Document srcDoc, int importFormatMode) throws Exception {
        return insertDocument(srcDoc, importFormatMode,
                new ImportFormatOptions());
    }

    /**
     * Inserts content of an external document at current position of this document builder.
     *
     * @param srcDoc
     * @param importFormatMode    Specifies whether source document formatting should be kept or the formatting
     *                            of the destination document should be used.
     * @param importFormatOptions Specifies options concerning the insertion.
     * @return The node returned by the insertion.
     */
    public Node insertDocument(Document srcDoc, int importFormatMode, ImportFormatOptions importFormatOptions) throws Exception {
        CollectionUtil.requireNotNull(importFormatOptions, "ImportFormatOptions");
        return DocumentInserter.insert(this, srcDoc, importFormatMode, importFormatOptions);
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document value) throws Exception {
        if (value == null)
            throw new NullPointerException();

        if (value == document)
            return;

        document = value;
        setCurrentNode(null);
        runAttrs = new RunProperties2();
        fontAttrStack = null;
        font = null;
        tableStack = new ObjectStack<TableBuilder>();

        moveToDocumentStart();
    }

    public Font getFont() {
        if (font == null)
            font = new Font(this, getDocument());

        return font;
    }

    public boolean getBold() {
        return getFont().getBold();
    }

    public void setBold(boolean value) throws Exception {
        getFont().setBold(value);
    }

    public boolean getItalic() {
        return getFont().getItalic();
    }

    public void setItalic(boolean value) throws Exception {
        getFont().setItalic(value);
    }

    public int getUnderline() {
        return getFont().getUnderline();
    }

    public void setUnderline(int value) throws Exception {
        getFont().setUnderline(value);
    }

    public ParagraphFormat getParagraphFormat() {
        return getCurrentParagraph().getParagraphFormat();
    }

    public ListFormat getListFormat() {
        return getCurrentParagraph().getListFormat();
    }

    public PageSetup getPageSetup() {
        return getCurrentSection().getPageSetup();
    }

    public RowFormat getRowFormat() {
        if (rowFormat == null)
            rowFormat = new RowFormat(this);
        return rowFormat;
    }

    public CellFormat getCellFormat() {
        if (cellFormat == null)
            cellFormat = new CellFormat(this);
        return cellFormat;
    }

    final void insertNodeBeforeParagraph(Node newNode) throws Exception {
        getCurrentParagraph().getParentNode().insertBefore(newNode,
                getCurrentParagraph());
    }

    public void pushFont() {
        getFontStateStack().push(new FontState(getCurrentRunAttrs(),
                (RunProperties2) getCurrentParagraph().getRunProps().copy()));
    }

    public void popFont() {
        if (getFontStateStack().size() > 0) {
            FontState oldState = (FontState) getFontStateStack().pop();
            applyRunAttrs(oldState.getFontAttrs(), false);
            getCurrentParagraph().applyParagraphProps(
                    oldState.getParagraphAttrs());
        }
    }

    final void pushFontAttrs() {
        getFontAttrStack().push(getCurrentRunAttrs());
    }

    final void popFontAttrs() {
        if (getFontAttrStack().size() > 0) {
            applyRunAttrs((RunProperties2) getFontAttrStack().pop(), false);
        }
    }

    final FieldSpan createHyperlinkField(String address,
                                         boolean isAnchor, String target, String screenTip)
            throws Exception {
        FieldStart fieldStart = insertFieldStart(88);
        HyperlinkField hyperLinkField = new HyperlinkField();
        hyperLinkField.setTarget(target);
        hyperLinkField.setScreenTip(screenTip);

        if (isAnchor) {
            hyperLinkField.setSubAddress(address);
        } else {
            hyperLinkField.setAddress(FileNameUtils.getAddressPart(address));
            hyperLinkField.setSubAddress(FileNameUtils.getSubAddressPart(address));
        }

        insertFieldCode(hyperLinkField.toString());

        FieldSeparator fieldSep = insertFieldSeparator(88);
        return new FieldSpan(fieldStart, fieldSep, null);
    }

    final FieldSpan createHyperlinkFieldFromUrl(String url, String target, String screenTip) throws Exception {
        boolean isAnchor;
        if (isAnchor = FileNameUtils.isLocalReference(url)) {
            url = FileNameUtils.getSubAddressPart(url);
        }

        return createHyperlinkField(url, isAnchor, target, screenTip);
    }

    final FieldEnd endHyperlinkField() throws Exception {
        return insertFieldEnd(88, true);
    }

    final RunProperties2 getCurrentRunAttrs() {
        return (RunProperties2) runAttrs.copy();
    }

    final ParagraphProperties2 createParagraphAttrs() {
        return (ParagraphProperties2) getCurrentParagraph()
                .getParagraphProps().copy();
    }

    final RowProperties createRowAttrs() {
        return (RowProperties) getRowAttrsForCursor().copy();
    }

    final CellFormat3 createCellAttrs() {
        return (CellFormat3) getCellAttrsForCursor().copy();
    }

    /**
     * Returns true if the cursor is currently positioned at the start of a
     * paragraph.
     *
     * @return
     */
    public boolean isAtStartOfParagraph() {

        Node curNode = getCurrentParagraph().getFirstChild();
        while (curNode != null && curNode != resolveCurrentNode()) {
            if (curNode.getNodeType() != 9 && curNode.getNodeType() != 10)
                return false;
            curNode = curNode.getNextSibling();
        }

        return true;
    }

    /**
     * Returns true if the cursor is currently positioned at the end of a paragraph.
     *
     * @return
     */
    public boolean isAtEndOfParagraph() {

        if (resolveCurrentNode().getNodeType() == 8) {
            return true;
        }

        return false;
    }

    private void writeTextInternal(String text, boolean writeParagraphBreak)
            throws Exception {
        if (text == null)
            throw new NullPointerException("text");

        // Normalize the text before splitting it at carriage returns.
        text = FieldTextHelper.normalizeText(text);

        int startIdx = 0;
        while (startIdx <= text.length()) {
            int endIdx = text.indexOf('\r', startIdx);
            if (endIdx == -1) {
                int len = text.length() - startIdx;
                if (len > 0)
                    insertTextRuns(text.substring(startIdx, startIdx + len));

                if (writeParagraphBreak)
                    insertParagraph();

                break;
            } else {
                int len = endIdx - startIdx;
                if (len > 0)
                    insertTextRuns(text.substring(startIdx, startIdx + len));

                switch (paragraphBreakMode) {
                    case 0:
                        insertParagraph();
                        break;
                    case 1:
                        insertTextRun(ControlChar.PARAGRAPH_BREAK);
                        break;
                    default:
                        throw new IllegalArgumentException();
                }

                startIdx = endIdx + 1;
            }
        }
    }

    private Run insertTextRun(String text) throws Exception {
        Run run = new Run(document, text, getCurrentRunAttrs());
        insertNode(run);

        return run;
    }

    /**
     * Adds new node at current location.
     *
     * @param node
     * @throws Exception
     */
    public void insertNode(Node node) throws Exception {

        if (getCurrentTableBuilder() != null
                && getCurrentTableBuilder().getState() == 1) {
            // A node inserted outside the scope of the table ends the table.
            endTable();
        }

        if (isAtEndOfParagraph()) {
            getCurrentParagraph().appendChild(node);
        } else {
            resolveCurrentNode().getParentNode().insertBefore(node,
                    resolveCurrentNode());
        }
    }

    final void insertSectionBreak(int sectionStart) throws Exception {
        canInsertBreak(true);
        addSectionWithStart(sectionStart);
    }

    private void addSectionWithStart(int sectionStart) throws Exception {

        insertParagraph();

        DocumentHandle dh = new DocumentHandle(getDocument());
        try {
            SectionProperties sectionProperties = (SectionProperties) getCurrentSection()
                    .getSectionProps().copy();

            Section section = new Section(document, sectionProperties);
            section.getPageSetup().setSectionStart(sectionStart);
            section.appendChild(new Body(document));
            document.insertAfter(section, getCurrentSection());
            section.getBody().insertRangeAfter(getCurrentParagraph(), null,
                    section.getBody().getLastChild());
        } finally {
            dh.dispose();
        }

    }

    final FieldStart insertFieldStart(int fieldType) throws Exception {
        return NodeUtils.createFieldStart(fieldType, getCurrentRunAttrs(),
                resolveCurrentNode(), getCurrentParagraph(), null, true);
    }

    final Run insertFieldCode(String fieldCode) throws Exception {
        return NodeUtils.createFieldCodeRun(fieldCode, getCurrentRunAttrs(),
                resolveCurrentNode(), getCurrentParagraph(), null, true);
    }

    final FieldEnd insertFieldEnd(int fieldType, boolean fieldLocked) throws Exception {
        return NodeUtils.createFieldEnd(fieldType, fieldLocked,
                getCurrentRunAttrs(), resolveCurrentNode(),
                getCurrentParagraph(), null, true);
    }

    final FieldSeparator insertFieldSeparator( int fieldType) throws Exception {
        return NodeUtils.createFieldSeparator(fieldType, getCurrentRunAttrs(),

                resolveCurrentNode(), getCurrentParagraph(), null, true);
    }

    private FormField insertFormField(Node insertBefore) throws Exception {
        FormField formField = new FormField(document, new FormFieldProperties(), getCurrentRunAttrs());

        CompositeNode parentNode;
        if (insertBefore == null) {
            parentNode = getCurrentParagraph();
        } else {
            parentNode = insertBefore.getParentNode();
        }

        parentNode.insertBefore(formField, insertBefore);
        return formField;
    }

    private boolean canInsertBreak(boolean throwException) {
        boolean outOfMain = getCurrentParagraph()
                .getParentStory().getStoryType() != 1;
        boolean insideTable = getCurrentTableBuilder() != null;

        if (throwException) {
            if (outOfMain) {
                throw new IllegalStateException(
                        "Cannot insert the requested break outside of the main story.");
            }
            if (insideTable) {
                throw new IllegalStateException(
                        "Cannot insert the requested break inside a table.");
            }
        }

        if (!throwException && (outOfMain || insideTable)) {
            return false;
        }

        return true;
    }

    private Row getRowAt(int tableIdx, int rowIdx) {
        Table table;

        table = (Table) getCurrentStory().getChildNodes(5, true)
                .get(tableIdx);
        if (table == null) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "tableIndex");
        }

        Row row;
        if ((row = (Row) table.getChild(6, rowIdx, false)) == null) {
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: " + "rowIndex");
        }

        return row;
    }

    private void insertTextRuns(String text) throws Exception {

        if (needsBidiRuns(text)) {
            BidiRunSplitter splitter = new BidiRunSplitter(text, getParagraphFormat().getBidi() ? 1 : 0, null);
            for (SchemaTypeUtil textSegment : splitter.split(getParagraphFormat().getBidi())) {
                BoolEx bidiValue = BoolEx.of(textSegment.hasOddLevel());
                RunProperties2 runProps = getCurrentRunAttrs();
                runProps.setAttr(265/*BIDI*/, bidiValue);

                if (textSegment.isFixedNillable()) {
                    // LCID for Hebrew.
                    runProps.setLocaleIdBi(0x40D);
                }

                insertNode(new Run(document, textSegment.getText(), runProps));
            }
        } else {
            insertTextRun(text);
        }
    }

    private boolean needsBidiRuns(String str) {

        boolean isCursorBidiFont = getFont().getBidi();
        int i = 0;
        while (i < str.length()) {
            int dir = CharClassifier.classify(str.charAt(i));
            boolean isNeutralChar = dir == 0;
            if (isCursorBidiFont) {
                if (isNeutralChar)
                    return true;
            } else {
                boolean isStrongRTL = dir == 1 || dir == 2;
                if (isStrongRTL)
                    return true;
            }

            i++;
        }

        return false;
    }

    final void applyRunAttrs(RunProperties2 srcAttrs, boolean copy) {
        runAttrs = copy ? (RunProperties2) srcAttrs.copy() : srcAttrs;
    }

    final void resetRunAttrs() {
        runAttrs.clear();
    }

    final void syncCellAttrs() {
        if (getCurrentCell() != null) {
            CellFormat3 attrs = getCurrentCell().getCellAttrs();
            cellAttrs = (CellFormat3) attrs.copy();
            attrs.copyFrom(cellAttrs);
        }
    }

    private Shape insertOleInfoObject(String oleFileName, boolean isLinked, boolean isIcon,
                                      OutputSink imgStream, OfficeFormat oleInfo) throws Exception {
        if (oleInfo == null) {
            throw new NullPointerException("oleInfo");
        }

        Shape insertedOleImage = createOleShape(imgStream, isIcon, oleInfo,
                oleFileName);
        OleEmbeddedEntry oleStorage = OleEmbedder.createEmbedding(oleFileName, isLinked,
                isIcon, oleInfo);
        return applyOleObjectData(oleFileName, isLinked, insertedOleImage,
                oleInfo.progId, oleStorage);
    }

    private Shape insertOleIconObject(String oleFileName, boolean isLinked,
                                      String imageFileName, String iconCaption, OfficeFormat oleInfo)
            throws Exception {
        if (oleInfo == null) {
            throw new NullPointerException("oleInfo");
        }

        // If the user hasn't provided a caption use the file name.
        if (iconCaption == null)
            iconCaption = PathUtils.getDisplayName(oleFileName);

        Shape imgShape;
        // Use the given icon file, otherwise the bundled icon for the OLE type.
        if (imageFileName != null)
            imgShape = createShapeFromFile(imageFileName, iconCaption);
        else {
            imgShape = createOleShapeFromName(null, iconCaption, oleInfo);
        }

        OleEmbeddedEntry oleStorage = OleEmbedder.createEmbedding(oleFileName, isLinked, true, oleInfo);
        return applyOleObjectData(oleFileName, isLinked, imgShape, oleInfo.progId, oleStorage);
    }

    private static Shape applyOleObjectData(String oleFileName, boolean isLinked,
                                            Shape insertedOleImage, String progId,
                                            OleEmbeddedEntry oleStorage) {
        if (insertedOleImage == null) {
            throw new NullPointerException("insertedOleImage");
        }

        insertedOleImage.setLayoutOrder(-2);
        insertedOleImage.getOleFormat().setProgId(progId);
        insertedOleImage.getOleFormat().setEntry(oleStorage);

        if (isLinked)
            insertedOleImage.getOleFormat().setSourceFullName(oleFileName);

        return insertedOleImage;
    }

    private Shape createOleShape(OutputSink userInputtedImageStream, boolean isIcon, OfficeFormat oleInfo,
                                 String oleFileName) throws Exception {
        if (oleInfo == null) {
            throw new NullPointerException("oleInfo");
        }

        Shape insertedOleImage;
        if (userInputtedImageStream != null) {
            insertedOleImage = createShapeFromStream(userInputtedImageStream);
        } else {
            if (!isIcon) {
                insertedOleImage = createShapeFromBytes(OleEmbedder
                        .getIcons().get("normal"));
            } else {
                String caption = oleFileName != null
                        ? PathUtils.getDisplayName(oleFileName)
                        : OleEmbedder.getTypeDescription(oleInfo.shortExtension);
                insertedOleImage = createOleShapeFromInfo(oleInfo, caption);
            }
        }
        return insertedOleImage;
    }

    private Shape createOleShapeFromName(String imageFileName, String iconCaption, OfficeFormat oleInfo)
            throws Exception {
        if (oleInfo == null) {
            throw new NullPointerException("oleInfo");
        }

        if (iconCaption == null)
            iconCaption = OleEmbedder.getTypeDescription(oleInfo.shortExtension);

        Shape imgShape;

        if (imageFileName != null)
            imgShape = createShapeFromFile(imageFileName, iconCaption);
        else {
            imgShape = createOleShapeFromInfo(oleInfo, iconCaption);
        }

        return imgShape;
    }

    private Shape createOleShapeFromInfo(OfficeFormat oleInfo,
                                         String iconCaption) throws Exception {
        if (oleInfo == null) {
            throw new NullPointerException("oleInfo");
        }

        byte[] packageIcon = OleEmbedder.getIconBytes(oleInfo.shortExtension);
        byte[] bundledImage = new ImageLoader(packageIcon, null,
                iconCaption, getDocument().getDocumentProperties()).toBytes();

        return createShapeFromBytes(bundledImage);
    }

    private Shape createShapeFromFile(String imageFileName, String imageCaption)
            throws Exception {
        byte[] bundledImage = new ImageLoader(imageFileName,
                imageCaption, getDocument().getDocumentProperties()).toBytes();

        return createShapeFromBytes(bundledImage);
    }

    private Shape createShapeFromStream(OutputSink imageStream) throws Exception {
        return createShapeFromBytes(CollectionUtil.readAllBytes(imageStream));
    }

    private Shape createShapeFromBytes(byte[] imageBytes) throws Exception {

        if (imageBytes == null)
            throw new NullPointerException("imageBytes");

        Shape insertedShape = new Shape(document, (byte) 1);
        insertedShape.setLayoutOrder(75);
        insertedShape.setRunAttrs(getCurrentRunAttrs());
        insertedShape.getImageData().setImageBytes(imageBytes);
        insertedShape.setRelativeHorizontalPosition(2);
        insertedShape.setLeft(0.0);
        insertedShape.setRelativeVerticalPosition(2);
        insertedShape.setTop(0.0);
        insertedShape.setWrapType(0);
        insertNode(insertedShape);
        ImageSize size = insertedShape.getImageData().getImageSize();
        insertedShape.setSizeScaled(size.getWidthPoints(), size.getHeightPoints());

        return insertedShape;
    }

    final boolean isCursorInShape() {
        if (isAtEndOfParagraph()) {
            return false;
        } else if (getCurrentNode().getParentNode().getNodeType() == 17) {
            return true;
        }

        return false;
    }

    final int getParagraphBreakMode() {
        return paragraphBreakMode;
    }

    final void setParagraphBreakMode(int value) {
        paragraphBreakMode = value;
    }

    public Node getCurrentNode() {
        if (isAtEndOfParagraph()) {
            return null;
        } else {
            return resolveCurrentNode();
        }
    }

    /**
     * Returns paragraph at current location.
     *
     * @return
     */
    public Paragraph getCurrentParagraph() {
        if (isAtEndOfParagraph())
            return (Paragraph) resolveCurrentNode();
        else {
            return (Paragraph) resolveCurrentNode().getAncestor(8);
        }
    }

    /**
     * Retrieves the story that the node currently inserted at is parented by.
     *
     * @return The current story.
     */
    public Story getCurrentStory() {
        return getCurrentParagraph().getParentStory();
    }

    /**
     * Returns section at current location.
     */
    public Section getCurrentSection() {
        return (Section) getCurrentStory().getParentNode();
    }

    private TableBuilder getCurrentTableBuilder() {
        if (tableStack.size() > 0)
            return tableStack.peek();
        else
            return null;
    }

    private Cell getCurrentCell() {
        if (getCurrentParagraph() == null) {
            return null;
        }

        return getCurrentParagraph().getParentCell();
    }

    private ObjectStack<RunProperties2> getFontAttrStack() {
        if (fontAttrStack == null)
            fontAttrStack = new ObjectStack<RunProperties2>();

        return fontAttrStack;
    }

    private ObjectStack<FontState> getFontStateStack() {
        if (fontStateStack == null)
            fontStateStack = new ObjectStack<FontState>();

        return fontStateStack;
    }

    static final class FontState {
        public FontState(RunProperties2 fontAttrs,
                         RunProperties2 paragraphAttrs) {
            this.fontAttrs = fontAttrs;
            this.paragraphAttrs = paragraphAttrs;
        }

        public final RunProperties2 getFontAttrs() {
            return fontAttrs;
        }

        public final RunProperties2 getParagraphAttrs() {
            return paragraphAttrs;
        }

        private RunProperties2 fontAttrs;
        private RunProperties2 paragraphAttrs;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRunAttr(int fontAttr) {
        return runAttrs.getOwnAttr(fontAttr);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRunAttr(int fontAttr) {
        Object runAttr;
        if ((runAttr = getFont().getStyle().fetchAttr(fontAttr, false)) != null)
            return runAttr;

        return getParagraphFormat().getStyle().fetchAttr(fontAttr, true);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRunAttr(int fontAttr, Object value) {

        runAttrs.setAttr(fontAttr, value);

        // Also apply the attribute to the paragraph mark when it uses the builder's run attributes.
        if (isAtEndOfParagraph() || getCurrentParagraph().usesRunAttrs())
            getCurrentParagraph().getRunProps().setAttr(fontAttr, value);

    }

    /**
     * Removes a member of the font attribute collection based on the value of the FontAttr enum.
     *
     * @param key An identifier that identifies which font attribute to remove.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void removeRunAttr(int key) {
        runAttrs.remove(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRunAttrs() {
        runAttrs.clear();

        if (isAtEndOfParagraph() || getCurrentParagraph().usesRunAttrs())
            getCurrentParagraph().getRunProps().clear();
    }

    // Begin table formatting properties.

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectRowAttr(int key) {
        return getRowAttrsForCursor().getOwnAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchRowAttr(int key) {
        return getRowAttrsForCursor().getAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedRowAttr(int key) {
        return getRowAttrsForCursor().getInheritedAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setRowAttr(int key, Object value) {
        getRowAttrsForCursor().setAttr(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearRowAttrs() {
        getRowAttrsForCursor().clearRowAttrs();
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void resetToDefaultAttrs() {
        getRowAttrsForCursor().clear();
        RowProperties.createDefault().copyFrom(getRowAttrsForCursor());
    }

    // Begin cell formatting properties.

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectCellAttr(int key) {
        return getCellAttrsForCursor().getOwnAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchCellAttr(int key) {
        return getCellAttrsForCursor().getAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedCellAttr(int key) {
        return getCellAttrsForCursor().getInheritedAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setCellAttr(int key, Object value) {

        Border border = CollectionUtil.castTo(value,
                Border.class);
        if (border != null) {
            border.setParent(getCurrentCell() != null ? getCurrentCell()
                    .getCellFormat() : getCellFormat());
        }

        getCellAttrsForCursor().setAttr(key, value);
    }

    /**重置用户设置的任何表单元格的属性*/
    @Override
    @ReservedForInternalUse
    @Deprecated
    public void clearCellAttrs() {
        getCellAttrsForCursor().clear();
    }

    private Node resolveCurrentNode() {
        Node node = ((currentNode != null && currentNode.getParentNode() == null)
                ? currentNodeParent
                : currentNode);

        if (node != null && node.getStructureKind() == 2) {
            Node firstParagraph = ((Story) node).getFirstParagraph();
            node = firstParagraph == null
                    ? ((Section) node.getAncestor(2)).getBody().getFirstParagraph()
                    : firstParagraph;
        }

        return node != null ? node : getDocument().getFirstSection().getBody()
                .getFirstParagraph();
    }

    private void setCurrentNode(Node value) {
        currentNode = value;

        // Remember the parent so the position is kept if the node is removed.
        if (currentNode != null)
            currentNodeParent = currentNode.getParentNode();
    }


    private RowProperties getRowAttrsForCursor() {
        if (getCurrentTableBuilder() != null
                && getCurrentTableBuilder().getState() == 1)
            return rowAttrs;
        else if (getCurrentParagraph() != null
                && getCurrentParagraph().isInCell())
            return getCurrentParagraph().getParentRow().getRowProps();
        else
            return rowAttrs;
    }

    private CellFormat3 getCellAttrsForCursor() {
        if (getCurrentTableBuilder() != null
                && getCurrentTableBuilder().getState() != 3)
            return cellAttrs;
        else if (getCurrentParagraph() != null
                && getCurrentParagraph().isInCell())
            return getCurrentParagraph().getParentCell().getCellAttrs();
        else
            return cellAttrs;
    }

}
