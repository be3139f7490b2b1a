/*
 * Writes /META-INF/manifest.xml for an OdtWriter. It writes a root entry with the package content
 * type, then entries for embedded files, pictures, embedded objects and formulas, in that order,
 * before ending the document.
 */
package com.drarorel.tika.asp.words;

final class ManifestWriter
{
    ManifestWriter(OdtWriter knowledgeWriter) throws Exception
    {
        document = knowledgeWriter;
        xmlWriter = knowledgeWriter.createXmlWriter("/META-INF/manifest.xml");
    }

    final void write(String contentType) throws Exception
    {
        xmlWriter.writeManifest();

        xmlWriter.writeElementWithAttrs("manifest:file-entry",
            "manifest:media-type", contentType,
            "manifest:full-path", "/");

        for (ManifestEntry fileEntry : document.getEmbeddedFileList()) {
            fileEntry.write(document.getXmlWriter());
        }

        writePictureEntries();
        writeObjectEntries();
        writeFormulaEntries();

        xmlWriter.endDocument();
    }

    /**
     * Each formula gets two entries: first its folder, the parent path plus a trailing slash,
     * typed as an OpenDocument formula, then the file itself.
     */
    private void writeFormulaEntries() throws Exception
    {
        for (ManifestEntry manifestentry : document.getMathFiles()) {
            writeEntry("application/vnd.oasis.opendocument.formula",
                com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}/", com.drarorel.tika.asp.words.internal.PathUtil.parentPath(manifestentry.getFullPath())));
            
            writeEntry(manifestentry.getMediaType(), manifestentry.getFullPath());
        }
    }

    /**
     * The ObjectReplacements/ folder entry depends only on isInList. Every object gets its own
     * entry, and any object not typed text/xml gets a second one under ObjectReplacements/ with
     * the same media type.
     */
    private void writeObjectEntries()
    {
        if (document.isInList()) writeEntry("", "ObjectReplacements/");

        for (ManifestEntry el0 : document.getEmbeddedFilesList()) 
        {
            writeEntry(el0.getMediaType(), el0.getFullPath());
            
            if (!"text/xml".equals(el0.getMediaType()))
            {
                writeEntry(el0.getMediaType(), com.drarorel.tika.asp.words.internal.MessageFormatter.format("ObjectReplacements/{0}", el0.getFullPath()));
            }
        }
    }

    private void writePictureEntries()
    {
        // The Pictures/ folder entry, with an empty media type, is written only when at least one
        // picture exists.
        if (document.getEmbeddedFiles().size() > 0) writeEntry("", "Pictures/");

        for (ManifestEntry fileEntry : document.getEmbeddedFiles()) writeEntry(fileEntry.getMediaType(), fileEntry.getFullPath());
    }

    private void writeEntry(String mediaAttr, String pathAttr)
    {
        xmlWriter.writeStartElement("manifest:file-entry");
        xmlWriter.writeAttribute("manifest:media-type", mediaAttr);
        xmlWriter.writeAttributeIfNotEmpty("manifest:full-path", pathAttr);
        xmlWriter.closeElementNamed("manifest:file-entry");
    }

    private OdfXmlWriter xmlWriter;
    private OdtWriter document;
}
