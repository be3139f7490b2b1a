package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.StringUtil;
import com.drarorel.tika.asp.words.internal.TempFileStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class DocumentWriter extends DocumentVisitor implements SaveOptionsWriter
{
	@Override
	public final SaveOutputParameters save(DocumentShapeState request)
		throws Exception
	{
		try
		{
			this.tempStore = new TempFileStorage(request.saveOptions.getTempFolder());
			this.request = request;
			this.document = request.document;
			initWriters();
			run();
			PackageKeyStream ps = buildStorage();
			ps.save(request.context);
		}
		finally
		{
			this.tempStore.cleanup();
		}

		return new SaveOutputParameters("application/msword");
	}

	private void warn(int source, String description)
	{
		if (getWarningCallback() != null)
		{
			WarningInfo info = new WarningInfo(source, WarningSource.DOC, description);
			getWarningCallback().warning(info);
		}
	}

	final void warnNotSupported(String description)
	{
		warn(16777216, description);
	}

	private void initWriters()
		throws Exception
	{
		this.wordDocStream = this.tempStore.createStream();
		this.wordDocWriter = new LittleEndianWriter(this.wordDocStream, Encodings.getUnicode());

		this.tableStream = this.tempStore.createStream();
		this.tableWriter = new LittleEndianWriter(this.tableStream, Encodings.getUnicode());

		this.dataStream = this.tempStore.createStream();
		this.dataWriter = new LittleEndianWriter(this.dataStream, Encodings.getUnicode());

		this.fontTable = new AuthorTable();

		this.document.getFontInfos().applyOptions(this.document.getDisplaySettings());

		this.fontManager = DocWriterState.create(EmbeddedFontCollector.collectDocumentFonts(this.document, getSaveOptions().getAllowEmbeddingPostScriptFonts()), this.fontTable, this.document.getThemeOrNull(), getWarningCallback());
		this.sectionWriter = new DocumentPropertyWriter(this.fontManager);
		this.paragraphWriter = new ParagraphWriter(this.fontManager);
		this.tableStyleWriter = new TableStyleWriter(this.fontManager);
		this.runWriter = new CharacterWriter(this.fontManager);

		this.textStream = new StoryPartList();
		this.paragraphBounds = new DrawingList();
		this.headerBounds = new BookmarkRangeList();
		this.footnoteRefs = new FootnoteTable(0);
		this.endnoteRefs = new FootnoteTable(1);

		this.commentWriter = new CommentTables(this.request);

		this.mainSubdocBounds = new HeaderFooterTable(0);
		this.headerSubdocBounds = new HeaderFooterTable(2);

		this.shapeWriter = new DocShapeWriter(this);
		this.shapeWriter.getShapeRangeWriter().setBackgroundShape(this.document.getBackgroundShape());

		this.fibWriter = new DocumentModel(getCompatFlags());
		this.fibWriter.fWhichTableStream = true;
	}

	private int getCompatFlags()
	{
		int compatFlags = 268;

		if (!this.document.getCompatibilityOptions().getDoNotUseIndentAsNumberingTabStop())
		{
			compatFlags = 274;
		}

		if (this.document.getStyles().getExtraData().getStyles().getCount() > 0)
		{
			for (Style style : this.document.getStyles())
			{
				if (style.getStyleIdentifier() != 65)
				{
					if ((style.isHeading()) && (!style.isQuickStyle()))
					{
						compatFlags = 274;
					}
				}
			}
		}

		return compatFlags;
	}

	private PackageKeyStream buildStorage() throws Exception
	{
		DocumentSettings settings = this.document.getDisplaySettings();

		switch (this.request.saveOptions.getSaveFormat())
		{
		case SaveFormat.DOC:
			this.fibWriter.fDot = false;
			break;
		case SaveFormat.DOT:
			this.fibWriter.fDot = true;
			break;
		default:
			throw new IllegalStateException("Unexpected save format.");
		}

		this.fibWriter.fReadOnly = settings.writeProtection.getReadOnlyRecommended();
		this.fibWriter.fReserved = (StringUtil2.isNotEmpty(settings.writeProtection.getPassword()));
		this.fibWriter.fHasPictures = true;

		this.fibWriter.writeFib(this.wordDocStream);
		writeFillFibLayout();

		NodeUtils.zeroFill(this.wordDocStream, 512);

		buildRunPlex();
		buildParagraphPlex();
		this.paragraphBounds.writeExtraData(this.wordDocWriter);
		writeTables();

		this.fibWriter.ccpText = ((int)this.wordDocStream.length());

		this.wordDocStream.seek(0L, 0);

		if (isEncrypted())
		{
			this.fibWriter.fEncrypted = true;
			this.fibWriter.fObfuscated = false;
			this.fibWriter.lKey = 52;
		}

		this.fibWriter.writeFib(this.wordDocStream);

		PackageKeyStream ps = new PackageKeyStream(classId);

		ps.getRoot().addStream("WordDocument", toMemoryStream(this.wordDocStream));
		ps.getRoot().addStream(this.fibWriter.getTableStreamName(), toMemoryStream(this.tableStream));

		if (this.dataStream.length() > 0L)
		{
			ps.getRoot().addStream("Data", toMemoryStream(this.dataStream));
		}

		if (isEncrypted())
		{
			this.encryptor.decryptStreams(ps, this.fibWriter.getTableStreamName());
		}

		if (this.document.getMemoryStream() != null)
		{
			ps.getRoot().addStream("\001CompObj", this.document.getMemoryStream());
		}

		if (this.document.hasMacros())
		{
			ps.getRoot().addStorage("Macros", this.document.getVbaProject().buildStorage());
		}

		if (this.request.objectPool.getCount() > 0)
		{
			ps.getRoot().addStorage("ObjectPool", this.request.objectPool);
		}

		CompoundFile hp = CustomXmlDataStore.buildDataStore(this.document.getCustomXmlParts());

		if (hp != null)
		{
			ps.getRoot().addStorage("MsoDataStore", hp);
		}

		DocumentPropertiesWriter zz = new DocumentPropertiesWriter(getWarningCallback());
		zz.write(this.document.getBuiltInDocumentProperties(), this.document.getCustomDocumentProperties(), ps.getRoot());

		return ps;
	}

	private void run() throws Exception
	{
		writeHeaderStory(this.document.getFootnoteSeparators().get(0));
		writeHeaderStory(this.document.getFootnoteSeparators().get(1));
		writeHeaderStory(this.document.getFootnoteSeparators().get(2));
		writeHeaderStory(this.document.getFootnoteSeparators().get(3));
		writeHeaderStory(this.document.getFootnoteSeparators().get(4));
		writeHeaderStory(this.document.getFootnoteSeparators().get(5));

		this.textStream.pushPart(0);

		for (Node node = this.document.getFirstChild(); node != null; node = node.getNextSibling())
		{
			writeSection((Section)node);
		}

		this.textStream.popPart();

		// Non-short-circuit: every story has to be written.
		if (writeFootnoteStories(0) | writeHeaderStories() | writeCommentStories() | writeFootnoteStories(1) | writeSubdocument(5) | writeSubdocument(6))
		{
			writeLastStoryParagraph();
		}

		this.textStream.updateRanges(2048);

		int totalLength = this.textStream.getTotalLength();
		this.paragraphBounds.add(totalLength);
		this.footnoteRefs.getFlagTable().add(totalLength);
		this.commentWriter.getReferenceTable().add(totalLength);

		int mainTextEnd = this.textStream.getPart(0).getLength() + 2;
		this.commentWriter.getRangeStartTable().add(mainTextEnd);
		this.commentWriter.getRangeEndTable().add(mainTextEnd);

		this.endnoteRefs.getFlagTable().add(totalLength);
		this.mainSubdocBounds.getHeaderTable().add(totalLength);
		this.mainSubdocBounds.getRangeTable().add(totalLength);
		this.headerSubdocBounds.getHeaderTable().add(this.headerBounds.getCount());
		this.headerSubdocBounds.getRangeTable().add(totalLength);
	}

	private void writeLastStoryParagraph() throws Exception
	{
		this.textStream.pushPart(6);

		Paragraph lastParagraph = this.document.getLastSection().getBody().getLastParagraph();
		Paragraph paragraph = new Paragraph(this.document, lastParagraph.getParagraphProperties(), lastParagraph.getParagraphBreakRunProperties());
		paragraph.accept(this);

		this.textStream.popPart();
	}

	private void writeSection(Section section) throws Exception
	{
		ExtData descriptor = new ExtData();
		descriptor.extra = this.sectionWriter.write(section.getSectionProperties());
		this.paragraphBounds.add(this.textStream.getCurrentLength(), descriptor);

		section.getBody().accept(this);

		writeHeaderStory(section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.HEADER_EVEN));
		writeHeaderStory(section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.HEADER_PRIMARY));
		writeHeaderStory(section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.FOOTER_EVEN));
		writeHeaderStory(section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.FOOTER_PRIMARY));
		writeHeaderStory(section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.HEADER_FIRST));
		writeHeaderStory(section.getHeadersFooters().getByHeaderFooterType(HeaderFooterType.FOOTER_FIRST));
	}

	private void writeHeaderStory(CompositeNode node) throws Exception
	{
		this.textStream.pushPart(2);
		this.headerBounds.add(this.textStream.getCurrentLength(), null);

		if (node != null)
		{
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			{
				child.accept(this);
			}

			if (node.hasChildNodes())
			{
				Paragraph paragraph = new Paragraph(this.document);
				paragraph.accept(this);
			}
		}

		this.textStream.popPart();
	}

	@Override
	public final int visitParagraphStart(Paragraph para) throws Exception
	{
		ParseFlags tableProps = defaultParaProps;

		if (this.textStream.getDepth() > 0)
		{
			tableProps = new ParseFlags();
			tableProps.tableDepth = this.textStream.getDepth();

			if (para.isEndOfCell() && this.textStream.getDepth() > 1)
			{
				tableProps.innerCellEnd = true;
			}
		}

		ParagraphAttrCollection attributes = (ParagraphAttrCollection)stripTableStyle(para.getParagraphProperties());
		boolean attrValue = (Boolean)para.fetchParaAttr(1560);
		ParagraphGrpprl grpprl = this.paragraphWriter.write(attributes, tableProps, attrValue);
		this.textStream.addField(grpprl);

		return 0;
	}

	@Override
	public final int visitParagraphEnd(Paragraph para) throws Exception
	{
		if (para.isEndOfDocument() && this.document.getLists().getPictureBulletCount() > 0 && getSaveOptions().getSavePictureBullet())
		{
			writePictureBullets();
		}

		appendText(getParagraphEndMark(para), (RunAttrCollection)stripTableStyle(para.getParagraphBreakRunProperties()), plainCharProps);
		return 0;
	}

	private void writePictureBullets() throws Exception
	{
		writeBookmarkStart(new BookmarkStart(this.document, "_PictureBullets"));

		for (int i = 0; i < this.document.getLists().getPictureBulletCount(); i++)
		{
			Shape shape = this.document.getLists().getPictureBullet(i);
			shape.getFont().setHidden(true);
			shape.accept(this);
		}

		writeBookmarkEnd(new BookmarkEnd(this.document, "_PictureBullets"));
	}

	private String getParagraphEndMark(Paragraph paragraph)
	{
		if (paragraph.isEndOfCell())
		{
			if (this.textStream.getDepth() > 1)
			{
				return ControlChar.PARAGRAPH_BREAK;
			}

			return ControlChar.CELL;
		}

		if (paragraph.isEndOfSection())
		{
			if (paragraph.getParentSection().isLastSection())
			{
				return ControlChar.PARAGRAPH_BREAK;
			}

			return ControlChar.SECTION_BREAK;
		}

		return ControlChar.PARAGRAPH_BREAK;
	}

	@Override
	public final int visitTableStart(Table table)
	{
		this.tableStack.push(new TableDescriptor(this.document, table));

		if (getCurrentTable().getNeedsRebuild() && table.getFirstRow().getRowProperties().getStyleIndex() != 11)
		{
			warn(65536,
				MessageFormatter.format("Table style 0x{0:x2} can not be preserved and will be converted to direct formatting.",
				Integer.valueOf(table.getFirstRow().getRowProperties().getStyleIndex())));
		}

		return 0;
	}

	@Override
	public final int visitTableEnd(Table table)
	{
		this.tableStack.pop();
		return 0;
	}

	@Override
	public final int visitRowStart(Row row)
	{
		this.textStream.beginGroup();
		return 0;
	}

	@Override
	public final int visitRowEnd(Row row) throws Exception
	{
		writeRowEnd(this.tableStyleWriter.writeRow(row, createRowEndProperties(), this.dataWriter, getCurrentTable()), row.getRowProperties());
		this.textStream.endGroup();
		return 0;
	}

	private ParagraphGrpprl createRowEndProperties() throws Exception
	{
		ParseFlags tableProps = new ParseFlags();
		tableProps.tableDepth = this.textStream.getDepth();

		if (this.textStream.getDepth() > 1)
		{
			tableProps.innerCellEnd = true;
			tableProps.innerRowEnd = true;
		}
		else
		{
			tableProps.rowEnd = true;
		}

		return this.paragraphWriter.write(new ParagraphAttrCollection(), tableProps, false);
	}

	private void writeRowEnd(ParagraphGrpprl grpprl, PropertyCollection rowAttributes) throws Exception
	{
		this.textStream.addField(grpprl);

		String mark = this.textStream.getDepth() == 1 ? ControlChar.CELL : ControlChar.PARAGRAPH_BREAK;
		RunAttrCollection props = new RunAttrCollection();

		if (rowAttributes.getHidden())
		{
			props.setHidden(BoolEx.TRUE);
		}

		rowAttributes.copyAttrTo(props, 14);
		rowAttributes.copyAttrTo(props, 12);
		appendText(mark, props, plainCharProps);
	}

	@Override
	public final int visitRun(Run run) throws Exception
	{
		if (run.isSpacerRun())
		{
			// Each symbol character is written separately with its own font.
			for (int i = 0; i < run.getText().length(); i++)
			{
				Theme theme = this.document.getThemeOrNull();
				FontRef fontReference = run.getRunProperties().getHighAnsiFont();
				String fontName = FontRef.resolveName(fontReference, theme);
				CharacterGrpprlBuffer symbolProps = CharacterGrpprlBuffer.createSymbol(run.getText().charAt(i), fontName);
				WordAttrCollection collection = stripTableStyle(run.getRunProperties());
				appendText(SpecialCharStrings.SYMBOL, (RunAttrCollection)collection.deepClone(), symbolProps);
			}
		}
		else
		{
			CharacterGrpprlBuffer charProps = plainCharProps;

			if (MessageFormatter.areEqual(run.getText(), FormField.DEFAULT_RESULT))
			{
				charProps = specialCharProps;
			}

			appendText(run.getText(), (RunAttrCollection)stripTableStyle(run.getRunProperties()), charProps);
		}

		return 0;
	}

	@Override
	public final int visitSpecialChar(SpecialChar specialChar) throws Exception
	{
		appendText(specialChar.getText(), specialChar.getRunProperties(), specialCharProps);
		return 0;
	}

	@Override
	public final int visitFormField(FormField formField) throws Exception
	{
		if (!FieldTypes.isFormFieldType(formField.getType()))
		{
			return 1;
		}

		CharacterGrpprlBuffer charProps = new CharacterGrpprlBuffer();
		charProps.special = true;
		charProps.nested = true;
		charProps.sequence = ((int)this.dataStream.position());

		this.fieldDepth += 1;
		appendText(formField.getText(), formField.getRunProperties(), charProps);
		this.fieldDepth -= 1;

		DocWriterHelper.writeFormFieldData(formField, this.dataWriter);
		return 0;
	}

	@Override
	public final int visitShapeStart(Shape shape) throws Exception
	{
		return this.shapeWriter.visitShapeStart(shape);
	}

	@Override
	public final int visitShapeEnd(Shape shape) throws Exception
	{
		return this.shapeWriter.visitShapeEnd(shape);
	}

	@Override
	public final int visitGroupShapeStart(GroupShape groupShape) throws Exception
	{
		return this.shapeWriter.visitGroupShapeStart(groupShape);
	}

	@Override
	public final int visitGroupShapeEnd(GroupShape groupShape)
	{
		return DocShapeWriter.getDefaultResult();
	}

	@Override
	public final int visitFootnoteStart(Footnote footnote) throws Exception
	{
		FootnoteTable footnoteTable = getFootnoteBounds(footnote.getFootnoteType());
		footnoteTable.setFlag(this.textStream.getCurrentLength(), footnote.isAuto());

		if (footnote.isAuto())
		{
			appendText(ControlChar.START_OF_TEXT, footnote.getRunProperties(), specialCharProps);
		}
		else
		{
			appendText(footnote.getReferenceMark(), footnote.getRunProperties(), plainCharProps);
		}

		this.textStream.pushPart(FootnoteTable.getSubdocument(footnote.getFootnoteType()));
		footnoteTable.clearRange(this.textStream.getCurrentLength());
		return 0;
	}

	@Override
	public final int visitFootnoteEnd(Footnote footnote)
	{
		this.textStream.popPart();
		return 0;
	}

	@Override
	public final int visitCommentStart(Comment comment) throws Exception
	{
		this.commentWriter.addComment(this.textStream.getCurrentLength(), comment);
		appendText(ControlChar.ENQUIRY, comment.getRunProperties(), specialCharProps);
		this.textStream.pushPart(3);
		this.commentWriter.addTextStart(this.textStream.getCurrentLength());
		return 0;
	}

	@Override
	public final int visitCommentEnd(Comment comment)
	{
		this.textStream.popPart();
		return 0;
	}

	@Override
	public final int visitCommentRangeStart(CommentRangeStart commentRangeStart)
	{
		this.commentWriter.addRangeStart(this.textStream.getCurrentLength(), commentRangeStart.getId());
		return 0;
	}

	@Override
	public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd)
	{
		this.commentWriter.addRangeEnd(this.textStream.getCurrentLength(), commentRangeEnd.getId());
		return 0;
	}

	@Override
	public final int visitFieldStart(FieldStart fieldStart) throws Exception
	{
		writeFieldStart(fieldStart.getFieldType(), fieldStart.getRunProperties());
		return 0;
	}

	@Override
	public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception
	{
		int fieldType = fieldSeparator.getFieldType();

		if (fieldType == 67)
		{
			this.inField = true;
		}

		Field field = NodeUtils.get(getFieldMap(), fieldSeparator);

		if (FieldUtils.isHyperlinkType(fieldType) && FieldUtils.insertsHyperlink(field))
		{
			writeFieldSeparatorEntry(fieldSeparator);
		}
		else if (field != null && field.getStart().getFieldData() != null && FieldTypes.supportsFieldData(fieldType))
		{
			writeFieldSeparatorData(fieldSeparator);
		}
		else if (fieldSeparator.getOleObject() != null)
		{
			writeObjectSeparator(fieldSeparator.getRunProperties(), fieldSeparator.getOleObject().getId());
		}
		else
		{
			writeFieldSeparator(fieldSeparator.getRunProperties());
		}

		return 0;
	}

	@Override
	public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception
	{
		if (fieldEnd.getFieldType() == 67)
		{
			this.inField = false;
		}

		writeFieldEnd(fieldEnd);
		return 0;
	}

	@Override
	public final int visitBookmarkStart(BookmarkStart node)
	{
		// The name is used internally for picture bullets.
		if (!"_PictureBullets".equals(node.getName()))
		{
			writeBookmarkStart(node);
		}
		else
		{
			warn(1, "Bookmark name _PictureBullets is reserved in DOC format, bookmark removed.");
		}

		return 0;
	}

	@Override
	public final int visitBookmarkEnd(BookmarkEnd node)
	{
		if (!"_PictureBullets".equals(node.getName()))
		{
			writeBookmarkEnd(node);
		}

		return 0;
	}

	@Override
	public final int visitSmartTagStart(SmartTag smartTag)
	{
		if (isSkippingTags())
		{
			return 0;
		}

		this.textStream.addSmartTagStart(smartTag);
		return 0;
	}

	@Override
	public final int visitSmartTagEnd(SmartTag smartTag)
	{
		if (isSkippingTags())
		{
			return 0;
		}

		this.textStream.addSmartTagEnd(smartTag);
		return 0;
	}

	@Override
	public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt)
	{
		warn(1, "Structured Document Tags feature is not supported in DOC.");
		return 0;
	}

	@Override
	public final int visitGlossaryDocumentStart(GlossaryDocument glossary)
	{
		warn(1, "Glossary Document feature is not supported in DOC.");
		return 0;
	}

	@Override
	public final int visitSubDocument(SubDocument subDocument)
	{
		this.textStream.addSubDocument(subDocument);
		return 0;
	}

	@Override
	public final int visitAbsolutePositionTab(AbsolutePositionTab tab) throws Exception
	{
		warn(65536, "Absolute position tabs are not supported in DOC, using regular tab character.");
		writeText(MessageFormatter.repeat('\t', 1), tab.getRunProperties());
		return 0;
	}

	@Override
	public final int visitEditableRangeStart(EditableRangeStart editableRangeStart)
	{
		this.textStream.addEditableRangeStart(editableRangeStart);
		return 0;
	}

	@Override
	public final int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd)
	{
		this.textStream.addEditableRangeEnd(editableRangeEnd);
		return 0;
	}

	private void writeFillFibLayout() throws Exception
	{
		this.fibWriter.cbMac = 2048;

		this.wordDocStream.seek(2048L, 0);

		this.fibWriter.ccpFtn = this.textStream.getPart(0).writeText(this.wordDocWriter);

		this.fibWriter.ccpHdd = this.textStream.getPart(1).writeText(this.wordDocWriter);

		this.fibWriter.ccpMcr = this.textStream.getPart(2).writeText(this.wordDocWriter);

		this.fibWriter.ccpEdn = this.textStream.getPart(3).writeText(this.wordDocWriter);

		this.fibWriter.ccpTxbx = this.textStream.getPart(4).writeText(this.wordDocWriter);

		this.fibWriter.ccpHdrTxbx = this.textStream.getPart(5).writeText(this.wordDocWriter);

		this.fibWriter.ccpReserved = this.textStream.getPart(6).writeText(this.wordDocWriter);

		if ((this.fibWriter.ccpHdd > 0) || (this.fibWriter.ccpMcr > 0) || (this.fibWriter.ccpEdn > 0) || (this.fibWriter.ccpTxbx > 0) || (this.fibWriter.ccpHdrTxbx > 0) || (this.fibWriter.ccpReserved > 0))
		{
			this.fibWriter.ccpReserved -= 1;
		}

		this.fibWriter.fcMac = ((int)this.wordDocStream.position());
	}

	private void writeTables() throws Exception
	{
		if (isEncrypted())
		{
			this.encryptor = new DocumentEncryption();
			this.encryptor.writeEncryptionInfo(this.tableWriter, getSaveOptions().getPassword());
		}

		this.fibWriter.docInfo.slot1U.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1V.first = this.fibWriter.docInfo.slot1U.first;

		StyleSheetWriter ym = new StyleSheetWriter(this.fontManager, this.document.getStyles());
		this.fibWriter.docInfo.slot1U.second = ym.writeStyleSheet(this.tableWriter);
		this.fibWriter.docInfo.slot1V.second = this.fibWriter.docInfo.slot1U.second;

		this.fibWriter.docInfo.slot1P.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1P.second = this.paragraphBounds.writeItems(this.tableWriter);

		this.fibWriter.docInfo.setLevel((int)this.tableStream.position());

		this.fibWriter.docInfo.headerTable.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.headerTable.second = this.headerBounds.writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot1J.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1J.second = this.runPlex.writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot1I.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1I.second = this.paragraphPlex.writeItems(this.tableWriter);

		this.footnoteRefs.write(this.fibWriter, this.tableWriter);
		this.endnoteRefs.write(this.fibWriter, this.tableWriter);
		this.commentWriter.write(this.fibWriter, this.tableWriter);

		this.fibWriter.docInfo.slot1F.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1F.second = this.textStream.getPart(0).getFields().writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot1E.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1E.second = this.textStream.getPart(2).getFields().writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot1D.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1D.second = this.textStream.getPart(1).getFields().writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot1C.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1C.second = this.textStream.getPart(3).getFields().writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot19.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot19.second = this.textStream.getPart(4).getFields().writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot10.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot10.second = this.textStream.getPart(5).getFields().writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot0Y.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot0Y.second = this.textStream.getPart(6).getFields().writeItems(this.tableWriter);

		this.fibWriter.docInfo.slot17.first = ((int)this.tableStream.position());
		boolean hasHeaders = this.fibWriter.ccpMcr > 0;
		this.fibWriter.docInfo.slot17.second = this.shapeWriter.getShapeRangeWriter().saveDrawing(this.tableWriter, this.wordDocWriter, hasHeaders, getSaveOptions());

		this.mainSubdocBounds.write(this.fibWriter, this.tableWriter);
		this.headerSubdocBounds.write(this.fibWriter, this.tableWriter);

		this.textStream.getBookmarks().write(this.fibWriter, this.tableWriter, this.textStream.getTotalLength());
		this.textStream.getSmartTags().write(this.fibWriter, this.tableWriter);
		this.textStream.getEditableRanges().write(this.fibWriter, this.tableWriter, this.textStream.getTotalLength());

		if (this.document.getRawBytes() != null)
		{
			this.fibWriter.docInfo.slot1v.first = ((int)this.tableStream.position());
			this.tableWriter.writeBytes(this.document.getRawBytes());
			this.fibWriter.docInfo.slot1v.second = this.document.getRawBytes().length;
		}

		if (this.document.getAuxBytes() != null)
		{
			this.fibWriter.supplementalInfo.seventhFlag.first = ((int)this.tableStream.position());
			this.tableWriter.writeBytes(this.document.getAuxBytes());
			this.fibWriter.supplementalInfo.seventhFlag.second = this.document.getAuxBytes().length;
		}

		DocListTablesWriter zco = new DocListTablesWriter(this.fontManager, this.document.getLists());
		zco.writeListTables(this.fibWriter, this.tableWriter);
		DocWriterHelper.writeFrameset(this.fibWriter, this.tableWriter, this.document.getCompatStateValue());

		DocWriterHelper.writeRevisionData(this.fibWriter, this.tableWriter, this.document.getRevisionOptions());

		if ((this.document.getRoutingSlip() != null) && (getSaveOptions().getSaveRoutingSlip()))
		{
			this.fibWriter.docInfo.slot0N.first = ((int)this.tableStream.position());
			this.fibWriter.docInfo.slot0N.second = this.document.getRoutingSlip().write(this.tableWriter, this.document.getDisplaySettings().routingSlipCodePage);
		}

		DocumentStructureWriter yk = new DocumentStructureWriter();
		this.fibWriter.docInfo.slot1x.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1x.second = yk.write(this.document, this.tableWriter);

		this.fibWriter.docInfo.slot0X.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot0X.second = PageRange.writeVariables(this.document, this.tableWriter);

		this.fibWriter.supplementalInfo.setBaseValue((int)this.tableStream.position());

		PieceTable w = new PieceTable();
		w.addPiece(new Piece(0, this.textStream.getTotalLength(), 2048, true));

		this.fibWriter.docInfo.slot1o.first = ((int)this.tableStream.position());
		w.write(this.tableWriter);
		this.fibWriter.docInfo.slot1o.second = (((int)this.tableStream.position()) - this.fibWriter.docInfo.slot1o.first);

		this.fibWriter.fComplex = false;
		this.fibWriter.quickSaveCount = 15;

		FontTableSerializer.writeFontTable(this.fontManager.fontInfos, this.fibWriter, this.tableWriter, this.wordDocWriter);
		this.fibWriter.docInfo.slot1q.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1q.second = ElementNamesWriter.write(this.document, this.tableWriter, getWarningCallback());

		this.fibWriter.revisionInfo.ninthCounter.first = ((int)this.tableStream.position());
		this.fibWriter.revisionInfo.ninthCounter.second = writeProtectionKey();

		this.fibWriter.docInfo.slot1p.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot1p.second = writeAssociatedStrings();

		this.fibWriter.docInfo.slot16.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot16.second = this.fontTable.write(this.tableWriter);

		FileNameTable ymr = new FileNameTable();

		MailMergeSettingsWriter zbg = new MailMergeSettingsWriter();
		zbg.write(this.document.getDisplaySettings().mailMergeSettings, this.fibWriter, ymr, this.tableWriter);

		this.textStream.getSubDocuments().saveSegment(this.fibWriter, ymr, this.tableWriter);
		this.fibWriter.docInfo.slot0L.first = ((int)this.tableStream.position());
		this.fibWriter.docInfo.slot0L.second = ymr.write(this.tableWriter, false);

		this.fibWriter.supplementalInfo.secondFlag.first = ((int)this.tableStream.position());
		this.fibWriter.supplementalInfo.secondFlag.second = emptySectionBytes.length;

		this.tableWriter.writeBytes(emptySectionBytes);

		writeTabStops();
	}

	private void writeTabStops() throws Exception
	{
		if (this.document.getDisplaySettings().tabStops.getCount() == 0)
		{
			return;
		}

		this.fibWriter.checkerInfo.sixthGroup.first = ((int)this.tableStream.position());
		this.fibWriter.checkerInfo.sixthGroup.second = (24 + 4 * this.document.getDisplaySettings().tabStops.getCount());

		this.tableWriter.writeInt(this.document.getDisplaySettings().tabStops.getCount());
		this.tableWriter.writeInt(4);
		this.tableWriter.writeInt(8);
		this.tableWriter.writeInt(229);
		this.tableWriter.writeInt(0);
		this.tableWriter.writeInt(0);

		for (int i = 0; i < this.document.getDisplaySettings().tabStops.getCount(); i++)
		{
			this.tableWriter.writeInt(this.document.getDisplaySettings().tabStops.get(i));
		}
	}

	private int writeProtectionKey() throws Exception
	{
		if (!StringUtil2.isNotEmpty(this.document.getDisplaySettings().encryptedKey))
		{
			return 0;
		}

		byte[] items = Encodings.getUnicode().getBytes(this.document.getDisplaySettings().encryptedKey);
		this.tableWriter.writeBytes(items);

		return items.length;
	}

	private int writeAssociatedStrings() throws Exception
	{
		ArrayList strings = new ArrayList();
		NodeUtils.addItem(strings, truncateString(""));

		DocumentSettings settings = this.document.getDisplaySettings();
		NodeUtils.addItem(strings, truncateString(settings.templatePath));
		NodeUtils.addItem(strings, truncateString(this.document.getBuiltInDocumentProperties().getTitle()));
		NodeUtils.addItem(strings, truncateString(this.document.getBuiltInDocumentProperties().getSubject()));
		NodeUtils.addItem(strings, truncateString(this.document.getBuiltInDocumentProperties().getKeywords()));
		NodeUtils.addItem(strings, truncateString(""));
		NodeUtils.addItem(strings, truncateString(this.document.getBuiltInDocumentProperties().getAuthor()));

		NodeUtils.addItem(strings, truncateString(this.document.getBuiltInDocumentProperties().getLastSavedBy()));
		NodeUtils.addItem(strings, truncateString(settings.mailMergeSettings.getDataSource()));
		NodeUtils.addItem(strings, truncateString(settings.mailMergeSettings.getHeaderSource()));

		for (int i = 0; i < 7; i++)
		{
			NodeUtils.addItem(strings, truncateString(""));
		}

		NodeUtils.addItem(strings, truncateString(settings.writeProtection.getPassword()));

		strings.size();
		return StringListRecord.writeList(this.tableWriter, strings);
	}

	private static String truncateString(String value)
	{
		if (value.length() > 255)
		{
			return "";
		}

		return value;
	}

	private void buildParagraphPlex() throws Exception
	{
		RecordPoolFactory yyu = new RecordPoolFactory();

		Iterator iterator = this.textStream.iterator();

		while (iterator.hasNext())
		{
			StoryPart ym = (StoryPart)iterator.next();
			NumberingList zul = ym.getFields();

			for (int i = 0; i < zul.getCount(); i++)
			{
				ParagraphGrpprl yyw = zul.get(i);

				if (ParagraphGrpprl.isOversized(yyw))
				{
					yyw = ParagraphGrpprl.encode(this.dataStream, yyw);
				}

				yyu.addRun(zul.getPositionAt(i), zul.getPositionAt(i + 1), yyw);
			}
		}

		this.paragraphPlex = yyu.writeTo(this.wordDocStream);
	}

	private void buildRunPlex() throws Exception
	{
		ListTableHandlerFactory yt = new ListTableHandlerFactory();

		int previousStart = 0;
		int previousEnd = 0;
		CharacterGrpprl previousRun = null;

		for (Iterator iterator = this.textStream.iterator(); iterator.hasNext(); )
		{
			StoryPart ym = (StoryPart)iterator.next();
			ElementList zuk = ym.getRevisions();

			for (int i = 0; i < zuk.getCount(); i++)
			{
				int start = zuk.getPositionAt(i);
				int end = zuk.getPositionAt(i + 1);
				CharacterGrpprl currentRun = zuk.get(i);

				if (previousRun == null)
				{
					previousStart = start;
					previousEnd = end;
					previousRun = currentRun;
				}
				else if (previousRun.contentEquals(currentRun))
				{
					if (previousEnd != start)
					{
						throw new IllegalStateException("Found a gap between file runs.");
					}

					previousEnd = end;
				}
				else
				{
					yt.addRun(previousStart, previousEnd, previousRun);
					previousStart = start;
					previousEnd = end;
					previousRun = currentRun;
				}
			}
		}

		if (previousRun != null)
		{
			yt.addRun(previousStart, previousEnd, previousRun);
		}

		this.runPlex = yt.writeTo(this.wordDocStream);
	}

	private boolean writeSubdocument(int partType) throws Exception
	{
		if (this.textStream.getPart(partType).getLength() > 0)
		{
			HeaderFooterTable zui = getSubdocBounds(partType);
			ObjectInfo yj = new ObjectInfo();
			yj.type = -1;
			zui.getRangeTable().add(this.textStream.getPart(partType).getLength(), yj);

			TriplePropertyRecord zq = new TriplePropertyRecord();
			zq.count = 65535;
			writeStory(partType, zui.getFooterTable(), zq);
			return true;
		}

		return false;
	}

	private boolean writeHeaderStories() throws Exception
	{
		return writeStory(2, this.headerBounds, null);
	}

	private boolean writeFootnoteStories(int footnoteType) throws Exception
	{
		return writeStory(FootnoteTable.getSubdocument(footnoteType), getFootnoteBounds(footnoteType).getRangeTable(), null);
	}

	private boolean writeCommentStories() throws Exception
	{
		return writeStory(3, this.commentWriter.getCommentItems(), null);
	}

	private boolean writeStory(int partType, RangeList target, ListEntry positionCount) throws Exception
	{
		if (this.textStream.getPart(partType).getLength() > 0)
		{
			this.textStream.pushPart(partType);

			target.add(this.textStream.getCurrentLength(), positionCount);

			Paragraph paragraph = new Paragraph(this.document);
			paragraph.accept(this);

			target.add(this.textStream.getCurrentLength() + 2);

			this.textStream.popPart();
			return true;
		}

		target.clear();
		return false;
	}

	final void writeText(String value, RunAttrCollection props) throws Exception
	{
		appendText(value, props, plainCharProps);
	}

	final void appendText(String value, RunAttrCollection props, CharacterGrpprlBuffer extraProps) throws Exception
	{
		if (MessageFormatter.areEqual(value, ""))
		{
			return;
		}

		int start = this.textStream.getCurrentLength();
		this.textStream.appendText(value);
		int end = this.textStream.getCurrentLength();

		if (props == null)
		{
			props = this.lastCharProps;
		}

		CharacterGrpprl run = this.runWriter.createWriter(props, extraProps, this.fieldDepth > 0);
		this.textStream.addRange(start, end, run);
		this.lastCharProps = props;
	}

	final void writeFieldStart(int value, RunAttrCollection props) throws Exception
	{
		if (FieldTypes.isSpecial(value))
		{
			this.fieldDepth += 1;
		}
		else
		{
			int charIndex = 19;

			if (value == 95)
			{
				charIndex = -109;
			}

			DescriptorEntry zu = new DescriptorEntry(charIndex & 0xFF, (byte)value & 0xFF);
			this.textStream.addNote(zu);
		}

		appendText(ControlChar.FIELD_START, props, specialCharProps);
	}

	final void writeFieldSeparator(RunAttrCollection runPropeties) throws Exception
	{
		writeFieldBegin(runPropeties, specialCharProps);
	}

	final void writeObjectSeparator(RunAttrCollection props, int type) throws Exception
	{
		CharacterGrpprlBuffer charProps = CharacterGrpprlBuffer.createStart();
		charProps.embedded = true;
		charProps.showCode = true;
		charProps.sequence = type;

		writeFieldBegin(props, charProps);
	}

	private void writeFieldSeparatorEntry(FieldSeparator separator) throws Exception
	{
		Field field = NodeUtils.get(getFieldMap(), separator);

		if (field != null)
		{
			writeFieldData(field, separator.getRunProperties());
		}

		writeFieldSeparator(separator.getRunProperties());
	}

	private void writeFieldSeparatorData(FieldSeparator separator) throws Exception
	{
		Field field = NodeUtils.get(getFieldMap(), separator);

		if (field != null)
		{
			writeFieldDataWithStart(field, separator.getRunProperties());
		}

		writeFieldSeparator(separator.getRunProperties());
	}

	private void writeFieldData(Field field, RunAttrCollection runProperties) throws Exception
	{
		CharacterGrpprlBuffer charProps = new CharacterGrpprlBuffer();
		charProps.special = true;
		charProps.nested = true;
		charProps.sequence = ((int)this.dataStream.position());

		this.fieldDepth += 1;
		appendText(Character.toString('\u0001'), runProperties, charProps);
		this.fieldDepth -= 1;

		long position = this.dataStream.position();

		// The block size is written as zero first and patched once the data is written.
		this.dataWriter.writeInt(0);
		this.dataWriter.writeShort((short)68);
		this.dataWriter.writeBytes(new byte[62]);
		FieldUtils.writeFieldData(this.dataWriter, field);

		long endPosition = this.dataStream.position();
		this.dataStream.setPosition(position);
		this.dataWriter.writeInt((int)(endPosition - position));
		this.dataStream.setPosition(endPosition);
	}

	private void writeFieldDataWithStart(Field field, RunAttrCollection runProperties) throws Exception
	{
		CharacterGrpprlBuffer charProps = new CharacterGrpprlBuffer();
		charProps.special = true;
		charProps.nested = true;
		charProps.sequence = ((int)this.dataStream.position());

		this.fieldDepth += 1;
		appendText(Character.toString('\u0001'), runProperties, charProps);
		this.fieldDepth -= 1;

		this.dataWriter.writeInt(field.getStart().getFieldData().length + 68);
		this.dataWriter.writeShort((short)68);
		this.dataWriter.writeBytes(new byte[62]);
		this.dataWriter.writeBytes(field.getStart().getFieldData());
	}

	private void writeFieldBegin(RunAttrCollection props, CharacterGrpprlBuffer charProps) throws Exception
	{
		DescriptorEntry zu = new DescriptorEntry(20, 255);
		this.textStream.addNote(zu);
		appendText(ControlChar.FIELD_SEPARATOR, props, charProps);
	}

	final void writeFieldEnd(int fieldType, RunAttrCollection props, boolean isFieldLocked)
		throws Exception
	{
		FieldEnd fieldEnd = new FieldEnd(this.document, props, fieldType, true);
		writeFieldEnd(fieldEnd);
	}

	private void writeFieldEnd(FieldEnd fieldEnd) throws Exception
	{
		if (!FieldTypes.isSpecial(fieldEnd.getFieldType()))
		{
			DescriptorEntry zu = new DescriptorEntry(21, 0);
			zu.setAutoFormat(fieldEnd.hasSeparator());

			if (fieldEnd.getFieldType() == 95)
			{
				zu.isLocked(true);
				zu.isDirty(true);
				zu.markVisited(true);
			}
			else
			{
				zu.isLocked(fieldEnd.isLocked());
				zu.isDirty(fieldEnd.isDirty());
			}

			this.textStream.addNote(zu);
		}

		appendText(ControlChar.FIELD_END, fieldEnd.getRunProperties(), specialCharProps);

		if (FieldTypes.isSpecial(fieldEnd.getFieldType()))
		{
			this.fieldDepth -= 1;
		}
	}

	final void addSubdocBoundary(ShapePosition headedRecord)
	{
		HeaderFooterTable zui = getSubdocBounds(this.textStream.getIndex());
		zui.getHeaderTable().add(this.textStream.getCurrentLength(), headedRecord);
	}

	final int addSubdocFlag(ObjectInfo info)
	{
		HeaderFooterTable zui = getSubdocBounds(this.textStream.getIndex());

		zui.getRangeTable().add(this.textStream.getCurrentLength(), info);
		// The 1-based number of the entry just added.
		return zui.getRangeTable().getCount();
	}

	final void addSubdocMarker(TriplePropertyRecord record)
	{
		HeaderFooterTable zui = getSubdocBounds(this.textStream.getIndex());
		zui.getFooterTable().add(this.textStream.getCurrentLength(), record);
	}

	final void beginRange(int partType)
	{
		this.textStream.pushPart(partType);
	}

	final void endRange()
	{
		this.textStream.popPart();
	}

	private HeaderFooterTable getSubdocBounds(int partType)
	{
		switch (partType)
		{
		case 0:
		case 5:
			return this.mainSubdocBounds;
		case 2:
		case 6:
			return this.headerSubdocBounds;
		default:
			throw new IllegalStateException("Unexpected subdocument type.");
		}
	}

	private FootnoteTable getFootnoteBounds(int footnoteType)
	{
		switch (footnoteType)
		{
		case 0:
			return this.footnoteRefs;
		case 1:
			return this.endnoteRefs;
		}

		throw new IllegalStateException("Unknown footnote type.");
	}

	private WordAttrCollection stripTableStyle(WordAttrCollection props)
	{
		if (getCurrentTable() == null)
		{
			return props;
		}

		if (getCurrentTable().getNeedsRebuild())
		{
			return props;
		}

		return props.getBaseCollection();
	}

	private void writeBookmarkStart(BookmarkStart bookmarkStart)
	{
		if (this.bookmarkCount < 16380)
		{
			this.textStream.addBookmark(bookmarkStart.getName(), bookmarkStart.getFlags());
		}
		else if (this.bookmarkCount == 16380)
		{
			warn(1, "Maximum bookmarks count supported by binary DOC file format is reached.");
		}

		this.bookmarkCount += 1;
	}

	private void writeBookmarkEnd(BookmarkEnd bookmarkEnd)
	{
		if (this.bookmarkCount > 16380)
		{
			return;
		}

		this.textStream.addBookmarkName(bookmarkEnd.getName());
	}

	final LittleEndianWriter getDataWriter()
	{
		return this.dataWriter;
	}

	final int getCurrentSubdoc()
	{
		return this.textStream.getIndex();
	}

	final Document getDocument()
	{
		return this.document;
	}

	final DocumentShapeState getRequest()
	{
		return this.request;
	}

	private IWarningCallback getWarningCallback()
	{
		return this.request.document.getWarningCallback();
	}

	private TableDescriptor getCurrentTable()
	{
		if (this.tableStack.size() > 0)
		{
			return this.tableStack.peek();
		}

		return null;
	}

	private boolean isEncrypted()
	{
		return StringUtil2.isNotEmpty(getSaveOptions().getPassword());
	}

	/**
	 * The compound file keeps its streams in memory; a scratch stream kept in a temporary file is
	 * copied into one, from its start.
	 */
	private static com.drarorel.tika.asp.words.internal.ByteBuffer2 toMemoryStream(InputSource stream) throws Exception
	{
		if (stream instanceof com.drarorel.tika.asp.words.internal.ByteBuffer2)
			return (com.drarorel.tika.asp.words.internal.ByteBuffer2) stream;
		stream.setPosition(0L);
		return new com.drarorel.tika.asp.words.internal.ByteBuffer2(NodeUtils.readAllBytes(stream));
	}

	private DocSaveOptions getSaveOptions()
	{
		return (DocSaveOptions)this.request.saveOptions;
	}

	final boolean isInField()
	{
		return this.inField;
	}

	private boolean isSkippingTags()
	{
		if (this.textStream.getIndex() == 2)
		{
			if (this.request.skipSubdocs)
			{
				return true;
			}
		}

		return false;
	}

	private Map<Node, Field> getFieldMap()
	{
		if (this.fieldMap == null)
		{
			this.fieldMap = new FieldNodeMapCollector(NodeType.FIELD_SEPARATOR);
			this.fieldMap.acceptNode(this.document);
		}

		return this.fieldMap.getNodeFieldMap();
	}

	private ObjectStack<TableDescriptor> tableStack = new ObjectStack<>();

	private DocumentShapeState request;

	private InputSource wordDocStream;

	private LittleEndianWriter wordDocWriter;

	private InputSource tableStream;

	private LittleEndianWriter tableWriter;

	private InputSource dataStream;

	private LittleEndianWriter dataWriter;

	private AuthorTable fontTable;
	private DocumentPropertyWriter sectionWriter;
	private ParagraphWriter paragraphWriter;
	private TableStyleWriter tableStyleWriter;
	private CharacterWriter runWriter;
	private StoryPartList textStream;
	private DrawingList paragraphBounds;
	private BookmarkRangeList headerBounds;
	private FootnoteTable footnoteRefs;
	private FootnoteTable endnoteRefs;
	private CommentTables commentWriter;
	private HeaderFooterTable mainSubdocBounds;
	private HeaderFooterTable headerSubdocBounds;
	private DocumentModel fibWriter;
	private RangeList runPlex;
	private RangeList paragraphPlex;
	private RunAttrCollection lastCharProps;
	private DocShapeWriter shapeWriter;
	private int fieldDepth;
	private static ClassId classId = new ClassId("00020906-0000-0000-C000-000000000046");
	private static CharacterGrpprlBuffer plainCharProps = new CharacterGrpprlBuffer();

	static CharacterGrpprlBuffer specialCharProps = CharacterGrpprlBuffer.createStart();
	private static ParseFlags defaultParaProps = new ParseFlags();

	private TempFileStorage tempStore;
	private DocWriterState fontManager;
	private DocumentEncryption encryptor;
	private Document document;
	private boolean inField;
	private FieldNodeMapCollector fieldMap;
	private int bookmarkCount;
	private static byte[] emptySectionBytes = { -1, -1, 1, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 1, 0, 0, 0, 0, 0, -1, -1, 0, 0, 2, 0, -1, -1, 0, 0, 0, 0, -1, -1, 0, 0, 2, 0, -1, -1, 0, 0, 0, 0 };
}
