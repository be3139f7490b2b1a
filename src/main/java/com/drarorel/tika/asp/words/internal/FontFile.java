package com.drarorel.tika.asp.words.internal;

/**
 * 单个字体变体：名称、样式标志、度量以及字体数据来源。
 */
public final class FontFile {
    /** 返回此字体的 PostScript 名称。 */
    public final String getPostScriptName() {
        return postScriptName;
    }

    /** 返回完整字体名称。 */
    public final String getFullFontName() {
        return fullFontName;
    }

    /** 返回显示名称。 */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * 返回字体数据的文件名。
     *
     * @return 来源带文件名时返回该文件名，否则返回按名称与样式生成的文件名；无来源时返回 null
     */
    public final String getFileName() {
        if (source == null) return null;
        // A source that carries its own file name takes precedence over the generated name.
        FileNamed info = NodeUtils.asType(source, FileNamed.class);
        if (info != null) return info.getFileName();
        // The generated name depends only on the names, styleFlags and openType, so equal values
        // give the same file name.
        return buildHashedFileName();
    }

    /**
     * 当字体数据以字节形式存储时返回该数据。
     *
     * @return 字体数据；无来源或来源不是字节数据时为 null
     */
    public final byte[] getFontData() {
        if (source == null) return null;
        ByteArraySource memory = NodeUtils.asType(source, ByteArraySource.class);
        if (memory == null) return null;
        return memory.getData();
    }

    /** 返回字符映射表。 */
    public final EmbeddingFlags getCharMap() {
        return charMap;
    }

    public final void setCharMap(EmbeddingFlags charMap) {
        this.charMap = charMap;
    }

    /** 返回样式标志位（1 = Bold，2 = Italic）。 */
    public final int getStyleFlags() {
        return styleFlags;
    }

    public final void setStyleFlags(int styleFlags) {
        this.styleFlags = styleFlags;
    }

    /** true 表示此字体具有 Bold 样式标志。 */
    public final boolean isBold() {
        // Bit 1 is Bold and bit 2 is Italic. findVariant also clears bits 4 and 8, which have no
        // accessor here.
        return (styleFlags & 0x1) != 0;
    }

    /** true 表示此字体具有 Italic 样式标志。 */
    public final boolean isItalic() {
        return (styleFlags & 0x2) != 0;
    }

    /** 返回字体大小。 */
    public final int getSize() {
        return size;
    }

    public final void setSize(int size) {
        this.size = size;
    }

    /** 返回 {@link #getGlyphMetrics()} 的 advance 值。 */
    public final int getGlyphAdvance() {
        // glyphMetrics must be set first, otherwise this throws NullPointerException.
        return glyphMetrics.getAdvance();
    }

    /** 返回 {@link #getGlyphMetrics()} 的侧向值。 */
    public final int getGlyphSide() {
        return glyphMetrics.getSide();
    }

    /** 返回 advance 与侧向值之和。 */
    public final int getGlyphSpan() {
        // Example: advance 500 and side 20 give 520. The sum is plain int addition with no
        // overflow check.
        return glyphMetrics.getAdvance() + glyphMetrics.getSide();
    }

    /** 返回 {@link #getGlyphMetrics()} 的高度。 */
    public final int getGlyphHeight() {
        return glyphMetrics.getHeight();
    }

    /** 返回上升值。 */
    public final int getAscent() {
        return ascent;
    }

    public final void setAscent(int ascent) {
        this.ascent = ascent;
    }

    /** 返回下降值。 */
    public final int getDescent() {
        return descent;
    }

    public final void setDescent(int descent) {
        this.descent = descent;
    }

    /** 返回行间距。 */
    public final int getLineGap() {
        return lineGap;
    }

    public final void setLineGap(int lineGap) {
        this.lineGap = lineGap;
    }

    /** 返回最低 X 边界。 */
    public final int getBboxLeft() {
        return bboxLeft;
    }

    public final void setBboxLeft(int bboxLeft) {
        this.bboxLeft = bboxLeft;
    }

    /** 返回最高 Y 边界。 */
    public final int getBboxTop() {
        return bboxTop;
    }

    public final void setBboxTop(int bboxTop) {
        this.bboxTop = bboxTop;
    }

