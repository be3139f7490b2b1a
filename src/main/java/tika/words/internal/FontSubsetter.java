/*
 * Reads TrueType/OpenType font data, finds one face in it, and either parses that face's tables
 * into a FontInfo, describes every face as a FontDescriptor, or writes the face back out whole,
 * with reduced glyph data, or with a reduced CFF table. Each operation first replaces the shared
 * fontReader field with a new SfntReader over freshly opened data and calls initFontFace, which
 * positions that reader on the face's table directory. Only then do the read helpers seek tables
 * by tag. Loading keeps the parsed tables in fields that buildFont combines, and the header
 * writers read those same fields, so one instance must not run two operations at once. mergeFonts
 * rebuilds glyf, loca and head from several fonts and reloads the result through a new instance.
 */
package tika.words.internal;

import java.util.ArrayList;

/**
 * Reads TrueType/OpenType fonts and font collections, describes their faces,
 * and writes complete, subset or merged font data.
 */
public final class FontSubsetter {

    /**
     * Replaced at the start of every load, collect, write, subset and glyph-extraction call; every
     * table reader seeks through it, so its position is only meaningful within the current call.
     */
    private SfntReader fontReader;
    /**
     * These table fields are filled by parseFont and read by buildFont and the header writers;
     * readFontInfo overwrites headTable, nameTable and os2Table as well.
     */
    private HeadTable headTable;
    private HheaTable hheaTable;
    private VerticalHeaderTable vheaTable;

    private MaxpTable maxpTable;
    private NameTable nameTable;
    private Os2Table  os2Table;
    private HmtxTable hmtxTable;

    /**
     * Stays null when the face has no vhea table, or has vhea but no vmtx table; buildFont passes
     * it to the char map as it stands.
     */
    private HorizontalMetrics vmtxTable;

    private CmapTable  cmapTable;
    private AxisCalculator  postTable;
    /**
     * Never null after parseFont: readKernTable stores an empty ChartGroup when the face has no
     * kern table, so buildFont can call prepare unconditionally.
     */
    private ChartGroup kernTable;

    /**
     * Set by initFontFace: isTtc tells whether the data is a collection, and ttcIndex is the
     * chosen face (0 for a single font); buildFont copies them into setScalable and setWeight.
     */
    private boolean isTtc;
    private int ttcIndex;

    /**
     * Loads the face named name from the font data.
     *
     * @param data FontData
     * @param name String
     */
    public final FontInfo loadFont(FontData data, String name) throws Exception {
        // The stream is closed in the finally block even when parsing throws; parseFont reads
        // every table it needs before returning, so closing afterwards loses nothing.
        DataStream inStm;
        inStm = data.openStream();
        try {
            FontInfo font;
            font = parseFont(inStm, name);
            // Recording the source lets later writes and subsets reopen the same data through
            // getSource().openStream().
            font.setSource(data);
            return font;
        } finally {
            if (inStm != null) {
                inStm.close();
            }
        }
    }//end method

    /**
     * Loads the face named name from a font held in memory.
     *
     * @param data byte[]
     * @param name String
     */
    public final FontInfo loadFontFromBytes(byte[] data, String name) throws Exception {
        // Wrapping the array in a DataFontSource gives the FontInfo a source that later writes can
        // reopen.
        return loadFont(new DataFontSource(data), name);
    }//end method

    /**
     * @param data   byte[]
     * @param name   String
     * @param addPad  sets bit 0x01 in the header flags
     */
    public final byte[] toFontBytes(byte[] data, String name, boolean addPad) throws Exception {
        // Builds a header followed by a padded copy of data, then patches the header's first four
        // ints once their values are known.
        ByteSink dstStm;
        dstStm = new ByteSink();
        try {
            int origLen;
            byte[] payload;
            int flags;
            origLen = data.length;
            // Inputs below 0x400000 bytes (4,194,304) go through Checks.padCopy with flags 0x04;
            // larger ones are copied first and padded in place with flags 0x10000000, so the
            // caller's array is never modified on the large path.
            if (origLen < 0x400000) {
                payload = Checks.padCopy(data);
                flags = 0x04;
            } else {
                payload = new byte[origLen];

                System.arraycopy(data, 0, payload, 0, origLen);

                Checks.padInPlace(payload);
                flags = 0x10000000;
            }

            // Only the padCopy branch can reach this, since the large branch always allocates; a
            // null payload ends the call before any output is written.
            if (payload == null) {
                return null;
            }

            // The padding bit is combined with the size-dependent flag, so a small input with
            // addPad set gets flags 0x05.
            if (addPad) {
                flags |= 0x01;
            }

            TableWriter writer;
            int headerEnd;
            long bodyPos;
            writer = new TableWriter(dstStm);
            // The argument call runs first, so the face is parsed from the unpadded data and the
            // table fields that writeNameTable reads are filled before writing starts; the empty
            // array makes the data block zero-length, and headerEnd is the stream position after
            // the header.
            headerEnd = writeFontFile(writer, loadFontFromBytes(data, name), new byte[0]);
            // bodyPos remembers where the header ended, so the payload can be appended there after
            // the rewind below.
            bodyPos = writer.getStream().getPosition();
            // Rewinding to 0 overwrites the four ints writeNameTable wrote first (0, 0,
            // 0x00010000, 0) with the total size, payload size, 0x00020002 and the flags.
            writer.getStream().seek(0L);

            // Fill in the sizes and flags at the start of the header.
            writer.writeInt((int) ((headerEnd & 0xFFFFFFFFL) + payload.length));
            writer.writeInt(payload.length);
            writer.writeInt(0x00020002);
            writer.writeInt(flags);
            // Without returning to bodyPos the payload would overwrite the rest of the header
            // instead of following it.
            writer.getStream().seek(bodyPos);
            writer.writeBytes(payload);

            return dstStm.toByteArray();
        } finally {
            // toByteArray has already copied the result by the time the sink is closed in the
            // finally block.
            dstStm.close();
        }
    }//end method




    //++
    // Loading
    //--

