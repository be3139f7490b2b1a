/*
 * Builds an EMF metafile holding an icon bitmap and a text label, writing little-endian records to
 * the writer's base stream. Every record goes through beginRecord and endRecord, which reserve a
 * size field, count the record, then seek back to fill the size once the body is written. Calls
 * must start with writeHeader, which saves the offsets that finish later seeks back to, and end
 * with finish, which writes the end record and patches the total size and record count into the
 * header. The bitmap methods turn icon pixel data of several sizes and formats into a fixed 32x32
 * body. The font and text records are built from fixed values chosen by a font id of 0, 1 or 2.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Instances keep per-metafile state (offsets and record count) that is never reset, so one writer
 * serves exactly one metafile.
 */
final class EmfIconWriter {

    public EmfIconWriter(LittleEndianWriter output) {
        // The base stream of this writer must support position and setPosition, because every
        // record size and the header totals are patched in place afterwards.
        this.output = output;
    }

    /**
     * Writes full header.
     */
    public final void writeHeader() throws Exception {
        // Taken before the header record begins, so the size computed in finish counts the header
        // too; e.g. a header at 100 and a stream end of 1100 give a metafile size of 1000.
        this.startOffset = this.output.getBaseStream().position();
        // beginRecord counts this record, so the header is included in the record count patched
        // later.
        this.beginRecord(1);

        // Bounds rectangle
        this.output.writeInt(22);
        this.output.writeInt(1);
        this.output.writeInt(79);
        this.output.writeInt(46);

        // Frame rectangle
        this.output.writeInt(0);
        this.output.writeInt(0);
        this.output.writeInt(2727);
        this.output.writeInt(1765);

        this.output.writeInt(1179469088);   // " EMF" signature
        this.output.writeInt(65536);        // Version

        // Metafile size and record count. Will be filled up later.
        this.frameOffset = this.output.getBaseStream().position();
        // frameOffset points at these two zero ints; finish seeks here and overwrites them with
        // the byte size and then the record count, so they must stay adjacent and in this order.
        this.output.writeInt(0);
        this.output.writeInt(0);

        // Number of handles, description length
        this.output.writeInt(2);
        this.output.writeInt(0);

        // Description offset, palette entries
        this.output.writeInt(0);
        this.output.writeInt(0);

        // Reference device size in pixels
        this.output.writeInt(1920);
        this.output.writeInt(1080);

        // Reference device size in millimeters
        this.output.writeInt(510);
        this.output.writeInt(287);

        this.output.writeInt(0); // CbPixelFormat
        this.output.writeInt(0); // OffPixelFormat
        this.output.writeInt(0); // OpenGL

        // Reference device size in micrometers
        this.output.writeInt(510000);
        this.output.writeInt(287000);

        // The header body has a fixed length, so its size field is the same on every call;
        // endRecord still computes it from positions.
        this.endRecord();
    }

    /**
     * Writes text color record.
     */
    public final void setTextColor(int argb) throws Exception {
        // The colour is passed through unchanged as the single int of a 12-byte record.
        this.writeSimpleRecord(24, argb);
    }

    /**
     * Writes background color record, but ignores color value!
     */
    public final void setBackgroundColor(int argb) throws Exception {
        this.writeSimpleRecord(25, 0x00FFFFFF);
    }

    /**
     * Writes background mode record, but ignores mode value!
     */
    public final void setBackgroundMode(int mode) throws Exception {
        this.writeSimpleRecord(18, 1);
    }

    /**
     * Writes select object record.
     */
    public final void selectObject(int handle) throws Exception {
        // The handle is written unchanged, so it must match a handle created earlier, such as the
        // one writeFont writes.
        this.writeSimpleRecord(37, handle);
    }

    /**
     * Writes delete object record, but ignores handle value!
     */
    public final void deleteObject(int handle) throws Exception {
        this.writeSimpleRecord(40, 1);
    }

    /**
     * Writes bitmap record.
     */
    public final void writeBitmap(IcoEntry lb) throws Exception {
        // Shares its body with writeMaskedBitmap; only the record type differs, and this path
        // always takes the non-mask layout.
        this.beginRecord(114);
        this.writeBitmapHeader(lb, false);
        this.endRecord();
    }

    /**
     * Writes bitmap record, optionally as a bitmask.
     */
    public final void writeMaskedBitmap(IcoEntry lb, boolean withAlpha) throws Exception {
        // withAlpha switches the body to the mask form: the two-entry palette, 1 bit per pixel, a
        // height of 34 and 136 bytes of bits.
        this.beginRecord(77);
        this.writeBitmapHeader(lb, withAlpha);
        this.endRecord();
    }

