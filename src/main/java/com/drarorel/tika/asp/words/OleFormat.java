package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.StreamUtil;
import com.drarorel.tika.asp.words.internal.StringUtil;

import java.io.OutputStream;
import java.util.UUID;

/**
 * Provides access to the OLE data of a shape.
 * <p/>
 * This class can contain embedded OLE object or just link to an external OLE object.
 * <p/>
 * It also allows programmatically checking for embedded ActiveX controls (aka OCX).
 */
public class OleFormat
{
    /**
     * Built on the first getDirectShapeInfo call and kept even when invalid.
     */
    private DirectShapeInfo directShapeInfo;
    /**
     * @return ProgID of the OLE object. Name of object's application, i.e. &#34;Word.Document.12&#34; or &#34;AcroExch.Document&#34;.
     */
    public String getProgId() { return (String) getShapeAttribute(4113); }

    /**
     * These setters write straight into the parent shape's attributes; the string ones reject
     * null.
     */
    public void setProgId(String value)
    {
        NodeUtils.requireNotNull(value, "value");
        setShapeAttribute(4113, value);
    }

    /**
     * @return Source full name of this OLE object, for linked OLE objects.
     */
    public String getSourceFullName() throws Exception
    {
        String value = (String) getShapeAttribute(4114);
        // With no stored source name, a linked package's file name is used; this makes isLink true
        // for such packages too.
        if (!StringUtil2.isNotEmpty(value) && getOlePackage() != null && getOlePackage().isLink())
        {
            value = getOlePackage().getFileName();
        }
        return value;
    }

    public void setSourceFullName(String value)
    {
        NodeUtils.requireNotNull(value, "value");
        setShapeAttribute(4114, value);
    }

    /**
     * @return Optional source item name of the OLE object.
     */
    public String getSourceItem() { return (String) getShapeAttribute(4115); }

    public void setSourceItem(String value)
    {
        NodeUtils.requireNotNull(value, "value");
        setShapeAttribute(4115, value);
    }

    /**
     * @return Whether this OLE object is updated automatically.
     */
    public boolean getAutoUpdate() { return (boolean) getShapeAttribute(4116); }

    public void setAutoUpdate(boolean value)
    {
        setShapeAttribute(4116, value);
    }

    /**
     * @return Whether this OLE object is displayed as an icon.
     */
    public boolean getOleIcon() { return (boolean) getShapeAttribute(826); }

    final void setOleIcon(boolean value)
    {
        setShapeAttribute(826, value);
    }

    /**
     * @return Whether this OLE object is locked for editing.
     */
    public boolean isLocked() { return (boolean) getShapeAttribute(4117); }

    public void isLocked(boolean value)
    {
        setShapeAttribute(4117, value);
    }

    /**
     * Class id comes from the embedded storage, else from the link object, else ClassId.EMPTY when
     * the shape holds neither.
     */
    final ClassId getClassIdSource()
    {
        if (getEmbeddedObject() != null)
        {
            return getEmbeddedObject().getStorage().getClassId();
        }
        else if (getOleLinkObject() != null)
        {
            return getOleLinkObject().getCompressionMode();
        }

        return ClassId.EMPTY;
    }

    /**
     * @return The CLSID of the OLE object.
     */
    public UUID getClsid() { return ClassId.toUuid(getClassIdSource()); }

    /**
     * @return The OlePackage object providing access to the properties of this package, or null if this feature is not supported for the OLE object.
     */
    public OlePackage getOlePackage() throws Exception
    {
        // The package is built once, only for the default package ProgId and an embedded object;
        // otherwise null is returned and the check repeats on the next call.
        if (olePackage == null &&
                MessageFormatter.areEqual(getProgId(), OleFileType.getDefault().progId))
        {
            if (getShapeObject() instanceof OleObjectExtractor)
            {
                OleObjectExtractor node = (OleObjectExtractor) getShapeObject();
                olePackage = new OlePackage(node);

                Ole10NativeEntry native10 = Ole10NativeEntry.read(node.getStorage());
                if (native10 != null)
                {
                    // Ansi strings inside the native data are decoded one byte per character in
                    // code page 1251.
                    Encodings enc = Encodings.getEncoding(1251);

                    // Stream and reader are both closed even if readFrom throws.
                    ByteBuffer2 stream = new ByteBuffer2(native10.getNativeData());
                    try
                    {
                        try (BinaryReader reader = new BinaryReader(stream, enc))
                        {
                            olePackage.readFrom(reader);
                        }
                    }
                    finally
                    {
                        stream.close();
                    }
                }
            }
        }

        return olePackage;
    }

