package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.ChangeSet;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.CountMap;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FileNameUtils;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FormatConverter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.ObjectStack;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;
import tika.words.internal.PathUtils;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.RandomUtil;
import tika.words.internal.Relationship;
import tika.words.internal.RelationshipCollection;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;
import tika.words.internal.UniqueSet;
import gti.cn.tika.words.ref.Ref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base visitor that writes a document into an Office Open XML package.
 */
abstract class DocxWriter extends DocumentVisitor implements StringCodec, WriterContext {
    private int fallbackDepth;
    private ShapeBase currentShape;
    private OoxmlSaver context;
    private DocumentBase document;
    private StyleIdTable styleLookup;
    private InlineRunWriter runWriter;
    private FieldWriter fieldTracker;

    protected DocxWriter(OoxmlSaver context, DocumentBase document, IWarningCallback warningCallback) {
        
        this.context = context;
        this.document = document;

        this.styleLookup = new StyleIdTable(this.document.getStyles());
        this.runWriter = new InlineRunWriter(this);
        this.fieldTracker = new FieldWriter(this, this.runWriter);
        this.warningCallback = warningCallback;
    }

    final int allocateUniqueId(int mailSlot) {
        int id = 0;
        do {
            // Generate a new randomToken
            long data = RandomUtil.nextToken().hashCode();
            id = (int)data & 0x7fffffff;
        } while (id == 0 || ((UniqueSet)this.context.getRequest().slots[mailSlot]).contains(id));
        ((UniqueSet)this.context.getRequest().slots[mailSlot]).add(id);
        return id;
    }
    
    final void writeDocument() throws Exception {
        this.mainPart = this.createMainPart();
    	
        this.footnoteWriter = new FootnoteWriter(0, this);
        this.endnoteWriter = new FootnoteWriter(1, this);
        
        DocumentSettingsWriter.write(this);

        NodeUtils.initializeWriter(this, this.context.getRequest().flagB);
        
        FontTableWriter.write(this);

        this.pushWriter(new XmlWriter(this.mainPart, this.getSaveOptions().getPrettyFormat(), 
            this.getCompliance(), this.getCompatibilityLevel(), this.warningCallback));
        this.writeMainContent();
        
        OfficeXmlWriter.writeNumbering(this);
        
        OoxmlPartWriter.writeStyles(this);
        PeopleWriter.writePeople(this);
        
        if (this.commentWriter != null) {
            this.commentWriter.close();
        }
        this.footnoteWriter.close();
        this.endnoteWriter.close();
        
        this.popWriter();
    }

	protected abstract PackagePart createMainPart() throws Exception;

	protected abstract void writeMainContent() throws Exception;

	protected final void writeSections(CompositeNode sects) throws Exception {
        for (Node sect = sects.getFirstChild(); sect != null; sect = sect.getNextSibling()) {
        	currentSection = (Section)sect;
        	lastParagraph = this.currentSection.getBody().getLastParagraph();
            this.currentSection.getBody().accept(this);
        }
    }
	
	@Override
	public final void addWarning(int id, String description) {
		this.reportWarning(id, 13, description);
	}
    