    /**
     * Writes font object.
     */
    public final void writeFont(int fontId) throws Exception {
        // Ids other than 0, 1 and 2 reach the fixed-data helpers and throw
        // IllegalArgumentException there.
        this.beginRecord(82);

        // Object handle
        this.output.writeInt(1);

        // Height
        this.output.writeInt((fontId == 0) ? 16 : -11);

        // Width, escapement, orientation
        this.output.writeInt(0);
        // fontId 0 gets height 16 and weight 700; any other id gets height -11 and weight 400.
        this.output.writeInt(0);
        this.output.writeInt(0);

        // Font weight
        this.output.writeInt((fontId == 0) ? 700 : 400);

        // Italic, underline, strike out
        this.output.writeByte((byte) 0);
        this.output.writeByte((byte) 0);
        this.output.writeByte((byte) 0);

        // Character set
        this.output.writeByte((byte) ((fontId == 0) ? 204 : 0)); // RUSSIAN_CHARSET : ANSI_CHARSET

        // OutPrecision
        this.output.writeByte((byte) ((fontId == 0) ? 1 : 0)); // OUT_STRING_PRECIS : OUT_DEFAULT_PRECIS

        // ClipPrecision
        this.output.writeByte((byte) ((fontId == 0) ? 2 : 64)); // CLIP_STROKE_PRECIS : CLIP_DFA_DISABLE

        // Quality
        this.output.writeByte((byte) ((fontId == 0) ? 2 : 0)); // PROOF_QUALITY : DEFAULT_QUALITY

        // PitchAndFamily
        this.output.writeByte((byte) 0x22); // FF_SWISS | VARIABLE_PITCH

        // Write font name
        byte[] nameBytes = Encodings.getUnicode().getBytes(NodeUtils.getFontName(fontId));
        // The name bytes come from Encodings.getUnicode and NodeUtils.getFontName; their length
        // decides how much padding follows.
        this.output.writeBytes(nameBytes);

        // Pad font name with 0x00 up to 64 bytes
        int bytesLeft = 64 - nameBytes.length;
        // Pads the name field to 64 bytes, e.g. 14 name bytes leave 50 zero bytes; a name of 64
        // bytes or more gives a zero or negative count, so no padding is written and the record
        // grows by the extra bytes.
        for (int i = 0; i < bytesLeft; i++) {
            this.output.writeByte((byte) 0);
        }

        // Fixed font data blocks
        this.output.writeBytes(EmfIconWriter.fontRecordData(fontId));
        // All three fixed blocks are chosen by the same id, so a font's blocks always come as a
        // matching set.
        this.output.writeBytes(EmfIconWriter.fontExtraData(fontId));
        this.output.writeBytes(EmfIconWriter.fontTrailerData(fontId));

        // Eight fixed bytes close the font body whatever the id.
        this.output.writeBytes(new byte[] {0x64, 0x76, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00});

        this.endRecord();
    }

    /**
     * Writes text output record.
     */
    public final void writeText(String text, int fontId, boolean alignTop, ScaledFont font) throws Exception {
        // Checked before beginRecord, so a null text leaves nothing on the stream.
        if (text == null) {
            throw new NullPointerException("text");
        }

        this.beginRecord(84);

        // Bounds
        this.output.writeInt(fontId);
        // The bounds depend on fontId and alignTop; e.g. fontId 1 with alignTop true gives left 1,
        // top 34, right 100, bottom 46, and alignTop false moves top and bottom to 47 and 59.
        this.output.writeInt((alignTop) ? 34 : 47);
        this.output.writeInt(101 - fontId);
        this.output.writeInt((alignTop) ? 46 : 59);

        // Graphics mode
        int graphicsMode = 1;
        // Graphics mode is fixed at 1 whatever the inputs.
        this.output.writeInt(graphicsMode);

        // Scale factors
        this.output.writeInt(1104445440);
        this.output.writeInt(1104451508);

        int alignment = (alignTop) ? 34 : 47;
        // The reference point reuses fontId as x and the same top value as the bounds as y.
        this.output.writeInt(fontId);
        this.output.writeInt(alignment);
        // A count of chars (UTF-16 units), not bytes; the offsets below assume two bytes per char.
        this.output.writeInt(text.length()); // String length

        // String offset, options and clipping rectangle
        this.output.writeInt(76);
        // 76 is the length of the fixed part of this record: 8 bytes of record header, 28 bytes of
        // bounds, mode and scales, then 40 bytes of text fields ending with the width offset, so
        // the string starts right after them.
        this.output.writeInt(4);
        this.output.writeInt(0x00000000);
        this.output.writeInt(0x00000000);
        this.output.writeInt(0x00000066);
        this.output.writeInt(0x00000042);

        // Offset to character widths = (string.Length * 2) with padding to 4 bytes + 76
        int textSize = text.length() * 2;
        int padding = textSize % 4 == 0 ? 0 : 4 - textSize % 4;
        // E.g. "Hi" gives 4 text bytes, no padding and a width offset of 80; "Abc" gives 6 bytes,
        // 2 padding bytes and 84. This matches the bytes actually written only while the encoding
        // yields two bytes per char.
        this.output.writeInt(textSize + 76 + padding);

        // Write text
        byte[] textBytes = Encodings.getUnicode().getBytes(text);
        this.output.writeBytes(textBytes);

        // Write padding to textBytes (2 bytes = 1 char)
        this.writePadding(textBytes.length);

        // Character widths
        for (int i = 0; i < text.length(); i++) {
            // One int per char in pixels, written after the string padding so the widths start at
            // the offset computed above.
            char ch = text.charAt(i);
            int charSize = EmfIconWriter.charWidth(ch, font);
            this.output.writeInt(charSize);
        }

        // The record size covers the header, the text, the padding and all the widths.
        this.endRecord();
    }

