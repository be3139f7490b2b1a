package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorDefaults;
import com.drarorel.tika.asp.words.internal.CommonUtil;
import com.drarorel.tika.asp.words.internal.ScaledFont;
import com.drarorel.tika.asp.words.internal.StringUtil2;
import java.awt.Color;

public class Font implements ShadingAttrSource, BorderAttributeHost {
    /**
     * Initializes a new instance of font object
     */
    Font(IFormattingSource parent, DocumentBase doc) {
        // Styles, theme and layout metrics stay null without a document. getStyle, setStyle and
        // getLineSpacing then dereference null.
        this.runAttributes = parent;

        if (doc != null) {
            this.styles = doc.getStyles();
            this.theme = doc.getThemeOrNull();
            this.layoutMetrics = doc.getCustomProperties();
        }

    }

    Font() {
        // This standalone font sits on fresh run properties with no document, so style and
        // line-spacing calls need a document-backed font.
        this(new RunAttrCollection(), null);
    }

    /**
     * Clears all font formatting on the object
     */
    public void clearFormatting() {
        this.runAttributes.clearRunAttrs();
    }

    /**
     * Gets the name of the font for the specified character or all characters in the specified object.
     */
    public String getName() {
        // Only category 1 reports the FarEast name; every other category reports the Ascii name,
        // never Bi or Other.
        switch (this.getFontCategory()) {
            case 1:
                return this.getNameFarEast();
            default:
                return this.getNameAscii();
        }
    }

    /**
     * Sets the name of the font for the specified character or all characters in the specified object
     */
    public void setName(String value) throws Exception {
        // The null check runs before any write, so a null name leaves all four name slots
        // unchanged.
        NodeUtils.checkNotNull(value, "value");

        // One name fills the Ascii, Bi, FarEast and Other slots alike.
        this.setNameAscii(value);
        this.setNameBi(value);
        this.setNameFarEast(value);
        this.setNameOther(value);
    }

    /**
     * Gets the name of the font used for the specified characters in the specified object that use the Latin text layout mode.
     */
    public String getNameAscii() {
        return FontRef.resolveName(this.getRunAttr(230), this.theme);
    }

    /**
     * Sets the name of the font used for the specified character(s) in the specified object.
     */
    public void setNameAscii(String value) throws Exception {
        NodeUtils.checkNotNull(value, "value");

        this.runAttributes.setRunAttr(230, FontRef.ofName(value));
    }

    /**
     * Gets the name of the font used for the specified characters in the specified object.
     */
    public String getNameBi() {
        return FontRef.resolveName(this.getRunAttr(270), this.theme);
    }

    /**
     * Sets the name of the font used for the specified character(s) in the specified object.
     */
    public void setNameBi(String value) throws Exception {
        NodeUtils.checkNotNull(value, "value");

        this.runAttributes.setRunAttr(270, FontRef.ofName(value));
    }

    /**
     * Gets the name of the East Asian font used for the specified characters in the specified object.
     */
    public String getNameFarEast() {
        return FontRef.resolveName(this.getRunAttr(235), this.theme);
    }

    /**
     * Sets the name of the East Asian font used for the specified character(s) in the specified object.
     */
    public void setNameFarEast(String value) throws Exception {
        NodeUtils.checkNotNull(value, "value");

        this.runAttributes.setRunAttr(235, FontRef.ofName(value));
    }

    public String getNameOther() {
        return FontRef.resolveName(this.getRunAttr(240), this.theme);
    }

    public void setNameOther(String value) throws Exception {
        NodeUtils.checkNotNull(value, "value");

        this.runAttributes.setRunAttr(240, FontRef.ofName(value));
    }

    private int getRunLocaleDirect() {
        return (Integer) this.getRunAttr(400);
    }

