/*
 * Keeps an OPC package in memory as the parts and relationships of PackageWriter, plus a zip image
 * rebuilt from them. Reading loads every zip entry under its resolved part name and takes the
 * content-types entry out first. It then registers the other parts with their content types, and
 * only after that attaches the relationship entries to the package or to their source parts.
 * update, flush and save all regenerate the image from the current parts, and the content-types
 * and relationship XML is always rebuilt rather than copied from the source.
 */
package com.drarorel.tika.asp.words.internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * An Open Packaging Conventions package held in memory: read from a zip package, changed through
 * the part and relationship members of PackageWriter, and written back as a zip package. The
 * content types come from and go to "[Content_Types].xml", the relationships of a part from and
 * to the ".rels" part in the "_rels" folder beside it.
 */
public class OpcDocument extends PackageWriter
{
    /**
     * An empty package.
     */
    public OpcDocument()
    {
    }

    /**
     * Reads the package from the current position of the source.
     */
    public OpcDocument(InputSource source) throws Exception
    {
        read(source);
    }

    private void read(InputSource source) throws Exception
    {
        LinkedHashMap<String, byte[]> entries = new LinkedHashMap<String, byte[]>();

        // Each entry is read in full before the next one is taken; directory entries carry no data
        // and are skipped.
        ZipInputStream zip = new ZipInputStream(InputSource.toInputStream(source));
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
        {
            if (entry.isDirectory())
                continue;

            // Entry names are resolved into the part-name form used as keys throughout; a later
            // entry with the same resolved name replaces an earlier one.
            entries.put(PartHandle.resolve(null, entry.getName()), readAll(zip));
        }

        HashMap<String, String> defaults = new HashMap<String, String>();
        HashMap<String, String> overrides = new HashMap<String, String>();
        // The content-types entry is found without regard to case and taken out, so it is never
        // registered as a part; without it, every part keeps a null content type.
        byte[] contentTypes = removeIgnoringCase(entries, CONTENT_TYPES_NAME);
        if (contentTypes != null)
            readContentTypes(contentTypes, defaults, overrides);

        // Relationship parts are kept apart until all the parts they belong to exist.
        LinkedHashMap<String, byte[]> relationshipParts = new LinkedHashMap<String, byte[]>();
        for (Map.Entry<String, byte[]> entry : entries.entrySet())
        {
            String name = entry.getKey();
            if (isRelationshipPart(name))
            {
                relationshipParts.put(name, entry.getValue());
                continue;
            }

            // An Override for the exact part name wins over the Default for its extension, and
            // both lookups ignore case: '/word/Document.XML' matches an override for
            // '/word/document.xml', and otherwise the 'xml' default.
            String contentType = overrides.get(name.toLowerCase(Locale.ROOT));
            if (contentType == null)
                contentType = defaults.get(getExtension(name));

            // Parts are registered in zip entry order.
            registerPart(new PartHandle(name, contentType, new ByteBuffer2(entry.getValue())));
        }

        for (Map.Entry<String, byte[]> entry : relationshipParts.entrySet())
        {
            String sourceName = getSourceName(entry.getKey());
            Relationships relationships;
            // '/_rels/.rels' maps to the package root, so its entries fill the package-level
            // relationships.
            if ("/".equals(sourceName))
            {
                relationships = getRootRelationships();
            }
            else
            {
                PartHandle part = getPart(sourceName);
                // Relationships of a part that is not in the package lead nowhere.
                if (part == null)
                    continue;
                relationships = part.getRelationships();
            }

            readRelationships(entry.getValue(), relationships);
        }

        update();
    }

