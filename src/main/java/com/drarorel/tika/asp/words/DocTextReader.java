package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.PositionMap;
import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Walks the text of a binary (.doc) document and sends it, with its formatting, to the output
 * writer of the loader: the reverse of what DocumentWriter writes.
 *
 * The text is found through the piece table (the CLX of the table stream): each piece maps a run
 * of character positions (CPs) to a file offset (FC) in the WordDocument stream, with 8-bit or
 * 16-bit characters. Paragraph and character properties are looked up by the FC of a character in
 * the formatting pages (PAPX/CHPX) the loader has read, sections by CP in the section table.
 *
 * The stories follow each other in the CP space in the FIB's order: main text, footnotes, headers,
 * comments, endnotes, text boxes, header text boxes (DocumentModel.getSubdocumentStart). The main
 * text is read section by section; each section is followed by its six header and footer stories
 * (PlcfHdd, after the six note separator stories). Footnotes, endnotes, comments and the text of
 * text boxes are read where their reference stands in the text.
 *
 * Events sent to the writer (see DocumentNodeBuilder): beginBlock = document start,
 * writeIndent/startRun = a separator story at document level, writeElement + flushBuffer = section
 * and body, startField = body end, writeSpacing/endField = header or footer, endBlock = section end,
 * endRun = paragraph start, writeText = run, writeRun = paragraph end, startTable/startRow,
 * endRow = cell start, endCell, setTrack(row properties) = row end, endTable, and
 * setTrack(true) = document end.
 */
final class DocTextReader
{
    /** Paragraph end mark. */
    private static final char PARAGRAPH_MARK = '\r';
    /** Cell end (or row end) mark of a table at depth 1. */
    private static final char CELL_MARK = '\u0007';
    /** Section break; inside a paragraph the same character is a page break. */
    private static final char SECTION_MARK = '\u000c';
    private static final char FIELD_START = '\u0013';
    private static final char FIELD_SEPARATOR = '\u0014';
    private static final char FIELD_END = '\u0015';
    /** Special character of an inline picture or of field data. */
    private static final char PICTURE = '\u0001';
    /** Special character of an automatically numbered note reference. */
    private static final char AUTO_NOTE = '\u0002';
    /** Special character of a comment reference. */
    private static final char COMMENT_REFERENCE = '\u0005';
    /** Special character of a drawn object anchor (a floating shape). */
    private static final char DRAWN_OBJECT = '\u0008';

    /** Subdocument numbers, as DocumentModel.getSubdocumentStart takes them. */
    private static final int MAIN = 0;
    private static final int FOOTNOTES = 1;
    private static final int HEADERS = 2;
    private static final int COMMENTS = 3;
    private static final int ENDNOTES = 4;
    private static final int TEXTBOXES = 5;
    private static final int HEADER_TEXTBOXES = 6;

    /** Header and footer stories per section in PlcfHdd, and the separator stories before them. */
    private static final int STORIES_PER_SECTION = 6;

    DocTextReader(RecordTarget target)
    {
        this.target = target;
    }

    /**
     * Reads the whole text of the document: the note separators, then each section with its body
     * and its headers and footers.
     */
    final void processText() throws Exception
    {
        this.fib = this.target.getFib();
        this.writer = this.target.getWriter();
        this.pieces = this.target.getFontTable();
        this.wordStream = this.target.getWordDocumentStream();

        initDispatchers();
        initNotes();
        initComments();
        initCommentRanges();
        initGlossary();

        this.writer.beginBlock();

        readSeparators();

        int textEnd = this.fib.getSubdocumentStart(FOOTNOTES, 0);
        DrawingList sections = this.target.getStyleSheet();
        int sectionCount = sections.getCount();
        if (sectionCount == 0)
        {
            readSection(0, 0, textEnd);
        }
        else
        {
            for (int i = 0; i < sectionCount; i++)
            {
                int start = sections.getPositionAt(i);
                int end = i + 1 < sections.getPositionCount() ? sections.getPositionAt(i + 1) : textEnd;
                end = Math.min(end, textEnd);
                // The last section takes whatever main text the section table leaves.
                if (i == sectionCount - 1)
                {
                    end = textEnd;
                }
                if (end <= start)
                {
                    continue;
                }
                readSection(i, start, end);
            }
        }

        this.writer.setTrack(true);
    }

    // ---- Sections and their stories ----