    /**
     * Gets the point size for the specified font.
     */
    public double getSize() {
        // Stored in half-points: 23 reads back as 11.5 pt.
        int halfPoints = (int) this.getRunAttr(190);
        return (double) halfPoints / 2.0D;
    }

    /**
     * Sets the point size for the specified font
     */
    public void setSize(double value) throws Exception {
        // Stored as half-points through pointToHalfPoint, so 11.5 pt is written as 23.
        this.runAttributes.setRunAttr(190, NodeUtils.toHalfPoints(value));
    }

    /**
     * Gets the point size for the specified bi-directional font.
     */
    public double getSizeBi() {
        int halfPoints = (int) this.getRunAttr(350);
        return (double) halfPoints / 2.0D;
    }

    /**
     * Sets the point size for the specified bi-directional font.
     */
    public void setSizeBi(double value) throws Exception {
        this.runAttributes.setRunAttr(350, NodeUtils.toHalfPoints(value));
    }

    /**
     * Gets the bold format for the specified range or the specified built-in style of an object.
     */
    public boolean getBold() {
        return this.getBoolAttr(60);
    }

    /**
     * Sets the bold format for the specified range or the specified built-in style of an object.
     */
    public void setBold(boolean value) throws Exception {
        this.setBoolAttr(60, value);
    }

    /**
     * Gets the bold format for the specified bi-directional range or the specified built-in style of an object.
     */
    public boolean getBoldBi() {
        return this.getBoolAttr(250);
    }

    /**
     * Sets the bold format for the specified bi-directional range or the specified built-in style of an object.
     */
    public void setBoldBi(boolean value) throws Exception {
        this.setBoolAttr(250, value);
    }

    /**
     * Gets the italic format for the specified range of an object.
     */
    public boolean getItalic() {
        return this.getBoolAttr(70);
    }

    /**
     * Sets the italic format for the specified range of an object.
     */
    public void setItalic(boolean value) throws Exception {
        this.setBoolAttr(70, value);
    }

    /**
     * Gets the italic format for the specified bi-directional range of an object.
     */
    public boolean getItalicBi() {
        return this.getBoolAttr(260);
    }

    /**
     * Sets the italic format for the specified bi-directional range of an object.
     */
    public void setItalicBi(boolean value) throws Exception {
        this.setBoolAttr(260, value);
    }

    final int getBoldItalicFlags() {
        int flags = 0;
        // Bit 1 is bold and bit 2 is italic, so bold italic gives 3.
        if (this.getBold())
            flags = 1;

        if (this.getItalic())
            flags |= 2;

        return flags;
    }

    /**
     * Gets or sets the color of the current font.
     */
    public Color getColor() {
        return this.getColorValue().toColor();
    }

    public void setColor(Color value) throws Exception {
        this.setColorValue(Color2.fromColor(value));
    }

    public Color getAutoColor() throws Exception {
        if (!Color2.areEqual(this.getColorValue(), Color2.EMPTY))
            return this.getColor();

        // With no own color the result follows the shading. No shading gives black. A shading that
        // yields a non-empty text color gives white, otherwise black.
        Shading shading = (Shading) NodeUtils.fetchAttr(this.runAttributes, 370);
        if (shading == null)
            return Color.BLACK;
        else {
            return Color2.areEqual(ShadingStack.textColorFor(shading), Color2.EMPTY) ? Color.BLACK : Color.WHITE;
        }
    }

    final Color2 getColorValue() {
        return (Color2) this.getRunAttr(160);
    }

    final void setColorValue(Color2 value) throws Exception {
        // An explicit color drops any direct values under keys 500, 510 and 520, so none of them
        // stay set next to the new color.
        this.runAttributes.setRunAttr(160, value);
        if (this.runAttributes.getDirectRunAttr(500) != null)
            this.runAttributes.removeRunAttr(500);

        if (this.runAttributes.getDirectRunAttr(510) != null)
            this.runAttributes.removeRunAttr(510);

        if (this.runAttributes.getDirectRunAttr(520) != null)
            this.runAttributes.removeRunAttr(520);

    }

