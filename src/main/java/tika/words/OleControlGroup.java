/*
 * Builds a group of form controls from a content source. From the "f" stream it reads a flag word,
 * flag-selected properties, a class table and one descriptor per child control. Each descriptor's
 * class index picks the control type. Most children are read from the "o" stream, whose position
 * advances by each descriptor's object size. Some come from a sub-storage instead; class index 7
 * recurses into another group. The children are kept in this group's own collection.
 */
package tika.words;

import java.util.ArrayList;

class OleControlGroup extends Forms2OleControl {
    OleControlGroup(tika.words.internal.ContentSource source) throws Exception {
        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(source.getStream("f"));
        // Two 16-bit fields are skipped before the 32-bit flag word.
        reader.readInt16();
        reader.readInt16();
        int i = (int) reader.readUInt32();
        // The flag word goes to the property reader, and each following call passes one mask bit
        // of it. The calls run in stream order, so reordering them would misread the data.
        PropertyReader propertyReader = new PropertyReader(reader, properties);
        propertyReader.flagBits = i;
        propertyReader.readProperty(2, 4, 31005);
        propertyReader.readProperty(4, 4, 31000);
        propertyReader.readProperty(8, 4, 31200);
        propertyReader.readProperty(64, 4, 31205);
        propertyReader.readProperty(128, 1, 31020);
        propertyReader.readProperty(256, 1, 31045);
        propertyReader.readProperty(512, 1, 31080);
        propertyReader.readProperty(8192, 4, 31210);
        propertyReader.readProperty(32768, 2, 31070);
        propertyReader.readProperty(65536, 1, 31215);
        propertyReader.readProperty(131072, 1, 31055);
        propertyReader.readProperty(262144, 4, 31050);
        // The value read under mask 524288 is kept and used only after the size properties, by
        // readDeferredProperty with the same mask.
        int deferredValue = propertyReader.readProperty(524288, 4, 31999);
        propertyReader.readProperty(1048576, 2, 31220);
        propertyReader.readProperty(2097152, 2, 31060);
        propertyReader.readProperty(4194304, 4, 31225);
        propertyReader.readProperty(8388608, 1, 31230);
        propertyReader.readProperty(33554432, 1, 31235);
        propertyReader.readProperty(67108864, 4, 31240);
        propertyReader.readProperty(134217728, 4, 31245);
        // Flag bit 16777216 is stored directly as a boolean property; no bytes are read for it.
        properties.setBoolProperty(31405, (i & 16777216) != 0);
        propertyReader.readSizeProperty(1024, 8, 31250);
        propertyReader.readSizeProperty(2048, 8, 31255);
        propertyReader.readSizeProperty(4096, 8, 31260);
        propertyReader.readDeferredProperty(524288, deferredValue, 31015);
        propertyReader.alignTo(4);
        // Flag bit 1048576, which also governs property 31220, decides whether a file header
        // follows here.
        if ((i & 1048576) != 0)
            FileHeader.readHeader(reader);
        // The class table is empty when bit 0x8000 of property 31205 is set. Otherwise its count
        // is an unsigned 16-bit value, so 0xFFFF gives 65535 entries.
        NodeUtils[] classTable = new NodeUtils[((((Integer) properties.getProperty(31205)).intValue()
                & 0x8000) != 0) ? 0 : (reader.readInt16() & 0xFFFF)];
        for (i = 0; i < classTable.length; i++)
            classTable[i] = new NodeUtils(reader);
        int controlCount = (int) reader.readUInt32();
        // The count is read unsigned and narrowed to int, so values above 0x7FFFFFFF turn negative
        // and are rejected; the message shows the unsigned value.
        if (controlCount < 0)
            throw new IllegalStateException("Unexpected control count value " + (controlCount & 0xFFFFFFFFL));
        reader.readUInt32();
        // The position is noted so the padding can be computed from the bytes read after this
        // point.
        long start = reader.getBaseStream().getPosition();
        reader.readSByte();
        int extraFlags = reader.readSByte() & 0xFF;
        // Bit 0x80 of the second byte signals one extra byte.
        boolean hasExtraByte = ((extraFlags & 0x80) != 0);
        if (hasExtraByte)
            reader.readByte();
        // pad the bytes read since start up to a 4-byte boundary
        int read = (int) (reader.getBaseStream().getPosition() - start);
        // For example, with the extra byte 3 bytes are read and the padding is 1; without it 2
        // bytes are read and the padding is 2.
        int padding = (read % 4 == 0) ? 0 : (4 - read % 4);
        reader.getBaseStream().setPosition(reader.getBaseStream().getPosition() + padding);
        ArrayList<OlePropertyParser> controlInfos = new ArrayList<OlePropertyParser>();
        for (i = 0; i < controlCount; i++)
            controlInfos.add(new OlePropertyParser(reader));
        tika.words.internal.StreamReader objectReader = new tika.words.internal.StreamReader(source.getStream("o"));
        // From here i is the running byte offset into the "o" stream.
        i = 0;
        for (OlePropertyParser controlInfo : controlInfos) {
            getChildNodes().add(createControl(controlInfo, objectReader, source));
            i += controlInfo.getObjectSize();
            // After each child, the stream is set to the sum of the object sizes so far. Each
            // child therefore starts at its declared offset, however many bytes the previous child
            // consumed.
            objectReader.getBaseStream().setPosition(i);
        }
    }

    @Override
    public Forms2OleControlCollection getChildNodes() {
        return this.children;
    }

    @Override
    int getTypeId() {
        return 13;
    }

    /**
     * Class indices 7, 57 and 14 are read from the sub-storage named by the descriptor's storage
     * id. The other listed indices read from the shared object stream at its current position. Any
     * unlisted index throws IllegalStateException.
     */
    private static Forms2OleControl createControl(OlePropertyParser controlInfo, tika.words.internal.StreamReader objectReader,
            tika.words.internal.ContentSource source) throws Exception {
        switch (controlInfo.getClassIndex()) {
            case 7:
                return new OleControlGroup(source.getSubStorage(controlInfo.getStorageId()));
            case 47:
                return new OleDocumentProperties(objectReader);
            case 27:
                return new ZeroOffsetLayout(objectReader);
            case 26:
                return new OleControlMetafile(objectReader);
            case 16:
                return new ControlPropertiesReader(objectReader);
            case 23:
                return new ComboBoxControl(objectReader);
            case 18:
                return new OleControlSpinButton(objectReader);
            case 21:
                return new DocumentProperties(objectReader);
            case 12:
                return new OleFormControl(objectReader);
            case 17:
                return new ContentsControl(objectReader);
            case 28:
                return new ExtendedRecord(objectReader);
            case 24:
                return new TypedElement(objectReader);
            case 25:
                return new AltContentsControl(objectReader);
            case 57:
                return new EightCodeHandler(source.getSubStorage(controlInfo.getStorageId()));
            case 14:
                return new ZoneTypeSevenRecord(source.getSubStorage(controlInfo.getStorageId()));
        }
        throw new IllegalStateException(new StringBuilder().append("Unexpected clsIndex value ").append(NodeUtils.toString(controlInfo.getClassIndex())).toString());
    }

    private Forms2OleControlCollection children = new Forms2OleControlCollection();
}
