package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.Cache;
import tika.words.internal.Canvas2;
import tika.words.internal.BlipUid;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OleNativeWriter;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.StringUtil;
import tika.words.internal.TableReader;

/// <summary>
/// Parses the data portion of the shape.
/// </summary>
final class ShapeDataReader
{
    /// <summary>
    /// Reads the shape that is supposed to be added to the specified parent.
    /// </summary>
    static void importShape(OdtReader reader, CompositeNode parent, Shape shape) throws Exception
    {
        // Cleared first so no style name from an earlier element applies to this shape.
        reader.setStyleName(null);

        String name;
        XmlReader xmlReader = reader.getXmlReader();
        String qualifiedName = xmlReader.getLocalName();
        name = qualifiedName;
        // The local name, for example "image" or "object-ole", selects the href handling below.
        String elementPrefix = name;
        readShapeAttributes(reader, shape, elementPrefix);

        // Children are read only after all attributes, because the attribute loop works on the
        // current element.
        skipUnknownChildren(reader, shape, qualifiedName);

        //Append the shape unless the parent already contains it.
        if (parent != null && parent.getChildNodes().contains(shape)) return;
        reader.appendShape(parent, shape);
    }

    /// <summary>
    /// Reads shape attributes.
    /// </summary>
    static void readShapeAttributes(OdtReader reader, Shape shape, String elementPrefix) throws Exception
    {
        readShapeAttributesFull(reader, shape, elementPrefix, false);
    }

    /// <summary>
    /// Reads shape attributes; when isContentStyle is set, image data goes into the fill.
    /// </summary>
    static void readShapeAttributesFull(OdtReader reader, Shape shape, String elementPrefix, boolean isContentStyle) throws Exception
    {
        String classId = null;
        String mimeType = null;
        XmlReader xmlReader = reader.getXmlReader();
        while (xmlReader.moveToNextAttribute())
        {
            // Case numbers follow the order of KNOWN_ATTRIBUTES, so reordering or inserting a name
            // there shifts every case.
            switch (KNOWN_ATTRIBUTES.indexOf(xmlReader.getLocalName()))
            {
                //href
                case 0:
                    classId = readHrefSource(reader, shape, elementPrefix, isContentStyle);
                    break;

                //class-id
                case 1:
                    mimeType = xmlReader.getValue();
                    break;

                //filter-name, actuate, show, type, id, level, opacity, position, repeat
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9: 
                case 10:
                    reader.warnUnsupportedNode(256, false, elementPrefix);
                    break;

                default: 
                    reader.warnUnexpectedTag(elementPrefix, xmlReader.getLocalName());
                    break;
            }
        }

        // Runs after the loop, so the order of href and class-id within the element does not
        // matter.
        applyProgId(shape, elementPrefix, classId, mimeType);
    }

    private static String readHrefSource(OdtReader reader, Shape shape, String elementPrefix, boolean isContentStyle) throws Exception
    {
        XmlReader xmlReader = reader.getXmlReader();
        String sourceUri = xmlReader.getValue();
        String classId = null;
        //If this is an external url, just set the source.
        if (sourceUri.startsWith("http:") || sourceUri.startsWith("https:") || sourceUri.startsWith("file:"))
        {
            if ("object-ole".equals(elementPrefix) || "object".equals(elementPrefix)) 
                shape.getOleFormat().setSourceFullName(FieldUtils.normalizeUri(sourceUri));

            // Checked independently of the OLE test above. Any local name ending in "image"
            // matches.
            if (elementPrefix.endsWith("image")) 
                shape.getImageData().setSourceFullName(FieldUtils.normalizeUri(sourceUri));
        }
        else if ("object-ole".equals(elementPrefix) || "object".equals(elementPrefix)) 
            classId = readOleObject(reader, sourceUri, shape);
        else if (elementPrefix.endsWith("image"))
        {
            byte[] data;
            // A part missing from the package leaves both the fill and the image data unchanged.
            if ((data = readBinaryData(reader)) != null)
            {
                if (isContentStyle) shape.getFill().setImageBytes(data);
                else shape.getImageData().setBytes(data);
            }
        }

        return classId;
    }

    private static void applyProgId(Shape shape, String elementPrefix, String classId, String mimeType)
    {
        // Only object or object-ole elements whose OleFormat has no ProgId yet get one here. A
        // ProgId already read from the embedded header is kept.
        if (hasOleProgId(shape, elementPrefix)) return;
        String progId;
        // A class id without text, or equal to this literal, falls back to mimeType. If neither
        // has text, the ProgId is not touched.
        if (StringUtil.hasText(progId = StringUtil.hasText(classId) && !"00000000-0000-0000-0000-000000000000".equals(classId) ? 
            classId : mimeType))
            shape.getOleFormat().setProgId(ValueParser.toProgId(progId));
    }
    
    /// <summary>
    /// Returns false only for OLE elements whose OleFormat exists but has no ProgId yet.
    /// </summary>
    private static boolean hasOleProgId(Shape shape, String elementPrefix)
    {
        if (shape.getOleFormat() != null && !StringUtil.hasText(shape.getOleFormat().getProgId()) && ("object-ole".equals(elementPrefix) || "object".equals(elementPrefix))) return false;
        return true;
    }