    /**
     * Writes comment record.
     */
    public final void writeComment(String text) throws Exception {
        // Checked before beginRecord, so a null comment writes nothing.
        if (text == null) {
            throw new NullPointerException("comment");
        }

        this.beginRecord(70);

        byte[] textBytes = Encodings.getUnicode().getBytes(text);
        // The data size counts the zero short written after the text, e.g. 4 text bytes give a
        // size of 6.
        this.output.writeInt(textBytes.length + 2);
        this.output.writeBytes(textBytes);
        this.output.writeShort((short) 0);

        // Pads on the length including the terminator: the 6 bytes of the example above get 2 zero
        // bytes, which keeps the record a multiple of 4.
        this.writePadding(textBytes.length + 2);
        this.endRecord();
    }

    /**
     * Writes EMPTY comment record.
     */
    public final void writeEmptyComment(int length) throws Exception {
        // The body is fixed: a data size of 4 followed by one zero int, giving a 16-byte record
        // whatever length is passed.
        this.beginRecord(70);
        this.output.writeInt(4);
        this.output.writeInt(0);
        this.endRecord();
    }

    /**
     * Writes end record and amends required sizes.
     */
    public final void finish() throws Exception {
        // The end record has a fixed three-int body and is 20 bytes in total; it is counted like
        // any other record before the totals are patched.
        this.beginRecord(14);
        this.output.writeInt(0);
        this.output.writeInt(16);
        this.output.writeInt(20);
        this.endRecord();

        // Amend required sizes
        long currentOffset = this.output.getBaseStream().position();
        // The metafile size runs from the header start to the end of the end record. The count
        // includes the header and the end record, e.g. a header, three records and the end give 5.
        this.output.getBaseStream().setPosition(this.frameOffset);
        int metafileSize = (int) (currentOffset - this.startOffset);
        this.output.writeInt(metafileSize);
        this.output.writeInt(this.recordCount);

        // Return stream Position to the end
        this.output.getBaseStream().setPosition(currentOffset);
    }

    /**
     * Writes simple 4-byte record
     */
    private void writeSimpleRecord(int recordType, int argb) throws Exception {
        // Every simple record is 12 bytes: type, size and the single int value, which need not be
        // a colour.
        this.beginRecord(recordType);
        this.output.writeInt(argb);
        this.endRecord();
    }

