package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class OpfPackageWriter extends EpubPartWriter
{
    /**
     * Initializes a new instance of the OpfPackageWriter class for the specified document.
     */
    OpfPackageWriter(String path, DocumentShapeState saveContext, Iterable<PackagePart> primaryItems,
                     Iterable<PackagePart> secondaryItems, boolean writeCoverPageReference, String uid) throws Exception
    {
        // The writer's own output goes to the path from opfPath(path), while the original path is
        // also passed on to the base class.
        super(opfPath(path), path, saveContext);

        // Both item sequences are iterated several times (id map, manifest, spine), so they must
        // be re-iterable collections, not one-shot iterators.
        mPrimaryItems = primaryItems;
        mSecondaryItems = secondaryItems;
        mIncludeCover = writeCoverPageReference;
        mUid = uid;
    }

    /**
     * Writes the package file.
     */
    final void write()
    {
        startDocument();

        writeStartElement("package");

        writeAttributeIfNotEmpty("xmlns", "http://www.idpf.org/2007/opf");
        writeAttributeIfNotEmpty("version", "2.0");
        writeAttributeIfNotEmpty("unique-identifier", "uid");

        writeMetadata();
        // The id map must be built before the manifest and spine, because both map ids through
        // mapId; before this, ids pass through unchanged.
        buildIdMap();
        writeManifest();
        writeSpine();
        writeGuide();

        endDocument();
    }

    /**
     * Writes the package metadata.
     */
    private void writeMetadata()
    {
        writeStartElement("metadata");

        writeAttributeIfNotEmpty("xmlns:opf", "http://www.idpf.org/2007/opf");
        writeAttributeIfNotEmpty("xmlns:dc", "http://purl.org/dc/elements/1.1/");

        writeElementIfNotEmpty("dc:title", titleOrDefault(getDocument().getBuiltInDocumentProperties().getTitle()));
        writeAuthors();
        writeElementIfNotEmpty("dc:publisher", getDocument().getBuiltInDocumentProperties().getCompany());
        // Dates are written as date only, with no time part.
        writeElement("dc:date", "opf:event", "creation",
                DateValue.fromDate(getDocument().getBuiltInDocumentProperties().getCreatedTime()).format("yyyy-MM-dd"));
        String modifiedTime =
                DateValue.fromDate(getDocument().getBuiltInDocumentProperties().getLastSavedTime()).format("yyyy-MM-dd");
        writeElement("dc:date", "opf:event", "modification", modifiedTime);

        writeElementIfNotEmpty("dc:subject", getDocument().getBuiltInDocumentProperties().getSubject());
        writeElementIfNotEmpty("dc:description", getDocument().getBuiltInDocumentProperties().getComments());

        // The id "uid" must match the unique-identifier attribute set on the package element.
        writeElement("dc:identifier", "id", "uid", mUid);

        writeElementIfNotEmpty("dc:language", getLanguageTag());

        // Optionally the generator.
        if (getSaveOptions().getExportGeneratorName())
        {
            writeElement("dc:contributor", "opf:role", "bkp", BuildVersionInfo.getProduct() + " " + BuildVersionInfo.getVersion());
            writeMetaTag("generator", BuildVersionInfo.getProduct() + " " + BuildVersionInfo.getVersion());
        }

        endElement();
    }

    /**
     * Writes manifest with references to all resources.
     */
    private void writeManifest()
    {
        writeStartElement("manifest");

        // Add the NCX manually.
        writeItem("ncx", buildNcxPath(getBookName(), true), "application/x-dtbncx+xml");

        // Add all other resources.
        writeManifestItems();

        endElement();
    }

    /**
     * Writes the spine of the book. It is a list of IDs of primary items in the document manifest.
     */
    private void writeSpine()
    {
        writeStartElement("spine");

        // References the NCX table of contents.
        writeAttributeIfNotEmpty("toc", mapId("ncx"));

        // Reading order follows the iteration order of the primary items.
        for (PackagePart item : mPrimaryItems)
            writeItemRef(item.getUri());

        endElement();
    }

    /**
     * Optionally writes a guide to the cover page of the document.
     */
    private void writeGuide()
    {
        if (mIncludeCover)
        {
            writeStartElement("guide");

            // This href is fixed, so the cover page must exist at exactly that path in the
            // package.
            writeStartElement("reference");
            writeAttributeIfNotEmpty("href", "cover/cover-page.html");
            writeAttributeIfNotEmpty("type", "cover");
            writeAttributeIfNotEmpty("title", "Cover");
            endElement();

            endElement();
        }
    }

    /**
     * Writes the items (resources) that are available in the document.
     */
    private void writeManifestItems()
    {
        // Primary items are listed before secondary items.
        for (PackagePart item : mPrimaryItems)
            writeItemEntry(item);

        for (PackagePart item : mSecondaryItems)
            writeItemEntry(item);
    }

    /**
     * Writes an OPF item to file.
     */
    private void writeItem(String id, String href, String mediaType)
    {
        writeStartElement("item");

        writeAttributeIfNotEmpty("id", mapId(id));
        writeAttributeIfNotEmpty("href", href);
        writeAttributeIfNotEmpty("media-type", mediaType);

        endElement();
    }

    /**
     * Writes a spine item reference.
     */
    private void writeItemRef(String id)
    {
        writeStartElement("itemref");

        writeAttributeIfNotEmpty("idref", mapId(id));

        endElement();
    }

    private void writeItemEntry(PackagePart item)
    {
        // The URI serves as both id and href; only the id is remapped through mapId, so the href
        // always keeps the real path.
        writeItem(item.getUri(), item.getUri(), item.getContentType());
    }

    /**
     * Builds a map from original IDs to unique IDs inside the package.
     */
    private void buildIdMap()
    {
        ItemCollection<String> ids = new ObjectSet<String>();
        // "ncx" joins the set so that no resource URI can end up with the same unique name.
        ids.add("ncx");

        for (PackagePart item : mPrimaryItems)
            ids.add(item.getUri());

        for (PackagePart item : mSecondaryItems)
            ids.add(item.getUri());

        // Makes sure to use unique ID names.
        idMap = com.drarorel.tika.asp.words.internal.XmlWriter.buildSafeNameMap(ids);
    }

    /**
     * Maps an ID to an ID inside this OPF package in case names were changed in the final document.
     */
    private String mapId(String id)
    {
        // A null map, or an id missing from it, leaves the id unchanged.
        if (idMap != null)
        {
            String mapped = idMap.get(id);
            if (mapped != null)
                id = mapped;
        }
        return id;
    }

    /**
     * Writes authors in separate metadata elements.
     */
    private void writeAuthors()
    {
        // Each ';'-separated, normalized author gets its own dc:creator element.
        for (String author : MessageFormatter.split(getDocument().getBuiltInDocumentProperties().getAuthor(), ';'))
            writeElement("dc:creator", "opf:role", "aut", MessageFormatter.normalizeSpaces(author));
    }

    /**
     * Table of contents (spine, manifest).
     */
    private Iterable<PackagePart> mPrimaryItems;

    /**
     * Items not in the spine but still listed in the manifest.
     */
    private Iterable<PackagePart> mSecondaryItems;

    private boolean mIncludeCover;
    private String mUid;
    private EndMarkerMap<String> idMap;

}