    /**
     * Reads all tables of the face named fullName.
     *
     * @param inStm DataStream
     * @param fullName String
     */
    private FontInfo parseFont(DataStream inStm, String fullName)
            throws Exception {
        // A fresh reader per call means nothing from an earlier face or stream is reused.
        fontReader = new SfntReader(inStm);

        // Must run before any table read, because it leaves the reader on the chosen face's
        // directory and fills isTtc and ttcIndex.
        initFontFace(fullName);

        headTable = readHeadTable();
        readNameTable();
        os2Table = readOs2Table();
        hheaTable = readHheaTable();
        vheaTable = readVheaTable();
        maxpTable = readMaxpTable();
        // hmtx depends on hhea.numberOfHMetrics and maxp.numGlyphs, which is why hhea and maxp are
        // read before it.
        hmtxTable = readHmtxTable(
                hheaTable.numberOfHMetrics,
                maxpTable.numGlyphs);
        {
            int count;
            int total;
            // vmtx is read only when vhea exists. Otherwise vmtxTable is set to null.
            vmtxTable = null;
            // Narrowing to short and the later & 0xFFFF round-trip values up to 65535; for
            // example, 40000 becomes -25536 as a short and 40000 again inside readVmtxTable.
            if (vheaTable != null) {
                count = vheaTable.numberOfVMetrics;
                total = maxpTable.numGlyphs;

                vmtxTable = readVmtxTable(
                        (short) count,
                        (short) total);
            }
        }
        // cmap, post and kern come last; buildFont needs every field set here, including the kern
        // fallback.
        cmapTable = readCmapTable();
        postTable = readPostTable();
        readKernTable();

        // buildFont reads the fields filled above rather than taking arguments, so it is only
        // valid right after this sequence.
        return buildFont();
    }

    /**
     * Detects a font collection and positions the reader on the face
     * matching fullName.
     *
     * @param fullName String
     */
    private void initFontFace(String fullName)
            throws Exception {
        // Resetting here keeps collection state from an earlier call from carrying over when the
        // new data is a single font.
        isTtc = false;
        ttcIndex = 0;
        {
            TtcHeader ttcHead;
            DataReader reader;
            reader = fontReader.getReader();
            // The header is read through the reader of the freshly created SfntReader, before any
            // seek.
            ttcHead = new TtcHeader(reader);
            isTtc = ttcHead.isTtcFile();

            if (isTtc) {
                {
                    int fontIndex;
                    // When findTtcIndex returns, nameTable already holds the name table of the
                    // matching face, parsed while probing.
                    ttcIndex = findTtcIndex(ttcHead, fullName);
                    fontIndex = ttcIndex;
                    // The collection offset is masked to unsigned 32 bits; hasOutlines seeks there
                    // and loads that face's directory, which is what leaves the reader on the face
                    // for later seeks.
                    if (!hasOutlines(ttcHead.getOffsets()[fontIndex] & 0xFFFFFFFFL)) {
                        throw new IllegalStateException("The TTC font is invalid.");
                    }
                }
            } else if (!hasOutlines(0L)) {
                throw new IllegalStateException("The file is not recognized as a TTF or TTC font.");
            }
        }
    }

    /**
     * Scans faces in order and returns the first whose family names match fullName; it throws when
     * no face matches, so an unknown name fails the whole load.
     */
    private int findTtcIndex(TtcHeader ttcHeader, String fullName)
            throws Exception {
        int idx;
        boolean checkResult;

        int i;
        for (i = 0; i < ttcHeader.getFontCount(); i++) {
            // selectFont switches the header to face i, and matchesFamilyName then validates the
            // reader before seeking that face's name table.
            ttcHeader.selectFont(i);

            idx = i;
            checkResult = matchesFamilyName(fullName);
            if (checkResult) {
                return idx;
            }
        } // end for

        throw new IllegalStateException("The TTC font is invalid.");
    }