    /**
     * Writes bitmap header.
     */
    private void writeBitmapHeader(IcoEntry lb, boolean withAlpha) throws Exception {
        // These checks run after beginRecord has written the record header, so a rejected image
        // throws with the record already open; only 40-byte bitmap headers are accepted.
        if (lb == null) {
            throw new NullPointerException("iconImage");
        }

        if (lb.getImage() == null) {
            throw new IllegalArgumentException("iconImage.Bmp is null.");
        }

        if (lb.getImage().getHeaderSize() != 40) {
            throw new IllegalArgumentException("iconImage.Bmp.HeaderSize is not equal to 40.");
        }

        // Fixed leading fields; the width and height fields after them are fixed at 32 whatever
        // the size of the source image.
        this.output.writeInt(35);
        this.output.writeInt(1);
        this.output.writeInt(66);
        this.output.writeInt(32);
        this.output.writeInt(35);
        this.output.writeInt(1);

        // Width
        this.output.writeInt(32);

        // Height
        this.output.writeInt(32);

        // An empty palette (32-bit colour data) picks one fixed value, while paletted images pick
        // between two by withAlpha.
        if (lb.getImage().isPaletteEmpty()) {
            this.output.writeInt(33521664);
        } else {
            this.output.writeInt((withAlpha) ? 8913094 : 6684742);
        }

        this.output.writeInt(0);
        this.output.writeInt(0);

        // Transform matrix
        this.output.writeInt(1065353216);
        this.output.writeInt(0);
        this.output.writeInt(0);

        this.output.writeInt(1065353216);
        this.output.writeInt(0);
        this.output.writeInt(0);

        // Background color
        this.output.writeInt(16777215);
        this.output.writeInt(0);

        // Offset to bitmap header
        this.output.writeInt(108);

        // Bitmap header size + palette size
        this.output.writeInt(lb.getImage().getHeaderSize() +
                ((withAlpha) ? maskPalette.length : defaultPalette.length));

        // Offset to bitmap bits
        this.output.writeInt(108 + lb.getImage().getHeaderSize() +
                ((withAlpha) ? maskPalette.length : defaultPalette.length));

        // Size of bitmap bits
        this.output.writeInt((withAlpha) ? 136 : 4096);

        // Source width / height = 32
        this.output.writeInt(32);
        // The 100 body bytes up to here plus the 8-byte record header put the bitmap header at
        // offset 108, as written above; the bits then start at 108 + 40 + 8 = 156 for the mask
        // palette or 108 + 40 + 12 = 160 for the default one.
        this.output.writeInt(32);

        // Bitmap header size
        this.output.writeInt(lb.getImage().getHeaderSize());

        // Bitmap width / height
        this.output.writeInt(32);
        // The mask is 34 rows of 32 one-bit pixels, 4 bytes per row, giving the 136 bytes stated
        // above; the colour form is 32 x 32 pixels at 4 bytes each, giving 4096.
        this.output.writeInt((withAlpha) ? 34 : 32);

        // Planes and bits per pixel
        this.output.writeShort((short) 1); // Planes
        // 1 bit per pixel for the mask and 32 bits for colour; writePixels must emit exactly the
        // byte count stated in this header.
        this.output.writeShort((short) ((withAlpha) ? 1 : 32));

        // Compression type
        this.output.writeInt((withAlpha) ? 0 : 3);

        // Bitmap Size
        this.output.writeInt((withAlpha) ? 136 : 4096);

        this.output.writeInt(0);
        this.output.writeInt(0);
        this.output.writeInt(0);
        this.output.writeInt(0);

        // Palette info
        this.output.writeBytes((withAlpha) ? maskPalette : defaultPalette);

        // Write bitmap data
        this.writePixels(lb, withAlpha);
    }

    /**
     * Writes pixels data according to specified image format.
     */
    private void writePixels(IcoEntry lb, boolean withAlpha) throws Exception {
        // An empty palette means 32-bit colour data; otherwise withAlpha picks the mask path, and
        // the plain path is chosen by width, 32 or 16, with any other width rejected.
        if (lb.getImage().isPaletteEmpty()) {
            this.writeColorPixels(lb);
        } else {
            if (withAlpha) {
                this.writeMaskPixels(lb);
            } else {
                if (lb.getWidth() == 32) {
                    this.writeIndexedPixels(lb);
                } else if (lb.getWidth() == 16) {
                    this.write16BitPixels(lb);
                } else {
                    throw new UnsupportedOperationException("Not implemented format is met.");
                }
            }
        }
    }

    /**
     * Writes 32bit RGBA pixels.
     */
    private void writeColorPixels(IcoEntry lb) throws Exception {
        // Infers a square edge from the pixel data, e.g. 4096 bytes give 1024 pixels and an edge
        // of 32, and 65536 bytes give 128; the cast truncates, so data that is not square gives a
        // rounded-down edge.
        int size = (int) Math.sqrt(lb.getImage().getPixelData().length / 4.0);

        if (size == 48 || size == 64 || size == 72 || size == 96 || size == 128 || size == 256) {
            this.writeAlphaPixels(lb, size);
        } else if (size == 32) {
            this.writeArgbPixels(lb);
        } else if (size == 24 || size == 16) {
            this.writePaddedPixels(lb, size);
        } else {
            throw new UnsupportedOperationException("Not implemented format is met.");
        }
    }

    /**
     * Writes bitmask.
     */
    private void writeMaskPixels(IcoEntry lb) throws Exception {
        // 128 mask bytes hold 32x32 bits and 32 bytes hold 16x16 bits; these are the only two
        // sizes handled.
        if (lb.getImage().getAndMask().length == 128) {
            this.writeMaskData(lb);
        } else if (lb.getImage().getAndMask().length == 32) {
            this.writeMonochromeMask(lb);
        } else {
            throw new UnsupportedOperationException("Not implemented format is met.");
        }
    }

