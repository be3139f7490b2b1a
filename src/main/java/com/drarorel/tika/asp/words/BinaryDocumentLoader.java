/*
 * Opens a Word binary document from a package key stream and builds a reader for each table it
 * holds. load parses the FIB header and unlocks an encrypted document. It then re-opens the
 * WordDocument stream, reads the FIB offset table, picks the table and Data streams, and builds
 * each table reader from those offsets. All results are stored in fields that the getters expose,
 * and loadSubdocument runs the same sequence again, replacing every field. Warnings about damaged
 * property bin tables go to the callback stored by load.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CharsetUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Loads the streams and tables of a Word binary document from a package key stream. Every field is
 * set by load, so the getters return nothing useful until the constructor has finished.
 */
class BinaryDocumentLoader {
	 /**
	  * Loads the main document (subdocument 0) and reports problems through the given callback.
	  */
	 BinaryDocumentLoader(PackageKeyStream fs, String password, IWarningCallback warningCallback) throws Exception {
                 // Any exception from load escapes the constructor, so no partly loaded instance
                 // ever reaches the caller.
                 load(fs, password, 0, warningCallback);
    }

	final PackageKeyStream getFileSystem() {
        return m_FileSystem;
    }
    private PackageKeyStream m_FileSystem;

	final BinaryReader getWordDocumentStream() {
        return m_WordDocumentStream;
    }
    private BinaryReader m_WordDocumentStream;

	final BinaryReader getTableStream() {
        return m_TableStream;
    }

    /**
     * For Word 6/95 files this is the same reader object as m_WordDocumentStream, so a seek
     * through one moves the other.
     */
    private BinaryReader m_TableStream;

    /** 
     <summary>
     The Data stream, or the WordDocument stream for Word 6/95 files; null if the Data stream is absent.
    */
	final BinaryReader getDataStream() {
        return m_DataStream;
    }
    private BinaryReader m_DataStream;

	final DocumentModel getFib() {
        return m_Fib;
    }
    private DocumentModel m_Fib;

	final PieceTable getFontTable() {
        return m_FontTable;
    }
    private PieceTable m_FontTable;

	final FieldPlcReader getSectionTable() {
        return m_SectionTable;
    }
    private FieldPlcReader m_SectionTable;

	final BookmarkRangeList getListTable() {
        return m_ListTable;
    }
    private BookmarkRangeList m_ListTable;

	final DocBookmarkTable getBookmarkTable() {
        return m_BookmarkTable;
    }
    private DocBookmarkTable m_BookmarkTable;

	final EditableRangeWriter getFieldTable() {
        return m_FieldTable;
    }
    private EditableRangeWriter m_FieldTable;

	final FootnoteTable getCommentTable() {
        return m_CommentTable;
    }
    private FootnoteTable m_CommentTable;

	final FootnoteTable getEndnoteTable() {
        return m_EndnoteTable;
    }
    private FootnoteTable m_EndnoteTable;

	final CommentTables getShapeTable() {
        return m_ShapeTable;
    }
    private CommentTables m_ShapeTable;

	final DrawingList getStyleSheet() {
        return m_StyleSheet;
    }
    private DrawingList m_StyleSheet;

	final NumberingList getParagraphProperties() {
        return m_ParagraphProperties;
    }
    private NumberingList m_ParagraphProperties;

	final ElementList getCharacterProperties() {
        return m_CharacterProperties;
    }
    private ElementList m_CharacterProperties;

	final SmartTagWriter getPictureTable() {
        return m_PictureTable;
    }
    private SmartTagWriter m_PictureTable;

	final SubDocumentLocations getStyleTable() {
        return m_StyleTable;
    }
    private SubDocumentLocations m_StyleTable;

	final StringListWriter getDataTable() {
        return m_DataTable;
    }
    private StringListWriter m_DataTable;

	/**
	 * Only subdocuments 0 and 2 keep a story table. Any other value throws IllegalStateException.
	 */
	final HeaderFooterTable getStory(int subDocument) {
        // load always builds both story tables whatever subdocument it was given, so this is a
        // plain lookup that never reads a stream.
        switch (subDocument) {
            case 0:
                return m_MainStory;
            case 2:
                return m_FootnoteStory;
            default:
                throw new IllegalStateException("Unexpected subdocument type.");
        }
    }
    private HeaderFooterTable m_MainStory;
    private HeaderFooterTable m_FootnoteStory;

	/**
	 * Runs the whole load again over the same file system with no warning callback, replacing
	 * every table read before.
	 */
	protected final void loadSubdocument(int subDocument, String password) throws Exception {
        // This also overwrites the warningCallback field with null, so the reload reports to no
        // callback.
        load(m_FileSystem, password, subDocument, null);
    }

