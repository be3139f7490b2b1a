/*
 * Decodes attribute values from a binary stream into an attribute collection for subclasses that
 * parse sprms. Each read method consumes its bytes from mInput, converts them, and stores the
 * result with setLocal under the caller's key, so subclasses must set mInput and mAttributes
 * first. readRevision can redirect mAttributes to a revision's own property set, so later reads
 * land there instead. readNestedAttributes points mAttributes at a table-style conditional set
 * while a new SprmReader parses the nested bytes, then restores it. Warnings go through the load
 * context's warning callback.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.DateValue;

/**
 Base class for SprmReader(s).

 */
abstract class AttributeReader
{
    protected AttributeReader(LoadContext context)
    {
        mContext = context;
    }

    /**
     * Maps a single-bit conditional format flag from the file to a format number, the inverse of
     * SprmWriter.mapSprmFlag; for example 4 gives 2 and 16 gives 6. Zero, or a value with several
     * bits set, falls to the default, logs a warning and yields 0.
     */
    private int mapConditionalFlag(int format)
    {
        switch (format)
        {
            case 1:
                return 1;
            case 2:
                return 3;
            case 4:
                return 2;
            case 8:
                return 4;
            case 16:
                return 6;
            case 32:
                return 8;
            case 64:
                return 5;
            case 128:
                return 7;
            case 256:
                return 10;
            case 512:
                return 9;
            case 1024:
                return 12;
            case 2048:
                return 11;
            default:
                logWarning("Unknown conditional formatting read 0x{0:x4}.", format);
                return 0;
        }
    }

    /**
     Returns true for the sprms that are skipped.
     */
    protected static boolean isSkipSprm(int sprmId)
    {
        // Exactly eight ids return true; every other id returns false.
        switch (sprmId)
        {
            case 9238:
            case 9239:
            case 9291:
            case 9292:
            case 26185:
            case 30241:
            case 54790:
            case 54792:
                return true;
            default:
                return false;
        }
    }

    /**
     * The version picks which NodeUtils decoder consumes the border bytes, and the value already
     * stored under attrKey is passed to it as the previous border. An unknown version throws
     * before anything is stored.
     */
    protected final void readBorder(int attrKey, int version) throws Exception
    {
        Border prevMargin = (Border) mAttributes.get(attrKey);
        Border margin = null;
        switch (version)
        {
            case 0:
                margin = NodeUtils.readBorderV0(mInput, prevMargin);
                break;
            case 1:
                margin = NodeUtils.readBorderV1(mInput, prevMargin);
                break;
            case 2:
                margin = NodeUtils.readBorderV2(mInput, prevMargin);
                break;
            case 3:
                margin = NodeUtils.readBorderV3(mInput, prevMargin);
                break;
            default:
                throw new IllegalStateException("Unexpected structure version.");
        }
        // Some files have invalid line style value. Just clear on load.
        if ((!margin.isValidLineStyle()) && (!margin.isArtLine()))
        {
            logWarning("Invalid line style value is read for border while reading DOC file.");
            // An invalid style is reset to 0 instead of failing the load, but art borders keep
            // their raw value.
            margin.setLineStyleRaw(0);
        }
        mAttributes.setLocal(attrKey, margin);
    }

    /**
     Reads shading attribute from file.
     */
    protected final void readShading(int attrKey) throws Exception
    {
        readShadingInto(attrKey, mAttributes);
    }

    /**
     Reads shading attribute from file.
     */
    private void readShadingInto(int attrKey, WordAttrCollection attributes) throws Exception
    {
        // Unlike readBorder, only the collection's own value is passed as the previous shading,
        // not an inherited one.
        Shading prevShading = (Shading) attributes.getOwn(attrKey);
        Shading shading = SfntReader.readShading(mInput, prevShading);

        // When the decoder returns null, the existing value under attrKey is left unchanged.
        if (shading != null)
            attributes.setLocal(attrKey, shading);
    }

    protected final void readShadingWide(int attrKey) throws Exception
    {
        readShadingWideInto(attrKey, mAttributes);
    }

    /**
     Reads shading attribute from file.
     */
    private void readShadingWideInto(int attrKey, WordAttrCollection attributes)
            throws Exception
    {
        Shading prevShading = (Shading) attributes.getOwn(attrKey);
        Shading shading = SfntReader.readShadingExtended(mInput, prevShading);

        if (shading != null)
            attributes.setLocal(attrKey, shading);
    }

    protected final void readRevisionMarkers(WordAttrCollection attributes) throws Exception
    {
        readRevision(attributes, true);
    }

    /**
     Reads a revision attribute for sprm (insert or delete stuff) from file and attach it to another attribute set.
     */
    protected final void readRevision(WordAttrCollection attributes, boolean isProps) throws Exception
    {
        // All three fields are read before the early return, so the stream always advances past
        // the whole 7-byte record (1 + 2 + 4) even when no revision is created.
        boolean hasRPR = mInput.readByte() != 0;
        short authorIndex = mInput.readInt16();
        DateValue date2 = RtfUtils.unpackDate(mInput.readInt32());

        // If hasRPR is false - there is no point to create Revision
        if (!hasRPR)
            return;

        String author = mContext.stringTable.getName(authorIndex);
        RevisionInfo revision = new RevisionInfo(attributes, author, date2);

        // Store Revision in the attributes at the appropriate place.
        mAttributes.setLocal(10010, revision);

        // With isProps, every later read in this reader stores into the revision's properties.
        // Nothing here switches mAttributes back. The revision itself was stored in the previous
        // collection.
        if (isProps)
            mAttributes = revision.getRevisionProps();
    }

