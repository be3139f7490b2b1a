package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;

import java.util.ArrayList;

final class DataSpaceEncryption {
    DataSpaceEncryption(PackageKeyStream pkgKeyStream) throws Exception {
        mPackageKeyStream = pkgKeyStream;
        mDataSpaces = mPackageKeyStream.getRoot().getStorage("\u0006DataSpaces");
        if (mDataSpaces != null) {
            validateVersion();
            readDataSpaceMap();
        }
    }

    final boolean isStrongEncrypted() {
        if (mDataSpaces == null) {
            return mPackageKeyStream.contains("EncryptedPackage") && mPackageKeyStream.contains("EncryptionInfo");
        }
        if (mDataSpaceMaps.size() != 1) {
            return false;
        }

        DataSpaceMapEntry dataSpaceMap = mDataSpaceMaps.get(0);
        if (!"StrongEncryptionDataSpace".equals(dataSpaceMap.dataSpaceName)) {
            return false;
        }

        if (dataSpaceMap.referenceNames.size() != 1) {
            return false;
        }

        if (!"EncryptedPackage".equals(dataSpaceMap.referenceNames.get(0))) {
            return false;
        }
        return true;
    }

    private static void createDataSpaces(PackageKeyStream pkgStream) throws Exception {
        CompoundFile dataSpaceInfo;
        (dataSpaceInfo = new CompoundFile()).addStream("StrongEncryptionDataSpace",
                new ByteBuffer2(DataSpaceEncryption.strongEncryptionTransformData));

        CompoundFile transform;
        (transform = new CompoundFile()).addStream("\u0006Primary", new ByteBuffer2(primaryTransformData));

        CompoundFile transformInfo;
        (transformInfo = new CompoundFile()).addStorage("StrongEncryptionTransform", transform);

        CompoundFile root;
        (root = new CompoundFile()).addStorage("DataSpaceInfo", dataSpaceInfo);
        root.addStream("DataSpaceMap", new ByteBuffer2(dataSpaceMapData));
        root.addStream("Version", new ByteBuffer2(versionData));
        root.addStorage("TransformInfo", transformInfo);

        pkgStream.getRoot().addStorage("\u0006DataSpaces", root);
    }

    static PackageKeyStream encrypt(InputSource contents, String password) throws Exception {
        PackageKeyStream pkgStream;
        createDataSpaces(pkgStream = new PackageKeyStream(new ClassId("00000000-0000-0000-0000-000000000000")));

        RangeEditor encryptionHandler;
        ByteBuffer2 encryptionInfo;
        ByteBuffer2 encryptedPackage;
        (encryptionHandler = new CryptoApiEncryptor()).removeRange(encryptionInfo = new ByteBuffer2(), contents, encryptedPackage = new ByteBuffer2(),
                password);

        pkgStream.getRoot().addStream("EncryptionInfo", encryptionInfo);
        pkgStream.getRoot().addStream("EncryptedPackage", encryptedPackage);

        return pkgStream;
    }

    final ByteBuffer2 decrypt(String password) throws Exception {
        if (mDataSpaces != null) {
            validateTransform();
        }

        ByteBuffer2 encryptionInfo = mPackageKeyStream.getRoot().getStream("EncryptionInfo");
        ByteBuffer2 encryptedPackage = mPackageKeyStream.getRoot().getStream("EncryptedPackage");

        RangeEditor encryptor = createEncryptionHandler(encryptionInfo);
        ByteBuffer2 output;
        encryptor.insertRange(encryptionInfo, encryptedPackage, output = new ByteBuffer2(), password);

        return output;
    }

    private static RangeEditor createEncryptionHandler(InputSource encryptionInfo) throws Exception {
        BinaryReader reader = new BinaryReader(encryptionInfo);
        RangeEditor encryptor;
        switch (reader.readInt32()) {
            case 131074:
            case 131075:
            case 131076:
                encryptor = new CryptoApiEncryptor();
                break;
            case 196611:
            case 196612:
                throw new UnsupportedFileFormatException("The document is encrypted using the Extensible Encryption and this is not currently supported.");
            case 262148:
                encryptor = new AgileDecryptor();
                break;
            default:
                throw new IllegalStateException("Unexpected encryption version.");
        }
        encryptionInfo.setPosition(0L);
        return encryptor;
    }

