/*
 * Writes META-INF/manifest.xml for an exported package. The root "/" entry is written with the
 * document media type, followed by the embedded files, pictures, object and font entries, and
 * formula entries. The sets of entries all come from the ExportContext, and the writer is created
 * in the constructor.
 */
package tika.words;

final class ManifestWriter {
    ManifestWriter(ExportContext odfPackage) throws Exception {
        this.odfPackage = odfPackage;
        writer = odfPackage.createWriter("/META-INF/manifest.xml");
    }

    void write(String mediaType) throws Exception {
        writer.writeManifest();
        writer.writeEmptyElement("manifest:file-entry", "manifest:media-type", mediaType, "manifest:full-path", "/");

        for (ManifestEntry manifestEntry : odfPackage.getEmbeddedFiles())
            manifestEntry.writeTo(odfPackage.getXmlWriter());

        writePictureEntries();
        writeObjectEntries();
        writeFormulaEntries();

        writer.endDocument();
    }

    /**
     * For each formula entry, a directory entry with the formula media type is written first. Its
     * path is the entry's directory name with a trailing slash. The entry's own file follows.
     */
    private void writeFormulaEntries() throws Exception {
        for (ManifestEntry manifestEntry : odfPackage.getMathEntries()) {
            writeEntry("application/vnd.oasis.opendocument.formula",
                    tika.words.internal.MessageFormatter.format("{0}/", tika.words.internal.PathUtils.getDirectoryName(manifestEntry.getFullPath())));
            writeEntry(manifestEntry.getMediaType(), manifestEntry.getFullPath());
        }
    }

    /**
     * The ObjectReplacements/ directory entry is written only when the context reports
     * isInBookmark. Each font entry is listed, and any entry that is not text/xml is also listed a
     * second time under ObjectReplacements/.
     */
    private void writeObjectEntries() {
        if (odfPackage.isInBookmark())
            writeEntry("", "ObjectReplacements/");

        for (ManifestEntry manifestEntry : odfPackage.getFontEntries()) {
            writeEntry(manifestEntry.getMediaType(), manifestEntry.getFullPath());

            if (!"text/xml".equals(manifestEntry.getMediaType()))
                writeEntry(manifestEntry.getMediaType(), tika.words.internal.MessageFormatter.format("ObjectReplacements/{0}", manifestEntry.getFullPath()));
        }
    }

    /**
     * The Pictures/ directory entry is written only when there is at least one pending entry, and
     * it comes before the picture files.
     */
    private void writePictureEntries() {
        if (odfPackage.getPendingEntries().size() > 0)
            writeEntry("", "Pictures/");

        for (ManifestEntry manifestEntry : odfPackage.getPendingEntries())
            writeEntry(manifestEntry.getMediaType(), manifestEntry.getFullPath());
    }

    /**
     * Writes a file-entry element with only media type and path, with no size or encryption. This
     * differs from ManifestEntry.writeTo.
     */
    private void writeEntry(String mediaType, String fullPath) {
        writer.writeStartElement("manifest:file-entry");
        writer.writeAttributeValue("manifest:media-type", mediaType);
        writer.writeAttribute("manifest:full-path", fullPath);
        writer.writeEndElement("manifest:file-entry");
    }

    private XmlWriter2 writer;
    private ExportContext odfPackage;
}
