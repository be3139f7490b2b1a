package tika.words;

import java.util.ArrayList;

final class OoxmlEncryption {
    OoxmlEncryption(tika.words.internal.OleNativeWriter container) throws Exception {
        this.container = container;

        dataSpaces = container.getRoot().findStorage("\u0006DataSpaces");
        // Validate DataSpaces stream.
        if (dataSpaces != null) {
            validateVersion();
            readDataSpaceMap();
        }
    }

    final boolean isEncrypted() {
        if (dataSpaces == null) {
            if (container.hasEntry("EncryptedPackage") && container.hasEntry("EncryptionInfo")) {
                return true;
            }
        } else {
            if (dataSpaceEntries.size() != 1) {
                return false;
            }

            // Validate entry attributes.
            DataSpaceEntry entry = dataSpaceEntries.get(0);
            if (!"StrongEncryptionDataSpace".equals(entry.dataSpaceName)) {
                return false;
            }

            if (entry.referenceNames.size() != 1) {
                return false;
            }

            if (!"EncryptedPackage".equals(entry.referenceNames.get(0))) {
                return false;
            }

            return true;
        }
        return false;
    }

    private static void writeDataSpaces(tika.words.internal.OleNativeWriter container) throws Exception {
        tika.words.internal.ContentSource strongSpace = new tika.words.internal.ContentSource();
        strongSpace.addStream("StrongEncryptionDataSpace", new tika.words.internal.ByteBuffer2(tika.words.OoxmlEncryption.strongEncryptionStream));

        tika.words.internal.ContentSource primaryHolder = new tika.words.internal.ContentSource();
        primaryHolder.addStream("\u0006Primary", new tika.words.internal.ByteBuffer2(tika.words.OoxmlEncryption.primaryTransformStream));

        tika.words.internal.ContentSource transformInfo = new tika.words.internal.ContentSource();
        transformInfo.addStorage("StrongEncryptionTransform", primaryHolder);
        tika.words.internal.ContentSource dataSpaceInfo = new tika.words.internal.ContentSource();
        dataSpaceInfo.addStorage("DataSpaceInfo", strongSpace);
        dataSpaceInfo.addStream("DataSpaceMap", new tika.words.internal.ByteBuffer2(tika.words.OoxmlEncryption.dataSpaceMapStream));
        dataSpaceInfo.addStream("Version", new tika.words.internal.ByteBuffer2(tika.words.OoxmlEncryption.versionStream));
        dataSpaceInfo.addStorage("TransformInfo", transformInfo);

        container.getRoot().addStorage("\u0006DataSpaces", dataSpaceInfo);
    }

    static tika.words.internal.OleNativeWriter encrypt(tika.words.internal.OutputSink stream, String password) throws Exception {
        tika.words.internal.OleNativeWriter container = new tika.words.internal.OleNativeWriter(new tika.words.internal.BinaryAttrValue("00000000-0000-0000-0000-000000000000"));
        tika.words.OoxmlEncryption.writeDataSpaces(container);

        XmlWriter2 writer = new tika.words.StandardEncryption();
        tika.words.internal.ByteBuffer2 encryptionInfo = new tika.words.internal.ByteBuffer2();
        tika.words.internal.ByteBuffer2 encryptedPackage = new tika.words.internal.ByteBuffer2();
        writer.writeEnd(encryptionInfo, stream, encryptedPackage, password);
        container.getRoot().addStream("EncryptionInfo", encryptionInfo);
        container.getRoot().addStream("EncryptedPackage", encryptedPackage);

        return container;
    }

    final tika.words.internal.ByteBuffer2 decrypt(String password) throws Exception {
        if (dataSpaces != null) {
            validateTransform();
        }

        tika.words.internal.ByteBuffer2 info = container.getRoot().getStream("EncryptionInfo");
        tika.words.internal.ByteBuffer2 encryptedPackage = container.getRoot().getStream("EncryptedPackage");
        XmlWriter2 writer = tika.words.OoxmlEncryption.createEncryptionInfo(info);
        tika.words.internal.ByteBuffer2 result = new tika.words.internal.ByteBuffer2();
        writer.writeStart(info, encryptedPackage, result, password);

        return result;
    }

