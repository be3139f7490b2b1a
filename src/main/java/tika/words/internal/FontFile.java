/*
 * Holds the names, style bits, metrics, flags and renderers of one font, and derives values from
 * them. Names come from a NameTable through initFrom. Style is a bit set that isBold and isItalic
 * test and that getKey folds in. The FontSource decides whether getFileName and getFontData return
 * anything. Vertical metrics are read live from rendererC, and glyph advances and substitutions go
 * through charMap, so both must be set before the methods that read them. createRenderer and its
 * two variants pick a FontSubset class from the openType flag and the caller's arguments.
 */
package tika.words.internal;

public final class FontFile {
   public final String getPostScriptName() {
      return postScriptName;
   }

   public final String getFullFontName() {
      return fullName;
   }

   public final String getFamilyName() {
      return familyName;
   }

   /**
    * A null source gives null. A FileNamed source supplies its own name. Any other source gets a
    * name built from hashes of the font names and the style.
    */
   public final String getFileName() {
      if (source == null) {
          return null;
      } else {
          FileNamed fileSource;
          if ((fileSource = Checks.castTo(source, FileNamed.class)) != null) {
             return fileSource.getFileName();
          } else {
              return buildFileName();
          }
      }
   }

   /**
    * Returns null when the source is null or when Checks.castTo returns null for ByteArraySource,
    * rather than throwing.
    */
   public final byte[] getFontData() {
      ByteArraySource byteSource;
      if (source == null) {
          return null;
      } else {
          byteSource = Checks.castTo(source, ByteArraySource.class);
          return byteSource == null
              ? null
              : byteSource.getData();
      }
   }

   public final EmbeddingFlags getCharMap() {
      return charMap;
   }

   public final void setCharMap(EmbeddingFlags value) {
      charMap = value;
   }

   public final int getStyle() {
      return style;
   }

   public final void setStyle(int value) {
      style = value;
   }

   /**
    * Tests the FONT_BOLD bit of style: style 3 reports both bold and italic, and style 2 reports
    * only italic.
    */
   public final boolean isBold() {
      return (style & FONT_BOLD) != 0;
   }

   public final boolean isItalic() {
      return (style & FONT_ITALIC) != 0;
   }

   public final int getSize() {
      return size;
   }

   public final void setSize(int value) {
      size = value;
   }

   /**
    * Ascent, descent and leading are fetched from rendererC on every call, so they throw a
    * NullPointerException until setRendererC has supplied a renderer.
    */
   public final int getAscent() {
      return rendererC.getAscent();
   }

   public final int getDescent() {
      return rendererC.getDescent();
   }

   /**
    * Adds ascent and descent and leaves leading out: ascent 800 and descent 200 give 1000.
    */
   public final int getLineHeight() {
      return (rendererC.getAscent() + rendererC.getDescent());
   }

   public final int getLeading() {
      return rendererC.getLeading();
   }

   public final int getMaxWidth() {
      return maxWidth;
   }

   public final void setMaxWidth(int maxWidth) {
      this.maxWidth = maxWidth;
   }

   public final int getMinWidth() {
      return minWidth;
   }

   public final void setMinWidth(int minWidth) {
      this.minWidth = minWidth;
   }

   public final int getXHeight() {
      return xHeight;
   }

   public final void setXHeight(int xHeight) {
      this.xHeight = xHeight;
   }

   public final int getCapHeight() {
      return capHeight;
   }

   public final void setCapHeight(int capHeight) {
      this.capHeight = capHeight;
   }

   public final int getUnderlinePos() {
      return underlinePos;
   }

   public final void setUnderlinePos(int underlinePos) {
      this.underlinePos = underlinePos;
   }

   public final int getUnderlineThickness() {
      return underlineThickness;
   }

   public final void setUnderlineThickness(int underlineThickness) {
      this.underlineThickness = underlineThickness;
   }

   public final int getStrikeoutPos() {
      return strikeoutPos;
   }

   public final void setStrikeoutPos(int strikeoutPos) {
      this.strikeoutPos = strikeoutPos;
   }

   public final int getStrikeoutThickness() {
      return strikeoutThickness;
   }

   public final void setStrikeoutThickness(int strikeoutThickness) {
      this.strikeoutThickness = strikeoutThickness;
   }

   public final float getScale() {
      return scale;
   }

   public final void setScale(float scale) {
      this.scale = scale;
   }