    /**
     * Gets a value indicating whether the font is formatted as strikethrough text.
     */
    public boolean getStrikeThrough() {
        return this.getBoolAttr(80);
    }

    /**
     * Sets a value indicating whether the font is formatted as strikethrough text.
     */
    public void setStrikeThrough(boolean value) throws Exception {
        this.setBoolAttr(80, value);
    }

    public boolean getDoubleStrikeThrough() {
        return this.getBoolAttr(300);
    }

    public void setDoubleStrikeThrough(boolean value) throws Exception {
        this.setBoolAttr(300, value);
    }

    /**
     * Gets the shadow format for the specified range or style of an object.
     */
    public boolean getShadow() {
        return this.getBoolAttr(100);
    }

    /**
     * Sets the shadow format for the specified range or style of an object.
     */
    public void setShadow(boolean value) throws Exception {
        this.setBoolAttr(100, value);
    }

    /**
     * Gets or sets a value indicating whether glyphs of the font are outlined.
     */
    public boolean getOutline() {
        return this.getBoolAttr(90);
    }

    /**
     * Gets or sets a value indicating whether glyphs of the font are outlined.
     */
    public void setOutline(boolean value) throws Exception {
        this.setBoolAttr(90, value);
    }

    /**
     * Gets or sets a value indicating whether the font is embossed (or raised) relative to the object.
     */
    public boolean getEmboss() {
        return this.getBoolAttr(170);
    }

    /**
     * Gets or sets a value indicating whether the font is embossed (or raised) relative to the object.
     */
    public void setEmboss(boolean value) throws Exception {
        this.setBoolAttr(170, value);
    }

    /**
     * Gets a value indicating whether the font is engraved.
     */
    public boolean getEngrave() {
        return this.getBoolAttr(180);
    }

    public void setEngrave(boolean value) throws Exception {
        this.setBoolAttr(180, value);
    }

    /**
     * Gets or sets a values indicating whether the specified range or text style is formatted as superscript.
     */
    public boolean getSuperscript() {
        return this.getVerticalAlignment() == 1;
    }

    /**
     * Gets or sets a values indicating whether the specified range or text style is formatted as superscript.
     */
    public void setSuperscript(boolean value) throws Exception {
        // Clearing superscript while subscript is set does nothing, so it cannot wipe out the
        // subscript.
        if (!value && this.getSubscript())
            return;

        // Superscript and subscript share one attribute: 0 is neither, 1 superscript, 2 subscript.
        // Setting one therefore replaces the other.
        this.setVerticalAlignment(value ? 1 : 0);
    }

    /**
     * Specifies whether the font is formatted as subscript.
     */
    public boolean getSubscript() {
        return this.getVerticalAlignment() == 2;
    }

    /**
     * Specifies whether the font is formatted as subscript.
     */
    public void setSubscript(boolean value) throws Exception {
        // Clearing subscript while superscript is set does nothing, so the superscript survives.
        if (!value && this.getSuperscript())
            return;

        this.setVerticalAlignment(value ? 2 : 0);
    }

    /**
     * Gets or sets a value indicating whether the font has the SmallCaps formatting applied.
     */
    public boolean getSmallCaps() {
        return this.getBoolAttr(110);
    }

    /**
     * Gets or sets a value indicating whether the font has the SmallCaps formatting applied.
     */
    public void setSmallCaps(boolean value) throws Exception {
        this.setBoolAttr(110, value);
    }

    /**
     * Gets or sets a value indicating whether the font is formatted as all capital letters.
     */
    public boolean getAllCaps() {
        return this.getBoolAttr(120);
    }

    /**
     * Gets or sets a value indicating whether the font is formatted as all capital letters.
     */
    public void setAllCaps(boolean value) throws Exception {
        this.setBoolAttr(120, value);
    }

