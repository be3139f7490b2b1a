/*
 * Holds the algorithm name and initialisation vector of a manifest algorithm element. They are
 * filled either from the element's attributes through readAttributes or from fixed defaults
 * through setDefaults, and written back as a manifest:algorithm element. The getters return the
 * stored array and string directly.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.SecureRandomUtils;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;

/**
 * 读取或写入manifest.xml配置文件中的加密算法配置节点。
 */
final class EncryptionAlgorithm {
    /**
     * 从XML文档中读取算法配置的属性数值。
     */
    final void readAttributes(InternalXmlReader reader) {
        while (reader.moveToNextAttribute()) {
            // Attribute names that match neither table entry fall through the switch and are
            // ignored, so the fields keep their earlier values.
            switch (NAME_TABLE.indexOf(reader.getLocalName())) {
                case 0:
                    // 文档加密的初始向量。
                    mInitVector = NodeUtils.decodeBase64(reader.getValue());
                    break;
                case 1:
                    // 原始数据加密算法。
                    mAlgorithmName = reader.getValue();
                    break;
            }
        }
    }

    /**
     * 将当前数据写入到XML配置文件中。
     */
    void write(WordXmlWriter writer) {
        writer.writeStartElement("manifest:algorithm");

        writer.writeAttribute("manifest:algorithm-name", mAlgorithmName);
        // The vector attribute is left out when its Base64 text is empty, while the algorithm name
        // attribute is always written.
        writer.writeAttributeIfNotEmpty("manifest:initialisation-vector", NodeUtils.encodeBase64(mInitVector));

        writer.endElement();
    }

    /**
     * 根据默认值初始化相关参数。
     */
    void setDefaults() {
        mAlgorithmName = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
        // Sixteen random bytes, one AES block, go with the AES-256 CBC name set just above;
        // calling setDefaults again replaces the vector.
        mInitVector = SecureRandomUtils.nextBytes(16);
    }

    /**
     * 文档加密的初始向量。
     */
    final byte[] getInitVector() {
        return mInitVector;
    }

    /**
     * 原始数据加密算法。
     */
    final String getName() {
        return mAlgorithmName;
    }

    /**
     * 文档加密的初始向量。
     */
    private byte[] mInitVector;
    /**
     * 原始数据加密算法。
     */
    private String mAlgorithmName;
    // 定义算法配置的关键字表。
    private static final KeywordTable NAME_TABLE = new KeywordTable(
            /*0*/"initialisation-vector",
            /*1*/"algorithm-name");
}