	final Encodings getFileKey() {
        return m_FileKey;
    }

	/**
	 * Overwritten by buildFileKey on every load, so a value set here lasts only until the next
	 * loadSubdocument.
	 */
	final void setFileKey(Encodings value) {
        m_FileKey = value;
    }

    private Encodings m_FileKey;

    /**
     * The steps run in a fixed order: header, decryption, the FIB offsets, the streams, then the
     * tables that read at those offsets.
     */
    private void load(
        PackageKeyStream fs,
        String password,
            int subDocument, IWarningCallback warningCallback) throws Exception {
        // Checked before any field changes, so a null fs leaves the earlier state in place.
        if (fs == null) {
            throw new NullPointerException("fs");
        }
    		

        m_FileSystem = fs;

        // Kept in a field because both property loaders read the callback from there rather than
        // as a parameter.
        this.warningCallback = warningCallback;
	
            // Read information about this document: file information block (FIB), piece table, etc.
            BinaryReader wordDocumentStream =
                new BinaryReader(m_FileSystem.getRoot().getStream("WordDocument"), Encodings.getUnicode());
            // This first reader parses only the FIB header, because the encryption flags and key
            // are needed before the rest of the stream can be read.
            m_Fib = new DocumentModel(wordDocumentStream, this.warningCallback, subDocument);

            // Pre-Word 6 files are rejected before any decryption is tried.
            if (m_Fib.isBeforeWord97()) {
                throw new UnsupportedFileFormatException(
                    "This document is in the pre-Word6.0 format and it is not currently supported.");
            }

            // Check if the document is encrypted
            if (m_Fib.fEncrypted) {
                // There are two unlock paths, chosen by a second FIB flag. Only the first rejects
                // an empty password up front; the second passes the password on unchecked.
                if (m_Fib.fObfuscated) {
                    if (!StringUtil2.isNotEmpty(password)) {
                        // Thrown before any stream is touched, so the file system is left as it
                        // was.
                        throw new IncorrectPasswordException("The document password is not set.");
                    }

                    DocumentEncryptor.applyPassword(m_FileSystem.getRoot(), m_Fib.lKey, m_Fib.getTableStreamName(), password);
                } else {
                    DocumentEncryption xorEncryption = new DocumentEncryption();
                    xorEncryption.unlockDocument(m_FileSystem, m_Fib.getTableStreamName(), password);
                }
            }

            // WordDocument is fetched again after decryption, so later reads go through the stream
            // as it stands after decrypt or unlockDocument.
            ByteBuffer2 wordDocumentBuffer = m_FileSystem.getRoot().getStream("WordDocument");
            // This reader, not the header-only one, is what every later step and
            // getWordDocumentStream use.
            m_WordDocumentStream = new BinaryReader(wordDocumentBuffer, Encodings.getUnicode());

            // Built before readFibRgFcLcb, because it needs only nFib and langId from the header.
            m_FileKey = buildFileKey();

            // Reads the offset and length pairs that every table reader below uses, so it must
            // come first.
            m_Fib.readFibRgFcLcb(m_WordDocumentStream, subDocument);

            // Word 6/95 files have no separate table or Data stream, so both point at the
            // WordDocument reader.
            if (DocumentModel.isWord6Or95(m_Fib.nFib)) {
                m_TableStream = m_WordDocumentStream;
                m_DataStream = m_WordDocumentStream;
            } else {
                ByteBuffer2 tableStreamBuffer = m_FileSystem.getRoot().getStream(m_Fib.getTableStreamName());
                m_TableStream = new BinaryReader(tableStreamBuffer, com.drarorel.tika.asp.words.internal.Encodings.getDefault());

                // The Data stream is optional; without it getDataStream returns null.
                ByteBuffer2 dataStreamBuffer = m_FileSystem.getRoot().getStream("Data");
                // A missing Data stream is not an error here; readers that need it get null from
                // getDataStream.
                m_DataStream = dataStreamBuffer != null ?
                    new BinaryReader(dataStreamBuffer, com.drarorel.tika.asp.words.internal.Encodings.getDefault()) :
                    null;
            }

            // Every reader from here on takes its offsets from m_Fib, so readFibRgFcLcb must
            // already have run. Most of them read from m_TableStream, which for Word 6/95 is the
            // WordDocument reader.
            m_FontTable = new PieceTable(m_Fib, m_TableStream, true);
            // DrawingList is the only reader given both streams.
            m_StyleSheet = new DrawingList(m_Fib, m_WordDocumentStream, m_TableStream);

            loadParagraphProperties();
            loadCharacterProperties();

            m_SectionTable = new FieldPlcReader(m_Fib, m_TableStream);
            // Needs the style count, so this must stay after m_StyleSheet is built.
            m_ListTable = new BookmarkRangeList(m_Fib, m_TableStream, m_StyleSheet.getCount());

            // Both story tables are built for any subDocument, with 0 and 2 as the story kind,
            // matching the cases getStory accepts.
            m_MainStory = new HeaderFooterTable(0, m_Fib, m_TableStream);
            m_FootnoteStory = new HeaderFooterTable(2, m_Fib, m_TableStream);

            m_BookmarkTable = new DocBookmarkTable(m_Fib, m_TableStream);
            m_FieldTable = new EditableRangeWriter(m_Fib, m_TableStream);
            // The same FootnoteTable class serves comments with 0 and endnotes with 1.
            m_CommentTable = new FootnoteTable(0, m_Fib, m_TableStream);
            m_EndnoteTable = new FootnoteTable(1, m_Fib, m_TableStream);
            m_ShapeTable = new CommentTables(m_Fib, m_TableStream);

            // The only table reader that receives the warning callback directly.
            m_PictureTable = new SmartTagWriter(m_Fib, m_TableStream, warningCallback);

            m_StyleTable = new SubDocumentLocations(m_Fib, m_TableStream);
            m_DataTable = new StringListWriter(m_Fib, m_TableStream);
        
    }