    private void readSection(int sectionIndex, int start, int end) throws Exception
    {
        SectionFormat format = this.target.getParagraphFormat(start);
        if (format == null)
        {
            format = new SectionFormat();
        }

        this.writer.writeElement(format);
        this.writer.flushBuffer();
        readStory(MAIN, start, end);
        if (end == this.fib.getSubdocumentStart(FOOTNOTES, 0))
        {
            // What ends with the main text (a bookmark around all of it) stands after its last
            // character.
            dispatchAt(end);
        }
        this.writer.startField();

        for (int type = 0; type < STORIES_PER_SECTION; type++)
        {
            TextSpan span = this.target.getListTable().getRange(STORIES_PER_SECTION + sectionIndex * STORIES_PER_SECTION + type);
            if (span == null || span.getLength() <= 0)
            {
                continue;
            }

            int base = this.fib.getSubdocumentStart(HEADERS, 0);
            this.writer.writeSpacing(type);
            readStory(HEADERS, base + span.getStart(), base + span.getEnd());
            this.writer.endField();
        }

        this.writer.endBlock();
    }

    /**
     * The first six header stories are the footnote and endnote separators and continuation
     * notices; they are read at document level.
     */
    private void readSeparators() throws Exception
    {
        int base = this.fib.getSubdocumentStart(HEADERS, 0);
        for (int type = 0; type < STORIES_PER_SECTION; type++)
        {
            TextSpan span = this.target.getListTable().getRange(type);
            if (span == null || span.getLength() <= 0)
            {
                continue;
            }

            this.writer.writeIndent(type);
            readStory(HEADERS, base + span.getStart(), base + span.getEnd());
            this.writer.startRun();
        }
    }

    /**
     * Reads the paragraphs of the story sdt between the CPs start and end (document-wide CPs).
     * Tables opened in the story are closed at its end.
     */
    private void readStory(int sdt, int start, int end) throws Exception
    {
        int savedSdt = this.sdt;
        this.sdt = sdt;
        TableState tables = new TableState();

        seekDispatchers(start);

        int cp = start;
        while (cp < end)
        {
            int mark = findParagraphEnd(cp, end);
            readParagraph(tables, cp, mark);
            cp = mark + 1;
        }

        closeTables(tables, 0);
        this.sdt = savedSdt;
    }

    /**
     * The CP of the mark that ends the paragraph starting at cp: a paragraph mark, a cell mark,
     * or a section break that is the last character of the range. Text without a mark ends at
     * the last character of the range.
     */
    private int findParagraphEnd(int cp, int end) throws Exception
    {
        for (int i = cp; i < end; i++)
        {
            char c = charAt(i);
            if (c == PARAGRAPH_MARK || c == CELL_MARK || (c == SECTION_MARK && i == end - 1))
            {
                return i;
            }
        }
        return end - 1;
    }

    // ---- Paragraphs and tables ----

    private void readParagraph(TableState tables, int start, int mark) throws Exception
    {
        Piece piece = pieceAt(mark);
        int fcMark = fcOf(piece, mark);
        ParagraphState state = this.target.readParagraphState(fcMark, piece.getModifier());
        ParseFlags flags = state.getMarkState();
        int depth = Math.max(0, flags.tableDepth);

        setDepth(tables, depth);

        boolean rowEnd = depth == 1 ? flags.rowEnd : depth > 1 && flags.innerRowEnd;
        if (rowEnd)
        {
            // The mark of a row end carries the row's properties and no text of its own.
            for (int cp = start; cp <= mark; cp++)
            {
                dispatchAt(cp);
            }

            if (tables.cellOpen[depth])
            {
                this.writer.endCell();
                tables.cellOpen[depth] = false;
            }
            if (!tables.rowOpen[depth])
            {
                this.writer.startRow();
            }

            PropertyCollection rowProperties = state.getRowProperties();
            this.writer.setTrack(rowProperties != null ? rowProperties : new PropertyCollection());
            tables.rowOpen[depth] = false;
            return;
        }

        if (depth > 0)
        {
            openCell(tables, depth);
        }

        this.writer.endRun();
        if (this.sdt == MAIN)
        {
            startGlossaryEntries(mark);
        }
        readRuns(start, mark);
        dispatchAt(mark);

        Ref<RunAttrCollection> markProperties = new Ref<RunAttrCollection>(null);
        Ref<CharacterGrpprlBuffer> markState = new Ref<CharacterGrpprlBuffer>(null);
        this.target.readCharacterProps(fcMark, piece.getModifier(), markProperties, markState);
        this.writer.writeRun(state.getParagraphProperties(), markProperties.get());

        boolean cellEnd = depth == 1 ? charAt(mark) == CELL_MARK : depth > 1 && flags.innerCellEnd;
        if (cellEnd)
        {
            this.writer.endCell();
            tables.cellOpen[depth] = false;
        }
    }