    /**
     * Writes indexed/palette pixels.
     */
    private void writeIndexedPixels(IcoEntry lb) throws Exception {
        // 4096 bytes are already 32x32 pixels of 4 bytes and are copied as they are; 1024 bytes
        // with a 1024-byte palette are 8-bit indices into 256 colours; 512 bytes with a 64-byte
        // palette are 4-bit indices into 16 colours.
        if (lb.getImage().getPixelData().length == 4096) {
            this.output.writeBytes(lb.getImage().getPixelData());
        } else if (lb.getImage().getPixelData().length == 1024 && lb.getImage().getPalette().length == 1024) {
            this.writeIndexed8(lb);
        } else if (lb.getImage().getPixelData().length == 512 && lb.getImage().getPalette().length == 64) {
            this.writeIndexed4(lb);
        } else {
            throw new UnsupportedOperationException("Not implemented format is met.");
        }
    }

    /**
     * Writes 16 bit pixels.
     */
    private void write16BitPixels(IcoEntry lb) throws Exception {
        // 256 bytes with a 1024-byte palette are a 16x16 image of 8-bit indices.
        if (lb.getImage().getPixelData().length == 256 && lb.getImage().getPalette().length == 1024) {
            this.writeIndexed8Padded(lb);
        } else {
            throw new UnsupportedOperationException("Not implemented format is met.");
        }
    }

    /**
     * Writes 32x32 bitmask.
     */
    private void writeMaskData(IcoEntry lb) throws Exception {
        // These two zero ints are the two extra rows that make the mask 34 rows tall.
        this.output.writeInt(0);
        this.output.writeInt(0);
        this.output.writeBytes(lb.getImage().getAndMask());
    }

    /**
     * Writes 16x16 bitmask (coded in monochromatic format), padded to 32x32
     */
    private void writeMonochromeMask(IcoEntry lb) throws Exception {
        // Builds the mask from the palette colours of the pixel data instead of the AND mask
        // bytes, so the pixel data must hold at least 256 indices.
        this.output.writeInt(0);
        this.output.writeInt(0);

        // Add rows from padding
        for (int i = 0; i < 8; i++) {
            this.output.writeInt(0xFFFFFFFF);
        }

        // value collects the 16 bits of one row, shifted left once per pixel, so the first pixel
        // ends up in the top bit.
        int value = 0;
        for (int i = 0; i < 256; i++) {
            if (i % 16 == 0) {
                // Each row opens with an all-ones byte, giving 8 padding columns on the left.
                this.output.writeByte((byte) 0xFF);
            }

            value <<= 1;

            int ind = (lb.getImage().getPixelData()[i] & 0xFF) * 4;
            if (lb.getImage().getPalette()[ind] == 0 &&
                lb.getImage().getPalette()[ind + 1] == 0 &&
                lb.getImage().getPalette()[ind + 2] == 0) {
                // A pixel whose palette entry has three zero colour bytes sets its bit; the fourth
                // byte is not checked.
                value |= 0x01;
            }

            if (i % 16 == 15) {
                // Writes the row's high byte, then low byte, then a trailing all-ones byte; e.g.
                // only the first pixel black gives 0x80, 0x00, 0xFF after the leading 0xFF.
                this.output.writeByte((byte) (value >> 8));
                this.output.writeByte((byte) value);
                this.output.writeByte((byte) 0xFF);
                value = 0;
            }
        }

        // 8 padding rows above and 8 below, 16 data rows and the 2 zero rows make 34 rows of 4
        // bytes, i.e. 136 bytes.
        for (int i = 0; i < 8; i++) {
            this.output.writeInt(0xFFFFFFFF);
        }
    }

    /**
     * Writes 8 bit indexed pixels.
     */
    private void writeIndexed8(IcoEntry lb) throws Exception {
        for (int i = 0; i < lb.getImage().getPixelData().length; i++) {
            // Each index selects a 4-byte palette entry, e.g. index 5 reads palette bytes 20 to
            // 23, which are copied in their stored order.
            int ind = (lb.getImage().getPixelData()[i] & 0xFF) * 4;
            this.output.writeByte(lb.getImage().getPalette()[ind]);
            this.output.writeByte(lb.getImage().getPalette()[ind + 1]);
            this.output.writeByte(lb.getImage().getPalette()[ind + 2]);
            this.output.writeByte(lb.getImage().getPalette()[ind + 3]);
        }
    }

