/*
 * Models a binary document header. One constructor builds default values for a new file; the other
 * reads the leading fields through readFrom, after which readRest must be called with the same
 * offset to read the remaining counts, table offsets and optional blocks. Two layouts are handled,
 * chosen by isWord6Or95 on the version, and both reading paths end in checkUnsupported, which
 * reports each unsupported feature it finds to the warning callback. writeTo emits the newer
 * layout only, and the character-count fields feed getSubdocumentPosition and getSubdocumentStart,
 * which treat the sub-document ranges as consecutive.
 */
package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class DocumentModel {
    private short magicNumber;
    /**
     * Unsigned 16-bit value tested by isWord6Or95 and isPre97; readRest can replace it with the
     * value from the trailing block, raised to at least 217.
     */
    int version;
    private short productVersion;
    short languageId;
    short encryptedLanguageId;
    boolean template;
    boolean glossary;
    boolean complex;
    boolean hasPictures;
    /**
     * Read from the high nibble of the first flag byte, so 0 to 15, but readRest may replace it
     * with an unsigned 16-bit value from the trailing block.
     */
    int quickSaveCount;
    boolean encrypted;
    boolean useTableStream;
    boolean readOnlyRecommended;
    boolean writeReserved;
    private boolean extendedChar;
    private boolean loadOverride;
    private boolean farEastInstall;
    boolean obfuscated;
    private short keyHint;
    int encryptionKey;
    private byte environment;
    private boolean macEnvironment;
    private boolean emptySpecial;
    private boolean loadOverridePage;
    private boolean futureSavedUndo;
    private boolean word97Saved;
    private short lastSavedLanguage;
    private short secondLanguageId;
    int fibNextSize;
    int fileSize;
    private short reserved1;
    private short reserved2;
    private short reserved3;
    private short reserved4;
    private short reserved5;
    private short languageTwo;
    private short pageFlags;
    /**
     * Read in both layouts by readFrom, but not part of the consecutive ranges walked by
     * getSubdocumentPosition and getSubdocumentStart.
     */
    int ccpText;
    private int fcMin;
    private int fcMac;
    /**
     * The eight lengths ccpFtn through ccpReserved form consecutive ranges in this order; the
     * getSubdocument methods walk them, and readRest may fold them all into ccpFtn.
     */
    int ccpFtn;
    int ccpHdd;
    int ccpMcr;
    private int ccpAtn;
    int ccpEdn;
    int ccpTxbx;
    int ccpHdrTxbx;
    int ccpReserved;
    private int cbMac;
    private int offsetSections;
    private int offsetParagraphs;
    private int offsetCharacters;
    private int offsetFonts;
    private int offsetStyles;
    private int offsetLists;
    private int offsetFields;
    private int offsetBookmarks;
    private int offsetAnnotations;
    private int offsetTail;
    /**
     * Compared with 108, 136, 164 and 183 in readRest to choose which optional blocks are read,
     * and multiplied by 8 to locate the trailing version block.
     */
    private short fibRgSize;
    /**
     * Read by readRest in both layouts, through readPartA and readPartB for the older one, and
     * queried by checkUnsupported; its partRef.first is passed to revisionData when writing.
     */
    CounterBank documentOptions = new CounterBank();
    TableCells extraInfo = new TableCells();
    ExtendedRecordCells toolData = new ExtendedRecordCells();
    RecordCells revisionData = new RecordCells();
    RuleRegistry activeXData = new RuleRegistry();
    /**
     * Receives the warnings from checkUnsupported; the default-building constructor leaves it
     * null.
     */
    private IWarningCallback warningCallback;

    /**
     * The flag comes from bit 2 of the second flag byte read in readFrom, so the header must be
     * read before this gives a meaningful name.
     */
    final String getTableStreamName() {
        if (useTableStream) {
            return "1Table";
        }
        return "0Table";
    }

    /**
     * Any argument other than 274 gives version 268 and fibRgSize 164, so only 274 selects the
     * size 183 that makes readRest read activeXData and the version that makes writeTo write it.
     */
    DocumentModel(int FibBase) {
        magicNumber = -23060;
        if (FibBase == 274) {
            version = 274;
            fibRgSize = 183;
        } else {
            version = 268;
            fibRgSize = 164;
        }
        productVersion = 24609;
        languageId = 1033;
        complex = true;
        extendedChar = true;
        keyHint = 191;
        word97Saved = true;
        reserved1 = 14;
        reserved2 = 22337;
        reserved3 = 78;
        String productPatch = "21.1.0";
        // Packs two characters per value, low byte first: '2' (50) | '1' (49) << 8 gives 12594,
        // and on the next line '.' (46) | '1' << 8 gives 12590.
        reserved4 = (short) (productPatch.charAt(0) | ((productPatch.charAt(1) << 8)));
        reserved5 = (short) (productPatch.charAt(2) | ((productPatch.charAt(3) << 8)));
        languageTwo = 1033;
        pageFlags = 22;
        offsetLists = 0xFFFFF;
        offsetCharacters = 0xFFFFF;
        cbMac = 0xFFFFF;
        fcMin = 51006;
        fcMac = 51006;
    }

    /**
     * Reads only the leading fields; the caller must still call readRest with the same offset
     * before the counts, offsets and optional blocks are filled in and warnings are issued.
     */
    DocumentModel(StreamReader reader, IWarningCallback warningCallback, int offset)
            throws Exception {
        this.warningCallback = warningCallback;
        readFrom(reader, offset);
    }

    final boolean isPre97() {
        return isBefore97Version(version);
    }

    private void readFrom(StreamReader reader, int offset) throws Exception {
        reader.getBaseStream().setPosition(offset);
        this.magicNumber = reader.readInt16();
        // Masked to unsigned, so a stored 0xFFFF becomes 65535 rather than -1.
        version = reader.readInt16() & 0xffff;
        productVersion = reader.readInt16();
        languageId = reader.readShort();
        encryptedLanguageId = reader.readShort();
        byte b = reader.readByte();
        template = ((b & 1) != 0);
        glossary = ((b & 2) != 0);
        complex = ((b & 4) != 0);
        hasPictures = ((b & 8) != 0);
        // The high nibble is the count: a byte of 0x35 gives template and complex true, glossary
        // and hasPictures false, and quickSaveCount 3.
        quickSaveCount = (b & 240) >> 4;
        b = reader.readByte();
        encrypted = ((b & 1) != 0);
        useTableStream = ((b & 2) != 0);
        readOnlyRecommended = ((b & 4) != 0);
        writeReserved = ((b & 8) != 0);
        extendedChar = ((b & 16) != 0);
        loadOverride = ((b & 32) != 0);
        farEastInstall = ((b & 64) != 0);
        obfuscated = ((b & 128) != 0);
        keyHint = reader.readInt16();
        encryptionKey = reader.readInt32();
        environment = reader.readByte();
        b = reader.readByte();
        macEnvironment = ((b & 1) != 0);
        emptySpecial = ((b & 2) != 0);
        loadOverridePage = ((b & 4) != 0);
        futureSavedUndo = ((b & 8) != 0);
        word97Saved = ((b & 16) != 0);
        lastSavedLanguage = reader.readInt16();
        secondLanguageId = reader.readInt16();
        fibNextSize = reader.readInt32();
        this.fileSize = reader.readInt32();
        DocumentModel fib = this;
        // After the 32 bytes shared by both layouts, the older layout stores fourteen 32-bit
        // values, five of them skipped, ending at offset + 88. The other layout ends at offset +
        // 68 after ccpText, and readRest resumes at exactly those positions.
        if (isWord6Or95(fib.version)) {
            fib.ccpText = reader.readInt32();
            reader.readInt32();
            reader.readInt32();
            reader.readInt32();
            reader.readInt32();
            fib.ccpFtn = reader.readInt32();
            fib.ccpHdd = reader.readInt32();
            fib.ccpMcr = reader.readInt32();
            fib.ccpAtn = reader.readInt32();
            fib.ccpEdn = reader.readInt32();
            fib.ccpTxbx = reader.readInt32();
            fib.ccpHdrTxbx = reader.readInt32();
            fib.ccpReserved = reader.readInt32();
            reader.readInt32();
        } else {
            reserved1 = reader.readInt16();
            reserved2 = reader.readInt16();
            reserved3 = reader.readInt16();
            reserved4 = reader.readInt16();
            reserved5 = reader.readInt16();
            // The same 18-byte seek that writeTo makes, so languageTwo, pageFlags and ccpText sit
            // at matching places when reading and writing.
            reader.getBaseStream().seek(18L, 1);
            languageTwo = reader.readShort();
            pageFlags = reader.readInt16();
            fib.ccpText = reader.readInt32();
        }
    }

    /**
     * Must follow readFrom with the same offset; it repositions the stream to where readFrom's
     * layout ended, so reads made between the two calls do not matter. The older layout reads
     * 16-bit table offsets and the option parts, then warns; the newer one reads 32-bit counts and
     * offsets, then the optional blocks.
     */
    final void readRest(StreamReader reader, int offset) throws Exception {
        DocumentModel fib = this;
        if (isWord6Or95(fib.version)) {
            reader.getBaseStream().setPosition(offset + 88);
            fib.documentOptions.readPartA(reader);
            reader.readShort();
            fib.offsetSections = reader.readShort();
            fib.offsetFonts = reader.readShort();
            fib.offsetParagraphs = reader.readShort();
            fib.offsetStyles = reader.readShort();
            fib.documentOptions.readPartB(reader);
            fib.checkUnsupported();
            return;
        }
        // The newer layout keeps fcMin, fcMac and the sub-document counts here rather than in the
        // part readFrom reads.
        reader.getBaseStream().setPosition(offset + 68);
        fib.fcMin = reader.readInt32();
        fib.fcMac = reader.readInt32();
        fib.ccpFtn = reader.readInt32();
        fib.ccpHdd = reader.readInt32();
        fib.ccpMcr = reader.readInt32();
        fib.ccpAtn = reader.readInt32();
        fib.ccpEdn = reader.readInt32();
        fib.ccpTxbx = reader.readInt32();
        fib.ccpHdrTxbx = reader.readInt32();
        fib.ccpReserved = reader.readInt32();
        fib.cbMac = reader.readInt32();
        fib.offsetSections = reader.readInt32();
        fib.offsetParagraphs = reader.readInt32();
        fib.offsetCharacters = reader.readInt32();
        fib.offsetFonts = reader.readInt32();
        fib.offsetStyles = reader.readInt32();
        fib.offsetLists = reader.readInt32();
        fib.offsetFields = reader.readInt32();
        fib.offsetBookmarks = reader.readInt32();
        fib.offsetAnnotations = reader.readInt32();
        fib.offsetTail = reader.readInt32();
        fib.fibRgSize = reader.readInt16();
        // Start of the option table; the trailing version block is located from this position, not
        // from wherever the optional blocks leave the stream.
        int tablePos = (int) reader.getBaseStream().getPosition();
        fib.documentOptions.readFrom(reader);
        reader.getBaseStream().getPosition();

        // Each larger fibRgSize adds one block, read in this order: 108 adds extraInfo, 136
        // toolData, 164 revisionData and 183 activeXData.
        if ((fib.fibRgSize & 0xffff) >= 108) {
            fib.extraInfo.read(reader);
        }

        if ((fib.fibRgSize & 0xffff) >= 136) {
            fib.toolData.read(reader);
        }

        if ((fib.fibRgSize & 0xffff) >= 164) {
            fib.revisionData.read(reader);
        }

        if ((fib.fibRgSize & 0xffff) >= 183) {
            fib.activeXData.applyToI(reader);
        }

        if ((fib.fibRgSize & 0xffff) >= 108) {
            // The shift multiplies fibRgSize by 8, so for 183 the block begins 1464 bytes after
            // tablePos.
            int futurePos2 = tablePos + ((fib.fibRgSize & 0xffff) << 3);
            reader.getBaseStream().setPosition(futurePos2);
            int futureCount = reader.readInt16() & 0xffff;
            // With a count below 2 the header's version and quickSaveCount are kept; otherwise
            // both are replaced and the version is raised to at least 217, so the 193 check below
            // can no longer match.
            if (futureCount >= 2) {
                reader.getBaseStream().getPosition();
                fib.version = reader.readInt16() & 0xffff;
                if (fib.version < 217) {
                    fib.version = 217;
                }

                fib.quickSaveCount = reader.readInt16() & 0xffff;
            }
        }

        // One more than the sum of the eight sub-document lengths, doubled when extendedChar is
        // set.
        int total = fib.ccpFtn + fib.ccpHdd + fib.ccpMcr + fib.ccpAtn + fib.ccpEdn + fib.ccpTxbx + fib.ccpHdrTxbx + fib.ccpReserved + 1;
        if (fib.extendedChar) {
            total <<= 1;
        }

        // Example: with fileSize 10000 and all lengths zero, total is 1 (2 with extendedChar) and
        // minimum is 7952, so ccpFtn becomes 7952 and the other seven lengths become zero. This
        // applies only while version is still 193.
        int minimum = fib.fileSize - 2048;
        if (fib.version == 193 && total < minimum) {
            fib.ccpFtn = minimum;
            fib.ccpHdd = 0;
            fib.ccpMcr = 0;
            fib.ccpAtn = 0;
            fib.ccpEdn = 0;
            fib.ccpTxbx = 0;
            fib.ccpHdrTxbx = 0;
            fib.ccpReserved = 0;
        }

        fib.checkUnsupported();
    }

    /**
     * Always writes the newer layout with 193 in the header's version slot; the real version goes
     * in the trailing three values (count 2, version, 0), the block readRest uses to replace it.
     * activeXData is written only for version 274, matching the fibRgSize of 183 that the 274
     * constructor sets.
     */
    final void writeTo(OutputSink output) throws Exception {
        StreamWriter writer;
        (writer = new StreamWriter(output, TextEncoding.getDefault())).writeInt16(magicNumber);
        writer.writeInt16((short) 193);
        writer.writeInt16(productVersion);
        writer.writeShort(languageId);
        writer.writeShort(encryptedLanguageId);
        // Combines into one 16-bit value the fields readFrom takes from two flag bytes: the first
        // byte's fields fill the low eight bits, and encrypted through extendedChar fill bits 8 to
        // 12.
        short flags = (short) 0;
        if (template) {
            flags = 1;
        }

        if (glossary) {
            flags |= 2;
        }

        if (complex) {
            flags |= 4;
        }

        if (hasPictures) {
            flags |= 8;
        }

        // The shift binds before the mask, so quickSaveCount 3 gives 48, and counts above 15 lose
        // their high bits.
        flags |= 240 & quickSaveCount << 4;
        if (encrypted) {
            flags |= 256;
        }

        if (useTableStream) {
            flags |= 512;
        }

        if (readOnlyRecommended) {
            flags |= 1024;
        }

        if (writeReserved) {
            flags |= 2048;
        }

        if (extendedChar) {
            flags |= 4096;
        }

        writer.writeInt16((short) flags);
        writer.writeInt16(keyHint);
        writer.writeInt32(encryptionKey);
        writer.writeByte(environment);
        // Rebuilds the third flag byte with the same bit positions that readFrom decodes.
        byte b = 0;
        if (macEnvironment) {
            b = 1;
        }

        if (emptySpecial) {
            b |= 2;
        }

        if (loadOverridePage) {
            b |= 4;
        }

        if (futureSavedUndo) {
            b |= 8;
        }

        if (word97Saved) {
            b |= 16;
        }

        writer.writeByte(b);
        writer.writeInt16(lastSavedLanguage);
        writer.writeInt16(secondLanguageId);
        writer.writeInt32(fibNextSize);
        writer.writeInt32(fileSize);
        writer.writeInt16(reserved1);
        writer.writeInt16(reserved2);
        writer.writeInt16(reserved3);
        writer.writeInt16(reserved4);
        writer.writeInt16(reserved5);
        writer.seek(18, 1);
        writer.writeShort(languageTwo);
        writer.writeInt16(pageFlags);
        writer.writeInt32(ccpText);
        writer.writeInt32(fcMin);
        writer.writeInt32(fcMac);
        writer.writeInt32(ccpFtn);
        writer.writeInt32(ccpHdd);
        writer.writeInt32(ccpMcr);
        writer.writeInt32(ccpAtn);
        writer.writeInt32(ccpEdn);
        writer.writeInt32(ccpTxbx);
        writer.writeInt32(ccpHdrTxbx);
        writer.writeInt32(ccpReserved);
        writer.writeInt32(cbMac);
        writer.writeInt32(offsetSections);
        writer.writeInt32(offsetParagraphs);
        writer.writeInt32(offsetCharacters);
        writer.writeInt32(offsetFonts);
        writer.writeInt32(offsetStyles);
        writer.writeInt32(offsetLists);
        writer.writeInt32(offsetFields);
        writer.writeInt32(offsetBookmarks);
        writer.writeInt32(offsetAnnotations);
        writer.writeInt32(offsetTail);
        writer.writeInt16(fibRgSize);
        writer.getBaseStream().getPosition();
        documentOptions.writeTo(writer);
        extraInfo.write(writer);
        writer.getBaseStream().getPosition();
        toolData.write(writer);
        writer.getBaseStream().getPosition();
        // Passes documentOptions.partRef.first, so the revision block depends on the option data
        // written just before it.
        revisionData.write(writer, documentOptions.partRef.first);
        writer.getBaseStream().getPosition();
        if (version == 274) {
            activeXData.applyToH(writer);
        }

        writer.getBaseStream().getPosition();
        writer.writeInt16((short) 2);
        writer.writeInt16((short) version);
        writer.writeInt16((short) 0);
    }

    @Override
    public final String toString() {
        return StringUtil.toDebugString(this, "FIB");
    }

    /**
     * Returns the offset of position inside the first of the eight consecutive ranges, taken in
     * field order, that contains it. Example: ccpFtn 10 and ccpHdd 5 map position 12 to 2 in the
     * second range; a position at or past the combined length throws.
     */
    final int getSubdocumentPosition(int position) {
        int rest = position;
        if (rest < ccpFtn) {
            return rest;
        }

        rest -= ccpFtn;
        if (rest < ccpHdd) {
            return rest;
        }

        rest -= ccpHdd;
        if (rest < ccpMcr) {
            return rest;
        }

        rest -= ccpMcr;
        if (rest < ccpAtn) {
            return rest;
        }

        rest -= ccpAtn;
        if (rest < ccpEdn) {
            return rest;
        }

        rest -= ccpEdn;
        if (rest < ccpTxbx) {
            return rest;
        }

        rest -= ccpTxbx;
        if (rest < ccpHdrTxbx) {
            return rest;
        }

        rest -= ccpHdrTxbx;
        if (rest < ccpReserved) {
            return rest;
        }

        throw new IllegalStateException(MessageFormatter.format("Attempted to aim {0} characters past the end of the text. ", new Object[]{rest}));
    }

    /**
     * Adds the lengths of all ranges before the given type to start. Type 0 returns start
     * unchanged, and with start 100, ccpFtn 10 and ccpHdd 5, type 2 returns 115; types outside 0
     * to 6 throw.
     */
    final int getSubdocumentStart(int type, int start) {
        int cp = start;
        if (type == 0) {
            return cp;
        }

        cp += ccpFtn;
        if (type == 1) {
            return cp;
        }

        cp += ccpHdd;
        if (type == 2) {
            return cp;
        }

        // Type 3 starts after both the ccpMcr and the ccpAtn ranges.
        cp += ccpMcr;
        cp += ccpAtn;
        if (type == 3) {
            return cp;
        }

        cp += ccpEdn;
        if (type == 4) {
            return cp;
        }

        cp += ccpTxbx;
        if (type == 5) {
            return cp;
        }

        cp += ccpHdrTxbx;
        if (type == 6) {
            return cp;
        }

        throw new IllegalStateException("Unknown subdocument type specified.");
    }

    /**
     * True for 101 to 105 inclusive; readFrom and readRest use it to pick the older layout.
     */
    static boolean isWord6Or95(int version) {
        return (101 <= version && version < 106);
    }

    /**
     * Versions below 101; the range accepted by isWord6Or95 starts at that value.
     */
    private static boolean isBefore97Version(int version) {
        return version < 101;
    }

    /**
     * Called at the end of both readRest paths; each check sends its own warning, so several can
     * be issued for one header, and the captions check fires only for templates.
     */
    private void checkUnsupported() {
        warnIf(loadOverride, "LoadOverride flag is not supported in DOC format by Aspose.Words.");
        warnIf(farEastInstall, "Installation language is FarEast language.");
        DocumentModel fib = this;
        warnIf(isWord6Or95(fib.version), "Document is a Word 6.0/95 document.");
        warnIf(fib.documentOptions.hasPendingWrites(), "Printer driver information is not supported by Aspose.Words.");
        warnIf(fib.documentOptions.hasPendingTimeouts(), "Last selection information is not supported by Aspose.Words.");
        warnIf(fib.template && fib.documentOptions.hasPendingRetries(), "Captions/AutoCaptions are not supported, ignored.");
        warnIf(fib.documentOptions.hasPendingAcks(), "Spell checker information is not supported by Aspose.Words.");
        warnIf(fib.documentOptions.hasPendingReads(), "Grammar checker information is not supported by Aspose.Words.");
        warnIf(fib.documentOptions.hasPendingDrops(), "RouteSlip information is DOC format only feature and lost if saved to another format.");
        warnIf(fib.documentOptions.hasPendingFlushes(), "Word97/2000 save history is not supported by Aspose.Words.");
        warnIf(fib.documentOptions.hasPendingErrors(), "Document versioning is not supported by Aspose.Words.");
        warnIf(fib.documentOptions.hasPendingResets(), "Pre-Word2003 additional information for ActiveX is not supported by Aspose.Words.");
        warnIf(fib.documentOptions.hasPendingSyncs(), "Priority of a text ranges for AutoSummary is not supported, ignored.");
        warnIf(fib.extraInfo.hasPendingF(), "Threading information is not supported by Aspose.Words.");
        warnIf(fib.extraInfo.hasPendingG(), "Hybrid multilevel lists numbering formats is not supported by Aspose.Words.");
        warnIf(fib.extraInfo.hasPendingH(), "MSO Envelope information is not supported by Aspose.Words.");
        warnIf(fib.extraInfo.hasPendingI(), "Language auto-detect data is not supported by Aspose.Words.");
        warnIf(fib.extraInfo.hasPendingJ(), "Grammar checker options is not supported is not supported by Aspose.Words.");
        warnIf(fib.toolData.hasPendingA(), "Grammar checker cookies is not supported is not supported by Aspose.Words.");
        warnIf(fib.toolData.hasPendingB(), "Microsoft Text Framework data is not supported by Aspose.Words.");
        warnIf(fib.toolData.hasPendingC(), "Smart tag recognizer data is not supported by Aspose.Words.");
        warnIf(fib.toolData.hasPendingD(), "Repair bookmarks are not supported by Aspose.Words.");
        warnIf(fib.toolData.hasPendingE(), "Consistency checker bookmarks are not supported, ignored.");
        warnIf(fib.revisionData.hasPending(), "Saved revision author selection is not supported, ignored.");
    }

    /**
     * Sends the warning with code 10 through NodeUtils to the callback given at construction.
     */
    private void warnIf(boolean condition, String warning) {
        if (condition) {
            NodeUtils.warn(this.warningCallback, 10, warning, new Object[0]);
        }
    }
}
