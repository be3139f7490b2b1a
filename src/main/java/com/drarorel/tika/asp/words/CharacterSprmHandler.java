/*
 * Reads the character-formatting modifiers (SPRMs) of a DOC file and stores them as run
 * attributes, table style attributes or special-character data. A caller starts a read through
 * readCharacterProperties or readTableStyleSprms, which set the target fields and hand the grpprl
 * bytes to mReader. mReader then calls onCell once for each modifier, and onCell decodes the
 * operand from the shared mInput reader into mAttributes or mCharProps. The target fields stay set
 * between calls, so each read replaces what the one before it set up.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.DateValue;

/**
 Handles SPRMs that modify text/font characteristics.
 */
final class CharacterSprmHandler extends AttributeReader implements CellCallback
{
    /**
     * The reader is built with this handler as its callback, so every SPRM read by mReader is
     * dispatched to onCell.
     */
    CharacterSprmHandler(LoadContext context) throws Exception
    {
        super(context);

        mReader = new SprmReader(this, null, context.flags);
    }

    /**
     * When the context uses load options this returns at once, so nothing is parsed and neither
     * target changes.
     */
    final void readCharacterProperties(byte[] grpprl, RunAttrCollection inputParaProps, CharacterGrpprlBuffer charProps) throws Exception
    {
        if (getContext().usesLoadOptions())
            return;

        // Both targets must be set before mReader.read, because onCell writes into them during
        // the read.
        mAttributes = inputParaProps;
        mCharProps = charProps;

        mReader.read(grpprl);
        // The merge runs only after the whole grpprl has been read, so it sees every revision
        // mark, author and date collected in this pass.
        mergeRevision(inputParaProps);
    }

    /**
     * Unlike readCharacterProperties, this neither checks load options nor merges revisions, and
     * it does not reset mCharProps.
     */
    final void readTableStyleSprms(byte[] grpprl, TableStyle tableStyle) throws Exception
    {
        mTableStyles = tableStyle;
        mAttributes = tableStyle.getTableProperties();
        mReader.read(grpprl);
    }

