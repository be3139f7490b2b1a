/*
 * Holds what was found out about a document's file format: load format, encryption and signature
 * flags, text encoding, an integer of flags and protection data. Package-private setters store
 * each value and the getters return it as stored, except getEncoding, which converts the stored
 * encoding to a Charset.
 */
package tika.words;

import java.nio.charset.Charset;

/**
 * Contains file format specific information.
 */
public class FileFormatInfo {
    /**
     * Package-private, so only code in this package creates instances and fills them through the
     * setters.
     */
    FileFormatInfo() {
    }

    public int getLoadFormat() {
        return loadFormat;
    }

    /**
     * Returns true if the document is encrypted.
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * Returns true if the document is digitally signed.
     */
    public boolean hasDigitalSignature() {
        return digitalSignature;
    }

    final tika.words.internal.TextEncoding getEncodingInfo() {
        return encodingInfo;
    }

    /**
     * Returns the charset of the stored encoding information.
     */
    public Charset getEncoding() {
        // Converts on every call, so the result follows the latest setEncodingInfo value.
        return tika.words.internal.TextEncoding.toCharset(encodingInfo);
    }

    final int getFlags() {
        return flags;
    }

    final void setFlags(int value) {
        flags = value;
    }

    final void setLoadFormat(int value) {
        loadFormat = value;
    }

    final void setEncrypted(boolean value) {
        encrypted = value;
    }

    final void setDigitalSignature(boolean value) {
        digitalSignature = value;
    }

    final void setEncodingInfo(tika.words.internal.TextEncoding value) {
        encodingInfo = value;
    }

    final tika.words.internal.OleNativeWriter getProtectionInfo() {
        return protectionInfo;
    }

    final void setProtectionInfo(tika.words.internal.OleNativeWriter value) {
        protectionInfo = value;
    }

    final boolean isCustomEncoding() {
        return customEncoding;
    }

    /**
     * Independent of setEncodingInfo: storing an encoding does not change this flag.
     */
    final void setCustomEncoding(boolean value) {
        customEncoding = value;
    }

    /**
     * Stays 255 until setLoadFormat stores another value.
     */
    private int loadFormat = 255;
    /**
     * Document is encrypted.
     */
    private boolean encrypted;

    /**
     * Document is digitally signed
     */
    private boolean digitalSignature;


    /**
     * Encoding information.
     */
    private tika.words.internal.TextEncoding encodingInfo;

    private boolean customEncoding;

    private int flags = 0;

    private tika.words.internal.OleNativeWriter protectionInfo;
}
