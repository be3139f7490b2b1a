/*
 * Holds one file entry of a package manifest: path, media type, byte size and optional encryption
 * data. An entry is filled by read from a manifest:file-entry element, from two strings, or from a
 * zip part whose stream length gives the size. write emits the same element, adding size and
 * encryption data only when encryption data is attached.
 */
package com.drarorel.tika.asp.words;

final class ManifestEntry
{
    ManifestEntry()
    {
    }

    ManifestEntry(String mediaTypeAttr, String pathAttr)
    {
        mediaType = mediaTypeAttr;
        fullPath = pathAttr;
    }

    ManifestEntry(ZipPackagePart part) throws Exception
    {
    	fullPath = part.getEntryName();
        mediaType = part.getContentType();
        size = (int) part.getStream().length();
    }

    /**
     * Attributes other than full-path, media-type and size are ignored, and fields they do not set
     * keep their values. The encryption-data child is read after the attribute loop, because that
     * read moves the cursor into the children.
     */
    final void read(OdfReaderContext origin)
    {
    	ReaderCursor xmlReader;
        for (xmlReader = origin.getXmlReader(); xmlReader.moveToNextAttribute();)
        {
            switch (ATTRIBUTE_NAMES.indexOf(xmlReader.getLocalName()))
            {
                case 0:
                    fullPath = xmlReader.getValue();
                    break;

                case 1:
                    mediaType = xmlReader.getValue();
                    break;

                case 2:
                    size = xmlReader.getIntValue();
                    break;
            }
        }

        readEncryptionData(xmlReader);
    }

    final void write(WordXmlWriter writer)
    {
        writer.writeStartElement("manifest:file-entry");
        writer.writeAttribute("manifest:media-type", mediaType);
        writer.writeAttributeIfNotEmpty("manifest:full-path", fullPath);

        if (isEncrypted())
        {
            writer.writeIntAttribute("manifest:size", size);

            encryptionData.write(writer);
        }

        writer.closeElementNamed("manifest:file-entry");
    }

    /**
     * Child names are matched against the attribute table. Only encryption-data is kept, with a
     * later one replacing an earlier one, and other children are skipped.
     */
    private void readEncryptionData(com.drarorel.tika.asp.words.internal.InternalXmlReader xmlreader)
    {
        while (xmlreader.moveToNextChild("file-entry")) 
        {
            switch (ATTRIBUTE_NAMES.indexOf(xmlreader.getLocalName()))
            {
                case 3:
                    encryptionData = new ManifestEncryptionData();
                    encryptionData.read(xmlreader);
                    break;

                default:
                    xmlreader.skipElement();
                    break;
            }
        }
    }

    final boolean isEncrypted()
    {
        return encryptionData != null;
    }


    final ManifestEncryptionData getEncryptionData()
    {
        return encryptionData;
    }

    final void setEncryptionData(ManifestEncryptionData value)
    {
        encryptionData = value;
    }

    final String getNormalizedPath()
    {
        return FieldUtils.toAbsolutePath(fullPath);
    }

    final boolean isValidPath()
    {
        return FieldUtils.isMainPartName(getNormalizedPath());
    }

    final String getMediaType()
    {
        return mediaType;
    }

    final String getFullPath()
    {
        return fullPath;
    }


    final int getSize()
    {
        return size;
    }

    /**
     * Positions 0–2 match read's cases, and 3 matches readEncryptionData's case.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable ATTRIBUTE_NAMES = new
        com.drarorel.tika.asp.words.internal.KeywordTable("full-path",
           "media-type",
           "size",
           "encryption-data");

    private String mediaType;
    private String fullPath;
    private int size;
    private ManifestEncryptionData encryptionData;
}
