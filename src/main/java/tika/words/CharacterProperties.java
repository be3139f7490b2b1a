/*
 * Holds the formatting of a run of characters as a value object whose equality and hash cover its
 * formatting fields, so that equal instances can be shared through intern and the owner's intern
 * table. Every setter checks mutability before storing anything. Several on/off settings are
 * packed into the single bits mask through setBits. Layout fonts are built lazily through the
 * FontResolver and then adjusted with printer metrics from a PrinterMetrics instance shared per
 * owner, while getFont builds and caches Font objects at three detail levels. Defaults for new
 * instances are read once from RunProperties2 into static fields.
 */
package tika.words;

import tika.words.internal.CharEscaperUtils;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.SizedFont;

/**
 * Formatting properties for a run of characters in the text.
 */
final class CharacterProperties extends HashedValue
{
    /**
     * Cached result of getAltLayoutFont; stays null until a font has been resolved, and is not
     * copied by copy, so each copy resolves its own.
     */
    private SizedFont altLayoutFont;

    /**
     * fontFactory may be null; getAltLayoutFont then returns null, but getLayoutFont calls it
     * without a check and so needs a non-null resolver.
     */
    CharacterProperties(Owner owner, FontResolver fontFactory)
    {
        super(owner);
        this.fontFactory = fontFactory;
    }

