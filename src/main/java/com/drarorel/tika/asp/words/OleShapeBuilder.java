/*
 * Reads an OLE object group from the RTF stream and fills in the OleFormat of a Shape. The shape
 * is either created when the wrapping group (key 106) starts or passed to the second constructor,
 * and ownsShape decides whether this handler inserts and finishes it in the content sink. Keywords
 * set size, link type and link flags, while values of keys 107 and 108 supply the ProgID and the
 * binary object data. parseOleData turns that data into link source names or an embedded compound
 * file. When the object group (key 109) starts and ends, the link type decides whether the shape
 * is inserted directly or a field start, code, separator and end are written.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.PackageKeyStream;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Reads an OLE object and builds an <b>OleFormat</b> object.
 */
final class OleShapeBuilder extends BodyElementHandler implements ListFormatProvider
{
    /**
     * The shape is created later in initWrappedShape, so it stays null until key 106 begins.
     */
    OleShapeBuilder(final RtfReaderState parent)
    {
        super(parent);
        ownsShape = true;
        fieldHandler = new ControlWordHandler(parent, this);
    }

    /**
     * The given shape is only filled in and is never inserted or finished here, though field
     * markers for link types 2 to 4 still are written.
     */
    OleShapeBuilder(final RtfReaderState parent, final Shape shape)
    {
        super(parent);
        this.shape = shape;
        ownsShape = false;
        fieldHandler = new ControlWordHandler(parent, this);
    }