   /**
    * Looks the value up in charMap on every call, so setCharMap must have been called first.
    */
   final int getAdvance(int units) {
      return charMap.getMetrics(units).getAdvance();
   }

   final int getBearing(int units) {
      return charMap.getMetrics(units).getBearing();
   }

   /**
    * The int size is divided by the float scale, so no integer truncation happens: size 12 and
    * scale 1000 give 0.012, and value 6 becomes 500. A size of 0 yields infinity, or NaN when the
    * value is also 0.
    */
   public final float toUnits(float value, float scale) {
      return value / (size / scale);
   }

   /**
    * Multiplies instead of dividing and then rounds: value 500 with size 12 and scale 1000 gives
    * 500 * 0.012 = 6.
    */
   public final int toRoundedUnits(float value, float scale) {
      return MathUtil.roundToInt((value * (size / scale)));
   }

   /**
    * postScriptName is read before meta.resolve() and the other two names after it, which matters
    * if resolve alters the table. A family name without text falls back to the full name.
    */
   final void initFrom(NameTable meta) {
      postScriptName = meta.getPostScriptName();
      meta.resolve();

      fullName = meta.getFullFontName();
      familyName = StringUtils.hasText(meta.getFamilyName())
                       ? meta.getFamilyName()
                       : meta.getFullFontName();
   }

   final boolean isSubset() {
      return subset;
   }

   final void setSubset(boolean subset) {
      this.subset = subset;
   }

   public final boolean isOpenType() {
      return openType;
   }

   public final void setOpenType(boolean openType) {
      this.openType = openType;
   }

   final boolean isEmbeddable() {
      return embeddable;
   }

   final void setEmbeddable(boolean embeddable) {
      this.embeddable = embeddable;
   }

   final IndexMap<Integer> getCodes() {
      return codes;
   }

   final void setCodes(IndexMap<Integer> codes) {
      this.codes = codes;
   }

   public final FontSource getSource() {
      return source;
   }

   public final void setSource(FontSource source) {
      this.source = source;
   }

   public final boolean isFixed() {
      return fixed;
   }

   public final void setFixed(boolean fixed) {
      this.fixed = fixed;
   }

   final boolean isScalable() {
      return scalable;
   }

   final void setScalable(boolean scalable) {
      this.scalable = scalable;
   }

   public final int getWeight() {
      return weight;
   }

   public final void setWeight(int weight) {
      this.weight = weight;
   }

   /**
    * The key is built on the first call and kept. A later change to the names or the style leaves
    * it as it was, because the field already has text. For example, it joins full name, PostScript
    * name and formatted style as "Full-PS-style".
    */
   public final String getKey() {
      if (!StringUtils.hasText(key)) {
         key = joinWithDash(new String[] {fullName, postScriptName, SdtValueParser.formatStyle(style)});
      }

      return key;
   }