    /** Opens (or closes) tables until depth tables are open. */
    private void setDepth(TableState tables, int depth) throws Exception
    {
        closeTables(tables, depth);

        while (tables.depth < depth)
        {
            int level = tables.depth + 1;
            tables.ensure(level);
            if (level > 1)
            {
                // A nested table stands in a cell of the table around it.
                openCell(tables, level - 1);
            }

            this.writer.startTable();
            tables.depth = level;
            tables.rowOpen[level] = false;
            tables.cellOpen[level] = false;
        }
    }

    /** Starts a row and a cell at level unless they are open already. */
    private void openCell(TableState tables, int level)
    {
        tables.ensure(level);
        if (!tables.rowOpen[level])
        {
            this.writer.startRow();
            tables.rowOpen[level] = true;
        }
        if (!tables.cellOpen[level])
        {
            this.writer.endRow();
            tables.cellOpen[level] = true;
        }
    }

    /**
     * Closes the tables deeper than depth. A row left without its row end mark gets no properties,
     * so the writer drops it.
     */
    private void closeTables(TableState tables, int depth) throws Exception
    {
        while (tables.depth > depth)
        {
            int level = tables.depth;
            if (tables.cellOpen[level])
            {
                this.writer.endCell();
                tables.cellOpen[level] = false;
            }
            if (tables.rowOpen[level])
            {
                this.writer.setTrack(new PropertyCollection());
                tables.rowOpen[level] = false;
            }
            this.writer.endTable();
            tables.depth--;
        }
    }

    // ---- Runs and special characters ----

    /**
     * Sends the text between start and mark (the mark excluded) as runs. A run ends where the
     * character properties change (a CHPX or piece boundary) and before anything else the writer
     * is given.
     */
    private void readRuns(int start, int mark) throws Exception
    {
        StringBuilder text = new StringBuilder();
        RunAttrCollection props = null;
        CharacterGrpprlBuffer charState = null;
        Piece propsPiece = null;
        int propsStartFc = 0;
        int propsEndFc = 0;

        for (int cp = start; cp < mark; cp++)
        {
            if (hasDispatchAt(cp))
            {
                props = flushText(text, props);
                dispatchAt(cp);
            }

            Piece piece = pieceAt(cp);
            int fc = fcOf(piece, cp);
            if (piece != propsPiece || fc < propsStartFc || fc >= propsEndFc || props == null)
            {
                props = flushText(text, props);
                Ref<RunAttrCollection> runProperties = new Ref<RunAttrCollection>(null);
                Ref<CharacterGrpprlBuffer> runState = new Ref<CharacterGrpprlBuffer>(null);
                propsEndFc = this.target.readCharacterProps(fc, piece.getModifier(), runProperties, runState);
                propsStartFc = fc;
                propsPiece = piece;
                props = runProperties.get();
                charState = runState.get();
            }

            char c = charAt(cp);

            if (this.sdt == MAIN && this.noteRefs.containsKey(cp))
            {
                props = flushText(text, props);
                readNote(cp, c, charState, props);
                props = copy(props);
                continue;
            }

            if (this.sdt == MAIN && c == COMMENT_REFERENCE && this.commentRefs.containsKey(cp))
            {
                props = flushText(text, props);
                readComment(this.commentRefs.get(cp), props);
                seekDispatchers(cp + 1);
                props = copy(props);
                continue;
            }

            switch (c)
            {
                case FIELD_START:
                    props = flushText(text, props);
                    startField(cp, props);
                    props = copy(props);
                    continue;
                case FIELD_SEPARATOR:
                    props = flushText(text, props);
                    separateField(props, charState);
                    props = copy(props);
                    continue;
                case FIELD_END:
                    props = flushText(text, props);
                    endField(cp, props);
                    props = copy(props);
                    continue;
                default:
                    break;
            }

            if (charState != null && charState.special)
            {
                props = flushText(text, props);
                readSpecialChar(cp, c, charState, props);
                props = copy(props);
                continue;
            }

            text.append(c);
        }

        flushText(text, props);
    }

    /**
     * Writes the text collected so far as one run and returns the properties to use for what
     * follows: a copy, as every node keeps its own properties.
     */
    private RunAttrCollection flushText(StringBuilder text, RunAttrCollection props)
    {
        if (text.length() == 0 || props == null)
        {
            return props;
        }

        this.writer.writeText(text.toString(), props);
        text.setLength(0);
        return copy(props);
    }

