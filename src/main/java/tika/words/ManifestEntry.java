/*
 * Describes one file in the package manifest: its media type, its path inside the package, its
 * size, and optional encryption data. An entry can be built from explicit values, from a package
 * part, or by reading a manifest file-entry element (attributes first, then children). writeTo
 * writes it back as a manifest:file-entry element.
 */
package tika.words;

final class ManifestEntry {
	ManifestEntry() {
    }

    ManifestEntry(String mediaType, String fullPath) {
        this.mediaType = mediaType;
        this.fullPath = fullPath;
    }

    ManifestEntry(PackagePart zipEntry) throws Exception {
        fullPath = zipEntry.getZipName();
        mediaType = zipEntry.getContentType();
        // The stream length is cast to int, so lengths beyond the int range are not kept exactly.
        size = (int) zipEntry.getStream().getLength();
    }

    /**
     * Unknown attributes are ignored without a warning. After the attributes, the element's
     * children are scanned for encryption data.
     */
    final void readFrom(OdtReader reader) {
        ElementReader elements = reader.getXmlReader();

        while (elements.moveToNextAttribute())
            switch (ELEMENTS.indexOf(elements.getLocalName())) {
                case 0: // full-path

                    fullPath = elements.getValue();
                    break;

                case 1: // media-type

                    mediaType = elements.getValue();
                    break;

                case 2: // size

                    size = elements.getIntValue();
                    break;

                default:

                    break;
            }

        readEncryption(elements);
    }

    final void writeTo(XmlWriter3 writer) {
        writer.writeStartElement("manifest:file-entry");
        writer.writeAttributeValue("manifest:media-type", mediaType);
        writer.writeAttribute("manifest:full-path", fullPath);

        // The size attribute is written only for encrypted entries, followed by their encryption
        // element.
        if (isEncrypted()) {
            writer.writeIntAttribute("manifest:size", size);
            encryption.write(writer);
        }

        writer.writeEndElement("manifest:file-entry");
    }

    /**
     * Every encryption-data child replaces the previous one, so the last one wins. All other
     * children are skipped.
     */
    private void readEncryption(tika.words.internal.XmlNodeReader reader) {
        while (reader.moveToNextChild("file-entry")) {
            switch (ELEMENTS.indexOf(reader.getLocalName())) {
                case 3: // encryption-data

                    encryption = new EncryptionData();
                    encryption.read(reader);
                    break;

                default:

                    reader.skip();
                    break;
            }
        }
    }

    final boolean isEncrypted() {
        if (encryption != null)
            return true;
        return false;
    }

    final EncryptionData getEncryption() {
        return encryption;
    }

    final void setEncryption(EncryptionData value) {
        encryption = value;
    }

    /**
     * Returns the stored path with a leading slash added via FieldUtils; isObjectEntry tests this
     * normalized form.
     */
    final String getNormalizedPath() {
        return FieldUtils.prependSlash(fullPath);
    }

    final boolean isObjectEntry() {
        return FieldUtils.isMainPartName(getNormalizedPath());
    }

    final String getMediaType() {
        return mediaType;
    }

    final String getFullPath() {
        return fullPath;
    }

    final int getSize() {
        return size;
    }

    private String mediaType;
    private String fullPath;
    private int size;
    private EncryptionData encryption;

    private static final tika.words.internal.KeywordTable ELEMENTS = new tika.words.internal.KeywordTable("full-path", "media-type", "size", "encryption-data");
}