    /**
     * Renders the package as it now stands into the zip image that save writes out: the content
     * types, every part, and the relationships of the package and of each part that has any.
     */
    public final void update() throws Exception
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buffer);

        // The content types come first in the zip, then the package relationships, then each part
        // with its own relationships right after it.
        writeEntry(zip, CONTENT_TYPES_NAME, buildContentTypes());

        // Relationship parts are written only when non-empty, so a part without relationships gets
        // no .rels entry.
        if (getRootRelationships().getCount() > 0)
            writeEntry(zip, "/_rels/.rels", buildRelationships(getRootRelationships()));

        for (PartHandle part : getParts())
        {
            writeEntry(zip, part.getName(), part.getData());

            if (part.getRelationships().getCount() > 0)
                writeEntry(zip, getRelationshipPartName(part.getName()), buildRelationships(part.getRelationships()));
        }

        zip.finish();
        // The previous image is replaced only after the whole zip is built, so if writing fails
        // the old image stays.
        image = buffer.toByteArray();
    }

    /**
     * Same as update: brings the zip image up to date after parts were written.
     */
    public final void flush() throws Exception
    {
        update();
    }

    /**
     * Brings the zip image up to date and writes it to the output at its current position.
     */
    @Override
    public void save(InputSource output) throws Exception
    {
        update();
        output.write(image, 0, image.length);
    }

    /**
     * "/word/document.xml" has its relationships in "/word/_rels/document.xml.rels".
     */
    static String getRelationshipPartName(String partName)
    {
        int slash = partName.lastIndexOf('/');
        // For a part in the root, such as '/a.xml', slash is 0 and the result is
        // '/_rels/a.xml.rels'.
        return partName.substring(0, slash + 1) + "_rels/" + partName.substring(slash + 1) + ".rels";
    }

    private static boolean isRelationshipPart(String name)
    {
        String lower = name.toLowerCase(Locale.ROOT);
        // Both tests ignore case; a '.rels' file outside a '_rels' folder stays an ordinary part.
        return lower.endsWith(".rels") && lower.contains("/_rels/");
    }

    /**
     * The part whose relationships the relationship part holds: "/_rels/.rels" belongs to the
     * package ("/"), "/word/_rels/document.xml.rels" to "/word/document.xml".
     */
    private static String getSourceName(String relationshipPartName)
    {
        // The last '_rels' folder counts, and the text between it and '.rels' is the source file
        // name.
        int folder = relationshipPartName.toLowerCase(Locale.ROOT).lastIndexOf("/_rels/");
        String name = relationshipPartName.substring(folder + "/_rels/".length(),
                relationshipPartName.length() - ".rels".length());
        // An empty name before '.rels' means the relationships of the package itself.
        if (name.length() == 0)
            return "/";

        return relationshipPartName.substring(0, folder + 1) + name;
    }

    private static String getExtension(String name)
    {
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // A dot counts only when it comes after the last slash, so '/a.b/c' has no extension and
        // gives the empty string.
        return dot > slash ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }

    private static byte[] removeIgnoringCase(Map<String, byte[]> entries, String name)
    {
        for (String key : entries.keySet())
        {
            // Returning right after the removal means the key-set iterator is never used once the
            // map has changed.
            if (key.equalsIgnoreCase(name))
                return entries.remove(key);
        }

        return null;
    }

    private static byte[] readAll(InputStream stream) throws Exception
    {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reading stops when the ZipInputStream reports the end of the current entry, not of the
        // whole zip.
        for (int count = stream.read(buffer); count > 0; count = stream.read(buffer))
            result.write(buffer, 0, count);

        return result.toByteArray();
    }

    private static XMLStreamReader createReader(byte[] xml) throws Exception
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Package parts never need a DTD; external entities are not resolved.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory.createXMLStreamReader(new ByteArrayInputStream(xml));
    }

    private static void readContentTypes(byte[] xml, Map<String, String> defaults, Map<String, String> overrides)
            throws Exception
    {
        XMLStreamReader reader = createReader(xml);
        try
        {
            while (reader.hasNext())
            {
                // Only start elements matter, and Default and Override are recognised by local
                // name alone, so any namespace prefix is accepted.
                if (reader.next() != XMLStreamConstants.START_ELEMENT)
                    continue;

                String contentType = reader.getAttributeValue(null, "ContentType");
                if ("Default".equals(reader.getLocalName()))
                {
                    String extension = reader.getAttributeValue(null, "Extension");
                    // Extensions are lower-cased to match the lookup in read; an element missing
                    // either attribute is dropped.
                    if (extension != null && contentType != null)
                        defaults.put(extension.toLowerCase(Locale.ROOT), contentType);
                }
                else if ("Override".equals(reader.getLocalName()))
                {
                    String partName = reader.getAttributeValue(null, "PartName");
                    if (partName != null && contentType != null)
                        overrides.put(PartHandle.resolve(null, partName).toLowerCase(Locale.ROOT), contentType);
                }
            }
        }
        finally
        {
            reader.close();
        }
    }

    private static void readRelationships(byte[] xml, Relationships relationships) throws Exception
    {
        XMLStreamReader reader = createReader(xml);
        try
        {
            while (reader.hasNext())
            {
                if (reader.next() != XMLStreamConstants.START_ELEMENT || !"Relationship".equals(reader.getLocalName()))
                    continue;

                String id = reader.getAttributeValue(null, "Id");
                String type = reader.getAttributeValue(null, "Type");
                String target = reader.getAttributeValue(null, "Target");
                // TargetMode is compared exactly; any value other than 'External', or no value at
                // all, gives an internal relationship.
                boolean external = "External".equals(reader.getAttributeValue(null, "TargetMode"));

                // A repeated id keeps its first relationship.
                if (id != null && relationships.getById(id) == null)
                    relationships.addRelationshipWithId(id, type, target, external);
            }
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Defaults for the relationship and plain XML parts, and an override for every part that has
     * a content type.
     */
    private byte[] buildContentTypes()
    {
        StringBuilder xml = new StringBuilder(XML_DECLARATION);
        xml.append("<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">");
        // The two defaults are always written, so when the package is read again, parts without an
        // override get these content types by extension and the others stay without one.
        xml.append("<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>");
        xml.append("<Default Extension=\"xml\" ContentType=\"application/xml\"/>");

        for (PartHandle part : getParts())
        {
            if (part.getContentType() == null)
                continue;

            xml.append("<Override PartName=\"").append(escape(part.getName()))
                .append("\" ContentType=\"").append(escape(part.getContentType())).append("\"/>");
        }

        xml.append("</Types>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] buildRelationships(Relationships relationships)
    {
        StringBuilder xml = new StringBuilder(XML_DECLARATION);
        xml.append("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");

        for (Relationship relationship : relationships)
        {
            xml.append("<Relationship Id=\"").append(escape(relationship.getId()))
                .append("\" Type=\"").append(escape(relationship.getRelationshipType()))
                .append("\" Target=\"").append(escape(relationship.getTarget())).append('"');
            // Internal relationships leave TargetMode out.
            if (relationship.isExternal())
                xml.append(" TargetMode=\"External\"");
            xml.append("/>");
        }

        xml.append("</Relationships>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void writeEntry(ZipOutputStream zip, String partName, byte[] data) throws Exception
    {
        // Zip entry names carry no leading '/'.
        zip.putNextEntry(new ZipEntry(partName.substring(1)));
        zip.write(data);
        zip.closeEntry();
    }

    private static String escape(String value)
    {
        // A null value becomes an empty attribute, for example for a relationship with no Type.
        if (value == null)
            return "";

        StringBuilder result = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Apostrophes are left as they are, since every attribute written here is quoted with
            // double quotes.
            switch (c)
            {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                case '"': result.append("&quot;"); break;
                default: result.append(c);
            }
        }

        return result.toString();
    }

    private static final String CONTENT_TYPES_NAME = "/[Content_Types].xml";

    private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";

    /**
     * Starts empty and is replaced by each update; save writes what its own update produced.
     */
    private byte[] image = new byte[0];
}
