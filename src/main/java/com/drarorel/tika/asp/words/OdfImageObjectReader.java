/*
 * Turns an ODF image or embedded-object element into a Shape. readShape walks the element's
 * attributes, then its children, then appends the shape to parent; the overload reads attributes
 * only. All methods share the context's XML cursor: the href branch, readOleObject and
 * readImageBytes read the current attribute's value, so they work only while the cursor sits on
 * href. An href inside the package either loads image bytes or builds the shape's OLE data. Image
 * bytes are converted to EMF when needed and shared through the context's binary-data registry.
 * The ProgId is settled after the attribute loop, from the embedded CompObj data or, failing that,
 * from class-id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ByteReader;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class OdfImageObjectReader
{
    static void readShape(OdfReaderContext context, CompositeNode parent, Shape shape) throws Exception
    {
        // Cleared first so a style name set by an earlier element is not applied to this shape.
        context.setStyleName(null);

        OdfReaderContext reader = context;
        // The tag name is taken before the attribute loop, because once the cursor moves onto
        // attributes getLocalName returns attribute names instead.
        String localName = reader.getXmlReader().getLocalName();

        // Image and OLE data are filled in from the attributes before the child loop runs; passing
        // false means an image href sets image data, not fill.
        readShapeAttributes(context, shape, localName, false);
        skipUnknownChildren(context, shape, localName);

        // The shape is appended only when it is not already a child of parent. A null parent
        // always goes to appendShape.
        if ((parent == null) || (!parent.getChildNodes().contains(shape)))
        {
            context.appendShape(parent, shape);
        }
    }

    /**
     * Reads attributes only, so child elements stay unread and the shape is not appended; the
     * caller handles both.
     */
    static void readShape(OdfReaderContext context, Shape shape, String tagName) throws Exception
    {
        readShapeAttributes(context, shape, tagName, false);
    }

    /**
     * class-id is kept aside and applied after all attributes, so attribute order does not decide
     * the ProgId. Attributes 2 to 10 are recognised but only produce a warning.
     */
    static void readShapeAttributes(OdfReaderContext context, Shape shape, String tagName, boolean fillImage) throws Exception
    {
        ReaderCursor reader = context.getXmlReader();
        String classId = null;
        String oleProgId = null;

        while (reader.moveToNextAttribute())
        {
            // Any index outside 0 to 10 goes to the default branch, which reports the attribute as
            // unexpected for tagName.
            switch (attributeNames.indexOf(reader.getLocalName()))
            {
                case 0:
                    // Only href reaches readShapeValue, whose nested reads take the value of the
                    // attribute the cursor is on.
                    oleProgId = readShapeValue(context, shape, tagName, fillImage);

                    break;
                case 1:
                    classId = reader.getValue();

                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    context.warnImportCurrentTag(256, false, tagName);

                    break;
                default:
                    context.warnUnexpectedTag(tagName, reader.getLocalName());
            }
        }

        // With no href, oleProgId is still null here, so class-id alone can give an object its
        // ProgId.
        setOleProgId(shape, tagName, classId, oleProgId);
    }

    /**
     * Returns null except through readOleObject, which handles object tags whose href is not an
     * external link.
     */
    private static String readShapeValue(OdfReaderContext context, Shape shape, String tagName, boolean fillImage)
            throws Exception
    {
        ReaderCursor reader = context.getXmlReader();
        String value = reader.getValue();
        String oleProgId = null;

        // External URIs are only recorded as links, and nothing is read from the package.
        if ((value.startsWith("http:")) || (value.startsWith("https:")) || (value.startsWith("file:")))
        {
            if (("object-ole".equals(tagName)) || ("object".equals(tagName)))
            {
                shape.getOleFormat().setSourceFullName(FieldUtils.normalizeUri(value));
            }

            // object-ole and object do not end in image, so at most one of these two branches
            // runs.
            if (tagName.endsWith("image"))
            {
                shape.getImageData().setSourceFullName(FieldUtils.normalizeUri(value));
            }
        }
        else if (("object-ole".equals(tagName)) || ("object".equals(tagName)))
        {
            // For an embedded object, the CLSID returned by readOleObject becomes the ProgId
            // candidate.
            oleProgId = readOleObject(context, value, shape);
        }
        else if (tagName.endsWith("image"))
        {
            // Tags ending in "image" load bytes from the package, and a missing part leaves the
            // shape unchanged. fillImage decides between fill and image data.
            byte[] imageBytes = readImageBytes(context);
            if (imageBytes != null)
            {
                // Both readShape overloads pass false, so the fill branch runs only for callers of
                // readShapeAttributes that pass true.
                if (fillImage)
                    shape.getFill().setImageBytes(imageBytes);
                else
                {
                    shape.getImageData().setImageBytes(imageBytes);
                }
            }
        }

        return oleProgId;
    }

    /**
     * Example: class-id "A" with a CompObj that gave no ProgId. readOleObject returns the CLSID
     * text as oleProgId; if that is the null GUID, "A" replaces it and officeProgId("A") is
     * stored.
     */
    private static void setOleProgId(Shape shape, String tagName, String classId, String oleProgId)
    {
        // Runs only for object tags whose shape has an OleFormat but no ProgId yet. A ProgId
        // already set by readOleObject stops it here.
        if (shouldSkipProgId(shape, tagName)) {
            return;
        }

        // The value read from the embedded object wins unless it is empty or the null GUID.
        if ((!StringUtil2.isNotEmpty(oleProgId)) ||
                ("00000000-0000-0000-0000-000000000000".equals(oleProgId)))
        {
            oleProgId = classId;
        }

        // When both the read value and class-id are empty, the ProgId stays unset.
        if (StringUtil2.isNotEmpty(oleProgId))
        {
            shape.getOleFormat().setProgId(OdfValueMapper.officeProgId(oleProgId));
        }
    }

    /**
     * Returns false only when the shape has an OleFormat, its ProgId is empty and the tag is
     * object-ole or object; an image tag, for instance, always gives true.
     */
    private static boolean shouldSkipProgId(Shape shape, String tagName)
    {
        return !((shape.getOleFormat() != null) &&
                (!StringUtil2.isNotEmpty(shape.getOleFormat().getProgId())) &&
                (("object-ole".equals(tagName)) || ("object".equals(tagName))));
    }

    /**
     * Reads the package part named by the current href, wraps it in a PackageKeyStream, reads the
     * CompObj header from its root and stores the OLE data from createOleData on the shape's
     * OleFormat before any ProgId is set.
     */
    private static String readOleObject(OdfReaderContext context, String href, Shape shape) throws Exception
    {
        // A missing package part keeps the href as the image source and returns null, so only
        // class-id can supply the ProgId.
        byte[] oleData = readImageBytes(context);
        if (oleData == null)
        {
            shape.getImageData().setSourceFullName(FieldUtils.normalizeUri(href));

            return null;
        }

        ByteBuffer2 buffer = new ByteBuffer2(oleData);
        PackageKeyStream keyStream = new PackageKeyStream(buffer);
        CompObjEntry compObjEntry = FieldUtils.readHeader(keyStream.getRoot());
        OleFormat oleFormat = shape.getOleFormat();

        // The OLE data is attached whether or not a CompObj header was found, since createOleData
        // falls back to OleObjectExtractor for a null entry.
        oleFormat.setShapeObject(createOleData(context, compObjEntry, keyStream, href));

        if ((compObjEntry == null) || (!StringUtil2.isNotEmpty(compObjEntry.getProgId()))) {
            // Both paths return the CLSID. It matters only when CompObj gave no ProgId, because
            // otherwise setOleProgId stops at shouldSkipProgId.
            return oleFormat.getClassIdSource().toString();
        }
        oleFormat.setProgId(compObjEntry.getProgId());

        return oleFormat.getClassIdSource().toString();
    }

    /**
     * Example: for an octet-stream part with CLSID C and no ".12" ProgId, ooxmlMimeTypeUpper(C)
     * decides; a result equal to the generic OLE type still ends in OleObjectExtractor.
     */
    private static BookmarkRef createOleData(OdfReaderContext context, CompObjEntry compObjEntry, PackageKeyStream input, String href)
            throws Exception
    {
        String mime = FieldUtils.findEntryValue(context, href);
        // Only generic octet-stream parts are classified. A ProgId ending in ".12" maps by name;
        // otherwise the upper-case CLSID is used. A null CompObj keeps the generic type.
        if ("application/octet-stream".equals(mime))
        {
            String ooxmlMime = "application/vnd.openxmlformats-officedocument.oleObject";
            if (compObjEntry != null)
            {
                if ((StringUtil2.isNotEmpty(compObjEntry.getProgId())) &&
                        (compObjEntry.getProgId().endsWith(".12")))
                {
                    ooxmlMime = OdfValueMapper.ooxmlMimeType(compObjEntry.getProgId());
                }
                else
                {
                    ooxmlMime = OdfValueMapper.ooxmlMimeTypeUpper(compObjEntry.getClsid().toString());
                }
            }

            // A specific mapped type wraps the "Package" entry. The generic type falls through to
            // the plain OLE extractor.
            if (!"application/vnd.openxmlformats-officedocument.oleObject".equals(ooxmlMime))
            {
                return new WorksheetPart(input.getRoot().getStream("Package"), ooxmlMime);
            }
        }

        return new OleObjectExtractor(input.getRoot());
    }

    private static void skipUnknownChildren(OdfReaderContext context, Shape shape, String tagName)
    {
        ReaderCursor reader = context.getXmlReader();

        // desc and title are consumed by parseDescAndTitle. binary-data, list and p only produce a
        // warning, and every other child is skipped.
        while (reader.moveToNextChild(tagName))
        {
            // Checked first, so desc and title are never warned about or skipped by the branches
            // below.
            if (context.parseDescAndTitle(shape.getShapeAttrs()))
            {
                continue;
            }
            String localName = reader.getLocalName();

            if (("binary-data".equals(localName)) ||
                    ("list".equals(localName)) ||
                    ("p".equals(localName)))
            {
                context.warnImportCurrentTag(1, true, "draw:image");
            }
            else
                reader.skipElement();
        }
    }

    private static byte[] readImageBytes(OdfReaderContext context) throws Exception
    {
        ReaderCursor reader = context.getXmlReader();
        // Every "./" is removed and a leading slash added, so "./Pictures/a.png" becomes the part
        // key "/Pictures/a.png". A missing part gives null.
        String imagePath = reader.getValue().replace("./", "");
        String imageKey = MessageFormatter.format("/{0}", imagePath);
        ZipPackagePart imagePart = context.getPackageReader().getPart(imageKey);
        if (imagePart == null)
            return null;

        // The registry key is built from the bytes after toImageBytes, so two sources that end up
        // as the same output share one array.
        byte[] imageBytes = toImageBytes(context, imagePart.getStream());
        // Lookup is keyed by content, so the first array registered for given bytes is returned
        // for all later matches, and the newer array is dropped.
        com.drarorel.tika.asp.words.internal.ByteKey key = NodeUtils.createKey(imageBytes);
        com.drarorel.tika.asp.words.internal.ShapeRegistry imageRegistry = context.getBinaryData();
        // Identical images share one byte array.
        byte[] cachedBytes = (byte[])imageRegistry.get(key);
        if (cachedBytes == null)
        {
            cachedBytes = imageBytes;

            imageRegistry.put(key, cachedBytes);
        }

        return cachedBytes;
    }

    /**
     * Warnings from ByteReader go to the context's warning callback through
     * WarningCallbackAdapter, and the document's custom properties are passed to both the reader
     * and the exporter.
     */
    private static byte[] toImageBytes(OdfReaderContext context, ByteBuffer2 imageBuffer) throws Exception
    {
        ByteReader reader = new ByteReader(imageBuffer, new WarningCallbackAdapter(context.getWarningCallback()), context.getDocument().getCustomProperties());
        // Images that need no rendering are returned as read. Others are rendered through
        // ImageSaveOptions(103) with the GDI EMF renderer off.
        if (!reader.needsRendering())
            return imageBuffer.toByteArray();

        ByteBuffer2 output = new ByteBuffer2();
        try {
            com.drarorel.tika.asp.words.internal.DrawCanvas canvas = reader.readCanvas();
            // Width and height are packed into one long, which ImageExporter.save takes as
            // pixelSize.
            long pixelSize = FloatUtil.packFloats(reader.getWidth(), reader.getHeight());
            ImageSaveOptions options = new ImageSaveOptions(SaveFormat.EMF);

            options.setUseGdiEmfRenderer(false);

            ImageExporter.save(canvas, pixelSize, output, options, null, context.getDocument().getCustomProperties());

            // The bytes are copied out before the finally block closes the output buffer.
            return NodeUtils.readAllBytes(output);
        }
        finally
        {
            // Closed even when rendering throws.
            output.close();
        }
    }

    /**
     * The order here sets the case numbers in readShapeAttributes, so reordering changes which
     * branch runs.
     */
    private static final KeywordTable attributeNames = new KeywordTable("href",
            "class-id",
            "filter-name",
            "actuate",
            "show", 
            "type", 
            "id", 
            "level", 
            "opacity", 
            "position", 
            "repeat");
}
