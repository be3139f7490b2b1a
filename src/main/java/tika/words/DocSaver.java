package tika.words;

import tika.words.internal.BinaryAttrValue;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContentOptions;
import tika.words.internal.ContentSource;
import tika.words.internal.IndexSource;
import tika.words.internal.MessageFormatter;
import tika.words.internal.ObjectStack;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class DocSaver extends DocumentVisitor implements Saver {
    private Document document;
    private ShapeSaver context;

    @Override
    public final SaveOutputParameters save(ShapeSaver context) throws Exception {
        try {
            tempDir = new ContentOptions(context.saveOptions.getTempFolder());
            this.context = context;
            document = context.document;
            initWriters();
            run();
            OleNativeWriter storage;
            (storage = buildStorage()).writeTo(context.writer);
        } finally {
            tempDir.cleanup();
        }
        return new SaveOutputParameters("application/msword");
    }

    private void reportWarning(int type, String message) {
        if (getWarningCallback() != null) {
            getWarningCallback().warning(new WarningInfo(type, 10,
                    message));
        }
    }

    final void warnUnsupported(String feature) {
        reportWarning(16777216, feature);
    }

    private void initWriters() throws Exception {
        wordStream = tempDir.createStream();
        wordWriter = new StreamWriter(wordStream, TextEncoding.instance());
        tableStream = tempDir.createStream();
        tableWriter = new StreamWriter(tableStream, TextEncoding.instance());
        dataStream = tempDir.createStream();
        dataWriter = new StreamWriter(dataStream, TextEncoding.instance());
        fontTable = new NameTable();
        document.getFontInfos().setDefaultFont(document.getThemeHolder().defaultFont.getFontName());
        fontManager = ReaderContext.create(FontEmbeddingVisitor.prepareFonts(document, getSaveOptions().getAllowEmbeddingPostScriptFonts()), fontTable, document.getThemeData(),
                getWarningCallback());
        sectionWriter = new ShapePropertyWriter2(fontManager);
        paragraphWriter = new ParagraphWriter(fontManager);
        rowWriter = new TableStyleWriter(fontManager);
        characterWriter = new CharacterWriter(fontManager);
        docStructure = new StoryList();
        sectionTable = new ExtDataList();
        headerTable = new ParagraphRangeList();
        footnoteRefs = new FootnoteProps(0);
        endnoteRefs = new FootnoteProps(1);
        commentTable = new CommentTable(context);
        mainSubdoc = new SubDocumentParts(0);
        headerSubdoc = new SubDocumentParts(2);
        shapeHandler = new ShapeFieldVisitor(this);
        shapeHandler.getDrawingContent().setBackgroundShape(document.getBackgroundShape());
        fib = new FileInformationBlock(computeStyleFlags());
        fib.useTableStream = true;
    }

    private int computeStyleFlags() {
        int i = 268;
        if (!document.getCompatibilityOptions().getDoNotUseIndentAsNumberingTabStop()) {
            i = 274;
        }
        if (document.getStyles().getStyleSheet().getStyleList().getCount() > 0) {
            for (Style style : document.getStyles()) {
                Style style1;
                if ((style1 = style).getStyleIdentifier() != 65 && (style1.isHeading() && !style1.isQuickStyle())) {
                    i = 274;
                }
            }
        }
        return i;
    }

    private OleNativeWriter buildStorage() throws Exception {
        DocumentSettings settings;
        OleNativeWriter storage;
        settings = document.getThemeHolder();
        switch (context.saveOptions.getSaveFormat()) {
            case 10:
                fib.template = false;
                break;
            case 11:
                fib.template = true;
                break;
            default:
                throw new IllegalStateException("Unexpected save format.");
        }
        fib.readOnlyRecommended = settings.protection.getReadOnlyRecommended();
        fib.writeReserved = StringUtil.hasValue(settings.protection.getPassword());
        fib.hasPictures = true;
        fib.writeTo(wordStream);
        fillFib();
        CollectionUtil.padStream(wordStream, 512);
        buildTextRuns();
        buildCharFormatting();
        sectionTable.writeItems(wordWriter);
        writeTables();
        fib.ccpText = (int) wordStream.size();
        wordStream.seek(0L, 0);
        if (isEncrypted()) {
            fib.encrypted = true;
            fib.obfuscated = false;
            fib.encryptionKey = 52;
        }
        fib.writeTo(wordStream);
        (storage = new OleNativeWriter(wordClassId)).getRoot().addStream("WordDocument", wordStream);
        storage.getRoot().addStream(fib.getTableStreamName(), tableStream);
        if (dataStream.size() > 0L) {
            storage.getRoot().addStream("Data", dataStream);
        }
        if (isEncrypted()) {
            encryption.encrypt(storage, fib.getTableStreamName());
        }
        if (document.getMacroStream() != null) {
            storage.getRoot().addEntry("\u0001CompObj", document.getMacroStream());
        }
        if (document.hasMacros()) {
            storage.getRoot().addEntry("Macros", document.getVbaProject().getMacroSignature());
        }
        if (context.objectPool.getCount() > 0) {
            storage.getRoot().addEntry("ObjectPool", context.objectPool);
        }
        ContentSource dataStore;
        if ((dataStore = CustomXmlStore.buildDataStore(document.getCustomXmlParts())) != null) {
            storage.getRoot().addEntry("MsoDataStore", dataStore);
        }
        {
            DocumentPropertiesWriter propsWriter;
            (propsWriter = new DocumentPropertiesWriter(getWarningCallback()))
                    .write(document.getBuiltInDocumentProperties(), document.getCustomDocumentProperties(), storage.getRoot());
        }
        return storage;
    }

    private void run() throws Exception {
        writeStory(document.getContentControlHolder().getNodeByType(0));
        writeStory(document.getContentControlHolder().getNodeByType(1));
        writeStory(document.getContentControlHolder().getNodeByType(2));
        writeStory(document.getContentControlHolder().getNodeByType(3));
        writeStory(document.getContentControlHolder().getNodeByType(4));
        writeStory(document.getContentControlHolder().getNodeByType(5));
        docStructure.pushStory(0);
        for (Node firstChild = document.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling()) {
            writeSection((Section) firstChild);
        }
        docStructure.popStory();
        // Each flag also carries the flags computed before it.
        boolean hasFootnotes;
        boolean hasHeaders;
        boolean hasComments;
        boolean hasEndnotes;
        boolean hasTextboxes;
        boolean hasHeaderTextboxes;
        hasFootnotes = false;
        hasFootnotes |= writeFootnotes(0);
        hasHeaders = hasFootnotes | writeHeaders();
        hasComments = hasHeaders | writeComments();
        hasEndnotes = hasComments | writeFootnotes(1);
        hasTextboxes = hasEndnotes | writeSubdocument(5);
        hasHeaderTextboxes = hasTextboxes | writeSubdocument(6);
        if (hasHeaderTextboxes) {
            writeFinalParagraph();
        }
        docStructure.recalculate(2048);
        int mainLength = docStructure.getTotalLength();
        sectionTable.add(mainLength);
        footnoteRefs.getRefs().add(mainLength);
        commentTable.getCommentInfos().add(mainLength);
        int i = docStructure.getStory(0).getLength() + 2;
        commentTable.getCommentRefs().add(i);
        commentTable.getCommentNotes().add(i);
        endnoteRefs.getRefs().add(mainLength);
        mainSubdoc.getParagraphPart().add(mainLength);
        mainSubdoc.getObjectPart().add(mainLength);
        headerSubdoc.getParagraphPart().add(headerTable.getEndPosition());
        headerSubdoc.getObjectPart().add(mainLength);
    }

    private void writeFinalParagraph() throws Exception {
        {
            Paragraph paragraph;
            docStructure.pushStory(6);
            Paragraph lastParagraph = document.getLastSection().getBody().getLastParagraph();
            (paragraph = new Paragraph(document, lastParagraph.getParaAttrs(), lastParagraph.getMarkAttrs())).accept(this);
            docStructure.popStory();
        }
    }

    private void writeSection(Section section) throws Exception {
        SectionDescriptor record;
        (record = new SectionDescriptor()).extra = sectionWriter.wrapProperties(section.getSectionProps());
        sectionTable.addEntry(docStructure.getCurrentLength(), record);
        section.getBody().accept(this);
        writeStory(section.getHeadersFooters().getByHeaderFooterType(0));
        writeStory(section.getHeadersFooters().getByHeaderFooterType(1));
        writeStory(section.getHeadersFooters().getByHeaderFooterType(2));
        writeStory(section.getHeadersFooters().getByHeaderFooterType(3));
        writeStory(section.getHeadersFooters().getByHeaderFooterType(4));
        writeStory(section.getHeadersFooters().getByHeaderFooterType(5));
    }

    private void writeStory(CompositeNode node) throws Exception {
        docStructure.pushStory(2);
        headerTable.addEntry(docStructure.getCurrentLength(), null);
        if (node != null) {
            for (Node firstChild = node.getFirstChild(); firstChild != null; firstChild = firstChild.getNextSibling()) {
                firstChild.accept(this);
            }
            if (node.hasChildNodes()) {
                Paragraph paragraph;
                (paragraph = new Paragraph(document)).accept(this);
            }
        }
        docStructure.popStory();
    }

    @Override
    public final int visitParagraphStart(Paragraph para) throws Exception {
        ParagraphGrpprlBuffer paraFlags = defaultParaProps;
        if (docStructure.getNestingDepth() > 0) {
            (paraFlags = new ParagraphGrpprlBuffer()).depth = docStructure.getNestingDepth();
            if (para.isEndOfCell()) {
                if (docStructure.getNestingDepth() > 1) {
                    paraFlags.wasBreak = true;
                }
            }
        }
        FrameProperties paraAttrs = (FrameProperties) filterAttributes(para.getParaAttrs());
        boolean booleanValue = ((Boolean) para.fetchParaAttr(1560)).booleanValue();
        ParagraphGrpprl grpprl = paragraphWriter.writeParagraph(paraAttrs, paraFlags, booleanValue);
        docStructure.addAnnotation(grpprl);
        return 0;
    }

    @Override
    public final int visitParagraphEnd(Paragraph para) throws Exception {
        if (para.isEndOfDocument()) {
            if (document.getLists().getListCount() > 0) {
                if (getSaveOptions().getSavePictureBullet()) {
                    writePictureBullets();
                }
            }
        }
        writeTextRun(getParagraphMark(para), (RunProperties2) filterAttributes(para.getMarkAttrs()), plainCharProps);
        return 0;
    }

    private void writePictureBullets() throws Exception {
        writeBookmarkStart(new BookmarkStart(document, "_PictureBullets"));
        for (int i = 0; i < document.getLists().getListCount(); i++) {
            Shape shape;
            (shape = document.getLists().getListAt(i)).getFont().setHidden(true);
            shape.accept(this);
        }
        writeBookmarkEnd(new BookmarkEnd(document, "_PictureBullets"));
    }

    private String getParagraphMark(Paragraph paragraph) {
        if (paragraph.isEndOfCell()) {
            if (docStructure.getNestingDepth() > 1) {
                return ControlChar.PARAGRAPH_BREAK;
            }
            return ControlChar.CELL;
        } else {
            if (paragraph.isEndOfSection()) {
                if (paragraph.getParentSection().isLastChild()) {
                    return ControlChar.PARAGRAPH_BREAK;
                }
                return ControlChar.SECTION_BREAK;
            }
            return ControlChar.PARAGRAPH_BREAK;
        }
    }

    @Override
    public final int visitTableStart(Table table) {
        tableStack.push(new TableInfo(document, table));
        if (getCurrentTable().isCompatLayoutFlag()) {
            if (table.getFirstRow().getRowProps().getStyleId() != 11) {
                reportWarning(65536,
                        MessageFormatter.format("Table style 0x{0:x2} can not be preserved and will be converted to direct formatting.",
                        Integer.valueOf(table.getFirstRow().getRowProps().getStyleId())));
            }
        }
        return 0;
    }

    @Override
    public final int visitTableEnd(Table table) {
        tableStack.pop();
        return 0;
    }

    @Override
    public final int visitRowStart(Row row) {
        docStructure.enterGroup();
        return 0;
    }

    @Override
    public final int visitRowEnd(Row row) throws Exception {
        writeRowEnd(rowWriter.writeRow(row, createRowEndProps(), dataWriter, getCurrentTable()), row.getRowProps());
        docStructure.exitGroup();
        return 0;
    }

    private ParagraphGrpprl createRowEndProps() throws Exception {
        ParagraphGrpprlBuffer flags;
        (flags = new ParagraphGrpprlBuffer()).depth = docStructure.getNestingDepth();
        if (docStructure.getNestingDepth() > 1) {
            flags.wasBreak = true;
            flags.hasText = true;
        } else {
            flags.hasOpenTag = true;
        }
        return paragraphWriter.writeParagraph(new FrameProperties(), flags, false);
    }

    private void writeRowEnd(ParagraphGrpprl grpprl, RowProperties rowProps) throws Exception {
        docStructure.addAnnotation(grpprl);
        String mark = docStructure.getNestingDepth() == 1 ? ControlChar.CELL : ControlChar.PARAGRAPH_BREAK;
        RunProperties2 markProps = new RunProperties2();
        if (rowProps.getHidden()) {
            markProps.setFlag(BoolEx.INHERITED_NEGATED);
        }
        rowProps.applyProperty(markProps, 14);
        rowProps.applyProperty(markProps, 12);
        writeTextRun(mark, markProps, plainCharProps);
    }

    @Override
    public final int visitRun(Run run) throws Exception {
        if (run.isNbspRun()) {
            for (int i = 0; i < run.getText().length(); i++) {
                Theme theme = document.getThemeData();
                FontReference fontRef = run.getRunPr().getFontRef();
                Theme theme1 = theme;
                FontReference fontRef1 = fontRef;
                String s = FontReference.resolveName(fontRef, theme1);
                TextToken4 token = TextToken4.ofChar(run.getText().charAt(i), s);
                WordAttrCollection collection;
                writeTextRun(TextMarkers.MARK, (RunProperties2) (collection = filterAttributes(run.getRunPr())).toRunProperties(), token);
            }
        } else {
            TextToken4 charProps = plainCharProps;
            if (MessageFormatter.matches(run.getText(), FormField.FORM_FIELD_MARK)) {
                charProps = specialCharProps;
            }
            writeTextRun(run.getText(), (RunProperties2) filterAttributes(run.getRunPr()), charProps);
        }
        return 0;
    }

    @Override
    public final int visitSpecialChar(SpecialChar specialChar) throws Exception {
        writeTextRun(specialChar.getText(), specialChar.getRunPr(), specialCharProps);
        return 0;
    }

    @Override
    public final int visitFormField(FormField formField) throws Exception {
        if (!FieldTypes.isFormField(formField.getType())) {
            return 1;
        }
        TextToken4 token;
        (token = new TextToken4()).isSpecial = true;
        token.isFirst = true;
        token.kind = (int) dataStream.position();
        fieldDepth++;
        writeTextRun(formField.getText(), formField.getRunPr(), token);
        fieldDepth--;
        NodeUtils.writeFormField(formField, dataWriter);
        return 0;
    }

    @Override
    public final int visitShapeStart(Shape shape) throws Exception {
        return shapeHandler.visitShapeStart(shape);
    }

    @Override
    public final int visitShapeEnd(Shape shape) throws Exception {
        return shapeHandler.visitShapeEnd(shape);
    }

    @Override
    public final int visitGroupShapeStart(GroupShape groupShape) throws Exception {
        return shapeHandler.visitGroupShapeStart(groupShape);
    }

    @Override
    public final int visitGroupShapeEnd(GroupShape groupShape) {
        return ShapeFieldVisitor.zeroValue();
    }

    @Override
    public final int visitFootnoteStart(Footnote footnote) throws Exception {
        FootnoteProps notes;
        (notes = getNoteTable(footnote.getFootnoteType())).addNote(docStructure.getCurrentLength(), footnote.isAuto());
        if (footnote.isAuto()) {
            writeTextRun(ControlChar.startOfText, footnote.getRunPr(), specialCharProps);
        } else {
            writeTextRun(footnote.getReferenceMark(), footnote.getRunPr(), plainCharProps);
        }
        docStructure.pushStory(FootnoteProps.getNoteStride(footnote.getFootnoteType()));
        notes.removeNote(docStructure.getCurrentLength());
        return 0;
    }

    @Override
    public final int visitFootnoteEnd(Footnote footnote) {
        docStructure.popStory();
        return 0;
    }

    @Override
    public final int visitCommentStart(Comment comment) throws Exception {
        commentTable.addComment(docStructure.getCurrentLength(), comment);
        writeTextRun(ControlChar.enquiry, comment.getRunPr(), specialCharProps);
        docStructure.pushStory(3);
        commentTable.clearFlag(docStructure.getCurrentLength());
        return 0;
    }

    @Override
    public final int visitCommentEnd(Comment comment) {
        docStructure.popStory();
        return 0;
    }

    @Override
    public final int visitCommentRangeStart(CommentRangeStart commentRangeStart) {
        commentTable.addRef(docStructure.getCurrentLength(), commentRangeStart.getId());
        return 0;
    }

    @Override
    public final int visitCommentRangeEnd(CommentRangeEnd commentRangeEnd) {
        commentTable.mapId(docStructure.getCurrentLength(), commentRangeEnd.getId());
        return 0;
    }

    @Override
    public final int visitFieldStart(FieldStart fieldStart) throws Exception {
        writeSpecialChar(fieldStart.getFieldType(), fieldStart.getRunPr());
        return 0;
    }

    @Override
    public final int visitFieldSeparator(FieldSeparator fieldSeparator) throws Exception {
        int fieldType;
        if ((fieldType = fieldSeparator.getFieldType()) == 67) {
            inFieldCode = true;
        }
        Field field = CollectionUtil.lookupField(getFieldMap(), fieldSeparator);
        if (FieldHyperlinks.isHyperlinkFieldType(fieldType)) {
            if (FieldHyperlinks.insertsHyperlink(field)) {
                writeFieldWithResult(fieldSeparator);
                return 0;
            }
        }
        if (field != null) {
            if (field.getStart().getPendingData() != null) {
                if (FieldTypes.isPictureField(fieldType)) {
                    writeFieldWithPicture(fieldSeparator);
                } else if (fieldSeparator.getOleObject() != null) {
                    writeFieldSeparatorWithId(fieldSeparator.getRunPr(), fieldSeparator.getOleObject().getId());
                } else {
                    writeFieldSeparator(fieldSeparator.getRunPr());
                }
                return 0;
            }
        }
        if (fieldSeparator.getOleObject() != null) {
            writeFieldSeparatorWithId(fieldSeparator.getRunPr(), fieldSeparator.getOleObject().getId());
        } else {
            writeFieldSeparator(fieldSeparator.getRunPr());
        }
        return 0;
    }

    @Override
    public final int visitFieldEnd(FieldEnd fieldEnd) throws Exception {
        if (fieldEnd.getFieldType() == 67) {
            inFieldCode = false;
        }
        writeFieldEndRecord(fieldEnd);
        return 0;
    }

    @Override
    public final int visitBookmarkStart(BookmarkStart node) {
        if (!"_PictureBullets".equals(node.getName())) {
            writeBookmarkStart(node);
        } else {
            reportWarning(1, "Bookmark name _PictureBullets is reserved in DOC format, bookmark removed.");
        }
        return 0;
    }

    @Override
    public final int visitBookmarkEnd(BookmarkEnd node) {
        if (!"_PictureBullets".equals(node.getName())) {
            writeBookmarkEnd(node);
        }
        return 0;
    }

    @Override
    public final int visitSmartTagStart(SmartTag smartTag) {
        if (isSmartTagSkipped()) {
            return 0;
        }
        docStructure.addSmartTagStart(smartTag);
        return 0;
    }

    @Override
    public final int visitSmartTagEnd(SmartTag smartTag) {
        if (isSmartTagSkipped()) {
            return 0;
        }
        docStructure.addSmartTagEnd(smartTag);
        return 0;
    }

    @Override
    public final int visitStructuredDocumentTagStart(StructuredDocumentTag sdt) {
        reportWarning(1, "Structured Document Tags feature is not supported in DOC.");
        return 0;
    }

    @Override
    public final int visitGlossaryDocumentStart(GlossaryDocument glossary) {
        reportWarning(1, "Glossary Document feature is not supported in DOC.");
        return 0;
    }

    @Override
    public final int visitSubDocument(SubDocument subDocument) {
        docStructure.addSubDocument(subDocument);
        return 0;
    }

    @Override
    public final int visitAbsolutePositionTab(AbsolutePositionTab tab) throws Exception {
        reportWarning(65536, "Absolute position tabs are not supported in DOC, using regular tab character.");
        writeText(MessageFormatter.repeat('\t', 1), tab.getRunPr());
        return 0;
    }

    @Override
    public final int visitEditableRangeStart(EditableRangeStart editableRangeStart) {
        docStructure.addEditableRangeStart(editableRangeStart);
        return 0;
    }

    @Override
    public final int visitEditableRangeEnd(EditableRangeEnd editableRangeEnd) {
        docStructure.addEditableRangeEnd(editableRangeEnd);
        return 0;
    }

    private boolean isSmartTagSkipped() {
        DocSaver self = this;
        if (docStructure.getStoryType() == 2) {
            if (context.skipHeaderSmartTags) {
                return true;
            }
        }
        return false;
    }

    private void fillFib() throws Exception {
        fib.fibNextSize = 2048;
        wordStream.seek(2048L, 0);
        fib.ccpFtn = docStructure.getStory(0).writeText(wordWriter);
        fib.ccpHdd = docStructure.getStory(1).writeText(wordWriter);
        fib.ccpMcr = docStructure.getStory(2).writeText(wordWriter);
        fib.ccpEdn = docStructure.getStory(3).writeText(wordWriter);
        fib.ccpTxbx = docStructure.getStory(4).writeText(wordWriter);
        fib.ccpHdrTxbx = docStructure.getStory(5).writeText(wordWriter);
        fib.ccpReserved = docStructure.getStory(6).writeText(wordWriter);
        if (fib.ccpHdd > 0 || fib.ccpMcr > 0 || fib.ccpEdn > 0 || fib.ccpTxbx > 0
                || fib.ccpHdrTxbx > 0 || fib.ccpReserved > 0) {
            fib.ccpReserved--;
        }
        fib.fileSize = (int) wordStream.position();
    }

    private void writeTables() throws Exception {
        if (isEncrypted()) {
            encryption = new Decryptor();
            encryption.writePasswordVerifier(tableWriter, getSaveOptions().getPassword());
        }
        fib.documentOptions.styleSheet.first = (int) tableStream.position();
        fib.documentOptions.styleSheetCopy.first = fib.documentOptions.styleSheet.first;
        StyleSheetWriter styleSheetWriter = new StyleSheetWriter(fontManager, document.getStyles());
        fib.documentOptions.styleSheet.second = styleSheetWriter.write(tableWriter);
        fib.documentOptions.styleSheetCopy.second = fib.documentOptions.styleSheet.second;
        fib.documentOptions.listFormats.first = (int) tableStream.position();
        fib.documentOptions.listFormats.second = sectionTable.writePlcEntries(tableWriter);
        fib.documentOptions.setOffset((int) tableStream.position());
        fib.documentOptions.headers.first = (int) tableStream.position();
        fib.documentOptions.headers.second = headerTable.writePlcEntries(tableWriter);
        fib.documentOptions.characterRuns.first = (int) tableStream.position();
        fib.documentOptions.characterRuns.second = textRunPlc.writePlcEntries(tableWriter);
        fib.documentOptions.charFormats.first = (int) tableStream.position();
        fib.documentOptions.charFormats.second = charFormatPlc.writePlcEntries(tableWriter);
        footnoteRefs.write(fib, tableWriter);
        endnoteRefs.write(fib, tableWriter);
        commentTable.write(fib, tableWriter);
        fib.documentOptions.paragraphBins.first = (int) tableStream.position();
        fib.documentOptions.paragraphBins.second = docStructure.getStory(0).getObjects().write(tableWriter);
        fib.documentOptions.tableBins.first = (int) tableStream.position();
        fib.documentOptions.tableBins.second = docStructure.getStory(2).getObjects().write(tableWriter);
        fib.documentOptions.footnoteBins.first = (int) tableStream.position();
        fib.documentOptions.footnoteBins.second = docStructure.getStory(1).getObjects().write(tableWriter);
        fib.documentOptions.endnoteBins.first = (int) tableStream.position();
        fib.documentOptions.endnoteBins.second = docStructure.getStory(3).getObjects().write(tableWriter);
        fib.documentOptions.sectionBins.first = (int) tableStream.position();
        fib.documentOptions.sectionBins.second = docStructure.getStory(4).getObjects().write(tableWriter);
        fib.documentOptions.fieldBins.first = (int) tableStream.position();
        fib.documentOptions.fieldBins.second = docStructure.getStory(5).getObjects().write(tableWriter);
        fib.documentOptions.textboxBins.first = (int) tableStream.position();
        fib.documentOptions.textboxBins.second = docStructure.getStory(6).getObjects().write(tableWriter);
        fib.documentOptions.commentBins.first = (int) tableStream.position();
        boolean hasHeaders = fib.ccpMcr > 0;
        fib.documentOptions.commentBins.second = shapeHandler.getDrawingContent().writeShapeData(tableWriter, wordWriter, hasHeaders, getSaveOptions());
        mainSubdoc.write(fib, tableWriter);
        headerSubdoc.write(fib, tableWriter);
        docStructure.getSubdocRefs().write(fib, tableWriter, docStructure.getTotalLength());
        docStructure.getSectionRefs().write(fib, tableWriter);
        docStructure.getTextRefs().write(fib, tableWriter, docStructure.getTotalLength());
        if (document.getMacroData() != null) {
            fib.documentOptions.macroData.first = (int) tableStream.position();
            tableWriter.writeBytes(document.getMacroData());
            fib.documentOptions.macroData.second = document.getMacroData().length;
        }
        if (document.getMacroSignature() != null) {
            fib.extraInfo.macroSignature.first = (int) tableStream.position();
            tableWriter.writeBytes(document.getMacroSignature());
            fib.extraInfo.macroSignature.second = document.getMacroSignature().length;
        }
        ListWriter listWriter;
        (listWriter = new ListWriter(fontManager, document.getLists())).write(fib, tableWriter);
        NodeUtils.writeLists(fib, tableWriter, document.getLists(), document.getVbaSigner());
        NodeUtils.writeStyles(fib, tableWriter, document.getStyleCache());
        if (document.getStyleSheetRef() != null) {
            if (getSaveOptions().getSaveRoutingSlip()) {
                fib.documentOptions.routingSlip.first = (int) tableStream.position();
                fib.documentOptions.routingSlip.second = document.getStyleSheetRef().writeRoutingSlip(tableWriter, document.getThemeHolder().routingSlipRecipients);
            }
        }
        MacroDataWriter macroWriter;
        macroWriter = new MacroDataWriter();
        fib.documentOptions.macroDataBlock.first = (int) tableStream.position();
        fib.documentOptions.macroDataBlock.second = macroWriter.write(document, tableWriter);
        fib.documentOptions.variables.first = (int) tableStream.position();
        fib.documentOptions.variables.second = DocumentVariables.writeVariables(document, tableWriter);
        fib.extraInfo.setOffset((int) tableStream.position());
        PieceTable pieceTable;
        (pieceTable = new PieceTable()).addPiece(new PieceDescriptor(0, docStructure.getTotalLength(), 2048, true));
        fib.documentOptions.pieceTable.first = (int) tableStream.position();
        pieceTable.writeTo(tableWriter);
        fib.documentOptions.pieceTable.second = (int) tableStream.position() - fib.documentOptions.pieceTable.first;
        fib.complex = false;
        fib.quickSaveCount = 15;
        FontTableCodec.writeFonts(fontManager.fontInfos, fib, tableWriter, wordWriter);
        fib.documentOptions.fontTable.first = (int) tableStream.position();
        fib.documentOptions.fontTable.second = DocumentInfoWriter.write(document, tableWriter, getWarningCallback());
        fib.revisionData.customData.first = (int) tableStream.position();
        fib.revisionData.customData.second = writeCustomData();
        fib.documentOptions.summaryStrings.first = (int) tableStream.position();
        fib.documentOptions.summaryStrings.second = writeSummaryStrings();
        fib.documentOptions.authorTable.first = (int) tableStream.position();
        fib.documentOptions.authorTable.second = fontTable.resolveIndex(tableWriter);
        NamedEntryList namedEntries = new NamedEntryList();
        MailMergeWriter3 mailMergeWriter;
        (mailMergeWriter = new MailMergeWriter3()).writeMailMerge(document.getThemeHolder().mailMerge, fib, namedEntries, tableWriter);
        docStructure.getBookmarkTable().write(fib, namedEntries, tableWriter);
        fib.documentOptions.mailMerge.first = (int) tableStream.position();
        fib.documentOptions.mailMerge.second = namedEntries.writeEntries(tableWriter, false);
        fib.extraInfo.fixedBytes.first = (int) tableStream.position();
        fib.extraInfo.fixedBytes.second = fixedBytes.length;
        tableWriter.writeBytes(fixedBytes);
        writeTabInfo();
    }

    private void writeTabInfo() throws Exception {
        if (document.getThemeHolder().bulletIds.getCount() == 0) {
            return;
        }
        fib.toolData.tabInfo.first = (int) tableStream.position();
        fib.toolData.tabInfo.second = 24 + 4 * document.getThemeHolder().bulletIds.getCount();
        tableWriter.writeInt(document.getThemeHolder().bulletIds.getCount());
        tableWriter.writeInt(4);
        tableWriter.writeInt(8);
        tableWriter.writeInt(229);
        tableWriter.writeInt(0);
        tableWriter.writeInt(0);
        for (int i = 0; i < document.getThemeHolder().bulletIds.getCount(); i++) {
            tableWriter.writeInt(document.getThemeHolder().bulletIds.get(i));
        }
    }

    private int writeCustomData() throws Exception {
        if (!StringUtil.hasValue(document.getThemeHolder().encodedText)) {
            return 0;
        }
        byte[] bs = TextEncoding.instance().encode(document.getThemeHolder().encodedText);
        tableWriter.writeBytes(bs);
        return bs.length;
    }

    private int writeSummaryStrings() throws Exception {
        ArrayList<String> item;
        int i;
        item = new ArrayList<String>();
        CollectionUtil.addItem(item, truncateString(""));
        DocumentSettings settings;
        CollectionUtil.addItem(item, truncateString((settings = document.getThemeHolder()).company));
        CollectionUtil.addItem(item, truncateString(document.getBuiltInDocumentProperties().getTitle()));
        CollectionUtil.addItem(item, truncateString(document.getBuiltInDocumentProperties().getSubject()));
        CollectionUtil.addItem(item, truncateString(document.getBuiltInDocumentProperties().getKeywords()));
        CollectionUtil.addItem(item, truncateString(""));
        CollectionUtil.addItem(item, truncateString(document.getBuiltInDocumentProperties().getAuthor()));
        CollectionUtil.addItem(item, truncateString(document.getBuiltInDocumentProperties().getLastSavedBy()));
        CollectionUtil.addItem(item, truncateString(settings.mailMerge.getDataSource()));
        CollectionUtil.addItem(item, truncateString(settings.mailMerge.getHeaderSource()));
        for (i = 0; i < 7; i++) {
            CollectionUtil.addItem(item, truncateString(""));
        }
        CollectionUtil.addItem(item, truncateString(settings.protection.getPassword()));
        i = item.size();
        return StringListWriter.writeStringList(tableWriter, item);
    }

    private static String truncateString(String s) {
        if (s.length() > 255) {
            return "";
        }
        return s;
    }

    private void buildCharFormatting() throws Exception {
        PropertyStoreFactory storeFactory;
        storeFactory = new PropertyStoreFactory();
        for (Iterator iterator = docStructure.iterator(); iterator.hasNext();) {
            Story2 story;
            PropertyList2 revisionList = (story = (Story2)iterator.next()).getRevisions();
            for (int i = 0; i < revisionList.getCount(); i++) {
                ParagraphGrpprl grpprl;
                if (ParagraphGrpprl.isLarge(grpprl = revisionList.get(i))) {
                    grpprl = ParagraphGrpprl.encode(dataStream, grpprl);
                }
                storeFactory.add(revisionList.getPosition(i), revisionList.getPosition(i + 1), grpprl);
            }
        }
        charFormatPlc = storeFactory.build(wordStream);
    }

    private void buildTextRuns() throws Exception {
        ListWriterFactory listFactory;
        listFactory = new ListWriterFactory();
        int runStart = 0;
        int runEnd = 0;
        ByteArrayValue prevRun = null;
        for (Iterator iterator = docStructure.iterator(); iterator.hasNext();) {
            Story2 story;
            ListEntry runList = (story = (Story2)iterator.next()).getFields();
            for (int j = 0; j < runList.getCount(); j++) {
                int start;
                int end;
                ByteArrayValue run;
                start = runList.getPosition(j);
                end = runList.getPosition(j + 1);
                run = runList.get(j);
                if (prevRun == null) {
                    runStart = start;
                    runEnd = end;
                    prevRun = run;
                } else if (prevRun.sameAs(run)) {
                    if (runEnd != start) {
                        throw new IllegalStateException("Found a gap between file runs.");
                    }
                    runEnd = end;
                } else {
                    listFactory.add(runStart, runEnd, prevRun);
                    runStart = start;
                    runEnd = end;
                    prevRun = run;
                }
            }
        }
        if (prevRun != null) {
            listFactory.add(runStart, runEnd, prevRun);
        }
        textRunPlc = listFactory.build(wordStream);
    }

    private boolean writeSubdocument(int i) throws Exception {
        SubDocumentParts parts;
        FixedRecord record;
        if (docStructure.getStory(i).getLength() > 0) {
            parts = getSubdocTable(i);
            (record = new FixedRecord()).id = -1;
            parts.getObjectPart().addEntry(docStructure.getStory(i).getLength(), record);
            RecordTriple triple;
            (triple = new RecordTriple()).valueA = 65535;
            writeSubdocRange(i, parts.getSectionPart(), triple);
            return true;
        } else {
            return false;
        }
    }

    private boolean writeHeaders() throws Exception {
        return writeSubdocRange(2, headerTable, null);
    }

    private boolean writeFootnotes(int i) throws Exception {
        FootnoteProps notes;
        notes = getNoteTable(i);
        return writeSubdocRange(FootnoteProps.getNoteStride(i), notes.getTexts(), null);
    }

    private boolean writeComments() throws Exception {
        return writeSubdocRange(3, commentTable.getCommentFlags(), null);
    }

    private boolean writeSubdocRange(int storyType, IndexSource index, BodyWriter entry) throws Exception {
        Paragraph paragraph;
        if (docStructure.getStory(storyType).getLength() > 0) {
            docStructure.pushStory(storyType);
            index.addEntry(docStructure.getCurrentLength(), entry);
            (paragraph = new Paragraph(document)).accept(this);
            index.add(docStructure.getCurrentLength() + 2);
            docStructure.popStory();
            return true;
        } else {
            index.clear();
            return false;
        }
    }

    final void writeText(String s, RunProperties2 props) throws Exception {
        writeTextRun(s, props, plainCharProps);
    }

    final void writeTextRun(String s, RunProperties2 props, TextToken4 token) throws Exception {
        if (MessageFormatter.matches(s, "")) {
            return;
        }
        int startCp = docStructure.getCurrentLength();
        docStructure.appendText(s);
        int endCp = docStructure.getCurrentLength();
        if (props == null) {
            props = currentCharProps;
        }
        ByteArrayValue grpprl = characterWriter.convert(props, token, fieldDepth > 0);
        docStructure.addRangeProperty(startCp, endCp, grpprl);
        currentCharProps = props;
    }

    final void writeSpecialChar(int fieldType, RunProperties2 props) throws Exception {
        int op;
        PackedFlags flags;
        if (FieldTypes.isNested(fieldType)) {
            fieldDepth++;
        } else {
            op = 19;
            if (fieldType == 95) {
                op = -109;
            }
            flags = new PackedFlags(op & 0xff, (byte) fieldType & 0xff);
            docStructure.insertObject(flags);
        }
        writeTextRun(ControlChar.fieldStart, props, specialCharProps);
    }

    final void writeFieldSeparator(RunProperties2 props) throws Exception {
        writeFieldBeginChar(props, specialCharProps);
    }

    final void writeFieldSeparatorWithId(RunProperties2 props, int objectId) throws Exception {
        TextToken4 token;
        (token = TextToken4.ofEnd()).isFormatted = true;
        token.isLast = true;
        token.kind = objectId;
        writeFieldBeginChar(props, token);
    }

    private void writeFieldWithResult(FieldSeparator separator) throws Exception {
        Field field;
        if ((field = CollectionUtil.lookupField(getFieldMap(), separator)) != null) {
            writeFieldData(field, separator.getRunPr());
        }
        writeFieldSeparator(separator.getRunPr());
    }

    private void writeFieldWithPicture(FieldSeparator separator) throws Exception {
        Field field;
        if ((field = CollectionUtil.lookupField(getFieldMap(), separator)) != null) {
            writeFieldEmbedded(field, separator.getRunPr());
        }
        writeFieldSeparator(separator.getRunPr());
    }

    private void writeFieldData(Field field, RunProperties2 props) throws Exception {
        TextToken4 token;
        long endPos;
        (token = new TextToken4()).isSpecial = true;
        token.isFirst = true;
        token.kind = (int) dataStream.position();
        fieldDepth++;
        writeTextRun(Character.toString('\u0001'), props, token);
        fieldDepth--;
        long startPos = dataStream.position();
        dataWriter.writeInt(0);
        dataWriter.writeShort((short) 68);
        dataWriter.writeBytes(new byte[62]);
        FieldHyperlinks.writeFieldData(dataWriter, field);
        endPos = dataStream.position();
        dataStream.seekTo(startPos);
        // Go back and fill in the record length.
        dataWriter.writeInt((int) (endPos - startPos));
        dataStream.seekTo(endPos);
    }

    private void writeFieldEmbedded(Field field, RunProperties2 props) throws Exception {
        TextToken4 token;
        (token = new TextToken4()).isSpecial = true;
        token.isFirst = true;
        token.kind = (int) dataStream.position();
        fieldDepth++;
        writeTextRun(Character.toString('\u0001'), props, token);
        fieldDepth--;
        dataWriter.writeInt(field.getStart().getPendingData().length + 68);
        dataWriter.writeShort((short) 68);
        dataWriter.writeBytes(new byte[62]);
        dataWriter.writeBytes(field.getStart().getPendingData());
    }

    private void writeFieldBeginChar(RunProperties2 props, TextToken4 token) throws Exception {
        docStructure.insertObject(new PackedFlags(20, 255));
        writeTextRun(ControlChar.fieldSeparator, props, token);
    }

    final void writeFieldEndCode(int fieldType, RunProperties2 props, boolean flag) throws Exception {
        DocSaver self = this;
        writeFieldEndRecord(new FieldEnd(document, props, fieldType, true));
    }

    private void writeFieldEndRecord(FieldEnd end) throws Exception {
        PackedFlags flags;
        if (!FieldTypes.isNested(end.getFieldType())) {
            (flags = new PackedFlags(21, 0)).setBit7(end.hasSeparator());
            if (end.getFieldType() == 95) {
                flags.isLocked(true);
                flags.isDirty(true);
                flags.setBit3(true);
            } else {
                flags.isLocked(end.isLocked());
                flags.isDirty(end.isDirty());
            }
            docStructure.insertObject(flags);
        }
        writeTextRun(ControlChar.fieldEnd, end.getRunPr(), specialCharProps);
        if (FieldTypes.isNested(end.getFieldType())) {
            fieldDepth--;
        }
    }

    final void addMarker(ShapeWrapInfo wrapInfo) {
        SubDocumentParts parts;
        parts = getSubdocTable(docStructure.getStoryType());
        parts.getParagraphPart().addEntry(docStructure.getCurrentLength(), wrapInfo);
    }

    final int addParagraphEntry(FixedRecord record) {
        SubDocumentParts parts;
        parts = getSubdocTable(docStructure.getStoryType());
        return parts.getObjectPart().addEntry(docStructure.getCurrentLength(), record);
    }

    final void addFieldPosition(RecordTriple triple) {
        SubDocumentParts parts;
        parts = getSubdocTable(docStructure.getStoryType());
        parts.getSectionPart().addEntry(docStructure.getCurrentLength(), triple);
    }

    final void pushStructureLevel(int i) {
        docStructure.pushStory(i);
    }

    final void popStructureLevel() {
        docStructure.popStory();
    }

    private SubDocumentParts getSubdocTable(int i) {
        switch (i) {
            case 0:
                return mainSubdoc;
            case 2:
                return headerSubdoc;
            case 5:
                return mainSubdoc;
            case 6:
                return headerSubdoc;
            default:
                throw new IllegalStateException("Unexpected subdocument type.");
        }
    }

    private FootnoteProps getNoteTable(int i) {
        switch (i) {
            case 0:
                return footnoteRefs;
            case 1:
                return endnoteRefs;
            default:
                throw new IllegalStateException("Unknown footnote type.");
        }
    }

    private WordAttrCollection filterAttributes(WordAttrCollection collection) {
        if (getCurrentTable() == null) {
            return collection;
        }
        if (getCurrentTable().isCompatLayoutFlag()) {
            return collection;
        }
        return collection.getEffectiveCollection();
    }

    private void writeBookmarkStart(BookmarkStart start) {
        if (bookmarkCount < 16380) {
            docStructure.insertTextWithFlag(start.getName(), start.getColumnFlags());
        } else if (bookmarkCount == 16380) {
            reportWarning(1, "Maximum bookmarks count supported by binary DOC file format is reached.");
        }
        bookmarkCount++;
    }

    private void writeBookmarkEnd(BookmarkEnd end) {
        if (bookmarkCount <= 16380) {
            docStructure.appendPlainText(end.getName());
        }
    }

    final StreamWriter getDataWriter() {
        return dataWriter;
    }

    final int getStructureLevel() {
        return docStructure.getStoryType();
    }

    final Document getDocument() {
        return document;
    }

    final ShapeSaver getSaveContext() {
        return context;
    }

    private IWarningCallback getWarningCallback() {
        return context.document.getWarningCallback();
    }

    private TableInfo getCurrentTable() {
        ObjectStack<TableInfo> stack;
        if ((stack = tableStack).size() > 0) {
            return tableStack.peek();
        }
        return null;
    }

    private boolean isEncrypted() {
        return StringUtil.hasValue(getSaveOptions().getPassword());
    }

    private DocSaveOptions getSaveOptions() {
        return (DocSaveOptions) context.saveOptions;
    }

    final boolean isInField() {
        return inFieldCode;
    }

    private Map<Node, Field> getFieldMap() {
        if (fieldMapBuilder == null) {
            fieldMapBuilder = new FieldMapCollector(23);
            fieldMapBuilder.visitNode(document);
        }
        return fieldMapBuilder.getFieldMap();
    }

    private ObjectStack<TableInfo> tableStack = new ObjectStack<TableInfo>();
    private OutputSink wordStream;
    private StreamWriter wordWriter;
    private OutputSink tableStream;
    private StreamWriter tableWriter;
    private OutputSink dataStream;
    private StreamWriter dataWriter;
    private NameTable fontTable;
    private ShapePropertyWriter2 sectionWriter;
    private ParagraphWriter paragraphWriter;
    private TableStyleWriter rowWriter;
    private CharacterWriter characterWriter;
    private StoryList docStructure;
    private ExtDataList sectionTable;
    private ParagraphRangeList headerTable;
    private FootnoteProps footnoteRefs;
    private FootnoteProps endnoteRefs;
    private CommentTable commentTable;
    private SubDocumentParts mainSubdoc;
    private SubDocumentParts headerSubdoc;
    private FileInformationBlock fib;
    private PlcList textRunPlc;
    private PlcList charFormatPlc;
    private RunProperties2 currentCharProps;
    private ShapeFieldVisitor shapeHandler;
    private int fieldDepth;
    private static BinaryAttrValue wordClassId = new BinaryAttrValue("00020906-0000-0000-C000-000000000046");
    private static TextToken4 plainCharProps = new TextToken4();
    static TextToken4 specialCharProps = TextToken4.ofEnd();
    private static ParagraphGrpprlBuffer defaultParaProps = new ParagraphGrpprlBuffer();
    private ContentOptions tempDir;
    private ReaderContext fontManager;
    private Decryptor encryption;
    private boolean inFieldCode;
    private FieldMapCollector fieldMapBuilder;
    private int bookmarkCount;
    private static byte[] fixedBytes = {
            (byte) 0xFF, (byte) 0xFF, 1, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            (byte) 0xFF, (byte) 0xFF, 1, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, 0, 0, 2, 0,
            (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, 0, 0, 2, 0,
            (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0 };
}
