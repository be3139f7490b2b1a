/*
 * Decodes a byte list of character formatting modifiers from a DOC stream into a property
 * collection, and some of them into a separate mark-formatting buffer. A SprmReader built in the
 * constructor walks the bytes and calls back handleSprm for each modifier. handleSprm reads the
 * operand from the supplied StreamReader, converts it and stores it under a numeric attribute id.
 * The target collection and buffer are instance fields set by readProperties or readStyle just
 * before reading, so calls must not overlap, and the fields keep pointing at the last target
 * afterwards.
 */
package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.DateTimeValue;
import tika.words.internal.StreamReader;

final class NumberingPropsDecoder extends SprmReaderBase implements RangeFilter {
    /**
     * Passes this decoder to SprmReader as its handler, so every modifier that mSprmReader reads
     * is dispatched to handleSprm.
     */
    NumberingPropsDecoder(ParseContext ctx) throws Exception {
        super(ctx);

        mSprmReader = new SprmReader(this, null, ctx.version);
    }

    /**
     * Returns without reading or applying anything when the document is aborted. Otherwise both
     * targets must be assigned before mSprmReader.read, because handleSprm writes into them during
     * that call; applyProperties then runs on the filled collection.
     */
    final void readProperties(byte[] listLevelProps, PropertyCollection2 paraProps, CharacterGrpprlBuffer markBuf) throws Exception {
        if (getDocument().isAborted()) return;

        mProps = paraProps;
        mMarkFormattingBuffer = markBuf;
        mSprmReader.read(listLevelProps);

        applyProperties(paraProps);
    }

    /**
     * Unlike readProperties, this has no abort check and no applyProperties step, and it does not
     * reassign mMarkFormattingBuffer, so mark cases write into whatever buffer the previous
     * readProperties call set.
     */
    final void readStyle(byte[] atrsDeliver, TableStyle tableStyle) throws Exception {
        mTableStyle = tableStyle;
        mProps = tableStyle.zz6H();
        mSprmReader.read(atrsDeliver);
    }

