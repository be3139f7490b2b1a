/*
 * Writes a document as an MHTML message. The document is first exported to HTML in memory, and the
 * exporter collects linked resources as entries. Then come the message headers, the HTML part, one
 * part per resource and a closing boundary. With no resources the message is single-part and holds
 * only the HTML body. All output goes through an EncodingWriter over the saver's writer using
 * DEFAULT_ENCODING, and MimeEncoder applies base64 or quoted-printable to each body.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.DateTimeUtil;
import tika.words.internal.EncodingWriter;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;

final class MhtmlSaver implements Saver
{
    @Override
    public final SaveOutputParameters save(ShapeSaver shapeSaver) throws Exception {
        shapeSaver.saveOptions.getSaveFormat();
        this.document = shapeSaver;
        this.document.reindexShapes();
        options = ((HtmlSaveOptions) this.document.saveOptions).zzZbD();
        options.setExportFontsAsBase64(false);
        // An MHTML message is written as one stream, so any split criterion is rejected before
        // output begins.
        if (options.getDocumentSplitCriteria() != 0) {
            throw new IllegalStateException("Document cannot be split when saving in MHTML format.");
        }

        mimeWriter = new EncodingWriter(shapeSaver.writer, DEFAULT_ENCODING);
        contentEncoder = new MimeEncoder(mimeWriter);
        ByteBuffer2 htmlBuffer = new ByteBuffer2();
        ArrayList resources;
        boolean multipart;

        try {
            ChildEntryList entries = new ChildEntryList();
            HtmlDocumentExporter exporter = new HtmlDocumentExporter(this.document.document, htmlBuffer, null, options,
                    this.document, entries, null);
            exporter.exportDocument();
            htmlBuffer.setPosition(0L);
            resources = entries.getItems();
            multipart = resources.size() != 0;
            this.writeHeaders(multipart);
            TextEncoding encoding;
            // HTML whose encoding is a code page accepted by isUnicodeCodePage is sent as base64;
            // any other encoding uses quoted-printable. For example, code page 1200 selects
            // base64.
            if (isUnicodeCodePage((encoding = options.zzZkk()).getCodePage())) {
                this.writePartHeader(multipart, "text/html", encoding.getCharsetName(), "base64", "document.html");
                contentEncoder.encodeBase64(htmlBuffer);
            } else {
                this.writePartHeader(multipart, "text/html", encoding.getCharsetName(), "quoted-printable", "document.html");
                contentEncoder.encodeQuotedPrintable(htmlBuffer);
            }
        } finally {
            htmlBuffer.close();
        }

        if (multipart) {
            for (ResourceEntry resource : (ArrayList<ResourceEntry>) resources) {
                this.writeResource(resource);
            }

            this.writeEndBoundary();
        }

        mimeWriter.flush();
        return new SaveOutputParameters("multipart/related");
    }

    /**
     * From, Subject and Date are written only when zzZby returns false, and Date also needs zzZbz.
     * An empty title becomes "Untitled". A title with non-ASCII characters is sent as an
     * encoded-word.
     */
    private void writeHeaders(boolean multipart) throws Exception {
        if (!options.zzZby()) {
            String sender = options.zzYuH() ? "Aspose.Words for Java 21.1.0" : "MHTML Document";
            mimeWriter.writeLine("From: <" + sender + ">");
            String subject;
            if (StringUtil.isNotNullOrEmpty(subject = document.document.getBuiltInDocumentProperties().getTitle())) {
                subject = MhtmlSaver.encodeHeaderText(subject);
            } else {
                subject = "Untitled";
            }

            mimeWriter.writeLine("Subject: " + subject);
            if (options.zzZbz()) {
                String date = NumberParser.formatDate(DateTimeUtil.now());
                mimeWriter.writeLine("Date: " + date);
            }
        }

        mimeWriter.writeLine("MIME-Version: 1.0");
        if (multipart) {
            mimeWriter.writeLine("Content-Type: multipart/related;");
            mimeWriter.writeLine("\ttype=\"text/html\";");
            // Parts are separated by this boundary with "--" in front, and writeEndBoundary adds a
            // trailing "--" to close the message.
            mimeWriter.writeLine("\tboundary=\"=boundary.Aspose.Words=--\"");
            mimeWriter.newLine();
            mimeWriter.writeLine("This is a multi-part message in MIME format.");
        }
    }

    private static boolean isUnicodeCodePage(int codePage) {
        return codePage == 1200 || codePage == 1201 || codePage == 12000 || codePage == 12001;
    }

    /**
     * The separator line is written only for multipart messages. The charset parameter is added
     * only when it is non-empty, so resources written with a null charset get a bare content type.
     * Depending on the option, the file name is written as the Content-ID or as the
     * Content-Location.
     */
    private void writePartHeader(boolean multipart, String contentType, String charset, String transferEncoding,
            String fileName) throws Exception {
        if (multipart) {
            mimeWriter.newLine();
            mimeWriter.writeLine("--=boundary.Aspose.Words=--");
        }

        mimeWriter.writeLine("Content-Disposition: inline;");
        mimeWriter.writeLine("\tfilename=\"" + fileName + "\"");
        mimeWriter.write("Content-Type: " + contentType);
        if (StringUtil.isNotNullOrEmpty(charset)) {
            mimeWriter.writeLine(";");
            mimeWriter.write("\tcharset=\"" + charset + "\"");
        }

        mimeWriter.newLine();
        mimeWriter.writeLine("Content-Transfer-Encoding: " + transferEncoding);
        if (options.getExportCidUrlsForMhtmlResources()) {
            mimeWriter.writeLine("Content-ID: <" + fileName + ">");
        } else {
            mimeWriter.writeLine("Content-Location: " + fileName);
        }

        mimeWriter.newLine();
    }

    private void writeEndBoundary() throws Exception {
        mimeWriter.newLine();
        mimeWriter.writeLine("--=boundary.Aspose.Words=----");
    }

    /**
     * A resource that was loaded with a code page isUnicodeCodePage rejects is sent as
     * quoted-printable with its charset. Every other resource is sent as base64 with no charset.
     * The stream is closed in the finally block even if encoding fails.
     */
    private void writeResource(ResourceEntry resource) throws Exception {
        OutputSink stream = resource.open();

        try {
            if (resource.isLoaded() && !isUnicodeCodePage(resource.getLoader().getCodePage())) {
                this.writePartHeader(true, resource.getContentType(), resource.getLoader().getCharsetName(),
                        "quoted-printable", resource.getUri());
                contentEncoder.encodeQuotedPrintable(stream);
            } else {
                this.writePartHeader(true, resource.getContentType(), null, "base64", resource.getUri());
                contentEncoder.encodeBase64(stream);
            }
        } finally {
            stream.close();
        }

    }


    /**
     * A single character above 127 causes the whole text to be encoded. Pure ASCII, such as
     * "Report", is returned unchanged.
     */
    private static String encodeHeaderText(String text) throws Exception {
        int length = text.length();

        for (int i = 0; i < length; ++i) {
            if (text.charAt(i) > 127) {
                return MhtmlSaver.encodeWord(text);
            }
        }

        return text;
    }


    // MIME encoded-word (RFC 2047) with base64 payload
    private static String encodeWord(String text) throws Exception {
        ByteBuffer2 buffer = new ByteBuffer2();

        String result;
        try {
            EncodingWriter writer = new EncodingWriter(buffer);

            try {
                writer.write(text);
                writer.flush();
                buffer.setPosition(0L);
                int length;
                // The text is flushed to the in-memory buffer, the buffer is rewound, and then it
                // is read into an array of exactly its length.
                byte[] bytes = new byte[length = (int) buffer.getLength()];

                int remaining = length;
                int read;

                // Reads repeat until read returns zero, moving offset forward and reducing
                // remaining by each count.
                for (int offset = 0; (read = buffer.read(bytes, offset, remaining)) != 0; offset += read, remaining -= read) {
                }

                String encoded = CollectionUtil.encodeBase64(bytes);
                result = MessageFormatter.format("=?utf-8?B?{0}?=", encoded);
            } finally {
                writer.close();
            }
        } finally {
            buffer.close();
        }

        return result;
    }

    private HtmlSaveOptions options;
    private ShapeSaver document;
    private EncodingWriter mimeWriter;
    private MimeEncoder contentEncoder;
    /**
     * This encoding is used for every header and separator line.
     */
    private static TextEncoding DEFAULT_ENCODING = TextEncoding.getDefaultEncoding();
}