    /**
     * Writes 4 bit indexed pixels.
     */
    private void writeIndexed4(IcoEntry lb) throws Exception {
        for (int i = 0; i < lb.getImage().getPixelData().length; i++) {
            // The high nibble is the first pixel and the low nibble the second, e.g. byte 0x3A
            // reads palette offsets 12 and 40.
            int ind1 = ((lb.getImage().getPixelData()[i] & 0xFF) & 0xF0) >>> 4;
            int ind2 = (lb.getImage().getPixelData()[i] & 0xFF) & 0x0F;

            ind1 *= 4;
            this.output.writeByte(lb.getImage().getPalette()[ind1]);
            this.output.writeByte(lb.getImage().getPalette()[ind1 + 1]);
            this.output.writeByte(lb.getImage().getPalette()[ind1 + 2]);
            this.output.writeByte(lb.getImage().getPalette()[ind1 + 3]);

            ind2 *= 4;
            this.output.writeByte(lb.getImage().getPalette()[ind2]);
            this.output.writeByte(lb.getImage().getPalette()[ind2 + 1]);
            this.output.writeByte(lb.getImage().getPalette()[ind2 + 2]);
            this.output.writeByte(lb.getImage().getPalette()[ind2 + 3]);
        }
    }

    /**
     * Writes 16x16 indexed pixels padded to 32x32.
     */
    private void writeIndexed8Padded(IcoEntry lb) throws Exception {
        // Add 8 rows from padding
        for (int i = 0; i < 256; i++) {
            this.output.writeInt(0);
        }

        // Each of the 16 source rows is framed by 8 zero pixels on both sides to make 32 pixels;
        // with 8 blank rows above and below, the output is 32 rows, or 4096 bytes.
        for (int i = 0; i < 256; i++) {
            if (i % 16 == 0) {
                // Add 8 empty pixels from padding
                for (int j = 0; j < 8; j++) {
                    this.output.writeInt(0);
                }
            }

            int ind = (lb.getImage().getPixelData()[i] & 0xFF) * 4;
            this.output.writeByte(lb.getImage().getPalette()[ind]);
            this.output.writeByte(lb.getImage().getPalette()[ind + 1]);
            this.output.writeByte(lb.getImage().getPalette()[ind + 2]);
            this.output.writeByte(lb.getImage().getPalette()[ind + 3]);

            if (i % 16 == 15) {
                // Add 8 empty pixels from padding
                for (int j = 0; j < 8; j++) {
                    this.output.writeInt(0);
                }
            }
        }

        // Add 8 rows from padding
        for (int i = 0; i < 256; i++) {
            this.output.writeInt(0);
        }
    }

