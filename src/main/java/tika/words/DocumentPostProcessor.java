package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.MsoString;
import tika.words.internal.ObjectStack;

/**
 * Post-processes a loaded document: fixes fields, shapes, paragraphs, tables and structured document tags.
 */
final class DocumentPostProcessor extends DocumentVisitor {
    
    private ObjectStack<Node> fieldStack;    
    private ObjectStack<Table> tableStack;
    private CommentRangeVisitor commentVisitor;
    private TableGridAligner tableTracker;
    private ParagraphSpacingVisitor layoutVisitor;
    private LoadOptions loadOptions;
    private XmlDocumentCache xmlMappingVisitor;    
    
    DocumentPostProcessor() {
        fieldStack = new ObjectStack<Node>();
        tableStack = new ObjectStack<Table>();
        tableTracker = new TableGridAligner();
        layoutVisitor = new ParagraphSpacingVisitor();        
        xmlMappingVisitor = new XmlDocumentCache();        
    }
    
    void process(Document doc, LoadOptions options) throws Exception {
        loadOptions = options;
        if (options != null) {
            options.getLanguagePreferences().applyTo(doc);
        }

        doc.accept(this);
        if (doc.getGlossaryDocument() != null) {
            doc.getGlossaryDocument().accept(this);
        }
        doc.getFontInfos().applyTheme(doc.getThemeHolder());

        // Ensure a default theme exists when none is set and the default character attributes need one.
        if (doc.getThemeData() == null) {
            if (doc.getStyles().getCharacterAttributes().usesThemeFonts()) {
                doc.setTheme(Theme.getDefaultTheme().deepCopy());
            }
        }
    }
    
     private void reportWarning(int source, int type, String message) {
         if (getWarningCallback() != null) {
            getWarningCallback().warning(new WarningInfo(65536, 13, message));
        }
     }
     
    @Override public final int visitDocumentStart(Document doc) throws Exception {
    	layoutVisitor = new ParagraphSpacingVisitor();    
    	layoutVisitor.visitDocumentStart(doc);            

        initCollections(doc);
        return VisitorAction.CONTINUE;
    }
    
    @Override public final int visitGlossaryDocumentStart(GlossaryDocument doc) {
        initCollections(doc);
        return VisitorAction.CONTINUE;
    }

    @Override public final int visitDocumentEnd(Document doc) throws Exception {
        commentVisitor.validate();
        StyleUtils.updateDocument(doc);
        removeInvalidFields(doc);
        return VisitorAction.CONTINUE;
    }

    private void removeInvalidFields(Document doc) throws Exception {
        if (fieldStack.size() == 0)
            return;

        while (fieldStack.size() > 0) {
            FieldChar fieldChar = (FieldChar) fieldStack.pop();

            boolean fieldContainsBody = fieldStack.size() > 0 && fieldStack.peek().getNodeType() == NodeType.FIELD_START;
            if (fieldContainsBody && fieldChar.getNodeType() == NodeType.FIELD_SEPARATOR) {
                insertFieldEnd(doc, (FieldSeparator) fieldChar);
                continue;
            }

            fieldChar.remove();
        }

        NodeUtils.addWarning(getWarningCallback(), 16777216, 17,
        		"Invalid fields were updated or removed.");
    }

    private void insertFieldEnd(Document doc, FieldSeparator fieldSeparator) throws Exception {
        Paragraph para = fieldSeparator.getParentParagraph();
        if (para == null) return;

        Node nextFieldStart = fieldSeparator.getNextSiblingOfType(NodeType.FIELD_START);

        boolean isInsertedAtEnd = nextFieldStart == null;
        Node refNode = isInsertedAtEnd ? para.getLastChild() : nextFieldStart.getPreviousSibling();

        PropertyCollection2 runProps;
        if (fieldSeparator.getRunPr() != null)
            runProps = (PropertyCollection2) fieldSeparator.getRunPr().deepClone();
        else
            runProps = new PropertyCollection2();

        FieldEnd fieldEnd = new FieldEnd(doc, runProps, fieldSeparator.getFieldType(), true);
        if (CollectionUtil.areEqual(refNode, fieldSeparator) || isInsertedAtEnd)
            para.insertAfter(fieldEnd, refNode);
        else
            para.insertBefore(fieldEnd, refNode);

        FieldStart fieldStart = (FieldStart)fieldStack.pop();
        fieldEnd.setFieldTypeInternal(fieldStart.getFieldType());
        fieldSeparator.setFieldTypeInternal(fieldStart.getFieldType());
    }    