    /**
     * Returns true when the modifier was handled, skipped on purpose or logged as unsupported.
     * Returns false only for an unknown code, after logging a warning. Every operand is read
     * through mInput, so the reader advances by exactly the bytes each case consumes.
     */
    @Override
    public final boolean onCell(int sprm, int fixedLength, int varLength, BinaryReader reader) throws Exception
    {
        // Only this operand kind is handled; everything else is accepted as is.
        if (fixedLength != 2)
            return true;

        int intVal;

        // Stored in the field so that applyRevisionAuthor, applyRevisionDate, readShading and
        // readBorder read the same operand stream.
        mInput = reader;
        switch (sprm)
        {
            case 26645:
                mAttributes.set(30, mInput.readInt32());
                break;

            case 26646:
                mAttributes.set(40, mInput.readInt32());
                break;

            case 74:
            case 27145:
                if (mCharProps != null)
                {
                    // The font index is masked to 0..65535, so 0xFFFF gives 65535 rather than -1.
                    // Modifier 27145 takes a two-byte character and 74 takes a single byte, so the
                    // operand width depends on the code.
                    mCharProps.text = getContext().fontInfos.getFontNameAt(mInput.readUInt16() & 0xffff);
                    mCharProps.fieldChar = (char)(sprm == 27145 ? (mInput.readUInt16() & 0xffff) : (mInput.readByte() & 0xff));
                    // Under a symbol font the raw character is replaced by its mapped value before
                    // it is stored.
                    if (CharMapper.isSymbolFont(mCharProps.text))
                        mCharProps.fieldChar = CharMapper.mapSymbol(mCharProps.fieldChar);

                    mCharProps.special = true;
                }
                break;

            // These two codes set nothing and read nothing here.
            case 0:
            case 18539:
            {
                break;
            }

            case 18507:
                mAttributes.set(220, mInput.readUInt16() & 0xffff);
                break;

            case 18514:
                mAttributes.set(290, mInput.readUInt16() & 0xffff);
                break;

            case 18510:
            {
                // The two bytes are stored under two separate keys, in operand order.
                mAttributes.set(460, mInput.readByte() & 0xff);
                mAttributes.set(470, mInput.readByte() & 0xff);
                break;
            }
            case 18501:
                mAttributes.set(200, (int) mInput.readInt16());
                break;
            case 18992:
                // Clears every key except those in knownPropertyIds (revision marks, rsids) before storing
                // the style under 50.
                mAttributes.removeAttrsNotIn(knownPropertyIds);
                mAttributes.set(50, (int) mInput.readInt16());
                break;

            case 2165:
                mAttributes.set(440, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 10818:
                mAttributes.set(160, ColorPalette.fromPaletteIndex(mInput.readByte() & 0xff));
                break;

            case 19009:
            {
                intVal = mInput.readUInt16() & 0xffff;
                // A single operand is written under three keys at once. The narrower cases 18547,
                // 18548 and 18527 each set only one of these keys.
                mAttributes.set(380, intVal);
                mAttributes.set(340, intVal);
                mAttributes.set(390, intVal);
                break;
            }

            case 18548:
                mAttributes.set(390, mInput.readUInt16() & 0xffff);
                break;

            case 18547:
                mAttributes.set(380, mInput.readUInt16() & 0xffff);
                break;

            case 10814:
                // Underline codes outside the accepted list are stored as 0. See toUnderlineType.
                mAttributes.set(140, toUnderlineType(mInput.readByte() & 0xff));
                break;

            case 26743:
                mAttributes.set(450, ColorPalette.unpackColor(mInput.readInt32()));
                break;

            case 34880:
                mAttributes.set(150, (int) mInput.readInt16());
                break;

            case 26724:
                // Needs mAttributes to be a RunAttrCollection. The date is read even when there
                // is no delete revision, so the operand is always consumed.
                applyRevisionDate(((RunAttrCollection) mAttributes).getDeleteRevision());
                break;

            case 26629:
                applyRevisionDate(((RunAttrCollection) mAttributes).getInsertRevision());
                break;

            case 2048:
                // Any non-zero byte turns the mark on. A zero byte sets nothing, so an earlier
                // value of key 12 stays.
                if ((mInput.readByte() & 0xff) != 0)
                    mAttributes.set(12, new InsertDeleteRevision(1));
                break;

            case 2049:
                if ((mInput.readByte() & 0xff) != 0)
                    mAttributes.set(14, new InsertDeleteRevision(0));
                break;

            case 18436:
                // When no insert revision exists yet, the author id is still read and then
                // dropped.
                applyRevisionAuthor(((RunAttrCollection) mAttributes).getInsertRevision());
                break;

            case 18531:
                applyRevisionAuthor(((RunAttrCollection) mAttributes).getDeleteRevision());
                break;

            case 51832:
                readBitFlagsProperty(mInput);
                break;

            case 26638:
                if (mCharProps != null)
                    mCharProps.sequence = mInput.readInt32();

                break;

            case 26736:
                // This writes key 160, the same key as the palette-index case 10818, so whichever
                // comes later in the grpprl wins.
                mAttributes.set(160, ColorPalette.unpackColor(mInput.readInt32()));
                break;

            case 51845:
                // Passes this handler as the callback, so the nested modifiers come back through
                // onCell with the same targets.
                readNestedAttributes(this, mInput, varLength, 0);
                break;

            case 51849:
                readRevisionMarkers(new RunAttrCollection());
                break;

            // Picture bullet properties:
            case 27139:
            case 68:
                if (mCharProps != null)
                {
                    mCharProps.sequence = mInput.readInt32();
                    mCharProps.special = true;
                }
                break;

            case 2133:
                if (mCharProps != null)
                    mCharProps.special = mInput.readByte() == 1;
                break;

            case 18541:
                intVal = mInput.readUInt16() & 0xffff;
                // The value 0x0400 is skipped and leaves key 380 unchanged. Any other value, such
                // as 0x0409, is stored.
                if(intVal!=0x0400)
                  mAttributes.set(380, intVal);

                break;

            case 18542:
                intVal = mInput.readUInt16() & 0xffff;
                if(intVal != 0x0400)
                  mAttributes.set(390, intVal);

                break;

            case 18527:
            {
                mAttributes.set(340, mInput.readUInt16() & 0xffff);
                break;
            }

            case 19011:
            case 51785:
            {
                mAttributes.set(190, mInput.readUInt16() & 0xffff);
                break;
            }

            case 18568:
                mAttributes.set(490, (int) mInput.readInt16());
                break;

            case 51830:
            {
                // Both int32 values are always read, so the operand is consumed even when nothing
                // is stored. The pair is stored only when the character count is positive. A count
                // of 0 or a negative count is dropped.
                int encryptCharCount = mInput.readInt32();
                int encryptByteCount = mInput.readInt32();
                if (encryptCharCount > 0)
                    mAttributes.set(880,
                            new IntAttribute(encryptCharCount, encryptByteCount));
                break;
            }

            case 26759:
                int field_id = mInput.readInt32();
                mAttributes.set(480, field_id);
                break;

            case 2072:
                mAttributes.set(10, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 111:
            case 2140:
                mAttributes.set(250, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 79:
            case 2138:
                mAttributes.set(265, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2136:
                mAttributes.set(170, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 10361:
                mAttributes.set(45, mInput.readByte() & 0xff);
                break;

            case 10835:
                mAttributes.set(300, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 10764:
                int ici = mInput.readByte() & 0xff;
                mAttributes.set(20, ColorPalette.fromPaletteIndex(ici));
                break;

            case 10883:
                // The byte is read only to consume the operand. Its value is discarded.
                mInput.readByte();
                break;

            case 2102:
                mAttributes.set(70, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2101:
                mAttributes.set(60, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2103:
                mAttributes.set(80, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2134:
                if (mCharProps != null)
                {
                    mCharProps.showCode = mInput.readByte() == 1;
                }

                break;

            case 2141:
                mAttributes.set(260, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2105:
                mAttributes.set(100, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 18534:
                readShading(370);
                break;

            case 10804:
                mAttributes.set(770, mInput.readByte() & 0xff);
                break;

            case 10329:
                mAttributes.set(310, mInput.readByte() & 0xff);
                break;

            case 2050:
                if (mCharProps != null)
                    mCharProps.formula = toBoolEx(mInput.readByte() & 0xff);
                break;

            case 2054:
                if (mCharProps != null)
                    mCharProps.nested = mInput.readByte() == 1;

                break;

            case 2058:
                if (mCharProps != null)
                    mCharProps.dirty = mInput.readByte() == 1;

                break;

            case 2132:
                mAttributes.set(180, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2107:
                mAttributes.set(120, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2108:
                mAttributes.set(130, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2106:
                mAttributes.set(110, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2104:
                mAttributes.set(90, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2065:
                mAttributes.set(132, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2152:
                mAttributes.set(330, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 2178:
                mAttributes.set(268, toBoolEx(mInput.readByte() & 0xff));
                break;

            case 93:
            {
                short fontIndex = mInput.readInt16();

                // The same font index is written under two font keys. Case 19005 below fills four
                // keys from one index.
                setStringProperty(230, fontIndex);
                setStringProperty(240, fontIndex);
                break;
            }

            case 19005:
            {
                short fontIndex = mInput.readInt16();

                setStringProperty(230, fontIndex);
                setStringProperty(270, fontIndex);
                setStringProperty(235, fontIndex);
                setStringProperty(240, fontIndex);
                break;
            }

            case 113:
            case 19038:
                setStringProperty(270, (int) mInput.readInt16());
                break;

            case 116:
            case 19041:
                mAttributes.set(350, mInput.readUInt16() & 0xffff);
                break;

            case 19024:
                setStringProperty(235, (int) mInput.readInt16());
                break;

            case 19025:
                setStringProperty(240, (int) mInput.readInt16());
                break;

            case 10824:
                mAttributes.set(210, (mInput.readByte() & 0xff));
                break;

            case 10351:
                intVal = mInput.readByte() & 0xff;

                // Only 0, 1, 2 and 255 are kept. Any other byte, such as 3, is dropped without a
                // warning.
                if (intVal == 0x00 || intVal == 0x01 || intVal == 0x02 || intVal == 0xFF)
                {
                    mAttributes.set(400, intVal);
                }
                break;

            case 10886:
            case 10896:
            case 18439:
            case 18535:
            case 19040:
            case 26647:
            case 51226:
            case 51783:
            case 51788:
            case 51799:
            case 51810:
            {
                // Unsupported codes are logged at info level and return true, so reading goes on.
                // Their operands are not read here.
                logInfo("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", sprm);
                break;
            }

            case 19023:
                setStringProperty(230, (int) mInput.readInt16());
                break;

            case 26725:
                readBorder(360, 2);
                break;

            case 51825:
                readShadingWide(370);
                break;

            case 51826:
                readBorder(360, 3);
                break;

            default:
            {
                logWarning("Unknown formatting modifier 0x{0:x4} occurred while reading DOC file.", Integer.valueOf(sprm));
                return false;
            }
        }

        return true;
    }

    /**
     * The signed short font index is widened unchanged, so a negative index reaches the lookup as
     * negative. The name is looked up in the fixed FontNameTable or in the context's font list,
     * depending on usesFontTable.
     */
    private void setStringProperty(int id, int fontIndex)
    {
        String fontName;
        if (usesFontTable())
            fontName = FontNameTable.getFontName(fontIndex);
        else
            fontName = getContext().fontInfos.getFontNameAt(fontIndex);

        mAttributes.set(id, FontRef.ofName(fontName));
    }

    /**
     * A load without a font table of its own (no font infos) reads font ids against the fixed
     * FontNameTable.
     */
    private boolean usesFontTable()
    {
        return getContext().fontInfos == null;
    }

    /**
     * For example, flags 0x1101 give vertical true, combined false, combineBrackets (0x0100 >> 8)
     * = 1 and verticalCompress true. The id is the int32 that follows the flags.
     */
    private void readBitFlagsProperty(BinaryReader reader) throws Exception
    {
        EastAsianLayout flagState = new EastAsianLayout();
        // Masked to 16 bits so that the bit tests work on an unsigned value.
        int flags = reader.readUInt16() & 0xffff;
        flagState.setVertical((flags & 1) != 0);
        flagState.setCombined((flags & 2) != 0);
        // Three bits, 8 to 10, so combineBrackets is always between 0 and 7.
        flagState.setCombineBrackets((flags & 0x0700) >> 8);
        flagState.setVerticalCompress((flags & 0x1000) != 0);
        flagState.setId(reader.readInt32());
        mAttributes.set(780, flagState);
    }

    /**
     * The author id is always read first, so the operand is consumed even when revision is null
     * and the name is dropped.
     */
    private void applyRevisionAuthor(InsertDeleteRevision revision) throws Exception
    {
        short author = mInput.readInt16();
        if (revision != null)
            revision.setAuthor(getContext().stringTable.getAuthorName(author));
    }

    /**
     * Like applyRevisionAuthor, this reads the packed int32 before the null check.
     */
    private void applyRevisionDate(InsertDeleteRevision revision) throws Exception
    {
        DateValue date = RtfUtils.unpackDate(mInput.readInt32());
        if (revision != null)
            revision.setDateTime(date);
    }

    /**
     * Maps a byte to a tri-state value. Any value other than 0, 1, 128 or 129 is logged and
     * becomes TRUE, so 2 gives TRUE.
     */
    private BoolEx toBoolEx(int value)
    {
        switch (value)
        {
            case 0:
                return BoolEx.FALSE;

            case 1:
                return BoolEx.TRUE;

            case 128:
                return BoolEx.INHERITED;

            case 129:
                return BoolEx.INVERTED_INHERITED;

            default:
                logWarning("Invalid BoolEx value occurred, ignored.");
                return BoolEx.TRUE;
        }
    }

    /**
     * Accepted codes are returned unchanged. Any other code, such as 5 or 8, is logged and becomes
     * 0.
     */
    private int toUnderlineType(int value)
    {
        switch (value)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 20:
            case 23:
            case 25:
            case 26:
            case 27:
            case 39:
            case 43:
            case 55:
                return value;
            default:
                logWarning("Invalid underline type read, used defaults.");
                return 0;
        }
    }

    /**
     * Built once in the constructor and reused for every read, since only the targets change
     * between calls.
     */
    private SprmReader mReader;
    /**
     * Set by readCharacterProperties. Each case that writes special-character data checks it for
     * null first.
     */
    private CharacterGrpprlBuffer mCharProps;

    // Attribute keys passed to clearAttributes before the style index is stored.
    private static int[] knownPropertyIds = {10, 12, 14, 20, 30, 40, 132, 265, 400, 10010};
}
