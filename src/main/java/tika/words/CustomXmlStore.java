/*
 * Converts custom XML parts to and from the MsoDataStore storage of a compound file. On write,
 * buildDataStore makes one cxdsN sub-storage per part, holding an Item stream with the raw data
 * and a Properties stream with the part's XML properties. toBytes then wraps the saved container
 * in a small header and trailer. readStore strips that wrapper, opens the embedded container and
 * hands it to populateParts, which rebuilds one part per sub-storage and parses Properties through
 * CustomXmlItemParser. The stream names written by buildDataStore must match itemNames.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.TextEncoding;

import java.util.Map;

final class CustomXmlStore {
    /**
     * Fills the collection with the custom xml data stored in MsoDataStore storage.
     */
    static void populateParts(tika.words.internal.OleNativeWriter container, CustomXmlPartCollection collection, IWarningCallback callback) throws Exception {
        Iterable dataStore;

        // Without an MsoDataStore storage the collection is left unchanged.
        if ((dataStore = container.getRoot().findStorage("MsoDataStore")) == null)
            return;

        for (Map.Entry item : (Iterable<Map.Entry>) dataStore) {
            item.getValue();
            ((tika.words.internal.ContentSource) item.getValue()).getCount();

            CustomXmlPart part = new CustomXmlPart();
            tika.words.internal.ContentSource itemData;
            // Each child stream is matched by name; names other than Item and Properties match no
            // case and are ignored.
            for (Map.Entry field : itemData = (tika.words.internal.ContentSource) item.getValue()) {
                switch (CustomXmlStore.itemNames.indexOf((String) field.getKey())) {
                    case 0:
                        part.setData(CollectionUtil.readAllBytes((tika.words.internal.OutputSink) field.getValue()));
                        break;

                    case 1:
                        CustomXmlItemParser.parseItem((tika.words.internal.OutputSink) field.getValue(), part, callback);
                        break;
                }
            }

            // The part is added even when neither stream was present, so there is always one part
            // per sub-storage.
            collection.add(part);
        }
    }

    /**
     * Defines physical format of the MsoDataStore part.
     */
    static tika.words.internal.ContentSource buildDataStore(CustomXmlPartCollection collection) throws Exception {
        // An empty collection yields no storage at all.
        if (collection.getCount() == 0)
            return null;

        tika.words.internal.ContentSource store = new tika.words.internal.ContentSource();

        for (int i = 0; i < collection.getCount(); i++) {
            CustomXmlPart part = collection.get(i);

            tika.words.internal.ContentSource partNode = new tika.words.internal.ContentSource();

            partNode.addStream("Item", new tika.words.internal.ByteBuffer2(part.getData()));

            tika.words.internal.ByteBuffer2 props = new tika.words.internal.ByteBuffer2();

            // The properties are written as UTF-8 XML into an in-memory buffer.
            NodeUtils.writeProperties(part, new tika.words.internal.XmlWriter(props, TextEncoding.getUtf8(), false), false);
            partNode.putStream("Properties", props);

            // Sub-storages are named by position, so the first part becomes cxds0 and the second
            // cxds1.
            store.addStorage(MessageFormatter.format("cxds{0}", i), partNode);
        }

        return store;
    }

    /**
     * Returns the MsoDataStore storage serialized as byte array.
     */
    static byte[] toBytes(CustomXmlPartCollection collection) throws Exception {
        tika.words.internal.OleNativeWriter container = new tika.words.internal.OleNativeWriter(new tika.words.internal.BinaryAttrValue("88d96a0c-f192-11d4-a65f-0040963251e5"));

        tika.words.internal.ContentSource store = CustomXmlStore.buildDataStore(collection);
        container.getRoot().addStorage("MsoDataStore", store);

        tika.words.internal.ByteBuffer2 buffer = new tika.words.internal.ByteBuffer2();

        container.save(buffer);
        byte[] binaryData = buffer.toByteArray();

        tika.words.internal.ByteBuffer2 output = new tika.words.internal.ByteBuffer2();
        tika.words.internal.StreamWriter writer;

        (writer = new tika.words.internal.StreamWriter(output)).writeLong(8589935873L);
        // 24 is the 23 ASCII characters of the reader name plus the terminating zero byte written
        // after them.
        writer.writeInt(24);
        writer.writeBytes(TextEncoding.getAscii().getBytes("Msxml2.SAXXMLReader.6.0"));
        writer.writeByte((byte) 0);
        writer.writeLong(0L);
        writer.writeInt(binaryData.length);
        writer.writeBytes(binaryData);
        writer.writeLong(1281L);

        return output.toByteArray();
    }

    static void readStore(byte[] data, CustomXmlPartCollection collection, IWarningCallback callback) throws Exception {
        // The raw bytes are stored before parsing begins.
        collection.setRawData(data);

        tika.words.internal.StreamReader reader;
        reader = new tika.words.internal.StreamReader(new tika.words.internal.ByteBuffer2(data));

        // These two ints consume the 8-byte header value written by toBytes.
        reader.readInt();
        reader.readInt();
        // Skips the reader name, using the length read from the stream.
        reader.readBytes(reader.readInt());

        // Skips the 8 zero bytes.
        reader.readLong();

        int length;
        tika.words.internal.ByteBuffer2 data2 = new tika.words.internal.ByteBuffer2(reader.readBytes(length = reader.readInt()));

        tika.words.internal.OleNativeWriter container = new tika.words.internal.OleNativeWriter(data2);

        // The 8-byte trailer is optional on input; it is read only when enough bytes remain.
        if (CollectionUtil.canRead(reader, 8)) {
            reader.readInt();
            reader.readInt();
        }

        CustomXmlStore.populateParts(container, collection, callback);
    }

    /**
     * Index 0 is Item, holding the raw data, and 1 is Properties, matching the case labels in
     * populateParts.
     */
    private static final KeywordTable itemNames = new KeywordTable("Item", "Properties");
}
