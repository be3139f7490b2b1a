package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.IntKeyMap;

/**
 Base class for SprmWriter(s).

 */
abstract class SprmWriter
{
    protected SprmWriter(DocWriterState context) throws Exception
    {
        // The author table supplies the author indexes written by writeRevisionMark.
        mDocument = context.styleSheet;
        mOutput = new ShortFieldWriter(new ByteBuffer2());
    }

    /**
     * Maps a format index from 1 to 12 to a one-bit flag. AttributeReader.mapConditionalFlag is
     * its inverse, so both tables must change together. Example: 3 maps to 2, and 2 maps back to
     * 3. Unknown values give 0.
     */
    private static int mapSprmFlag(int format)
    {
        switch (format)
        {
            case 1:
                return 1;
            case 3:
                return 2;
            case 2:
                return 4;
            case 4:
                return 8;
            case 6:
                return 16;
            case 8:
                return 32;
            case 5:
                return 64;
            case 7:
                return 128;
            case 10:
                return 256;
            case 9:
                return 512;
            case 12:
                return 1024;
            case 11:
                return 2048;
            default:
                return 0;
        }
    }

    /**
     Writes the specified attributes collection into SPRM array.
     */
    protected final byte[] writeAttributes(WordAttrCollection attributes) throws Exception
    {
        // The output buffer is reused across calls. Writing restarts at offset 0 and toBytes takes
        // the end position as the length, so bytes left over from a longer earlier run are never
        // returned.
        mAttributes = attributes;
        // Seek to the start of the SPRM array.
        mOutput.getBaseStream().setPosition(0L);
        // Generate and write the SPRMs.
        writeProperties();

        // Convert the array to bytes and return.
        return toBytes();
    }

    /**
     Converts the already-written SPRMs from the stream to an array of bytes.
     */
    protected final byte[] toBytes() throws Exception
    {
        // The length is the current position, not the buffer size, so the position must still be
        // at the end of the written sprms.
        byte[] bytes = new byte[(int) mOutput.getBaseStream().position()];
        // Seek back to the start of the stream.
        mOutput.getBaseStream().setPosition(0L);
        mOutput.getBaseStream().read(bytes, 0, bytes.length);
        return bytes;
    }