    @Override public final int visitGlossaryDocumentEnd(GlossaryDocument doc) {
        commentVisitor.validate();
        return VisitorAction.CONTINUE;
    }

    private void initCollections(DocumentBase doc) {
        updateListStyles(doc.getLists());
        updateStyles(doc.getStyles());
        commentVisitor = new CommentRangeVisitor(doc, null, getWarningCallback());
    }

    private static void updateListStyles(ListCollection lists) {
        int count = lists.getListDefCount();
        for (int index = 0; index < count; index++) {
            ListDefinition listDefinition = lists.getListDef(index);

            if (listDefinition.isListStyleReference())
                continue;
            
            listDefinition.getLevels().updateLevels(listDefinition.getLevelCount(), lists.getDocument());
        }
    }

    private void updateStyles(StyleCollection styles) {    	
        styles.finalizeStyles();
        for (Style style : styles) {
        	style.validate(getWarningCallback());
        }
    }

    @Override public final int visitSectionStart(Section section) throws Exception {
        section.getSectionPr().validate(getWarningCallback());
        layoutVisitor.visitSectionStart(section);
        return VisitorAction.CONTINUE;
    }

    @Override public final int visitShapeStart(Shape shape) throws Exception {        
        shape.applyPagePosition();
        if (shape.getMarkupLanguage() == 0) {
            traverseShapeContent(shape);            
            return VisitorAction.CONTINUE;
        }

        convertOleObject(shape);

        fixEmbeddedProgId(shape);

        fixImageDimensions(shape);

        if (loadOptions != null && loadOptions.getConvertShapeToOfficeMath())
            OfficeMathConverter.convertShapeToMath(shape, getWarningCallback());
        
        return VisitorAction.CONTINUE;
    }

    @Override public final int visitGroupShapeStart(GroupShape shape) throws Exception {        
        shape.applyPagePosition();
        if (shape.getMarkupLanguage() == 0) {
            traverseShapeContent(shape);         	            
            return VisitorAction.CONTINUE;
        }
        return VisitorAction.CONTINUE;
    }

    private void traverseShapeContent(ShapeBase shape) throws Exception {
        if (shape.getFirstChildShape() != null) {
            shape.getFirstChildShape().accept(this);
            shape.updateLayoutHash();
            return;
        }
    }

    /**
     * Fills in a missing ProgId (attribute 4113) from the embedded OLE entry (attribute 4112).
     */
    private static void fixEmbeddedProgId(Shape shape) throws Exception {
        if (!shape.isCanvasType())
            return;

        ShapeAttrCollection shapeAttrs = shape.getShapeAttrs();
        String progId4113 = (String)shapeAttrs.get(4113);

        Object val = shapeAttrs.get(4112);
        OleEmbeddedEntry oleEmbeddedEntry = CollectionUtil.safeCast(val, OleEmbeddedEntry.class);

        if (!MsoString.hasValue(progId4113) && oleEmbeddedEntry != null) {
            CompObjEntry compObjEntry = CompObjEntry.readCompObj(oleEmbeddedEntry.getRoot());
            if (compObjEntry != null)
                shape.setShapeAttr(4113, compObjEntry.getProgId());
            return;
        }
    }

    private void convertOleObject(Shape shape) throws Exception {
        if (!shape.isEmbeddedType())
            return;

        switch (shape.getOleKind()) {
            case 1:
            case 3: {
                if (shape.getOleFormat().getRawData() == null) {
                    warn("Embedded OLE object without data found, converted to image.");

                    shape.setLayoutOrder(75);
                    return;
                }

                return;
            }
            case 2: {
                return;
            }

            default:
                throw new IllegalStateException("Unexpected OLE object type.");
        }
    }