    /**
     * Writes 32 bit pixels with alpha channel.
     */
    private void writeAlphaPixels(IcoEntry lb, int size) throws Exception {
        // Walks pixel indices and keeps only those whose position within a row of size pixels is
        // under 32, so only the first 32 pixels of the first 32 rows are copied; e.g. size 48
        // visits 1536 pixels and keeps 1024, or 4096 bytes.
        for (int i = 0; i < size * 32; i++) {
            // Use available size only
            if (i % size < 32) {
                int ind = i * 4;
                byte alpha = lb.getImage().getPixelData()[ind + 3];
                // Colour bytes are premultiplied by alpha and truncated, e.g. 200 with alpha 128
                // gives 100; alpha itself is written unchanged.
                this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
                this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind + 1] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
                this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind + 2] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
                this.output.writeByte(alpha);
            }
        }
    }

    /**
     * Writes 32 bit ARGB pixels.
     */
    private void writeArgbPixels(IcoEntry lb) throws Exception {
        // Exactly 1024 pixels are read, so the pixel data must hold at least 4096 bytes; each is
        // premultiplied as in writeAlphaPixels.
        for (int i = 0; i < 1024; i++) {
            int ind = i * 4;
            byte alpha = lb.getImage().getPixelData()[ind + 3];
            this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
            this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind + 1] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
            this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind + 2] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
            this.output.writeByte(alpha);
        }
    }

    /**
     * Bitmap is padded to 32x32
     */
    private void writePaddedPixels(IcoEntry lb, int size) throws Exception {
        // An edge of 24 gives 4 padding rows and columns on each side and an edge of 16 gives 8,
        // so the result is always 32x32 pixels, or 4096 bytes.
        int padRows = (32 - size) / 2;
        int rows = 32 * padRows;

        // Add rows from padding
        for (int i = 0; i < rows; i++) {
            this.output.writeInt(0);
        }

        int totaway = size * size;
        for (int i = 0; i < totaway; i++) {
            // Padding pixels are written before the first pixel of each source row and after its
            // last, centring the row.
            if (i % size == 0) {
                // Add padding pixels
                for (int j = 0; j < padRows; j++) {
                    this.output.writeInt(0);
                }
            }

            int ind = i * 4;
            byte alpha = lb.getImage().getPixelData()[ind + 3];
            this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
            this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind + 1] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
            this.output.writeByte((byte) ((lb.getImage().getPixelData()[ind + 2] & 0xFF) * ((alpha & 0xFF) / 255.0f)));
            this.output.writeByte(alpha);

            if (i % size == size - 1) {
                // Add padding pixels
                for (int j = 0; j < padRows; j++) {
                    this.output.writeInt(0);
                }
            }
        }

        // Add rows from padding
        for (int i = 0; i < rows; i++) {
            this.output.writeInt(0);
        }
    }

    private void writePadding(int length) throws Exception {
        // Rounds up to the next multiple of 4, e.g. a length of 6 gets 2 zero bytes and a length
        // of 8 gets none.
        int padding = length % 4 == 0 ? 0 : 4 - length % 4;
        for (int i = 0; i < padding; i++) {
            this.output.writeByte((byte) 0);
        }
    }

    /**
     * Called before any records writing.
     */
    private void beginRecord(int recordType) throws Exception {
        // Remember the start position so we can write in record size later.
        this.recordOffset = this.output.getBaseStream().position();
        // recordOffset is one field, so records cannot nest; each beginRecord must be matched by
        // endRecord before the next one starts.
        this.recordCount++;

        // Record type
        this.output.writeInt(recordType);
        // Record size placeholder
        this.output.writeInt(0);
    }

    /**
     * Called after any records writing.
     */
    private void endRecord() throws Exception {
        // Now we can work out the full size of the record.
        long currentPosition = this.output.getBaseStream().position();
        // The size includes the 8-byte type and size header.
        int recordSize = (int) (currentPosition - this.recordOffset);

        // The size goes 4 bytes after the record start, over the placeholder, and the position is
        // then restored so writing continues at the end.
        this.output.getBaseStream().setPosition(this.recordOffset + 4);
        this.output.writeInt(recordSize);
        this.output.getBaseStream().setPosition(currentPosition);
    }

    /**
     * Returns character width in pixels.
     */
    private static int charWidth(char c, ScaledFont font) {
        // Rounds up so a fractional width is never undercounted, e.g. 6.2 pixels becomes 7.
        return (int) Math.ceil(NodeUtils.pointToPixel(font.getCharWidthPoints(c)));
    }

    /**
     * Returns first fixed font data block.
     */
    private static byte[] fontRecordData(int id) {
        byte[] simplifiedFont_cp1251 = {0, 0, -91, 119, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -24, -14, 42, 22, 12, -112, 110, 3, 67, 0, 70,
                0, 40, -74, 79, 0, -117, -27, -97, 117, 0, 0, 127, 0, 0, 0, 0, 0, 32, 69, 82, 22, 56, -74, 79, 0, 88,
                -27, -97, 117, 32, 69, 82, 22, 0, 0, 0, 0, 120, -73, 79, 0, -85, -127, 21, 81, 32, 69, 82, 22, 73, 84,
                -110, -36, 36, 3, 0, 0, -59, -127, 21, 81, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 36, 3, 0, 0, 15, -116,
                14, 81, 80, 102, 102, 3, 0, 0, 0, 0, -1, 93, 38, 81, -1, -1, -1, -1, -116, -73, 79, 0};
        byte[] consolasFont = {0, 0, -74, 122, -116, -64, -80, 15, -4, -79, 79, 0, -4, -79, 79, 0, 32, -77, 79, 0, -103, 27, -107,
                122, 14, 54, -72, -10, 0, 0, 0, 0, -24, -76, 79, 0, -77, 27, -107, 122, 62, 0, 15, 0, 32, -16, 14, 18,
                -80, -14, 14, 18, 64, 110, -54, 15, 32, 0, 0, 0, 64, 0, 96, 0, 0, 0, 79, 0, 52, -16, 14, 18, -112, -78,
                79, 0, -107, -80, -91, 119, 0, 0, 0, 0, 7, 0, 0, 0, -28, -77, 79, 0, 0, 0, 127, 0, -117, -27, -97, 117,
                0, 0, 127, 0, 0, 0, 0, 0, -80, -14, 14, 18, 60, -78, 79, 0, 112, -78, 79, 0, 40, 0, 0, 0, 24, 8, 16, 0};
        byte[] meiryoFont = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 85, 17, 56, -23, 85, 17, -52, -87, 106, 0, 0, 0, 0, 0, 0, 0, 0, 0, 36, 3, 0, 0, 104, -53, -23, 26,
                36, 3, 0, 0, -112, -53, -23, 26, 50, -39, 83, 0, -104, -41, 83, 0, 75, -53, 71, 120, -112, -41, 83, 0,
                -96, -41, 83, 0, -112, -56, -22, 26, -40, -55, -22, 26, 124, -39, 83, 0, 36, 3, 0, 0, 50, -122, 83, 17,
                86, 18, 92, 0, 36, 3, 0, 0, 86, 18, 92, 0, 36, 3, 0, 0, 96, 107, 71, 26};
        // Ids 0, 1 and 2 map to the blocks in the same order in all three helpers; any other id
        // throws IllegalArgumentException.
        switch (id) {
            case 0:
                return simplifiedFont_cp1251;
            case 1:
                return consolasFont;
            case 2:
                return meiryoFont;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: fontName");
        }
    }

    /**
     * Returns second fixed font data block.
     */
    private static byte[] fontExtraData(int id) {
        byte[] simplifiedFont_cp1251 = {0, 0, 0, 0, 0, 0, 0, 0, -112, -14, -100, 15, 36, 3, 0, 0, -90, -117, 14, 81, 86, 18, 92, 0, -12,
                65, -94, 22, -24, 65, -94, 22, 0, 0, 0, 0, 0, 0, 0, 0, 64, 38, 116, 3, 20, -73, 79, 0, -48, -72, 79, 0,
                104, 70, 82, 22, -36, -2, -107, 83, -4, 49, 122, 3};
        byte[] consolasFont = {0, 0, 0, 0, 93, 94, -110, 122, 40, 0, 0, 0, 67, -8, -110, 122, 0, 110, -54, 15, 0, 0, 0, 0, 0, 0,
                0, 0, 32, -16, 14, 18, 0, 0, 16, 0, 0, 0, 127, 0, 5, 0, 0, 0, 3, 0, 0, 0, 2, 0, 0, 0, 0, 0, 16, 0, -52,
                1, 16, 0, 32, 0, 0, 0};
        byte[] meiryoFont = {86, 18, 92, 0, 36, 3, 0, 0, 64, 121, 41, 26, 86, 18, 92, 0, -68, 48, 107, 117, -92, -66, -28, 116,
                56, 21, 5, -112, 24, 0, 0, 0, 0, 0, 83, 0, 32, 0, 0, 0, 115, 13, 1, 83, -33, -65, -28, 116, -32, -55,
                -22, 26, -112, -56, -22, 26, -40, -55, -22, 26, -22, 104, 72, 120};
        switch (id) {
            case 0:
                return simplifiedFont_cp1251;
            case 1:
                return consolasFont;
            case 2:
                return meiryoFont;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: fontName");
        }
    }

    /**
     * Returns trailer data.
     */
    private static byte[] fontTrailerData(int id) {
        byte[] simplifiedFont_cp1251 = {0, 0, 122, 3, -112, 121, -39, 22, 0, 0, 0, 0, 0, 0, 0, 0, 50, -73, 79, 0, 16, -44, -98, 15, 120,
                -71, 79, 0, 0, 0, 0, 0, -122, 84, 20, 50, 1, 46, 81, 81, 0, 0, 0, 0, 17, 0, 0, 0, -48, -72, 79, 0, 20,
                -73, 79, 0, 32, -73, 79, 0, -31, 103, 14, 81};
        byte[] consolasFont = {0, 0, -86, 119, 88, -1, 14, 18, 0, 0, 127, 0, 32, 0, 0, 0, 0, 0, 0, 0, -80, -78, 79, 0, -18, -83,
                -91, 119, 3, 0, 0, 0, -18, -83, -91, 119, 100, 0, 0, 0, 0, 0, 0, 0, 80, 110, -54, 15, 96, 0, 0, 0, 0, 0,
                0, 0, 63, 0, 27, 0, 32, -16, 14, 18};
        byte[] meiryoFont = {-18, 119, -44, 79, -8, -39, 83, 0, 72, 94, 100, 17, 124, -39, 83, 0, -24, -55, -22, 26, 0, 0, 0,
                0, -8, -41, 83, 0, -12, -55, -22, 26, 0, 0, 0, 0, -76, 19, -71, 5, 40, 69, 10, 21, 100, -39, 83, 0, 118,
                75, 74, 120, 72, 51, 22, 26, 0, 0, 0, 0, -68, 51, 107, 117};
        switch (id) {
            case 0:
                return simplifiedFont_cp1251;
            case 1:
                return consolasFont;
            case 2:
                return meiryoFont;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: fontName");
        }
    }

    /**
     * Black/White palette used for the bitmask.
     */
    private static byte[] maskPalette = new byte[]{ 0, 0, 0, 0, -1, -1, -1, 0 };

    /**
     * Color masks used for 32 bit bitmaps.
     */
    private static byte[] defaultPalette = new byte[]{ 0, 0, -1, 0, 0, -1, 0, 0, -1, 0, 0, 0 };

    /**
     * Start of the record currently open; endRecord writes its size at this offset plus 4.
     */
    private long recordOffset = 0;

    /**
     * Incremented by each beginRecord and written into the header by finish.
     */
    private int recordCount = 0;

    /**
     * Set by writeHeader; the origin for the metafile size.
     */
    private long startOffset = 0;

    /**
     * Set by writeHeader at the size and count fields that finish fills in.
     */
    private long frameOffset = 0;

    private LittleEndianWriter output = null;
}