    private static RunAttrCollection copy(RunAttrCollection props)
    {
        return props == null ? null : (RunAttrCollection) props.deepClone();
    }

    private void readSpecialChar(int cp, char c, CharacterGrpprlBuffer charState, RunAttrCollection props) throws Exception
    {
        switch (c)
        {
            case PICTURE:
                readPictureOrData(charState, props);
                return;
            case DRAWN_OBJECT:
                readDrawnObject(cp);
                return;
            default:
                break;
        }

        if (charState.text != null && charState.fieldChar != 0)
        {
            // A symbol character (sprmCSymbol): the character, in the symbol's font.
            props.setName(charState.text);
            this.writer.writeText(String.valueOf(charState.fieldChar), props);
            return;
        }

        this.writer.writeChar(c, props);
    }

    /**
     * The 0x01 special character: inside a field with field data (sprmCFData) it points at the
     * data in the Data stream (form field data for form fields); otherwise it is an inline
     * picture whose PICF stands at sprmCPicLocation.
     */
    private void readPictureOrData(CharacterGrpprlBuffer charState, RunAttrCollection props) throws Exception
    {
        if (charState.nested && !this.fieldTypes.isEmpty())
        {
            byte[] data = readFieldData(charState.sequence);
            if (data == null)
            {
                return;
            }

            if (FieldTypes.isFormFieldType(this.fieldTypes.peek()))
            {
                this.writer.writeSymbol(NodeUtils.parseFormFieldData(data), props);
            }
            else
            {
                this.writer.writeBinary(data);
            }
            return;
        }

        if (charState.sequence == -1)
        {
            this.writer.writeChar(PICTURE, props);
            return;
        }

        Shape shape = this.target.readShape(charState.sequence);
        if (shape != null)
        {
            markPictureBullet(shape);
            this.writer.writeShape(shape);
        }
    }

    /**
     * Reads the block at offset in the Data stream, as DocumentWriter writes field data: its length
     * (the header included), the header size, the rest of the header, then the data.
     */
    private byte[] readFieldData(int offset) throws Exception
    {
        BinaryReader data = this.target.getDataStream();
        if (data == null || offset < 0 || offset + 6 > data.getBaseStream().length())
        {
            return null;
        }

        data.getBaseStream().seek(offset, 0);
        int length = data.readInt32();
        int headerSize = data.readUInt16() & 0xFFFF;
        int dataLength = length - headerSize;
        if (headerSize < 6 || dataLength < 0 || offset + (long) length > data.getBaseStream().length())
        {
            return null;
        }

        data.getBaseStream().seek(offset + headerSize, 0);
        return data.readBytes(dataLength);
    }

    /**
     * The 0x08 special character: a floating shape anchored here (its FSPA in PlcSpaMom or
     * PlcSpaHdr), with the text of its text box when it has one.
     */
    private void readDrawnObject(int cp) throws Exception
    {
        boolean header = this.sdt == HEADERS || this.sdt == HEADER_TEXTBOXES;
        HeaderFooterTable anchors = this.target.getStory(header ? 2 : 0);
        int storySdt = header ? HEADERS : MAIN;
        ShapePosition position = anchors.findHeader(cp - this.fib.getSubdocumentStart(storySdt, 0));
        if (position == null)
        {
            return;
        }

        ShapeBase shape = this.target.getShape(position.shapeId, header ? 1 : 0);
        if (shape == null)
        {
            return;
        }

        position.applyTo(shape, false);
        markPictureBullet(shape);
        this.writer.writeShape(shape);

        if (!(shape instanceof Shape))
        {
            return;
        }

        ObjectRange range = anchors.findRangeByType(shape.getId());
        if (range == null || range.getEnd() <= range.getStart())
        {
            return;
        }

        int textboxSdt = header ? HEADER_TEXTBOXES : TEXTBOXES;
        int base = this.fib.getSubdocumentStart(textboxSdt, 0);
        this.writer.writeFloatingShape((Shape) shape);
        readStory(textboxSdt, base + range.getStart(), base + range.getEnd());
        this.writer.writeInlineShape((Shape) shape);
        seekDispatchers(cp + 1);
    }

    /**
     * Pictures inside the bookmark "_PictureBullets" are the pictures of picture bullets: locked,
     * the writer hands them to the lists instead of the text.
     */
    private void markPictureBullet(ShapeBase shape)
    {
        if (this.target.isReadOnly() && !shape.isGroup())
        {
            shape.setLockedFlag(true);
        }
    }

    // ---- Fields ----