    @Override
    public final boolean handleSprm(int opcode, int type, int v, StreamReader reader) throws Exception {
        // only character sprms (sgc 2) are handled here
        if (type != 2) return true;
        // Kept in a field so that setRevisionAuthor and setRevisionDate read their operands from
        // the same stream as the switch.
        mReader = reader;

        switch (opcode) {
            // Both opcodes are accepted with no operand read and no warning, so they count as
            // handled.
            case 0:
            case 0x486B:
                break;
            // The 32-bit operand is read only when a buffer is present; with a null buffer nothing
            // is read in this case.
            case 0x44:
            case 0x6A03:
                if (mMarkFormattingBuffer != null) {
                    mMarkFormattingBuffer.kind = mReader.readInt32();
                    mMarkFormattingBuffer.isSpecial = true;
                }
                break;
            // The font index is read as an unsigned 16-bit value and looked up in the document
            // font table. The character is 16 bits for 0x6A09 and one unsigned byte for 0x4A. When
            // the resolved font is a symbol font, the character goes through toSymbolChar before
            // the buffer keeps it.
            case 0x4A:
            case 0x6A09:
                if (mMarkFormattingBuffer != null) {
                    mMarkFormattingBuffer.symbolFont = getDocument().fontInfos.getFontName(mReader.readUInt16() & 0xFFFF);
                    mMarkFormattingBuffer.symbolChar = (char) (opcode == 0x6A09 ? mReader.readUInt16() & 0xFFFF : mReader.readByte() & 0xFF);
                    if (CharEscaperUtils.isSymbolFont(mMarkFormattingBuffer.symbolFont)) {
                        mMarkFormattingBuffer.symbolChar = CharEscaperUtils.toSymbolChar(mMarkFormattingBuffer.symbolChar);
                    }
                    mMarkFormattingBuffer.isSpecial = true;
                }
                break;
            case 0x4F:
            case 0x085A:
                // Masking the byte with 0xFF gives 0..255 before toBoolEx maps it; every BoolEx
                // case below follows this pattern.
                mProps.setAttr(265, toBoolEx(mReader.readByte() & 0xFF));
                break;
            // One font index is resolved twice, so attributes 230 and 240 name the same font.
            case 0x5D: {
                short fontIndex = mReader.readInt16();
                setStringProp(230, fontIndex);
                setStringProp(240, fontIndex);
                break;
            }
            case 0x6F:
            case 0x085C:
                mProps.setAttr(250, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x71:
            case 0x4A5E:
                setStringProp(270, mReader.readInt16());
                break;
            case 0x74:
            case 0x4A61:
                mProps.setAttr(350, mReader.readUInt16() & 0xFFFF);
                break;
            // A nonzero byte attaches a new revision object to attribute 12, while a zero byte
            // stores nothing. The cast requires mProps to be a PropertyCollection2 at runtime, or
            // a ClassCastException is thrown.
            case 0x0800:
                if ((mReader.readByte() & 0xFF) != 0) {
                    ((PropertyCollection2) mProps).setAttr(12, new InsertDeleteRevision(1));
                }
                break;
            // Same pattern as 0x0800, storing a revision built with 0 under attribute 14.
            case 0x0801:
                if ((mReader.readByte() & 0xFF) != 0) {
                    ((PropertyCollection2) mProps).setAttr(14, new InsertDeleteRevision(0));
                }
                break;
            case 0x0802:
                if (mMarkFormattingBuffer != null)
                    mMarkFormattingBuffer.style = toBoolEx(mReader.readByte() & 0xFF);
                break;
            // Only a byte equal to exactly 1 sets the flag; any other value, such as 2, clears it.
            case 0x0806:
                if (mMarkFormattingBuffer != null)
                    mMarkFormattingBuffer.isData = mReader.readByte() == 1;
                break;
            case 0x080A:
                if (mMarkFormattingBuffer != null)
                    mMarkFormattingBuffer.isOle2 = mReader.readByte() == 1;
                break;
            case 0x0811:
                mProps.setAttr(132, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0818:
                mProps.setAttr(10, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0835:
                mProps.setAttr(60, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0836:
                mProps.setAttr(70, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0837:
                mProps.setAttr(80, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0838:
                mProps.setAttr(90, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0839:
                mProps.setAttr(100, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x083A:
                mProps.setAttr(110, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x083B:
                mProps.setAttr(120, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x083C:
                mProps.setAttr(130, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0854:
                mProps.setAttr(180, toBoolEx(mReader.readByte() & 0xFF));
                break;
            // Unlike 0x44 and 0x4A, which always set isSpecial to true, this case can also clear
            // it when the byte is not 1.
            case 0x0855:
                if (mMarkFormattingBuffer != null)
                    mMarkFormattingBuffer.isSpecial = mReader.readByte() == 1;
                break;
            case 0x0856:
                if (mMarkFormattingBuffer != null)
                    mMarkFormattingBuffer.isObject = mReader.readByte() == 1;
                break;
            case 0x0858:
                mProps.setAttr(170, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x085D:
                mProps.setAttr(260, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0868:
                mProps.setAttr(330, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0875:
                mProps.setAttr(440, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x0882:
                mProps.setAttr(268, toBoolEx(mReader.readByte() & 0xFF));
                break;
            // Stored as the raw unsigned byte with no range check.
            case 0x2859:
                mProps.setAttr(310, mReader.readByte() & 0xFF);
                break;
            // Only 0, 1, 2 and 255 are accepted. Any other byte, for example 3, leaves attribute
            // 400 untouched, although the byte has already been read.
            case 0x286F: {
                int value = mReader.readByte() & 0xFF;
                if (value != 0 && value != 1 && value != 2 && value != 255)
                    break;
                mProps.setAttr(400, value);
                break;
            }
            case 0x2879:
                mProps.setAttr(45, mReader.readByte() & 0xFF);
                break;
            // The byte is converted by ColorConverter.fromIco before storing; 0x6870 writes
            // attribute 160 from a 32-bit colour reference instead.
            case 0x2A0C: {
                int ico = mReader.readByte() & 0xFF;
                mProps.setAttr(20, ColorConverter.fromIco(ico));
                break;
            }
            case 0x2A34:
                mProps.setAttr(770, mReader.readByte() & 0xFF);
                break;
            // Validated by toUnderlineType, so an unlisted code is stored as 0 after a warning.
            case 0x2A3E:
                mProps.setAttr(140, toUnderlineType(mReader.readByte() & 0xFF));
                break;
            case 0x2A42:
                mProps.setAttr(160, ColorConverter.fromIco(mReader.readByte() & 0xFF));
                break;
            case 0x2A48:
                mProps.setAttr(210, mReader.readByte() & 0xFF);
                break;
            case 0x2A53:
                mProps.setAttr(300, toBoolEx(mReader.readByte() & 0xFF));
                break;
            case 0x2A83:
                // value is skipped
                mReader.readByte();
                break;
            // Unsupported modifiers only log a warning with the opcode in hex and then return
            // true, so reading continues. No operand is read in this case.
            case 0x2A86:
                warnUnsupported("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", opcode);
                break;
            case 0x2A90:
            case 0x4807:
            case 0x4A60:
            case 0xCA62:
                warnUnsupported("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", opcode);
                break;
            // Reads the 16-bit author index even when no insert revision exists; see
            // setRevisionAuthor.
            case 0x4804:
                setRevisionAuthor(((PropertyCollection2) mProps).getInsertRevision());
                break;
            case 0x4845:
                mProps.setAttr(200, (int) mReader.readInt16());
                break;
            case 0x484B:
                mProps.setAttr(220, mReader.readUInt16() & 0xFFFF);
                break;
            // Two single bytes are read in order: the first goes into attribute 460 and the second
            // into 470.
            case 0x484E:
                mProps.setAttr(460, mReader.readByte() & 0xFF);
                mProps.setAttr(470, mReader.readByte() & 0xFF);
                break;
            case 0x4852:
                mProps.setAttr(290, mReader.readUInt16() & 0xFFFF);
                break;
            case 0x485F:
                mProps.setAttr(340, mReader.readUInt16() & 0xFFFF);
                break;
            case 0x4863:
                setRevisionAuthor(((PropertyCollection2) mProps).getDeleteRevision());
                break;
            // Writes attribute 370 through readShading80, while 0xCA71 writes the same attribute
            // through readShading.
            case 0x4866:
                readShading80(370);
                break;
            case 0x4867:
                warnUnsupported("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", opcode);
                break;
            // The value 1024 is not stored, so any earlier value of attribute 380 stays; 0x4873
            // writes the same attribute without that exception.
            case 0x486D: {
                int lid = mReader.readUInt16() & 0xFFFF;
                if (lid != 1024)
                    mProps.setAttr(380, lid);
                break;
            }
            case 0x486E: {
                int lid = mReader.readUInt16() & 0xFFFF;
                if (lid != 1024)
                    mProps.setAttr(390, lid);
                break;
            }
            case 0x4873:
                mProps.setAttr(380, mReader.readUInt16() & 0xFFFF);
                break;
            case 0x4874:
                mProps.setAttr(390, mReader.readUInt16() & 0xFFFF);
                break;
            case 0x4888:
                mProps.setAttr(490, (int) mReader.readInt16());
                break;
            // Clears every id listed in attrIds before storing the new value under 50. For
            // example, an attribute 20 set earlier by 0x2A0C in the same list is dropped.
            case 0x4A30:
                mProps.removeAttrs(attrIds);
                mProps.setAttr(50, (int) mReader.readInt16());
                break;
            // One font index is resolved four times, so all four font attributes name the same
            // font.
            case 0x4A3D: {
                short fontIndex = mReader.readInt16();
                setStringProp(230, fontIndex);
                setStringProp(270, fontIndex);
                setStringProp(235, fontIndex);
                setStringProp(240, fontIndex);
                break;
            }
            // The same unsigned value is copied into attributes 380, 340 and 390.
            case 0x4A41: {
                int lid = mReader.readUInt16() & 0xFFFF;
                mProps.setAttr(380, lid);
                mProps.setAttr(340, lid);
                mProps.setAttr(390, lid);
                break;
            }
            // Both opcodes share attribute 190. The operand is unsigned, so 0xFFFF is stored as
            // 65535 rather than -1.
            case 0x4A43:
            case 0xCA49:
                mProps.setAttr(190, mReader.readUInt16() & 0xFFFF);
                break;
            case 0x4A4F:
                setStringProp(230, mReader.readInt16());
                break;
            case 0x4A50:
                setStringProp(235, mReader.readInt16());
                break;
            case 0x4A51:
                setStringProp(240, mReader.readInt16());
                break;
            // Reads the 32-bit date operand even when no insert revision exists; see
            // setRevisionDate.
            case 0x6805:
                setRevisionDate(((PropertyCollection2) mProps).getInsertRevision());
                break;
            // Unlike 0x44 and 0x6A03, this sets kind without marking the buffer as special.
            case 0x680E:
                if (mMarkFormattingBuffer != null)
                    mMarkFormattingBuffer.kind = mReader.readInt32();
                break;
            case 0x6815:
                mProps.setAttr(30, mReader.readInt32());
                break;
            case 0x6816:
                mProps.setAttr(40, mReader.readInt32());
                break;
            case 0x6817:
                warnUnsupported("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", opcode);
                break;
            case 0x6864:
                setRevisionDate(((PropertyCollection2) mProps).getDeleteRevision());
                break;
            // readBorder receives the attribute id and 2; 0xCA72 writes the same attribute with 3.
            case 0x6865:
                readBorder(360, 2);
                break;
            case 0x6870:
                mProps.setAttr(160, ColorConverter.fromColorRef(mReader.readInt32()));
                break;
            case 0x6877:
                mProps.setAttr(450, ColorConverter.fromColorRef(mReader.readInt32()));
                break;
            case 0x6887:
                mProps.setAttr(480, mReader.readInt32());
                break;
            // Read as a signed 16-bit value, so 0xFFFF is stored as -1.
            case 0x8840:
                mProps.setAttr(150, (int) mReader.readInt16());
                break;
            case 0xC81A:
                warnUnsupported("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", opcode);
                break;
            case 0xCA47:
            case 0xCA4C:
                warnUnsupported("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", opcode);
                break;
            case 0xCA57:
                warnUnsupported("Text formatting modifier 0x{0:x4} is not supported for DOC format by Aspose.Words.", opcode);
                break;
            case 0xCA71:
                readShading(370);
                break;
            case 0xCA72:
                readBorder(360, 3);
                break;
            // Both 32-bit values are always read, eight bytes in total. Attribute 880 is set only
            // for a positive width, so a width of 0 or below leaves it unset.
            case 0xCA76: {
                int width = mReader.readInt32();
                int fitTextId = mReader.readInt32();
                if (width > 0)
                    mProps.setAttr(880, new FitTextInfo(width, fitTextId));
                break;
            }
            case 0xCA78:
                readBorders(mReader);
                break;
            // Passes this decoder as the handler, so modifiers nested in the operand are
            // dispatched back into handleSprm; v is handed on unchanged.
            case 0xCA85:
                readNestedSprms(this, mReader, v, 0);
                break;
            // A new collection is created for each occurrence and passed to readPropertyRevision.
            case 0xCA89:
                readPropertyRevision(new PropertyCollection2());
                break;
            // The only path that returns false; every other case, including the unsupported ones
            // and non-character types, returns true.
            default:
                warn("Unknown formatting modifier 0x{0:x4} occurred while reading DOC file.", Integer.valueOf(opcode));
                return false;
        }

        return true;
    }

    /**
     * Resolves a font index to a name and stores it as a name key. The name comes from the
     * built-in FontNameTable when useDefaultFonts() is true, and from the document's font table
     * otherwise. Callers pass signed 16-bit indices, so a negative index reaches the lookup
     * unchanged.
     */
    private void setStringProp(int propId, int index) {
        String name = useDefaultFonts() ? FontNameTable.getFontName(index) : getDocument().fontInfos.getFontName(index);
        mProps.setAttr(propId, PropertyKeys.ofName(name));
    }

    /**
     * Recognises the four codes 0, 1, 128 and 129. Any other value, for example 2, logs a warning
     * and gives the same result as 1.
     */
    private FieldCodes toBoolEx(int iOpt) {
        switch (iOpt) {
            case 0:
                return FieldCodes.FALSE;
            case 1:
                return FieldCodes.EMPTY_VALUE;
            case 128:
                return FieldCodes.INHERITED;
            case 129:
                return FieldCodes.INHERITED_NEGATED;
            default:
                warn("Invalid BoolEx value occurred, ignored.");
                return FieldCodes.EMPTY_VALUE;
        }
    }

    /**
     * Returns the code unchanged when it is in the accepted set. Otherwise it warns and returns 0;
     * for example, 5 and 8 both become 0.
     */
    private int toUnderlineType(int piperColor) {
        switch (piperColor) {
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
                return piperColor;
            default:
                warn("Invalid underline type read, used defaults.");
                return 0;
        }
    }

    /**
     * Reads a 16-bit flag word and then a 32-bit level from the given stream into a RenderFlags,
     * which is stored under attribute 780.
     */
    private void readBorders(StreamReader StreamReader) throws Exception {
        RenderFlags DLEBorder = new RenderFlags();

        int itl = StreamReader.readUInt16() & 0xFFFF;

        DLEBorder.setVisible((itl & 1) != 0);
        DLEBorder.setLocked((itl & 2) != 0);
        // The mask 0x500 keeps bits 8 and 10, so after the shift the order is 0, 1, 4 or 5. For
        // example, the flag word 0x0501 gives visible true and order 5.
        DLEBorder.setOrder((itl & 0x500) >> 8);
        DLEBorder.setHidden((itl & 0x1000) != 0);

        DLEBorder.setLevel(StreamReader.readInt32());

        mProps.setAttr(780, DLEBorder);
    }

    /**
     * The index is read before the null check, so the operand is consumed whether or not a
     * revision receives the author.
     */
    private void setRevisionAuthor(InsertDeleteRevision revision) throws Exception {
        short revisionAuthorIndex = mReader.readInt16();

        if (revision != null)
            revision.setAuthor(getDocument().state.getAuthor(revisionAuthorIndex));
    }

    /**
     * The operand is converted by NodeUtils.toDateTime before the null check, so it is read even
     * when no revision exists.
     */
    private void setRevisionDate(InsertDeleteRevision revision) throws Exception {
        DateTimeValue deltaDateTime = NodeUtils.toDateTime(mReader.readInt32());

        if (revision != null)
            revision.setDateTime(deltaDateTime);
    }

    /**
     * Created once in the constructor with this decoder as its handler, and reused by both read
     * methods.
     */
    private SprmReader mSprmReader;
    /**
     * May be null, in which case the mark-only cases read no operand.
     */
    private CharacterGrpprlBuffer mMarkFormattingBuffer;
    /**
     * Attribute ids removed from mProps when 0x4A30 is handled.
     */
    private static int[] attrIds = {10, 12, 14, 20, 30, 40, 132, 265, 400, 10010};
}
