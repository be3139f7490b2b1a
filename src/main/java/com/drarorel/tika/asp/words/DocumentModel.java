/*
 * Holds the FIB header of a binary word-processing document, either filled with fixed defaults for
 * a new document or read field by field from a stream, and writes it back in the same field order.
 * Reading has two phases: the reader constructor parses the fixed head through readFib, then
 * readFibRgFcLcb must be called with the same reader and offset to fill the stream offsets, the
 * remaining character counts and the nested blocks from docInfo to autoSummaryInfo. The ccp counts
 * then drive getSubdocumentOffset and getSubdocumentStart, which map positions across the
 * subdocuments laid end to end. Features found while reading that are not supported are reported
 * through the warning callback.
 */
package com.drarorel.tika.asp.words;


import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DocumentModel
{
    /**
     * Uses the fWhichTableStream bit, bit 1 of the second flag byte read in readFib: set gives
     * "1Table", clear gives "0Table".
     */
    final String getTableStreamName()
    {
        if (fWhichTableStream)
            return "1Table";
        else
            return "0Table";
    }

    /**
     * 创建一个新的FIB。
     * Create a new FIB.
     */
    DocumentModel(int nFib) {

        // Default initialization from a new document.
        magic = (short) 0xA5EC;
        // Only 274 selects the layout with 183 pairs; any other value, 0 included, falls back to
        // 268 with 164 pairs. writeFib writes autoSummaryInfo only for 274.
        if (nFib == 274) {
            this.nFib = 274;
            this.cswRgFcLcb = 183;
        } else {
            this.nFib = 268;
            this.cswRgFcLcb = 164;
        }
        lid = 24609;
        langId = 1033;
        fComplex = true;
        fExtChar = true;
        nFibBack = 191;
        fWord97Saved = true;
        pnChpFirst = 14;
        pnPapFirst = 22337;
        pnLvcFirst = 78;
        // Characters of the version string, packed two per field.
        pnFbpChpFirst = (short) ("21.1.0".charAt(0) | "21.1.0".charAt(1) << 8);
        // Same packing as the line above: character 2 ('.') goes in the low byte and character 3
        // ('1') in the high byte, just as '2' and '1' fill pnFbpChpFirst.
        pnFbpPapFirst = (short) ("21.1.0".charAt(2) | "21.1.0".charAt(3) << 8);
        langIdFallback = 1033;
        nFibRgCsw = 22;
        fcPlcfBkf = 0xFFFFF;
        lcbPlcfPad = 0xFFFFF;
        lcbPlcfSed = 0xFFFFF;

        fcStshf = 51006;
        lcbStshf = 51006;
    }

    /// <summary>
    /// Creates FIB instance and reads data it with specified reader.
    /// </summary>
    DocumentModel(BinaryReader reader, IWarningCallback warningCallback, int fibOffset)
            throws Exception {
        // Stored before reading so that warnUnsupportedFeatures, which runs at the end of
        // readFibRgFcLcb, has a callback to report to.
        this.warningCallback = warningCallback;
        readFib(reader, fibOffset);
    }

    /**
     * 如果文档代表Word 97之前的格式，则返回true。
     * Returns true if document represents pre Word 97 format.
     */
    final boolean isBeforeWord97() {
        // True only for nFib below 101. The 101 to 105 range is tested separately by isWord6Or95,
        // so both tests never hold at once.
        return isBeforeWord97Version(nFib);
    }

    /**
     * 从流中读取FIB的必要部分
     * Reads necessary part of FIB from stream.
     */
    private void readFib(BinaryReader reader, int fibOffset) throws Exception {
        // Every read below is sequential from fibOffset, so the order of the reads must match the
        // stored field order exactly.
        reader.getBaseStream().setPosition(fibOffset);

        // Required fields in the FIB.
        this.magic = reader.readInt16();
        // Masked to 0..65535 so that version tests such as isWord6Or95 and the 217 floor never see
        // a negative value.
        this.nFib = reader.readInt16() & 0xFFFF;
        this.lid = reader.readInt16();
        this.langId = reader.readUInt16();
        this.pnNext = reader.readUInt16();

        // Bits 0 to 3 are flags and the top nibble is quickSaveCount. For example, 0x5C sets
        // fComplex and fHasPictures and gives quickSaveCount 5.
        int bf1 = (int) reader.readByte() & 0xFF;
        this.fDot = (bf1 & (1 << 0)) != 0;
        this.fGlsy = (bf1 & (1 << 1)) != 0;
        this.fComplex = (bf1 & (1 << 2)) != 0;
        this.fHasPictures = (bf1 & (1 << 3)) != 0;
        this.quickSaveCount = (bf1 & (((1 << 4) - 1) << 4)) >> 4;

        int bf2 = (int) reader.readByte() & 0xFF;
        this.fEncrypted = (bf2 & (1 << 0)) != 0;
        this.fWhichTableStream = (bf2 & (1 << 1)) != 0;
        this.fReadOnly = (bf2 & (1 << 2)) != 0;
        this.fReserved = (bf2 & (1 << 3)) != 0;
        this.fExtChar = (bf2 & (1 << 4)) != 0;
        this.fLoadOverride = (bf2 & (1 << 5)) != 0;
        this.fFarEastInstall = (bf2 & (1 << 6)) != 0;
        this.fObfuscated = (bf2 & (1 << 7)) != 0;

        this.nFibBack = reader.readInt16();
        this.lKey = reader.readInt32();
        this.envr = reader.readByte();

        int bf3 = (int) reader.readByte() & 0xFF;
        this.fMac = (bf3 & (1 << 0)) != 0;
        this.fEmptySpecial = (bf3 & (1 << 1)) != 0;
        this.fLoadOverridePage = (bf3 & (1 << 2)) != 0;
        this.fFutureSavedUndo = (bf3 & (1 << 3)) != 0;
        this.fWord97Saved = (bf3 & (1 << 4)) != 0;
        this.fcMin = reader.readInt16();
        this.fcMacSave = reader.readInt16();
        this.cbMac = reader.readInt32();
        this.fcMac = reader.readInt32();

        // In this layout ccpText and the other counts sit inline. Four unused ints follow ccpText
        // and one follows ccpReserved, so the reader stops 14 ints (56 bytes) after fcMac, at
        // fibOffset + 88.
        if (isWord6Or95(this.nFib)) {
            this.ccpText = reader.readInt32();
            reader.readInt32();
            reader.readInt32();
            reader.readInt32();
            reader.readInt32();
            this.ccpFtn = reader.readInt32();
            this.ccpHdd = reader.readInt32();
            this.ccpMcr = reader.readInt32();
            this.ccpAtn = reader.readInt32();
            this.ccpEdn = reader.readInt32();
            this.ccpTxbx = reader.readInt32();
            this.ccpHdrTxbx = reader.readInt32();
            this.ccpReserved = reader.readInt32();
            reader.readInt32();
        } else {
            // In later layouts the page fields come here, then an 18-byte gap, then
            // langIdFallback, nFibRgCsw and ccpText. The other counts are read later by
            // readFibRgFcLcb.
            this.pnChpFirst = reader.readInt16();
            this.pnPapFirst = reader.readInt16();
            this.pnLvcFirst = reader.readInt16();
            this.pnFbpChpFirst = reader.readInt16();
            this.pnFbpPapFirst = reader.readInt16();

            // Skips the 18-byte gap that writeFib also skips with seek(18, 1), so both sides keep
            // the same offsets.
            reader.getBaseStream().seek(18L, 1);

            this.langIdFallback = reader.readUInt16();
            this.nFibRgCsw = reader.readInt16();
            this.ccpText = reader.readInt32();
        }
    }

    /// <summary>
    /// Reads the rest of the FIB.
    /// </summary>
    final void readFibRgFcLcb(BinaryReader reader, int fibOffset) throws Exception {
        if (isWord6Or95(this.nFib)) {
            // 11 * 8 = 88 is where readFib stopped for this layout: 32 bytes of fixed head plus 14
            // four-byte counts. The first 16-bit value after docInfo's partial read is discarded.
            reader.getBaseStream().setPosition(fibOffset + (11 * 8));
            this.docInfo.readPartial(reader);
            reader.readUInt16();
            this.fcPlcfSed = reader.readUInt16();
            this.fcPlcfFldMom = reader.readUInt16();
            this.fcPlcfPad = reader.readUInt16();
            this.lcbPlcfFldMom = reader.readUInt16();
            this.docInfo.readTail(reader);

            warnUnsupportedFeatures();
            // The counts in this layout were already read by readFib, so warnings are issued here
            // and nothing more is read.
            return;
        }

        // 68 is exactly where readFib stopped on this layout: 32 bytes of fixed head, 10 of page
        // fields, the 18-byte gap, 4 for langIdFallback and nFibRgCsw, and 4 for ccpText.
        reader.getBaseStream().setPosition(fibOffset + 68);

        this.fcStshf = reader.readInt32();
        this.lcbStshf = reader.readInt32();

        this.ccpFtn = reader.readInt32();
        this.ccpHdd = reader.readInt32();
        this.ccpMcr = reader.readInt32();
        this.ccpAtn = reader.readInt32();
        this.ccpEdn = reader.readInt32();
        this.ccpTxbx = reader.readInt32();
        this.ccpHdrTxbx = reader.readInt32();
        this.ccpReserved = reader.readInt32();

        // Unlike the pairs that follow, this pair is stored length first. writeFib uses the same
        // order, so both methods must change together.
        this.lcbPlcfSed = reader.readInt32();
        this.fcPlcfSed = reader.readInt32();

        this.fcPlcfPad = reader.readInt32();
        this.lcbPlcfPad = reader.readInt32();
        this.fcPlcfFldMom = reader.readInt32();
        this.lcbPlcfFldMom = reader.readInt32();
        this.fcPlcfBkf = reader.readInt32();
        this.lcbPlcfBkf = reader.readInt32();

        this.fcPlcfDoc = reader.readInt32();
        this.lcbPlcfDoc = reader.readInt32();
        this.fcPlcfGlsy = reader.readInt32();
        this.cswRgFcLcb = reader.readInt16();
        // cbStart is the first byte after cswRgFcLcb. The counted block of cswRgFcLcb eight-byte
        // pairs is measured from this point.
        int cbStart = (int) reader.getBaseStream().position();

        this.docInfo.readFrom(reader);

        reader.getBaseStream().position();

        // Each nested block is read only when the unsigned count reaches its threshold. A count of
        // 164 reads every block except autoSummaryInfo; docInfo is always read.
        if ((this.cswRgFcLcb & 0xFFFF) >= 108)
            this.supplementalInfo.readFrom(reader);

        if ((this.cswRgFcLcb & 0xFFFF) >= 136)
            this.checkerInfo.readFrom(reader);

        if ((this.cswRgFcLcb & 0xFFFF) >= 164)
            this.revisionInfo.readFrom(reader);

        if ((this.cswRgFcLcb & 0xFFFF) >= 183)
            this.autoSummaryInfo.readFrom(reader);

        // A second nFib may follow the counted block; it takes precedence when present.
        if ((this.cswRgFcLcb & 0xFFFF) >= 108) {
            // Jumps past the counted block whatever the nested reads consumed. For a count of 183
            // the position is cbStart + 1464.
            reader.getBaseStream().setPosition(cbStart + ((this.cswRgFcLcb & 0xFFFF) << 3));
            int cbRest;
            // cbRest is the first unsigned 16-bit word after the block. Only when it is 2 or more
            // are a replacement nFib and quickSaveCount read.
            if ((cbRest = reader.readInt16() & 0xFFFF) >= 2) {
                reader.getBaseStream().position();
                this.nFib = reader.readInt16() & 0xFFFF;
                // Any value below 217 is raised to 217, so a header carrying this trailing block
                // never reports a lower version.
                if (this.nFib < 217)
                    this.nFib = 217;
                this.quickSaveCount = reader.readInt16() & 0xFFFF;
            }
        }

        // Sum of the subdocument counts plus one, doubled by the shift when fExtChar is set. For
        // example, counts summing to 99 give 100, then 200.
        int ccpAll = this.ccpFtn + this.ccpHdd + this.ccpMcr + this.ccpAtn + this.ccpEdn + this.ccpTxbx + this.ccpHdrTxbx + this.ccpReserved + 1;
        if (this.fExtChar)
            ccpAll <<= 1;

        // For nFib 193, counts smaller than the available data are replaced by a single block.
        if (this.nFib == 193) {
            // Example: fcMac 10048 gives fCcpAll 8000. If ccpAll is only 500, the whole 8000 goes
            // to ccpFtn and the other seven counts are zeroed.
            int fCcpAll = this.fcMac - 2048;
            if (ccpAll < fCcpAll) {
                this.ccpFtn = fCcpAll;
                this.ccpHdd = 0;
                this.ccpMcr = 0;
                this.ccpAtn = 0;
                this.ccpEdn = 0;
                this.ccpTxbx = 0;
                this.ccpHdrTxbx = 0;
                this.ccpReserved = 0;
            }
        }

        warnUnsupportedFeatures();
    }

    /**
     * 将FIB写入流。
     * Writes FIB into stream.
     */
    final void writeFib(InputSource output) throws Exception {
        // Writes only the later layout: the nFib slot always holds 193, and the actual nFib goes
        // in the trailing block at the end.
        LittleEndianWriter writer = new LittleEndianWriter(output, Encodings.getDefault());
        writer.writeShort(this.magic);
        writer.writeShort((short) 193);
        writer.writeShort(this.lid);
        writer.writeShort(this.langId);
        writer.writeShort(this.pnNext);

        short bf1 = 0;
        if (this.fDot) bf1 = (short) (1 << 0);
        if (this.fGlsy) bf1 |= (short) (1 << 1);
        if (this.fComplex) bf1 |= (short) (1 << 2);
        if (this.fHasPictures) bf1 |= (short) (1 << 3);
        // quickSaveCount is masked to its low four bits in bits 4 to 7. For example, 18 is written
        // as 2.
        bf1 |= (short) (this.quickSaveCount << 4 & ((1 << 4) - 1) << 4);

        // The second flag byte's bits 0 to 4 go into bits 8 to 12 of the same short. Written
        // little-endian, this yields the two bytes readFib reads as bf1 and then bf2.
        if (this.fEncrypted) bf1 |= (1 << 8);
        if (this.fWhichTableStream) bf1 |= (1 << 9);
        if (this.fReadOnly) bf1 |= (1 << 10);
        if (this.fReserved) bf1 |= (1 << 11);
        if (this.fExtChar) bf1 |= (1 << 12);

        writer.writeShort(bf1);
        writer.writeShort(this.nFibBack);
        writer.writeInt(this.lKey);
        writer.writeByte(this.envr);

        int bf2 = 0;
        if (this.fMac) bf2 = 1 << 0;
        if (this.fEmptySpecial) bf2 |= (1 << 1);
        if (this.fLoadOverridePage) bf2 |= (1 << 2);
        if (this.fFutureSavedUndo) bf2 |= (1 << 3);
        if (this.fWord97Saved) bf2 |= (1 << 4);

        writer.writeByte((byte) bf2);
        writer.writeShort(this.fcMin);
        writer.writeShort(this.fcMacSave);
        writer.writeInt(this.cbMac);
        writer.writeInt(this.fcMac);

        writer.writeShort(this.pnChpFirst);
        writer.writeShort(this.pnPapFirst);
        writer.writeShort(this.pnLvcFirst);
        writer.writeShort(this.pnFbpChpFirst);
        writer.writeShort(this.pnFbpPapFirst);

        // Leaves the same 18-byte gap that readFib skips before langIdFallback.
        writer.getBaseStream().seek(18, 1);
        writer.writeShort(this.langIdFallback);
        writer.writeShort(this.nFibRgCsw);
        writer.writeInt(this.ccpText);
        writer.writeInt(this.fcStshf);
        writer.writeInt(this.lcbStshf);
        writer.writeInt(this.ccpFtn);
        writer.writeInt(this.ccpHdd);
        writer.writeInt(this.ccpMcr);
        writer.writeInt(this.ccpAtn);
        writer.writeInt(this.ccpEdn);
        writer.writeInt(this.ccpTxbx);
        writer.writeInt(this.ccpHdrTxbx);
        writer.writeInt(this.ccpReserved);

        writer.writeInt(this.lcbPlcfSed);
        writer.writeInt(this.fcPlcfSed);
        writer.writeInt(this.fcPlcfPad);
        writer.writeInt(this.lcbPlcfPad);
        writer.writeInt(this.fcPlcfFldMom);
        writer.writeInt(this.lcbPlcfFldMom);
        writer.writeInt(this.fcPlcfBkf);
        writer.writeInt(this.lcbPlcfBkf);
        writer.writeInt(this.fcPlcfDoc);
        writer.writeInt(this.lcbPlcfDoc);
        writer.writeInt(this.fcPlcfGlsy);
        writer.writeShort(this.cswRgFcLcb);

        writer.getBaseStream().position();

        this.docInfo.writeTo(writer);
        this.supplementalInfo.writeTo(writer);

        writer.getBaseStream().position();

        this.checkerInfo.writeTo(writer);

        writer.getBaseStream().position();
        this.revisionInfo.initWrite(writer, this.docInfo.slot16.first);

        writer.getBaseStream().position();

        // Matches the constructor, which pairs nFib 274 with the 183-pair count whose threshold
        // gates autoSummaryInfo on reading.
        if (this.nFib == 274) {
            this.autoSummaryInfo.writeTo(writer);
        }

        writer.getBaseStream().position();
        // Trailing block for readFibRgFcLcb: a count of 2, which enables its replacement read,
        // then nFib and a quickSaveCount of zero.
        writer.writeShort((short) 2);

        writer.writeShort((short) this.nFib);
        writer.writeShort((short) 0);
    }

    @Override
    public final String toString() {
        return StringUtil2.toDebugString(this, "FIB");
    }

    /**
     * Gets the position relative to the start of the subdocument that contains the given position.
     */
    final int getSubdocumentOffset(int offset) {
        // Subtracts each count in turn until the offset falls inside one. With ccpFtn 10 and
        // ccpHdd 5, offset 12 becomes 2 after the first step and returns 2. Zero counts are passed
        // over.
        int action = offset;// Subtract the preceding lengths from the offset.
        if (action < this.ccpFtn) {
            return action;
        }
        action -= this.ccpFtn;
        if (action < this.ccpHdd) {
            return action;
        }
        action -= this.ccpHdd;
        if (action < this.ccpMcr) {
            return action;
        }
        action -= this.ccpMcr;
        if (action < this.ccpAtn) {
            return action;
        }
        action -= this.ccpAtn;
        if (action < this.ccpEdn) {
            return action;
        }
        action -= this.ccpEdn;
        if (action < this.ccpTxbx) {
            return action;
        }
        action -= this.ccpTxbx;
        if (action < this.ccpHdrTxbx) {
            return action;
        }

        action -= this.ccpHdrTxbx;
        if (action < this.ccpReserved) {
            return action;
        }
        // Reached when the offset is at or beyond the sum of all eight counts; the message carries
        // the remaining overshoot.
        throw new IllegalStateException(MessageFormatter.format("Attempted to aim {0} characters past the end of the text. ", action));
    }

    /**
     * 获取依赖于子文档类型的字段CP起始位置。
     * Gets field CP start position dependent by subdocument type.
     */
    final int getSubdocumentStart(int sdt, int startCp) {
        // Adds the counts of every preceding subdocument. With startCp 100, ccpFtn 10 and ccpHdd
        // 5, sdt 2 gives 115. ccpMcr and ccpAtn are both added before the sdt 3 test, and any sdt
        // outside 0 to 6 throws.
        int lim = startCp;// Add the preceding lengths to get the actual offset.
        if (sdt == 0) {
            return lim;
        }
        lim += this.ccpFtn;
        if (sdt == 1) {
            return lim;
        }
        lim += this.ccpHdd;
        if (sdt == 2) {
            return lim;
        }
        lim += this.ccpMcr;
        lim += this.ccpAtn;
        if (sdt == 3) {
            return lim;
        }
        lim += this.ccpEdn;
        if (sdt == 4) {
            return lim;
        }
        lim += this.ccpTxbx;
        if (sdt == 5) {
            return lim;
        }
        lim += this.ccpHdrTxbx;
        if (sdt == 6) {
            return lim;
        }
        throw new IllegalStateException("Unknown subdocument type specified.");
    }

    /**
     * 如果nFib被认为是Word 6.0/95格式，则返回true。
     * Returns true if nFib considered as Word 6.0/95 format.
     */
    static boolean isWord6Or95(int nFib) {
        // nFib 101 through 105 inclusive.
        return 101 <= nFib && nFib < 106;
    }

    private static boolean isBeforeWord97Version(int nFib) {
        return nFib < 101;
    }

    private short magic;
    /**
     * Read masked to 16 bits, and possibly replaced by the trailing value in readFibRgFcLcb.
     */
    int nFib;
    private short lid;
    short langId;
    short pnNext;
    boolean fDot;
    boolean fGlsy;
    boolean fComplex;
    boolean fHasPictures;
    int quickSaveCount;
    boolean fEncrypted;
    boolean fWhichTableStream;
    boolean fReadOnly;
    boolean fReserved;
    private boolean fExtChar;
    private boolean fLoadOverride;
    private boolean fFarEastInstall;
    boolean fObfuscated;
    private short nFibBack;
    int lKey;
    private byte envr;
    private boolean fMac;
    private boolean fEmptySpecial;
    private boolean fLoadOverridePage;
    private boolean fFutureSavedUndo;
    private boolean fWord97Saved;
    short fcMin;
    private short fcMacSave;
    int cbMac;
    int fcMac;
    private short pnChpFirst;
    private short pnPapFirst;
    private short pnLvcFirst;
    private short pnFbpChpFirst;
    private short pnFbpPapFirst;
    private short langIdFallback;
    private short nFibRgCsw;
    int ccpText;
    private int fcStshf;
    private int lcbStshf;
    /**
     * Subdocument character counts, listed in the order getSubdocumentOffset and
     * getSubdocumentStart walk them.
     */
    int ccpFtn;
    int ccpHdd;
    int ccpMcr;
    int ccpAtn;
    int ccpEdn;
    int ccpTxbx;
    int ccpHdrTxbx;
    int ccpReserved;
    private int fcPlcfSed;
    private int lcbPlcfSed;
    private int fcPlcfPad;
    private int lcbPlcfPad;
    private int fcPlcfFldMom;
    private int lcbPlcfFldMom;
    private int fcPlcfBkf;
    private int lcbPlcfBkf;
    private int fcPlcfDoc;
    private int lcbPlcfDoc;
    private int fcPlcfGlsy;
    /**
     * Number of eight-byte pairs in the counted block, always compared as unsigned through &
     * 0xFFFF.
     */
    private short cswRgFcLcb;

    /**
     * Nested blocks, read in this order by readFibRgFcLcb. The four after docInfo are gated by
     * thresholds 108, 136, 164 and 183.
     */
    CodecState docInfo = new CodecState();
    FlagCounters supplementalInfo = new FlagCounters();
    CounterGroup checkerInfo = new CounterGroup();
    CounterSet revisionInfo = new CounterSet();
    HandlerGroup autoSummaryInfo = new HandlerGroup();
    private IWarningCallback warningCallback;

    /// <summary>
    /// Logs warnings about unsupported features.
    /// </summary>
    private void warnUnsupportedFeatures() {
        // Runs at the end of both paths in readFibRgFcLcb, after the blocks it inspects have been
        // read. Each true condition produces one warning.
        warnIf(this.fLoadOverride, "LoadOverride flag is not supported in DOC format by Aspose.Words.");
        warnIf(this.fFarEastInstall, "Installation language is FarEast language.");
        warnIf(isWord6Or95(this.nFib), "Document is a Word 6.0/95 document.");
        warnIf(this.docInfo.hasPendingCells(), "Printer driver information is not supported by Aspose.Words.");
        warnIf(this.docInfo.isSlot1rPositive(), "Last selection information is not supported by Aspose.Words.");
        warnIf(this.fDot && this.docInfo.hasPendingTables(), "Captions/AutoCaptions are not supported, ignored.");
        warnIf(this.docInfo.isSlot12Positive(), "Spell checker information is not supported by Aspose.Words.");
        warnIf(this.docInfo.hasPendingNotes(), "Grammar checker information is not supported by Aspose.Words.");
        warnIf(this.docInfo.isSlot0NPositive(), "RouteSlip information is DOC format only feature and lost if saved to another format.");
        warnIf(this.docInfo.isSlot0MPositive(), "Word97/2000 save history is not supported by Aspose.Words.");
        warnIf(this.docInfo.hasPendingRows(), "Document versioning is not supported by Aspose.Words.");
        warnIf(this.docInfo.isSlot0yPositive(), "Pre-Word2003 additional information for ActiveX is not supported by Aspose.Words.");
        warnIf(this.docInfo.isSlot0tPositive(), "Priority of a text ranges for AutoSummary is not supported, ignored.");

        warnIf(this.supplementalInfo.hasSecondFlag(), "Threading information is not supported by Aspose.Words.");
        warnIf(this.supplementalInfo.hasFourthFlag(), "Hybrid multilevel lists numbering formats is not supported by Aspose.Words.");
        warnIf(this.supplementalInfo.hasFifthFlag(), "MSO Envelope information is not supported by Aspose.Words.");
        warnIf(this.supplementalInfo.hasSixthFlag(), "Language auto-detect data is not supported by Aspose.Words.");
        warnIf(this.supplementalInfo.hasEighthFlag(), "Grammar checker options is not supported is not supported by Aspose.Words.");

        warnIf(this.checkerInfo.hasNinthGroup(), "Grammar checker cookies is not supported is not supported by Aspose.Words.");
        warnIf(this.checkerInfo.hasThirdOrFourthGroup(), "Microsoft Text Framework data is not supported by Aspose.Words.");
        warnIf(this.checkerInfo.hasTwentyFifthGroup(), "Smart tag recognizer data is not supported by Aspose.Words.");
        warnIf(this.checkerInfo.hasSixteenthToEighteenthGroup(), "Repair bookmarks are not supported by Aspose.Words.");
        warnIf(this.checkerInfo.hasThirteenthToFifteenthGroup(), "Consistency checker bookmarks are not supported, ignored.");
        warnIf(this.revisionInfo.hasPending(), "Saved revision author selection is not supported, ignored.");
    }

    /**
     * Generates warning if condition is true.
     */
    private void warnIf(boolean isTrue, String message) {
        // Warnings are raised with code 10 and no format arguments; a false condition reports
        // nothing.
        if (isTrue)
            com.drarorel.tika.asp.words.NodeUtils.warn(this.warningCallback, 10, message, new Object[0]);
    }
}