    private void fixImageDimensions(Shape shape) throws Exception {
        if (shape.hasImage() && MathUtil.isZero(shape.getWidth()) && MathUtil.isZero(shape.getHeight())) {
            warn("Image has zero dimensions, used defaults.");

            shape.setWidthRaw(216.0);
            shape.setHeightRaw(216.0);
        }
    }    
    
    /**
     * Initializes the cell attributes if needed and normalizes them.
     */
    @Override public final int visitCellStart(Cell cell) {
    	if (needsProcessing()) {
	        if (cell.getCellAttrs() == null)
	            cell.setCellAttrs(new CellProperties());
	        cell.getCellAttrs().normalize();
    	}
        return VisitorAction.CONTINUE;
    }

    @Override public final int visitParagraphStart(Paragraph para) throws Exception {
    	FrameProperties frameprops = para.getParaPr();
    	
    	if (hasInvalidNumberRevision(para)) {
    		warn("Invalid number revision found, removed.");
    		frameprops.remove(1125);
    	}    	
    	
        Style paraStyle = para.getDocument().getStyles().getByIndex(frameprops.getStyleIndex(), false);
        if (paraStyle != null) {
            applyStyleToParagraph(paraStyle, para);
        }

        layoutVisitor.visitParagraphStart(para);        
        
        if (para.getParaPr().getListLevel() > 9) {
            para.getParaPr().setAttr(1120, 0);
            para.getParaPr().setAttr(1110, 12);
            if (loadOptions != null && loadOptions.getMswVersion() <= 5) {
                para.insertBefore(new Run(para.getDocument(), ControlChar.TAB), para.getFirstChild());
            }           
        }
        return VisitorAction.CONTINUE;
    }

    private static void applyStyleToParagraph(Style paragraphStyle, Paragraph para) {
        if (paragraphStyle.getType() == 2) {
            para.getParaPr().remove(1000);
            return;
        }

        if (paragraphStyle.isHeading()) {
        	applyHeadingOutline(para, paragraphStyle);            
        }
    }

    private static void applyHeadingOutline(Paragraph para, Style paraStyle) {    
        paraStyle.isHeading();

        FrameProperties paraAttrs = para.getParaPr();
        if (!paraAttrs.hasAttr(1280))
            return;

        if (para.isInCell())
            paraAttrs.setOutlineLevel(paraStyle.getParaPr().getOutlineLevel());
        else
            paraAttrs.remove(1280);
    }

    private static boolean hasInvalidNumberRevision(Paragraph para) {
        FrameProperties props = para.getParaPr();
        NumberingAttrs number = props.getNumbering();

        if (number == null)
        	return false;

        boolean hasParagraphRevision = !number.getFromParent() && !number.getHasOverride();
        if (hasParagraphRevision)
        	return true;

        boolean hasListItemRevision = !number.getFromParent() && number.getHasOverride() && para.isListItem();
        if (hasListItemRevision)
        	return true;

        boolean hasDifferenceInListItem = number.getFromParent() && !number.getHasOverride() && !para.isListItem();
        if (hasDifferenceInListItem)
        	return true;

        return false;
    }

    @Override public final int visitSmartTagStart(SmartTag smartTag) {
        unwrapSmartTag(smartTag);

        return VisitorAction.CONTINUE;
    }    
    
    @Override public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception {
        sdt.registerPlaceholder(false);
        sdt.ensureId();
        selectListItem(sdt);

        if (!sdt.getXmlMapping().isEmpty() && sdt.getDeleteRevision() == null)
            sdt.getXmlMapping().update(xmlMappingVisitor);
        
        return VisitorAction.CONTINUE;
    }

