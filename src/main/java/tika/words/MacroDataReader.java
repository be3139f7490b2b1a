/*
 * Parses a block of macro records from a binary stream and attaches the results to a Document. The
 * block must start with 0xFF, after which section type bytes choose which record list to fill
 * until the stream reaches the block's end. Records point into a string table and an indexed name
 * list that can come later in the block. They are therefore resolved into names, FieldHelper
 * records and KeyMapInfo attachments only after every section has been read. MacroDataWriter
 * writes these same section types.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.StreamReader;

final class MacroDataReader {

    final void read(StreamReader reader, int size, Document document) throws Exception {
        if (size == 0) {
            return;
        }
        this.reader = reader;
        this.document = document;
        // size is counted from here, before the 0xFF marker, so endPosition covers the marker too.
        int startPosition = (int) reader.getBaseStream().getPosition();
        int magic;
        if ((magic = reader.readByte() & 0xFF) != 0xFF) {
            return;
        }
        this.endPosition = startPosition + size;
        // sections are read until the end of the block; unknown section types are skipped
        while (reader.getBaseStream().getPosition() < this.endPosition) {
            int sectionType;
            switch (sectionType = reader.readByte() & 0xFF) {
                case 0x01:
                    readVbaRecords();
                    break;
                case 0x02:
                    readStyleRecords();
                    break;
                case 0x04:
                case 0x03:
                    readShapeRecords();
                    break;
                case 0x10:
                    readStringTable();
                    break;
                case 0x11:
                    readStringList();
                    break;
                case 0x12:
                    readEmbedded();
                    break;
            }
        }
        // These three steps are independent: each reads only its own record list plus the string
        // table or name map.
        resolveVbaNames();
        applyStyles();
        applyShapes();
    }

    /**
     * Filled by read; empty before read or when the block has no 0x01 section.
     */
    final ArrayList<String> getVbaNames() {
        return this.vbaNameList;
    }

    private void readVbaRecords() throws Exception {
        int count = this.reader.readInt();
        checkCount(count);
        for (int i = 0; i < count; i++) {
            CollectionUtil.addItem(this.vbaRecords, new RecordHeader2(this.reader));
        }
    }

    private void readStyleRecords() throws Exception {
        int count = this.reader.readInt();
        checkCount(count);
        for (int i = 0; i < count; i++) {
            CollectionUtil.addItem(this.styleRecords, new OfficeXmlWriter(this.reader));
        }
    }

    private void readShapeRecords() throws Exception {
        int count = this.reader.readInt();
        checkCount(count);
        for (int i = 0; i < count; i++) {
            CollectionUtil.addItem(this.shapeRecords, new KeyMapRecord(this.reader));
        }
    }

    private void readStringTable() throws Exception {
        this.stringTable.readEntries(this.reader, (int) this.reader.getBaseStream().getPosition(), Integer.MAX_VALUE);
    }

    private void readStringList() throws Exception {
        // The name list count is an unsigned 16-bit value, from 0 to 65535.
        int count = this.reader.readShort() & 0xFFFF;
        checkCount(count);
        for (int i = 0; i < count; i++) {
            readIndexedName();
        }
    }

    /**
     * Rejects negative counts and counts larger than the bytes left in the block, so a corrupt
     * count fails before its loop runs. The bound treats each record as at least one byte long.
     */
    private void checkCount(int count) throws Exception {
        if (count < 0 || count > this.endPosition - this.reader.getBaseStream().getPosition()) {
            throw new IllegalStateException("Record count exceeds the size of the macro data block.");
        }
    }

    private void readIndexedName() throws Exception {
        int index = this.reader.readShort() & 0xFFFF;
        String macroName = NodeUtils.readString(this.reader, true, true);
        // Names are keyed by their stored index, not by read order; applyShapes passes the whole
        // map to each shape record.
        this.indexedNames.set(index, macroName);
    }

    private void readEmbedded() throws Exception {
        // step back so the section type byte is read again by the parser
        this.reader.getBaseStream().setPosition(this.reader.getBaseStream().getPosition() - 1);
        DocBinaryParser dbp = new DocBinaryParser();
        // The parsed bytes stay on the document, and MacroDataWriter.writeTrailer writes them back
        // out.
        this.document.setMacroSourceBytes(dbp.readAdjusted(this.reader));
    }

    private void resolveVbaNames() {
        if (this.vbaRecords.size() == 0) {
            return;
        }
        for (RecordHeader2 idx : this.vbaRecords) {
            // Every record's height must index an existing string table entry, or the whole read
            // fails.
            if (idx.height < 0 || idx.height >= this.stringTable.getCount()) {
                throw new IllegalStateException("String index exceeds the size of the string table.");
            }
            this.vbaNameList.add(this.stringTable.getString(idx.height));
        }
    }

    private void applyStyles() {
        if (this.styleRecords.size() == 0) {
            return;
        }
        this.document.setMacroRecords(new ArrayList<FieldHelper>());
        for (OfficeXmlWriter line : this.styleRecords) {
            // A record with frameFlag clear and an in-range frameId takes its bytes from the
            // string table. Any other record gets an empty FieldHelper, so the document's list
            // keeps one entry per record.
            FieldHelper record = !line.frameFlag && this.stringTable.getCount() > line.frameId
                ? new FieldHelper(line.frameIndex, this.stringTable.getBytes(line.frameId))
                : new FieldHelper();
            this.document.getMacroRecords().add(record);
        }
    }

    private void applyShapes() {
        if (this.shapeRecords.size() == 0) {
            return;
        }
        this.document.setMacroAttachments(new ArrayList<KeyMapInfo>());
        for (KeyMapRecord record : this.shapeRecords) {
            KeyMapInfo attachment = record.toKeyMapInfo(this.indexedNames);
            this.document.getMacroAttachments().add(attachment);
        }
    }

    private ArrayList<KeyMapRecord> shapeRecords = new ArrayList<KeyMapRecord>();
    private ArrayList<RecordHeader2> vbaRecords = new ArrayList<RecordHeader2>();
    private ArrayList<OfficeXmlWriter> styleRecords = new ArrayList<OfficeXmlWriter>();
    private ByteArrayList stringTable = new ByteArrayList();
    private FloatArrayMap<String> indexedNames = new FloatArrayMap<String>();
    private ArrayList<String> vbaNameList = new ArrayList<String>();
    private StreamReader reader;
    private Document document;
    /**
     * Absolute stream position of the block's end; both checkCount and the section loop measure
     * against it.
     */
    private int endPosition;

}
