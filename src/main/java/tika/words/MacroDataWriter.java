/*
 * Serializes a document's macro data into the section layout MacroDataReader parses. It writes a
 * 0xFF marker, then attachment (0x04), style (0x02) and VBA name (0x01) sections. After those come
 * the string table (0x10) and string list (0x11) that those sections filled, the stored source
 * bytes, and a closing 0x40. The string table and list are filled while the earlier sections are
 * written, which is why they are emitted after them. write returns the block's length in bytes, or
 * 0 when nothing is written.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamWriter;

final class MacroDataWriter {

    /**
     * Writes the macro data block and returns the number of bytes written.
     */
    final int write(Document doc, StreamWriter writer) throws Exception {
        if (!doc.hasMacros() && !doc.hasMacroData()) {
            return 0;
        }
        this.document = doc;
        this.writer = writer;
        int recordStart = (int) writer.getBaseStream().getPosition();
        writer.writeByte((byte) 0xFF);
        writeShapeData();
        writeStyleRecords();
        writeVbaNames();
        writeStringTable();
        writeStringList();
        writeTrailer();
        writer.writeByte((byte) 0x40);
        return (int) writer.getBaseStream().getPosition() - recordStart;
    }

    private void writeShapeData() throws Exception {
        if (!document.hasMacroAttachments()) {
            return;
        }
        writer.writeByte((byte) 0x04);
        writer.writeInt(document.getMacroAttachments().size());
        for (KeyMapInfo attachment : document.getMacroAttachments()) {
            KeyMapRecord rec;
            (rec = new KeyMapRecord(attachment, this.stringList)).write(writer);
        }
    }

    private void writeStyleRecords() throws Exception {
        if (!document.hasMacroRecords()) {
            return;
        }
        writer.writeByte((byte) 0x02);
        writer.writeInt(document.getMacroRecords().size());
        for (FieldHelper styleRecord : document.getMacroRecords()) {
            OfficeXmlWriter bookmarkLine;
            (bookmarkLine = new OfficeXmlWriter()).frameFlag = styleRecord.mode == 0;
            if (!bookmarkLine.frameFlag) {
                bookmarkLine.frameIndex = styleRecord.mode;
                bookmarkLine.frameId = stringTable.getCount();
                stringTable.addBytes(styleRecord.bytes);
            }
            bookmarkLine.writeFlags(writer);
        }
    }

    private void writeVbaNames() throws Exception {
        if (document.getVbaProject() == null) {
            return;
        }
        ArrayList<String> vbaNames;
        if ((vbaNames = document.getVbaProject().getVbaNames()) == null || vbaNames.size() == 0) {
            return;
        }
        writer.writeByte((byte) 0x01);
        writer.writeInt(vbaNames.size());
        for (String name : vbaNames) {
            RecordHeader2 idx;
            (idx = new RecordHeader2()).width = this.stringList.size();
            CollectionUtil.addItem(this.stringList, name.toUpperCase());
            idx.height = this.stringTable.getCount();
            this.stringTable.addString(name);
            idx.write(writer);
        }
    }

    private void writeStringTable() throws Exception {
        if (this.stringTable.getCount() == 0) {
            return;
        }
        this.writer.writeByte((byte) 0x10);
        this.stringTable.writeEntries(this.writer);
    }

    private void writeStringList() throws Exception {
        int count;
        if ((count = this.stringList.size()) == 0) {
            return;
        }
        this.writer.writeByte((byte) 0x11);
        this.writer.writeShort((short) count);
        int i = 0;
        for (String macroName : this.stringList) {
            // Indices follow list order, so each name is stored under the position recorded for it
            // in width.
            this.writer.writeShort((short) i++);
            NodeUtils.writeString(macroName, 255, this.writer, true, true);
        }
    }

    private void writeTrailer() throws Exception {
        DocBinaryParser dbp;
        byte[] source;
        // The source bytes are adjusted for the current stream position before writing; a null
        // result writes nothing.
        if ((source = (dbp = new DocBinaryParser()).adjustBytes(document.getMacroSourceBytes(), (int) this.writer.getBaseStream().getPosition())) == null) {
            return;
        }
        this.writer.writeBytes(source);
    }

    private ByteArrayList stringTable = new ByteArrayList();
    private ArrayList<String> stringList = new ArrayList<String>();
    private Document document;
    private StreamWriter writer;

}