    private static XmlWriter2 createEncryptionInfo(tika.words.internal.OutputSink stream) throws Exception {
        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(stream);

        XmlWriter2 writer;

        int version = reader.readInt();
        switch (version) {
            case 131074:
            case 131075:
            case 131076:
                writer = new tika.words.StandardEncryption();
                break;
            case 196611:
            case 196612:
                throw new tika.words.UnsupportedFileFormatException("The document is encrypted using the Extensible Encryption and this is not currently supported.");
            case 262148:
                writer = new AgileEncryption();
                break;
            default:
                throw new IllegalStateException("Unexpected encryption version.");
        }

        stream.setPosition(0L);
        return writer;
    }

    private void validateTransform() throws Exception {
        String[] names = readReferences("StrongEncryptionDataSpace");
        if (names.length != 1 || !"StrongEncryptionTransform".equals(names[0])) {
            throw new IllegalStateException("Unexpected transform references.");
        }

        tika.words.internal.ContentSource transformInfo = dataSpaces.getStorage("TransformInfo");
        tika.words.internal.ContentSource transformHolder = transformInfo.getStorage(names[0]);

        tika.words.internal.ByteBuffer2 primary = transformHolder.findStream("\u0006Primary");
        if (primary == null) {
            primary = transformHolder.getStream("Primary");
        }

        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(primary);

        // Skip length.
        reader.readInt();

        // Validate the transform type.
        int type = reader.readInt();
        if (type != 1) {
            throw new IllegalStateException("Unexpected transform type.");
        }

        // Validate the transform id.
        String transformId = tika.words.OoxmlEncryption.readString(reader);
        if (!"{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}".equals(transformId)) {
            throw new IllegalStateException("Unexpected transform id.");
        }

        // Validate the transform name.
        String transformName = tika.words.OoxmlEncryption.readString(reader);
        if (!"Microsoft.Container.EncryptionTransform".equals(transformName)) {
            throw new IllegalStateException("Unexpected transform name.");
        }

        // Validate transform versions.
        tika.words.OoxmlEncryption.readVersions(reader);
    }

    private String[] readReferences(String name) throws Exception {
        tika.words.internal.ContentSource info = dataSpaces.getStorage("DataSpaceInfo");

        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(info.getStream(name));
        // Validate the header length.
        int headerLength = reader.readInt();
        if (headerLength != 8) {
            throw new IllegalStateException("Unexpected header length.");
        }

        int count = tika.words.OoxmlEncryption.readCount(reader, 4);
        String[] refs = new String[count];

        for (int i = 0; i < count; i++) {
            refs[i] = tika.words.OoxmlEncryption.readString(reader);
        }

        return refs;
    }

    private void validateVersion() throws Exception {
        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(dataSpaces.getStream("Version"));

        // Validate the feature identifier.
        String featureId = tika.words.OoxmlEncryption.readString(reader);
        if (!"Microsoft.Container.DataSpaces".equals(featureId)) {
            throw new IllegalStateException("Unexpected FeatureIdentifier.");
        }

        tika.words.OoxmlEncryption.readVersions(reader);
    }

    private static void readVersions(tika.words.internal.StreamReader reader) throws Exception {
        int readerVersion = reader.readInt();
        if (readerVersion != 1) {
            throw new IllegalStateException("Unexpected reader version.");
        }

        int updatedVersion = reader.readInt();
        if (updatedVersion != 1) {
            throw new IllegalStateException("Unexpected updated version.");
        }

        int writerVersion = reader.readInt();
        if (writerVersion != 1) {
            throw new IllegalStateException("Unexpected writer version.");
        }
    }

    private static int readCount(tika.words.internal.StreamReader reader, int minItemSize) throws Exception {
        int count = reader.readInt();
        if (count < 0 || count > Integer.MAX_VALUE / minItemSize
                || !tika.words.internal.CollectionUtil.canRead(reader, count * minItemSize)) {
            throw new IllegalStateException("Unexpected item count.");
        }
        return count;
    }