    /**
     Reads paragraph's level attributes from the file.
     */
    protected final void readLevelPair(int outLvlKey, int listLevelKey, boolean listStartAtDecrementByOne)
            throws Exception
    {
        short flvc = mInput.readInt16();
        // Integer.MIN_VALUE signals that flvc is not an encoded list level, so it is taken as an
        // outline level instead.
        int decoded = CodeMapTables.decodeOffsetA(flvc);

        if (decoded != Integer.MIN_VALUE)
        {
            mAttributes.setLocal(outLvlKey, 0);
            mAttributes.setLocal(listLevelKey, decoded);
        }
        else
        {
            // For example, flvc 3 with the decrement flag stores outline level 2 and list level 0.
            mAttributes.setLocal(outLvlKey, listStartAtDecrementByOne ? flvc - 1 : flvc);
            mAttributes.setLocal(listLevelKey, 0);
        }
    }

    protected final void readLevelPairDefault(int outLvlKey, int listLevelKey) throws Exception
    {
        readLevelPair(outLvlKey, listLevelKey, false);
    }

    /**
     Reads paragraph's signed level properties from the file.
     */
    protected final void readSignedPair(int outLvlKey, int listLevelKey, boolean listStartAtDecrementByOne)
            throws Exception
    {
        short flvc = mInput.readInt16();
        int decoded = CodeMapTables.decodeOffsetB(flvc);

        if (decoded != Integer.MIN_VALUE)
        {
            // Unlike readLevelPair, the outline level becomes -1 rather than 0 when the decrement
            // flag is set.
            mAttributes.setLocal(outLvlKey, listStartAtDecrementByOne ? -1 : 0);
            mAttributes.setLocal(listLevelKey, decoded);
        }
        else
        {
            mAttributes.setLocal(outLvlKey, listStartAtDecrementByOne ? flvc - 1 : flvc);
            mAttributes.setLocal(listLevelKey, 0);
        }
    }

    protected final void readSignedPairDefault(int outLvlKey, int listLevelKey) throws Exception
    {
        readSignedPair(outLvlKey, listLevelKey, false);
    }

    /**
     Reads hidden and list overwrite codes.
     */
    protected final void readPackedFlags(int hiddenKey, int listOverwriteKey) throws Exception
    {
        // Masking with 0xff makes the byte unsigned. Bits 4-5 give cjc and bits 6-7 give flvc1,
        // and a field value of 3 leaves its attribute untouched. For example, 0x90 yields cjc 1
        // and flvc1 2.
        int flags = mInput.readByte() & 0xff;
        int cjc = (flags & 0x30) >> 4;
        if (cjc != 3)
            mAttributes.setLocal(listOverwriteKey, CodeMapTables.decodeSecondaryCode(cjc));
        int flvc1 = (flags & 0xc0) >> 6;
        if (flvc1 != 3)
            mAttributes.setLocal(hiddenKey, CodeMapTables.decodePrimaryCode(flvc1));
    }

    /**
     * Reads a nested sprm list into the table style's attribute set for the
     conditional format read from the stream.
     * @param cellCallback Required for embedded graphics in cells.
     * @param tapx Required file pointer.
     * @param size Size of the nested data including the format code.
     */
    protected final void readNestedAttributes(CellCallback cellCallback, BinaryReader tapx,
                                                   int size, int propCodeOffset)
            throws Exception
    {
        // The first two bytes of the nested data hold the conditional format code, which is why
        // nestedSize subtracts 2.
        int cnf = tapx.readInt16();
        int format = mapConditionalFlag(cnf);

        mNestedSprm = true;
        WordAttrCollection prevAttr = mAttributes;
        mAttributes = mTableStyles.getConditionalAttributes(format, propCodeOffset);

        // Fills up the format attribute set with TAP properties
        int nestedSize = size - 2;
        SprmReader reader = new SprmReader(cellCallback, tapx, mContext.flags);
        reader.read(tapx.readBytes(nestedSize));

        // Restores the collection that was active before the nested read so that later sprms go
        // back to it.
        mAttributes = prevAttr;
        mNestedSprm = false;
    }

    /**
     Merge every local or table property that present both in revision properties and in parent with parent's values.
     */
    protected static void mergeRevision(WordAttrCollection parent)
    {
        // Without a revision collection there is nothing to merge.
        if (!parent.hasAttrCollection())
            return;

        WordAttrCollection revisionProps = parent.getAttrCollection().getRevisionProps();
        // Revision properties equal to the parent's are dropped. If none remain, the revision
        // entry under key 10010 carries no change and is removed.
        revisionProps.removeEqualTo(parent);
        if (revisionProps.getCount() == 0)
            parent.remove(10010);
    }

    protected final boolean isInNestedSprm()
    {
        return mNestedSprm;
    }

    protected final IWarningCallback getWarningCallback()
    {
        return mContext.warningCallback;
    }

    protected final void logWarningWithLevel(int warningInfo, String message, Object... args)
    {
        NodeUtils.warnOfType(mContext.warningCallback, 16777216, 10, message, args);
    }

    protected final void logWarning(String message, Object... args)
    {
        NodeUtils.warn(mContext.warningCallback, 10, message, args);
    }

    protected final void logInfo(String message, Object... args)
    {
        NodeUtils.inform(mContext.warningCallback, 10, message, args);
    }

    protected final LoadContext getContext()
    {
        return mContext;
    }

    /**
     * Stream that every read method consumes from; subclasses assign it.
     */
    protected BinaryReader mInput;
    /**
     * Target of every setLocal. readRevision and readNestedAttributes may reassign it.
     */
    protected WordAttrCollection mAttributes;
    /**
     * Supplies the conditional attribute sets in readNestedAttributes and must be set before that
     * call.
     */
    protected TableStyle mTableStyles;
    /**
     * True only while readNestedAttributes is running.
     */
    private boolean mNestedSprm;
    private LoadContext mContext;

}