    /**
     * Gets or sets a value indicating whether the specified character(s) are hidden.
     */
    public boolean getHidden() {
        return this.getBoolAttr(130);
    }

    /**
     * Gets or sets a value indicating whether the specified character(s) are hidden.
     */
    public void setHidden(boolean value) throws Exception {
        this.setBoolAttr(130, value);
    }

    /**
     * Gets or sets how content is to be underlined.
     */
    public int getUnderline() {
        return (Integer) this.getRunAttr(140);
    }

    /**
     * Gets or sets how content is to be underlined.
     */
    public void setUnderline(int value) throws Exception {
        this.runAttributes.setRunAttr(140, value);
    }

    /**
     * Returns or sets the color for an underline.
     */
    public Color getUnderlineColor() {
        return this.getUnderlineColorValue().toColor();
    }

    /**
     * Returns or sets the color for an underline.
     */
    public void setUnderlineColor(Color value) throws Exception {
        this.setUnderlineColorValue(Color2.fromColor(value));
    }

    final Color2 getUnderlineColorValue() {
        return (Color2) this.getRunAttr(450);
    }

    final void setUnderlineColorValue(Color2 value) throws Exception {
        this.runAttributes.setRunAttr(450, value);
    }

    /**
     * Gets percent value for how large the text sits horizontally as a percent of the current size.
     */
    public int getScaling() {
        return (Integer) this.getRunAttr(290);
    }

    /**
     * Sets percent value for how large the text sits horizontally as a percent of the current size.
     */
    public void setScaling(int value) throws Exception {
        this.runAttributes.setRunAttr(290, value);
    }

    /**
     * Gets the user-defined character spacing in points, in the specified object.
     */
    public double getSpacing() {
        int characterSpacing = this.getSpacingTwips();
        // Stored in twips, 20 per point: 30 twips reads as 1.5 pt.
        return (double) characterSpacing / 20.0D;
    }

    /**
     * Sets the user-defined character spacing in points, in the specified object.
     */
    public void setSpacing(double value) throws Exception {
        this.setSpacingTwips(NodeUtils.pointToTwips(value));
    }

    private int getSpacingTwips() {
        return (Integer) this.getRunAttr(150);
    }

    final void setSpacingTwips(int value) throws Exception {
        this.runAttributes.setRunAttr(150, value);
    }

    /**
     * Returns the line spacing of the font, in points.
     */
    public double getLineSpacing() {
        int category = this.getBoldItalicIndex(this.getFontCategory());
        String text = this.getName();
        // A Bidi run measures with the Bi size, for example 24 half-points giving 12 pt, instead
        // of the normal size.
        float fontSize = this.getBidi() ? (float) this.getSizeBi() : (float) this.getSize();
        ScaledFont font = this.layoutMetrics.createGlyphs(text, fontSize, category);
        Run run = this.getRun();
        // Printer metrics replace the scaled font's metrics only when all of these hold: the run
        // belongs to a document, the layout options do not ignore printer metrics, compatibility
        // asks for them, and the printer knows the font.
        if (run != null && run.getDocument() != null && !run.getDocument().getMainDocument().getLayoutOptions().getIgnorePrinterMetrics() && run.getDocument().getDisplaySettings().compatibilityOptions.getUsePrinterMetrics() && this.getPrinterMetrics().hasFont(font.getFont().getDisplayName())) {
            font.setMetrics(this.getPrinterMetrics().createFontMetrics(font.getFont().getDisplayName(), fontSize, font.getFont().getStyleFlags(), run.getDocument().getDisplaySettings().compatibilityOptions.getTruncateFontHeightsLikeWP6()));
        }

        return font.getLineSpacingPoints();
    }

    /**
     * Gets the position of the text relative to the baseline, in points.
     */
    public double getPosition() {
        // Stored in half-points: 6 reads as 3 pt.
        int halfPoints = (int) this.getRunAttr(200);
        return (double) halfPoints / 2.0D;
    }