    private static String readString(tika.words.internal.StreamReader reader) throws Exception {
        int length = reader.readInt();
        if (length < 0 || !tika.words.internal.CollectionUtil.canRead(reader, length)) {
            throw new IllegalStateException("Unexpected string length.");
        }
        byte[] buffer = reader.readBytes(length);
        tika.words.internal.CollectionUtil.alignPosition(reader.getBaseStream(), 4);
        return tika.words.internal.TextEncoding.getUnicode().getString(buffer);
    }

    private void readDataSpaceMap() throws Exception {
        tika.words.internal.StreamReader reader = new tika.words.internal.StreamReader(dataSpaces.getStream("DataSpaceMap"));

        int headerLength = reader.readInt();
        if (headerLength != 8) {
            throw new IllegalStateException("Unexpected header length.");
        }

        dataSpaceEntries = new ArrayList<>();

        int entryCount = tika.words.OoxmlEncryption.readCount(reader, 4);
        for (int j = 0; j < entryCount; j++) {
            DataSpaceEntry entry = tika.words.OoxmlEncryption.readDataSpaceEntry(reader);
            tika.words.internal.CollectionUtil.addItem(dataSpaceEntries, entry);
        }
    }

    private static DataSpaceEntry readDataSpaceEntry(tika.words.internal.StreamReader reader) throws Exception {
        DataSpaceEntry entry = new DataSpaceEntry();

        // Skip entry length.
        reader.readInt();

        // Read the number of reference components.
        int componentCount = tika.words.OoxmlEncryption.readCount(reader, 4);
        for (int i = 0; i < componentCount; i++) {
            // Skip the reference component type.
            reader.readInt();

            // The reference component name.
            String item = tika.words.OoxmlEncryption.readString(reader);

            entry.referenceNames.add(item);
        }

        entry.dataSpaceName = tika.words.OoxmlEncryption.readString(reader);
        return entry;
    }

    private tika.words.internal.OleNativeWriter container;
    private tika.words.internal.ContentSource dataSpaces;
    private ArrayList<DataSpaceEntry> dataSpaceEntries;
    private static byte[] versionStream = new byte[]
            {
                    0x3C, 0x00, 0x00, 0x00, 0x4D, 0x00, 0x69, 0x00, 0x63, 0x00, 0x72, 0x00, 0x6F, 0x00, 0x73, 0x00,
                    0x6F, 0x00, 0x66, 0x00, 0x74, 0x00, 0x2E, 0x00, 0x43, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x74, 0x00,
                    0x61, 0x00, 0x69, 0x00, 0x6E, 0x00, 0x65, 0x00, 0x72, 0x00, 0x2E, 0x00, 0x44, 0x00, 0x61, 0x00,
                    0x74, 0x00, 0x61, 0x00, 0x53, 0x00, 0x70, 0x00, 0x61, 0x00, 0x63, 0x00, 0x65, 0x00, 0x73, 0x00,
                    0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00
            };

    private static byte[] dataSpaceMapStream = new byte[]
            {
                    0x08, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x68, 0x00, 0x00, 0x00,
                    0x01, 0x00, 0x00, 0x00,

                    0x00, 0x00, 0x00, 0x00,
                    0x20, 0x00, 0x00, 0x00,
                    0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00, 0x79, 0x00, 0x70, 0x00,
                    0x74, 0x00, 0x65, 0x00, 0x64, 0x00, 0x50, 0x00, 0x61, 0x00, 0x63, 0x00,
                    0x6B, 0x00, 0x61, 0x00, 0x67, 0x00, 0x65, 0x00, 0x32, 0x00,
                    0x00, 0x00,
                    0x53, 0x00, 0x74, 0x00, 0x72, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x67, 0x00,
                    0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00, 0x79, 0x00, 0x70, 0x00,
                    0x74, 0x00, 0x69, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x44, 0x00, 0x61, 0x00,
                    0x74, 0x00, 0x61, 0x00, 0x53, 0x00, 0x70, 0x00, 0x61, 0x00, 0x63, 0x00,
                    0x65, 0x00, 0x00, 0x00
            };