    /// <summary>
    /// Imports an ODF OLE object from the blob, and sets the associated OleFormat classId.
    /// </summary>
    private static String readOleObject(OdtReader reader, String sourceUri, Shape shape) throws Exception
    {
        // readBinaryData reads the current attribute value again, so this must run while the
        // reader is still on href.
        byte[] oleObjectData = readBinaryData(reader);
        //Without embedded data only the source is kept.
        if (oleObjectData == null)
        {
            shape.getImageData().setSourceFullName(FieldUtils.normalizeUri(sourceUri));
            return null;
        }

        ByteBuffer2 stream = new ByteBuffer2(oleObjectData);
        OleNativeWriter storage;
        CompObjEntry info = FieldUtils.readHeader((storage = new OleNativeWriter(stream)).getStorage());
        OleFormat format;
        (format = shape.getOleFormat()).setEntry(createOleObjectData(reader, info, storage, sourceUri));
        // The header ProgId is applied only when it has text.
        if (info != null && StringUtil.hasText(info.getProgId()))
        {
            format.setProgId(info.getProgId());
            return format.getDataString().toString();
        }
        else
            return format.getDataString().toString();
    }

    private static NumberedEntry createOleObjectData(OdtReader reader, CompObjEntry info, OleNativeWriter storage, String sourceUri) throws Exception
    {
        // Only octet-stream parts get a content type derived here. All others keep the whole
        // storage.
        if ("application/octet-stream".equals(FieldUtils.findAttributeValue(reader, sourceUri)))
        {
            //The content type is taken from a versioned ProgId, otherwise from the class id.
            String mimeType = "application/vnd.openxmlformats-officedocument.oleObject";
            if (info != null)
                if (StringUtil.hasText(info.getProgId()) && info.getProgId().endsWith(".12")) 
                    mimeType = ValueParser.versionedProgIdType(info.getProgId());
                else 
                    mimeType = ValueParser.clsidToMimeType(info.getClsid().toString());

            //Other content types keep only the "Package" stream.
            if (!"application/vnd.openxmlformats-officedocument.oleObject".equals(mimeType)) return new SheetFormulaValue(storage.getStorage().getChildEntry("Package"), mimeType);
        }

        return new OleEmbeddedEntry(storage.getStorage());
    }

    private static void skipUnknownChildren(OdtReader reader, Shape shape, String tag)
    {
        XmlReader xmlReader = reader.getXmlReader();
        while (xmlReader.hasMoreChildren(tag))
        {
            // Description and title children are consumed first and then skip the checks below.
            if (reader.parseDescTitle(shape.getShapeAttrs())) continue;

            //Binary data, lists and paragraphs are reported as unsupported; other children are skipped.
            String nodeName = xmlReader.getLocalName();
            if ("binary-data".equals(nodeName) || "list".equals(nodeName) || "p".equals(nodeName))
                reader.warnUnsupportedNode(1, true, "draw:image");
            else
                xmlReader.skipElement();
        }
    }

    /// <summary>
    /// Return the binary data or null if the referenced part cannot be found in the package.
    /// </summary>
    private static byte[] readBinaryData(OdtReader reader) throws Exception
    {
        XmlReader xmlReader;
        // Every "./" is removed, not just a leading one. For example, "./Pictures/a.png" becomes
        // "/Pictures/a.png".
        String packageUri = (xmlReader = reader.getXmlReader()).getValue().replace("./", "");
        String packagePath = MessageFormatter.format("/{0}", packageUri);
        PackagePart part;
        if ((part = reader.getArchive().getPart(packagePath)) == null) return null;

        byte[] buffer = convertImage(reader, part.getStream());
        Cache binaryData = reader.getBinaryData();
        //Identical images share the cached bytes.
        BlipUid blipUid = CollectionUtil.toBlipUid(buffer);
        byte[] bytes = (byte[]) binaryData.get(blipUid);
        if (bytes == null)
        {
            bytes = buffer;
            binaryData.put(blipUid, bytes);
        }
        return bytes;
    }

    private static byte[] convertImage(OdtReader reader, ByteBuffer2 stream) throws Exception
    {
        //Non-EMF data is returned as is; EMF is rendered again without the GDI renderer.
        TableReader binaryReader;
        if (!(binaryReader = new TableReader(stream, new WarningCallbackAdapter(reader.getWarningCallback()), reader.getDocument().getFontSettings())).isEmf())
            return stream.toByteArray();
        
        ByteBuffer2 newBuffer = new ByteBuffer2();
        try
        {
            Canvas2 image = binaryReader.getCanvas();
            // Width and height travel to the saver packed into one long.
            long size = PackedFloatPair.packFloats(binaryReader.getWidthValue(), binaryReader.getHeightValue());
            ImageSaveOptions options;
            (options = new ImageSaveOptions(103)).setUseGdiEmfRenderer(false);
            ImageSaver.save(image, size, newBuffer, options, null, reader.getDocument().getFontSettings());
            // The bytes are copied out before the finally block closes the buffer, which also
            // happens when rendering throws.
            return CollectionUtil.toByteArray(newBuffer);
        }
        finally
        {
            newBuffer.close();
        }
    }
    private static final KeywordTable KNOWN_ATTRIBUTES = new KeywordTable("href", "class-id", "filter-name", "actuate", "show", "type", "id", "level", "opacity", "position", "repeat");
}
