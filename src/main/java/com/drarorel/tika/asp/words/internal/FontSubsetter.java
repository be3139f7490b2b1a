/*
 * Parses a TrueType or CFF-outline font, either standalone or one face of a collection, into a
 * FontFile model, and rebuilds font data by copying, subsetting, merging or wrapping its tables.
 * Each entry point opens the source stream and stores a new FontReader in the fontReader field. It
 * then calls selectFace to position on the right face and load its table directory, and the read
 * helpers seek tables by tag on that reader. The stream is closed in a finally block. Parsed
 * tables live in instance fields that parseFont fills in order and readFontModel then combines, so
 * calls on one instance overwrite shared state and must not overlap. Subset paths add rebuilt
 * glyph tables plus copied head, name, OS/2 and hinting tables to a Storage, which writes the
 * output.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * TrueType/OpenType 字体解析与子集化工具。
 *
 * <p>解析 TTF/TTC 字体文件中的各个表并构建 {@link FontFile} 模型，
 * 也可根据使用的字形生成缩减后的字体数据。
 *
 * <p>支持两种字形表格式：
 * <ul>
 *   <li>glyf 格式（TrueType）：通过 {@link GlyfCompiler} 处理</li>
 *   <li>CFF 格式（OpenType）：通过 {@link CffTable} 处理</li>
 * </ul>
 */
public final class FontSubsetter {
    /** 字体文件读取器，封装字体数据流。 */
    private FontReader fontReader;

    /** {@code head} 表（字体头信息，包括 unitsPerEm、索引格式等）。 */
    private HeadTable headTable;
    /** {@code hhea} 表（水平布局头部信息）。 */
    private HheaTable hheaTable;
    /** {@code vhea} 表（垂直布局头部信息）。 */
    private VerticalHeaderTable vheaTable;
    /** {@code maxp} 表（最大值信息，存储总字形数量）。 */
    private MaxpTable maxpTable;
    /** {@code name} 表（名称表，存储字体名称信息）。 */
    private NameTable nameTable;
    /** {@code OS/2} 表（字体特性表）。 */
    private Os2Table os2Table;
    /** {@code hmtx} 表（水平字形度量表）。 */
    private HmtxTable hmtxTable;
    /** {@code vmtx} 表（垂直字形度量表）。 */
    private VmtxTable vmtxTable;
    /** {@code cmap} 表（字符到字形映射表）。 */
    private CmapTable cmapTable;
    /** {@code post} 表（PostScript 信息表）。 */
    private PostTable postTable;
    /** {@code kern} 表（字距调整表）。 */
    private KernTable kernTable;

    /** 标记当前字体是否来自 TTC（TrueType Collection）文件。 */
    private boolean isTtc;
    /** TTC 文件中该字体的索引，普通 TTF 文件默认为 0。 */
    private int fontIndex;