    private void validateTransform() throws Exception {
        String[] transformReferences;
        if ((transformReferences = readDataSpaceNames("StrongEncryptionDataSpace")).length != 1
                || !"StrongEncryptionTransform".equals(transformReferences[0])) {
            throw new IllegalStateException("Unexpected transform references.");
        }

        CompoundFile transformInfo;
        CompoundFile transform;
        transform = (transformInfo = mDataSpaces.getStorage("TransformInfo")).getStorage(transformReferences[0]);

        ByteBuffer2 primaryTransform;
        if ((primaryTransform = transform.getStream("\u0006Primary")) == null) {
            primaryTransform = transform.getStream("Primary");
        }

        BinaryReader reader;
        reader = new BinaryReader(primaryTransform);

        reader.readInt32();

        int transformType;
        if ((transformType = reader.readInt32()) != 1) {
            throw new IllegalStateException("Unexpected transform type.");
        }

        if (!"{FF9A3F03-56EF-4613-BDD5-5A41C1D07246}".equals(readLengthPrefixedString(reader))) {
            throw new IllegalStateException("Unexpected transform id.");
        }

        if (!"Microsoft.Container.EncryptionTransform".equals(readLengthPrefixedString(reader))) {
            throw new IllegalStateException("Unexpected transform name.");
        }

        validateVersions(reader);
    }

    private String[] readDataSpaceNames(String dataSpaceName) throws Exception {
        BinaryReader reader;
        CompoundFile dataSpaceInfo = mDataSpaces.getStorage("DataSpaceInfo");
        reader = new BinaryReader(dataSpaceInfo.getStream(dataSpaceName));

        int headerLength;
        if ((headerLength = reader.readInt32()) != 8) {
            throw new IllegalStateException("Unexpected header length.");
        }

        int referenceCount = reader.readInt32();
        ArrayList<String> referenceNames = new ArrayList<String>();
        for (int i = 0; i < referenceCount; i++) {
            referenceNames.add(readLengthPrefixedString(reader));
        }
        return referenceNames.toArray(new String[0]);
    }

    private void validateVersion() throws Exception {
        BinaryReader reader = new BinaryReader(mDataSpaces.getStream("Version"));
        if (!"Microsoft.Container.DataSpaces".equals(readLengthPrefixedString(reader))) {
            throw new IllegalStateException("Unexpected FeatureIdentifier.");
        }

        validateVersions(reader);
    }

    private static void validateVersions(BinaryReader reader) throws Exception {
        int readerVersion;
        if ((readerVersion = reader.readInt32()) != 1) {
            throw new IllegalStateException("Unexpected reader version.");
        }

        int updaterVersion;
        if ((updaterVersion = reader.readInt32()) != 1) {
            throw new IllegalStateException("Unexpected updated version.");
        }

        int writerVersion;
        if ((writerVersion = reader.readInt32()) != 1) {
            throw new IllegalStateException("Unexpected writer version.");
        }
    }

    private static String readLengthPrefixedString(BinaryReader reader) throws Exception {
        byte[] data = reader.readBytes(reader.readInt32());
        NodeUtils.alignPosition(reader.getBaseStream(), 4);
        return Encodings.getUnicode().getString(data);
    }

    private void readDataSpaceMap() throws Exception {
        BinaryReader reader;
        reader = new BinaryReader(mDataSpaces.getStream("DataSpaceMap"));

        int headLage;
        if ((headLage = reader.readInt32()) != 8) {
            throw new IllegalStateException("Unexpected header length.");
        }

        mDataSpaceMaps = new ArrayList<DataSpaceMapEntry>();
        int count = reader.readInt32();
        for (int i = 0; i < count; i++) {
            DataSpaceMapEntry dataSpaceMap = readDataSpaceMapEntry(reader);
            NodeUtils.addItem(mDataSpaceMaps, dataSpaceMap);
        }
    }

    private static DataSpaceMapEntry readDataSpaceMapEntry(BinaryReader reader) throws Exception {
        DataSpaceMapEntry result = new DataSpaceMapEntry();
        reader.readInt32();

        int referenceCount = reader.readInt32();
        for (int i = 0; i < referenceCount; i++) {
            reader.readInt32();
            String refItem = readLengthPrefixedString(reader);
            result.referenceNames.add(refItem);
        }

        result.dataSpaceName = readLengthPrefixedString(reader);

        return result;
    }

