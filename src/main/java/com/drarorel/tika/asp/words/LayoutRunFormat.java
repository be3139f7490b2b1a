/*
 * Collects the formatting of one text run and turns it into scaled fonts for measuring and into
 * Font objects for output. Setters fill the fields. equals and addHashFields define content
 * equality so that canonicalize can intern instances in the owner's canonicalCache, and copy
 * builds a duplicate through the setters. Sizes and style flags each have a plain and a complex
 * variant, and bit 0x40 or 0x80 of flagBits selects the complex one everywhere. getResolvedFont,
 * getFallbackFont and getFont build fonts from the FontResolver or the fields and cache them;
 * clearCache drops all of them so they are rebuilt from current values.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CharMapper;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ScaledFont;

/**
 * Holds run formatting: sizes and positions in thousandths, colors, and a flagBits word. Every
 * setter calls checkNotFrozen except the flag helpers applyPrinterFlags and setDefaultFallback.
 */
final class LayoutRunFormat extends PropertiesBase
{
  /**
   * Filled by getFallbackFont and reset only by clearCache.
   */
  private ScaledFont fallbackFont;
  
  /**
   * getFallbackFont checks fontFactory for null, but getResolvedFont calls it directly, so
   * resolving a layout font needs a non-null resolver.
   */
  LayoutRunFormat(LayoutPropertyPools paramDocumentContext, FontResolver paramFontResolver)
  {
    super(paramDocumentContext);
    
    this.fontFactory = paramFontResolver;
  }
  
  @Override
  public final boolean equals(Object paramObject)
  {
    if (paramObject == this) {
      return true;
    }
    if (!isEquivalent(paramObject)) {
      return false;
    }
    LayoutRunFormat localRunProperties3 = (LayoutRunFormat)paramObject;
    // Sizes and style flags are compared only through their effective values. Two instances that
    // differ only in the inactive plain or complex size, or style flags, are therefore equal. Null
    // shading, border spec and language compare equal to their defaults because the getters
    // substitute them. Every value compared here is also hashed in addHashFields, so keep the two
    // lists in step.
    return ((NodeUtils.objectsEqual(name, localRunProperties3.name)) && (NodeUtils.objectsEqual(altName, localRunProperties3.altName)) && (NodeUtils.objectsEqual(asciiName, localRunProperties3.asciiName)) && (NodeUtils.objectsEqual(asciiFont, localRunProperties3.asciiFont)) && (NodeUtils.objectsEqual(farEastFont, localRunProperties3.farEastFont)) && (capsMode == localRunProperties3.capsMode) && (verticalAlign == localRunProperties3.verticalAlign) && (emphasisMode == localRunProperties3.emphasisMode) && (strikeMode == localRunProperties3.strikeMode) && (flagBits == localRunProperties3.flagBits) && (position == localRunProperties3.position) && (underline == localRunProperties3.underline) && (NodeUtils.objectsEqual(underlineColor, localRunProperties3.underlineColor)) && (NodeUtils.objectsEqual(shadingColor, localRunProperties3.shadingColor)) && (scaling == localRunProperties3.scaling) && (charSpacing == localRunProperties3.charSpacing) && (highlight == localRunProperties3.highlight) && (getBorderSpec().equals(localRunProperties3.getBorderSpec())) && (NodeUtils.objectsEqual(getShading(), localRunProperties3.getShading())) && (getEffectiveSize() == localRunProperties3.getEffectiveSize()) && (kerning == localRunProperties3.kerning) && (getEffectiveStyleFlags() == localRunProperties3.getEffectiveStyleFlags()) && (localeIdFarEast == localRunProperties3.localeIdFarEast) && (localeId == localRunProperties3.localeId) && (spacing == localRunProperties3.spacing) && (indent == localRunProperties3.indent) && (NodeUtils.objectsEqual(getLanguage(), localRunProperties3.getLanguage())) && (IntPair2.areEqual(border, localRunProperties3.border)));
  }
  
  @Override
  public final int hashCode()
  {
    return super.hashCode();
  }
  
  @Override
  protected final void addHashFields()
  {
    // This must cover exactly the values equals compares, through the same getters, so that equal
    // instances hash alike. canonicalize relies on this.
    addHashObject(this.name);
    
    addHashObject(this.altName);
    
    addHashObject(this.asciiName);
    
    addHashColor(this.asciiFont);
    
    addHashColor(this.farEastFont);
    
    addHashInt(this.capsMode);
    
    addHashInt(this.verticalAlign);
    
    addHashInt(this.emphasisMode);
    
    addHashInt(this.strikeMode);
    
    addHashInt(this.position);
    
    addHashInt(this.underline);
    
    addHashColor(this.underlineColor);
    
    addHashColor(this.shadingColor);
    
    addHashInt(this.scaling);
    
    addHashInt(this.charSpacing);
    
    addHashInt(this.highlight);
    
    addHashInt(getBorderSpec().hashCode());
    addHashInt(getShading().hashCode());
    
    addHashInt(this.localeIdFarEast);
    
    addHashInt(this.localeId);
    
    addHashInt(this.kerning);
    
    addHashInt(this.spacing);
    
    addHashInt(this.indent);
    
    addHashInt(this.flagBits);
    
    // Sizes and style flags are hashed only as effective values, matching equals. size,
    // complexSize, styleFlags and complexStyleFlags never enter the hash on their own.
    addHashInt(getEffectiveSize());
    
    addHashInt(getEffectiveStyleFlags());
    
    addHashObject(getLanguage());
    
    addHashInt(this.border.hashCode());
  }
  