    private void selectListItem(StructuredDocumentTag sdt) {
        if (sdt.getSdtType() != 4 && sdt.getSdtType() != 5)
            return;

        if (sdt.getListItems().getSelectedValue() != null) {
        	return;
        }

        String text = MessageFormatter.trim(sdt.getText(),
                new char[] { '\u0007', '\r', '\f' });

        for (int i = 0; i < sdt.getListItems().getCount(); i++) {
            if (MessageFormatter.textEquals(sdt.getListItems().get(i).getDisplayText(), text)) {
                sdt.getListItems().setSelectedValue(sdt.getListItems().get(i));
                return;
            }
        }

        reportWarning(65536, 13,
                "Structured Document Tag content is messed up.");
    }

    private static void unwrapSmartTag(SmartTag smartTag) {
        Node firstChild = smartTag.getFirstChild();
        if (firstChild instanceof SmartTag) {
            SmartTag childTag = (SmartTag) firstChild;
            if ("address".equals(childTag.getElement()) || "PersonName".equals(childTag.getElement()) ||
                    "place".equals(childTag.getElement()))
                smartTag.swapContents(childTag);
        }
    }   
    
    @Override public final int visitCommentStart(Comment comment) throws Exception {
        return commentVisitor.visitComment(comment);
    }
    
    @Override public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) {
        return commentVisitor.visitCommentRangeStart(commentRangeStart);
    }

    @Override public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) {
        return commentVisitor.visitCommentRangeEnd(commentRangeEnd);
    }    

    @Override public final int visitEditableRangeStart(EditableRangeStart editableRangeStart) {
        return commentVisitor.visitEditableRangeStart(editableRangeStart);
    }
    
    @Override public final int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd) {
        return commentVisitor.visitEditableRangeEnd(editableRangeEnd);
    }

    @Override public final int visitTableStart(Table table) throws Exception {
    	if (needsProcessing()) {
	    	Row boundary = table.findRowBoundary();
	        if (boundary != null) {
	            boundary.moveToNewTable();
	            boundary.getParentTable().accept(this);
	        }	        
	        table.syncAutoFit();
       }
        return VisitorAction.CONTINUE;
    }

    @Override public final int visitTableEnd(Table table) throws Exception {
    	if (needsProcessing()) {
    		boolean isDoc = table.getDocument() instanceof Document;
            if (isDoc) {
                NodeUtils.validateTable(table);
                table = tableTracker.alignTableWithGrid(table);
                if (table == null)
                    return VisitorAction.CONTINUE;

                processTable(table, tableStack, true);
            }
    	}
        return VisitorAction.CONTINUE;
    }   

    @Override public final int visitRowStart(Row row) {
    	row.resetInvalidStyle();
        TableNormalizer.sanitizeRow(row);
        return VisitorAction.CONTINUE;
    }

    @Override public final int visitFieldStart(FieldStart fieldStart) {
        fieldStack.push(fieldStart);

        return VisitorAction.CONTINUE;
    }

    @Override public final int visitFieldSeparator(FieldSeparator fieldSeparator) {
        fieldStack.push(fieldSeparator);

        return VisitorAction.CONTINUE;
    }

    @Override public final int visitFieldEnd(FieldEnd fieldEnd) {             
        if (fieldStack.size() > 0 && fieldStack.peek().getNodeType() == NodeType.FIELD_SEPARATOR)
            fieldStack.pop();

        if (fieldStack.size() > 0 && fieldStack.peek().getNodeType() == NodeType.FIELD_START)
            fieldStack.pop();

        return VisitorAction.CONTINUE;
    }
    
    static void processTable(Table table, ObjectStack<Table> stack, boolean addParagraphs) {
        stack.push(table);

        if (table.isParentSection()) {
            return;
        }

        while (stack.size() != 0) {
            Table toProcess = stack.pop();
            TableGrid.calculate(toProcess, addParagraphs);
        }
    }
    
    private void warn(String message, Object... args) { 
        NodeUtils.addFormattedWarning(getWarningCallback(), 0, message, args); 
    }
    
    /*
     * Gets the warning callback of the load options.
     */
    private IWarningCallback getWarningCallback() {
        if (loadOptions != null)
            return loadOptions.getWarningCallback();

        return null;
    }
    
    /**
     * Checks whether tables and cells need post-processing.
     */
    private boolean needsProcessing() {
        return (loadOptions != null) && !loadOptions.isLevelSet();
    }
}