    /// <summary>
    /// The version of the .DataSpace storage.
    /// </summary>
    private static byte[] versionData = new byte[]{0x3C, 0x00, 0x00, 0x00, 0x4D, 0x00, 0x69, 0x00, 0x63, 0x00, 0x72, 0x00, 0x6F, 0x00, 0x73,
            0x00, 0x6F, 0x00, 0x66, 0x00, 0x74, 0x00, 0x2E, 0x00, 0x43, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x74, 0x00, 0x61, 0x00, 0x69, 0x00,
            0x6E, 0x00, 0x65, 0x00, 0x72, 0x00, 0x2E, 0x00, 0x44, 0x00, 0x61, 0x00, 0x74, 0x00, 0x61, 0x00, 0x53, 0x00, 0x70, 0x00, 0x61,
            0x00, 0x63, 0x00, 0x65, 0x00, 0x73, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00};
    /// <summary>
    /// The description of the DataSpace object.
    /// </summary>
    private static byte[] dataSpaceMapData = new byte[]{0x08, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x68, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x20, 0x00, 0x00, 0x00, 0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00, 0x79, 0x00, 0x70, 0x00, 0x74,
            0x00, 0x65, 0x00, 0x64, 0x00, 0x50, 0x00, 0x61, 0x00, 0x63, 0x00, 0x6B, 0x00, 0x61, 0x00, 0x67, 0x00, 0x65, 0x00, 0x32, 0x00, 0x00,
            0x00, 0x53, 0x00, 0x74, 0x00, 0x72, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x67, 0x00, 0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00, 0x79,
            0x00, 0x70, 0x00, 0x74, 0x00, 0x69, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x44, 0x00, 0x61, 0x00, 0x74, 0x00, 0x61, 0x00, 0x53, 0x00, 0x70,
            0x00, 0x61, 0x00, 0x63, 0x00, 0x65, 0x00, 0x00, 0x00};
    /// <summary>
    /// The description for the 'StrongEncryptionTransform' object.
    /// </summary>
    private static byte[] strongEncryptionTransformData = new byte[]{0x08, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x32, 0x00, 0x00, 0x00,
            0x53, 0x00, 0x74, 0x00, 0x72, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x67, 0x00, 0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00, 0x79, 0x00,
            0x70, 0x00, 0x74, 0x00, 0x69, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x54, 0x00, 0x72, 0x00, 0x61, 0x00, 0x6E, 0x00, 0x73, 0x00, 0x66, 0x00,
            0x6F, 0x00, 0x72, 0x00, 0x6D, 0x00, 0x00, 0x00};
    private static byte[] primaryTransformData = new byte[]{0x58, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x4C, 0x00, 0x00, 0x00, 0x7B, 0x00,
            0x46, 0x00, 0x46, 0x00, 0x39, 0x00, 0x41, 0x00, 0x33, 0x00, 0x46, 0x00, 0x30, 0x00, 0x33, 0x00, 0x2D, 0x00, 0x35, 0x00, 0x36, 0x00,
            0x45, 0x00, 0x46, 0x00, 0x2D, 0x00, 0x34, 0x00, 0x36, 0x00, 0x31, 0x00, 0x33, 0x00, 0x2D, 0x00, 0x42, 0x00, 0x44, 0x00, 0x44, 0x00,
            0x35, 0x00, 0x2D, 0x00, 0x35, 0x00, 0x41, 0x00, 0x34, 0x00, 0x31, 0x00, 0x43, 0x00, 0x31, 0x00, 0x44, 0x00, 0x30, 0x00, 0x37, 0x00,
            0x32, 0x00, 0x34, 0x00, 0x36, 0x00, 0x7D, 0x00, 0x4E, 0x00, 0x00, 0x00, 0x4D, 0x00, 0x69, 0x00, 0x63, 0x00, 0x72, 0x00, 0x6F, 0x00,
            0x73, 0x00, 0x6F, 0x00, 0x66, 0x00, 0x74, 0x00, 0x2E, 0x00, 0x43, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x74, 0x00, 0x61, 0x00, 0x69, 0x00,
            0x6E, 0x00, 0x65, 0x00, 0x72, 0x00, 0x2E, 0x00, 0x45, 0x00, 0x6E, 0x00, 0x63, 0x00, 0x72, 0x00, 0x79, 0x00, 0x70, 0x00, 0x74, 0x00,
            0x69, 0x00, 0x6F, 0x00, 0x6E, 0x00, 0x54, 0x00, 0x72, 0x00, 0x61, 0x00, 0x6E, 0x00, 0x73, 0x00, 0x66, 0x00, 0x6F, 0x00, 0x72, 0x00,
            0x6D, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00, 0x00};

    private PackageKeyStream mPackageKeyStream;
    private CompoundFile mDataSpaces;
    private ArrayList<DataSpaceMapEntry> mDataSpaceMaps;
}