  final String getName()
  {
    return name;
  }
  
  final void setName(String paramString)
  {
    checkNotFrozen();
    // Names are stored after CharMapper.normalizeString, so equals and hashing compare normalized
    // names. copy also passes names through here again.
    name = CharMapper.normalizeString(paramString);
  }
  
  final String getAltName()
  {
    return altName;
  }
  
  final void setAltName(String paramString)
  {
    checkNotFrozen();
    altName = CharMapper.normalizeString(paramString);
  }
  
  final String getAsciiName()
  {
    return asciiName;
  }
  
  final void setAsciiName(String paramString)
  {
    checkNotFrozen();
    asciiName = CharMapper.normalizeString(paramString);
  }
  
  final int getSize()
  {
    return size;
  }
  
  final void setSize(int paramInt)
  {
    checkNotFrozen();
    // size feeds getBaselineOffset and createFont directly. Measurement through getResolvedFont,
    // kerning and equals uses getEffectiveSize instead.
    size = paramInt;
  }
  
  final int getComplexSize()
  {
    return complexSize;
  }
  
  final void setComplexSize(int paramInt)
  {
    checkNotFrozen();
    // Used in place of size wherever the effective size applies, that is whenever bit 0x40 or 0x80
    // is set.
    complexSize = paramInt;
  }
  
  final int getEffectiveSize()
  {
    // Either complex flag bit (0x40 or 0x80) switches to complexSize. The same rule picks the
    // style flags.
    return (isComplexScript()) || (usesComplexMetrics()) ? complexSize : size;
  }
  
  final int getKerning()
  {
    return kerning;
  }
  
  final void setKerning(int paramInt)
  {
    checkNotFrozen();
    kerning = paramInt;
  }
  
  final boolean isKerningEnabled()
  {
    // Kerning applies only when it is set and not above the effective size. For example, kerning
    // 12000 is on with size 24000 and off with size 10000.
    return (kerning != 0) && (kerning <= getEffectiveSize());
  }
  
  final void setStyleFlags(int paramInt)
  {
    checkNotFrozen();
    styleFlags = paramInt;
  }
  
  final void setComplexStyleFlags(int paramInt)
  {
    checkNotFrozen();
    complexStyleFlags = paramInt;
  }
  
  final int getEffectiveStyleFlags()
  {
    // Selected by the same rule as getEffectiveSize. Bit 0x1 of the result is what isBold reads
    // and 0x2 is what isItalic reads.
    return (isComplexScript()) || (usesComplexMetrics()) ? complexStyleFlags : styleFlags;
  }
  
  final Color2 getAsciiFont()
  {
    return asciiFont;
  }
  
  final void setAsciiFont(Color2 paramColor2)
  {
    checkNotFrozen();
    // Stored as a copy, so later changes to the caller's Color2 do not reach this run. A null
    // argument fails at the copy call.
    asciiFont = paramColor2.copy();
  }
  
  final Color2 getFarEastFont()
  {
    return farEastFont;
  }
  
  final void setFarEastFont(Color2 paramColor2)
  {
    checkNotFrozen();
    // Unlike asciiFont, this value is rebuilt with the two-argument Color2 constructor rather than
    // copied.
    farEastFont = new Color2(255, paramColor2);
  }
  
  final int getCapsMode()
  {
    return capsMode;
  }
  
  final void setCapsMode(int paramInt)
  {
    checkNotFrozen();
    capsMode = paramInt;
  }
  
  final boolean needsCapsRendering()
  {
    // Caps mode 0 returns false without resolving any font. Otherwise the result is true only when
    // the resolved font is not substituted.
    if (capsMode != 0)
    {
      // Resolving the font here creates and caches layoutFont as a side effect.
      ScaledFont localScaledFont = getResolvedFont();
      
      if (!localScaledFont.getFont().isSubstituted()) {
        return true;
      }
    }
    return false;
  }
  
  final int getVerticalAlign()
  {
    return verticalAlign;
  }
  
  final void setVerticalAlign(int paramInt)
  {
    checkNotFrozen();
    verticalAlign = paramInt;
  }
  
  final int getEmphasisMode()
  {
    return emphasisMode;
  }
  
  final void setEmphasisMode(int paramInt)
  {
    checkNotFrozen();
    emphasisMode = paramInt;
  }
  
  final int getStrikeMode()
  {
    return strikeMode;
  }
  
