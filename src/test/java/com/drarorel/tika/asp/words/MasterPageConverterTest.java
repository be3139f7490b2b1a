/*
 * Builds a minimal OpenDocument text package in memory and loads it as ODT to check how a master
 * page maps to page setup. Its styles.xml defines one master page, Standard, with a header and a
 * page layout but no next style. The assertion checks that the first section then gets no separate
 * first-page header and footer. The odt helper writes a mimetype entry, content.xml, styles.xml
 * and a manifest into a zip, and other tests in the package can call it.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;

/** Master pages of an OpenDocument text. */
class MasterPageConverterTest {
    /**
     * Namespace declarations and office:version used by both root elements, so the office, style,
     * text and fo prefixes resolve in each XML part.
     */
    private static final String NS = "xmlns:office=\"urn:oasis:names:tc:opendocument:xmlns:office:1.0\""
            + " xmlns:style=\"urn:oasis:names:tc:opendocument:xmlns:style:1.0\""
            + " xmlns:text=\"urn:oasis:names:tc:opendocument:xmlns:text:1.0\""
            + " xmlns:fo=\"urn:oasis:names:tc:opendocument:xmlns:xsl-fo-compatible:1.0\" office:version=\"1.2\"";

    @Test
    void aPageWithoutNextStyleHasNoSeparateFirstPage() throws Exception {
        // The master page names no style:next-style-name, which is the case under test.
        String styles = "<office:document-styles " + NS + "><office:automatic-styles>"
                + "<style:page-layout style:name=\"pm1\"><style:page-layout-properties fo:page-width=\"21cm\"/></style:page-layout>"
                + "</office:automatic-styles><office:master-styles>"
                + "<style:master-page style:name=\"Standard\" style:page-layout-name=\"pm1\"><style:header><text:p>Head</text:p></style:header></style:master-page>"
                + "</office:master-styles></office:document-styles>";
        String content = "<office:document-content " + NS + "><office:body><office:text><text:p>Hello</text:p></office:text></office:body></office:document-content>";

        LoadOptions options = new LoadOptions();
        options.setLoadFormat(LoadFormat.ODT);
        Document doc = new Document(new ByteArrayInputStream(odt(content, styles)), options);

        assertFalse(doc.getFirstSection().getPageSetup().getDifferentFirstPageHeaderFooter());
    }

    /** An .odt package with the given content.xml and styles.xml. */
    static byte[] odt(String content, String styles) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Try-with-resources closes the zip and writes its central directory before toByteArray
        // reads the buffer.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mimetype = "application/vnd.oasis.opendocument.text".getBytes(StandardCharsets.US_ASCII);
            // OpenDocument requires the mimetype entry to come first and be stored uncompressed. A
            // STORED entry needs its size and CRC-32 set before putNextEntry, or ZipOutputStream
            // throws.
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            DocxContentReaderTest.put(zip, "content.xml", content);
            DocxContentReaderTest.put(zip, "styles.xml", styles);
            DocxContentReaderTest.put(zip, "META-INF/manifest.xml", "<manifest:manifest xmlns:manifest=\"urn:oasis:names:tc:opendocument:xmlns:manifest:1.0\">"
                    + "<manifest:file-entry manifest:full-path=\"/\" manifest:media-type=\"application/vnd.oasis.opendocument.text\"/>"
                    + "</manifest:manifest>");
        }
        return out.toByteArray();
    }
}