    private void startField(int cp, RunAttrCollection props) throws Exception
    {
        DescriptorEntry entry = fieldEntry(cp);
        int fieldType = entry != null ? entry.getType() : 0;
        this.fieldTypes.push(fieldType);
        this.writer.writeAttribute(props, fieldType, null);
    }

    /**
     * The field separator; for an embedded OLE object (sprmCFObj with sprmCObjLocation) it carries
     * the object of the ObjectPool.
     */
    private void separateField(RunAttrCollection props, CharacterGrpprlBuffer charState) throws Exception
    {
        OleObjectExtractor oleObject = null;
        if (charState != null && charState.showCode && charState.sequence != -1)
        {
            oleObject = this.target.getOleObject(charState.sequence);
        }
        this.writer.writeStyle(props, oleObject);
    }

    private void endField(int cp, RunAttrCollection props) throws Exception
    {
        DescriptorEntry entry = fieldEntry(cp);
        if (!this.fieldTypes.isEmpty())
        {
            this.fieldTypes.pop();
        }

        boolean locked = entry != null && entry.isLocked();
        boolean dirty = entry != null && entry.isDirty();
        boolean edited = entry != null && entry.isResultEdited();
        this.writer.writeBorders(props, locked, dirty, edited);
    }

    /** The field descriptor (PlcfFld* of the current story) of the field character at cp. */
    private DescriptorEntry fieldEntry(int cp)
    {
        int storyCp = cp - this.fib.getSubdocumentStart(this.sdt, 0);
        return this.target.getSectionTable().getEntry(this.sdt, storyCp);
    }

    // ---- Footnotes, endnotes and comments ----

    private void initNotes()
    {
        addNoteRefs(this.target.getCommentTable(), 0);
        addNoteRefs(this.target.getEndnoteTable(), 1);
    }

    private void addNoteRefs(FootnoteTable table, int footnoteType)
    {
        FontRecordList flags = table.getFlagTable();
        for (int i = 0; i < flags.getCount(); i++)
        {
            this.noteRefs.put(flags.getPositionAt(i), new int[] { footnoteType, i });
        }
    }

    /**
     * A footnote or endnote reference: an automatically numbered one is the special character
     * 0x02, a custom mark is the character itself. The note's text follows in its story.
     */
    private void readNote(int cp, char c, CharacterGrpprlBuffer charState, RunAttrCollection props) throws Exception
    {
        int footnoteType = this.noteRefs.get(cp)[0];
        FootnoteTable table = footnoteType == 0 ? this.target.getCommentTable() : this.target.getEndnoteTable();
        FootnoteRange range = table.getFootnoteRange(cp);
        boolean auto = range != null ? range.autoNumbered : c == AUTO_NOTE;
        String referenceMark = auto ? "" : String.valueOf(c);

        this.writer.writeHyperlink(footnoteType, auto, referenceMark, props);
        if (range != null && range.getEnd() > range.getStart())
        {
            int sdt = footnoteType == 0 ? FOOTNOTES : ENDNOTES;
            int base = this.fib.getSubdocumentStart(sdt, 0);
            readStory(sdt, base + range.getStart(), base + range.getEnd());
        }
        this.writer.endHyperlink();
        seekDispatchers(cp + 1);
    }

    /**
     * Reads the comment references (PlcfandRef with their ATRDs) and where each comment's text
     * starts (PlcfandTxt).
     */
    private void initComments() throws Exception
    {
        PartRef ref = this.fib.docInfo.slot1R;
        if (ref.second <= 4)
        {
            return;
        }

        int count = (ref.second - 4) / (4 + 30);
        BinaryReader table = this.target.getTableStream();
        table.getBaseStream().seek(ref.first, 0);
        int[] positions = new int[count + 1];
        for (int i = 0; i <= count; i++)
        {
            positions[i] = table.readInt32();
        }

        CommentTables comments = this.target.getShapeTable();
        ArrayList<String> authors = comments.getAuthors();
        RangeList texts = comments.getCommentItems();
        for (int i = 0; i < count; i++)
        {
            CommentRef comment = new CommentRef();
            int length = Math.min(table.readUInt16() & 0xFFFF, 9);
            StringBuilder initials = new StringBuilder();
            for (int j = 0; j < 9; j++)
            {
                char ch = (char) (table.readUInt16() & 0xFFFF);
                if (j < length)
                {
                    initials.append(ch);
                }
            }
            int authorIndex = table.readUInt16() & 0xFFFF;
            table.readUInt16();
            table.readUInt16();
            comment.tag = table.readInt32();

            comment.id = i;
            comment.initials = initials.toString();
            comment.author = authorIndex < authors.size() ? authors.get(authorIndex) : "";
            if (i + 1 < texts.getPositionCount())
            {
                comment.textStart = texts.getPositionAt(i);
                comment.textEnd = texts.getPositionAt(i + 1);
            }
            this.commentRefs.put(positions[i], comment);
            this.commentsByIndex.add(comment);
        }

        // The dates stand in the ATRDPost10 array (AtrdExtra, fifth entry of the 2002 block), 18
        // bytes a comment starting with its DTTM.
        PartRef extra = this.fib.checkerInfo.fifthGroup;
        if (extra.second >= count * 18)
        {
            table.getBaseStream().seek(extra.first, 0);
            for (int i = 0; i < count; i++)
            {
                int dttm = table.readInt32();
                table.readBytes(14);
                if (dttm != 0)
                {
                    this.commentsByIndex.get(i).date = RtfUtils.unpackDate(dttm);
                }
            }
        }
    }