    /**
     * @return The OLE object stored in the shape.
     */
    final BookmarkRef getShapeObject() { return (BookmarkRef) getShapeAttribute(4112); }

    /**
     * Null is rejected. A new object drops the cached package so it is rebuilt from that object,
     * and the icon flag is refreshed from it.
     */
    final void setShapeObject(BookmarkRef value)
    {
        if (value == null)
            throw new NullPointerException("value");

        setShapeAttribute(4112, value);

        // Set the flag to Ole icon or not.
        olePackage = null;
        updateOleIconFlag();
    }

    final OleObjectExtractor getEmbeddedObject() { return NodeUtils.safeCast(getShapeObject(), OleObjectExtractor.class); }

    final WorksheetPart getOleLinkObject() { return NodeUtils.safeCast(getShapeObject(), WorksheetPart.class); }

    /**
     * The embedded package (an OOXML document stored as a part rather than as an OLE storage), or
     * null when the object is not one.
     */
    final WorksheetPart getEmbeddedPart() { return NodeUtils.safeCast(getShapeObject(), WorksheetPart.class); }

    /**
     * The bytes of an embedded package, for an object that has no OLE storage; null when there is
     * no embedded package.
     */
    final byte[] getRawOleData() throws Exception
    {
        WorksheetPart part = getEmbeddedPart();
        return part != null ? com.drarorel.tika.asp.words.internal.CommonUtil.readAllBytes(part.getStream()) : null;
    }

    /**
     * Only an embedded object with an object info property changes the flag; otherwise the
     * previous flag stays. Checked exceptions are rethrown unchecked because setShapeObject
     * declares none.
     */
    private void updateOleIconFlag()
    {
        try
        {
            // Set the icon flag from the object info of the embedded storage.
            if (getEmbeddedObject() != null)
            {
                ObjectInfoProperty objectInfo = ObjectInfoProperty.read(getEmbeddedObject().getStorage());
                if (objectInfo != null)
                    setOleIcon(objectInfo.isEmbedded());
            }
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }

    final void setFrameFlags(int value)
    {
        setShapeAttribute(267, value);
    }

    /**
     * The text box id (lTxid) the binary writer gives the shape of the object; other shapes take it
     * through their own fill type attribute, the same key.
     */
    final void setTextBoxId(int value)
    {
        setShapeAttribute(128, value);
    }

    /**
     * How the result of a linked object is shown, the format switch of its LINK field: 0 picture
     * (\p), 1 bitmap (\b), 2 HTML (\h), 3 RTF (\r), 4 text (\t).
     */
    final int getLinkType() { return (int) getShapeAttribute(4118); }

    final void setLinkType(int value)
    {
        setShapeAttribute(4118, value);
    }

    /**
     * The update format of a linked object, the \f value of its LINK field (0 to 5).
     */
    final int getFormatType() { return (int) getShapeAttribute(4119); }

    final void setFormatType(int value)
    {
        setShapeAttribute(4119, value);
    }

    /**
     * Null for anything not embedded; the control is created once and then reused.
     */
    public OleControl getOleControl() throws Exception
    {
        if (getEmbeddedObject() == null)
            return null;

        if (oleControl == null)
            oleControl = ControlFactory.createControl(getEmbeddedObject().getStorage());

        return oleControl;
    }

    /**
     * @return The embedded OLE object as a stream of bytes.
     */
    public byte[] getRawData() throws Exception
    {
        // Null for linked or absent objects.
        if (getEmbeddedObject() == null)
            return null;

        // The whole storage is written into memory before being copied to an array.
        PackageKeyStream stream = new PackageKeyStream(getEmbeddedObject().getStorage());
        ByteBuffer2 output = new ByteBuffer2();
        stream.save(output);
        return output.toByteArray();
    }

    /**
     * @return Returns the suggested file extension for the OLE object based on its ProgID.
     */
    public String getSuggestedExtension() throws Exception
    {
        // Empty string when the shape holds no object.
        if (getShapeObject() != null)
        {
            String progId = getProgId();

            return getShapeObject().getFileExtension(progId);
        }

        return "";
    }

    /**
     * @return Returns the suggested file name for the OLE object.
     */
    public String getSuggestedFileName() throws Exception
    {
        // Empty string when the shape holds no object.
        if (getShapeObject() != null)
        {
            return getShapeObject().getSourceFileName();
        }

        return "";
    }

    public byte[] getOleEntry(String oleEntryName) throws Exception
    {
        ByteBuffer2 entry = findEntryStream(oleEntryName);
        return entry != null ? entry.toByteArray() : null;
    }

    private ShapeAttrSource shapeParent;
    private OlePackage olePackage;
    private OleControl oleControl;

    OleFormat(ShapeAttrSource shapeParent)
    {
        this.shapeParent = shapeParent;
    }

    /**
     * The whole object is buffered in memory; the position goes back to 0 so the copy starts at
     * the first byte, not at the end left by writing.
     */
    public void save(OutputStream stream) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        writeTo(buffer);
        buffer.setPosition(0);
        StreamUtil.copy(buffer, stream);
    }