    /**
     * Sets the position of the text relative to the baseline, in points.
     */
    public void setPosition(double value) throws Exception {
        this.runAttributes.setRunAttr(200, NodeUtils.toHalfPoints(value));
    }

    /**
     * Gets the minimum font size (in points) at which kerning occurs in the specified range or style.
     */
    public double getKerning() {
        // Stored in half-points: 28 reads as 14 pt.
        int halfPoints = (int) this.getRunAttr(220);
        return (double) halfPoints / 2.0D;
    }

    /**
     * Sets the minimum font size (in points) at which kerning occurs in the specified range or style.
     */
    public void setKerning(double value) throws Exception {
        this.runAttributes.setRunAttr(220, NodeUtils.toHalfPoints(value));
    }

    /**
     * Gets the background (highlight) color of text in the specified object.
     */
    public Color getHighlightColor() {
        return this.getHighlightColorValue().toColor();
    }

    /**
     * Sets the background (highlight) color of text in the specified object.
     */
    public void setHighlightColor(Color value) throws Exception {
        this.setHighlightColorValue(Color2.fromColor(value));
    }

    final Color2 getHighlightColorValue() {
        return (Color2) this.getRunAttr(20);
    }

    final void setHighlightColorValue(Color2 value) throws Exception {
        this.runAttributes.setRunAttr(20, value);
    }

    public int getTextEffect() {
        return (Integer) this.getRunAttr(310);
    }

    public void setTextEffect(int value) throws Exception {
        this.runAttributes.setRunAttr(310, value);
    }

    public boolean hasDmlEffect(int dmlEffectType) {
        boolean hasEffect;
        switch (dmlEffectType) {
            case 0:
                // Only directly set attributes count, not inherited ones. Type 4 is present if
                // either of its two keys is set, and unknown types throw.
                hasEffect = this.hasDirectAttr(810);
                break;
            case 1:
                hasEffect = this.hasDirectAttr(830);
                break;
            case 2:
                hasEffect = this.hasDirectAttr(815);
                break;
            case 3:
                hasEffect = this.hasDirectAttr(825);
                break;
            case 4:
                hasEffect = this.hasDirectAttr(840) || this.hasDirectAttr(835);
                break;
            case 5:
                hasEffect = this.hasDirectAttr(820);
                break;
            default:
                throw new IllegalStateException("Unexpected TextDmlEffect.");
        }

        return hasEffect;
    }

    public boolean getBidi() {
        return this.getBoolAttr(265);
    }

    public void setBidi(boolean value) throws Exception {
        this.setBoolAttr(265, value);
    }

    public boolean getComplexScript() {
        return this.getBoolAttr(268);
    }

    public void setComplexScript(boolean value) throws Exception {
        this.setBoolAttr(268, value);
    }

    public boolean getNoProofing() {
        return this.getBoolAttr(440);
    }

    public void setNoProofing(boolean value) throws Exception {
        this.setBoolAttr(440, value);
    }

    public int getLocaleId() {
        return (Integer) this.getRunAttr(380);
    }

    public void setLocaleId(int value) throws Exception {
        this.runAttributes.setRunAttr(380, value);
    }

    public int getLocaleIdBi() {
        return (Integer) this.getRunAttr(340);
    }

    public void setLocaleIdBi(int value) throws Exception {
        this.runAttributes.setRunAttr(340, value);
    }

    public int getLocaleIdFarEast() {
        return (Integer) this.getRunAttr(390);
    }

    public void setLocaleIdFarEast(int value) throws Exception {
        this.runAttributes.setRunAttr(390, value);
    }

    public Border getBorder() throws Exception {
        // The border is created on first access and stored as a direct attribute, so this getter
        // changes the run's formatting. Later calls find and return the same object.
        Border bord = (Border) this.runAttributes.getDirectRunAttr(360);
        if (bord == null) {
            bord = new Border(this, 360);
            this.runAttributes.setRunAttr(360, bord);
        }

        return bord;
    }

