/*
 * Writes the document trailer. The dictionary gives /Size as the number of xref entries, the /Info
 * and /Root references, /Encrypt only when encryption is used, and /ID. It is followed by
 * startxref and the xref offset that the caller passes in.
 */
package com.drarorel.tika.asp.words.internal;

final class PdfTrailer {
    private CatalogWriter infoDict;
    private PdfCatalog rootDict;
    private PdfStandardEncryption encryptDict;
    private byte[] documentId;
    private XRefTable xrefTable;

    public PdfTrailer(CatalogWriter infoDict, PdfCatalog rootDict,
            PdfStandardEncryption encryptDict, byte[] documentId, XRefTable xrefTable) {
        this.infoDict = infoDict;
        this.rootDict = rootDict;
        this.encryptDict = encryptDict;
        this.documentId = documentId;
        this.xrefTable = xrefTable;
    }

    public final void writeTrailerEntries(PdfOutput out) throws Exception {
        out.writeIntEntry("/Size", xrefTable.getEntries().getCount());
        out.writeEntry("/Info", infoDict.getReference());
        out.writeEntry("/Root", rootDict.getLabel());
        if (encryptDict != null) {
            out.writeEntry("/Encrypt", encryptDict.getLabel());
        }
        // {0} appears twice, so both /ID entries are the same hex string of documentId.
        out.writeEntry("/ID", MessageFormatter.format("[<{0}><{0}>]",
                StringUtil2.toHex(documentId)));
    }

    public static void writeStartXref(PdfOutput out, int xrefOffset) throws Exception {
        out.writeLine("startxref");
        out.writeLine(IntParser.toText(xrefOffset));
    }

    public final void writeTrailer(PdfOutput out, int xrefOffset) throws Exception {
        out.writeLine("trailer");
        out.write("<<");
        writeTrailerEntries(out);
        out.write(">>");
        out.write("\r\n");
        // The offset must be the byte position of the xref section, already known when the trailer
        // is written.
        writeStartXref(out, xrefOffset);
    }
}