    private boolean matchesFamilyName(String fullName)
            throws Exception {
        fontReader.validate();
        fontReader.seekTable("name");
        // Each probe overwrites the nameTable field, so after a failed search it holds the last
        // face's names.
        nameTable = NameTable.parse(fontReader.getReader());

        // fullName is compared with family names, not with the full font name.
        for (String familyName : nameTable.getFamilyNames()) {
            if (StringUtil.isSameName(fullName, familyName)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasOutlines(long offset)
            throws Exception {
        fontReader.getStream().seek(offset);
        // A directory that cannot be loaded counts as having no outlines, so the caller reports an
        // invalid font instead of failing here.
        if (!fontReader.loadDirectory()) {
            return false;
        }

        {
            // TrueType outlines need both glyf and loca; a face with only one of the two falls
            // through to the CFF check.
            if ((fontReader.getTables().containsTable("glyf") && fontReader.getTables().containsTable("loca"))) {
                return true;
            }

            if (fontReader.getTables().containsTable("CFF ")) {
                return true;
            }
        }

        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Loading lightweight descriptors
    //
    // These routines scan the supplied stream and extract just enough
    // information to describe a font: family name, weight, properties.
    // They never return a full FontInfo object.
    //

    /// Adds a lightweight FontDescriptor for every font face found in
    /// data to result. A TTC may produce multiple entries; a plain TTF
    /// produces one. Unreadable data adds nothing.
    ///
    /// @param result   Accumulated result list (may already contain entries).
    /// @param data     Font data to open as a stream.
    /// @param source   Source whose priority is stored on the resulting objects.
    public final void collectFonts(ArrayList<FontDescriptor> result, FontData data, FontSource source) {
        // Every Exception from opening or parsing is swallowed, so unreadable data adds nothing;
        // in a collection, faces read before a failing face stay in result.
        try {
            DataStream inStm;
            inStm = data.openStream();
            try {
                TtcHeader ttcHead;
                // This local shadows the isTtc field, so the ttcIndex and isTtc fields are left as
                // they were.
                boolean isTtc;
                DataReader reader;
                // Assigning the shared field lets readFontInfo and hasOutlines read through this
                // reader.
                fontReader = new SfntReader(inStm);
                reader = fontReader.getReader();
                ttcHead = new TtcHeader(reader);
                isTtc = ttcHead.isTtcFile();

                if (isTtc) {
                    int collectSource;
                    // The source's internal priority is stored on each descriptor created from
                    // this data.
                    collectSource = source.getPriorityInternal();
                    collectTtcFonts(ttcHead, result, data, collectSource);
                } else if (hasOutlines(0L)) {
                    int collectSource;
                    collectSource = source.getPriorityInternal();

                    // hasOutlines(0L) has just loaded the directory at offset 0, so readFontInfo
                    // reads the single face's tables.
                    result.add(readFontInfo(
                            data,
                            false,
                            collectSource));
                }
            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }
        } catch (Exception e) {
            // Malformed or unreadable font data — silently skip.
        }
    }//end method

    /**
     * Reads only head, name and OS/2, which is enough for names, style bits, vendor, subscript and
     * panose data, and overwrites those three fields.
     */
    private FontDescriptor readFontInfo(FontData source, boolean isTtc, int collectSource)
            throws Exception {
        {
            FontDescriptor font;
            boolean isCff;
            int styleFlags;
            String fullName;
            String postName;
            StringMap familyNames;
            StringMap styleNames;

            // head, name and OS/2 must all be loaded before computeStyleFlags, which reads all
            // three.
            headTable = readHeadTable();

            readNameTable();
            os2Table = readOs2Table();

            // Only the presence of the CFF table is checked; its contents are not parsed here.
            isCff = fontReader.getTables().containsTable("CFF ");

            styleFlags = computeStyleFlags();

            fullName = nameTable.getFullFontName();
            postName = nameTable.getPostScriptName();

            // Each name goes in as both key and value, and only keys() reaches the descriptor.
            familyNames = new StringMap(false);

            for (String name : nameTable.getFamilyNames()) {
                familyNames.put(name, name);
            }

            styleNames = new StringMap(false);

            for (String name : nameTable.getStyleNames()) {
                styleNames.put(name, name);
            }

            {
                String name;
                int bits;
                // The single family name passed at the end comes from getFamilyName, separate from
                // the list of all family names.
                name = nameTable.getFamilyName();
                bits = styleFlags;

                font = new FontDescriptor(
                        source,
                        fullName,
                        postName,
                        familyNames.keys(),
                        styleNames.keys(),
                        bits,
                        isTtc,
                        isCff,
                        collectSource,
                        name,
                        os2Table.vendor,
                        os2Table.subscript,
                        os2Table.panose);
            }

            return font;
        }
    }

    /**
     * Every face in the collection gets a descriptor; no family-name filter applies here, unlike
     * findTtcIndex.
     */
    private void collectTtcFonts(TtcHeader ttcHead, ArrayList<FontDescriptor> result, FontData source,
                                 int collectSource)
            throws Exception {
        FontDescriptor info;
        int i;
        for (i = 0; i < ttcHead.getFontCount(); i++) {
            ttcHead.selectFont(i);
            // validate runs after selectFont so the following seeks resolve against face i's
            // tables.
            fontReader.validate();
            info = readFontInfo(source, true, collectSource);

            result.add(info);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Saving
    //

    final void writeFontTo(FontInfo font, DataStream outStm)
            throws Exception {
        // The null check comes before any stream is opened.
        if (font == null) {
            throw new NullPointerException("font");
        }
        {
            DataStream inStm;
            inStm = font.getSource().openStream();
            try {
                TableBuilder dst;
                // initFontFace looks the face up again by full font name in the reopened data.
                fontReader = new SfntReader(inStm);

                initFontFace(font.getFullFontName());

                // The builder is sized by the face's table count, since every table is copied.
                dst = new TableBuilder(fontReader.getOffsetTable().numTables);

                        // Each table of the face is copied byte-for-byte, in the order keys()
                        // yields the tags.
                        for( String tag : fontReader.getTables().keys()) {
                            byte[] data;
                            data = fontReader.readTable(tag);

                            dst.storeBytes(tag, data);
                        } // end for each

                // copyTo writes the assembled font to outStm; outStm itself is not closed here.
                dst.copyTo(outStm);
            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }
        }
    }

    /**
     * font, glyphMap and outStm must be non-null; usedChars is not checked here but is passed on
     * to GlyphMappingBuilder and the table subsetters.
     */
    final void subsetFontTo(FontInfo font, SparseArray<Integer> usedChars,
                            SparseArray<Integer> glyphMap, DataStream outStm)
            throws Exception {
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (glyphMap == null) {
            throw new NullPointerException("oldToNewGlyphIndexes");
        }
        if (outStm == null) {
            throw new NullPointerException("dstStream");
        }

        {
            DataStream inStm;
            inStm = font.getSource().openStream();
            try {
                // This local shadows the postTable field, so the field set by a previous load is
                // left unchanged.
                AxisCalculator postTable;
                fontReader = new SfntReader(inStm);
                initFontFace(font.getFullFontName());

                // post is read here for the SubsetContext; writeGlyphTables reads and subsets its
                // own separate copy.
                postTable = readPostTable();
                {
                    GlyphMapping[] mapping;

                    SubsetContext dst;
                    // The character-to-glyph mapping is derived from usedChars alone.
                    mapping = GlyphMappingBuilder.build(usedChars);
                    dst = new
                            SubsetContext(
                            font,
                            postTable,
                            mapping);

                    // Tables are then stored in this order: glyph-dependent ones, then head, name
                    // and OS/2, then hinting tables.
                    dst.setCapacity(fontReader.getOffsetTable().numTables);
                    writeGlyphTables(usedChars, glyphMap, dst);
                    copyCommonTables(dst, false);
                    copyHintingTables(dst);

                    // Nothing reaches outStm until all tables have been stored in dst.
                    dst.copyTo(outStm);
                }
            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }
        }
    }

    /**
     * Follows the same steps as subsetFontTo, but the caller supplies the ByteStore and decides
     * whether OS/2 is rebuilt or copied.
     */
    final void subsetFontWithTables(FontInfo font, SparseArray<Integer> usedChars,
                                    SparseArray<Integer> glyphMap, DataStream outStm,
                                    ByteStore dst, boolean rewriteOs2)
            throws Exception {
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (glyphMap == null) {
            throw new NullPointerException("oldToNewGlyphIndexes");
        }
        if (outStm == null) {
            throw new NullPointerException("dstStream");
        }

        {
            DataStream inStm;
            inStm = font.getSource().openStream();
            try {
                fontReader = new SfntReader(inStm);
                initFontFace(font.getFullFontName());
                dst.setCapacity(fontReader.getOffsetTable().numTables);
                writeGlyphTables(usedChars, glyphMap, dst);
                copyCommonTables(dst, rewriteOs2);
                copyHintingTables(dst);
                dst.copyTo(outStm);
            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }
        }
    }

    /**
     * These locals shadow the fields, so the tables parsed and changed here never replace those
     * kept from parseFont.
     */
    private void writeGlyphTables(SparseArray<Integer> usedChars,
                                  SparseArray<Integer> glyphMap, ByteStore dst)
            throws Exception {
        HeadTable headTable;
        HheaTable hheaTable;
        MaxpTable maxp;
        HmtxTable hmtx;
        CmapTable cmap;
        AxisCalculator postTable;
        GlyfCompiler glyphStm;
        {
            headTable = readHeadTable();
            hheaTable = readHheaTable();
            maxp = readMaxpTable();
            // hmtx is read with the source face's counts before compile builds the reduced
            // metrics.
            hmtx = readHmtxTable(
                    hheaTable.numberOfHMetrics,
                    maxp.numGlyphs);
            cmap = readCmapTable();
            postTable = readPostTable();

            {
                DataReader reader;
                TableRecord locRange;
                TableRecord glyfRange;
                reader = fontReader.getReader();
                // readGlyphTable throws when loca or glyf is missing, so a CFF-only face fails
                // here.
                locRange = readGlyphTable("loca");
                glyfRange = readGlyphTable("glyf");

                // The loca format from head tells the compiler how wide each loca offset is.
                glyphStm = new
                        GlyfCompiler(
                        reader,
                        locRange,
                        glyfRange,
                        headTable.getLocFormat());

                {
                    short usedCount;
                    // compile returns the number of glyphs written; it is narrowed to short and
                    // compared unsigned, so a count of 300 passes only if glyphMap holds 300
                    // entries.
                    usedCount = (short) glyphStm.compile(hmtx, glyphMap);

                    // A mismatch throws before any table is stored in dst.
                    if ((usedCount & 0xFFFF) != glyphMap.getCount()) {
                        throw new IllegalStateException("Unexpected used glyphs count!");
                    }

                    // Setting numberOfHMetrics equal to numGlyphs makes every hmtx entry a full
                    // metric record, as the OpenType layout of hmtx defines.
                    maxp.numGlyphs = usedCount;
                    hheaTable.numberOfHMetrics = usedCount;
                }

                // cmap is cut to the used characters and post to the old-to-new glyph map.
                cmap.subset(usedChars);
                postTable.subset(glyphMap);
            }
        }


        // These seven tables are stored only after compiling and subsetting have all succeeded.
        dst.storeBytes("loca", glyphStm.getLocaBytes());
        dst.storeBytes("glyf", glyphStm.getGlyfBytes());
        dst.storeBytes("hmtx", glyphStm.getHmtx().toByteArray());
        dst.storeBytes("maxp", maxp.toByteArray());
        dst.storeBytes("hhea", hheaTable.toByteArray());
        dst.storeBytes("cmap", cmap.toByteArray());
        dst.storeBytes("post", postTable.toByteArray());
    }

    /**
     * Absent tables are skipped without error, which is how optional tables such as fpgm, prep and
     * cvt are handled.
     */
    private void copyTable(ByteStore dst, String tag)
            throws Exception {
        if (fontReader.getTables().containsTable(tag)) {
            byte[] data;
            data = fontReader.readTable(tag);

            dst.storeBytes(tag, data);
        }//end if
    }

    /**
     * This overload rebuilds only loca and glyf; hmtx, hhea, maxp, cmap and post are copied
     * unchanged from the source face, and includeTypeFace decides whether OS/2 is rebuilt.
     */
    final void subsetFontTo(FontInfo font, SparseArray<Integer> usedChars,
                            DataStream outStm, ByteStore dst, boolean includeTypeFace)
            throws Exception {
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (outStm == null) {
            throw new NullPointerException("dstStream");
        }

        {
            DataStream inStm;
            inStm = font.getSource().openStream();
            try {
                fontReader = new SfntReader(inStm);

                initFontFace(font.getFullFontName());

                dst.setCapacity(fontReader.getOffsetTable().numTables);

                writeGlyfTables(usedChars, dst);
                {
                    copyCommonTables(dst, includeTypeFace);
                }

                copyHintingTables(dst);

                dst.copyTo(outStm);
            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }
        }
    }

    /**
     * Glyph data is gathered per used character by collectGlyphs, with no old-to-new glyph map and
     * no count check.
     */
    private void writeGlyfTables(SparseArray<Integer> usedChars, ByteStore dst)
            throws Exception {

        GlyfCompiler glyphStm;
        HeadTable headTable;
        headTable = readHeadTable();

        {
            DataReader reader;
            TableRecord locRange;
            TableRecord glyfRange;
            reader = fontReader.getReader();
            locRange = readGlyphTable("loca");
            glyfRange = readGlyphTable("glyf");

            glyphStm = new GlyfCompiler(reader, locRange, glyfRange, headTable.getLocFormat());
            glyphStm.collectGlyphs(usedChars);
        }


        dst.storeBytes("loca", glyphStm.getLocaBytes());
        dst.storeBytes("glyf", glyphStm.getGlyfBytes());

        // These tables are copied byte-for-byte from the source face, not adjusted to the rebuilt
        // glyph data.
        copyTable(dst, "hmtx");
        copyTable(dst, "hhea");
        {
            copyTable(dst, "maxp");
            copyTable(dst, "cmap");
            copyTable(dst, "post");
        }
    }

    /**
     * head and name are copied whenever present; OS/2 is either copied as is or re-parsed,
     * finished and serialised.
     */
    private void copyCommonTables(ByteStore dst, boolean rewriteOs2)
            throws Exception {
        copyTable(dst, "head");
        copyTable(dst, "name");

        // The rebuilt OS/2 comes from a fresh parse and does not use the os2Table field.
        if (rewriteOs2) {
            Os2Table os2Table;
            os2Table = readOs2Table();
            os2Table.finish();

            dst.storeBytes("OS/2", os2Table.toByteArray());
        } else {
            copyTable(dst, "OS/2");
        }//end if
    }

    /**
     * Each of the three tables is copied only if the face has it.
     */
    private void copyHintingTables(ByteStore dst)
            throws Exception {
        copyTable(dst, "fpgm");
        copyTable(dst, "prep");
        copyTable(dst, "cvt ");
    }

    /**
     * Produces either the bare reduced CFF data or a font holding it, depending on embedAsTable.
     */
    final void writeCffSubset(FontInfo font, SparseArray<Integer> usedChars,
                              DataStream outStm, boolean embedAsTable,
                              ByteStore dst)
            throws Exception {
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (outStm == null) {
            throw new NullPointerException("dstStream");
        }

        {
            DataStream inStm;
            inStm = font.getSource().openStream();
            try {
                fontReader = new SfntReader(inStm);
                initFontFace(font.getFullFontName());
                // Capacity is set even when embedAsTable later bypasses dst.
                dst.setCapacity(fontReader.getOffsetTable().numTables);
                {
                    CffTable cffTable;
                    cffTable = subsetCff(usedChars);

                    // When embedAsTable is set, only the CFF bytes are written to outStm and dst
                    // receives nothing.
                    if (embedAsTable) {
                        cffTable.writeTo(outStm);
                    } else {
                        // This path stores CFF, metrics and common tables but no hinting tables.
                        writeCffTables(cffTable, dst);
                        copyCommonTables(dst, false);

                        dst.copyTo(outStm);
                    }//end if
                }
            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }
        }
    }

    /**
     * Parses the CFF table and reduces it in place to the used characters.
     */
    private CffTable subsetCff(SparseArray<Integer> usedChars)
            throws Exception {
        CffTable cffTable;
        cffTable = readCffTable();
        cffTable.subset(usedChars);

        return cffTable;
    }

    /**
     * Only CFF is rebuilt; hmtx, hhea, maxp, cmap and post are copied as they are.
     */
    private void writeCffTables(CffTable cffTable, ByteStore dst)
            throws Exception {
        dst.storeBytes("CFF ", cffTable.getData());

        copyTable(dst, "hmtx");
        copyTable(dst, "hhea");
        {
            copyTable(dst, "maxp");
            copyTable(dst, "cmap");
            copyTable(dst, "post");
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    /// Extracts glyph outline data for the glyphs in glyphMap.
    ///
    /// @param src          FontInfo object to read from.
    /// @param glyphMap     Map from old to new glyph indexes.
    final FloatArrayMap<GlyphData> computeGlyphs(FontInfo src,
                                                 SparseArray<Integer> glyphMap, int glyphCount)
            throws Exception {
        // glyphCount is passed straight to extractGlyphs; src must have glyf and loca, or
        // readGlyphTable throws.
        if (src == null) {
            throw new NullPointerException("font");
        }
        if (glyphMap == null) {
            throw new NullPointerException("oldToNewGlyphIndexes");
        }

        {
            DataStream inStm;
            inStm = src.getSource().openStream();
            try {
                // The stream is opened fresh, so this does not depend on fields left by an earlier
                // parse.
                fontReader = new SfntReader(inStm);
                initFontFace(src.getFullFontName());

                {
                    HeadTable headTable;
                    GlyfCompiler glyphStm;
                    headTable = readHeadTable();

                    {
                        DataReader reader;
                        TableRecord locRange;
                        TableRecord glyfRange;
                        reader = fontReader.getReader();
                        locRange = readGlyphTable("loca");
                        glyfRange = readGlyphTable("glyf");

                        glyphStm = new
                                GlyfCompiler(
                                reader,
                                locRange,
                                glyfRange,
                                headTable.getLocFormat());

                        // extractGlyphs runs to completion before the finally block closes the
                        // stream.
                        return glyphStm.extractGlyphs(glyphMap, glyphCount);
                    }
                }
            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }
        }
    }

    //++
    // Table accessors
    //--

    /// Reads the head table from the font.
    ///
    /// @returns   HeadTable object.
    private HeadTable readHeadTable()
            throws Exception {
        // Each reader seeks by tag on the current face and parses from the reader's new position.
        fontReader.seekTable("head");
        return HeadTable.parse(fontReader.getReader());
    }

    /// Reads the hhea table from the font.
    ///
    /// @returns   HheaTable object.
    private HheaTable readHheaTable()
            throws Exception {
        fontReader.seekTable("hhea");
        return new HheaTable(fontReader.getReader());
    }

    private VerticalHeaderTable readVheaTable()
            throws Exception {
        // vhea is optional; null tells parseFont to skip vmtx entirely.
        if (!fontReader.getTables().containsTable("vhea")) {
            return null;
        }

        fontReader.seekTable("vhea");
        return new VerticalHeaderTable(fontReader.getReader());
    }

    /// Reads the maxp table from the font.
    ///
    /// @returns   MaxpTable object.
    private MaxpTable readMaxpTable()
            throws Exception {
        fontReader.seekTable("maxp");
        return new MaxpTable(fontReader.getReader());
    }

    /// Reads the name table from the font.
    private void readNameTable()
            throws Exception {
        fontReader.seekTable("name");
        nameTable = NameTable.parse(fontReader.getReader());
    }

    /// Reads the OS/2 and Windows metrics table from the font.
    ///
    /// @returns   Os2Table object.
    private Os2Table readOs2Table()
            throws Exception {
        fontReader.seekTable("OS/2");
        return new Os2Table(fontReader.getReader());
    }

    /// Reads the hmtx table from the font.
    ///
    /// @returns   HmtxTable object.
    private HmtxTable readHmtxTable(short hmetricCount, short glyphCount)
            throws Exception {
        // The unsigned masks restore counts above 32767, so (short) 0xFFFF becomes 65535.
        fontReader.seekTable("hmtx");
        return new
                HmtxTable(
                fontReader.getReader(),
                hmetricCount & 0xFFFF,
                glyphCount & 0xFFFF);
    }

    /// Reads the vmtx table from the font.
    ///
    /// @returns   HorizontalMetrics object.
    private HorizontalMetrics readVmtxTable(short hmetricCount, short glyphCount)
            throws Exception {
        // vmtx can be absent even when vhea is present, and this null is stored in vmtxTable as it
        // is.
        if (!fontReader.getTables().containsTable("vmtx")) {
            return null;
        }

        fontReader.seekTable("vmtx");
        return new
                HorizontalMetrics(
                fontReader.getReader(),
                hmetricCount & 0xFFFF,
                glyphCount & 0xFFFF);
    }

    /// Reads the cmap table from the font.
    ///
    /// @returns   CmapTable object.
    private CmapTable readCmapTable()
            throws Exception {
        fontReader.seekTable("cmap");
        return CmapTable.parse(fontReader.getReader());
    }

    private void readKernTable()
            throws Exception {
        // The empty ChartGroup fallback keeps kernTable non-null for buildFont.
        if (fontReader.getTables().containsTable("kern")) {
            fontReader.seekTable("kern");
            kernTable = ChartGroup.parse(fontReader.getReader());
        } else {
            kernTable = new ChartGroup();
        }
    }

    /// Reads the post table from the font.
    ///
    /// @returns   AxisCalculator object.
    private AxisCalculator readPostTable()
            throws Exception {
        TableRecord range;
        // The record's length is masked to unsigned and passed so the post parser knows the
        // table's extent.
        range = (TableRecord) fontReader.getTables().getTableRecord("post");

        fontReader.seekTable("post");
        return new AxisCalculator(
                fontReader.getReader(),
                range.length & 0xFFFFFFFFL);
    }

    /// Reads the CFF table from the font.
    ///
    /// @returns   CffTable object.
    private CffTable readCffTable()
            throws Exception {
        fontReader.seekTable("CFF ");
        return CffTable.parse(fontReader.getReader());
    }

    //++
    // FontInfo construction
    //--

    /// Constructs a FontInfo object from all the parsed font tables.
    ///
    /// @returns   A populated FontInfo instance.
    private FontInfo buildFont()
            throws Exception {
        // Reads the fields filled by parseFont; several setters below depend on earlier ones.
        FontInfo font;
        font = new FontInfo();

        // isTtc and ttcIndex from initFontFace are stored through setScalable and setWeight as
        // they stand.
        font.setScalable(isTtc);
        font.setWeight(ttcIndex);

        {
            // A CFF table marks the font as OpenType, which later changes how rendererA and
            // rendererC are chosen.
            if (fontReader.getTables().containsTable("CFF ")) {

                font.setOpenType(true);

                {
                    CffTable cffTable;
                    // CFF is parsed here only; parseFont does not keep it in a field.
                    cffTable = readCffTable();
                    font.setEmbeddable(cffTable.isEmbeddable());

                    // Charset codes are stored only for an embeddable CFF.
                    if (cffTable.isEmbeddable()) {
                        font.setCodes(cffTable.getCharset().getCodes());
                    }//end if
                }
            }// end if
        }


        // unitsPerEm is masked to unsigned, so a value of 2048 is stored as 2048 and values above
        // 32767 stay positive.
        font.setSize(headTable.unitsPerEm & 0xFFFF);
        font.setXHeight(headTable.xHeight);
        font.setCapHeight(headTable.capHeight);
        font.setUnderlinePos(headTable.underlinePos);
        font.setUnderlineThickness(headTable.underlineThickness);
        font.initFrom(nameTable);

        // rendererB is built from the OS/2 win metrics, not from hhea, despite the helper's name.
        font.setRendererB(buildHheaBox());
        // Passing isOpenType makes CFF fonts skip the line-gap shrinkage in buildOs2Box.
        font.setRendererA(buildOs2Box(font.isOpenType()));
        font.setBaseline(os2Table.isBaseline());
        // rendererC takes rendererB only when the OS/2 baseline flag is set and the font is not
        // CFF; otherwise it takes rendererA.
        font.setRendererC(os2Table.isBaseline() && !font.isOpenType()
                ? font.getRendererB() : font.getRendererA());
        // Converts the caret slope to degrees as -atan2(run, rise); run 1 and rise 4 give about
        // -14.04, and an upright caret (run 0, rise 1) gives zero.
        font.setScale((float) (180.0 * -Math.atan2(
                hheaTable.caretSlopeRun,
                hheaTable.caretSlopeRise) / Math.PI));
        font.setMinWidth(os2Table.minWidth);
        font.setMaxWidth(os2Table.maxWidth);

        font.setStyle(computeStyleFlags());

        font.setStrikeoutPos(os2Table.strikeoutPos);
        font.setStrikeoutThickness(os2Table.strikeoutThickness);

        // setFixed must come before buildRenderingRules, which reads isFixed.
        font.setFixed(cmapTable.getFlags()
                | os2Table.panose.getProportion());

        // Glyph count is masked to unsigned; vmtxTable may be null here.
        font.setCharMap(cmapTable.build(
                hmtxTable,
                vmtxTable,
                maxpTable.numGlyphs & 0xFFFF));

        // Rendering rules are set first, then hinting flags are applied to the same char map.
        font.getCharMap().setRules(buildRenderingRules(font));
        applyHintingFlags(font.getCharMap());
        font.setStyleSheet(os2Table.subscript);
        font.setEnabled(os2Table.subscript.isEnabled());

        // hasUnicodeCmap reads isEnabled and the char map, so setEnabled and setCharMap must come
        // first.
        font.setLocked(hasUnicodeCmap(font));
        // True only when fsType bit 0x04 is set and 0x08 is clear: fsType 0x0004 gives true, and
        // 0x000C gives false.
        font.setSubset((os2Table.fsType & 0xFFFF & 0x04) != 0
                && (os2Table.fsType & 0xFFFF & 0x08) == 0);

        // prepare is called on the kern data, but its result is not stored on the font.
        kernTable.prepare();
        // weightClass is compared unsigned, so 600 gives true and 700 gives false.
        font.setVisible((os2Table.weightClass & 0xFFFF) <= 600);
        font.setOffsetX(postTable.offsetX);
        font.setOffsetY(postTable.offsetY);

        return font;
    }

    /**
     * Policies are tested in the order A, B, C, and at most one is applied.
     */
    private void applyHintingFlags(CharMap charMap) {
        if (os2Table.isPolicyA()) {
            HintingPolicy.applyA(charMap);
        } else if (os2Table.isPolicyB()) {
            HintingPolicy.applyB(charMap);
        } else if (os2Table.isPolicyC()) {
            HintingPolicy.applyC(charMap);
        }
    }

    /**
     * True when any of the three policies applies, which is exactly when applyHintingFlags changes
     * the char map.
     */
    private boolean hasHinting() {
        if (os2Table.isPolicyC() || os2Table.isPolicyA() || os2Table.isPolicyB()) {
            return true;
        }

        return false;
    }

    private ArrayList<LayoutEntityList> buildRenderingRules(FontInfo font)
            throws Exception {
        ArrayList<LayoutEntityList> rules;
        rules = new ArrayList<LayoutEntityList>();

        // The two encodings are added only for fixed fonts with no hinting policy.
        if (font.isFixed() && !hasHinting()) {
            Checks.addItem(rules, new SymbolEncoding());
            Checks.addItem(rules, new StandardEncoding());
        }

        // The space character map is always added.
        Checks.addItem(rules, new SpaceCharacterMap());

        // SymbolCharset is added only for non-exempt fonts when OsInfo reports Windows and not
        // Mac.
        if (!FontPolicy.isExempt(font)) {
            if (OsInfo.isWindows() && !OsInfo.isMac()) {
                Checks.addItem(rules, new SymbolCharset());
            }
        }//end if

        return rules;
    }

    /**
     * With winAscent 900, winDescent 200 and typoLineGap 100, the renderer gets 900, -200 and 800.
     */
    private GlyphRenderer buildHheaBox() {
        return new GlyphRenderer(
                os2Table.winAscent,
                -os2Table.winDescent,
                os2Table.winAscent - os2Table.winDescent
                        + os2Table.typoLineGap);
    }

    /**
     * Uses the typo ascender and descender, then widens the height by however much the hhea line
     * gap exceeds the gap already implied by the typo metrics.
     */
    private GlyphRenderer buildOs2Box(boolean embedded) {
        int ypos;
        int ysize;
        int shrinkage;
        ypos = os2Table.typoAscender;
        ysize = os2Table.typoDescender;

        {
            int requiredMinLineGap;
            int currentLineGap;
            requiredMinLineGap = hheaTable.lineGap;
            // This is the typo span minus the hhea span; typoAscender 800, typoDescender -200,
            // hhea ascender 900 and descender -300 give 600 - 1200 = -600.
            currentLineGap
                    = os2Table.typoAscender + os2Table.typoDescender
                    - (hheaTable.ascender - hheaTable.descender);
            // Continuing the example, a hhea lineGap of 100 gives max(0, 100 + 600) = 700; a
            // negative requirement is clamped to zero.
            shrinkage = Math.max(0, requiredMinLineGap - currentLineGap);
        }


        // For CFF fonts (embedded true) the shrinkage is dropped, so the example height falls from
        // 1300 to 600.
        if (embedded) {
            shrinkage = 0;
        }//end if

        // The height is typoAscender + typoDescender + shrinkage: 800 - 200 + 700 = 1300 in the
        // example.
        return new GlyphRenderer(
                os2Table.typoAscender,
                os2Table.typoDescender,
                ypos + ysize + shrinkage);
    }

    /**
     * Requires headTable, os2Table and nameTable for the same face to be loaded first.
     */
    private int computeStyleFlags() {
        int style;
        // An fsSelection of zero makes head's style the base, and any other value makes OS/2's
        // style the base.
        style = os2Table.fsSelection == 0
                ? headTable.getStyle() : os2Table.getStyle();

        {
            String styleName;
            boolean containsBold;
            styleName = nameTable.getStyleName();
            // Style-name words can only add bits, never clear them: a zero base with style name
            // "Bold Italic" gives 0x03.
            containsBold = StringUtil.containsIgnoreCase(
                    styleName,
                    "Bold",
                    true);

            if (containsBold) {
                style |= 0x01;
            }

            if (StringUtil.containsIgnoreCase(styleName, "Italic", true)) {
                style |= 0x02;
            }

            return style;
        }
    }

    /**
     * Unlike the other lookups, a missing record here throws IllegalStateException naming the tag.
     */
    private TableRecord readGlyphTable(String id)
            throws Exception {
        TableRecord record;
        record = (TableRecord) fontReader.getTables().getTableRecord(id);
        if (record == null) {
            throw new IllegalStateException(
                    MessageFormatter.format(
                            "Cannot find table '{0}' in the font file.",
                            id));
        }
        return record;
    }

    /**
     * Writes a fixed-layout block, not an sfnt name table; it reads os2Table, nameTable and
     * headTable, so a parse on this instance must come first, as toFontBytes ensures.
     */
    private void writeNameTable(TableWriter writer, FontInfo info)
            throws Exception {
        String uniqueName;
        byte[] uniqueBytes;
        byte[] styleBytes;
        byte[] familyBytes;
        byte[] fullBytes;
        // The PostScript name gets a trailing NUL before encoding; the style, family and full name
        // strings are encoded below.
        uniqueName = MessageFormatter.format("{0}{1}", info.getPostScriptName(), '\0');
        uniqueBytes = TextEncoding.getInstance().encode(uniqueName);
        // The style string uses os2Table.getStyle() only, without the style-name words that
        // computeStyleFlags adds.
        styleBytes = styleNameBytes(os2Table.getStyle());
        familyBytes = TextEncoding.getInstance().encode(nameTable.getFamilyName());
        fullBytes = TextEncoding.getInstance().encode(info.getFullFontName());

        // These four ints hold fixed values here; toFontBytes later overwrites all four with
        // sizes, a constant and flags.
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0x00010000);
        writer.writeInt(0);
        // This byte is 1 when fsSelection bit 0x01 is set and 0 otherwise.
        writer.writeBytes(os2Table.vendor.getValues());
        writer.writeByte(os2Table.panose.getFamilyType());
        writer.writeByte((byte) ((os2Table.fsSelection & 0xFFFF & 0x01) != 0 ? 1 : 0));
        writer.writeInt(os2Table.weightClass & 0xFFFF);
        writer.writeShort(os2Table.fsType);
        // Each string below is written as a zero short, a short byte length, and then the bytes.
        writer.writeShort((short) 0x504C);
        writer.writeInt(os2Table.subscript.getXSize());
        writer.writeInt(os2Table.subscript.getYSize());
        writer.writeInt(os2Table.subscript.getXOffset());
        writer.writeInt(os2Table.subscript.getYOffset());
        writer.writeInt(os2Table.panose.getXSize());
        writer.writeInt(os2Table.panose.getYSize());
        writer.writeInt(headTable.fontRevision);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0);

        // Unique name first, then style, family and full name; readers of this block depend on
        // this order.
        writer.writeShort((short) 0);
        writer.writeShort((short) uniqueBytes.length);
        writer.writeBytes(uniqueBytes);

        writer.writeShort((short) 0);
        writer.writeShort((short) styleBytes.length);
        writer.writeBytes(styleBytes);

        writer.writeShort((short) 0);
        writer.writeShort((short) familyBytes.length);
        writer.writeBytes(familyBytes);

        writer.writeShort((short) 0);
        writer.writeShort((short) fullBytes.length);
        writer.writeBytes(fullBytes);
    }

    /**
     * Appends the data block, with the same zero-short-and-length prefix, after the string block.
     */
    private void writeFontHeader(TableWriter writer, FontInfo info, byte[] data)
            throws Exception {
        writeNameTable(writer, info);

        // In toFontBytes data is empty, so this writes two zero shorts and no bytes.
        writer.writeShort((short) 0);
        writer.writeShort((short) data.length);
        writer.writeBytes(data);
    }

    /**
     * Returns the stream position after the trailer, which is the header length when writing began
     * at offset 0.
     */
    private int writeFontFile(TableWriter writer, FontInfo info, byte[] data)
            throws Exception {
        writeFontHeader(writer, info, data);

        {
            int crc;

            // The checksum covers only data; for the empty array used by toFontBytes it is
            // 0x50475342.
            crc = computeChecksum(data);
            writer.writeInt(crc);
            writer.writeInt(1252);
            writer.writeShort((short) 0);
            writer.writeShort((short) 0);
            writer.writeInt(0);
            writer.writeInt(0);



            // The position is narrowed to int for the caller.
            return (int) writer.getStream().getPosition();
        }
    }


    //++
    // Style-name helpers
    //--

    private static byte[] styleNameBytes(int style) {
        // Both bits are checked first, so 0x03 produces "BoldItalic" rather than "Italic".
        if ((style & 0x02) != 0 && (style & 0x01) != 0) {
            return TextEncoding.getInstance().encode("BoldItalic\0");
        }

        if ((style & 0x02) != 0) {
            return TextEncoding.getInstance().encode("Italic\0");
        }

        if ((style & 0x01) != 0) {
            return TextEncoding.getInstance().encode("Bold\0");
        }

        return TextEncoding.getInstance().encode("Regular\0");
    }

    /**
     * Sums the unsigned byte values with int wraparound, then XORs the result with 0x50475342.
     */
    private static int computeChecksum(byte[] data) {
        int crc32;
        crc32 = 0;
        {
            int i;
            for (i = 0; i < data.length; i++) {
                byte b;
                b = data[i];
                // Masking with 0xFF adds bytes as 0–255, so {0xFF, 0x01} sums to 256 (0x100).
                crc32 += b & 0xFF;
            }

            // The example gives 0x100 ^ 0x50475342 = 0x50475242; the long mask and cast do not
            // change the bits.
            crc32 = (int) ((crc32 & 0xFFFFFFFFL) ^ 0x50475342L);

            return crc32;
        }
    }

    /// <summary>
    /// Merges multiple FontInfo objects into a single font by combining their glyph sets and
    /// using the other tables from the first font.
    /// </summary>
    public static FontInfo mergeFonts(ArrayList<FontInfo> fonts) {
        // A null list fails inside the try, and the resulting exception is rethrown wrapped in a
        // RuntimeException.
        try {
            // An empty list gives null, and a single font is returned as the same instance,
            // unchanged.
            if (fonts.size() == 0) {
                return null;
            } else if (fonts.size() == 1) {
                return fonts.get(0);
            }

            FloatArrayMap glyphs;
            GlyphBuilder builder;
            ByteStore newFont;
            DataStream inStm;
            int maxGlyphs;
            HeadTable head;
            newFont = new TableBuilder();
            // The first font supplies every table except glyf, loca and head; head is kept to be
            // rewritten after the glyphs are rebuilt.
            inStm = fonts.get(0).getSource().openStream();

            try {
                SfntReader reader;
                reader = new SfntReader(inStm);
                reader.validate();
                newFont.setCapacity(reader.getOffsetTable().numTables);

                MaxpTable maxp;
                reader.seekTable("maxp");
                maxp = new MaxpTable(reader.getReader());
                // The first font's glyph count, masked unsigned, fixes how many glyph slots the
                // merged font has.
                maxGlyphs = maxp.numGlyphs & 0xFFFF;

                reader.seekTable("head");
                head = HeadTable.parse(reader.getReader());

                // Tables are copied byte-for-byte in directory-record order.
                for (TableRecord record : reader.getTables().getRecords()) {
                    if (!"glyf".equals(record.tag) && !"loca".equals(record.tag) && !"head".equals(record.tag)) {
                        newFont.storeBytes(record.tag, reader.readTable(record.tag));
                    }
                }

            } finally {
                if (inStm != null) {
                    inStm.close();
                }
            }

            glyphs = new FloatArrayMap<>(maxGlyphs);

            // Fonts are read in list order, the first included, so a later font's non-empty glyph
            // replaces an earlier one at the same index.
            for (FontInfo src : fonts) {
                inStm = src.getSource().openStream();

                try {
                    SfntReader reader;
                    reader = new SfntReader(inStm);
                    reader.validate();
                    GlyphReader g;
                    g = readGlyphData(reader);

                    for (int i = 0; i < g.getGlyphCount(); i++) {
                        // Empty glyphs never overwrite: if font A has glyph 5 and font B's glyph 5
                        // is empty, A's outline stays.
                        if (g.getGlyphLength(i) > 0) {
                            glyphs.set(i, g.getGlyph(i));
                        }
                    }

                } finally {
                    if (inStm != null) {
                        inStm.close();
                    }
                }
            }

            builder = new GlyphBuilder();

            // Only indexes below maxGlyphs are emitted, so glyphs beyond the first font's count
            // are dropped, and gaps get empty entries to keep glyph ids aligned.
            for (int i = 0; i < maxGlyphs; i++) {
                if (!glyphs.contains(i)) {
                    builder.addGlyph(new byte[0]);
                } else {
                    builder.addGlyph((byte[]) glyphs.get(i));
                }
            }

            // After building and finalising loca, the chosen loca format is copied into head so
            // head matches the new offsets.
            builder.build();
            builder.getHeadTable().finalizeLoca();
            builder.finishGlyphs();
            // Copying the format from the builder keeps head consistent with the loca table
            // written below.
            head.setLocFormat(
                    builder.getHeadTable().getLocFormat());

            newFont.storeBytes("head", head.toByteArray());
            newFont.storeBytes("glyf",
                    builder.getGlyfTable().toByteArray());
            newFont.storeBytes("loca",
                    builder.getLocaTable().toByteArray());
            // release runs after glyf and loca have been serialised into newFont.
            builder.release();

            // The merged bytes are reparsed by a new instance, with a null face name, so this
            // instance's fields are not used.
            return new FontSubsetter().loadFontFromBytes(newFont.loadBytes(), null);
        } catch (Exception e) {
            // Checked failures come back as RuntimeException, since this method declares none.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a glyph reader from head's loca format and the loca and glyf records, without the
     * missing-table check readGlyphTable performs.
     */
    private static GlyphReader readGlyphData(SfntReader reader)
            throws Exception {
        {
            reader.seekTable("head");
            HeadTable headTable;
            headTable = HeadTable.parse(reader.getReader());

            {
                TableRecord locRange;
                TableRecord glyfRange;
                locRange = (TableRecord) reader.getTables().getTableRecord("loca");
                glyfRange = (TableRecord) reader.getTables().getTableRecord("glyf");

                return new GlyphReader(
                        reader.getReader(),
                        locRange,
                        glyfRange,
                        headTable.getLocFormat());
            }
        }
    }

    /// <summary>
    /// True when the font is enabled and its glyph for U+3002 is lower than the font size.
    /// </summary>
    private static boolean hasUnicodeCmap(FontInfo font) {
        // The result is stored through setLocked; a disabled font, or one with no glyph for
        // U+3002, gives false, and a glyph height of 800 with a font size of 1000 gives true.
        if (font.isEnabled()) {
            GlyphEntry glyph;
            glyph = font.getCharMap().getGlyph(0x3002);

            if (glyph != null && glyph.getHeight() < font.getSize()) {
                return true;
            }
            return false;
        }
        return false;
    }
}//end class