    public Shading getShading() throws Exception {
        // Like getBorder, the first call creates and stores a direct shading. Later calls return
        // that same instance.
        Shading shading = (Shading) this.runAttributes.getDirectRunAttr(370);
        if (shading == null) {
            shading = new Shading(this, 370);
            this.runAttributes.setRunAttr(370, shading);
        }

        return shading;
    }

    public Style getStyle() {
        // An id with no matching style falls back to 10 instead of throwing.
        return this.styles.getByIndexOrFallback(this.getStyleId(), 10);
    }

    public void setStyle(Style value) throws Exception {
        // Checks run in order: null, then a style from another document, then a non-character
        // style (type other than 2). Only the style's index is stored.
        if (value == null)
            throw new NullPointerException("value");
        else if (value.getDocument() != this.styles.getDocument())
            throw new IllegalArgumentException("This style belongs to a different document.");
        else if (value.getType() != StyleType.CHARACTER) {
            throw new IllegalArgumentException("This style is not a character style.");
        } else
            this.setStyleId(value.getIndex());
    }

    public String getStyleName() {
        return this.getStyle().getName();
    }

    public void setStyleName(String value) throws Exception {
        // The lookup throws for an unknown name before setStyle runs its checks.
        this.setStyle(this.styles.getByNameOrThrow(value));
    }

    public int getStyleIdentifier() {
        return this.getStyle().getStyleIdentifier();
    }

    public void setStyleIdentifier(int value) throws Exception {
        this.setStyle(this.styles.getByIdentifierOrThrow(value));
    }

    public boolean getSnapToGrid() {
        return this.getBoolAttr(330);
    }

    public void setSnapToGrid(boolean value) throws Exception {
        this.setBoolAttr(330, value);
    }

    /**
     * Gets or sets a type of East Asian emphasis mark.
     */
    public int getEmphasisMark() {
        return (Integer) this.getRunAttr(770);
    }

    /**
     * Gets or sets a type of East Asian emphasis mark.
     */
    public void setEmphasisMark(int value) throws Exception {
        this.runAttributes.setRunAttr(770, value);
    }

    final int getStyleId() {
        Object value = this.runAttributes.getDirectRunAttr(50);
        // The style id is read only from the direct attribute or the RunAttrCollection default, never
        // through inheritance.
        return value != null ? (Integer) value : (Integer) RunAttrCollection.getDefaultAttr(50);
    }

    final void setStyleId(int value) throws Exception {
        this.runAttributes.setRunAttr(50, value);
    }

    final int getVerticalAlignment() {
        return (Integer) this.getRunAttr(210);
    }

    final void setVerticalAlignment(int value) throws Exception {
        this.runAttributes.setRunAttr(210, value);
    }

    /**
     * Returns the name of the font for the specified Unicode category
     */
    final String getFontName(int category) {
        // Unlike getName, this maps category 2 to the Bi name and unknown categories to the Other
        // name.
        switch (category) {
            case 1:
                return this.getNameFarEast();
            case 2:
                return this.getNameBi();
            case 3:
                return this.getNameAscii();
            default:
                return this.getNameOther();
        }
    }

    /**
     * Returns the locale ID for the specified Unicode category
     */
    final int getLocaleIdForCategory(int category) {
        // Category 3 and any unlisted category use the plain locale id.
        switch (category) {
            case 1:
                return this.getLocaleIdFarEast();
            case 2:
                return this.getLocaleIdBi();
            default:
                return this.getLocaleId();
        }
    }

    /**
     * Returns the font size, reduced for superscript and subscript.
     */
    final float getScaledSize(boolean asianFont) {
        double size = this.getSize();
        if (this.getSubscript() || this.getSuperscript()) {
            // Superscript and subscript shrink to 62%, so 10 pt becomes about 6.2 pt.
            size *= 0.6200000047683716D;
        }

        return (float) size;
    }

