package com.drarorel.tika.asp.words;


/**
 * Provides methods for parsing OLE header.
 */
final class OleHeader {
    /**
     * The two values are read and dropped, so the object holds no header data.
     */
    private OleHeader() {
    }

    /**
     * Reads the first two 32-bit values of the header; they are not kept.
     */
    static OleHeader parseHeader(byte[] header) {
        OleHeader oleHeader = new OleHeader();

        com.drarorel.tika.asp.words.internal.NodeUtils.toInt32(header, 0);
        com.drarorel.tika.asp.words.internal.NodeUtils.toInt32(header, 4);

        return oleHeader;
    }
}
