package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CharsetMapper;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.StreamReader;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

class WordDocumentReader {
    /**
     * The first load uses load flags 0.
     */
    WordDocumentReader(OleNativeWriter fs, String password, IWarningCallback warningCallback) throws Exception {
        load(fs, password, 0, warningCallback);
    }

    final OleNativeWriter getFileSystem() {
        return fileSystem;
    }

    final StreamReader getWordDocumentStream() {
        return wordDocumentStream;
    }

    final StreamReader getTableStream() {
        return tableStream;
    }

    final StreamReader getDataStream() {
        return dataStream;
    }

    final FileInformationBlock getFib() {
        return fib;
    }

    final PieceTable getSprmReader() {
        return sprmReader;
    }

    final FieldPlcTable getSectionTable() {
        return sectionTable;
    }

    final ParagraphRangeList getListTable() {
        return listTable;
    }

    final BookmarkTable getFontTable() {
        return fontTable;
    }

    final EditableRangeTable getBookmarks() {
        return bookmarks;
    }

    final FootnoteProps getMainFields() {
        return mainFields;
    }

    final FootnoteProps getHeaderFields() {
        return headerFields;
    }

    final CommentTable getDocumentVariables() {
        return documentVariables;
    }

    final ExtDataList getDataStreamPieceTable() {
        return pieceTable;
    }

    final PropertyList2 getParagraphProperties() {
        return paragraphProperties;
    }

    final StyleList4 getCharacterProperties() {
        return characterProperties;
    }

    final SmartTagPart getPictures() {
        return pictures;
    }

    final SubDocumentGroup getOleObjects() {
        return oleObjects;
    }

    final DocPropertyWriter getDataTable() {
        return dataTable;
    }

    /**
     * Only subdocument types 0 and 2 have text-box tables; any other type throws.
     */
    final SubDocumentParts getTextBoxes(int subDocumentType) {
        switch (subDocumentType) {
            case 0:
                return mainTextBoxes;

            case 2:
                return headerTextBoxes;

            default:
                throw new IllegalStateException("Unexpected subdocument type.");
        }
    }

    /**
     * The stored warning callback is replaced with null for this load.
     */
    protected final void reload(int loadFlags, String password) throws Exception {
        load(fileSystem, password, loadFlags, null);
    }

    final TextEncoding getStringEncoding() {
        return stringEncoding;
    }

    final void setStringEncoding(TextEncoding value) {
        stringEncoding = value;
    }

    private void load(OleNativeWriter fs, String password, int loadFlags, IWarningCallback warningCallback) throws Exception {
        if (fs == null)
            throw new NullPointerException("fs");

        fileSystem = fs;
        this.warningCallback = warningCallback;
        // This first reader exists only to read the FIB header before any decryption happens. Its
        // buffer is not used afterwards.
        ByteBuffer2 wordDocumentBuffer = fileSystem.getRootDirectory().getStream("WordDocument");
        StreamReader wordDocumentReader = new StreamReader(wordDocumentBuffer, EncodingHelper.getEncoding(true));
        fib = new FileInformationBlock(wordDocumentReader, warningCallback, loadFlags);
        boolean isEncryptedRc4 = false;
        if (fib.isPre97())
            throw new UnsupportedFileFormatException("This document is in the pre-Word6.0 format and it is not currently supported.");
        // Decrypt the streams in place before the rest of the document is read.
        if (fib.encrypted) {
            isEncryptedRc4 = !fib.obfuscated;

            if (isEncryptedRc4) {
                Decryptor d = new Decryptor();
                d.decrypt(fileSystem, fib.getTableStreamName(), password);
            } else {
                if (!StringUtil.isNotEmpty(password))
                    throw new IncorrectPasswordException("The document password is not set.");

                XorObfuscation.applyPassword(fileSystem, fib.encryptionKey, fib.getTableStreamName(), password);
            }
        }

        ByteBuffer2 buffer;
        // WordDocument is fetched again so that reading continues from the stream as it stands
        // after decryption, not from the first buffer.
        buffer = fileSystem.getRootDirectory().getStream("WordDocument");
        wordDocumentStream = new StreamReader(buffer, EncodingHelper.getEncoding(true));
        // Word 6/95 files use the code page mapped from the FIB language id. Later files use the
        // ANSI encoding from EncodingHelper.
        stringEncoding = resolveStringEncoding();
        fib.readRest(wordDocumentStream, loadFlags);
        // Word 6/95 files keep their tables and data inside WordDocument itself. Later files use
        // the table stream named by the FIB and an optional Data stream, and dataStream stays null
        // when that stream is absent.
        if (FileInformationBlock.isWord6Or95(fib.version)) {
            tableStream = wordDocumentStream;
            dataStream = wordDocumentStream;
        } else {
            ByteBuffer2 tableStreamBuffer = fileSystem.getRootDirectory().getStream(fib.getTableStreamName());
            tableStream = new StreamReader(tableStreamBuffer, TextEncoding.getDefault());
            buffer = fileSystem.getRootDirectory().findStream("Data");
            if (buffer != null) {
                StreamReader dataStreamReader = new StreamReader(buffer, TextEncoding.getDefault());
                dataStream = dataStreamReader;
            } else {
                dataStream = null;
            }
        }

        // Order matters: both stream readers must be set up first, and pieceTable must exist
        // before listTable, which takes its count.
        sprmReader = new PieceTable(fib, tableStream, true);
        pieceTable = new ExtDataList(fib, wordDocumentStream, tableStream);
        loadParagraphProperties();
        loadCharacterProperties();
        sectionTable = new FieldPlcTable(fib, tableStream);
        listTable = new ParagraphRangeList(fib, tableStream, pieceTable.getCount());
        // Text boxes use subdocument types 0 and 2, while the field tables are built with 0 and 1.
        mainTextBoxes = new SubDocumentParts(0, fib, tableStream);
        headerTextBoxes = new SubDocumentParts(2, fib, tableStream);
        fontTable = new BookmarkTable(fib, tableStream);
        bookmarks = new EditableRangeTable(fib, tableStream);
        mainFields = new FootnoteProps(0, fib, tableStream);
        headerFields = new FootnoteProps(1, fib, tableStream);
        documentVariables = new CommentTable(fib, tableStream);
        pictures = new SmartTagPart(fib, tableStream, warningCallback);
        oleObjects = new SubDocumentGroup(fib, tableStream);
        dataTable = new DocPropertyWriter(fib, tableStream);
    }