    /**
     Writes sprms for own boolean value, (i.e.: local bold and italic).
     */
    protected final void writeBoolean(int sprmId, int attrKey) throws Exception
    {
        writeBooleanValue(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes sprms for the combined boolean value, (i.e.: bold and italic).
     */
    protected final void writeBooleanValue(int sprmId, Object boolObj) throws Exception
    {
        // A null value means the attribute is not set, so no sprm is written.
        if (boolObj != null)
            mOutput.writeFlag(sprmId, (Boolean) boolObj);
    }

    /**
     Writes negated sprm for own boolean value.
     */
    protected final void writeNegatedBoolean(int sprmId, int attrKey) throws Exception
    {
        Object value;
        if ((value = mAttributes.getOwn(attrKey)) != null)
            mOutput.writeFlag(sprmId, !((Boolean) value).booleanValue());
    }

    /**
     Writes own integer value for single byte sprm.
     */
    protected final void writeIntProperty(int sprmId, int attrKey) throws Exception
    {
        writeIntPropertyValue(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes integer value for single byte sprm.
     */
    protected final void writeIntPropertyValue(int sprmId, Object value) throws Exception
    {
        if (value == null)
            return;

        // Supports both bool and integer.
        int intVal;
        // A BoolEx is written as its integer value; all other types go through CommonUtil.toInt.
        if (value instanceof Integer)
            intVal = (Integer) value;
        else if (value instanceof BoolEx)
            intVal = ((BoolEx)value).getValue();
        else
            intVal = NodeUtils.toInt(value);

        mOutput.writeShortByte(sprmId, intVal);
    }

    /**
     Writes own integer value for single byte sprm.
     */
    protected final void writeShortProperty(int sprmId, int attrKey) throws Exception
    {
        writeShortPropertyValue(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes sprm for short value.
     */
    protected final void writeShortPropertyValue(int sprmId, Object value) throws Exception
    {
        if (value != null)
            mOutput.writeShortShort(sprmId, NodeUtils.toInt(value));
    }

    /**
     Writes own integer value for single byte sprm.
     */
    protected final void writeByteProperty(int sprmId, int attrKey) throws Exception
    {
        writeByteValue(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes sprm for byte value.
     */
    private void writeByteValue(int sprmId, Object value) throws Exception
    {
        if (value != null)
            mOutput.writeShortPair(sprmId, NodeUtils.toInt(value));
    }

    /**
     Writes own integer value for long sprm.
     */
    protected final void writeLongProperty(int sprmId, int attrKey) throws Exception
    {
        writeLongPropertyValue(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes sprm for long value.
     */
    protected final void writeLongPropertyValue(int sprmId, Object value) throws Exception
    {
        if (value != null)
            mOutput.writeShortInt(sprmId, NodeUtils.toInt(value));
    }

    /**
     Writes sprm for color value.
     */
    protected final void writeColorValue(int sprmId, Object value) throws Exception
    {
        if (value != null)
        {
            // Color palette look up.
            int index = ColorPalette.toPaletteIndex((Color2) value);
            // Only the palette index is written here; writeDocPropertyValue writes the full packed
            // ARGB value instead.
            mOutput.writeShortByte(sprmId, index);
        }
    }

    /**
     Writes argb sprm and supplies the own argb value if it exists.
     */
    protected final void writeDocProperty(int sprmId, int attrKey) throws Exception
    {
        writeDocPropertyValue(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes argb sprm for the supplied argb value.
     */
    protected final void writeDocPropertyValue(int sprmId, Object value) throws Exception
    {
        if (value != null)
        {
            Color2 color = (Color2) value;
            int argb = ColorPalette.packArgb(color);
            mOutput.writeShortInt(sprmId, argb);
        }
    }

    /**
     Writes a single border sprm with own border value.
     */
    protected final void writeBorderProperty(int sprmId, int attrKey) throws Exception
    {
        writeBorderValue(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes a single border sprm.
     */
    protected final void writeBorderValue(int sprmId, Object value) throws Exception
    {
        Border border = (Border) value;
        // Inherited borders produce no sprm; only locally set ones are written.
        if (border != null && !border.isInherited())
        {
            mOutput.writeShort((short) sprmId);
            NodeUtils.writeBorder(border, mOutput, true);
        }
    }

    /**
     Writes a single border sprm with size.
     */
    protected final void writeBorderPropertyWithSize(int sprmId, int attrKey) throws Exception
    {
        writeBorderValueWithSize(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes a single border sprm.
     */
    protected final void writeBorderValueWithSize(int sprmId, Object value) throws Exception
    {
        Border border = (Border) value;
        if (border != null && !border.isInherited())
        {
            mOutput.writeShort((short) sprmId);
            // A fixed length byte is written before the extended border data.
            mOutput.writeByte((byte) 8);
            NodeUtils.writeExtendedBorder(border, mOutput, true);
        }
    }

    /**
     Writes single shading sprm.
     */
    protected final void writeShadingValue(int sprmId, Object value) throws Exception
    {
        Shading shading = (Shading) value;
        if (shading != null && !shading.isInherited())
        {
            mOutput.writeShort((short) sprmId);
            SfntReader.writeShading(shading, mOutput, false);
        }
    }

    /**
     Writes single shading sprm that includes shading types.
     */
    protected final void writeShadingProperty(int sprmId, int attrKey) throws Exception
    {
        writeShadingValueWithType(sprmId, mAttributes.getOwn(attrKey));
    }

    /**
     Writes single shading sprm.
     */
    protected final void writeShadingValueWithType(int sprmId, Object value) throws Exception
    {
        Shading shading = (Shading) value;
        if (shading != null && !shading.isInherited())
        {
            mOutput.writeShort((short) sprmId);
            // A fixed length byte is written before the extended shading data.
            mOutput.writeByte((byte) 10);
            SfntReader.writeShadingExtended(shading, mOutput);
        }
    }

    /**
     Begins nested sprm and applies mapped sprm format flag.
     */
    protected final long beginVariableSprm(int sprmId, int format) throws Exception
    {
        // The flag stays set until endVariableSprm; subclasses see it through isNestedSprmOpen.
        mNestedSprmOpen = true;

        // Write variable length property
        mOutput.writeShort((short) sprmId);

        // Store the position where the size of the sprm is written and write placeholder for variable size byte.
        long endSprmOffset = (int) mOutput.getBaseStream().position();
        mOutput.writeByte((byte) 0);

        mOutput.writeShort((short) mapSprmFlag(format));
        return endSprmOffset;
    }

    /**
     Ends nested sprm.
     */
    protected final void endVariableSprm(long endSprmOffset) throws Exception
    {
        long pos = mOutput.getBaseStream().position();
        // Write the size of the property list.
        mOutput.getBaseStream().setPosition(endSprmOffset);
        // The length counts every byte after the length byte itself. Example: placeholder at
        // offset 2, then the 2-byte flag, so pos is 5 and 5 - 2 - 1 = 2. The cast keeps only the
        // low 8 bits, so the length must fit in one byte.
        mOutput.writeByte((byte)(pos - endSprmOffset - 1));
        // Go back to the end of the stream and continue writing.
        mOutput.getBaseStream().setPosition(pos);
        mNestedSprmOpen = false;
    }

    /**
     Writes revision sprm (insert, delete, paragraph mark and row mark).
     */
    protected final void writeRevisionMark(int sprmId, int attrKey) throws Exception
    {
        // Nothing is written when no revision attribute is attached.
        if (!mAttributes.hasAttrCollection())
            return;

        RevisionInfo revision = mAttributes.getAttrCollection();
        mOutput.writeShort((short) sprmId);
        // 7 is 1 flag byte plus 2 author-index bytes plus 4 date bytes, the same fields
        // AttributeReader.readRevision reads.
        mOutput.writeByte((byte) 7); // size
        mOutput.writeByte((byte) 1);
        // A missing author is added to the author table, so this call can grow it.
        mOutput.writeShort((short) mDocument.getOrAddIndex(revision.getAuthor()));
        mOutput.writeInt(RtfUtils.packDate(revision.getDateTime()));
        mOutput.writeFlag(attrKey, true);

        // writeProperties runs again on the revision's own attributes. mInRevision lets subclasses
        // tell the inner pass apart, and mAttributes is restored afterwards.
        mInRevision = true;
        WordAttrCollection prevAttr = mAttributes;
        mAttributes = revision.getRevisionProps();
        writeProperties();
        mAttributes = prevAttr;
        mInRevision = false;
    }

    /**
     Writes increment value if at least one of the attibutes is set.
     */
    protected final void writeIncrementedValue(int sprmId, int attrKey1, int attrKey2, boolean resultsInMinusOne)
            throws Exception
    {
        // Nothing is written when neither key is set; a key that is not set falls back to its
        // default value.
        if (!(mAttributes.containsKey(attrKey1) ||
                mAttributes.containsKey(attrKey2)))
            return;

        int listStartAt = (Integer) mAttributes.getValueOrDefault(attrKey2);
        int resultVal = 0;
        // A zero second value writes the first value directly, plus one when resultsInMinusOne is
        // set; a nonzero one is encoded instead. Example: a first value of 3 with
        // resultsInMinusOne writes 4, which readLevelPair with the decrement flag reads back as 3.
        if (listStartAt == 0)
        {
            resultVal = resultsInMinusOne ? (Integer) mAttributes.getValueOrDefault(attrKey1) + 1
                    : (Integer) mAttributes.getValueOrDefault(attrKey1);
        }
        else
            resultVal = CodeMapTables.encodeOffsetA(listStartAt);

        mOutput.writeShortShort(sprmId, resultVal);
    }

    /**
     Writes Level increment value if at least one of the attibutes is set.
     */
    protected final void writeLevelProperty(int sprmId, int attrKey1, int attrKey2) throws Exception
    {
        writeIncrementedValue(sprmId, attrKey1,
                attrKey2, false);
    }

    /**
     Writes increment value if at least one of the attibutes is set.
     */
    protected final void writeAltIncrementedValue(int sprmId, int attrKey1, int attrKey2, boolean resultsInMinusOne)
            throws Exception
    {
        if (!(mAttributes.containsKey(attrKey1) ||
                mAttributes.containsKey(attrKey2)))
            return;

        int flvc = (Integer) mAttributes.getValueOrDefault(attrKey2);
        int resultVal = 0;
        // This is the same scheme as writeIncrementedValue, but with the second encoding, which
        // readSignedPair decodes.
        if (flvc == 0)
        {
            resultVal = resultsInMinusOne ? (Integer) mAttributes.getValueOrDefault(attrKey1) + 1
                    : (Integer) mAttributes.getValueOrDefault(attrKey1);
        }
        else
            resultVal = CodeMapTables.encodeOffsetB(flvc);

        mOutput.writeShortShort(sprmId, resultVal);
    }

    /**
     Writes AltLevel increment value if at least one of the attibutes is set.
     */
    protected final void writeAltLevelProperty(int sprmId, int attrKey1, int attrKey2)
            throws Exception
    {
        writeAltIncrementedValue(sprmId, attrKey1,
                attrKey2, false);
    }

    /**
     Writes mapped value if at least one of the attributes is set.
     */
    protected final void writePackedFlags(int sprmId, int attrKey1, int attrKey2)
            throws Exception
    {
        if (!(mAttributes.containsKey(attrKey1) ||
                mAttributes.containsKey(attrKey2)))
            return;

        int cjc = (Integer) mAttributes.getValueOrDefault(attrKey2);
        int flvc1 = (Integer) mAttributes.getValueOrDefault(attrKey1);
        cjc = CodeMapTables.encodeSecondaryCode(cjc);
        flvc1 = CodeMapTables.encodePrimaryCode(flvc1);

        // Two 2-bit codes are packed here: the secondary code in bits 4-5 and the primary code in
        // bits 6-7, so a code above 3 would overlap other bits. Example: secondary 1 and primary 2
        // give 16 | 128 = 144. readPackedFlags treats 3 in either field as unset.
        int result = (cjc << 4) | (flvc1 << 6);
        mOutput.writeShortByte(sprmId, result);
    }

    /**
     Returns true if within a nested sprm.
     */
    protected final boolean isNestedSprmOpen()
    {
        return mNestedSprmOpen;
    }

    /**
     Returns true if within a revision attribute.
     */
    protected final boolean isInRevision()
    {
        return mInRevision;
    }

    /**
     Must have array of position markers.
     */
    protected final void initPositions(int[] positions)
    {
        // The map is reused between calls, so old markers are cleared and the walk restarts at the
        // first key.
        if (mPositions == null)
            mPositions = new IntKeyMap<>();
        else
            mPositions.clear();

        for (int pos : positions)
            mPositions.add(pos, 0);

        mPositionIndex = 0;
    }

    /**
     Flushes all positions before specified marker.
     */
    protected final void flushPositionsBefore(int marker) throws Exception
    {
        // Keys are flushed by index in map order, stopping at the first key not below the marker.
        // mPositionIndex keeps the progress, so a later call resumes where this one stopped.
        while (mPositionIndex < mPositions.getCount() && mPositions.getKeyAt(mPositionIndex) < marker)
        {
            flushPosition(mPositions.getKeyAt(mPositionIndex));
            mPositionIndex++;
        }
    }

    /**
     Flushes all positions.
     */
    protected final void flushAllPositions() throws Exception
    {
        // Because the comparison is strict, a key equal to Integer.MAX_VALUE is never flushed.
        flushPositionsBefore(Integer.MAX_VALUE);
    }

    /* Abstract */
    protected abstract void writeProperties() throws Exception;

    /* Abstract */
    protected abstract void flushPosition(int position) throws Exception;

    protected ShortFieldWriter mOutput;
    protected WordAttrCollection mAttributes;
    private boolean mNestedSprmOpen;

    private boolean mInRevision;
    private int mPositionIndex;
    private IntKeyMap<Object> mPositions;
    protected AuthorTable mDocument;
}