    /**
     * The commented ranges are annotation bookmarks: SttbfAtnBkmk gives the tag of each (in its
     * 10-byte ATNBE: bmc, tag, old tag), PlcfAtnBkf where each starts with the index of its end
     * (FBKF), PlcfAtnBkl where the ends stand. A comment's ATRD names its range by the tag.
     */
    private void initCommentRanges() throws Exception
    {
        CodecState info = this.fib.docInfo;
        if (this.commentsByIndex.isEmpty() || info.slot1k.second <= 0 || info.slot1f.second <= 4 || info.slot1e.second <= 4)
        {
            return;
        }

        BinaryReader table = this.target.getTableStream();

        table.getBaseStream().seek(info.slot1k.first, 0);
        boolean extended = (table.readUInt16() & 0xFFFF) == 0xFFFF;
        if (!extended)
        {
            table.getBaseStream().seek(info.slot1k.first, 0);
        }
        int count = table.readUInt16() & 0xFFFF;
        int extraSize = table.readUInt16() & 0xFFFF;
        int[] tags = new int[count];
        for (int i = 0; i < count; i++)
        {
            int length = extended ? table.readUInt16() & 0xFFFF : table.readByte() & 0xFF;
            table.readBytes(extended ? length * 2 : length);
            byte[] extra = table.readBytes(extraSize);
            tags[i] = extra.length >= 6 ? (extra[2] & 0xFF) | (extra[3] & 0xFF) << 8 | (extra[4] & 0xFF) << 16 | (extra[5] & 0xFF) << 24 : -1;
        }

        int startCount = (info.slot1f.second - 4) / (4 + 4);
        table.getBaseStream().seek(info.slot1f.first, 0);
        int[] starts = new int[startCount + 1];
        for (int i = 0; i <= startCount; i++)
        {
            starts[i] = table.readInt32();
        }
        int[] endIndexes = new int[startCount];
        for (int i = 0; i < startCount; i++)
        {
            endIndexes[i] = table.readUInt16() & 0xFFFF;
            table.readUInt16();
        }

        int endCount = (info.slot1e.second - 4) / 4;
        table.getBaseStream().seek(info.slot1e.first, 0);
        int[] ends = new int[endCount + 1];
        for (int i = 0; i <= endCount; i++)
        {
            ends[i] = table.readInt32();
        }

        HashMap<Integer, Integer> rangeByTag = new HashMap<Integer, Integer>();
        for (int i = 0; i < Math.min(count, startCount); i++)
        {
            rangeByTag.put(tags[i], i);
        }

        for (CommentRef comment : this.commentsByIndex)
        {
            Integer range = comment.tag == -1 ? null : rangeByTag.get(comment.tag);
            if (range == null || endIndexes[range] >= endCount)
            {
                continue;
            }

            addRangeMark(this.commentRangeStarts, starts[range], comment.id);
            addRangeMark(this.commentRangeEnds, ends[endIndexes[range]], comment.id);
        }
    }

    private static void addRangeMark(HashMap<Integer, ArrayList<Integer>> marks, int cp, int id)
    {
        ArrayList<Integer> ids = marks.get(cp);
        if (ids == null)
        {
            ids = new ArrayList<Integer>();
            marks.put(cp, ids);
        }
        ids.add(id);
    }

    // ---- Glossary (AutoText) entries ----

    /**
     * A glossary document keeps its entries one after another in its main text: PlcfGlsy gives
     * where each starts, SttbfGlsy its name.
     */
    private void initGlossary()
    {
        StringListWriter glossary = this.target.getDataTable();
        if (glossary == null || !this.fib.fGlsy)
        {
            return;
        }

        RangeList positions = glossary.rangeList;
        for (int i = 0; i + 1 < positions.getPositionCount(); i++)
        {
            this.glossaryStarts.add(positions.getPositionAt(i));
            this.glossaryNames.add(glossary.byteCountedStrings.getString(i));
        }
    }

