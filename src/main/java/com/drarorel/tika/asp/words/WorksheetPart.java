/*
 * Holds an embedded worksheet as a stream plus its content type, and writes it out through the
 * BookmarkRef members it overrides. The short constructor leaves the name null and uses
 * ClassId.EMPTY as the compression mode; the long one takes both. saveData either filters the
 * stream through OleEmbedding.stripHiddenVisibility or copies it whole from the start.
 */
package com.drarorel.tika.asp.words;

class WorksheetPart extends BookmarkRef
{
    WorksheetPart(final com.drarorel.tika.asp.words.internal.InputSource worksheetStream, final String contentType) {
        this.stream = worksheetStream;
        this.contentType = contentType;
        this.compressionMode = com.drarorel.tika.asp.words.internal.ClassId.EMPTY;
    }
    
    WorksheetPart(final com.drarorel.tika.asp.words.internal.InputSource worksheetStream, final String contentType, final String relId, final com.drarorel.tika.asp.words.internal.ClassId compressionMode) {
        this.stream = worksheetStream;
        this.contentType = contentType;
        this.name = relId;
        this.compressionMode = compressionMode;
    }
    
    @Override
    final String getContentType(final String progId) {
        // The content type is stored with the part, whatever the ProgID.
        return this.contentType;
    }
    
    @Override
    final String getFileExtension(final String progId) {
        // The extension follows from the stored content type, whatever the ProgID.
        return SdtEnumParser.getFileExtension(this.contentType);
    }
    
    @Override
    final String getSourceFileName() {
        return "";
    }
    
    @Override
    final void saveData(final com.drarorel.tika.asp.words.internal.InputSource stream, final ShapeAttrSource expContext) throws Exception {
        // Four content types qualify: the workbook and template types, each in plain and
        // macro-enabled form.
        final boolean isSpreadsheet = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(this.contentType) || "application/vnd.ms-excel.sheet.macroEnabled.12".equals(this.contentType) || "application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(this.contentType) || "application/vnd.ms-excel.template.macroEnabled.12".equals(this.contentType);
        // The non-short-circuit & means shape attribute 826 is fetched and unboxed for every
        // content type. A null result therefore throws NullPointerException even for
        // non-spreadsheets.
        if (isSpreadsheet & (Boolean)expContext.fetchShapeAttr(826)) {
            OleEmbedding.stripHiddenVisibility(this.stream, stream);
            return;
        }
        // The stream is rewound so that a full copy is written even if it was read before.
        this.stream.setPosition(0L);
        com.drarorel.tika.asp.words.internal.NodeUtils.copyStream(this.stream, stream);
    }
    
    final String getName() {
        return this.name;
    }
    
    final com.drarorel.tika.asp.words.internal.ClassId getCompressionMode() {
        return this.compressionMode;
    }
    
    final com.drarorel.tika.asp.words.internal.InputSource getStream() {
        return this.stream;
    }
    
    final String getContentType() {
        return this.contentType;
    }
    
    private String name;
    private com.drarorel.tika.asp.words.internal.ClassId compressionMode;
    private com.drarorel.tika.asp.words.internal.InputSource stream;
    private String contentType;
}