    private static byte[] strongEncryptionStream = new byte[]
            {
                    // Header
                    0x08, 0x00, 0x00, 0x00,                                                               // Header length (4 bytes)
                    0x01, 0x00, 0x00, 0x00,                                                               // Entry count (4 bytes)
                    // Entry
                    // Length (4 bytes) + Name
                    0x32, 0x00, 0x00, 0x00, 0x53, 0x00, 0x74, 0x00, 0x72, 0x00, 0x6F, 0x00,
                    0x6E, 0x00, 0x67, 0x00, 0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00,
                    0x79, 0x00, 0x70, 0x00, 0x74, 0x00, 0x69, 0x00, 0x6F, 0x00, 0x6E, 0x00,
                    0x54, 0x00, 0x72, 0x00, 0x61, 0x00, 0x6E, 0x00, 0x73, 0x00, 0x66, 0x00,
                    0x6F, 0x00, 0x72, 0x00, 0x6D, 0x00, 0x00, 0x00
            };

    private static byte[] primaryTransformStream = new byte[]
            {
                    // Header length (4 bytes)
                    0x58, 0x00, 0x00, 0x00,
                    // Transform type (4 bytes)
                    0x01, 0x00, 0x00, 0x00,
                    // Length of Id field (4 bytes)
                    0x4C, 0x00, 0x00, 0x00,
                    // The Id field (76 bytes)
                    0x7B, 0x00, 0x46, 0x00, 0x46, 0x00, 0x39, 0x00, 0x41, 0x00, 0x33, 0x00,
                    0x46, 0x00, 0x30, 0x00, 0x33, 0x00, 0x2D, 0x00, 0x35, 0x00, 0x36, 0x00,
                    0x45, 0x00, 0x46, 0x00, 0x2D, 0x00, 0x34, 0x00, 0x36, 0x00, 0x31, 0x00,
                    0x33, 0x00, 0x2D, 0x00, 0x42, 0x00, 0x44, 0x00, 0x44, 0x00, 0x35, 0x00,
                    0x2D, 0x00, 0x35, 0x00, 0x41, 0x00, 0x34, 0x00, 0x31, 0x00, 0x43, 0x00,
                    0x31, 0x00, 0x44, 0x00, 0x30, 0x00, 0x37, 0x00, 0x32, 0x00, 0x34, 0x00,
                    0x36, 0x00, 0x7D, 0x00,
                    // Length of Name field (4 bytes)
                    0x4E, 0x00, 0x00, 0x00,
                    // The Name field (78 bytes)
                    0x4D, 0x00, 0x69, 0x00, 0x63, 0x00, 0x72, 0x00, 0x6F, 0x00, 0x73, 0x00,
                    0x6F, 0x00, 0x66, 0x00, 0x74, 0x00, 0x2E, 0x00, 0x43, 0x00, 0x6F, 0x00,
                    0x6E, 0x00, 0x74, 0x00, 0x61, 0x00, 0x69, 0x00, 0x6E, 0x00, 0x65, 0x00,
                    0x72, 0x00, 0x2E, 0x00, 0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00,
                    0x79, 0x00, 0x70, 0x00, 0x74, 0x00, 0x69, 0x00, 0x6F, 0x00, 0x6E, 0x00,
                    0x54, 0x00, 0x72, 0x00, 0x61, 0x00, 0x6E, 0x00, 0x73, 0x00, 0x66, 0x00,
                    0x6F, 0x00, 0x72, 0x00, 0x6D, 0x00, 0x00, 0x00,
                    // Reader version (4 bytes)
                    0x01, 0x00, 0x00, 0x00,
                    // Updater version (4 bytes)
                    0x01, 0x00, 0x00, 0x00,
                    // Writer version (4 bytes)
                    0x01, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00,
                    0x00, 0x00, 0x00, 0x00,
                    0x04, 0x00, 0x00, 0x00
            };
}