    /**
     * Starts the glossary entries that begin in the paragraph just started (at or before its mark):
     * the writer anchors each at the current paragraph. The binary entries carry no description.
     */
    private void startGlossaryEntries(int mark)
    {
        while (this.nextGlossaryEntry < this.glossaryStarts.size() && this.glossaryStarts.get(this.nextGlossaryEntry) <= mark)
        {
            this.writer.writeGlossaryEntry(this.glossaryNames.get(this.nextGlossaryEntry), "");
            this.nextGlossaryEntry++;
        }
    }

    private void readComment(CommentRef comment, RunAttrCollection props) throws Exception
    {
        this.writer.writeFormField(comment.id, -1, comment.initials, comment.author, comment.date, props);
        if (comment.textEnd > comment.textStart)
        {
            int base = this.fib.getSubdocumentStart(COMMENTS, 0);
            readStory(COMMENTS, base + comment.textStart, base + comment.textEnd);
        }
        this.writer.endFormField();
    }

    // ---- Bookmarks, editable ranges, smart tags, subdocuments ----

    private void initDispatchers()
    {
        DocBookmarkTable bookmarks = this.target.getBookmarkTable();
        addDispatcher(new PictureBulletsHandler(), positionsOf(bookmarks.getStarts()));
        addDispatcher(new StyleListVisitor(), positionsOf(bookmarks.getNames()));

        EditableRangeWriter editableRanges = this.target.getFieldTable();
        addDispatcher(new EditableRangeStartInserter(), positionsOf(editableRanges.getStarts()));
        addDispatcher(new EditableRangeEndInserter(), positionsOf(editableRanges.getEnds()));

        SmartTagWriter smartTags = this.target.getPictureTable();
        addDispatcher(new SmartTagPropertyFiller(), positionsOf(smartTags.getBlocks()));
        addDispatcher(new SmartTagReset(), positionsOf(smartTags.getRanges()));

        addDispatcher(new SubDocumentHandler(), positionsOf(this.target.getStyleTable().getOffsets()));
    }

    private void addDispatcher(PositionalDispatcher dispatcher, int[] positions)
    {
        if (positions.length == 0)
        {
            return;
        }

        PositionMap map = new PositionMap(positions);
        dispatcher.init(this.target, map, 0);
        this.dispatchers.add(dispatcher);
        this.dispatcherMaps.add(map);
    }

    /** The start positions of the entries of a plex (the closing position left out). */
    private static int[] positionsOf(RangeList list)
    {
        int count = Math.min(list.getCount(), list.getPositionCount());
        int[] positions = new int[count];
        for (int i = 0; i < count; i++)
        {
            positions[i] = list.getPositionAt(i);
        }
        return positions;
    }

    private static int[] positionsOf(ObjectPlex<?> plex)
    {
        int[] positions = new int[plex.size()];
        for (int i = 0; i < positions.length; i++)
        {
            positions[i] = plex.positionOf(i);
        }
        return positions;
    }

    /** Moves every dispatcher to its first entry at cp or after it (a story is read from cp on). */
    private void seekDispatchers(int cp)
    {
        for (int i = 0; i < this.dispatchers.size(); i++)
        {
            this.dispatchers.get(i).init(this.target, this.dispatcherMaps.get(i), cp);
        }
    }