  final void setStrikeMode(int paramInt)
  {
    checkNotFrozen();
    strikeMode = paramInt;
  }
  
  /**
   * flagBits packs the run's boolean properties. 0x1 hidden, 0x2 the italic flag, 0x4 delete, 0x8
   * insert, 0x10 move-from, 0x20 move-to, 0x200 format revision. 0x40 and 0x80 are the complex
   * switches, 0x100 symbol font, 0x400 no proofing, 0x1000 snap to grid, 0x2000 layout locked,
   * 0x4000 compressed. 0x800, 0x8000 and 0x10000 are the bits written by applyPrinterFlags and
   * setDefaultFallback.
   */
  final boolean isHidden()
  {
    return (flagBits & 0x1) != 0;
  }
  
  final void isHidden(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 1);
  }
  
  /**
   * This 0x2 bit of flagBits is separate from bit 0x2 of the effective style flags, which isItalic
   * and createFont use.
   */
  final boolean isItalicFlag()
  {
    return (flagBits & 0x2) != 0;
  }
  
  final void setItalicFlag(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 2);
  }
  
  final boolean isDeleteRevision()
  {
    return (flagBits & 0x4) != 0;
  }
  
  final void setDeleteRevision(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 4);
  }
  
  final boolean isInsertRevision()
  {
    return (flagBits & 0x8) != 0;
  }
  
  final void setInsertRevision(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 8);
  }
  
  private boolean isFormatRevision()
  {
    return (flagBits & 0x200) != 0;
  }
  
  final void setFormatRevision(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 512);
  }
  
  final boolean isMoveFromRevision()
  {
    return (flagBits & 0x10) != 0;
  }
  
  final void setMoveFromRevision(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 16);
  }
  
  final boolean isMoveToRevision()
  {
    return (flagBits & 0x20) != 0;
  }
  
  final void setMoveToRevision(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 32);
  }
  
  final boolean hasAnyRevision()
  {
    // Covers bits 0x4, 0x8, 0x200, 0x10 and 0x20. equals, by contrast, compares the whole flagBits
    // word.
    return (isDeleteRevision()) || (isInsertRevision()) || (isFormatRevision()) || (isMoveFromRevision()) || (isMoveToRevision());
  }
  
  final boolean isComplexScript()
  {
    return (flagBits & 0x40) != 0;
  }
  
  final void setComplexScript(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 64);
  }
  
  final boolean usesComplexMetrics()
  {
    return (flagBits & 0x80) != 0;
  }
  
  final void setUsesComplexMetrics(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 128);
  }
  
  private boolean isSymbolFont()
  {
    return (flagBits & 0x100) != 0;
  }
  
  final void setSymbolFont(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 256);
  }
  
  final boolean isNoProofing()
  {
    return (flagBits & 0x400) != 0;
  }
  
  final void setNoProofing(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 1024);
  }
  
  /**
   * This writes flag bits without calling checkNotFrozen. Bit 0x800 is the one isAutoHyphen reads,
   * and 0x8000 the one isPrinterAdjusted reads.
   */
  final void applyPrinterFlags(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramBoolean1)
    {
      // This is called for its side effect of creating the owner's metrics before the availability
      // check.
      getPrinterMetrics();
      if (PrinterMetrics.isAvailable())
      {
        // Both bits change only when printer metrics are available. Otherwise they keep their
        // earlier values. paramBoolean2 sets or clears 0x8000, while 0x800 is only ever set here.
        setFlagBit(true, 2048);
        setFlagBit(paramBoolean2, 32768);
      }
    }
  }
  
  final void setDefaultFallback(boolean paramBoolean)
  {
    // The bit is only ever set here. Passing false leaves it unchanged, and so does a
    // layout-locked run.
    if ((paramBoolean) && (!isLayoutLocked())) {
      setFlagBit(true, 65536);
    }
  }
  
  private void setFlagBit(boolean paramBoolean, int paramInt)
  {
    // Callers pass a single-bit mask. Setting ORs it in. Clearing keeps every other bit, for
    // example flagBits 0x41 with mask 0x40 cleared gives 0x01.
    if (paramBoolean) {
      flagBits |= paramInt;
    } else {
      // XOR with all ones is the complement, so only this bit is cleared.
      flagBits &= (paramInt ^ 0xFFFFFFFF);
    }
  }
  
  public final int getLocaleIdFarEast()
  {
    return localeIdFarEast;
  }
  
  public final void setLocaleIdFarEast(int paramInt)
  {
    checkNotFrozen();
    localeIdFarEast = paramInt;
  }
  
  public final int getLocaleId()
  {
    return localeId;
  }
  
  public final void setLocaleId(int paramInt)
  {
    checkNotFrozen();
    localeId = paramInt;
  }
  
  final int getPosition()
  {
    return position;
  }
  
  final void setPosition(int paramInt)
  {
    checkNotFrozen();
    position = paramInt;
  }
  
  final int getUnderline()
  {
    return underline;
  }
  
  final void setUnderline(int paramInt)
  {
    checkNotFrozen();
    underline = paramInt;
  }
  
  final void setUnderlineColor(Color2 paramColor2)
  {
    checkNotFrozen();
    underlineColor = paramColor2.copy();
  }
  
  final void setShadingColor(Color2 paramColor2)
  {
    checkNotFrozen();
    shadingColor = paramColor2;
  }
  
  final int getScaling()
  {
    return scaling;
  }
  
  final void setScaling(int paramInt)
  {
    checkNotFrozen();
    scaling = paramInt;
  }
  
  final int getCharSpacing()
  {
    return charSpacing;
  }
  
  final void setCharSpacing(int paramInt)
  {
    checkNotFrozen();
    charSpacing = paramInt;
  }
  
  final boolean getSnapToGrid()
  {
    return (flagBits & 0x1000) != 0;
  }
  
  final void setSnapToGrid(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 4096);
  }
  
  final int getHighlight()
  {
    return highlight;
  }
  
  final void setHighlight(int paramInt)
  {
    checkNotFrozen();
    highlight = paramInt;
  }
  
  final TextureState getShading()
  {
    // Null stands for the shared default; equals, hashing and copy all read shading through this
    // getter.
    if (shading == null) {
      return defaultShading;
    }
    return shading;
  }
  
  final void setShading(TextureState paramTextureState)
  {
    checkNotFrozen();
    shading = paramTextureState;
  }
  
  final BorderStyle getBorderSpec()
  {
    // Null stands for the empty border, so equals and addHashFields can call methods on the
    // result.
    if (borderSpec == null) {
      return BorderStyle.emptyBorder;
    }
    return borderSpec;
  }
  
  final void setBorderSpec(BorderStyle paramBorderSpec)
  {
    checkNotFrozen();
    borderSpec = paramBorderSpec;
  }
  
  final ScaledFont getResolvedFont()
  {
    // The font is resolved once and then cached. No setter clears layoutFont, so later changes to
    // name, size or flags do not reach it.
    if (layoutFont == null)
    {
      // computeFontSizeUnits returns half units, and halving gives the requested size. Example:
      // effective size 24000 with small caps and no vertical alignment gives 38.4, rounded to 38,
      // then 19.0.
      float f1 = computeFontSizeUnits(false);
      
      float f2 = f1 / 2.0F;
      
      // The second style value is getAdjustedStyleFlags, which may drop italic for complex-script
      // symbol fonts. The no-proofing bit and the default-fallback bit are passed through as well.
      layoutFont = fontFactory.createSegment(name, f2, getEffectiveStyleFlags(), getAdjustedStyleFlags(), isNoProofing(), isDefaultFallback());
      // Retry at the effective size when the reduced-size font was substituted.
      if ((verticalAlign == 0) && (layoutFont.getFont().isSubstituted()))
      {
        // With a vertical alignment set, the reduced size is kept even when substituted. In the
        // small-caps example the retry asks for 24.0, the full effective size without the 0.8
        // reduction.
        f1 = getEffectiveSize();
        f2 = f1 / 1000.0F;
        layoutFont = fontFactory.createSegment(name, f2, getEffectiveStyleFlags(), getAdjustedStyleFlags(), isNoProofing(), isDefaultFallback());
      }
      // Printer scaling uses whichever size the final font was requested at, so a retried font is
      // scaled at 24.0 rather than 19.0.
      applyPrinterScaling(layoutFont, f2);
    }
    return layoutFont;
  }
  
  /**
   * Drops the fonts resolved and built so far, so the next use resolves them again from the
   * current properties (the justify code calls this before it measures a range).
   */
  final void clearCache()
  {
    layoutFont = null;
    fallbackFont = null;
    // A fresh array empties all three detail levels at once, so getFont rebuilds each one with the
    // current scaling.
    fontCache = new Font[3];
  }

  /**
   * Width of one full-width (ideographic) character in the resolved font, in layout units. Line
   * breaking compares hanging and leftover widths with halves and quarters of it.
   */
  final int getCharWidth()
  {
    return getResolvedFont().getCharWidthRounded(0x3000);
  }

  /**
   * Width of a space in the resolved font, in layout units.
   */
  final int getDefaultSpaceWidth()
  {
    return getResolvedFont().getCharWidthRounded(' ');
  }

  private boolean isBold()
  {
    // createFont sets bold from this bit. Because it reads the effective flags, a complex run is
    // bold by complexStyleFlags, not styleFlags.
    return 0 != (0x1 & getEffectiveStyleFlags());
  }
  
  private boolean isItalic()
  {
    return 0 != (0x2 & getEffectiveStyleFlags());
  }
  
  final ScaledFont getFallbackFont()
  {
    // The asciiName is tried first, then name if that gives null. This returns null when no font
    // factory is set, and the result is cached like layoutFont.
    if ((fallbackFont == null) && (fontFactory != null))
    {
      // Unlike getResolvedFont, the size is the plain effective size (24000 gives 24.0), with no
      // reduction for vertical alignment or small caps. The unadjusted style flags go in as both
      // style values, and no proofing is passed as false.
      float f = getEffectiveSize() / 1000.0F;
      if (asciiName != null) {
        fallbackFont = fontFactory.createSegment(asciiName, f, getEffectiveStyleFlags(), getEffectiveStyleFlags(), false, isDefaultFallback());
      }
      if (fallbackFont == null) {
        fallbackFont = fontFactory.createSegment(name, f, getEffectiveStyleFlags(), getEffectiveStyleFlags(), false, isDefaultFallback());
      }
      applyPrinterScaling(fallbackFont, f);
    }
    return fallbackFont;
  }
  
  /**
   * This uses size, not the effective size. Example with size 24000: subscript (2) adds 3600 and
   * superscript (1) adds -7272. Position is added on top in both cases.
   */
  final int getBaselineOffset()
  {
    int i = 0;
    if (2 == verticalAlign) {
      // The float product is cast to int, which truncates toward zero, so a superscript offset of
      // -7272.3 becomes -7272.
      i = (int)(size * 0.15F);
    } else if (1 == verticalAlign) {
      i = (int)(size * -0.303F);
    }
    return i + position;
  }
  
  final StyleKeyBundle getLanguage()
  {
    // Null stands for StyleKeyBundle.EMPTY, so equals, hashing and sameFormatAs treat an unset
    // language like an empty one.
    if (language == null) {
      return StyleKeyBundle.EMPTY;
    }
    return language;
  }
  
  final void setLanguage(StyleKeyBundle paramStyleKeyBundle)
  {
    checkNotFrozen();
    language = paramStyleKeyBundle;
  }
  
  final boolean sameFormatAs(LayoutRunFormat paramRunProperties3)
  {
    // A null argument never matches. Only language, resolved font size and display name take part,
    // so runs that differ in color, underline or revision flags still count as the same format.
    if (paramRunProperties3 == null) {
      return false;
    }
    // This resolves fonts on both sides, which creates and caches them if that has not happened
    // yet. Sizes are compared approximately.
    return (NodeUtils.objectsEqual(getLanguage(), paramRunProperties3.getLanguage())) && (DoubleUtil.areEqual(getResolvedFont().getSize(), paramRunProperties3.getResolvedFont().getSize())) && (NodeUtils.objectsEqual(getResolvedFont().getFont().getDisplayName(), paramRunProperties3.getResolvedFont().getFont().getDisplayName()));
  }
  
  final Font getFont(byte paramByte)
    throws Exception
  {
    // paramByte selects the detail level and indexes a three-slot cache, so it must be 0, 1 or 2.
    // The font takes scaling as it stands on first use and is kept afterwards.
    Font localFont = fontCache[paramByte];
    if (localFont == null)
    {
      fontCache[paramByte] = (localFont = createFont(scaling, paramByte));
      
      return localFont;
    }
    return localFont;
  }
  
  /**
   * Level 0 sets only character formatting. Level 1 adds highlight and shading, and any other
   * value adds the border as well.
   */
  final Font createFont(int paramInt, byte paramByte) throws Exception
  {
    Font localFont = new Font(new RunAttrCollection(), null);
    
    localFont.setName(name);
    // Sizes and positions are held in thousandths, so 24000 becomes 24.
    localFont.setSize(size / 1000.0F);
    localFont.setColorValue(asciiFont);
    localFont.setBold(isBold());
    localFont.setItalic(isItalic());
    localFont.setHidden(isHidden());
    localFont.setUnderline(underline);
    localFont.setUnderlineColorValue(underlineColor);
    localFont.setPosition(position / 1000.0F);
    // capsMode 1 means all caps and 2 small caps. verticalAlign 1 is superscript and 2 subscript,
    // the same codes getBaselineOffset uses. strikeMode 1 is single and 2 double.
    localFont.setAllCaps(capsMode == 1);
    localFont.setSmallCaps(capsMode == 2);
    localFont.setSuperscript(verticalAlign == 1);
    localFont.setSubscript(verticalAlign == 2);
    localFont.setStrikeThrough(strikeMode == 1);
    localFont.setDoubleStrikeThrough(strikeMode == 2);
    // emphasisMode 1 embosses and 2 engraves. 4 sets outline, 8 shadow, and 12 sets both outline
    // and shadow.
    localFont.setEmboss(emphasisMode == 1);
    localFont.setEngrave(emphasisMode == 2);
    localFont.setOutline((emphasisMode == 4) || (emphasisMode == 12));
    
    localFont.setShadow((emphasisMode == 8) || (emphasisMode == 12));
    
    // The scaling argument is used, not the field. getFont passes the field's value as it stands
    // when the level is first built.
    localFont.setScaling(paramInt);
    // charSpacing is held at 50 times the twip value, so 1000 becomes 20.
    localFont.setSpacingTwips(charSpacing / 50);
    if (paramByte == 0) {
      return localFont;
    }
    // From level 1 up, shadingColor becomes the highlight color. Fill, stroke and texture come
    // through getShading, so a null shading uses the shared default.
    localFont.setHighlightColorValue(shadingColor);
    localFont.getShading().setBackgroundPatternColorData(getShading().getFill());
    localFont.getShading().setForegroundPatternColorData(getShading().getStroke());
    localFont.getShading().setTexture(getShading().getTexture());
    if (paramByte == 1) {
      return localFont;
    }
    // Border values also go through getBorderSpec, so an unset spec yields the values of the empty
    // border.
    localFont.getBorder().setLineWidth(getBorderSpec().getWidth());
    localFont.getBorder().setLineStyleRaw(getBorderSpec().getLineStyle());
    localFont.getBorder().setColorValue(getBorderSpec().getColor());
    localFont.getBorder().setDistanceFromText(getBorderSpec().getSpacing());
    localFont.getBorder().setShadow(getBorderSpec().isShadow());
    localFont.getBorder().setFrame(getBorderSpec().isFrame());
    return localFont;
  }
  
  final IntPair2 getBorder()
  {
    return border;
  }
  
  final void setBorder(IntPair2 paramIntPair2)
  {
    checkNotFrozen();
    border = paramIntPair2;
  }
  
  final boolean isLayoutLocked()
  {
    return (flagBits & 0x2000) != 0;
  }
  
  final void setLayoutLocked(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 8192);
  }
  
  final boolean isAutoHyphen()
  {
    return (flagBits & 0x800) != 0;
  }
  
  private boolean isPrinterAdjusted()
  {
    return (flagBits & 0x8000) != 0;
  }
  
  private boolean isDefaultFallback()
  {
    return (flagBits & 0x10000) != 0;
  }
  
  /**
   * The fit-text range the run belongs to (text fitted to a set width, e.g. in a fit-text cell):
   * its ratio scales the run's spacing. Null when the run is not fitted.
   */
  final JustifyRange getFitTextInfo()
  {
    return fitTextInfo;
  }

  final void setFitTextInfo(JustifyRange value)
  {
    // No checkNotFrozen here, and fitTextInfo is outside equals and hashing. Changing it on an
    // interned instance therefore leaves its cache key intact.
    fitTextInfo = value;
  }

  final boolean isFitText()
  {
    return fitTextInfo != null;
  }

  /**
   * Line pitch of the section's document grid, in layout units; 0 without a grid.
   */
  final int getGridPitch()
  {
    return gridPitch;
  }

  /**
   * Character spacing the section's document grid adds, in layout units; 0 without a grid.
   */
  final int getGridCharSpacing()
  {
    return gridCharSpacing;
  }

  final void setDocumentGrid(int pitch, int charSpacing)
  {
    checkNotFrozen();
    gridPitch = pitch;
    gridCharSpacing = charSpacing;
  }

  /**
   * Whether spacing between single-byte and double-byte text (the 0x2000 "layout locked" bit
   * clears it) and the space added at wrapped line ends apply to the run.
   */
  final boolean isSpacingEnabled()
  {
    return !isLayoutLocked();
  }

  final boolean isWrapSpacingAllowed()
  {
    // Wrap spacing needs both the layout-locked bit 0x2000 and the compressed bit 0x4000 to be
    // clear.
    return !isLayoutLocked() && !isCompressed();
  }

  final boolean isCompressed()
  {
    return (flagBits & 0x4000) != 0;
  }
  
  final void setCompressed(boolean paramBoolean)
  {
    checkNotFrozen();
    setFlagBit(paramBoolean, 16384);
  }
  
  final int getSpacing()
  {
    return spacing;
  }
  
  final void setSpacing(int paramInt)
  {
    checkNotFrozen();
    spacing = paramInt;
  }
  
  final int getIndent()
  {
    return indent;
  }
  
  final void setIndent(int paramInt)
  {
    checkNotFrozen();
    indent = paramInt;
  }
  
  static LayoutRunFormat copy(LayoutRunFormat paramRunProperties3)
  {
    // A null source throws here, unlike LayoutRowFormat.normalize, which builds a fresh instance
    // for null.
    if (paramRunProperties3 == null) {
      throw new NullPointerException("pr");
    }
    // The copy goes through the setters, so names are normalized again and colors are handled by
    // the same rules as direct edits.
    LayoutRunFormat localRunProperties3 = new LayoutRunFormat(paramRunProperties3.getOwner(), paramRunProperties3.fontFactory);
    
    localRunProperties3.setName(paramRunProperties3.name);
    localRunProperties3.setAltName(paramRunProperties3.altName);
    localRunProperties3.setAsciiName(paramRunProperties3.asciiName);
    localRunProperties3.setHighlight(paramRunProperties3.highlight);
    localRunProperties3.setSpacing(paramRunProperties3.spacing);
    localRunProperties3.setIndent(paramRunProperties3.indent);
    localRunProperties3.setBorder(paramRunProperties3.border);
    localRunProperties3.setLanguage(paramRunProperties3.language);
    localRunProperties3.setSize(paramRunProperties3.size);
    localRunProperties3.setComplexSize(paramRunProperties3.complexSize);
    localRunProperties3.setStyleFlags(paramRunProperties3.styleFlags);
    localRunProperties3.setComplexStyleFlags(paramRunProperties3.complexStyleFlags);
    localRunProperties3.setKerning(paramRunProperties3.kerning);
    localRunProperties3.setAsciiFont(paramRunProperties3.asciiFont);
    localRunProperties3.setFarEastFont(paramRunProperties3.farEastFont);
    localRunProperties3.setCapsMode(paramRunProperties3.capsMode);
    localRunProperties3.setVerticalAlign(paramRunProperties3.verticalAlign);
    localRunProperties3.setEmphasisMode(paramRunProperties3.emphasisMode);
    localRunProperties3.setStrikeMode(paramRunProperties3.strikeMode);
    localRunProperties3.setPosition(paramRunProperties3.position);
    localRunProperties3.setUnderline(paramRunProperties3.underline);
    localRunProperties3.setUnderlineColor(paramRunProperties3.underlineColor);
    // shadingColor is stored as given, so source and copy share that object. asciiFont and
    // underlineColor are copied by their setters.
    localRunProperties3.setShadingColor(paramRunProperties3.shadingColor);
    // getShading and getBorderSpec turn null into the shared default, so the copy gets a duplicate
    // of that default instead of null.
    localRunProperties3.setShading(TextureState.copy(paramRunProperties3.getShading()));
    
    localRunProperties3.setBorderSpec(BorderStyle.duplicate(paramRunProperties3.getBorderSpec()));
    
    localRunProperties3.setLocaleIdFarEast(paramRunProperties3.localeIdFarEast);
    localRunProperties3.setLocaleId(paramRunProperties3.localeId);
    localRunProperties3.setScaling(paramRunProperties3.scaling);
    localRunProperties3.setCharSpacing(paramRunProperties3.charSpacing);
    // flagBits is assigned raw after the setters so every bit carries over, including those with
    // no frozen-checked setter (0x800, 0x8000, 0x10000).
    localRunProperties3.flagBits = paramRunProperties3.flagBits;
    
    return localRunProperties3;
  }
  
  static LayoutRunFormat canonicalize(LayoutRunFormat paramRunProperties3)
  {
    if (paramRunProperties3 == null) {
      throw new IllegalArgumentException("src");
    }
    // Instances without an owner have no cache to use, and frozen ones are returned as they are.
    if ((paramRunProperties3.getOwner() == null) || (paramRunProperties3.isFrozen())) {
      return paramRunProperties3;
    }
    // Instances are interned by equals and hashCode in the owner's cache, and the first one stored
    // becomes the canonical instance. A cached instance must not change afterwards, or its hash no
    // longer matches its key.
    LayoutRunFormat localRunProperties3 = NodeUtils.lookupCached(paramRunProperties3.getOwner().canonicalCache, paramRunProperties3);
    if (localRunProperties3 == null)
    {
      localRunProperties3 = paramRunProperties3;
      NodeUtils.storeCached(paramRunProperties3.getOwner().canonicalCache, paramRunProperties3, localRunProperties3);
    }
    return localRunProperties3;
  }
  
  /**
   * Example: an effective size of 24000 gives 48. With any vertical alignment this becomes 31.2,
   * and with small caps as well 24.96, which rounds to 25.
   */
  private int computeFontSizeUnits(boolean paramBoolean)
  {
    float f1 = getEffectiveSize();
    float f2 = f1 / 500.0F;
    if (0 != verticalAlign) {
      f2 *= 0.65F;
    }
    if (2 == capsMode) {
      f2 *= 0.8F;
    }
    return NodeUtils.toInt((float)MathUtil.round(f2));
  }
  
  private int getAdjustedStyleFlags()
  {
    // Italic (0x2) is dropped for complex-script symbol fonts. The XOR runs only when the bit is
    // set, so it always clears it. The result goes to the font factory as the second style value.
    if ((!isComplexScript()) || (!isSymbolFont()) || ((getEffectiveStyleFlags() & 0x2) == 0)) {
      return getEffectiveStyleFlags();
    }
    return getEffectiveStyleFlags() ^ 0x2;
  }
  
  private static int computeDefaultFlags()
  {
    // Runs once per instance through the flagBits initializer. defaultComplexScript sets 0x80, the
    // bit usesComplexMetrics reads, so fresh runs then use complexSize and complexStyleFlags.
    // defaultPrinterAdjusted sets 0x1000, the bit getSnapToGrid reads.
    int i = 0;
    if (defaultComplexScript) {
      i |= 0x80;
    }
    if (defaultPrinterAdjusted) {
      i |= 0x1000;
    }
    return i;
  }
  
  private void applyPrinterScaling(ScaledFont paramScaledFont, float paramFloat)
  {
    // Acts only when bit 0x800 is set, which applyPrinterFlags does once printer metrics are
    // available. The font's metrics are replaced with printer metrics at paramFloat when the
    // printer metrics know its display name; otherwise the existing metrics stay.
    if (isAutoHyphen()) {
      if (getPrinterMetrics().hasFont(paramScaledFont.getFont().getDisplayName())) {
        paramScaledFont.setMetrics(getPrinterMetrics().createFontMetrics(paramScaledFont.getFont().getDisplayName(), paramFloat, paramScaledFont.getFont().getStyleFlags(), isPrinterAdjusted()));
      }
    }
  }
  
  final PrinterMetrics getPrinterMetrics()
  {
    // The instance lives on the owner, so all runs of one layout share it. This needs a non-null
    // owner.
    if (getOwner().printerMetrics == null) {
      getOwner().printerMetrics = new PrinterMetrics();
    }
    return getOwner().printerMetrics;
  }
  
  private String name = defaultName;
  private String altName = "";
  private String asciiName = null;
  private int size = defaultSize;
  private int complexSize = defaultComplexSize;
  private int kerning = defaultKerning;
  private int styleFlags = 0;
  private int complexStyleFlags = 0;
  private Color2 asciiFont = defaultAsciiFont;
  private Color2 farEastFont = Color2.EMPTY;
  private int capsMode = 0;
  private int verticalAlign = 0;
  private int emphasisMode = 0;
  private int strikeMode = 0;
  private int position = defaultPosition;
  private int underline = defaultUnderline;
  private Color2 underlineColor = defaultUnderlineColor;
  private Color2 shadingColor = defaultShadingColor;
  private int scaling = defaultScaling;
  private int charSpacing = defaultCharSpacing;
  private int highlight = defaultHighlight;
  /**
   * Starts as the same shared defaultShading that getShading returns for null, so unset and null
   * shading behave alike.
   */
  private TextureState shading = defaultShading;
  private BorderStyle borderSpec = defaultBorderSpec;
  /**
   * Filled by getResolvedFont and reset only by clearCache.
   */
  private ScaledFont layoutFont;
  private int localeIdFarEast;
  private int localeId;
  private int spacing = 0;
  private int indent = 0;
  /**
   * One slot per getFont detail level: 0, 1 and 2.
   */
  private Font[] fontCache = new Font[3];
  private IntPair2 border = defaultBorder;
  private StyleKeyBundle language;
  /**
   * Computed per instance from the static defaults. copy then overwrites it with the source's full
   * word.
   */
  private int flagBits = computeDefaultFlags();
  private FontResolver fontFactory;
  private JustifyRange fitTextInfo;
  private int gridPitch;
  private int gridCharSpacing;
  /**
   * Static fields initialize when the class loads, before any constructor runs, so the instance
   * defaults above read them fully set.
   */
  private static String defaultName = RunAttrCollection.getDefaultName();
  private static final String nullText = null;
  private static int defaultSize = NodeUtils.toInt((double)((Integer)RunAttrCollection.getDefaultAttr(190)).intValue());
  private static int defaultComplexSize = NodeUtils.toInt((double)((Integer)RunAttrCollection.getDefaultAttr(350)).intValue());
  private static int defaultKerning = ((Integer)RunAttrCollection.getDefaultAttr(220)).intValue();
  private static int reservedInt1 = 0;
  private static int reservedInt2 = 0;
  private static Color2 defaultAsciiFont = (Color2)RunAttrCollection.getDefaultAttr(160);
  private static int reservedInt3 = 0;
  private static int reservedInt4 = 0;
  private static int reservedInt5 = 0;
  private static int reservedInt6 = 0;
  private static boolean defaultComplexScript = RunAttrCollection.getDefaultAttr(268) == BoolEx.TRUE;
  /**
   * The looked-up value is negated before it is stored.
   */
  private static int defaultPosition = -NodeUtils.toInt((double)((Integer)RunAttrCollection.getDefaultAttr(200)).intValue());
  
  private static int defaultUnderline = ((Integer)RunAttrCollection.getDefaultAttr(140)).intValue();
  private static Color2 defaultUnderlineColor = (Color2)RunAttrCollection.getDefaultAttr(450);
  private static Color2 defaultShadingColor = (Color2)RunAttrCollection.getDefaultAttr(20);
  private static TextureState defaultShading = new TextureState(null, true);
  private static BorderStyle defaultBorderSpec = BorderStyle.emptyBorder;
  private static int defaultScaling = ((Integer)RunAttrCollection.getDefaultAttr(290)).intValue();
  /**
   * This is stored at 50 times the looked-up value, matching the division by 50 in createFont.
   */
  private static int defaultCharSpacing = ((Integer)RunAttrCollection.getDefaultAttr(150)).intValue() * 50;
  private static boolean defaultPrinterAdjusted = RunAttrCollection.getDefaultAttr(330) == BoolEx.TRUE;
  private static int defaultHighlight = ((Integer)RunAttrCollection.getDefaultAttr(45)).intValue();
  private static IntPair2 defaultBorder = IntPair2.EMPTY;
  private static int reservedInt7 = 0;
  private static int reservedInt8 = 0;
}