    /** 返回最高 X 边界。 */
    public final int getBboxRight() {
        return bboxRight;
    }

    public final void setBboxRight(int bboxRight) {
        this.bboxRight = bboxRight;
    }

    /** 返回最低 Y 边界。 */
    public final int getBboxBottom() {
        return bboxBottom;
    }

    public final void setBboxBottom(int bboxBottom) {
        this.bboxBottom = bboxBottom;
    }

    /** 返回平均字符宽度（OS/2 表的 xAvgCharWidth，字体单位）。 */
    public final int getAverageCharWidth() {
        return averageCharWidth;
    }

    public final void setAverageCharWidth(int averageCharWidth) {
        this.averageCharWidth = averageCharWidth;
    }

    /** 返回字重。 */
    public final int getWeight() {
        return weight;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    /** 返回缩放因子。 */
    public final float getScale() {
        return scale;
    }

    public final void setScale(float scale) {
        this.scale = scale;
    }

    /** 返回字符码 {@code ch} 的 advance 值（绘制它的字形的宽度，字体单位）。 */
    final int getCharAdvance(int ch) {
        // charMap must be set first, otherwise this throws NullPointerException.
        return charMap.getGlyph(ch).getWidth();
    }

    /** 返回 {@code value / (size / targetUnitsPerEm)}。 */
    public final float scaleToUnits(float value, float targetUnitsPerEm) {
        // This is the inverse of scaleToUnitsRounded. With size 2048 and target 1000 the factor is
        // 2.048, so 1024 becomes 500. Float division means size 0 yields Infinity or NaN instead
        // of an exception.
        return value / (size / targetUnitsPerEm);
    }

    /** 返回 {@code value * (size / targetUnitsPerEm)} 取整后的值。 */
    public final int scaleToUnitsRounded(float value, float targetUnitsPerEm) {
        // Example: 500 with size 2048 and target 1000 gives 500 * 2.048 = 1024, rounded to an int.
        return DoubleUtil.roundToInt(value * (size / targetUnitsPerEm));
    }

    /** 从 name table 读取名称字段；显示名称为空时使用完整名称。 */
    final void loadFrom(NameTable nameTable) {
        postScriptName = nameTable.getPostScriptName();
        nameTable.getFamilyName();
        fullFontName = nameTable.getFullFontName();
        // When the display name has no text, the full name is used, so displayName may still be
        // null.
        displayName = StringUtil2.isNotEmpty(nameTable.getDisplayName()) ? nameTable.getDisplayName() : nameTable.getFullFontName();
    }

    /**
     * True when the font may be embedded for preview and print only: OS/2 fsType has the
     * preview-and-print bit (0x0004) and not the editable bit (0x0008), as FontSubsetter sets it.
     */
    final boolean isSubsetted() {
        return subsetted;
    }

    final void setSubsetted(boolean subsetted) {
        this.subsetted = subsetted;
    }

    /**
     * 为 true 时生成的文件名使用 otf 扩展名，并创建 {@link OpenTypeCffFont} 渲染器。
     */
    public final boolean isOpenType() {
        return openType;
    }

    /** 设置 OpenType 标志。 */
    public final void setOpenType(boolean openType) {
        this.openType = openType;
    }

    final boolean isHinted() {
        return hinted;
    }

    final void setHinted(boolean hinted) {
        this.hinted = hinted;
    }

    /** 返回字形 ID 映射表。 */
    final IntKeyMap<Integer> getGlyphIds() {
        return glyphIds;
    }

    final void setGlyphIds(IntKeyMap<Integer> glyphIds) {
        this.glyphIds = glyphIds;
    }

    /** 返回字体数据的来源。 */
    public final FontFile2 getSource() {
        return source;
    }

    public final void setSource(FontFile2 source) {
        this.source = source;
    }

    public final boolean isUnderlined() {
        return underlined;
    }

    public final void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    final boolean isRotated() {
        return rotated;
    }

    final void setRotated(boolean rotated) {
        this.rotated = rotated;
    }

    /**
     * True when the font was not found under its own name and stands in for it (a font from the
     * substitution table, a fallback or the default font), as FontManager.resolveFont marks it.
     */
    public final boolean isSubstituted() {
        return substituted;
    }

    public final void setSubstituted(boolean substituted) {
        this.substituted = substituted;
    }

    /** Sets the index of the font within its collection file (0 for a single font file). */
    final void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    /** 返回字形总数。 */
    public final int getGlyphCount() {
        return glyphCount;
    }

    public final void setGlyphCount(int glyphCount) {
        this.glyphCount = glyphCount;
    }

    /**
     * 返回缓存键：完整名称、PostScript 名与样式标志以 '-' 连接，为空时生成。
     */
    public final String getCacheKey() {
        // Built once and then reused while non-empty, so later changes to the names or styleFlags
        // do not change the key. Example: "Name-PsName-3".
        if (!StringUtil2.isNotEmpty(cacheKey))
            cacheKey = joinDashed(new String[]{fullFontName, postScriptName, IntParser.toText(styleFlags)});
        return cacheKey;
    }

    public final boolean isSmoothed() {
        return smoothed;
    }

    public final void setSmoothed(boolean smoothed) {
        this.smoothed = smoothed;
    }

    public final boolean isMonospaced() {
        return monospaced;
    }

    public final void setMonospaced(boolean monospaced) {
        this.monospaced = monospaced;
    }

    public final boolean isVertical() {
        return vertical;
    }

    public final void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public final boolean isSynthesized() {
        return synthesized;
    }

    /**
     * True for a font that is neither embedded in the document ({@link #isSynthesized()}) nor read
     * from a font file: its data comes from memory (a font source of bytes, such as a font the
     * library carries itself), so it has no file the PDF writer could refer to by name.
     */
    public final boolean isBuiltIn() {
        return !synthesized && source != null && !StringUtil2.isNotEmpty(source.getFilePath());
    }

    /** 总是将标志设为 true，参数不被使用。 */
    public final void setSynthesized(boolean synthesized) {
        this.synthesized = true;
    }

    /** 返回 win 度量框（OS/2 win 上升/下降加 hhea 多出的行距）。 */
    public final FontBox getFillPaint() {
        return fillPaint;
    }

    public final void setFillPaint(FontBox fillPaint) {
        this.fillPaint = fillPaint;
    }

    /** 返回 typo 度量框（OS/2 typo 上升/下降/行距）。 */
    public final FontBox getStrokePaint() {
        return strokePaint;
    }

    public final void setStrokePaint(FontBox strokePaint) {
        this.strokePaint = strokePaint;
    }

    /** 返回字形度量。 */
    public final FontBox getGlyphMetrics() {
        return glyphMetrics;
    }

    public final void setGlyphMetrics(FontBox glyphMetrics) {
        this.glyphMetrics = glyphMetrics;
    }

    /**
     * True when the font's line box is its typo box ({@link #getStrokePaint()}): FontSubsetter
     * sets it from the OS/2 table, and the math layout then measures lines by the typo box.
     */
    public final boolean isKerned() {
        return kerned;
    }

    public final void setKerned(boolean kerned) {
        this.kerned = kerned;
    }

    /** 设置 {@link #containsChar(int)} 使用的查找表。 */
    public final void setFontLookup(FontCategory fontLookup) {
        this.fontLookup = fontLookup;
    }

    /** 返回下划线位置。 */
    public final short getUnderlinePosition() {
        return underlinePosition;
    }

    public final void setUnderlinePosition(short underlinePosition) {
        this.underlinePosition = underlinePosition;
    }

    /** 返回下划线粗细。 */
    public final short getUnderlineThickness() {
        return underlineThickness;
    }

    public final void setUnderlineThickness(short underlineThickness) {
        this.underlineThickness = underlineThickness;
    }

    /**
     * 将文本中每个码点替换为其字形条目的索引后拼接成字符串；
     * 无映射的码点保留原值。
     *
     * @param text 逻辑文本字符串
     * @return 编码后的 glyph 键
     */
    public final String toGlyphString(String text) {
        StringBuilder sb = new StringBuilder();
        for (int cp : new CodePointIterator(text)) {
            // isUnmapped is checked first, so getGlyphEntry is called only for mapped code points.
            // An unmapped code point is written back unchanged. Empty text gives "".
            GlyphEntry entry = charMap.isUnmapped(cp, false)
                    ? null
                    : charMap.getGlyph(cp);
            int result = entry != null ? entry.getGlyphIndex() : cp;
            NodeUtils.append(sb, NodeUtils.fromCodePoint(result));
        }
        return sb.toString();
    }

    /**
     * True for a symbol font: its characters stand in the 0xF020-0xF0FF private use range of the
     * character map instead of at their Unicode code points.
     */
    public final boolean isSymbolic() {
        return charMap != null && charMap.isSymbolEncoded();
    }

    /** True when the character map covers CJK characters (ideographic full stop, kana, Hangul, ideographs). */
    public final boolean isEastAsian() {
        return charMap != null && charMap.hasEastAsianChars();
    }

    /**
     * True when the font cannot be copied byte for byte from its source and must be rebuilt from its
     * tables: a face of a font collection (TTC), see {@link #isRotated()}.
     */
    public final boolean requiresRebuild() {
        return rotated;
    }

    /** True when the font's outlines are CFF with a CID-keyed font dictionary. */
    public final boolean hasCidFont() {
        return cidFont;
    }

    final void setCidFont(boolean cidFont) {
        this.cidFont = cidFont;
    }

    /** True when a bold face may be synthesized (the font's weight class is 600 or lighter). */
    public final boolean supportsSyntheticBold() {
        return syntheticBoldAllowed;
    }

    final void setSyntheticBoldAllowed(boolean syntheticBoldAllowed) {
        this.syntheticBoldAllowed = syntheticBoldAllowed;
    }

    /** The subscript vertical offset (OS/2 ySubscriptYOffset), in font units. */
    public final int getSubscriptOffset() {
        return subscriptOffset;
    }

    final void setSubscriptOffset(int subscriptOffset) {
        this.subscriptOffset = subscriptOffset;
    }

    /** The superscript vertical offset (OS/2 ySuperscriptYOffset), in font units. */
    public final int getSuperscriptOffset() {
        return superscriptOffset;
    }

    final void setSuperscriptOffset(int superscriptOffset) {
        this.superscriptOffset = superscriptOffset;
    }

    /** The font's 'hmtx' table: advance width and left side bearing of every glyph. */
    final HmtxTable getHmtx() {
        return hmtx;
    }

    final void setHmtx(HmtxTable hmtx) {
        this.hmtx = hmtx;
    }

    /** The smallest width, from the 'post' table, that FontSubsetter compares the CJK full stop with. */
    final int getPostMin() {
        return postMin;
    }

    final void setPostMin(int postMin) {
        this.postMin = postMin;
    }

    final void setPostMax(int postMax) {
        this.postMax = postMax;
    }

    /** Set when the ideographic full stop is narrower than {@link #getPostMin()} (CJK punctuation fix). */
    final void setNeedsCjk(boolean needsCjk) {
        this.needsCjk = needsCjk;
    }

    /** The character drawn for a character the font lacks (OS/2 usDefaultChar; 0 means glyph 0). */
    public final int getDefaultChar() {
        return defaultChar;
    }

    final void setDefaultChar(int defaultChar) {
        this.defaultChar = defaultChar;
    }

    /** The Font DICTs (FDArray) of a CID-keyed CFF font, in FD index order; null otherwise. */
    final CffDict[] getCidTable() {
        return cidTable;
    }

    final void setCidTable(CffDict[] cidTable) {
        this.cidTable = cidTable;
    }

    /** The font's IBM family class and subclass (OS/2 sFamilyClass: class in the high byte). */
    public final short getFamilyClass() {
        return familyClass;
    }

    final void setFamilyClass(short familyClass) {
        this.familyClass = familyClass;
    }

    /**
     * True when the OS/2 Unicode ranges of the font declare CJK scripts (see
     * {@link FontCategory#hasEastAsianRanges()}).
     */
    public final boolean hasEastAsianRanges() {
        return eastAsianRanges;
    }

    final void setEastAsianRanges(boolean eastAsianRanges) {
        this.eastAsianRanges = eastAsianRanges;
    }

    private CffDict[] cidTable;
    private short familyClass;
    private boolean eastAsianRanges;
    private int defaultChar;
    private boolean cidFont;
    private boolean syntheticBoldAllowed;
    private int subscriptOffset;
    private int superscriptOffset;
    private HmtxTable hmtx;
    private int postMin;
    private int postMax;
    private boolean needsCjk;

    private String fullFontName;
    private String postScriptName;
    private String displayName;
    private FontFile2 source;
    private int size;
    private int glyphCount;
    private int styleFlags;
    private EmbeddingFlags charMap;
    private IntKeyMap<Integer> glyphIds;
    private boolean subsetted;
    private boolean openType;
    private boolean hinted;
    private int lineGap;
    private int descent;
    private int ascent;
    private boolean rotated;
    private FontBox glyphMetrics;
    private FontBox strokePaint;
    private FontBox fillPaint;
    private String cacheKey;
    private boolean synthesized;
    private boolean monospaced;
    private boolean underlined;
    private int bboxBottom;
    private int bboxRight;
    private int bboxTop;
    private int bboxLeft;
    private int weight;
    private int averageCharWidth;
    private float scale;
    private boolean kerned;
    private boolean vertical;
    /**
     * This is the only boolean field that starts as true. All the others start false.
     */
    private boolean smoothed = true;
    private FontCategory fontLookup;

    private short underlinePosition;
    private short underlineThickness;
    private boolean substituted;
    private int fontIndex;

    private String buildHashedFileName() {
        byte[] bytes = new byte[16];
        // Layout of the 16 bytes: postScriptName hash at 0, styleFlags at 4 and fullFontName hash
        // at 8. A null name throws NullPointerException.
        ArrayUtils.writeInt(postScriptName.hashCode(), bytes, 0);
        ArrayUtils.writeInt(styleFlags, bytes, 4);
        ArrayUtils.writeInt(fullFontName.hashCode(), bytes, 8);
        ClassId id = new ClassId(bytes);

        String hexId = id.format("D");
        // The extension follows openType, matching the renderer choice in createRenderer.
        String ext = (openType) ? "otf" : "ttf";
        return MessageFormatter.format("{0}.{1}", hexId, ext);
    }

    /**
     * 为此字体创建渲染器。
     *
     * @param useMetricsData 为 true 时创建 {@link FullTrueTypeFont}
     * @param flag           传给 {@link OpenTypeCffFont} 的标志
     * @param flag2          传给 {@link CompactTrueTypeFont} 的标志
     * @return {@link FontSubset} 实例
     */
    public final FontSubset createRenderer(boolean useMetricsData, boolean flag, boolean flag2) {
        // useMetricsData overrides openType. flag reaches only the OpenType renderer and flag2
        // only the compact TrueType renderer.
        if (useMetricsData) return new FullTrueTypeFont(this);
        return (openType)
                ? new OpenTypeCffFont(this, flag)
                : new CompactTrueTypeFont(this, flag2);
    }

    /**
     * 等同于 {@code createRenderer(forPrint, false, false)}。
     *
     * @return {@link FontSubset} 实例
     */
    public final FontSubset createDefaultRenderer(boolean forPrint) {
        // forPrint is used as useMetricsData, so true always produces FullTrueTypeFont.
        return createRenderer(forPrint, false, false);
    }

    /**
     * OpenType 字体创建 {@link OpenTypeCffFont}，否则创建 {@link SimpleTrueTypeFont}；参数不被使用。
     *
     * @return {@link FontSubset} 渲染器
     */
    public final FontSubset createFallbackRenderer(boolean format) {
        return (openType)
                ? new OpenTypeCffFont(this, false)
                : new SimpleTrueTypeFont(this, false);
    }

    /**
     * 将一组字符串用连字符拼接为单个键。
     *
     * @param values 待连接的字符串
     * @return 以 '-' 连接的结果字符串
     */
    public static String joinDashed(String[] values) {
        StringBuilder sb = new StringBuilder();
        // The dash goes only between elements. {"a","b","3"} gives "a-b-3", a single element gives
        // itself, and an empty array gives "".
        for (int i = 0; i < values.length; i++) {
            NodeUtils.append(sb, values[i]);
            if (i < values.length - 1) NodeUtils.append(sb, "-");
        }
        return sb.toString();
    }

    /**
     * 当 {@link FontCategory} 查找表包含指定码点时返回 true。
     *
     * @param codePoint 待查询的 Unicode 码点
     */
    final boolean containsChar(int codePoint) {
        // setFontLookup must be called first, otherwise this throws NullPointerException.
        return fontLookup.supportsChar(codePoint);
    }
}
