package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.XmlWriter;

import java.util.Map;

/**
 * Manages CustomXmlParts in the package.
 */
final class CustomXmlDataStore {
    /// <summary>
    /// Reads a list of CustomXmlParts from the DataStore.
    /// </summary>
    static void readCustomXmlParts(PackageKeyStream packageKeyStream, CustomXmlPartCollection customXmlParts,
                                   IWarningCallback warningCallback) throws Exception {
        CompoundFile dataStore;
        // Without an MsoDataStore storage the collection is left unchanged.
        if ((dataStore = packageKeyStream.getRoot().getStorage("MsoDataStore")) == null)
            return;

        // Every data store entry is cast to a storage, and each one adds a part even if it has
        // neither Item nor Properties.
        for (Map.Entry customPart : dataStore) {
            // Read the store item.
            CompoundFile item = (CompoundFile) customPart.getValue();
            item.getCount();

            CustomXmlPart customXmlPart = new CustomXmlPart();
            for (Map.Entry property : item) {
                // The keyword index is 0 for Item and 1 for Properties; other names are ignored.
                switch (ITEM_PROPERTIES_TAGS.indexOf((String) property.getKey())) {
                    case 0: /* Item  */
                        // Store the xml part data.
                        customXmlPart.setData(NodeUtils.readAllBytes((InputSource) property.getValue()));
                        break;
                    case 1: /* Properties */
                        // Read the xml part properties.
                        DataStoreItemParser.readDataStoreItem((InputSource) property.getValue(), customXmlPart, warningCallback);
                        break;
                    default:
                        break;
                }
            }
            customXmlParts.add(customXmlPart);
        }
    }

    /// <summary>
    /// Builds the DataStore from a CustomXmlPartCollection.
    /// </summary>
    static CompoundFile buildDataStore(CustomXmlPartCollection customXmlParts) throws Exception {
        // Callers get null rather than an empty storage when there are no parts.
        if (customXmlParts.getCount() == 0)
            return null;

        CompoundFile dataStore = new CompoundFile();
        for (int i = 0; i < customXmlParts.getCount(); i++) {
            // Storage names follow collection order: cxds0, cxds1, and so on.
            CustomXmlPart customPart = customXmlParts.get(i);

            // Store the item in the data store.
            CompoundFile item;
            (item = new CompoundFile()).addStream("Item", new ByteBuffer2(customPart.getData()));

            ByteBuffer2 properties;
            // Properties are written as UTF-8 XML into their own stream beside Item.
            CustomXmlUtil.writeProperties(customPart, new XmlWriter(properties = new ByteBuffer2(), Encodings.getUtf8(), false), false);
            item.addStream("Properties", properties);

            // Add the item to the data store.
            dataStore.addStorage(MessageFormatter.format("cxds{0}", i), item);
        }
        return dataStore;
    }

    /// <summary>
    /// Serializes a DataStore of custom Xml parts into a byte stream.
    /// </summary>
    static byte[] serializeDataStore(CustomXmlPartCollection customXmlParts) throws Exception {
        // Create the storage with its class id.
        PackageKeyStream customDataStore = new PackageKeyStream(new ClassId("88d96a0c-f192-11d4-a65f-0040963251e5"));

        // Then we write the MsoDataStore.
        CompoundFile dataStore = buildDataStore(customXmlParts);
        customDataStore.getRoot().addStorage("MsoDataStore", dataStore);

        ByteBuffer2 buffer;
        customDataStore.save(buffer = new ByteBuffer2());

        byte[] dataStoreBuffer = buffer.toByteArray();

        // The storage bytes are wrapped in a header that names the XML reader class.
        ByteBuffer2 stream = new ByteBuffer2();
        LittleEndianWriter writer = new LittleEndianWriter(stream);

        // Written little-endian, so loadCustomXmlParts reads it back as two int32 values: 0x501,
        // then 0x2.
        writer.writeInt64(0x200000501L);
        // 24 is the 23 ASCII characters of the reader name plus the zero byte written after it.
        writer.writeInt(0x18);
        writer.writeBytes(Encodings.getAscii().getBytes("Msxml2.SAXXMLReader.6.0"));
        writer.writeByte((byte) 0x0);

        // These eight zero bytes are skipped by readInt64 when loading.
        writer.writeInt64(0);
        // component_osh
        writer.writeInt(dataStoreBuffer.length);
        writer.writeBytes(dataStoreBuffer);
        // unknown1
        writer.writeInt64(0x501);
        return stream.toByteArray();
    }

    /// <summary>
    /// Parses CustomData and populates a CustomXmlPartCollection.
    /// </summary>
    static void loadCustomXmlParts(byte[] customData, CustomXmlPartCollection customXmlParts,
                                   IWarningCallback warningCallback) throws Exception {
        // The raw bytes are stored before parsing, so they are already set if parsing below
        // throws.
        customXmlParts.setExtraData(customData);
        BinaryReader reader = new BinaryReader(new ByteBuffer2(customData));
        // unknown0
        reader.readInt32();
        // unknown1
        reader.readInt32();
        // Skips the length-prefixed reader name; the length counts its trailing zero byte.
        reader.readBytes(reader.readInt32());
        reader.readInt64();
        // component_osh
        int componentOshSize = reader.readInt32();
        byte[] data = reader.readBytes(componentOshSize);

        // data is now a CompoundStorage containing the MsoDataStore.
        PackageKeyStream packageKeyStream = new PackageKeyStream(new ByteBuffer2(data));

        // The trailing eight bytes are optional, so data written without them still loads.
        if (NodeUtils.canRead(reader, 8)) {
            reader.readInt32();
            reader.readInt32();
        }

        readCustomXmlParts(packageKeyStream, customXmlParts, warningCallback);
    }

    /**
     * Maps item properties keywords.
     */
    private static final KeywordTable ITEM_PROPERTIES_TAGS = new KeywordTable("Item", "Properties");
}