    private TextEncoding resolveStringEncoding() {
        if (FileInformationBlock.isWord6Or95(fib.version))
            return TextEncoding.fromCodePage(CharsetMapper.getCodePage(fib.languageId));
        else
            return EncodingHelper.getEncoding(false);
    }

    /**
     * Reads the bin table at the FIB offset. For each entry, it seeks WordDocument to the entry's
     * offset and attaches one page of ranges to the shared list. If a seek lands past the end, it
     * warns and stops, keeping the pages already read.
     */
    private void loadParagraphProperties() throws Exception {
        paragraphProperties = new PropertyList2();
        SectorTable plcf;
        plcf = new SectorTable(fib.version);
        plcf.read(tableStream, fib.documentOptions.papxBinTableOffset);
        for (int i = 0; i < plcf.getCount(); i++) {
            wordDocumentStream.getBaseStream().seek(plcf.sectorOffset(i), 0);
            // Only a position beyond the length is rejected; a position exactly at the end passes.
            if (wordDocumentStream.getBaseStream().getPosition() > wordDocumentStream.getBaseStream().getLength()) {
                NodeUtils.warn(warningCallback, 1, 10, "Invalid PlcfBtePapx structure, paragraph properties are lost.");
                return;
            }

            BinaryRangeReader ranges = new BinaryRangeReader(wordDocumentStream, fib.version);
            ranges.attach(paragraphProperties);
        }
    }

    /**
     * Mirrors loadParagraphProperties for character runs, using the chpx bin table offset. Each
     * page's RecordReader reports to the shared StyleList4.
     */
    private void loadCharacterProperties() throws Exception {
        characterProperties = new StyleList4();
        SectorTable plcf;
        plcf = new SectorTable(fib.version);
        plcf.read(tableStream, fib.documentOptions.chpxBinTableOffset);
        for (int i = 0; i < plcf.getCount(); i++) {
            wordDocumentStream.getBaseStream().seek(plcf.sectorOffset(i), 0);
            if (wordDocumentStream.getBaseStream().getPosition() > wordDocumentStream.getBaseStream().getLength()) {
                NodeUtils.warn(warningCallback, 1, 10, "Invalid PlcfBteChpx structure, character properties are lost.");
                return;
            }

            RecordReader runs = new RecordReader(wordDocumentStream);
            runs.setListener(characterProperties);
        }
    }

    private OleNativeWriter fileSystem;
    private StreamReader wordDocumentStream;
    private StreamReader tableStream;
    private StreamReader dataStream;
    private FileInformationBlock fib;
    private PieceTable sprmReader;
    private ExtDataList pieceTable;
    private PropertyList2 paragraphProperties;
    private StyleList4 characterProperties;
    private FieldPlcTable sectionTable;
    private ParagraphRangeList listTable;
    private SubDocumentParts mainTextBoxes;
    private SubDocumentParts headerTextBoxes;
    private BookmarkTable fontTable;
    private EditableRangeTable bookmarks;
    private FootnoteProps mainFields;
    private FootnoteProps headerFields;
    private CommentTable documentVariables;
    private SmartTagPart pictures;
    private SubDocumentGroup oleObjects;
    private DocPropertyWriter dataTable;
    private TextEncoding stringEncoding;
    private IWarningCallback warningCallback;
    private static boolean traceEnabled = false;
}