    /**
     * Only the wrapping group 106 and the object group 109 get their own start handling; the cases
     * in endElement must stay in step with these.
     */
    @Override
    final void beginElement(final RtfToken token) throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 106:
                initWrappedShape();
                break;
            case 109:
                handleOleObjectBegin();
                break;
            default:
                super.beginElement(token);
                break;
        }
    }

    @Override
    final void endElement() throws Exception
    {
        switch (getCurrentKey().getType())
        {
            case 106:
                finishLinkedShape();
                break;
            case 109:
                handleOleObjectEnd();
                break;
            default:
                super.endElement();
                break;
        }
    }

    /**
     * Called when the group that wraps the shape starts.
     */
    private void initWrappedShape()
    {
        // A shape passed in keeps its own wrap type; only a newly made shape gets wrap type 0.
        if (ownsShape)
        {
            shape = new Shape(getDocument());
            shape.setWrapType(0);
        }

        // Index -2 is set unless the shape reports itself as special; removeOleLinkProperties may
        // later replace it with 75, and the objocx keyword with 201.
        if (!shape.isSpecialShape())
            shape.setShapeIndex(-2);
    }

    /**
     * Called when an OLE object start is encountered.
     */
    private void handleOleObjectBegin() throws Exception
    {
        // True until handleOleObjectEnd, which lets isShapeAvailable accept keywords and values
        // even when the shape has no OleFormat.
        objectEnded = true;

        // Links without attribute 4118 use link type 3.
        if (shape.getOleFormat().isLink() && !shape.getShapeAttrs().containsKey(4118))
        {
            shape.getOleFormat().setLinkType(3);
        }

        // Types 0 and 1 (from \rsltpict and \rsltbmp) insert the shape, and 2, 3 and 4 (from
        // \rslthtml, \rsltrtf, \rslttxt or the forced 3 above) write a field. Any other value
        // throws.
        switch (shape.getOleFormat().getLinkType())
        {
            case 0:
            case 1:
                // The shape itself goes into the document.
                if (ownsShape)
                    getContentSink().insertShape(shape);
                break;
            case 2:
            case 3:
            case 4:
                // Inserted as a field whose code describes the link.
                getContentSink().insertFieldStart();

                // Every double quote is removed from the link code and one trailing space is
                // added. For example, LINK "a" "b" becomes LINK a b followed by a space.
                final String code = MessageFormatter.format("{0} ", LinkFieldSpec.buildCode(shape.getOleFormat()).replace("\"", ""));
                // The code run takes the parent element's run attributes, not the shape's.
                getContentSink().insertNode(new Run(getDocument(), code, readerState.getElementStack().getParent().getRunProperties()));

                // The embedded object can be null here, the same case finishLinkedShape checks
                // for.
                getContentSink().insertFieldSeparator(shape.getOleFormat().getEmbeddedObject());
                break;
            default:
                throw createUnexpectedLinkTypeError(shape.getOleFormat().getLinkType());
        }
    }

    /**
     * Called when an OLE object end is encountered.
     */
    private void handleOleObjectEnd() throws Exception
    {
        // Cleared before the switch, so an unknown link type still leaves the flag reset when it
        // throws.
        objectEnded = false;

        switch (shape.getOleFormat().getLinkType())
        {
            case 0:
            case 1:
                // Finished only while the sink's container is still a shape, because
                // applyDefaultOleState may already have finished it for link type 0.
                if (ownsShape && getContentSink().getContainer() instanceof ShapeBase)
                    getContentSink().finishNode();
                break;
            case 2:
            case 3:
            case 4:
                getContentSink().insertFieldEnd();
                break;
            default:
                throw createUnexpectedLinkTypeError(shape.getOleFormat().getLinkType());
        }
    }

    /**
     * Only 2 and 5 get their own name and every other value reads Default, so the message never
     * shows the number itself.
     */
    private static IllegalStateException createUnexpectedLinkTypeError(final int value)
    {
        String name;

        switch (value)
        {
            case 2:
                name = "Html";
                break;
            case 5:
                name = "Unicode";
                break;
            default:
                name = "Default";
                break;
        }

        return new IllegalStateException(MessageFormatter.format("Unexpected OleLinkType value {0}.", name));
    }

    /**
     * Called when the group that wraps the shape ends.
     */
    private void finishLinkedShape() throws Exception
    {
        // Without a link and without object data, the OLE attributes are dropped.
        if (!shape.getOleFormat().isLink() && shape.getOleFormat().getEmbeddedObject() == null)
            removeOleLinkProperties();
    }

    /**
     * Removes the OLE related attributes from the shape.
     */
    private void removeOleLinkProperties()
    {
        // Sets index 75 and drops eight shape attributes; finishLinkedShape calls it only when
        // there is neither a link nor object data.
        shape.setShapeIndex(75);
        shape.getShapeAttrs().remove(4116);
        shape.getShapeAttrs().remove(4119);
        shape.getShapeAttrs().remove(826);
        shape.getShapeAttrs().remove(4118);
        shape.getShapeAttrs().remove(4112);
        shape.getShapeAttrs().remove(4114);
        shape.getShapeAttrs().remove(4115);
        shape.getShapeAttrs().remove(267);
    }

    @Override
    final void handleProperty(final RtfToken token) throws Exception
    {
        // The position of the keyword in objectKeywords is matched against the ObjectKeywords
        // constants, and names matching none of them go to the default branch.
        switch (objectKeywords.indexOf(token.getName()))
        {
            case ObjectKeywords.OBJOCX:
                shape.setShapeIndex(201);
                break;
            case ObjectKeywords.OBJLINK:
                // Stores a one-space placeholder source name, which parseOleData may later replace
                // with a name from the object data.
                shape.getOleFormat().setSourceFullName(" ");
                break;
            case ObjectKeywords.OBJAUTLINK:
                shape.getOleFormat().setSourceFullName(" ");
                shape.getOleFormat().setAutoUpdate(true);
                break;
            case ObjectKeywords.OBJW:
                // The parameter is in twentieths of a point, so 1440 gives 72 points.
                shape.setWidthPoints(token.readParam() / 20.0);
                break;
            case ObjectKeywords.OBJH:
                shape.setHeightPoints(token.readParam() / 20.0);
                break;
            case ObjectKeywords.RSLTBMP:
                shape.getOleFormat().setLinkType(1);
                break;
            case ObjectKeywords.RSLTTXT:
                shape.getOleFormat().setLinkType(4);
                break;
            case ObjectKeywords.RSLTHTML:
                shape.getOleFormat().setLinkType(2);
                break;
            case ObjectKeywords.RSLTRTF:
                shape.getOleFormat().setLinkType(3);
                break;
            case ObjectKeywords.RSLTPICT:
                shape.getOleFormat().setLinkType(0);
                break;
            case ObjectKeywords.OBJSETSIZE:
            case ObjectKeywords.OBJALIGN:
            case ObjectKeywords.OBJTRANSY:
            case ObjectKeywords.OBJCROPT:
            case ObjectKeywords.OBJCROPB:
            case ObjectKeywords.OBJCROPL:
            case ObjectKeywords.OBJCROPR:
            case ObjectKeywords.OBJSCALEX:
            case ObjectKeywords.OBJSCALEY:
            case ObjectKeywords.RSLTMERGE:
                // These keywords are recognised only to report them as unsupported and change
                // nothing on the shape.
                readerState.warnUnsupportedElement(token.getName());
                break;
            default:
                // Other keywords go first to the field handler and then to the base handler, and
                // only while isShapeAvailable holds; otherwise they are dropped without a warning.
                if (isShapeAvailable() && !handleFieldProperty(token))
                    super.handleProperty(token);
        }
    }

    /**
     * Passes the property on to the nested field handler.
     */
    private boolean handleFieldProperty(final RtfToken token) throws Exception
    {
        return fieldHandler.applyProperty(token);
    }

    /**
     * Returns true while inside the object group or when the shape has an OLE format.
     */
    private boolean isShapeAvailable()
    {
        // Inside the object group this always holds; outside it, a shape without an OleFormat
        // ignores keywords and values.
        if (objectEnded)
            return true;

        return shape.getOleFormat() != null;
    }

    /**
     * Handles the values of the object groups.
     */
    @Override
    final void handleValue(final RtfToken token) throws Exception
    {
        // The meaning of a value depends on the key of the group that holds it.
        switch (getCurrentKey().getType())
        {
            case 107:
                shape.getOleFormat().setProgId(token.getText());
                break; // Sets ProgID.
            case 108:
                parseOleData(token); // The OLE object data.
                break;
            case 262:
            case 263:
            case 264:
                // Keys 262 to 264 are only reported as unsupported.
                readerState.warnUnsupportedElement(getCurrentKey().getName());
                break;
            default:
                // Any other value reaches the base handler only while isShapeAvailable holds,
                // after applyDefaultOleState has had its chance to finish the shape.
                if (isShapeAvailable())
                {
                    applyDefaultOleState();
                    super.handleValue(token);
                }
                break;
        }
    }

    /**
     * Runs before every value passed to the base handler, so a shape inserted for link type 0 is
     * finished at the first value in the object group. With link type 1, the shape stays open
     * until handleOleObjectEnd.
     */
    private void applyDefaultOleState()
    {
        // A value inside the object group of an owned shape with link type 0 closes the shape.
        final boolean stateInvalid = getCurrentKey().getType() == 109
                                     && shape.getOleFormat().getLinkType() == 0
                                     && ownsShape
                                     && getContentSink().getContainer() instanceof ShapeBase;
        if (stateInvalid)
            getContentSink().finishNode();
    }

    private void parseOleData(final RtfToken token) throws Exception
    {
        // The bytes are read with the default encoding, and a null result from OleObjectBase.read
        // leaves the shape unchanged.
        final byte[] data = token.getBytes();

        final BinaryReader r = new BinaryReader(new ByteBuffer2(data), Encodings.getDefault());
        final OleObjectBase obj = OleObjectBase.read(r);
        if (obj == null)
            return;

        // A ProgID already set from key 107 is kept; the one stored in the data fills in only an
        // empty value.
        if (!StringUtil2.isNotEmpty(shape.getOleFormat().getProgId()))
            shape.getOleFormat().setProgId(obj.getProgId());

        // Object type 2 is cast to OleLinkObject, and every other type is cast to
        // OleEmbeddedObject.
        if (obj.getObjectType() == 2)
        {
            final OleLinkObject linkObj = (OleLinkObject) obj;
            shape.getOleFormat().setSourceFullName(linkObj.getSourceFullName());
            shape.getOleFormat().setSourceItem(linkObj.getSourceItem());
        } else
        {
            final OleEmbeddedObject embObj = (OleEmbeddedObject) obj;
            final byte[] nativeData = embObj.getNativeData();

            final CompoundFile oleDoc;

            // Package data is read as it is; other data is wrapped in a new compound file.
            if (PackageKeyStream.isPackage(nativeData, 4))
            {
                final PackageKeyStream keyStream = new PackageKeyStream(new ByteBuffer2(nativeData));
                oleDoc = keyStream.getRoot();
            } else
            {
                // Receives the ProgID settled just above, so that step must come first.
                oleDoc = OleEmbedding.createFromBytes(shape.getOleFormat().getProgId(), nativeData);
            }

            // The compound file from either branch is wrapped with a counter value from the reader
            // state and stored as the shape's object.
            shape.getOleFormat().setShapeObject(new OleObjectExtractor(readerState.nextCounter(), oleDoc));

            // Links take their source from the link information of the object data.
            if (shape.getOleFormat().isLink())
            {
                // A null record keeps the names set earlier, such as the one-space placeholder
                // from \objlink.
                final LinkInfoRecord linkInfoRecord = LinkInfoRecord.readFrom(oleDoc);
                if (linkInfoRecord != null)
                {
                    shape.getOleFormat().setSourceFullName(linkInfoRecord.getPath());
                    shape.getOleFormat().setSourceItem(linkInfoRecord.getTarget());
                }
            }
        }
    }

    @Override
    final ElementHandler createChildHandler(final HandlerKey key) throws Exception
    {
        // Returning this keeps groups 107, 109 and 262 to 264 in this handler, so their keywords
        // and values reach handleProperty and handleValue; group 103 gets a picture reader for the
        // same shape.
        switch (key.getType())
        {
            case 103:
                return new ShapePictureReader(readerState, shape);
            case 107:
            case 109:
            case 262:
            case 263:
            case 264:
                return this;
            case 108:
                // Object data (108) is handled here only when the current group is the wrapping
                // group 106; otherwise null is returned.
                return getCurrentKey().getType() == 106 ? this : null;
            default:
                return super.createChildHandler(key);
        }
    }

    @Override
    public final RunAttrCollection getRunProperties()
    {
        // Run attributes come from the shape itself, unlike the code run in handleOleObjectBegin,
        // which uses the parent's.
        return shape.getRunAttrs();
    }

    @Override
    public final ParagraphAttrCollection getParagraphProperties()
    {
        // This handler has no paragraph collection, so callers always get null.
        return null;
    }

    private Shape shape;
    /**
     * True when this handler created the shape and therefore inserts and finishes it.
     */
    private boolean ownsShape;
    /**
     * True between the start and end of object group 109.
     */
    private boolean objectEnded;
    /**
     * Made once in each constructor and reused for every keyword passed on by handleFieldProperty.
     */
    private ControlWordHandler fieldHandler;

    /**
     * Each constant must equal the index of its keyword in objectKeywords, or handleProperty picks
     * the wrong case.
     */
    private static class ObjectKeywords
    {
        /**
         * Index of the objocx keyword.
         */
        public static final int OBJOCX = 0;

        /**
         * Index of the objlink keyword.
         */
        public static final int OBJLINK = 1;

        /**
         * Index of the objautlink keyword.
         */
        public static final int OBJAUTLINK = 2;

        /**
         * Index of the objw keyword.
         */
        public static final int OBJW = 3;

        /**
         * Index of the objh keyword.
         */
        public static final int OBJH = 4;

        /**
         * Index of the rsltbmp keyword.
         */
        public static final int RSLTBMP = 5;

        /**
         * Index of the rslttxt keyword.
         */
        public static final int RSLTTXT = 6;

        /**
         * Index of the rslthtml keyword.
         */
        public static final int RSLTHTML = 7;

        /**
         * Index of the rsltrtf keyword.
         */
        public static final int RSLTRTF = 8;

        /**
         * Index of the rsltpict keyword.
         */
        public static final int RSLTPICT = 9;

        /**
         * Index of the objsetsize keyword.
         */
        public static final int OBJSETSIZE = 10;

        /**
         * Index of the objalign keyword.
         */
        public static final int OBJALIGN = 11;

        /**
         * Index of the objtransy keyword.
         */
        public static final int OBJTRANSY = 12;

        /**
         * Index of the objcropt keyword.
         */
        public static final int OBJCROPT = 13;

        /**
         * Index of the objcropb keyword.
         */
        public static final int OBJCROPB = 14;

        /**
         * Index of the objcropl keyword.
         */
        public static final int OBJCROPL = 15;

        /**
         * Index of the objcropr keyword.
         */
        public static final int OBJCROPR = 16;

        /**
         * Index of the objscalex keyword.
         */
        public static final int OBJSCALEX = 17;

        /**
         * Index of the objscaley keyword.
         */
        public static final int OBJSCALEY = 18;

        /**
         * Index of the rsltmerge keyword.
         */
        public static final int RSLTMERGE = 19;
    }

    /**
     * The order of the names sets the indexes used by ObjectKeywords, so inserting or moving one
     * shifts every later case.
     */
    private static final KeywordTable objectKeywords = new KeywordTable("\\objocx",
            "\\objlink",
            "\\objautlink",
            "\\objw",
            "\\objh",
            "\\rsltbmp",
            "\\rslttxt",
            "\\rslthtml",
            "\\rsltrtf",
            "\\rsltpict",
            "\\objsetsize",
            "\\objalign",
            "\\objtransy",
            "\\objcropt",
            "\\objcropb",
            "\\objcropl",
            "\\objcropr",
            "\\objscalex",
            "\\objscaley",
            "\\rsltmerge");
}