    public final void reportWarning(int source, int type, String description) {
        if (this.warningCallback != null) {
            WarningInfo warning = new WarningInfo(source, type, description);
            this.warningCallback.warning(warning);
        }
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitTableStart(Table tab) throws Exception {
		this.writer.startElement("w:tbl");
		TablePropertiesWriter.writeTableProperties(tab.getFirstRow().getRowProps(), true, false, this);
		tab.syncGridWithRows();
        CellReader.writeTableCells(this.writer, tab);
		
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitTableEnd(Table tab) {
		this.writer.endElementNamed("w:tbl");
		return 0;
	}

    private static void mergeBorders(PropertyCollection formattingSource, PropertyCollection formattingTarget) {
        for (int border : PropertyCollection.borderIndexMap.keys()) {
            Border borderTarget = (Border) formattingTarget.get(border);
            Border myBorder = (Border) formattingSource.get(border);
            if (borderTarget == null && myBorder != null && myBorder.getLineStyle() != 0 && !myBorder.isInherited()) {
                formattingTarget.set(border, PropertyCollection.getDefaultAttribute(border));
            } else if (CollectionUtil.equalOrBothNull(borderTarget, myBorder)) {
                formattingTarget.remove(border);
            }
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitRowStart(Row row) throws Exception {
		this.writer.startElement("w:tr");
		if (this.getCompliance() != 0 && this.getSaveOptions().hasParaIds()) {
            if (row.getRowIndex() > 0) {
                this.writer.writeAttribute("w14:paraId", SdtLockMode.toHex(row.getRowIndex()));
            }
            if (row.getRowOffset() > 0) {
                this.writer.writeAttribute("w14:textId", SdtLockMode.toHex(row.getRowOffset()));
            }
        }
		PropertyCollection rowSource = row.getRowProps();
		// Work on a copy so the row's own properties are left untouched.
		PropertyCollection rowTarget = (PropertyCollection)rowSource.copy();
		if (!row.isFirstRow()) {
			PropertyCollection firstRowProps = row.getParentTable().getFirstRow().getRowProps();
			DocxWriter.mergeBorders(firstRowProps, rowTarget);
		}
		TablePropertiesWriter.writeTableProperties(rowTarget, false, false, this);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitRowEnd(Row row) {
		this.writer.endElementNamed("w:tr");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitCellStart(Cell cell) throws Exception {
		this.writer.startElement("w:tc");
		NodeUtils.writeCellAttrs(cell.getCellAttrs(), this);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitCellEnd(Cell cell) {
		this.writer.endElementNamed("w:tc");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitParagraphStart(Paragraph para) throws Exception {

        this.writer.startElement("w:p");

        this.writer.setPartName(SdtLockMode.integerToHex(para.getParagraphRunProps().get(40)));
        this.writer.writeAttribute("w:rsidR", this.writer.getPartName());
        this.writer.writeAttribute("w:rsidRPr", SdtLockMode.integerToHex(para.getParagraphRunProps().get(30)));
        this.writer.writeAttribute("w:rsidP", SdtLockMode.integerToHex(para.getParagraphProps().get(1580)));
        if (this.getCompliance() != 0) {
            // writeParaId 
            if (this.paragraphFlags.hasFlag(para)) {
                this.writer.writeAttribute("w14:paraId", SdtLockMode.toHex(this.paragraphFlags.getFlag(para)));
            } else if (this.getSaveOptions().hasParaIds()) {
                if (para.getRowIndex() > 0) {
                    this.writer.writeAttribute("w14:paraId", SdtLockMode.toHex(para.getRowIndex()));
                }
                if (para.getRowOffset() > 0) {
                    this.writer.writeAttribute("w14:textId", SdtLockMode.toHex(para.getRowOffset()));
                }
            }
        }
        this.writeParagraphProperties(para);
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitParagraphEnd(Paragraph para) {
		ObjectStack<String> tags;
		if ((tags = CollectionUtil.getOrNull(this.paragraphTags, para)) != null) {
			while (tags.size() > 0) {
				this.writer.endElementNamed(tags.pop());
			}
		}
		this.writer.endElementNamed("w:p");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitSmartTagStart(SmartTag smartTag) {
        NodeUtils.writeSmartTagStart(smartTag, this.writer);
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitSmartTagEnd(SmartTag smartTag) {
        XmlWriter w;
        w = this.writer;
        w.endElement();
        return 0;
    }
    
    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) throws Exception {
        NodeUtils.writeSdtStart(sdt, this);
        return 0;
    }

    @Override
    public int visitStructuredDocumentTagRangeStart(StructuredDocumentTagRangeStart startNode) throws Exception {
        int id = startNode.getId();
        StructuredDocumentTag sdtStart = startNode.getStructuredDocumentTag();
        StructuredDocumentTagRangeEnd endNode = this.context.getRequest().rangeEndRegistry.get(id);
        if (CollectionUtil.bothPresent(sdtStart, endNode) && StructuredDocumentTag.bothParentsAreContainers(startNode, endNode)) {
            NodeUtils.writeSdtStart(sdtStart, this);
        }
        return 0;
    }

    @Override
    public int visitStructuredDocumentTagRangeEnd(StructuredDocumentTagRangeEnd endNode) throws Exception {
        int id = endNode.getId();
        StructuredDocumentTagRangeStart startNode = this.context.getRequest().rangeStartRegistry.get(id);        
        StructuredDocumentTag sdtStart = startNode != null ? startNode.getStructuredDocumentTag() : null;
        if (CollectionUtil.bothPresent(sdtStart, startNode) && StructuredDocumentTag.bothParentsAreContainers(startNode, endNode)) {
            NodeUtils.writeSdtEnd(sdtStart, this);
        }
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitStructuredDocumentTagEnd(StructuredDocumentTag sdt) throws Exception {
        NodeUtils.writeSdtEnd(sdt, this);
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitOfficeMathStart(OfficeMath officeMath) throws Exception {
        NodeUtils.writeMathStart(officeMath.getMathObject(), officeMath.getRunPr(), this);
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public int visitOfficeMathEnd(OfficeMath officeMath) {
        NodeUtils.writeMathEnd(this.writer);
        return 0;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitRun(Run run) throws Exception {
		if (this.fieldTracker.isInsideHyperlink()) {
			return 0;
		}
		this.runWriter.writeInline(run);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitSpecialChar(SpecialChar specialChar) throws Exception {
        if (this.getSaveOptions().getKeepLegacyControlChars() && MessageFormatter.containsAny(specialChar.getText(), ControlChar.nonBreakingHyphen)) {
            this.writeDateField(specialChar);
	        return 0;
        } 
        this.runWriter.writeInline(specialChar);	
		return 0;
	}

    @Override
	public int visitAbsolutePositionTab(AbsolutePositionTab absPosTab) {
		this.writer.startElement("w:r");
		this.writer.startElement("w:ptab");
		this.writer.writeAttribute("w:relativeTo", SdtEnumParser.formatRelativeTo(absPosTab.getRelativeTo()));
		this.writer.writeAttribute("w:alignment", SdtEnumParser.formatAlignment(absPosTab.getAlignment()));
		this.writer.writeAttribute("w:leader", SdtEnumParser.formatLeader(absPosTab.getLeader()));
		this.writer.endElementNamed("w:ptab");
		this.writer.endElementNamed("w:r");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitFieldStart(FieldStart fieldStart) throws Exception {
		this.fieldTracker.handleField(fieldStart);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception {
		this.fieldTracker.handleField(fieldSeparator);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
		this.fieldTracker.handleField(fieldEnd);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitBookmarkStart(BookmarkStart bookmarkStart) {
		int id;
		if (this.bookmarkIds.containsKey(bookmarkStart.getName())) {
			id = this.bookmarkIds.get(bookmarkStart.getName());
		} else {
			id = this.nextId();
			this.bookmarkIds.add(bookmarkStart.getName(), id);
		}
		this.writer.startElement("w:bookmarkStart");
		this.writer.writeIntAttribute("w:id", id);
		this.writer.writeAttribute3("w:name", bookmarkStart.getName());
		if (bookmarkStart.isColumn()) {
			this.writer.writeIntAttribute("w:colFirst", bookmarkStart.getFirstColumn());
			this.writer.writeIntAttribute("w:colLast", bookmarkStart.getLastColumn());
		}
		this.writeDisplacedAttribute(bookmarkStart);
		this.writer.endElementNamed("w:bookmarkStart");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitBookmarkEnd(BookmarkEnd bookmarkEnd) {
		int id;
		if (PresetTypeMap.isUnset(id = this.bookmarkIds.get(bookmarkEnd.getName()))) {
			throw new IllegalStateException();
		}
		this.writer.startElement("w:bookmarkEnd");
		this.writer.writeIntAttribute("w:id", id);
		this.writeDisplacedAttribute(bookmarkEnd);
		this.writer.endElementNamed("w:bookmarkEnd");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitEditableRangeStart(EditableRangeStart editableRangeStart) {
		this.writer.startElement("w:permStart");
		this.writer.writeIntAttribute("w:id", this.mapIdentifier(editableRangeStart.getId()));
		this.writeDisplacedAttribute(editableRangeStart);
		if (editableRangeStart.isColumn()) {
			this.writer.writeIntAttribute("w:colFirst", editableRangeStart.getFirstColumn());
			this.writer.writeIntAttribute("w:colLast", editableRangeStart.getLastColumn());
		}
		this.writer.writeAttribute("w:ed", editableRangeStart.getSingleUser());
		this.writer.writeAttribute("w:edGrp", MarkupRangeFormatter.formatEditorRole(editableRangeStart.getEditorGroup()));
		this.writer.endElementNamed("w:permStart");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd) {
		this.writeRangeElement(editableRangeEnd, "w:permEnd");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitCommentStart(Comment comment) throws Exception {
		if (!DocxWriter.isCommentAnchored(comment)) {
			return 1;
		}
		int anchorId = this.mapIdentifier(comment.getId());
		this.runWriter.writeRun(comment.getRunPr(), comment.getRunPr(), true);
		this.writeIdElement("w:commentReference", anchorId);
		this.runWriter.closeRun(comment.getRunPr());
		if (this.commentWriter == null) {
			this.commentWriter = new CommentsPartWriter(this);
		}
		this.commentWriter.writeComment(comment, anchorId);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitCommentEnd(Comment comment) {
		this.commentWriter.finishComment();
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitCommentRangeStart(CommentRangeStart commentRangeStart) {
		this.writeRangeElement(commentRangeStart, "w:commentRangeStart");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) {
		this.writeRangeElement(commentRangeEnd, "w:commentRangeEnd");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	final int dispatchLayoutStart(AnnotatedNode annotatedNode) {
		this.writer.startElement("w:moveFromRangeStart");
		this.writeMoveRangeAttributes(annotatedNode);
		this.writer.endElementNamed("w:moveFromRangeStart");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	final int dispatchContentStart(IdentifiedNode2 para) {
		this.writeRangeElement(para, "w:moveFromRangeEnd");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	final int dispatchLayoutEnd(AnnotatedNode annotatedNode) {
		this.writer.startElement("w:moveToRangeStart");
		this.writeMoveRangeAttributes(annotatedNode);
		this.writer.endElementNamed("w:moveToRangeStart");
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	final int dispatchContentEnd(IdentifiedNode2 contentEnd) {
		this.writeRangeElement(contentEnd, "w:moveToRangeEnd");
		return 0;
	}

	private void writeMoveRangeAttributes(AnnotatedNode annotatedNode) {
		this.writer.writeIntAttribute("w:id", this.mapIdentifier(annotatedNode.getId()));
		this.writer.writeAttribute("w:author", annotatedNode.getAuthor());
		this.writer.writeDateAttribute("w:date", annotatedNode.getLinkedPart(), 0L);
		this.writer.writeAttribute("w:name", annotatedNode.getName());
		this.writeDisplacedAttribute((DisplacementHolder)annotatedNode);
		if (annotatedNode.isColumn()) {
			this.writer.writeIntAttribute("w:colFirst", annotatedNode.getFirstColumn());
			this.writer.writeIntAttribute("w:colLast", annotatedNode.getLastColumn());
		}
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitSubDocument(SubDocument subDoc) {
		PackagePart relatedPart = this.context.getPackage().getRelatedPart(null, this.context.getDocumentOptions().getDocumentRelationshipType());
		RelationshipCollection rels = relatedPart.getRelationships();
		String rid = rels.addRelationship(this.context.getDocumentOptions().getSubDocumentRelationshipType(), FileNameUtils.stripPath(subDoc.getFileName()), true);
		this.writer.writeRelationshipElement("w:subDoc", rid);
		return 0;
	}

	private static boolean isCommentAnchored(Comment comment) {
		if (comment.getParentNode().getNodeType() == 7) {
			return false;
		}
		return true;
	}

    private int mapIdentifier(int originalId) {
        int id;
        if (!ChangeSet.isUnset(id = this.commentIdMap.get(originalId))) {
            return id;
        }
        id = this.nextId();
        this.commentIdMap.set(originalId, id);
        return id;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitFootnoteStart(Footnote footnote) throws Exception {
		this.runWriter.writeRun(footnote.getRunPr(), footnote.getRunPr(), false);
		switch (footnote.getFootnoteType()) {
			case 0: {
				this.runWriter.setNoteType(0);
				this.footnoteWriter.writeNoteStart(-1);
				break;
			}
			case 1: {
				this.runWriter.setNoteType(1);
				this.endnoteWriter.writeNoteStart(-1);
				break;
			}
			default: {
				throw new IllegalStateException("Unknown footnote type.");
			}
		}
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitFootnoteEnd(Footnote footnote) throws Exception {
		FootnoteWriter noteWriter;
		String elemName;
		switch (footnote.getFootnoteType()) {
			case 0: {
				noteWriter = this.footnoteWriter;
				elemName = "w:footnoteReference";
				break;
			}
			case 1: {
				noteWriter = this.endnoteWriter;
				elemName = "w:endnoteReference";
				break;
			}
			default: {
				throw new IllegalStateException("Unknown footnote type.");
			}
		}
		int id = noteWriter.nextNoteId();
		this.writer.startElement(elemName);
		this.writer.writeTrueOnlyElement("w:customMarkFollows", !footnote.isAuto());
		this.writer.writeIntAttribute("w:id", id);
		this.writer.endElementNamed(elemName);
		if (!footnote.isAuto()) {
			DocxWriter.writeFootnoteMark(this.writer, footnote);
		}
		this.runWriter.closeRun(footnote.getRunPr());
		return 0;
	}

    static void writeFootnoteMark(XmlWriter3 z, Footnote footnote) {
        boolean wroteSpecial = false;
        if (footnote.getReferenceMark().length() == 1) {
            char ch = footnote.getReferenceMark().charAt(0);
            if (ch == '\u000b') {
                wroteSpecial = true;
                z.writeEmptyElement("w:br");
            } else if (ch == '\t') {
                wroteSpecial = true;
                z.writeEmptyElement("w:tab");
            } else if (StringUtil.isSpecialChar(ch)) {
                wroteSpecial = true;
                z.writeSymbol("w:sym", "w:font", footnote.getRunPr().getNameAscii(), "w:char", NumberParser.toDecimal(ch));
            }
        }
        if (!wroteSpecial) {
            String elementName = "w:t";
            if (footnote.isDeleteRevision()) {
                elementName = "w:delText";
            }
            z.writeElementWithAttrs(elementName, new Object[]{"xml:space", "preserve"});
            z.writeText(footnote.getReferenceMark());
            z.endElement();
        }
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitGroupShapeStart(GroupShape groupShape) throws Exception {
		if (groupShape.getMarkupLanguage() == 0) {
			return this.startShape(groupShape);
		}
		if (groupShape.isTopLevel()) {
			this.writeShapeStart(groupShape);
		}
		NodeUtils.writeGroupStart(groupShape, this.writer, this);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitGroupShapeEnd(GroupShape groupShape) throws Exception {
		if (groupShape.getMarkupLanguage() == 0) {
			return this.endShape(groupShape);
		}
		NodeUtils.writeGroupEnd(groupShape, this.writer);
		this.writer.endElementNamed("v:group");
		if (groupShape.isTopLevel()) {
			this.writeShapeEnd(groupShape);
		}
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitShapeStart(Shape shape) throws Exception {
		if (shape.getMarkupLanguage() == 0) {
			Shape expanded = shape;
			if (!StringUtil.isNotNullOrEmpty(shape.getHRef()) && this.fieldTracker.hasFields() && this.fieldTracker.isFieldEndAfter(shape)) {
				expanded = this.fieldTracker.addHyperlinkToShape(shape);
			}
			return this.startShape(expanded);
		}
		boolean convertToWordArt = this.document.getThemeHolder().convertOptions.isImageConvertEnabled();
		if (shape.isTopLevel() && shape.isImage() && shape.hasImage() && !shape.isDirty() && convertToWordArt) {
			Shape converted = (Shape)ShapeConverter3.convertShape(shape, false, false, this.context.getRequest());
            this.shapeStack.push(converted);
			return this.startShape(converted);
		}
		if (shape.isInlineLink()) {
			this.fieldTracker.handleShapeLink(shape);
		}
		if (shape.isTopLevel()) {
			this.writeShapeStart(shape);
		}
		NodeUtils.writeShapeOpen(shape, this.writer, this);
		return 0;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public int visitShapeEnd(Shape shape) throws Exception {
        if (this.shapeStack.size() > 0) {
            Shape shapeStart = (Shape)this.shapeStack.pop();
            return this.endShape(shapeStart);
        }
		if (shape.getMarkupLanguage() == 0) {
			return this.endShape(shape);
		}
		if (shape.hasChildNodes()) {
			this.writer.endElementNamed("w:txbxContent");
			this.writer.endElementNamed("v:textbox");
		}
		NodeUtils.writeShapeClose(shape, this.writer);
		this.writer.endElement();
		if (shape.isEmbeddedType()) {
			this.writeEmbeddedObject(shape);
		}
		if (shape.isTopLevel()) {
			this.writeShapeEnd(shape);
		}
		if (shape.isInlineLink()) {
			this.fieldTracker.onHyperlinkEnd();
		}
		return 0;
	}

    @ReservedForInternalUse
    @Deprecated
	private int startShape(ShapeBase shapeBase) throws Exception {
		if (this.currentShape != null && (shapeBase != this.currentShape.getFirstChildShape() || !NodeUtils.isLinkedShape(this.currentShape))) {
			return 1;
		}
		if (shapeBase.getTextBoxLink().getDrawingKind() == 6 || shapeBase.getTextBoxLink().getDrawingKind() == 13) {
			this.currentShape = shapeBase;
		}
		if (shapeBase.isTopLevel()) {
			if (NodeUtils.needsAlternateContent(shapeBase, this.getCompliance())) {
				this.runWriter.writeRun(shapeBase.getRunAttrs(), shapeBase, true);
				this.writeAlternateContentStart(shapeBase);
			} else if (this.fallbackDepth == 0) {
				this.runWriter.writeRun(shapeBase.getRunAttrs(), shapeBase, true);
			}
		}
		OfficeXmlWriter.writeShapeGraphic(shapeBase, this);
		return 0;
	}

    @ReservedForInternalUse
    @Deprecated
	private int endShape(ShapeBase shapeBase) throws Exception {
		OfficeXmlWriter.endShapeGraphic(shapeBase, this);
		if (shapeBase.isTopLevel()) {
			if (NodeUtils.needsAlternateContent(shapeBase, this.getCompliance())) {
				this.writeFallback(shapeBase);
				this.runWriter.closeRun(shapeBase.getRunAttrs());
			} else if (this.fallbackDepth == 0) {
				this.runWriter.closeRun(shapeBase.getRunAttrs());
			}
		}
		if (shapeBase.getTextBoxLink().getDrawingKind() == 6 || shapeBase.getTextBoxLink().getDrawingKind() == 13) {
			this.currentShape = null;
		}
		return 0;
	}

    final void writeAlternateContentStart(ShapeBase shapeBase) {
		this.writer.startElement("mc:AlternateContent");
		this.writer.startElement("mc:Choice");
		this.writer.writeAttribute("Requires", DocxWriter.getShapeNamespace(shapeBase));
	}

    final void writeFallback(ShapeBase shapeBase) throws Exception {
		this.writer.endElementNamed("mc:Choice");
		this.writer.startElement("mc:Fallback");
		++this.fallbackDepth;
		if (shapeBase.getFirstChildShape() != null) {
			shapeBase.getFirstChildShape().accept(this);
		} else if (shapeBase.getMarkupLanguage() == 0) {
			ShapeBase fallbackShape = NodeUtils.findFallbackShape(shapeBase, this.context.getRequest(), true);
			if (fallbackShape != null) {
				fallbackShape.accept(this);
			}
		}
		this.writer.endElementNamed("mc:Fallback");
		--this.fallbackDepth;
		this.writer.endElementNamed("mc:AlternateContent");
	}

	private void writeEmbeddedObject(Shape shape) throws Exception {
		shape.isEmbeddedType();
		switch (shape.getShapeType()) {
			case 201: {
				this.writeActiveXControl(shape);
				return;
			}
			case -2: {
				this.writeOleObject(shape);
				return;
			}
		}
	}

	private void writeOleObject(Shape shape) throws Exception {
		shape.isCanvasType();
		OleFormat oleFormat = shape.getOleFormat();
		this.writer.startElement("o:OLEObject");
		this.writer.writeAttribute("Type", oleFormat.isEmbedded() ? "Embed" : "Link");
		this.writer.writeAttribute("ProgID", oleFormat.getProgId());
		this.writer.writeAttribute("ShapeID", WordArtFormat.shapeName(shape));
		this.writer.writeAttribute("DrawAspect", oleFormat.getOleIcon() ? "Icon" : "Content");
		if (!oleFormat.isEmbedded()) {
			String internalLink = StringUtil.isNotNullOrEmpty(oleFormat.getSourceItem()) ? MessageFormatter.format("{0}!{1}", oleFormat.getSourceFullName(), oleFormat.getSourceItem()) : oleFormat.getSourceFullName();
			String target = this.writer.getDocPart().getRelationships().addRelationship(this.context.getDocumentOptions().getOleRelationshipType(), internalLink, true);
			this.writer.writeAttribute("r:id", target);
			this.writer.writeAttribute("UpdateMode", oleFormat.getAutoUpdate() ? "Always" : "OnCall");
			this.writer.writeElement("o:LinkType", EnumMappings.formatObjectType(oleFormat.getLinkTypeCode()));
			this.writer.writeBooleanAttribute("o:LockedField", oleFormat.isLocked());
			this.writer.writeElement("o:FieldCodes", new StringBuilder().append("\\f ").append(oleFormat.getFieldCodes()).toString());
		} else {
			this.writer.writeAttribute("ObjectID", oleFormat.getNumberedEntry().toResourceKey());
			if (oleFormat.getOleObject() != null) {
				this.writeEmbeddedOle(oleFormat);
			} else if (oleFormat.getOoxmlPackage() != null) {
				this.writeOoxmlPackage(oleFormat);
			}
		}
		this.writer.endElementNamed("o:OLEObject");
	}

	private void writeEmbeddedOle(OleFormat oleFormat) throws Exception {
		PackagePart oleEntry = this.createEmbeddingPart(oleFormat, "oleObject", this.context.getDocumentOptions().getOleRelationshipType());
        OleNativeWriter nativeWriter = new OleNativeWriter(oleFormat.getOleObject().getNativeData());
		nativeWriter.writeFrom(oleEntry.getStream());
	}

	private void writeOoxmlPackage(OleFormat oleFormat) throws Exception {
		PackagePart pkgEntry = this.createEmbeddingPart(oleFormat, "ooxmlPackage", this.context.getDocumentOptions().getPackageRelationshipType());
		oleFormat.getOoxmlPackage().getStream().setPosition(0L);
		CollectionUtil.copyStream(oleFormat.getOoxmlPackage().getStream(), pkgEntry.getStream());
		pkgEntry.getStream().setPosition(0L);
	}

	private PackagePart createEmbeddingPart(OleFormat oleFormat, String eleName, String relType) throws Exception {
		String contentType = oleFormat.getNumberedEntry().formatName(oleFormat.getProgId());
		String path = MessageFormatter.format("/word/embeddings/{0}{1}{2}", eleName, this.getContentTypeIndex(relType), SdtEnumParser.fileExtension(contentType));
		Ref<String> rid = new Ref<String>(null);
		PackagePart embeddingEntry = this.context.getPackage().createPart(this.writer.getDocPart(), path, contentType, relType, rid);
		this.writer.writeAttribute("r:id", rid.get());
		return embeddingEntry;
	}

	private void writeActiveXControl(Shape shape) throws Exception {
		shape.isOleType();
		if (shape.getOleFormat().getOleObject() == null) {
			shape.getOleFormat().getOoxmlPackage();
		}
		this.writer.startElement("w:control");
		int index = this.getContentTypeIndex(this.context.getDocumentOptions().getActiveXRelationshipType());
		Ref<String> rid = new Ref<String>(null);
		PackagePart part = this.context.getPackage().createPart(this.writer.getDocPart(), MessageFormatter.format("/word/activeX/activeX{0}.xml", index), "application/vnd.ms-office.activeX+xml", this.context.getDocumentOptions().getActiveXRelationshipType(), rid);
		String relId = rid.get();
		String name = shape.hasOleObjectData() ? DocxWriter.getOleObjectName(shape, part) : this.writeActiveXPart(shape, part, index);
		this.writer.writeAttribute("r:id", relId);
		this.writer.writeAttribute3("w:name", name);
		this.writer.writeAttribute3("w:shapeid", SdtLockMode.shapeIdString(shape));
		this.writer.endElementNamed("w:control");
	}

	private static String getOleObjectName(Shape shape, PackagePart activeXEntry) throws Exception {
		shape.getOleFormat().getOoxmlPackage();
		SheetFormulaValue pkg = shape.getOleFormat().getOoxmlPackage();
		pkg.getStream().setPosition(0L);
		CollectionUtil.copyStream(pkg.getStream(), activeXEntry.getStream());
		return pkg.getName();
	}

	private String writeActiveXPart(Shape shape, PackagePart ctrlPart, int index) throws Exception {
		shape.getOleFormat().getOleObject();
        OleNativeWriter nativeWriter = new OleNativeWriter(shape.getOleFormat().getOleObject().getNativeData());
		RelationshipCollection rels = ctrlPart.getRelationships();
		rels.addRelationshipWithId("rId1", this.context.getDocumentOptions().getActiveXBinaryRelationshipType(), MessageFormatter.format("activeX{0}.bin", index), false);
		String xml = MessageFormatter.format("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><ax:ocx ax:classid=\"{{{0}}}\" ax:persistence=\"persistStorage\" r:id=\"rId1\" xmlns:ax=\"{1}\" xmlns:r=\"{2}\"/>", nativeWriter.getFormat().getClassId().toString().toUpperCase(), this.context.getResourceSet().getActiveXNamespace(), this.context.getResourceSet().getRelationshipsNamespace());
		byte[] bytes = TextEncoding.getInstance().encode(xml);
		ctrlPart.getStream().write(bytes, 0, bytes.length);
		PackagePart binPart = this.context.getPackage().createRelatedPart(ctrlPart, MessageFormatter.format("/word/activeX/activeX{0}.bin", index), "application/vnd.ms-office.activeX", this.context.getDocumentOptions().getActiveXBinaryRelationshipType());
		nativeWriter.writeFrom(binPart.getStream());
		binPart.getStream().setPosition(0L);
		if (StringUtil.isNotNullOrEmpty(shape.getName())) {
			return shape.getName();
		}
		OcxNameRecord name;
		if ((name = OcxNameRecord.read(nativeWriter.getFormat())) == null) {
			return MessageFormatter.format("OleControl {0}", shape.getId());
		}
		return name.getValue();
	}

	private void writeParagraphProperties(Paragraph paragraph) throws Exception {
        boolean hasParaMark = NodeUtils.hasParagraphProps(paragraph.getParagraphProps(), this);
        boolean hasParagraphProps = RunContentWriter.getInstance().writeParagraphMarks(paragraph.getParagraphRunProps(), paragraph, !hasParaMark, this);
        // Whether a w:pPr element is currently open and must be closed.
        boolean pPrOpen = hasParaMark || hasParagraphProps;
        if (paragraph == this.lastParagraph && !this.currentSection.isLastChild()) {
            if (!pPrOpen) {
                this.writer.startElement("w:pPr");
                pPrOpen = true;
            }
            NodeUtils.writeSectionProps(this.currentSection, this);
        }
        if (pPrOpen) {
            this.writer.endElementNamed("w:pPr");
        }
    }

	private void writeShapeStart(ShapeBase shapeBase) throws Exception {
		if (this.needsAlternate(shapeBase)) {
			this.runWriter.writeRun(shapeBase.getRunAttrs(), shapeBase, true);
			this.writeAlternateContentStart(shapeBase);
		} else if (this.fallbackDepth == 0) {
			this.runWriter.writeRun(shapeBase.getRunAttrs(), shapeBase, false);
		}
		if (shapeBase.isInline() && (shapeBase.isOleType() || shapeBase.isCanvasType())) {
			this.writer.startElement("w:object");
		} else {
			this.writer.startElement("w:pict");
		}
	}

	private void writeShapeEnd(ShapeBase shapeBase) throws Exception {
		this.writer.endElement();
		if (this.needsAlternate(shapeBase)) {
			this.writeFallback(shapeBase);
			this.runWriter.closeRun(shapeBase.getRunAttrs());
		} else if (this.fallbackDepth == 0) {
			this.runWriter.closeRun(shapeBase.getRunAttrs());
		}
	}

	private boolean needsAlternate(ShapeBase shapeBase) {
		if (shapeBase.isTopLevel() && shapeBase.getFirstChildShape() != null && this.getCompliance() == 2) {
			return true;
		}
		return false;
	}

	static String getShapeNamespace(ShapeBase shape) {
		if (shape.getMarkupLanguage() == 1) {
			return "v";
		}
		switch (shape.getTextBoxLink().getDrawingKind()) {
			case 13: {
				return "cx1";
			}
			case 10: {
				return "wpc";
			}
			case 9: {
				return "wpg";
			}
			case 11: {
				return "wpi";
			}
			case 8: {
				return "wps";
			}
		}
		throw new IllegalArgumentException("Unexpected DrawingML type.");
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public final String encodeData(byte[] data) throws Exception {
		String entryUri;
		if (!StringUtil.isNotNullOrEmpty(entryUri = this.context.getNameForData(data))) {
			int imageType;
			if ((imageType = EndRecordLocator.findEndRecord(data)) == 0 && EndRecordLocator.hasEndRecord(data)) {
                StreamReader sr = new StreamReader(new ByteBuffer2(data));
				data = EndRecordLocator.readAll(sr, data.length);
				imageType = 7;
			}
			String contentType;
			if (!StringUtil.isNotNullOrEmpty(contentType = FormatConverter.getMimeType(imageType))) {
				contentType = "image/unknown";
			}
			String extension;
			if (!StringUtil.isNotNullOrEmpty(extension = FormatConverter.getExtension(imageType))) {
				extension = "bin";
			}
			byte[] content = data;
			switch (imageType) {
				case 0:
				case 2:
				case 3:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 33:
				case 36:
				case 42:
				case 43: {
					break;
				}
				case 4: {
					extension = "pcz";
					contentType = "image/x-pcz";
					content = WordArtFormat.wrapWithHeader(data);
					break;
				}
				default: {
					throw new IllegalStateException("Unrecognized image type encountered during DOCX export.");
				}
			}
			entryUri = MessageFormatter.format("/word/media/image{0}.{1}", this.getContentTypeIndex(this.context.getDocumentOptions().getImageRelationshipType()), extension);
			PackagePart image = new PackagePart(entryUri, contentType);
			this.context.getPackage().getPartRegistry().register(image);
			image.getStream().write(content, 0, content.length);
			this.context.registerData(data, entryUri);
		}
		RelationshipCollection rels = this.writer.getDocPart().getRelationships();
		return rels.addRelationship(this.context.getDocumentOptions().getImageRelationshipType(), entryUri, false);
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public final String escapeString(String value) {
		RelationshipCollection rels = this.writer.getDocPart().getRelationships();
		return rels.addRelationship(this.context.getDocumentOptions().getImageRelationshipType(), FileNameUtils.stripPath(value), true);
	}

	@Override
	public final String getNameOf(ColorValue color) {
		String result;
		if ((result = ColorParser2.toCssColor(color)) == null) {
			String inverted = NumberParser.toHex(new ColorValue(~color.getRed() & 0xFF, color).getValue());
			this.addWarning(256, MessageFormatter.format("Unsupported color type encountered during {0} export: {1}.", "DOCX", new StringBuilder().append("0x").append(inverted).toString()));
		}
		return result;
	}

	@Override
	public final String getStringByIndex(int index) {
		if (this.shapeNames == null) {
			this.shapeNames = new FloatArrayMap<String>();
			Iterator iterator = this.getDocument().getChildNodes(18, true).iterator();
			while (iterator.hasNext()) {
				ShapeBase shape = (ShapeBase)iterator.next();
				String shapeName = shape.getName();
				if (shapeName.startsWith("_s")) {
					this.shapeNames.set(WordArtFormat.readCompressedInt(shapeName), shapeName);
				}
			}
		}
		return this.shapeNames.get(index);
	}

    @Override
	public final String getPrefix() {
		return "r:id";
	}

	@Override
	public final String getSuffix() {
		return "r:href";
	}

    @Override
	public final ArrayList<String> getNames() {
		return this.writer.getNames();
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public final ShapeSaver getWriter() {
		return this.context.getRequest();
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public final String getStyleId(int styleName) {
		return this.styleLookup.getStyleId(styleName);
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public final XmlWriter3 getWriter2() {
		return this.writer;
	}

    @Override
	public final boolean isEnabled() {
		return true;
	}
    
	@Override
	public final int getCompliance() {
		return CompatibilitySettings.resolveCompliance(this.context.getDocument().getCompliancePolicy(), this.getSaveOptions());
	}

	@Override
    @ReservedForInternalUse
    @Deprecated
	public DocumentBase getDocument() {
		return this.document;
	}

    @Override
	public final void writeHeaderFooter(HeaderFooter branch) throws Exception {
		if (!branch.isLinkedToPrevious()) {
			String partPath;
			String contentType;
			String headerType;
			String referenceId;
			if (branch.isHeader()) {
				partPath = MessageFormatter.format("header{0}.xml", this.nextHeaderNumber());
				contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.header+xml";
				headerType = "w:hdr";
				referenceId = "w:headerReference";
			} else {
				partPath = MessageFormatter.format("footer{0}.xml", this.nextFooterNumber());
				contentType = "application/vnd.openxmlformats-officedocument.wordprocessingml.footer+xml";
				headerType = "w:ftr";
				referenceId = "w:footerReference";
			}
			String reltype = branch.isHeader() ? this.context.getDocumentOptions().getHeaderRelationshipType() : this.context.getDocumentOptions().getFooterRelationshipType();
			Ref<String> rid = new Ref<String>(null);
			XmlWriter part = this.createPartWriterWithRef(partPath, contentType, reltype, rid);
			String relId = rid.get();
			part.setRootElement(headerType);
			this.pushWriter(part);
			branch.accept(this);
			this.popWriter();
			part.endDocument();
			this.writer.startElement(referenceId);
			this.writer.writeAttribute3("w:type", HeaderFooterTypes.toXmlValue(branch.getHeaderFooterType(), true));
			this.writer.writeAttribute3("r:id", relId);
			this.writer.endElement();
		}
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public final void writeNoteText(FillSource noteText, boolean bookFlag) throws Exception {
		this.footnoteWriter.writeNoteText(noteText, bookFlag);
		this.endnoteWriter.writeNoteText(noteText, bookFlag);
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
	public final void writeTextEffects(WriterContext writerContext, PropertyCollection2 effectProps) throws Exception {
		DocxWriter docxContext;
		if ((docxContext = (DocxWriter)writerContext).getCompliance() == 0) {
			return;
		}
		XmlWriter3 z = writerContext.getWriter2();
		Object shadow;
		if (!DocxWriter.isDefaultValue(shadow = effectProps.get(810))) {
			NodeUtils.writeShadow((ShadowParams)shadow, docxContext, true);
		}
		Object reflection;
		if (!DocxWriter.isDefaultValue(reflection = effectProps.get(815))) {
			NodeUtils.writeReflection((ReflectionParams)reflection, docxContext, true);
		}
		Object glow;
		if (!DocxWriter.isDefaultValue(glow = effectProps.get(820))) {
			NodeUtils.writeShapeEffect((ShapeProps)glow, docxContext, true);
		}
		Object strokeStyle;
		if (!DocxWriter.isDefaultValue(strokeStyle = effectProps.get(825))) {
			NodeUtils.writeTextOutline("w14:textOutline", (BorderStyle)strokeStyle, docxContext);
		}
		Object textFill;
		if (!DocxWriter.isDefaultValue(textFill = effectProps.get(830))) {
			z.startElement("w14:textFill");
			NodeUtils.writeTextFill((FormatSource)textFill, docxContext, true);
			z.endElementNamed("w14:textFill");
		}
		Object scene3D;
		if (!DocxWriter.isDefaultValue(scene3D = effectProps.get(835))) {
			NodeUtils.writeScene3D((Scene3D)scene3D, docxContext, true);
		}
		Object effectDag;
		if (!DocxWriter.isDefaultValue(effectDag = effectProps.get(840))) {
			NodeUtils.writeEffectFormat((NameTable)effectDag, docxContext, true);
		}
		Object ligatureId;
		if ((ligatureId = effectProps.get(850)) != null) {
			z.writeStringAttr("w14:ligatures", SdtEnumParser.formatLigatures((Integer)ligatureId));
		}
		Object numform;
		if ((numform = effectProps.get(855)) != null) {
			z.writeStringAttr("w14:numForm", SdtEnumParser.formatNumForm((Integer)numform));
		}
		Object numSpacing;
		if ((numSpacing = effectProps.get(860)) != null) {
			z.writeStringAttr("w14:numSpacing", SdtEnumParser.formatNumSpacing((Integer)numSpacing));
		}
		DocxWriter.writeOptionalRaw(z, effectProps, 865);
		if (effectProps.hasValue(870)) {
			z.writeBooleanValue("w14:cntxtAlts", (Boolean)effectProps.get(870));
		}
	}

	@Override
	public final String getEmptyRelationshipId() {
		return null;
	}

	@Override
	public final String getEmptyRelationshipType() {
		return null;
	}

	final void writeIdElement(String elemName, int id) {
		this.writer.startElement(elemName);
		this.writer.writeIntAttribute("w:id", id);
		this.writer.endElementNamed(elemName);
	}

    private static boolean isDefaultValue(Object value) {
        if (value == null || value instanceof Constants) {
            return true;
        }
        return false;
    }

    private static void writeOptionalRaw(XmlWriter3 z, PropertyCollection2 effectProps, int formattingFlag) {
        Object rawTextEffects;
        if ((rawTextEffects = effectProps.get(formattingFlag)) != null) {
            z.writeRaw((String)rawTextEffects);
        }
    }

    private int nextHeaderNumber() {
        return ++this.headerCount;
    }

	private int nextFooterNumber() {
		return ++this.footerCount;
	}

    @Override
    @ReservedForInternalUse
    @Deprecated
    public final int nextId() {
        return this.idCounter++;
    }

    final int getContentTypeIndex(String contentType) {
        return this.context.getContentTypeIndex(contentType);
    }
    final String resolveFontRelationship(String uri) {
		RelationshipCollection rels = this.writer.getDocPart().getRelationships();
		return rels.addRelationship(this.context.getDocumentOptions().getFontRelationshipType(), uri, !FileNameUtils.isUri(uri));
	}

	final String resolveTargetRelationship(String uri) {
		RelationshipCollection rels = this.writer.getDocPart().getRelationships();
		return rels.addRelationship(this.context.getDocumentOptions().getOleRelationshipType(), uri, true);
	}

	final XmlWriter createPartWriter(String uri, String contentType, String reltype) throws Exception {
		Ref<String> rid = new Ref<String>(null);
		return this.createPartWriterWithRef(uri, contentType, reltype, rid);
	}

	private XmlWriter createPartWriterWithRef(String uri, String contentType, String reltype, Ref<String> rid) throws Exception {
		return this.openPartWriter(this.mainPart, uri, contentType, reltype, rid);
	}

	final XmlWriter openPartWriter(PackagePart originPart, String targetUri, String contentType, String reltype, Ref<String> rid) throws Exception {
		PackagePart targetPart = this.context.getPackage().createPart(originPart, targetUri, contentType, reltype, rid);
		return new XmlWriter(targetPart, this.getSaveOptions().getPrettyFormat(), this.getCompliance(), this.getCompatibilityLevel(), this.warningCallback);
	}

	final void pushWriter(XmlWriter other) {
		this.writerStack.push(this.writer);
		this.writer = other;
	}

	final void popWriter() {
		this.writer = this.writerStack.pop();
	}

	static void copyRelationships(PackagePart oldPart, HashMap<String, PackagePart> externalContent, PackagePart newPart, DocxWriter dc) throws Exception {
        for (Relationship node : oldPart.getRelationships()) {
            if (node.isExternal()) {
                newPart.getRelationships().addRelationshipWithId(node.getId(), node.getType(), node.getTarget(), node.isExternal());
                continue;
            }
            String newPath = newPart.resolveName(node);
            if (dc.context.getPackage().findPart(newPath) != null) {
                newPath = PathUtils.combine(newPath.substring(0, newPath.lastIndexOf('/') + 1), new StringBuilder().append(BinaryAttrValue.getValue().toString()).append(PathUtils.getExtension(newPath)).toString());
            }
            PackagePart contentPart = CollectionUtil.getOrNull(externalContent, node.getId());
            PackagePart newContentPart = new PackagePart(newPath, contentPart.getContentType());
            newContentPart.setStream(contentPart.getStream());
            dc.context.getPackage().getPartRegistry().register(newContentPart);
            String newId = PartStore.combinePath(newPart.getName(), newPath);
            newPart.getRelationships().addRelationshipWithId(node.getId(), node.getType(), newId, node.isExternal());
        }
	}

	final ObjectStack<String> getParagraphTags(Paragraph para) {
		ObjectStack<String> tags;
		if ((tags = CollectionUtil.getOrNull(this.paragraphTags, para)) == null) {
			tags = new ObjectStack<String>();
			this.paragraphTags.put(para, tags);
		}
		return tags;
	}

    private void writeDateField(SpecialChar specialChar) throws Exception {
		if (specialChar != null) {
            MessageFormatter.containsAny(specialChar.getText(), ControlChar.nonBreakingHyphen);
        }
        FillSource runProps = specialChar.getRunPr();
        FieldStart fs = new FieldStart(this.getDocument(), (PropertyCollection2)runProps.copy(), 31);
        this.visitFieldStart(fs);
        String pattern = NumberParser.getDatePattern();
        this.runWriter.writeInline(new Run(this.getDocument(), "date \\@ \"" + pattern + "\"", (PropertyCollection2)runProps.copy()));
		FieldSeparator fss = new FieldSeparator(this.getDocument(), (PropertyCollection2)specialChar.getRunPr().copy(), 31);
		this.visitFieldSeparator(fss);
		FieldEnd fe = new FieldEnd(this.getDocument(), (PropertyCollection2)runProps.copy(), 31, true);
		this.visitFieldEnd(fe);
	}

	private void writeDisplacedAttribute(DisplacementHolder displacementHolder) {
		int direction;
		if ((direction = displacementHolder.getDisplacedByCustomXml()) != 2) {
			this.writer.writeAttribute("w:displacedByCustomXml", MarkupRangeFormatter.formatNavigationDirection(direction));
		}
	}

	private void writeRangeElement(Node containerNode, String elemName) {
		this.writer.startElement(elemName);
		int id = this.mapIdentifier(((IdentifiedNode3)containerNode).getIdInternal());
		this.writer.writeIntAttribute("w:id", id);
		this.writeDisplacedAttribute((DisplacementHolder)containerNode);
		this.writer.endElementNamed(elemName);
	}

    final XmlWriter getCurrentWriter() {
		return this.writer;
	}

    final PackagePart getMainPart() {
		return this.mainPart;
	}
	
    final boolean isFieldOpen() {
		return this.fieldTracker.isNested();
	}

    @Override
	public final boolean isReadOnly() {
		return this.fieldTracker.hasFields();
	}

    final Section getCurrentSection() {
		return this.currentSection;
	}

	final PartStore getPackage() {
		return this.context.getPackage();
	}

    final OoxmlSaveOptions getSaveOptions() {
		return (OoxmlSaveOptions)this.context.getRequest().saveOptions;
	}

	final DocumentOptions getDocumentOptions() {
		return this.context.getDocumentOptions();
	}

	final CompatibilityFlags getResourceSet() {
		return this.context.getResourceSet();
	}
	
    protected final OoxmlSaver getContext() {
		return this.context;
	}

    final CountMap<Paragraph> getParagraphFlags() {
		return this.paragraphFlags;
	}
	
	final int getCompatibilityLevel() {
		Document doc;
		if ((doc = this.context.getDocument()).getCompliancePolicy() != null) {
			return doc.getCompliancePolicy().getVersion();
		}
		return 0;
	}

    private PresetTypeMap bookmarkIds = new PresetTypeMap(false);
	private ChangeSet commentIdMap = new ChangeSet();
	private ObjectStack<XmlWriter> writerStack = new ObjectStack<XmlWriter>();
    private XmlWriter writer;
	private PackagePart mainPart;
	private CommentsPartWriter commentWriter;
	private FootnoteWriter footnoteWriter;
	private FootnoteWriter endnoteWriter;
	private int idCounter;
	private Paragraph lastParagraph;
	private Section currentSection; 
	private int headerCount;
	private int footerCount;
	private FloatArrayMap<String> shapeNames;
	
	private CountMap<Paragraph> paragraphFlags = new CountMap<Paragraph>();
	private IWarningCallback warningCallback;
	private ObjectStack<Shape> shapeStack = new ObjectStack<Shape>();
	private HashMap<Paragraph, ObjectStack<String>> paragraphTags = new HashMap<Paragraph, ObjectStack<String>>();
}
