/*
 * Models a manifest encryption-data element. read parses its checksum attributes and then passes
 * each child element to an EncryptionAlgorithm, KeyDerivationParams or KeyGenerationInfo, while
 * setDefaults fills all four parts for a new document. setChecksum hashes file data according to
 * the current checksum type, so read or setDefaults must set a type before it is called. write
 * emits the attributes and then the three children in a fixed order. One keyword table serves both
 * as the list of accepted checksum types and as the lookup for attribute and element names.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

/**
 * 用于ODF文档中读取或写入manifest.xml配置文件中的加密信息配置节点。
 */
final class ManifestEncryptionData {
    /**
     * 读取XML配置文件的信息到当前对象中。
     */
    void read(InternalXmlReader reader) {
        readAttributes(reader);
        readChildren(reader);
    }

    /**
     * 将当前对象中的信息写入到XML配置文件中。
     */
    void write(WordXmlWriter writer) {
        writer.writeStartElement("manifest:encryption-data");

        writer.writeAttribute("manifest:checksum-type", mChecksumType);
        writer.writeAttributeIfNotEmpty("manifest:checksum", NodeUtils.encodeBase64(mChecksum));

        // Children are written in the order algorithm, key derivation, start key generation.
        mAlgorithm.write(writer);
        mKeyDerivation.writeKeyDerivation(writer);
        mStartKeyGeneration.write(writer);

        writer.closeElementNamed("manifest:encryption-data");
    }

    /**
     * 使用默认参数值初始化当前对象
     */
    void setDefaults() {
        mChecksumType = "urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k";
        mAlgorithm.setDefaults();
        mKeyDerivation.setDefaults();
        mStartKeyGeneration.setDefaults();
    }

    /**
     * 设置校验和的原始数据。
     */
    void setChecksum(byte[] data) {
        mChecksum = computeChecksum(data);
    }

    private byte[] computeChecksum(byte[] data) {
        // 使用SHA1 SHA1/1k SHA256 SHA256/1k
        int algorithm;
        // Types 0 to 2 name SHA1 variants and types 3 to 5 name SHA256 variants, and each group
        // shares one hash code passed to NodeUtils.hash. Any other type, including a value read
        // from a file that is not in the table, raises IllegalStateException.
        switch (NAME_TABLE.indexOf(mChecksumType)) {
            case 0:
            case 1:
            case 2:
                algorithm = 1;
                break;
            case 3:
            case 4:
            case 5:
                algorithm = 3;
                break;
            default:
                throw new IllegalStateException(
                        MessageFormatter.format("Unexpected checksum type: {0}", mChecksumType));
        }

        // 以1K结尾的算法只使用前1KB数据生成校验和
        int blockSize;
        // Example: with the default type ending in sha256-1k, 5000 bytes of data give a blockSize
        // of 1024, while 300 bytes give 300, so short data is hashed whole.
        if (mChecksumType.endsWith("1K") || mChecksumType.endsWith("1k"))
            blockSize = Math.min(1024, data.length);
        else
            blockSize = data.length;
        return NodeUtils.hash(algorithm, data, 0, blockSize);
    }

    /**
     * 解析节点的属性
     */
    private void readAttributes(InternalXmlReader reader) {
        while (reader.moveToNextAttribute()) {
            // Only indices 6 and 7 are attribute names; a match on any other table entry, such as
            // a checksum type string, is ignored like an unknown name.
            switch (NAME_TABLE.indexOf(reader.getLocalName())) {
                // 生成校验值的算法
                case 6:
                    mChecksumType = reader.getValue();
                    break;
                case 7:
                    mChecksum = NodeUtils.decodeBase64(reader.getValue());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 解析子节点
     */
    private void readChildren(InternalXmlReader reader) {
        while (reader.moveToNextChild("encryption-data")) {
            // Each recognised child hands the reader to its own parser, and unrecognised children
            // are skipped.
            switch (NAME_TABLE.indexOf(reader.getLocalName())) {
                case 8:
                    mAlgorithm.readAttributes(reader);
                    break;
                case 9:
                    mKeyDerivation.readAttributes(reader);
                    break;
                case 10:
                    mStartKeyGeneration.parse(reader);
                    break;
            }
        }
    }

    /**
     * 返回文档加密算法参数。
     */
    EncryptionAlgorithm getAlgorithm() {
        return mAlgorithm;
    }

    /**
     * 返回密钥生成算法参数。
     */
    KeyDerivationParams getKeyDerivation() {
        return mKeyDerivation;
    }

    /**
     * 返回密钥生成信息。
     */
    KeyGenerationInfo getStartKeyGeneration() {
        return mStartKeyGeneration;
    }

    /**
     * 加密算法。
     */
    private EncryptionAlgorithm mAlgorithm = new EncryptionAlgorithm();
    /**
     * 密钥生成算法。
     */
    private KeyDerivationParams mKeyDerivation = new KeyDerivationParams();
    /**
     * 密钥生成信息。
     */
    private KeyGenerationInfo mStartKeyGeneration = new KeyGenerationInfo();
    /**
     * 校验和生成算法。
     */
    private String mChecksumType;
    /**
     * 文件的原始数据校验和。
     */
    private byte[] mChecksum;
    // 定义用于映射校验和算法的关键字表。
    private static final KeywordTable NAME_TABLE = new KeywordTable(
            /*0*/"SHA1",
            /*1*/"SHA1/1K",
            /*2*/"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha1-1k",
            /*3*/"SHA256",
            /*4*/"SHA256/1K",
            /*5*/"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0#sha256-1k",
            /*6*/"checksum-type",
            /*7*/"checksum",
            /*8*/"algorithm",
            /*9*/"key-derivation",
            /*10*/"start-key-generation");
}