    private boolean hasDispatchAt(int cp)
    {
        if (this.sdt == MAIN && (this.commentRangeStarts.containsKey(cp) || this.commentRangeEnds.containsKey(cp)))
        {
            return true;
        }
        for (PositionalDispatcher dispatcher : this.dispatchers)
        {
            if (dispatcher.getPosition() <= cp)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends what the tables hold at cp. A dispatcher left behind an entry it could not reach (at a
     * position no character of this story stands at) is moved on first.
     */
    private void dispatchAt(int cp) throws Exception
    {
        if (this.sdt == MAIN)
        {
            ArrayList<Integer> ids = this.commentRangeStarts.get(cp);
            if (ids != null)
            {
                for (int id : ids)
                {
                    this.writer.writeCommentRangeStart(id);
                }
            }
            ids = this.commentRangeEnds.get(cp);
            if (ids != null)
            {
                for (int id : ids)
                {
                    this.writer.writeCommentRangeEnd(id);
                }
            }
        }

        for (int i = 0; i < this.dispatchers.size(); i++)
        {
            PositionalDispatcher dispatcher = this.dispatchers.get(i);
            if (dispatcher.getPosition() < cp)
            {
                dispatcher.init(this.target, this.dispatcherMaps.get(i), cp);
            }
            if (dispatcher.getPosition() == cp)
            {
                dispatcher.processAt(cp);
                // processAt leaves the cursor on the last entry at cp; move past it.
                dispatcher.init(this.target, this.dispatcherMaps.get(i), cp + 1);
            }
        }
    }

    // ---- Piece table ----

    /** The piece that holds cp. */
    private Piece pieceAt(int cp)
    {
        if (this.piece != null && this.piece.getCpRange().getStart() <= cp && cp < this.piece.getCpRange().getEnd())
        {
            return this.piece;
        }

        int index = this.pieces.findPieceIndex(cp);
        if (index < 0)
        {
            throw new IllegalStateException("Character position is outside of the piece table.");
        }

        this.piece = this.pieces.getPiece(index);
        this.pieceText = null;
        return this.piece;
    }

    /**
     * The file offset of cp in the WordDocument stream. A piece marked compressed here holds
     * 16-bit characters (see Piece), the others 8-bit ones.
     */
    private static int fcOf(Piece piece, int cp)
    {
        int offset = cp - piece.getCpRange().getStart();
        return piece.compressed ? piece.fileOffset + offset * 2 : piece.fileOffset + offset;
    }

    private char charAt(int cp) throws Exception
    {
        Piece current = pieceAt(cp);
        if (this.pieceText == null)
        {
            this.pieceText = readPieceText(current);
        }

        int offset = cp - current.getCpRange().getStart();
        return offset < this.pieceText.length() ? this.pieceText.charAt(offset) : PARAGRAPH_MARK;
    }

    /** The whole text of a piece: 16-bit characters, or 8-bit ones in the file's code page. */
    private String readPieceText(Piece current) throws Exception
    {
        int length = current.getCpRange().getEnd() - current.getCpRange().getStart();
        this.wordStream.getBaseStream().seek(current.fileOffset, 0);
        if (current.compressed)
        {
            char[] chars = new char[length];
            for (int i = 0; i < length; i++)
            {
                chars[i] = (char) (this.wordStream.readUInt16() & 0xFFFF);
            }
            return new String(chars);
        }

        byte[] bytes = this.wordStream.readBytes(length);
        return this.target.getFileKey().decode(bytes);
    }

    /** The table nesting of the story being read: what is open at each depth. */
    private static final class TableState
    {
        int depth;
        boolean[] rowOpen = new boolean[8];
        boolean[] cellOpen = new boolean[8];

        void ensure(int level)
        {
            if (level >= this.rowOpen.length)
            {
                int size = Math.max(level + 1, this.rowOpen.length * 2);
                this.rowOpen = java.util.Arrays.copyOf(this.rowOpen, size);
                this.cellOpen = java.util.Arrays.copyOf(this.cellOpen, size);
            }
        }
    }

    /** A comment reference: its ATRD and where its text stands in the comment story. */
    private static final class CommentRef
    {
        int id;
        int tag;
        String initials;
        String author;
        com.drarorel.tika.asp.words.internal.DateValue date;
        int textStart;
        int textEnd;
    }

    private final RecordTarget target;
    private DocumentModel fib;
    private OutputWriter writer;
    private PieceTable pieces;
    private BinaryReader wordStream;
    private Piece piece;
    private String pieceText;
    private int sdt = MAIN;
    private final ArrayDeque<Integer> fieldTypes = new ArrayDeque<Integer>();
    private final HashMap<Integer, int[]> noteRefs = new HashMap<Integer, int[]>();
    private final HashMap<Integer, CommentRef> commentRefs = new HashMap<Integer, CommentRef>();
    private final ArrayList<CommentRef> commentsByIndex = new ArrayList<CommentRef>();
    private final HashMap<Integer, ArrayList<Integer>> commentRangeStarts = new HashMap<Integer, ArrayList<Integer>>();
    private final HashMap<Integer, ArrayList<Integer>> commentRangeEnds = new HashMap<Integer, ArrayList<Integer>>();
    private final ArrayList<Integer> glossaryStarts = new ArrayList<Integer>();
    private final ArrayList<String> glossaryNames = new ArrayList<String>();
    private int nextGlossaryEntry;
    private final ArrayList<PositionalDispatcher> dispatchers = new ArrayList<PositionalDispatcher>();
    private final ArrayList<PositionMap> dispatcherMaps = new ArrayList<PositionMap>();
}