    final Object getRunAttr(int key) {
        // Unlike getDirectRunAttr, this goes through NodeUtils.fetchAttr. Only hasDirectAttr and
        // getStyleId read directly set values alone.
        return NodeUtils.fetchAttr(this.runAttributes, key);
    }

    private boolean hasDirectAttr(int key) {
        Object attr = this.runAttributes.getDirectRunAttr(key);
        return attr != null;
    }

    /**
     * Returns the Bold/Italic index for the specified font category
     */
    final int getBoldItalicIndex(int category) {
        boolean bold;
        boolean italic;
        // The Bi bold and italic flags apply to category 1, or to category 0 when the resolved key
        // 400 equals 1. Every other case uses the plain flags.
        if (category != 1 && (category != 0 || this.getRunLocaleDirect() != 1)) {
            bold = this.getBold();
            italic = this.getItalic();
        } else {
            bold = this.getBoldBi();
            italic = this.getItalicBi();
        }

        // The index is 0 plain, 1 bold, 2 italic, 3 bold italic, the same encoding as
        // getBoldItalicFlags.
        return bold ? (italic ? 3 : 1) : (italic ? 2 : 0);
    }

    private boolean getBoolAttr(int key) {
        return NodeUtils.fetchBoolAttr(this.runAttributes, key);
    }

    private void setBoolAttr(int key, boolean value) throws Exception {
        // Booleans are stored through BoolEx.toBoolAttr, and getBoolAttr reads them back
        // through NodeUtils.fetchBoolAttr.
        this.runAttributes.setRunAttr(key, BoolEx.fromBool(value));
    }

    private int getFontCategory() {
        Run run = this.getRun();
        // A font that is not on a Run, or whose run has no text, is treated as category 3.
        if (run == null || !StringUtil2.isNotEmpty(run.getText()))
            return 3;

        // Only the first character of the run decides the category for the whole font.
        int category = StyleUtils.getCharCategory(run.getText().charAt(0));
        if (category == 1)
            return 1;
        else if (category == 0) {
            Object localeIdDirect = this.runAttributes.getDirectRunAttr(400);
            // Here only a directly set key 400 counts, not an inherited one. A direct value of 1
            // turns a category-0 first character into category 1.
            return localeIdDirect != null && ((Integer) localeIdDirect).longValue() == 1L ? 1 : 3;
        } else {
            return 3;
        }
    }

    final IFormattingSource getRunAttributes() {
        return this.runAttributes;
    }

    private Run getRun() {
        // The run is null when the attributes belong to something other than a Run.
        return NodeUtils.safeCast(this.runAttributes, Run.class);
    }

    private PrinterMetrics getPrinterMetrics() {
        // Printer metrics are created on first use and reused for the life of this font.
        if (this.printerMetrics == null) {
            this.printerMetrics = new PrinterMetrics();
        }

        return this.printerMetrics;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object getDirectBorderAttr(int key) {
        // Border attributes share the run attribute store, keyed the same way as font attributes.
        return this.runAttributes.getDirectRunAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedBorderAttr(int key) {
        return this.runAttributes.fetchInheritedRunAttr(key);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public void setBorderAttr(int key, Object value) throws Exception {
        this.runAttributes.setRunAttr(key, value);
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public ChangeMap<Integer, Integer> getPossibleBorderKeys() {
        return null;
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public Object fetchInheritedShadingAttr(int key) {
        // Shading attributes are resolved from the same run attribute store as the font.
        return this.runAttributes.fetchInheritedRunAttr(key);
    }

    private IFormattingSource runAttributes;
    private StyleCollection styles;
    private Theme theme;
    private FontResolver layoutMetrics;
    private PrinterMetrics printerMetrics;
}