   public final boolean isVisible() {
      return visible;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final boolean isEnabled() {
      return enabled;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final boolean isLocked() {
      return locked;
   }

   public final void setLocked(boolean locked) {
      this.locked = locked;
   }

   public final boolean isCached() {
      return cached;
   }

   public final void markCached(boolean value) {
      cached = true;
   }

   public final GlyphRenderer getRendererA() {
      return rendererA;
   }

   public final void setRendererA(GlyphRenderer rendererA) {
      this.rendererA = rendererA;
   }

   public final GlyphRenderer getRendererB() {
      return rendererB;
   }

   public final void setRendererB(GlyphRenderer rendererB) {
      this.rendererB = rendererB;
   }

   public final GlyphRenderer getRendererC() {
      return rendererC;
   }

   public final void setRendererC(GlyphRenderer rendererC) {
      this.rendererC = rendererC;
   }

   public final boolean isBaseline() {
      return baseline;
   }

   public final void setBaseline(boolean baseline) {
      this.baseline = baseline;
   }

   public final void setStyleSheet(FontDefaults styleSheet) {
      this.styleSheet = styleSheet;
   }

   public final short getOffsetX() {
      return offsetX;
   }

   public final void setOffsetX(short offsetX) {
      this.offsetX = offsetX;
   }

   public final short getOffsetY() {
      return offsetY;
   }

   public final void setOffsetY(short offsetY) {
      this.offsetY = offsetY;
   }

   /**
    * For each code point, charMap.containsChar decides. If it is true, the code is kept. Otherwise
    * charMap.getPanose is asked, and its code replaces the original unless it returns null.
    */
   public final String toGlyphString(String text) {
      StringBuilder glyphs = new StringBuilder();

      for (Integer cp : new CodePointIterator(text)) {
         int code = cp;

         Panose roman = charMap.containsChar(code, false)
                            ? (Panose)null
                            : charMap.getPanose(code);
         Checks.append(glyphs,
                       Checks.codePointToString((roman != null)
                                                   ? roman.getCode()
                                                   : code));
      }

      return glyphs.toString();
   }

   // Derives a stable file name from the font's names and style
   private String buildFileName() {
      // The 16 bytes hold the PostScript-name hash at offset 0, the style at 4 and the full-name
      // hash at 8, and bytes 12 to 15 stay zero. Both names must be non-null here. String.hashCode
      // is fixed by the language, so the same names and style give the same result in every run.
      byte[] info = new byte[16];
      ArrayUtil.putInt(postScriptName.hashCode(), info, 0);
      ArrayUtil.putInt(style, info, 4);
      ArrayUtil.putInt(fullName.hashCode(), info, 8);

      Storage buf = new Storage(info);

      String name = buf.encode("D");
      // The extension follows openType alone, so the result looks like name.otf or name.ttf.
      String extension = openType ? "otf" : "ttf";

      return MessageFormatter.format("{0}.{1}", name, extension);
   }

   /**
    * A true flag returns TrueTypeFullFont whatever bold and cffMode are. Otherwise openType
    * chooses between OpenTypeCffFont, which receives bold, and TrueTypeCompactSubset, which
    * receives cffMode.
    */
   public final FontSubset createRenderer(boolean flag,
                                          boolean bold,
                                          boolean cffMode) {
      if (flag) {
          return new TrueTypeFullFont(this);
      } else {
         return openType ? new OpenTypeCffFont(this, bold)
                         : new TrueTypeCompactSubset(this, cffMode);
      }
   }

   /**
    * true leads to the full font; false leads to OpenTypeCffFont without bold or
    * TrueTypeCompactSubset with cffMode false.
    */
   public final FontSubset createSimpleRenderer(boolean subset) {
      return createRenderer(subset, false, false);
   }

   /**
    * Picks the class from openType only, and passes false to either constructor.
    */
   public final FontSubset createFallbackRenderer(boolean subset) {
      return openType
                 ? new OpenTypeCffFont(this, false)
                 : new TrueTypeSimpleSubset(this, false);
   }

   /**
    * Puts a dash only between parts, never after the last one: {a, b, c} gives "a-b-c", one part
    * comes back unchanged, and an empty array gives "".
    */
   public static String joinWithDash(String[] parts) {
      StringBuilder res = new StringBuilder();

      for (int i = 0; i < parts.length; ++i) {
         Checks.append(res, parts[i]);

         if (i < (parts.length - 1)) {
             Checks.append(res, "-");
         }
      }

      return res.toString();
   }

   /**
    * Delegates to the FontDefaults given to setStyleSheet, so it throws a NullPointerException if
    * none was set.
    */
   final boolean supportsChar(int code) {
      return styleSheet.supports(code);
   }

   private String postScriptName;
   private String fullName;
   private String familyName;
   private int style;
   private EmbeddingFlags charMap;
   private boolean openType;
   private boolean scalable;
   private int weight;
   private boolean fixed;
   private FontSource source;
   private int xHeight;
   private int capHeight;
   private int underlinePos;
   private int underlineThickness;
   private int strikeoutPos;
   private int strikeoutThickness;
   private int minWidth;
   private int maxWidth;
   private float scale;
   private int size;
   private boolean subset;
   private boolean embeddable;
   private IndexMap<Integer> codes;
   /**
    * visible starts true, while every other boolean flag starts false.
    */
   private boolean visible = true;
   private boolean enabled;
   private boolean locked;
   private boolean cached;
   private FontDefaults styleSheet;
   private String key;
   private GlyphRenderer rendererA;
   private GlyphRenderer rendererB;
   private GlyphRenderer rendererC;
   private boolean baseline;
   private short offsetX;
   private short offsetY;

   /**
    * Bit values that isBold and isItalic test against style; they can be combined, as in 3.
    */
   private static final int FONT_BOLD = 1;
   private static final int FONT_ITALIC = 2;
}