    /**
     * Word 6/95 text uses the code page of the FIB language id. Later versions use
     * Windows-1252 (code page 1252).
     */
    private Encodings buildFileKey() {
        // For example, a Word 6/95 FIB maps its langId to a code page through CharsetUtil, while
        // any later nFib gives 1252 whatever its language.
        return DocumentModel.isWord6Or95(m_Fib.nFib) ?
            Encodings.getEncoding(CharsetUtil.fromLanguageId(m_Fib.langId)) :
            Encodings.getEncoding(1252);
    }

    /**
     * Reads the bin table at fcPlcfBtePapx from the table stream. Each entry gives a position in
     * the WordDocument stream where a block of paragraph properties is read.
     */
    private void loadParagraphProperties() throws Exception {
        m_ParagraphProperties = new NumberingList();

        SectorTable sectorTable = new SectorTable(m_Fib.nFib);
        sectorTable.read(m_TableStream, m_Fib.docInfo.slot1I);

        for (int i = 0; i < sectorTable.getCount(); i++) {
            // Each page starts from a seek to its own bin table entry, so where the previous
            // page's read ended does not matter.
            m_WordDocumentStream.getBaseStream()/*BaseStream*/.seek(sectorTable.getOffset(i), 0);
            // A position past the stream end means the bin table is damaged. Pages read so far are
            // kept, and the rest are skipped after one warning. A position equal to the length is
            // not caught here.
            if (m_WordDocumentStream.getBaseStream()/*BaseStream*/.position() >
                m_WordDocumentStream.getBaseStream()/*BaseStream*/.length()) {
                NodeUtils.warn(warningCallback, WarningType.DATA_LOSS,
                    WarningSource.DOC,
                    "Invalid PlcfBtePapx structure, paragraph properties are lost.");
                // Because this is break rather than continue, entries after a bad one are not
                // tried even if they would be in range.
                break;
            }

            // Reads from the position just sought.
            DeferredAttributeNode papxNode = new DeferredAttributeNode(m_WordDocumentStream, m_Fib.nFib);
            papxNode.attach(m_ParagraphProperties);
        }
    }

    /**
     * Same scheme as loadParagraphProperties, using fcPlcfBteChpx for character properties.
     */
    private void loadCharacterProperties() throws Exception {
        m_CharacterProperties = new ElementList();

        SectorTable sectorTable = new SectorTable(m_Fib.nFib);
        sectorTable.read(m_TableStream, m_Fib.docInfo.slot1J);

        for (int i = 0; i < sectorTable.getCount(); i++) {
            m_WordDocumentStream.getBaseStream()/*BaseStream*/.seek(sectorTable.getOffset(i), 0);
            if (m_WordDocumentStream.getBaseStream()/*BaseStream*/.position() >
                m_WordDocumentStream.getBaseStream()/*BaseStream*/.length()) {
                NodeUtils.warn(this.warningCallback, WarningType.DATA_LOSS,
                    WarningSource.DOC,
                    "Invalid PlcfBteChpx structure, character properties are lost.");
                break;
            }

            // Reads from the position just sought and stores the page into m_CharacterProperties
            // through readShapeData, where the paragraph loop uses attach.
            ShapeRecordReader charPropNode = new ShapeRecordReader(m_WordDocumentStream);
            charPropNode.readShapeData(m_CharacterProperties);
        }
    }

    private static boolean debugEnabled = false;

    /**
     * Set at the start of each load, and null after loadSubdocument.
     */
    private IWarningCallback warningCallback;
}