    @Override
	public final boolean equals(Object obj)
    {
        if (obj == this)
		{
            return true;
        }
        // A hash mismatch reported by sameHash ends the comparison before any field is read, which
        // keeps the common unequal case cheap.
        if (!sameHash(obj))
		{
            return false;
        }
        // The loop body runs once; each break leaves same false, and only reaching the end of the
        // body sets it true.
        boolean done = false;
        boolean same = false;
        CharacterProperties peer = (CharacterProperties)obj;
        while (!done)
		{
            if (!CollectionUtil.equal(this.name, peer.name))
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.altName, peer.altName))
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.eastAsiaName, peer.eastAsiaName))
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.color, peer.color))
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.highlightColor, peer.highlightColor))
			{
                done = true;
                break;
            }
            if (this.caps != peer.caps)
			{
                done = true;
                break;
            }
            if (this.verticalAlign != peer.verticalAlign)
			{
                done = true;
                break;
            }
            if (this.effects != peer.effects)
			{
                done = true;
                break;
            }
            if (this.strikeThrough != peer.strikeThrough)
			{
                done = true;
                break;
            }
            if (this.bits != peer.bits)
			{
                done = true;
                break;
            }
            if (this.position != peer.position)
			{
                done = true;
                break;
            }
            if (this.underline != peer.underline)
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.underlineColor, peer.underlineColor))
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.borderColor, peer.borderColor))
			{
                done = true;
                break;
            }
            if (this.scaling != peer.scaling)
			{
                done = true;
                break;
            }
            if (this.characterSpacing != peer.characterSpacing)
			{
                done = true;
                break;
            }
            if (this.widthScale != peer.widthScale)
			{
                done = true;
                break;
            }
            if (!this.getBorder().equals(peer.getBorder()))
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.getShading(), peer.getShading()))
			{
                done = true;
                break;
            }
            // Sizes and flags are compared through their effective values, so when bits 64 and 128
            // are both clear two instances that differ only in complexSize or complexFlags are
            // still equal; the bits comparison above already covers those two selector bits.
            if (this.getEffectiveSize() != peer.getEffectiveSize())
			{
                done = true;
                break;
            }
            if (this.kerningSize != peer.kerningSize)
			{
                done = true;
                break;
            }
            if (this.getEffectiveFlags() != peer.getEffectiveFlags())
			{
                done = true;
                break;
            }
            if (this.localeIdFarEast != peer.localeIdFarEast)
			{
                done = true;
                break;
            }
            if (this.localeId != peer.localeId)
			{
                done = true;
                break;
            }
            if (this.emphasis != peer.emphasis)
			{
                done = true;
                break;
            }
            if (this.ligatures != peer.ligatures)
			{
                done = true;
                break;
            }
            if (!CollectionUtil.equal(this.getLanguage(), peer.getLanguage()))
			{
                done = true;
                break;
            }
            // TabStops.equal is used here while hashFields uses tabStops.hashCode(), so those two
            // must agree for interning to work.
            if (!TabStops.equal(this.tabStops, peer.tabStops))
			{
                done = true;
                break;
            }
            same = true;
            done = true;
        }
        return same;
    }
    /** @see java.lang.Object#hashCode() */
    @Override
	public final int hashCode()
    {
        return super.hashCode();
    }
    /** @see tika.words.HashedValue#hashFields() */
    @Override
	protected final void hashFields()
    {
        // Feeds the same fields that equals compares, including the effective size and flags
        // rather than the raw ones, so that equal instances produce equal hashes as the intern
        // table requires.
        this.hashObject(this.name);
        this.hashObject(this.altName);
        this.hashObject(this.eastAsiaName);
        this.hashStyle(this.color);
        this.hashStyle(this.highlightColor);
        this.hashInt(this.caps);
        this.hashInt(this.verticalAlign);
        this.hashInt(this.effects);
        this.hashInt(this.strikeThrough);
        this.hashInt(this.position);
        this.hashInt(this.underline);
        this.hashStyle(this.underlineColor);
        this.hashStyle(this.borderColor);
        this.hashInt(this.scaling);
        this.hashInt(this.characterSpacing);
        this.hashInt(this.widthScale);
        // getBorder and getShading substitute shared defaults for null, so these hashCode calls
        // never see a null field.
        this.hashInt(this.getBorder().hashCode());
        this.hashInt(this.getShading().hashCode());
        this.hashInt(this.localeIdFarEast);
        this.hashInt(this.localeId);
        this.hashInt(this.kerningSize);
        this.hashInt(this.emphasis);
        this.hashInt(this.ligatures);
        this.hashInt(this.bits);
        this.hashInt(this.getEffectiveSize());
        this.hashInt(this.getEffectiveFlags());
        this.hashObject(this.getLanguage());
        this.hashInt(this.tabStops.hashCode());
    }

    final String getName()
    {
        return this.name;
    }

    final void setName(String value)
    {
        this.ensureMutable();
        // Names are stored in the escaped form returned by CharEscaperUtils.escape, and getName
        // returns that escaped form.
        this.name = CharEscaperUtils.escape(value);
    }

    final String getAltName()
    {
        return this.altName;
    }

    final void setAltName(String value)
    {
        this.ensureMutable();
        this.altName = CharEscaperUtils.escape(value);
    }

    final String getEastAsiaName()
    {
        return this.eastAsiaName;
    }

    final void setEastAsiaName(String s)
    {
        this.ensureMutable();
        this.eastAsiaName = CharEscaperUtils.escape(s);
    }

    final int getSize()
    {
        return this.size;
    }

    final void setSize(int value)
    {
        this.ensureMutable();
        this.size = value;
    }

    final int getComplexSize()
    {
        return this.complexSize;
    }

    final void setComplexSize(int complexSize)
    {
        this.ensureMutable();
        this.complexSize = complexSize;
    }

    /**
     * The complex size is chosen when either bit 64 or bit 128 is set; for example with size
     * 24000, complexSize 28000 and bit 128 set, the result is 28000.
     */
    final int getEffectiveSize()
    {
        int retVal;
        if (this.isUseComplexSize() || this.isUseComplexFlags())
		{
            retVal = this.complexSize;
        }
        else
		{
            retVal = this.size;
        }
        return retVal;
    }

    final int getKerningSize()
    {
        return this.kerningSize;
    }

    final void setKerningSize(int kerningSize)
    {
        this.ensureMutable();
        this.kerningSize = kerningSize;
    }

    /**
     * Kerning applies only from kerningSize up to the effective size: with kerningSize 20000, an
     * effective size of 24000 gives true and 18000 gives false; zero always gives false.
     */
    final boolean hasKerning()
    {
        return this.kerningSize != 0 && this.kerningSize <= this.getEffectiveSize();
    }

    final void setFlags(int flags)
    {
        this.ensureMutable();
        this.flags = flags;
    }

    final void setComplexFlags(int complexFlags)
    {
        this.ensureMutable();
        this.complexFlags = complexFlags;
    }

    /**
     * Uses the same selector test as getEffectiveSize, so size and flags always switch to their
     * complex variants together.
     */
    final int getEffectiveFlags()
    {
        int retVal;
        if (this.isUseComplexSize() || this.isUseComplexFlags())
		{
            retVal = this.complexFlags;
        }
        else
		{
            retVal = this.flags;
        }
        return retVal;
    }

    final ColorValue getColor()
    {
        return this.color;
    }

    final void setColor(ColorValue value)
    {
        this.ensureMutable();
        // The color is copied on the way in, so later changes to the caller's object do not reach
        // this instance.
        this.color = value.copy();
    }

    final ColorValue getHighlightColor()
    {
        return this.highlightColor;
    }

    final void setHighlightColor(ColorValue value)
    {
        this.ensureMutable();
        // A new ColorValue is built from the argument together with the constant 255 rather than
        // storing the argument itself.
        this.highlightColor = new ColorValue(255, value);
    }

    final int getCaps()
    {
        return this.caps;
    }

    final void setCaps(int caps)
    {
        this.ensureMutable();
        this.caps = caps;
    }

    final boolean needsCapsLayout()
    {
        // Calling this builds and caches the layout font if it has not been built yet.
        return this.caps != 0 && !this.getLayoutFont().getTrueTypeFont().isFixedSize();
    }

    final int getVerticalAlign()
    {
        return this.verticalAlign;
    }

    final void setVerticalAlign(int verticalAlign)
    {
        this.ensureMutable();
        this.verticalAlign = verticalAlign;
    }

    final int getEffects()
    {
        return this.effects;
    }

    final void setEffects(int effects)
    {
        this.ensureMutable();
        this.effects = effects;
    }

    final int getStrikeThrough()
    {
        return this.strikeThrough;
    }

    final void setStrikeThrough(int strikeThrough)
    {
        this.ensureMutable();
        this.strikeThrough = strikeThrough;
    }

    /**
     * Each boolean accessor below tests one bit of the bits mask; the mask values are listed in
     * the setters, and setBits is the only place they are changed apart from copy.
     */
    final boolean isHidden()
    {
        return (this.bits & 1) != 0;
    }

    final void isHidden(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 1);
    }

    final boolean isFlag2()
    {
        return (this.bits & 2) != 0;
    }

    final void setFlag2(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 2);
    }

    final boolean isDeleteRevision()
    {
        return (this.bits & 4) != 0;
    }

    final void setDeleteRevision(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 4);
    }

    final boolean isInsertRevision()
    {
        return (this.bits & 8) != 0;
    }

    final void setInsertRevision(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 8);
    }

    private boolean isFormatRevision()
    {
        return (this.bits & 512) != 0;
    }

    final void setFormatRevision(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 512);
    }

    final boolean isMoveFromRevision()
    {
        return (this.bits & 16) != 0;
    }

    final void setMoveFromRevision(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 16);
    }

    final boolean isMoveToRevision()
    {
        return (this.bits & 32) != 0;
    }

    final void setMoveToRevision(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 32);
    }

    final boolean hasRevision()
    {
        // Any one of the five revision bits (4, 8, 512, 16, 32) makes this true.
        return this.isDeleteRevision() || this.isInsertRevision() || this.isFormatRevision() || this.isMoveFromRevision() || this.isMoveToRevision();
    }

    final boolean isUseComplexSize()
    {
        return (this.bits & 64) != 0;
    }

    final void setUseComplexSize(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 64);
    }

    final boolean isUseComplexFlags()
    {
        return (this.bits & 128) != 0;
    }

    final void setUseComplexFlags(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 128);
    }

    private boolean isFlag256()
    {
        return (this.bits & 256) != 0;
    }

    final void setFlag256(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 256);
    }

    final boolean isFlag1024()
    {
        return (this.bits & 1024) != 0;
    }

    final void setFlag1024(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 1024);
    }

    /**
     * Unlike the other setters this does not call ensureMutable; getPrinterMetrics is called first
     * so the owner's PrinterMetrics exists, then bit 2048 is set and bit 32768 follows flag, both
     * only when printing and PrinterMetrics.isEnabled() report true.
     */
    final void applyPrinterFlags(boolean printing, boolean flag)
    {
        if (printing)
		{
            this.getPrinterMetrics();
            if (PrinterMetrics.isEnabled())
			{
                this.setBits(true, 2048);
                this.setBits(flag, 32768);
            }
        }
    }

    final void setFlag65536(boolean value)
    {
        // Sets bit 65536 only when value is true and bit 8192 is clear; it never clears the bit
        // and does not call ensureMutable.
        if (value && !this.isFlag8192())
		{
            this.setBits(true, 65536);
        }
    }

    /**
     * Sets or clears exactly the bits in mask without touching the others; callers pass single-bit
     * masks.
     */
    private void setBits(boolean on, int mask)
    {
        if (on)
		{
            this.bits |= mask;
        }
        else
		{
            this.bits &= ~mask;
        }
    }

    public final int getLocaleIdFarEast()
    {
        return this.localeIdFarEast;
    }

    public final void setLocaleIdFarEast(int value)
    {
        this.ensureMutable();
        this.localeIdFarEast = value;
    }

    public final int getLocaleId()
    {
        return this.localeId;
    }

    public final void setLocaleId(int value)
    {
        this.ensureMutable();
        this.localeId = value;
    }

    final int getPosition()
    {
        return this.position;
    }

    final void setPosition(int value)
    {
        this.ensureMutable();
        this.position = value;
    }

    final int getUnderline()
    {
        return this.underline;
    }

    final void setUnderline(int value)
    {
        this.ensureMutable();
        this.underline = value;
    }

    final void setUnderlineColor(ColorValue value)
    {
        this.ensureMutable();
        this.underlineColor = value.copy();
    }

    final void setBorderColor(ColorValue borderColor)
    {
        this.ensureMutable();
        // Unlike setColor and setUnderlineColor, the border color is stored as the given
        // reference, so the caller must not change that object afterwards.
        this.borderColor = borderColor;
    }

    final int getScaling()
    {
        return this.scaling;
    }

    final void setScaling(int scaling)
    {
        this.ensureMutable();
        this.scaling = scaling;
    }

    final int getCharacterSpacing()
    {
        return this.characterSpacing;
    }

    final void setCharacterSpacing(int characterSpacing)
    {
        this.ensureMutable();
        this.characterSpacing = characterSpacing;
    }

    final boolean getSnapToGrid()
    {
        return (this.bits & 4096) != 0;
    }

    final void setSnapToGrid(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 4096);
    }

    final int getWidthScale()
    {
        return this.widthScale;
    }

    final void setWidthScale(int widthScale)
    {
        this.ensureMutable();
        this.widthScale = widthScale;
    }

    /**
     * Returns the shared Brush.DEFAULT when no shading is set, so callers and equals never deal
     * with null.
     */
    final Brush getShading()
    {
        Brush retVal;
        if (this.shading != null)
		{
            retVal = this.shading;
        }
        else
		{
            retVal = Brush.DEFAULT;
        }
        return retVal;
    }

    final void setShading(Brush shading)
    {
        this.ensureMutable();
        this.shading = shading;
    }

    final BorderSpec2 getBorder()
    {
        BorderSpec2 retVal;
        if (this.border != null)
		{
            retVal = this.border;
        }
        else
		{
            retVal = BorderSpec2.NIL;
        }
        return retVal;
    }

    final void setBorder(BorderSpec2 border)
    {
        this.ensureMutable();
        this.border = border;
    }

    /**
     * The first call builds the font and later calls return the cached one; the shown setters do
     * not clear this cache, so the values read are those present at the first call.
     */
    final SizedFont getLayoutFont()
    {
        if (this.layoutFont == null)
		{
            float fontSize;
            // computeFontSize returns a size in half-units, which is halved here into the size
            // passed to the resolver.
            int localFontSize = this.computeFontSize(false);
            fontSize = localFontSize / 2.0f;
            this.layoutFont = this.fontFactory.createFontSpec(this.name, fontSize, this.getEffectiveFlags(), this.getLayoutFlags(), this.isFlag1024(), this.isFlag65536());
            // a fixed-size font is requested again at the unscaled size
            if (this.verticalAlign == 0 && this.layoutFont.getTrueTypeFont().isFixedSize())
			{
                fontSize = this.getEffectiveSize() / 1000.0f;
                this.layoutFont = this.fontFactory.createFontSpec(this.name, fontSize, this.getEffectiveFlags(), this.getLayoutFlags(), this.isFlag1024(), this.isFlag65536());
            }
            // Printer metrics are applied with whichever font size was used for the final request.
            this.applyPrinterMetrics(this.layoutFont, fontSize);
        }
        return this.layoutFont;
    }

    private boolean isBold()
    {
        return 0 != (1 & this.getEffectiveFlags());
    }

    private boolean isItalic()
    {
        return 0 != (2 & this.getEffectiveFlags());
    }

    /**
     * Returns null when no FontResolver was supplied; the result is cached like the layout font.
     */
    final SizedFont getAltLayoutFont()
    {
        if (this.altLayoutFont == null && this.fontFactory != null)
		{
            float fontSize = this.getEffectiveSize() / 1000.0f;
            // The East Asian name is tried first, and the main name is used when it is null or
            // when the resolver returns null for it.
            if (this.eastAsiaName != null)
			{
                // The effective flags are passed for both flag arguments here, unlike
                // getLayoutFont, which derives the second from getLayoutFlags, and false is passed
                // where getLayoutFont passes bit 1024.
                this.altLayoutFont = this.fontFactory.createFontSpec(this.eastAsiaName, fontSize, this.getEffectiveFlags(), this.getEffectiveFlags(), false, this.isFlag65536());
            }
            if (this.altLayoutFont == null)
			{
                this.altLayoutFont = this.fontFactory.createFontSpec(this.name, fontSize, this.getEffectiveFlags(), this.getEffectiveFlags(), false, this.isFlag65536());
            }
            this.applyPrinterMetrics(this.altLayoutFont, fontSize);
        }
        return this.altLayoutFont;
    }

    /**
     * Only verticalAlign 1 and 2 add a shift, computed from the raw size; for size 20000, value 2
     * gives 3000 and value 1 gives -6060, and position is added in every case.
     */
    final int getBaselineShift()
    {
        int offset = 0;
        if (2 == this.verticalAlign)
		{
            offset = (int)((float)this.size * 0.15f);
        }
        else if (1 == this.verticalAlign)
		{
            offset = (int)((float)this.size * -0.303f);
        }
        offset += this.position;
        return offset;
    }

    final FormatKey getLanguage()
    {
        FormatKey lang;
        if (this.language != null)
		{
            lang = this.language;
        }
        else
		{
            lang = FormatKey.EMPTY;
        }
        return lang;
    }

    final void setLanguage(FormatKey language)
    {
        this.ensureMutable();
        this.language = language;
    }

    /**
     * Compares language, then approximate layout size in points, then the TrueType font key,
     * stopping at the first mismatch; it builds and caches the layout fonts of both instances, and
     * null gives false.
     */
    final boolean isSameFont(CharacterProperties other)
    {
        boolean isSame;
        if (other == null)
		{
            isSame = false;
        }
        else
		{
            isSame = CollectionUtil.equal(this.getLanguage(), other.getLanguage());
            if (isSame)
			{
                isSame = MathUtil.approxEqual(this.getLayoutFont().getSizePoints(), other.getLayoutFont().getSizePoints());
            }
            if (isSame)
			{
                isSame = CollectionUtil.equal(this.getLayoutFont().getTrueTypeFont().getFontKey(), other.getLayoutFont().getTrueTypeFont().getFontKey());
            }
        }
        return isSame;
    }

    /**
     * fontCache has three slots, so only detail levels 0, 1 and 2 are valid; any other byte,
     * including negative values, throws ArrayIndexOutOfBoundsException.
     */
    final Font getFont(byte detailLevel) throws Exception
    {
        Font font = this.fontCache[detailLevel];
        if (font == null)
		{
            // The cached font is built with the scaling value present at the first call for that
            // level; later changes to scaling do not rebuild it.
            font = this.fontCache[detailLevel] = this.createFont(this.scaling, detailLevel);
        }
        return font;
    }

    /**
     * Builds a font; level 0 has the basic attributes, level 1 adds shading, higher levels add the border.
     */
    final Font createFont(int scale, byte detailLevel) throws Exception
    {
        RunProperties2 runProps = new RunProperties2();
        Font font = new Font(runProps, null);
        font.setName(this.name);
        int sizePoints = this.size;
        // Sizes are kept multiplied by 1000, so a stored size of 12000 becomes 12.0 here; this
        // uses the raw size, not the effective one.
        font.setSize((float)sizePoints / 1000.0f);
        font.setColorValue(this.color);
        // Bold and italic come from bits 1 and 2 of the effective flags.
        font.setBold(this.isBold());
        font.setItalic(this.isItalic());
        font.setHidden(this.isHidden());
        font.setUnderline(this.underline);
        font.setUnderlineColorValue(this.underlineColor);
        int position = this.position;
        font.setPosition((float)position / 1000.0f);
        // caps 1 and 2 map to all caps and small caps; verticalAlign 1 and 2 map to superscript
        // and subscript.
        font.setAllCaps(this.caps == 1);
        font.setSmallCaps(this.caps == 2);
        font.setSuperscript(this.verticalAlign == 1);
        font.setSubscript(this.verticalAlign == 2);
        font.setStrikeThrough(this.strikeThrough == 1);
        font.setDoubleStrikeThrough(this.strikeThrough == 2);
        font.setEmboss(this.effects == 1);
        font.setEngrave(this.effects == 2);
        // effects values 4, 8 and 12 map to outline only, shadow only, and both; any other value
        // sets neither.
        font.setOutline(this.effects == 4 || this.effects == 12);
        font.setShadow(this.effects == 8 || this.effects == 12);
        font.setScaling(scale);
        int sizeTwips = this.characterSpacing;
        // characterSpacing is stored multiplied by 50 by the static initializer, so this division
        // recovers the original value; a default of 3 is stored as 150 and passed on as 3.
        font.setSpacingTwips(sizeTwips / 50);
        // Each level returns early, so level 1 adds the highlight and shading settings to level 0,
        // and level 2 also adds the border settings.
        if (detailLevel == 0)
		{
            return font;
        }
        font.setHighlightColorValue(this.borderColor);
        font.getShading().setFillColor(this.getShading().getFill());
        font.getShading().setPatternColor(this.getShading().getStroke());
        font.getShading().setTexture(this.getShading().getTexture());
        if (detailLevel == 1)
		{
            return font;
        }
        font.getBorder().setLineWidth(this.getBorder().getWidth());
        font.getBorder().setLineStyle(this.getBorder().getLineStyle());
        font.getBorder().setColor(this.getBorder().getStyle());
        font.getBorder().setDistanceFromText(this.getBorder().getSpacing());
        font.getBorder().setShadow(this.getBorder().isShadow());
        font.getBorder().setFrame(this.getBorder().isFrame());
        return font;
    }

    final TabStops getTabStops()
    {
        return this.tabStops;
    }

    final void setTabStops(TabStops tabStops)
    {
        this.ensureMutable();
        this.tabStops = tabStops;
    }

    final boolean isFlag8192()
    {
        return (this.bits & 8192) != 0;
    }

    final void setFlag8192(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 8192);
    }

    final boolean isFlag2048()
    {
        return (this.bits & 2048) != 0;
    }

    private boolean isFlag32768()
    {
        return (this.bits & 32768) != 0;
    }

    private boolean isFlag65536()
    {
        return (this.bits & 65536) != 0;
    }

    final boolean isFlag16384()
    {
        return (this.bits & 16384) != 0;
    }

    final void setFlag16384(boolean value)
    {
        this.ensureMutable();
        this.setBits(value, 16384);
    }

    final int getEmphasis()
    {
        return this.emphasis;
    }

    final void setEmphasis(int emphasis)
    {
        this.ensureMutable();
        this.emphasis = emphasis;
    }

    final int getLigatures()
    {
        return this.ligatures;
    }

    final void setLigatures(int ligatures)
    {
        this.ensureMutable();
        this.ligatures = ligatures;
    }

    /**
     * Builds a new, unfrozen instance for the same owner and resolver by passing each field
     * through its setter, so the copy goes through the same escaping and color copying as direct
     * calls.
     */
    static CharacterProperties copy(CharacterProperties source)
    {
        if (source == null)
		{
            // A null source fails here with a NullPointerException instead of at the first field
            // read.
            throw new NullPointerException("pr");
        }
        Owner owner = source.getOwner();
        CharacterProperties copy = new CharacterProperties(owner,source.fontFactory);
        copy.setName(source.name);
        copy.setAltName(source.altName);
        copy.setEastAsiaName(source.eastAsiaName);
        copy.setSize(source.size);
        copy.setComplexSize(source.complexSize);
        copy.setFlags(source.flags);
        copy.setComplexFlags(source.complexFlags);
        copy.setKerningSize(source.kerningSize);
        copy.setColor(source.color);
        copy.setHighlightColor(source.highlightColor);
        copy.setCaps(source.caps);
        copy.setVerticalAlign(source.verticalAlign);
        copy.setEffects(source.effects);
        copy.setStrikeThrough(source.strikeThrough);
        copy.setPosition(source.position);
        copy.setUnderline(source.underline);
        copy.setUnderlineColor(source.underlineColor);
        copy.setBorderColor(source.borderColor);
        // Shading and border are copied into new objects, while tab stops and language below are
        // shared with the source.
        copy.setShading(Brush.copy(source.getShading()));
        copy.setBorder(BorderSpec2.copy(source.getBorder()));
        copy.setLocaleIdFarEast(source.localeIdFarEast);
        copy.setLocaleId(source.localeId);
        copy.setScaling(source.scaling);
        copy.setCharacterSpacing(source.characterSpacing);
        copy.setWidthScale(source.widthScale);
        copy.setEmphasis(source.emphasis);
        copy.setLigatures(source.ligatures);
        copy.setTabStops(source.tabStops);
        copy.setLanguage(source.language);
        // bits is assigned last and in one step, replacing the initialBits value set by the
        // constructor and carrying every packed flag, including bits 64 and 128 that select the
        // effective size and flags.
        copy.bits = source.bits;
        return copy;
    }

    /**
     * Returns the shared instance equal to {@code src} from the owner's table, adding {@code src} if none exists.
     */
    static CharacterProperties intern(CharacterProperties src)
    {
        CharacterProperties interned;
        if (src == null)
		{
            throw new IllegalArgumentException("src");
        }
        // An instance with no owner or one that is already frozen is returned as given and never
        // entered in a table.
        if (src.getOwner() == null || src.isFrozen())
		{
            interned = src;
        }
        else
		{
            // The lookup relies on equals and hashCode, so an instance already in the table must
            // not be changed afterwards or it can no longer be found.
            interned = CollectionUtil.lookup(src.getOwner().internTable, src);
            if (interned == null)
			{
                interned = src;
                // The first instance seen for a given value is stored mapped to itself; later
                // equal instances get that first one back.
                CollectionUtil.store(src.getOwner().internTable, src, interned);
            }
        }
        return interned;
    }

    /**
     * Returns the size in half-units, with the effective size divided by 500 and reduced by the
     * factors below; for example 12000 becomes 24, then 15.6 when verticalAlign is nonzero, before
     * rounding.
     */
    private int computeFontSize(boolean flag)
    {
        float fontSize = this.getEffectiveSize() / 500.0f;
        if (0 != this.verticalAlign)
		{
            fontSize *= 0.65f;
        }
        if (2 == this.caps)
		{
            fontSize *= 0.8f;
        }
        // The flag parameter is not read; the value is rounded by MathUtil2.round and then
        // converted with CollectionUtil.roundToInt.
        float fontSize2 = (float)MathUtil2.round(fontSize);
        return CollectionUtil.roundToInt(fontSize2);
    }

    /**
     * Clears bit 2 of the effective flags only when bits 64 and 256 are both set; for example
     * effective flags 3 become 1, and otherwise the flags pass through unchanged.
     */
    private int getLayoutFlags()
    {
        int layoutFlags;
        if (this.isUseComplexSize() && this.isFlag256() && (this.getEffectiveFlags() & 2) != 0)
		{
            layoutFlags = this.getEffectiveFlags() ^ 2;
        }
        else
		{
            layoutFlags = this.getEffectiveFlags();
        }
        return layoutFlags;
    }

    /**
     * Runs for every new instance and sets bits 128 and 4096 from the static defaults read from
     * RunProperties2.
     */
    private static int initialBits()
    {
        int i = 0;
        if (complexScriptDefault)
		{
            i = 128;
        }
        if (defaultSnapToGrid)
		{
            i |= 4096;
        }
        return i;
    }

    /**
     * Replaces the font's metrics only when bit 2048 is set and the shared PrinterMetrics has
     * entries for the font's family name; bit 32768 is passed through to computeMetrics.
     */
    private void applyPrinterMetrics(SizedFont sized, float fontSize)
    {
        if (this.isFlag2048() && this.getPrinterMetrics().hasMetrics(sized.getTrueTypeFont().getFamilyName()))
		{
            sized.setMetrics(this.getPrinterMetrics().computeMetrics(sized.getTrueTypeFont().getFamilyName(), fontSize, sized.getTrueTypeFont().getStyleFlags(), this.isFlag32768()));
        }
    }

    /**
     * Creates the PrinterMetrics lazily and stores it on the owner, so every instance with the
     * same owner shares one instance; this needs a non-null owner.
     */
    final PrinterMetrics getPrinterMetrics()
    {
        if (this.getOwner().printerMetrics == null)
		{
            this.getOwner().printerMetrics = new PrinterMetrics();
        }
        return this.getOwner().printerMetrics;
    }

    /**
     * Instance defaults below come from the static fields, which are initialized before any
     * instance is created.
     */
    private String name = CharacterProperties.defaultName;
    private String altName = "";
    private String eastAsiaName = null;
    /**
     * Sizes, including complexSize and kerningSize, are kept multiplied by 1000 relative to the
     * value passed to Font.setSize.
     */
    private int size = CharacterProperties.defaultSize;
    private int complexSize = CharacterProperties.defaultComplexSize;
    private int kerningSize = CharacterProperties.defaultKerningSize;
    private int flags = 0;
    private int complexFlags = 0;
    private ColorValue color = CharacterProperties.defaultColor;
    private ColorValue highlightColor = ColorValue.NONE;
    private int caps = 0;
    private int verticalAlign = 0;
    private int effects = 0;
    private int strikeThrough = 0;
    private int position = CharacterProperties.defaultPosition;
    private int underline = CharacterProperties.defaultUnderline;
    private ColorValue underlineColor = CharacterProperties.defaultUnderlineColor;
    private ColorValue borderColor = CharacterProperties.defaultBorderColor;
    private int scaling = CharacterProperties.defaultScaling;
    private int characterSpacing = CharacterProperties.defaultSpacing;
    private int widthScale = CharacterProperties.defaultWidthScale;
    /**
     * Every instance that keeps the default shares this single Brush, which is one reason copy
     * uses Brush.copy.
     */
    private Brush shading = CharacterProperties.defaultShading;
    private BorderSpec2 border = CharacterProperties.defaultBorder;
    private SizedFont layoutFont;
    private int localeIdFarEast;
    private int localeId;
    private int emphasis = 0;
    private int ligatures = 0;
    /**
     * One slot for each detail level accepted by getFont, indexed directly by the level.
     */
    private Font[] fontCache = new Font[3];
    private TabStops tabStops = CharacterProperties.defaultTabStops;
    private FormatKey language;
    /**
     * Calls initialBits for each new instance, which reads the static defaults that are set by
     * then.
     */
    private int bits = initialBits();
    private FontResolver fontFactory;
    private static String defaultName = RunProperties2.defaultFontName();
    private static final String placeholder = null;
    private static int defaultSize = CollectionUtil.roundToInt((double)((Integer)RunProperties2.getProperty(190)).intValue());
    private static int defaultComplexSize = CollectionUtil.roundToInt((double)((Integer)RunProperties2.getProperty(350)).intValue());
    private static int defaultKerningSize = ((Integer)RunProperties2.getProperty(220)).intValue();
    private static int reserved1 = 0;
    private static int reserved2 = 0;
    private static ColorValue defaultColor = (ColorValue)RunProperties2.getProperty(160);
    private static int reserved3 = 0;
    private static int reserved4 = 0;
    private static int reserved5 = 0;
    private static int reserved6 = 0;
    private static boolean complexScriptDefault = RunProperties2.getProperty(268) == BoolEx.TRUE;
    /**
     * The value read from RunProperties2 is negated before being stored as the default position.
     */
    private static int defaultPosition = -CollectionUtil.roundToInt((double)((Integer)RunProperties2.getProperty(200)).intValue());
    private static int defaultUnderline = ((Integer)RunProperties2.getProperty(140)).intValue();
    private static ColorValue defaultUnderlineColor = (ColorValue)RunProperties2.getProperty(450);
    private static ColorValue defaultBorderColor = (ColorValue)RunProperties2.getProperty(20);
    private static Brush defaultShading = new Brush(null,true);
    private static BorderSpec2 defaultBorder = BorderSpec2.NIL;
    private static int defaultScaling = ((Integer)RunProperties2.getProperty(290)).intValue();
    private static int defaultSpacing;
    private static boolean defaultSnapToGrid;
    private static int defaultWidthScale;
    private static TabStops defaultTabStops;
    private static int reserved7;
    private static int reserved8;

    /**
     * Runs after the static field initializers above, in textual order; defaultSpacing is stored
     * multiplied by 50, and createFont divides it back.
     */
    static
    {
        int intValue = ((Integer)RunProperties2.getProperty(150)).intValue();
        defaultSpacing = intValue * 50;
        defaultSnapToGrid = (RunProperties2.getProperty(330) == BoolEx.TRUE ? true : false);
        defaultWidthScale = ((Integer)RunProperties2.getProperty(45)).intValue();
        defaultTabStops = TabStops.SENTINEL;
        reserved7 = 0;
        reserved8 = 0;
    }
}
