/*
 * Writes a document as an MHTML message. The HTML body is first exported into a memory buffer, and
 * the export visitor collects the separate resources it references into a PartList. The message
 * headers follow. When there are resources, the message is multipart/related: the HTML part comes
 * first, each resource follows after a fixed boundary, and a closing boundary ends it. Without
 * resources, a single HTML body is written with no boundaries. Bodies whose code page passes
 * isUnicodeCodePage are base64-encoded, and all others use quoted-printable.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BufferedWriter2;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DateTimeHelper;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.ArrayList;

final class MhtmlSaver implements SaveOptionsWriter
{
    /**
     * Holds the state passed to save, whose document and options are read by the header writers.
     */
    private DocumentShapeState saveContext;
    private HtmlSaveOptions htmlOptions;
    private BufferedWriter2 writer;
    private MimeEncoder encoder;
    
    /**
     * Output that is split into several documents is rejected, because everything must go into one
     * message. The body buffer is closed in the finally block right after it is encoded. Resource
     * parts are written afterwards from their own content streams. The reported content type is
     * "multipart/related" even when no resource parts were written.
     */
    @Override
    public final SaveOutputParameters save(final DocumentShapeState saveContext) throws Exception {
        saveContext.saveOptions.getSaveFormat();
        this.saveContext = saveContext;
        this.saveContext.assignZOrderRanges();
        this.htmlOptions = ((HtmlSaveOptions)this.saveContext.saveOptions).copy();
        // Fonts are not embedded as base64 in the HTML, so the exporter can collect them as
        // resource parts.
        this.htmlOptions.setExportFontsAsBase64(false);
        if (this.htmlOptions.getDocumentSplitCriteria() != 0) {
            throw new IllegalStateException("Document cannot be split when saving in MHTML format.");
        }
        this.writer = new BufferedWriter2(saveContext.context, MhtmlSaver.defaultCharset);
        this.encoder = new MimeEncoder(this.writer);
        final ByteBuffer2 bodyStream = new ByteBuffer2();
        boolean hasRelated;
        ArrayList<PackagePart> parts;
        try {
            final PartList partList = new PartList();
            final HtmlExportVisitor visitor = new HtmlExportVisitor(this.saveContext.document, bodyStream, null, this.htmlOptions, this.saveContext, partList, null);
            visitor.exportDocument();
            bodyStream.setPosition(0L);
            parts = partList.getParts();
            hasRelated = (parts.size() != 0);
            this.writeHeaders(hasRelated);
            final Encodings tagEnc = this.htmlOptions.getEncodingHolder();
            if (isUnicodeCodePage(tagEnc.getCodePage())) {
                this.writePartHeader(hasRelated, "text/html", tagEnc.getCharsetName(), "base64", "document.html");
                this.encoder.encodeBase64(bodyStream);
            }
            else {
                this.writePartHeader(hasRelated, "text/html", tagEnc.getCharsetName(), "quoted-printable", "document.html");
                this.encoder.encodeQuotedPrintable(bodyStream);
            }
        }
        finally {
            bodyStream.close();
        }
        if (hasRelated) {
            for (final PackagePart part : parts) {
                this.writePart(part);
            }
            this.writeClosingBoundary();
        }
        this.writer.flush();
        return new SaveOutputParameters("multipart/related");
    }
    
    /**
     * The From and Subject lines appear only when formatted output is off, and Date additionally
     * needs HTML structure export. The multipart Content-Type and preamble appear only when
     * resource parts follow.
     */
    private void writeHeaders(final boolean hasRelated) throws Exception {
        if (!this.htmlOptions.isFormattedOutput()) {
            final String fromName = this.htmlOptions.getExportGeneratorName() ? "Aspose.Words for Java 21.1.0" : "MHTML Document";
            this.writer.writeLine("From: <" + fromName + ">");
            final String title = this.saveContext.document.getBuiltInDocumentProperties().getTitle();
            final String subj = StringUtil2.isNotEmpty(title) ? encodeHeaderValue(title) : "Untitled";
            this.writer.writeLine("Subject: " + subj);
            if (this.htmlOptions.isExportHtmlStructure()) {
                final String dateTxt = IntParser.formatDate(DateTimeHelper.now());
                this.writer.writeLine("Date: " + dateTxt);
            }
        }
        this.writer.writeLine("MIME-Version: 1.0");
        if (hasRelated) {
            this.writer.writeLine("Content-Type: multipart/related;");
            this.writer.writeLine("\ttype=\"text/html\";");
            this.writer.writeLine("\tboundary=\"=boundary.Aspose.Words=--\"");
            this.writer.writeLine();
            this.writer.writeLine("This is a multi-part message in MIME format.");
        }
    }
    
    private static boolean isUnicodeCodePage(final int codePage) {
        return codePage == 1200 || codePage == 1201 || codePage == 12000 || codePage == 12001;
    }
    
    /**
     * The boundary line is written only in multipart mode. The charset parameter goes on a
     * continuation line only when a name is given. The options decide whether the part is
     * identified by Content-ID or by Content-Location. A blank line ends the header block.
     */
    private void writePartHeader(final boolean hasRelated, final String typeName, final String encodingName, final String transferEncoding, final String fileName) throws Exception {
        if (hasRelated) {
            this.writer.writeLine();
            this.writer.writeLine("--=boundary.Aspose.Words=--");
        }
        this.writer.writeLine("Content-Disposition: inline;");
        this.writer.writeLine("\tfilename=\"" + fileName + "\"");
        this.writer.write("Content-Type: " + typeName);
        if (StringUtil2.isNotEmpty(encodingName)) {
            this.writer.writeLine(";");
            this.writer.write("\tcharset=\"" + encodingName + "\"");
        }
        this.writer.writeLine();
        this.writer.writeLine("Content-Transfer-Encoding: " + transferEncoding);
        if (this.htmlOptions.getExportCidUrlsForMhtmlResources()) {
            this.writer.writeLine("Content-ID: <" + fileName + ">");
        }
        else {
            this.writer.writeLine("Content-Location: " + fileName);
        }
        this.writer.writeLine();
    }
    
    /**
     * The closing delimiter is the boundary line followed by "--".
     */
    private void writeClosingBoundary() throws Exception {
        this.writer.writeLine();
        this.writer.writeLine("--=boundary.Aspose.Words=----");
    }
    
    /**
     * A resource with no associated part, or with a code page accepted by isUnicodeCodePage, is
     * sent as base64 without a charset. Otherwise it is sent as quoted-printable with its charset.
     */
    private void writePart(final PackagePart part) throws Exception {
        final InputSource partBody = part.openContent();
        try {
            if (!part.hasPart() || isUnicodeCodePage(part.getPart().getCodePage())) {
                this.writePartHeader(true, part.getContentType(), null, "base64", part.getUri());
                this.encoder.encodeBase64(partBody);
            }
            else {
                this.writePartHeader(true, part.getContentType(), part.getPart().getCharsetName(), "quoted-printable", part.getUri());
                this.encoder.encodeQuotedPrintable(partBody);
            }
        }
        finally {
            partBody.close();
        }
    }
    
    /**
     * Pure ASCII text is returned unchanged. A single character above 0x7F, as in "Résumé", makes
     * the whole value into one encoded word.
     */
    private static String encodeHeaderValue(final String headerValue) throws Exception {
        for (int count = headerValue.length(), i = 0; i < count; ++i) {
            if (headerValue.charAt(i) > '\u007f') {
                return encodeMimeWords(headerValue);
            }
        }
        return headerValue;
    }
    
    /**
     * The text is written into a memory buffer and every byte is read back until read returns 0.
     * The bytes are base64-encoded and wrapped in an RFC 2047 encoded word labeled utf-8.
     */
    private static String encodeMimeWords(final String text) throws Exception {
        final ByteBuffer2 buf = new ByteBuffer2();
        try {
            final BufferedWriter2 sw = new BufferedWriter2(buf);
            try {
                sw.write(text);
                sw.flush();
                buf.setPosition(0L);
                final int length = (int)buf.length();
                final byte[] bytes = new byte[length];
                int c = 0;
                int index = 0;
                while ((c = buf.read(bytes, index, length - index)) != 0) {
                    index += c;
                }
                final String base64 = NodeUtils.toBase64(bytes);
                return MessageFormatter.format("=?utf-8?B?{0}?=", base64);
            }
            finally {
                sw.close();
            }
        }
        finally {
            buf.close();
        }
    }
    
    /**
     * The encoding that the message writer is created with, taken once from Encodings.getDefault.
     */
    private static Encodings defaultCharset;
    
    static {
        MhtmlSaver.defaultCharset = Encodings.getDefault();
    }
}