    /**
     * 从字体数据源创建 {@link FontFile} 模型对象。
     * 解析完成后自动关闭输入流。
     *
     * @param source      字体数据源
     * @param familyName  字体族名称，用于匹配 TTC 中的具体字体
     * @return 解析完毕的 {@link FontFile} 对象
     */
    public final FontFile readFont(FontFile2 source, String familyName) throws Exception {
        // Each call opens its own stream from the source; the finally block closes it even when
        // parsing throws.
        InputSource stream = source.openStream();
        try {
            FontFile font = parseFont(stream, familyName);
            // Linking the model back to its source lets writeFontTo, the subset methods and
            // computeGlyphs reopen the same data later through font.getSource().
            font.setSource(source);
            return font;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * 从字体字节数组创建 {@link FontFile} 模型对象。
     *
     * @param data       字体文件的字节数组
     * @param familyName 字体族名称，用于匹配 TTC 中的具体字体
     * @return 解析完毕的 {@link FontFile} 对象
     */
    public final FontFile readFont(byte[] data, String familyName) throws Exception {
        // Wraps the bytes so they take the same stream path as any other source; mergeFonts
        // reparses its merged output through here with a null family name.
        return readFont(new ByteArraySource(data), familyName);
    }

    /**
     * 将原始字体字节封装为带有嵌入头部的字节数组。
     * 头部先写入，随后回到开头补写总长度、数据长度、版本和标志，最后追加字体数据。
     *
     * @param data     原始字体字节数据
     * @param fontName 字体名称
     * @param flag     为 {@code true} 时在标志字段中置位 0x1
     * @return 带有头部的字体字节数组；处理后的数据为空时返回 {@code null}
     */
    public final byte[] writeFontBytes(byte[] data, String fontName, boolean flag) throws Exception {
        ByteBuffer2 sink = new ByteBuffer2();
        try {
            byte[] payload;
            int flags;

            // Input under 4 MiB (4,194,304 bytes) is compressed (flag 4, TTEMBED_TTCOMPRESSED) the
            // way FontEntry.decompress reads it back.
            // Larger input is copied first, so xorFontData changes the copy and not the caller's
            // array, and it gets flag 0x10000000 (XOR-encrypted data).
            if (data.length < 4 * 1024 * 1024) {
                payload = NodeUtils.compress(data, 0);
                flags = 4;
            } else {
                payload = new byte[data.length];
                System.arraycopy(data, 0, payload, 0, data.length);
                NodeUtils.xorFontData(payload);
                flags = 0x10000000;
            }

            // Neither branch gives null; the check guards the header against a missing payload.
            if (payload == null) {
                return null;
            }

            // The caller's flag only adds bit 0x01 on top of the format flag, e.g. compressed
            // input with flag true gives 4 | 1 = 5.
            if (flag) {
                flags |= 0x01;
            }

            LittleEndianWriter h = new LittleEndianWriter(sink);
            // Reparsing the original, uncompressed bytes fills this instance's head, name and OS/2
            // fields, which writeFontHeader reads, so the parse must run before the header is
            // written; argument evaluation guarantees that. The empty array makes the trailing
            // length-prefixed block zero bytes long, and the returned value is the header size.
            int headerSize = writeFontFile(h, readFont(data, fontName), new byte[0]);
            long dataStart = h.getBaseStream().position();

            // The header starts with four placeholder ints written by writeFontHeader; seeking to
            // 0 overwrites exactly those 16 bytes once the payload size is known.
            h.getBaseStream().setPosition(0L);
            // The header size is masked as unsigned before adding, e.g. a 300-byte header and a
            // 1000-byte payload store 1300.
            h.writeInt((int) ((headerSize & 0xffffffffL) + payload.length));
            h.writeInt(payload.length);
            h.writeInt(0x20002);
            h.writeInt(flags);

            // Returning to the end of the header makes the payload follow it instead of
            // overwriting header fields.
            h.getBaseStream().setPosition(dataStart);
            h.writeBytes(payload);

            return sink.toByteArray();
        } finally {
            // toByteArray has already taken the contents, so closing the sink here never loses
            // output.
            sink.close();
        }
    }

    /**
     * 解析字体文件的所有必需表，构建 {@link FontFile} 模型对象。
     *
     * <p>解析顺序：确定字体索引 → head（字体头）→ name（名称）→ OS/2（特性）→
     * hhea（水平布局）→ vhea（垂直布局）→ maxp（最大值）→ hmtx（水平度量）→
     * vmtx（垂直度量）→ cmap（字符映射）→ post（PostScript 信息）→ kern（字距调整）。
     *
     * @param stream     字体文件流
     * @param familyName 目标字体族名称（用于在 TTC 中匹配）
     * @return 构建好的 {@link FontFile} 对象
     */
    private FontFile parseFont(InputSource stream, String familyName) throws Exception {
        // A new reader per parse means no table positions carry over from an earlier call on this
        // instance.
        fontReader = new FontReader(stream);

        // Face selection must come first: it seeks to the chosen face and loads the table
        // directory that every later seekTable relies on.
        selectFace(familyName);

        // Order matters below: hhea and maxp supply the counts hmtx needs, and vhea decides
        // whether vmtx is read at all.
        headTable = readHead();
        readName();
        os2Table = readOs2();
        hheaTable = readHhea();
        vheaTable = readVhea();
        maxpTable = readMaxp();
        hmtxTable = readHmtx(hheaTable.numberOfHMetrics, maxpTable.numGlyphs);
        // Reset so a vmtx table from an earlier parse on this instance cannot remain when the
        // current font has no vhea.
        vmtxTable = null;
        if (vheaTable != null) {
            vmtxTable = readVmtx(vheaTable.numberOfVMetrics, maxpTable.numGlyphs);
        }
        cmapTable = readCmap();
        postTable = readPost();
        // readKern stores an empty table when the font has none, so readFontModel can call
        // kernTable.finish without a null check.
        readKern();

        // readFontModel reads the fields set above, so it is only valid as the last step.
        return readFontModel();
    }

    /**
     * 选择字体面。
     *
     * <p>对于 TTC 文件，选择名称表中包含目标字体族名称的字体面；
     * 随后检查所选字体面是否包含 glyf/loca 表或 CFF 表。
     *
     * @param familyName 目标字体族名称
     */
    private void selectFace(String familyName) throws Exception {
        // Reset per call because the same instance may have parsed a collection before.
        isTtc = false;
        fontIndex = 0;

        // The collection header is read from the current stream position, which for a freshly
        // opened stream is the start of the file.
        TtcHeader header = new TtcHeader(fontReader.getReader());
        if (header.isTtc()) {
            isTtc = true;
            fontIndex = findTtcIndex(header, familyName);
            // The face offset is masked as unsigned, so an offset like 0x80000000 becomes
            // 2147483648 instead of a negative seek.
            if (!isValidFontAt(header.getOffsets()[fontIndex] & 0xFFFFFFFFL)) {
                throw new IllegalStateException("The TTC font is invalid.");
            }
            return;
        }

        // A plain font has its table directory at offset 0; failing the glyph-table check there
        // rejects the file.
        if (!isValidFontAt(0L)) {
            throw new IllegalStateException("The file is not recognized as a TTF or TTC font.");
        }
    }

    /**
     * 在 TTC 文件中查找与目标字体族名称匹配的字体索引。
     *
     * @param header     TTC 头部信息
     * @param familyName 目标字体族名称
     * @return 匹配的字体在 TTC 中的索引
     * @throws IllegalStateException 未找到匹配的字体
     */
    private int findTtcIndex(TtcHeader header, String familyName) throws Exception {
        // Faces are tried in order and the first one whose name table matches wins; later matching
        // faces are never considered.
        for (int i = 0; i < header.getCount(); i++) {
            header.select(i);
            if (matchesFamilyName(familyName)) {
                return i;
            }
        }
        // Falling out of the loop means no face matched, reported with the same message as an
        // invalid face.
        throw new IllegalStateException("The TTC font is invalid.");
    }

    /**
     * 检查当前字体面的名称表是否包含目标字体族名称。
     *
     * @param familyName 目标字体族名称
     * @return {@code true} 表示匹配成功
     */
    private boolean matchesFamilyName(String familyName) throws Exception {
        // Each candidate face is validated and its name table parsed; this overwrites the
        // nameTable field, which parseFont later re-reads through readName.
        fontReader.validate();
        fontReader.seekTable("name");
        nameTable = NameTable.parse(fontReader.getReader());

        for (String str : nameTable.getFamilyNames()) {
            // One matching family name from the face is enough to accept it.
            if (StringUtil2.startsWith(familyName, str)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 检查指定偏移处的字体面是否为有效字体
     * （包含 glyf+loca 格式或 CFF 格式的字形表）。
     *
     * @param offset 字体数据在文件中的字节偏移
     * @return {@code true} 表示字体有效
     */
    private boolean isValidFontAt(long offset) throws Exception {
        // Positions the stream at the face start so readTables parses that face's table directory;
        // a failed parse counts as invalid rather than throwing here.
        fontReader.getStream().seek(offset);
        if (!fontReader.readTables()) {
            return false;
        }
        // TrueType outlines need both glyf and loca; a font with only one of them falls through to
        // the CFF check.
        if (fontReader.getTables().containsKey("glyf") && fontReader.getTables().containsKey("loca")) {
            return true;
        }
        // The tag has a trailing space because table tags are always four characters.
        if (fontReader.getTables().containsKey("CFF ")) {
            return true;
        }
        return false;
    }

    /**
     * 收集字体文件中所有可用字体的信息，填充到 {@link FontInfo} 列表中。
     * 如果文件是 TTC 格式则收集所有字体面的信息；出错时静默忽略。
     *
     * @param out    输出字体信息列表
     * @param source 字体数据源
     * @param origin 字体来源
     */
    public final void collectFonts(ArrayList<FontInfo> out, FontFile2 source, FontSource origin) {
        // Every exception is swallowed, so a broken file adds nothing; for a collection, records
        // added for faces before the failure stay in the list.
        try {
            InputSource stream = source.openStream();
            try {
                fontReader = new FontReader(stream);
                TtcHeader header = new TtcHeader(fontReader.getReader());
                if (header.isTtc()) {
                    collectTtcFonts(header, out, source, origin.getPriorityInternal());
                } else if (isValidFontAt(0L)) {
                    // A plain file yields one record with isUnderlying false; files failing the
                    // glyph-table check add nothing.
                    out.add(readFontRecord(source, false, origin.getPriorityInternal()));
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * 读取当前字体面的信息并封装为 {@link FontInfo} 记录。
     *
     * @param source          字体数据源
     * @param isUnderlying    是否来自 TTC 文件
     * @param priorityBoost   优先级
     * @return 构建好的 {@link FontInfo} 对象
     */
    private FontInfo readFontRecord(FontFile2 source, boolean isUnderlying, int priorityBoost) throws Exception {
        // Only head, name and OS/2 are read, which is all the record and computeStyleFlags need;
        // computeStyleFlags reads these fields, so they must be set first.
        headTable = readHead();
        readName();
        os2Table = readOs2();

        // True only for fonts whose outlines are in a CFF table.
        boolean hasGlyphPoints = fontReader.getTables().containsKey("CFF ");
        int styleFlags = computeStyleFlags();
        String fullFontName = nameTable.getFullFontName();
        String familyName = nameTable.getFamilyName();

        // Used as a set: each name is put as its own key, so a name listed twice in the name table
        // appears once in the record.
        OrderedMap familyNames = new OrderedMap(false);
        for (String str : nameTable.getFamilyNames()) {
            familyNames.put(str, str);
        }

        OrderedMap styleNames = new OrderedMap(false);
        for (String str : nameTable.getStyleNames()) {
            styleNames.put(str, str);
        }

        return new FontInfo(
                source,
                fullFontName,
                familyName,
                familyNames.keys(),
                styleNames.keys(),
                styleFlags,
                isUnderlying,
                hasGlyphPoints,
                priorityBoost,
                nameTable.getPostScriptName(),
                os2Table.panose,
                os2Table.metrics,
                os2Table.codePages
        );
    }

    /**
     * 从 TTC 文件收集所有字体面的信息。
     *
     * @param header        TTC 头部信息
     * @param out           输出字体信息列表
     * @param source        字体数据源
     * @param priorityBoost 优先级
     */
    private void collectTtcFonts(TtcHeader header, ArrayList<FontInfo> out, FontFile2 source, int priorityBoost) throws Exception {
        // Builds one record per face, all flagged as coming from a collection and sharing the same
        // priority.
        for (int i = 0; i < header.getCount(); i++) {
            header.select(i);
            // The face is validated after selecting it, as in matchesFamilyName, before its tables
            // are read.
            fontReader.validate();
            out.add(readFontRecord(source, true, priorityBoost));
        }
    }

    /**
     * 将原始字体文件解析并重新写入到指定的输出流中。
     * 通过复用原始字体的所有表，生成一份完整的字体副本。
     *
     * @param font      {@link FontFile} 模型对象
     * @param dstStream 输出流
     */
    final void writeFontTo(FontFile font, InputSource dstStream) throws Exception {
        // Checked before any stream is opened, so a null model fails fast with the parameter name.
        if (font == null) {
            throw new NullPointerException("font");
        }

        InputSource stream = font.getSource().openStream();
        try {
            fontReader = new FontReader(stream);
            // The stored full font name serves as the family name to match when the source is a
            // collection.
            selectFace(font.getFullFontName());

            // The builder takes the original header version, so the copy keeps the same sfnt
            // version.
            FontBuilder builder = new FontBuilder(fontReader.getHeader().version);
            // Every table in the selected face's directory is copied byte for byte; nothing is
            // rebuilt.
            for (String tag : fontReader.getTables().keys()) {
                builder.add(tag, fontReader.readTable(tag));
            }
            builder.writeTo(dstStream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * 根据使用的字形集合创建字体子集（glyf 格式）。
     * 将缩减后的字形数据、度量表、映射表等写入到输出流中。
     *
     * @param font                 {@link FontFile} 模型对象
     * @param usedGlyphs           使用的字形索引映射
     * @param oldToNewGlyphIndexes 旧索引到新索引的映射
     * @param dstStream            输出流
     */
    final void subsetFont(
            FontFile font,
            IntKeyMap<Integer> usedGlyphs,
            IntKeyMap<Integer> oldToNewGlyphIndexes,
            InputSource dstStream) throws Exception {

        // usedGlyphs is not checked here; oldToNewGlyphIndexes is needed for the count check in
        // writeSubsetTables.
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (oldToNewGlyphIndexes == null) {
            throw new NullPointerException("oldToNewGlyphIndexes");
        }
        if (dstStream == null) {
            throw new NullPointerException("dstStream");
        }

        InputSource stream = font.getSource().openStream();
        try {
            fontReader = new FontReader(stream);
            selectFace(font.getFullFontName());

            PostTable post = readPost();
            GlyphMapping[] mappings = GlyphMappings.toMappings(usedGlyphs);

            FontBuilder context = new FontBuilder();
            context.setVersion(fontReader.getHeader().version);

            // Glyph tables are added first, then head, name and OS/2 unchanged, then the hinting
            // tables if present.
            writeSubsetTables(usedGlyphs, oldToNewGlyphIndexes, context);
            writeCommonTables(context, false);
            writeOptionalTables(context);

            context.writeTo(dstStream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * 根据使用的字形集合创建字体子集，输出到给定的 {@link Storage}。
     *
     * @param usedGlyphs           使用的字形索引映射
     * @param oldToNewGlyphIndexes 旧索引到新索引的映射
     * @param dstStream            输出流
     * @param si                   表存储
     * @param shouldCompress       为 {@code true} 时写入清除标志后的 OS/2 表
     */
    final void subsetFontTables(
            FontFile font,
            IntKeyMap<Integer> usedGlyphs,
            IntKeyMap<Integer> oldToNewGlyphIndexes,
            InputSource dstStream,
            Storage si,
            boolean shouldCompress) throws Exception {

        // Same flow as subsetFont, but the caller supplies the Storage and can ask for OS/2 flags
        // to be cleared.
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (oldToNewGlyphIndexes == null) {
            throw new NullPointerException("oldToNewGlyphIndexes");
        }
        if (dstStream == null) {
            throw new NullPointerException("dstStream");
        }

        InputSource stream = font.getSource().openStream();
        try {
            fontReader = new FontReader(stream);
            selectFace(font.getFullFontName());

            si.setVersion(fontReader.getHeader().version);

            writeSubsetTables(usedGlyphs, oldToNewGlyphIndexes, si);
            writeCommonTables(si, shouldCompress);
            writeOptionalTables(si);

            si.writeTo(dstStream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * 写入子集字体的字形相关表（glyf、loca、hmtx、maxp、hhea、cmap、post）。
     * 通过 {@link GlyfCompiler} 完成字形数据的重建。
     */
    private void writeSubsetTables(
            IntKeyMap<Integer> usedGlyphs,
            IntKeyMap<Integer> oldToNewGlyphIndexes,
            Storage si) throws Exception {

        // Fresh table objects are parsed here instead of the instance fields, so changes below
        // never touch a model built earlier.
        HeadTable head = readHead();
        HheaTable hhea = readHhea();
        MaxpTable maxp = readMaxp();
        HmtxTable hmtx = readHmtx(hhea.numberOfHMetrics, maxp.numGlyphs);
        CmapTable cmap = readCmap();
        PostTable post = readPost();

        // The loca format from head tells the compiler whether loca offsets are short or long;
        // requireTable throws if either table is missing.
        GlyfCompiler compiler = new GlyfCompiler(
                fontReader.getReader(),
                requireTable("loca"),
                requireTable("glyf"),
                head.getLocaFormat()
        );
        // The compiled glyph count must equal the number of entries in the index map; e.g. 300
        // compiled glyphs against a 301-entry map throws. The short is read back unsigned for the
        // comparison.
        short count = (short) compiler.computeCount(hmtx, oldToNewGlyphIndexes);
        if ((count & 0xFFFF) != oldToNewGlyphIndexes.getCount()) {
            throw new IllegalStateException("Unexpected used glyphs count!");
        }

        // Setting numberOfHMetrics to the glyph count makes every glyph in the rebuilt hmtx carry
        // its own full metric entry.
        maxp.numGlyphs = count;
        hhea.numberOfHMetrics = count;
        // cmap is remapped with usedGlyphs while post uses the old-to-new map.
        cmap.remap(usedGlyphs);
        post.remap(oldToNewGlyphIndexes);

        si.add("loca", compiler.getLoca());
        si.add("glyf", compiler.getGlyf());
        si.add("hmtx", compiler.getHmtx().toByteArray());
        si.add("maxp", maxp.toByteArray());
        si.add("hhea", hhea.toByteArray());
        si.add("cmap", cmap.toByteArray());
        si.add("post", post.toByteArray());
    }

    /**
     * 从原始字体中复制指定标签的表（如果存在）。
     *
     * @param si  表存储
     * @param tag 表标签
     */
    private void copyTable(Storage si, String tag) throws Exception {
        // Absent tables are skipped silently, unlike requireTable, so optional tables never cause
        // a failure.
        if (fontReader.getTables().containsKey(tag)) {
            si.add(tag, fontReader.readTable(tag));
        }
    }

    /**
     * 写入字形数据子集，其余度量与映射表从原始字体复制。
     *
     * @param font           {@link FontFile} 模型对象
     * @param usedGlyphs     使用的字形索引映射
     * @param dstStream      输出流
     * @param si             表存储
     * @param shouldCompress 为 {@code true} 时写入清除标志后的 OS/2 表
     */
    final void writeGlyphSubset(FontFile font, IntKeyMap<Integer> usedGlyphs, InputSource dstStream, Storage si, boolean shouldCompress) throws Exception {
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (dstStream == null) {
            throw new NullPointerException("dstStream");
        }

        InputSource stream = font.getSource().openStream();
        try {
            fontReader = new FontReader(stream);
            selectFace(font.getFullFontName());

            si.setVersion(fontReader.getHeader().version);

            // Only glyf and loca are rebuilt; no old-to-new map is taken, and the metric and
            // mapping tables are copied unchanged.
            writeGlyfTables(usedGlyphs, si);
            writeCommonTables(si, shouldCompress);
            writeOptionalTables(si);

            si.writeTo(dstStream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * @see #writeGlyphSubset(FontFile, IntKeyMap, InputSource, Storage, boolean)
     */
    private void writeGlyfTables(IntKeyMap<Integer> usedGlyphs, Storage si) throws Exception {
        // A fresh head is parsed for its loca format; the head table itself is copied later by
        // writeCommonTables.
        HeadTable head = readHead();
        GlyfCompiler compiler = new GlyfCompiler(
                fontReader.getReader(),
                requireTable("loca"),
                requireTable("glyf"),
                head.getLocaFormat()
        );
        compiler.remap(usedGlyphs);

        si.add("loca", compiler.getLoca());
        si.add("glyf", compiler.getGlyf());

        // These five tables are copied as they are, so unlike writeSubsetTables nothing here
        // changes glyph numbering in them.
        copyTable(si, "hmtx");
        copyTable(si, "hhea");
        copyTable(si, "maxp");
        copyTable(si, "cmap");
        copyTable(si, "post");
    }

    /**
     * 写入公共表（head、name、OS/2）。
     * 参数为 {@code true} 时 OS/2 表先清除标志再写入。
     */
    private void writeCommonTables(Storage si, boolean shouldCompress) throws Exception {
        // head and name are always copied unchanged; only OS/2 can be rewritten.
        copyTable(si, "head");
        copyTable(si, "name");
        if (shouldCompress) {
            // A fresh OS/2 is parsed so that clearing flags leaves the os2Table field untouched.
            Os2Table os2 = readOs2();
            os2.clearFlags();
            si.add("OS/2", os2.toByteArray());
        } else {
            copyTable(si, "OS/2");
        }
    }

    /**
     * 写入可选的字体指令表（fpgm、prep、cvt）。
     */
    private void writeOptionalTables(Storage si) throws Exception {
        copyTable(si, "fpgm");
        copyTable(si, "prep");
        // The tag has a trailing space to fill four characters; each of the three is added only
        // when present.
        copyTable(si, "cvt ");
    }

    /**
     * 创建 CFF 字体的子集。
     *
     * @param font           {@link FontFile} 模型对象
     * @param usedGlyphs     使用的字形索引映射
     * @param dstStream      输出流
     * @param shouldCompress 为 {@code true} 时只输出 CFF 数据
     * @param si             表存储
     */
    final void writeCffSubset(FontFile font, IntKeyMap<Integer> usedGlyphs, InputSource dstStream, boolean shouldCompress, Storage si) throws Exception {
        if (font == null) {
            throw new NullPointerException("font");
        }
        if (dstStream == null) {
            throw new NullPointerException("dstStream");
        }

        InputSource stream = font.getSource().openStream();
        try {
            fontReader = new FontReader(stream);
            selectFace(font.getFullFontName());

            si.setVersion(fontReader.getHeader().version);

            CffTable cff = buildCff(usedGlyphs);
            // With shouldCompress the output is the remapped CFF data alone, without any sfnt
            // wrapper; si gets its version but is never written.
            if (shouldCompress) {
                cff.writeTo(dstStream);
                return;
            }

            writeCffTables(cff, si);
            // CFF subsets always keep OS/2 unchanged and add no fpgm, prep or cvt tables.
            writeCommonTables(si, false);

            si.writeTo(dstStream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    /**
     * 读取并重映射 CFF 表。
     */
    private CffTable buildCff(IntKeyMap<Integer> usedGlyphs) throws Exception {
        // The CFF table is parsed from the selected face and remapped in place before it is
        // returned.
        CffTable cff = readCff();
        cff.remap(usedGlyphs);
        return cff;
    }

    /**
     * 写入 CFF 字体子集所需的表。
     */
    private void writeCffTables(CffTable cff, Storage si) throws Exception {
        // The tag has a trailing space; the metric and mapping tables after it are copied
        // unchanged.
        si.add("CFF ", cff.getBytes());

        copyTable(si, "hmtx");
        copyTable(si, "hhea");
        copyTable(si, "maxp");
        copyTable(si, "cmap");
        copyTable(si, "post");
    }

    /**
     * 按使用的字形计算各字形的数据。
     */
    final IdMap2<GlyphData> computeGlyphs(FontFile font, IntKeyMap<Integer> usedGlyphs, int totalGlyphs) throws Exception {
        if (font == null) {
            throw new NullPointerException("font");
        }
        // Only usedGlyphs is checked; the message names the parameter differently from the
        // variable.
        if (usedGlyphs == null) {
            throw new NullPointerException("oldToNewGlyphIndexes");
        }

        InputSource stream = font.getSource().openStream();
        try {
            fontReader = new FontReader(stream);
            selectFace(font.getFullFontName());

            HeadTable head = readHead();
            GlyfCompiler compiler = new GlyfCompiler(
                    fontReader.getReader(),
                    requireTable("loca"),
                    requireTable("glyf"),
                    head.getLocaFormat()
            );
            // unitsPerEm is passed unsigned, e.g. a stored 2048 stays 2048.
            return compiler.computeGlyphs(usedGlyphs, totalGlyphs, head.unitsPerEm & 0xFFFF);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
    }

    // --- 表读取辅助方法 ---

    /** 读取 head 表。 */
    private HeadTable readHead() throws Exception {
        fontReader.seekTable("head");
        // Each reader seeks to the table, then the parser reads from the reader at that position.
        return HeadTable.parse(fontReader.getReader());
    }

    /** 读取 hhea 表。 */
    private HheaTable readHhea() throws Exception {
        fontReader.seekTable("hhea");
        return new HheaTable(fontReader.getReader());
    }

    /** 读取 vhea 表（如果存在）。 */
    private VerticalHeaderTable readVhea() throws Exception {
        // Returns null for fonts without vhea, which makes parseFont skip vmtx.
        if (!fontReader.getTables().containsKey("vhea")) {
            return null;
        }
        fontReader.seekTable("vhea");
        return new VerticalHeaderTable(fontReader.getReader());
    }

    /** 读取 maxp 表。 */
    private MaxpTable readMaxp() throws Exception {
        fontReader.seekTable("maxp");
        return new MaxpTable(fontReader.getReader());
    }

    /** 读取 name 表。 */
    private void readName() throws Exception {
        fontReader.seekTable("name");
        // Stores into the nameTable field instead of returning, as readFontModel and
        // computeStyleFlags read it from there.
        nameTable = NameTable.parse(fontReader.getReader());
    }

    /** 读取 OS/2 表。 */
    private Os2Table readOs2() throws Exception {
        fontReader.seekTable("OS/2");
        return new Os2Table(fontReader.getReader());
    }

    /** 读取 hmtx 表。 */
    private HmtxTable readHmtx(short numberOfHMetrics, short numGlyphs) throws Exception {
        fontReader.seekTable("hmtx");
        // Counts are passed unsigned, so a stored (short) 0xFFFF becomes 65535 glyphs, not -1.
        return new HmtxTable(
                fontReader.getReader(),
                numberOfHMetrics & 0xFFFF,
                numGlyphs & 0xFFFF
        );
    }

    /** 读取 vmtx 表（如果存在）。 */
    private VmtxTable readVmtx(short numberOfVMetrics, short numGlyphs) throws Exception {
        // Absent vmtx returns null even when vhea exists; the char map then gets a null vertical
        // table.
        if (!fontReader.getTables().containsKey("vmtx")) {
            return null;
        }
        fontReader.seekTable("vmtx");
        return new VmtxTable(
                fontReader.getReader(),
                numberOfVMetrics & 0xFFFF,
                numGlyphs & 0xFFFF
        );
    }

    /** 读取 cmap 表。 */
    private CmapTable readCmap() throws Exception {
        fontReader.seekTable("cmap");
        return CmapTable.parse(fontReader.getReader());
    }

    /** 读取 kern 表（如果存在），否则使用空表。 */
    private void readKern() throws Exception {
        if (fontReader.getTables().containsKey("kern")) {
            fontReader.seekTable("kern");
            kernTable = KernTable.parse(fontReader.getReader());
            return;
        }
        // An empty table stands in when the font has no kern table, so later code can treat every
        // font alike.
        kernTable = new KernTable();
    }

    /** 读取 post 表。 */
    private PostTable readPost() throws Exception {
        // The table record is fetched before seeking because PostTable needs the table length to
        // know how far to read; the length is masked unsigned.
        TableRecord record = fontReader.getTables().get("post");
        fontReader.seekTable("post");
        return new PostTable(fontReader.getReader(), record.length & 0xFFFFFFFFL);
    }

    /** 读取 CFF 表。 */
    private CffTable readCff() throws Exception {
        fontReader.seekTable("CFF ");
        return CffTable.parse(fontReader.getReader());
    }

    // --- 构建 FontFile 模型 ---

    /**
     * 根据已读取的各表的信息构建完整的 {@link FontFile} 模型对象。
     * 这是字体解析流程的最终步骤。
     */
    private FontFile readFontModel() throws Exception {
        // Relies on every field set by parseFont, including vmtxTable, which may be null.
        FontFile font = new FontFile();
        // The collection flag and face index are stored so later reopen paths can find this face
        // again through selectFace.
        font.setRotated(isTtc);
        font.setFontIndex(fontIndex);

        // CFF fonts are marked OpenType and parse the CFF table again; the CID table is stored
        // only for CID-keyed CFF data.
        if (fontReader.getTables().containsKey("CFF ")) {
            font.setOpenType(true);
            CffTable cff = readCff();
            font.setCidFont(cff.isCidFont());
            if (cff.isCidFont()) {
                font.setCidTable(cff.getCidTable().getFdArray());
            }
        }

        // unitsPerEm is read unsigned, e.g. 2048.
        font.setSize(headTable.unitsPerEm & 0xFFFF);
        font.setBboxLeft(headTable.xMin);
        font.setBboxBottom(headTable.yMin);
        font.setBboxRight(headTable.xMax);
        font.setBboxTop(headTable.yMax);
        font.loadFrom(nameTable);
        font.setStrokePaint(buildAscentBox());
        // The win-metrics box drops the extra line gap for italic fonts; see buildDescentBox.
        font.setFillPaint(buildDescentBox(font.isItalic()));
        font.setKerned(os2Table.isFixedPitch());
        // Only fixed-pitch fonts that are not italic take the typo-metrics box; every other font
        // takes the win-metrics box.
        font.setGlyphMetrics(os2Table.isFixedPitch() && !font.isItalic() ? font.getStrokePaint() : font.getFillPaint());
        // 由 hhea 的光标斜率换算为角度
        font.setScale((float) (-Math.atan2(hheaTable.caretSlopeRun, hheaTable.caretSlopeRise) * 180.0 / Math.PI));
        font.setUnderlinePosition(os2Table.underlinePosition);
        font.setUnderlineThickness(os2Table.underlineThickness);
        font.setSubscriptOffset(os2Table.subscriptYOffset);
        font.setSuperscriptOffset(os2Table.superscriptYOffset);
        font.setDefaultChar(os2Table.defaultChar & 0xFFFF);
        font.setStyleFlags(computeStyleFlags());
        font.setFamilyClass(os2Table.embeddingFlags);
        font.setAverageCharWidth(os2Table.avgCharWidth);
        font.setGlyphCount(maxpTable.numGlyphs & 0xFFFF);
        // The char map needs both metric tables and the unsigned glyph count to resolve widths for
        // each mapped glyph.
        font.setCharMap(cmapTable.map(hmtxTable, vmtxTable, maxpTable.numGlyphs & 0xFFFF));
        font.setHmtx(hmtxTable);

        // Lookup rules are attached only after the char map exists, since they are set on it.
        font.getCharMap().setLookupRules(collectLookupRules(font));

        applyEmbeddingFlags(font.getCharMap());
        font.setFontLookup(os2Table.metrics);
        font.setEastAsianRanges(os2Table.metrics.hasEastAsianRanges());
        // Requires selection bit 0x04 set and bit 0x08 clear, e.g. 0x0004 gives true and 0x000C
        // gives false.
        font.setSubsetted((os2Table.selection & 0xFFFF & 0x04) != 0
                && (os2Table.selection & 0xFFFF & 0x08) == 0);

        kernTable.finish();

        // Weight is read unsigned; e.g. 400 allows synthetic bold and 700 does not.
        font.setSyntheticBoldAllowed((os2Table.weight & 0xFFFF) <= 600);
        font.setPostMax(postTable.maxValue);
        font.setPostMin(postTable.minValue);
        // Runs last because it reads the char map and postMin set above.
        font.setNeedsCjk(needsCjkPunctuationFix(font));

        return font;
    }

    /**
     * 根据 OS/2 表中的标志调整宽度表。
     */
    private void applyEmbeddingFlags(EmbeddingFlags flags) {
        // Checks run in a fixed order and return after the first match, so at most one policy is
        // applied even when several flags are set.
        if (os2Table.isUnrestricted()) {
            HintingPolicy.applyUnrestricted(flags);
            return;
        }
        if (os2Table.isPreviewPrint()) {
            HintingPolicy.applyPreviewPrint(flags);
            return;
        }
        if (os2Table.isEditable()) {
            HintingPolicy.applyEditable(flags);
        }
    }

    /**
     * 判断 OS/2 表中是否设置了上述任一标志。
     */
    private boolean hasHintingTable() {
        // True whenever any of the three policies in applyEmbeddingFlags would apply.
        return os2Table.isEditable() || os2Table.isUnrestricted() || os2Table.isPreviewPrint();
    }

    /**
     * 收集字符查找规则列表。
     */
    private ArrayList<IndexCollector> collectLookupRules(FontFile font) throws Exception {
        ArrayList<IndexCollector> arrayList = new ArrayList<>();
        // Symbolic fonts with none of the three OS/2 flags get two extra maps placed before the
        // always-present space table.
        if (font.isSymbolic() && !hasHintingTable()) {
            NodeUtils.addTo(arrayList, new FullWidthCharMap());
            NodeUtils.addTo(arrayList, new Windows1252Mapping());
        }

        NodeUtils.addTo(arrayList, new UnicodeSpaceTable());

        // SymbolMap is added only when FontConfig.check rejects the font and the platform reports
        // Windows and not Mac.
        if (!FontConfig.check(font) && Platform.isWindows() && !Platform.isMac()) {
            NodeUtils.addTo(arrayList, new SymbolMap());
        }

        return arrayList;
    }

    /** 根据 OS/2 表的 typo 度量构建字体框。 */
    private FontBox buildAscentBox() {
        // For example typoAscender 800, typoDescender -200 and typoLineGap 90 give ascent 800,
        // descent 200 and height 1090.
        return new FontBox(
                os2Table.typoAscender,
                -os2Table.typoDescender,
                os2Table.typoAscender - os2Table.typoDescender + os2Table.typoLineGap
        );
    }

    /** 根据 OS/2 表的 win 度量构建字体框，参数为 {@code true} 时不计 hhea 多出的行距。 */
    private FontBox buildDescentBox(boolean isItalic) {
        // The extra gap is hhea's lineGap minus how far the win span exceeds the hhea span,
        // floored at 0. Example: winAscent 1000, winDescent 300, hhea ascent 900, descent -250,
        // lineGap 200 gives 200 - (1300 - 1150) = 50, so the height is 1350, or 1300 for italic.
        int max = Math.max(0,
                hheaTable.lineGap - (os2Table.winDescent + os2Table.winAscent - (hheaTable.ascent - hheaTable.descent)));
        if (isItalic) {
            max = 0;
        }

        return new FontBox(
                os2Table.winAscent,
                os2Table.winDescent,
                os2Table.winDescent + os2Table.winAscent + max
        );
    }

    /** 计算样式标志（粗体/斜体）。 */
    private int computeStyleFlags() {
        // A weightClass of 0 switches the source of style bits from OS/2 to head's macStyle.
        int i = os2Table.weightClass == 0 ? headTable.getMacStyle() : os2Table.getMacStyle();
        String str = nameTable.getStyle();
        // Words in the style name can only add bits: 1 for bold, 2 for italic. E.g. base 0 and
        // style "Bold Italic" give 3; nothing here clears a bit.
        if (StringUtil2.containsWord(str, "Bold", true)) {
            i |= 1;
        }
        if (StringUtil2.containsWord(str, "Italic", true)) {
            i |= 2;
        }
        return i;
    }

    /** 获取必需表，如果不存在则抛出异常。 */
    private TableRecord requireTable(String tag) throws Exception {
        // Unlike copyTable, a missing table fails with an exception naming the tag.
        TableRecord record = fontReader.getTables().get(tag);
        if (record == null) {
            throw new IllegalStateException(MessageFormatter.format("Cannot find table '{0}' in the font file.", tag));
        }
        return record;
    }

    // --- 嵌入头部写入辅助方法 ---

    /**
     * 写入嵌入头部的固定字段和名称字符串。
     */
    private void writeFontHeader(LittleEndianWriter h, FontFile font) throws Exception {
        // Only the display name gets an explicit NUL terminator; styleSuffix adds its own, and the
        // PostScript and full names are written without one.
        String familyNameWithNull = MessageFormatter.format("{0}{1}", font.getDisplayName(), '\0');
        byte[] familyBytes = Encodings.getUnicode().getBytes(familyNameWithNull);

        byte[] styleBytes = styleSuffix(os2Table.getMacStyle());
        byte[] postScriptBytes = Encodings.getUnicode().getBytes(nameTable.getPostScriptName());
        byte[] fullNameBytes = Encodings.getUnicode().getBytes(font.getFullFontName());

        // These four ints are placeholders; writeFontBytes seeks back and overwrites them with the
        // lengths, a format value and the flags.
        h.writeInt(0);
        h.writeInt(0);
        h.writeInt(0x10000);
        h.writeInt(0);

        h.writeBytes(os2Table.panose.getValues());
        h.writeByte(os2Table.codePages.getFlagValue());
        // Writes 1 when bit 0 of weightClass is set, otherwise 0.
        h.writeByte((byte) ((os2Table.weightClass & 0xFFFF & 0x01) != 0 ? 1 : 0));

        h.writeInt(os2Table.weight & 0xFFFF);

        h.writeShort(os2Table.selection);
        h.writeShort((short) 0x504C);

        h.writeInt(os2Table.metrics.getRange1());
        h.writeInt(os2Table.metrics.getRange2());
        h.writeInt(os2Table.metrics.getRange3());
        h.writeInt(os2Table.metrics.getRange4());

        h.writeInt(os2Table.codePages.getLow());
        h.writeInt(os2Table.codePages.getHigh());

        h.writeInt(headTable.checksumAdjustment);
        h.writeInt(0);
        h.writeInt(0);
        h.writeInt(0);
        h.writeInt(0);

        // Each string is written as a zero short, a short holding its byte length, then the bytes.
        int i = 0x0000;
        h.writeShort((short) i);
        h.writeShort((short) familyBytes.length);
        h.writeBytes(familyBytes);

        i = 0x0000;
        h.writeShort((short) i);
        h.writeShort((short) styleBytes.length);
        h.writeBytes(styleBytes);

        i = 0x0000;
        h.writeShort((short) i);
        h.writeShort((short) postScriptBytes.length);
        h.writeBytes(postScriptBytes);

        i = 0x0000;
        h.writeShort((short) i);
        h.writeShort((short) fullNameBytes.length);
        h.writeBytes(fullNameBytes);
    }

    /**
     * 写入头部字段后追加一段带长度前缀的字节数据。
     */
    private void writeHeaderWithBytes(LittleEndianWriter h, FontFile font, byte[] bytes) throws Exception {
        writeFontHeader(h, font);
        // The trailing block uses the same zero-short plus length layout as the name strings;
        // writeFontBytes passes an empty array, so its length is 0.
        int i = 0x0000;
        h.writeShort((short) i);
        short s = (short) bytes.length;
        h.writeShort(s);
        h.writeBytes(bytes);
    }

    /**
     * 写入完整的嵌入头部（固定字段 + 数据 + 末尾信息），返回写入后的位置。
     */
    private int writeFontFile(LittleEndianWriter h, FontFile font, byte[] bytes) throws Exception {
        writeHeaderWithBytes(h, font, bytes);

        // The checksum covers only the trailing block; for the empty block from writeFontBytes it
        // is just the fixed XOR constant.
        int checksum = calcChecksum(bytes);
        h.writeInt(checksum);

        // The code page field is always 1252, whatever the font's OS/2 code pages say.
        int codePage = 1252;
        h.writeInt(codePage);

        h.writeShort((short) 0x0000);
        h.writeShort((short) 0x0000);
        h.writeInt(0);
        h.writeInt(0);

        // The returned position is the header's total size, since writing started at position 0.
        return (int) h.getBaseStream().position();
    }

    /**
     * 将字体样式标志映射到样式后缀字符串（如 Bold、Italic、BoldItalic）。
     */
    private static byte[] styleSuffix(int macStyle) {
        // Both bits are tested first, so macStyle 3 gives "BoldItalic" instead of stopping at
        // "Italic".
        if ((macStyle & 0x02) != 0 && (macStyle & 0x01) != 0) {
            return Encodings.getUnicode().getBytes("BoldItalic\0");
        }
        if ((macStyle & 0x02) != 0) {
            return Encodings.getUnicode().getBytes("Italic\0");
        }
        if ((macStyle & 0x01) != 0) {
            return Encodings.getUnicode().getBytes("Bold\0");
        }
        return Encodings.getUnicode().getBytes("Regular\0");
    }

    /** 字节和（按 32 位截断）与固定值异或。 */
    private static int calcChecksum(byte[] data) {
        // Bytes are summed unsigned in a long, e.g. {0x01, 0xFF} sums to 0x100; the low 32 bits
        // are then XORed with the constant.
        long sum = 0L;
        for (int i = 0; i < data.length; i++) {
            sum += (data[i] & 0xFF);
        }
        return (int) ((sum & 0xFFFFFFFFL) ^ 0x50475342L);
    }

    /**
     * 将多个字体文件合并为一个字体文件。
     *
     * <p>除 glyf、loca、head 以外的表取自第一个字体；字形数据按索引从各字体中收集，
     * 后面字体中前进宽度大于 0 的字形覆盖前面的。
     *
     * @param fonts 要合并的字体文件列表
     * @return 合并后的字体文件，如果列表为空返回 null
     */
    public static FontFile mergeFonts(ArrayList<FontFile> fonts) {
        try {
            // An empty list gives null and a single font is returned as the same instance, without
            // any copying.
            if (fonts.size() == 0) {
                return null;
            }
            if (fonts.size() == 1) {
                return fonts.get(0);
            }

            Storage storage = new FontBuilder();

            int numberOfGlyphs;
            HeadTable head;
            InputSource stream = fonts.get(0).getSource().openStream();
            try {
                FontReader reader = new FontReader(stream);
                // The first font is validated at the stream start with no face selection, and it
                // supplies the version, glyph count, head and every other table.
                reader.validate();

                storage.setVersion(reader.getHeader().version);

                reader.seekTable("maxp");
                MaxpTable maxp = new MaxpTable(reader.getReader());
                // The first font's glyph count limits the output; glyphs at higher indexes in
                // later fonts are never emitted by the builder loop.
                numberOfGlyphs = maxp.numGlyphs & 0xFFFF;

                reader.seekTable("head");
                head = HeadTable.parse(reader.getReader());

                // glyf, loca and head are left out because they are rebuilt below from the
                // collected glyphs.
                for (TableRecord record : reader.getTables().values()) {
                    if (!"glyf".equals(record.tag) && !"loca".equals(record.tag) && !"head".equals(record.tag)) {
                        storage.add(record.tag, reader.readTable(record.tag));
                    }
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }

            IdMap2<byte[]> glyphs = new IdMap2<>(numberOfGlyphs);
            // The first font is read again here; later fonts overwrite an index only with a
            // positive advance, e.g. glyph 5 with advance 0 in the second font keeps the first
            // font's outline.
            for (FontFile font : fonts) {
                InputSource fontStream = font.getSource().openStream();
                try {
                    FontReader reader = new FontReader(fontStream);
                    reader.validate();

                    GlyphReader glyphReader = readGlyphTables(reader);
                    for (int i = 0; i < glyphReader.getCount(); i++) {
                        if (glyphReader.getAdvance(i) > 0) {
                            glyphs.set(i, glyphReader.getGlyph(i));
                        }
                    }
                } finally {
                    if (fontStream != null) {
                        fontStream.close();
                    }
                }
            }

            GlyphBuilder builder = new GlyphBuilder();

            for (int i = 0; i < numberOfGlyphs; i++) {
                if (!glyphs.containsKey(i)) {
                    // Indexes no font supplied get an empty glyph so every loca position still
                    // lines up with its glyph index.
                    builder.add(new byte[0]);
                } else {
                    builder.add(glyphs.get(i));
                }
            }

            builder.build();

            builder.getGlyfTable().sort();
            builder.finish();

            // head is written after the glyph tables are built so its loca format matches the new
            // loca offsets.
            head.setLocaFormat(builder.getGlyfTable().getLocaFormat());
            storage.add("head", head.toByteArray());

            storage.add("glyf", builder.getGlyf().toByteArray());
            storage.add("loca", builder.getLoca().toByteArray());

            builder.close();

            // The merged bytes are parsed by a new instance, so this static method shares no state
            // with any caller's instance.
            return new FontSubsetter().readFont(storage.toBytes(), null);
        } catch (Exception e) {
            // Checked exceptions are wrapped because the method declares none.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads head only for its loca format; the loca and glyf records are passed as they come from
     * the directory, null if absent.
     */
    private static GlyphReader readGlyphTables(FontReader reader) throws Exception {
        reader.seekTable("head");
        HeadTable head = HeadTable.parse(reader.getReader());

        TableRecord loca = reader.getTables().get("loca");
        TableRecord glyf = reader.getTables().get("glyf");

        return new GlyphReader(reader.getReader(), loca, glyf, head.getLocaFormat());
    }

    /**
     * 检测字体是否需要 CJK 标点修复：
     * 表意句号（U+3002）的宽度小于 {@link FontFile#getPostMin()} 时返回 {@code true}。
     */
    private static boolean needsCjkPunctuationFix(FontFile font) {
        // Only East Asian fonts are checked; any other font returns false.
        if (font.isEastAsian()) {
            GlyphEntry entry = font.getCharMap().find(12290);
            // An unmapped character gives null and returns false; e.g. width 500 against postMin
            // 600 returns true.
            if (entry != null && entry.getWidth() < font.getPostMin()) {
                return true;
            }
            return false;
        }
        return false;
    }
}
