/*
 * Reads a form control's properties from the storage's "contents" stream into fontNameCollector.
 * The fields are read strictly in stream order, so reordering the calls would misalign every later
 * value.
 */
package tika.words;

final class OleFormControl extends Forms2OleControl
{
    OleFormControl(final tika.words.internal.ContentSource storage) throws Exception {
        this(new tika.words.internal.StreamReader(storage.openStream("contents")));
    }
    
    OleFormControl(final tika.words.internal.StreamReader reader) throws Exception {
        // Two 16-bit values come before the 32-bit flag word and are skipped.
        reader.readUInt16();
        reader.readUInt16();
        final int propCount = (int)reader.readInt32();
        // Each readInt call gets a flag bit, a byte width and a key, with the flag word stored in
        // flagBits.
        final PropertyReader props = new PropertyReader(reader, this.fontNameCollector);
        props.flagBits = propCount;
        props.readInt(8, 4, 31050);
        props.readInt(16, 4, 31005);
        props.readInt(32, 1, 31020);
        props.readInt(64, 1, 31045);
        props.readInt(128, 1, 31235);
        props.readInt(256, 1, 31055);
        props.readInt(1024, 2, 31060);
        props.readInt(2048, 1, 31230);
        props.readInt(8192, 4, 31010);
        props.readInt(16384, 2, 31070);
        // Bits 0x4 and 0x1000 are stored directly as booleans and consume no stream bytes.
        this.fontNameCollector.setValue(31400, (propCount & 0x4) != 0x0);
        this.fontNameCollector.setValue(31405, (propCount & 0x1000) != 0x0);
        props.readBlob(propCount & 0x200, 8, 31025);
        // With bit 0x400 set, 16 bytes and one field are passed over. A 32-bit length then gives
        // the size of the byte block stored under key 31505.
        if ((propCount & 0x400) != 0x0) {
            new tika.words.internal.BinaryAttrValue(reader.readBytes(16));
            reader.skipField();
            final long captionLen = reader.readInt32();
            this.fontNameCollector.setValue(31505, reader.readBytes((int)captionLen));
        }
    }
    
    @Override
    final int getTypeCode() {
        return 11;
    }
}