    private void writeTo(InputSource b) throws Exception
    {
        if (b == null)
            throw new NullPointerException("stream");

        // Checked before getShapeObject is used, so a linked object throws here.
        if (isLink())
            throw new IllegalStateException("This OLE object is linked, and cannot be saved. Only embedded OLE objects can be saved.");

        getShapeObject().saveData(b, shapeParent);
    }

    /**
     * The output is closed even if writing throws.
     */
    public void save(String fileName) throws Exception
    {
        InputSource b = NodeUtils.createOutput(fileName);
        try
        {
            writeTo(b);
        }
        finally
        {
            b.close();
        }
    }
    /**
     * @return The "icon label" of this OLE object, set when the icon is used to represent an object or document that cannot be viewed.
     */
    public String getIconCaption() throws Exception
    {
        // A caption exists only for objects shown as an icon: the direct shape icon name comes
        // first, then the name in the native data, else an empty string.
        if (getOleIcon())
        {
            if (getDirectShapeInfo() != null && getDirectShapeInfo().isValid() && getDirectShapeInfo().getIconName() != null)
                return getDirectShapeInfo().getIconName();

            OleObjectExtractor oleObjectNode = NodeUtils.safeCast(getShapeObject(), OleObjectExtractor.class);
            if (oleObjectNode != null && oleObjectNode.hasNativeData())
                return oleObjectNode.readNativeName();
        }

        return "";
    }

    /**
     * @return True if this instance is in the linked state.
     */
    public boolean isLink() throws Exception
    {
        // Linked means a non-empty source full name, which includes a linked package's file name.
        return StringUtil2.isNotEmpty(getSourceFullName());
    }

    /**
     * False if this OLE object is linked but has no package data.
     */
    final boolean isPackageAvailable() throws Exception
    {
        // Embedded objects always count as available.
        if (isLink() && getOlePackage() == null)
            return false;

        return true;
    }

    /**
     * True only for a link whose shape holds no object.
     */
    final boolean isOrphanLink() throws Exception
    {
        if (isLink() && getShapeObject() == null)
            return true;

        return false;
    }

    private ByteBuffer2 findEntryStream(String entryName) throws Exception
    {
        if (getEmbeddedObject() != null)
            return getEmbeddedObject().getStorage().getStream(entryName);

        return null;
    }

    private DirectShapeInfo getDirectShapeInfo() throws Exception
    {
        if (directShapeInfo == null)
        {
            // The escher data is parsed once; an invalid result is cached too, so later calls
            // return null without parsing again.
            byte[] escherData = (byte[]) shapeParent.getDirectShapeAttr(4102);
            directShapeInfo = new DirectShapeInfo(escherData);
        }

        if (directShapeInfo.isValid())
            return directShapeInfo;

        return null;
    }

    private Object getShapeAttribute(int attrId)
    {
        return shapeParent.fetchShapeAttr(attrId);
    }

    private void setShapeAttribute(int attrId, Object value)
    {
        shapeParent.setShapeAttr(attrId, value);
    }

}
