package tika.words;

import java.awt.Color;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorConstants;
import tika.words.internal.ColorValue;
import tika.words.internal.SizedFont;
import tika.words.internal.StringUtil;

/**
 * <p>Contains font formatting properties.</p>
 */
public class Font implements ColorContext, BorderAttributes
{
	/**
	 * Removes all direct formatting from the font.
	 */
	public void clearFormatting() {
		// The attributes belong to the parent node, so clearing them here changes that node's
		// formatting.
		attributes.clearRunAttrs();
	}

	/**
	 * Gets the name of the font.
	 * 
	 * @return     A string containing the name of the font.
	 */
	public String getName() {
		int id;
		// Far East text shows its Far East name, and everything else shows the ASCII name.
		switch (id = getScriptType()) {
		case 1:
			return getNameFarEast();
		default:
			return getNameAscii();
		}
	}

	/**
	 * Sets the name of the font. 
	 * 
	 * <br>Does not reset locale identifiers {@link Font#getLocaleId()}.
	 *
	 * @param value               The name of the font.
	 */
	public void setName(String value) throws Exception {
		// A null name is rejected before any write, so none of the four slots change. Locale ids
		// are not touched.
		CollectionUtil.checkNotNull(value, "value");
		setNameAscii(value);
		setNameBi(value);
		setNameFarEast(value);
		setNameOther(value);
	}

	/**
	 * Returns or sets the name of the ASCII font
	 * used to display the current range of text.
	 */
	public String getNameAscii() {
		return PropertyKeys.resolveName(this.getRunAttr(230), this.theme);
	}

	public void setNameAscii(String value) throws Exception {
		CollectionUtil.checkNotNull(value, "value");
		this.attributes.setRunAttr(230, PropertyKeys.ofName(value));
	}

	/**
	 * Returns or sets the name of the bidi font
	 * used to display the current range of text.
	 */
	public String getNameBi() {
		return PropertyKeys.resolveName(this.getRunAttr(270), this.theme);
	}

	public void setNameBi(String value) throws Exception {
		CollectionUtil.checkNotNull(value, "value");
		this.attributes.setRunAttr(270, PropertyKeys.ofName(value));
	}

	/**
	 * Returns or sets the name of the East Asian font
	 * used to display the current range of text.
	 */
	public String getNameFarEast() {
		return PropertyKeys.resolveName(this.getRunAttr(235), this.theme);
	}

	public void setNameFarEast(String value) throws Exception {
		CollectionUtil.checkNotNull(value, "value");
		this.attributes.setRunAttr(235, PropertyKeys.ofName(value));
	}

	/**
	 * Returns or sets the name of the font
	 * used to display the current range of text when the previous
	 * three properties are not defined.
	 */
	public String getNameOther() {
		return PropertyKeys.resolveName(this.getRunAttr(240), this.theme);
	}

	public void setNameOther(String value) throws Exception {
		CollectionUtil.checkNotNull(value, "value");
		this.attributes.setRunAttr(240, PropertyKeys.ofName(value));
	}

	private int getComplexScriptLocaleId() {
		return (Integer)this.getRunAttr(400);
	}

	/**
	 * Returns or sets the size of the font.
	 */
	public double getSize() {
		int raw;
		// Size is stored in half-points: a stored 24 reads as 12.0 points.
		return (double)(raw = (Integer)this.getRunAttr(190)) / 2.0D;
	}

	public void setSize(double value) throws Exception {
		this.attributes.setRunAttr(190, CollectionUtil.toHalfPoints(value));
	}

	/**
	 * Returns or sets the font size of the current bi script
	 * text range in points.
	 */
	public double getSizeBi() {
		int raw;
		return (double)(raw = (Integer)this.getRunAttr(350)) / 2.0D;
	}

	public void setSizeBi(double value) throws Exception {
		this.attributes.setRunAttr(350, CollectionUtil.toHalfPoints(value));
	}

	/**
	 * Formats the font as bold.
	 */
	public boolean getBold() {
		return this.getFlagAttr(60);
	}

	public void setBold(boolean value) throws Exception {
		this.setFlagAttr(60, value);
	}

	/**
	 * Returns or sets the bold formatting of the current bi script text range.
	 */
	public boolean getBoldBi() {
		return this.getFlagAttr(250);
	}

	public void setBoldBi(boolean value) throws Exception {
		this.setFlagAttr(250, value);
	}

	/**
	 * Formats the font as italic.
	 */
	public boolean getItalic() {
		return this.getFlagAttr(70);
	}

	public void setItalic(boolean value) throws Exception {
		this.setFlagAttr(70, value);
	}

	/**
	 * Returns or sets the italic formatting of the current bi script text range.
	 */
	public boolean getItalicBi() {
		return this.getFlagAttr(260);
	}

	public void setItalicBi(boolean value) throws Exception {
		this.setFlagAttr(260, value);
	}

	/**
	 * Bit 0 is bold and bit 1 is italic, so bold italic gives 3.
	 */
	final int getStyleBits() {
		int styleBits = 0;
		if(this.getBold()) {
			styleBits = 1;
		}

		if(this.getItalic()) {
			styleBits |= 2;
		}

		return styleBits;
	}

	/**
	 * Returns or sets the font color.
	 */
	public Color getColor() {
		return this.getColorValue().toColor();
	}

	public void setColor(Color value) throws Exception {
		this.setColorValue(ColorValue.fromColor(value));
	}

	/**
	 * Gets the automatic (dynamic) font color.
	 * 
	 * <br><br>Returns a specified color or, if Word's Automatic setting is selected, the computed best contrasting color.
	 */
	public Color getAutoColor() throws Exception {
		// Only the empty color leads to contrast computation; any explicit color is returned as
		// set.
		if(this.getColor() != ColorConstants.EMPTY)
			return this.getColor();

		Object shadingRaw;
		// With no shading found for this text, automatic color falls back to black.
		if((shadingRaw = NodeUtils.findShading(this.attributes)) == null)
			return Color.BLACK;

		Shading shading = (Shading)shadingRaw;
		ColorValue bgColor = ShadingStack.computeShade(shading);
		// A background brighter than the threshold gets black text, and a darker one gets white.
		return ColorValue.isBrighterThan(bgColor, ColorValue.CONTRAST_THRESHOLD) ? Color.BLACK : Color.WHITE;
	}

	final ColorValue getColorValue() {
		return (ColorValue)this.getRunAttr(160);
	}

	final void setColorValue(ColorValue colorValue) throws Exception {
		this.attributes.setRunAttr(160, colorValue);
		// Writing a color also drops any direct values under keys 500, 510 and 520. Only direct
		// values are checked; values inherited under those keys are left alone.
		if(this.attributes.getDirectRunAttr(500) != null) {
			this.attributes.removeRunAttr(500);
		}

		if(this.attributes.getDirectRunAttr(510) != null) {
			this.attributes.removeRunAttr(510);
		}

		if(this.attributes.getDirectRunAttr(520) != null) {
			this.attributes.removeRunAttr(520);
		}

	}

	/**
	 * Formats the font as strikethrough.
	 */
	public boolean getStrikeThrough() {
		return this.getFlagAttr(80);
	}

	public void setStrikeThrough(boolean value) throws Exception {
		this.setFlagAttr(80, value);
	}

	/**
	 * Formats the font as double strikethrough.
	 */
	public boolean getDoubleStrikeThrough() {
		return this.getFlagAttr(300);
	}

	public void setDoubleStrikeThrough(boolean value) throws Exception {
		this.setFlagAttr(300, value);
	}

	/**
	 * Formats the font as shadow.
	 */
	public boolean getShadow() {
		return this.getFlagAttr(100);
	}

	public void setShadow(boolean value) throws Exception {
		this.setFlagAttr(100, value);
	}

	/**
	 * Formats the font as outline.
	 */
	public boolean getOutline() {
		return this.getFlagAttr(90);
	}

	public void setOutline(boolean value) throws Exception {
		this.setFlagAttr(90, value);
	}

	/**
	 * Formats the font as emboss.
	 */
	public boolean getEmboss() {
		return this.getFlagAttr(170);
	}

	public void setEmboss(boolean value) throws Exception {
		this.setFlagAttr(170, value);
	}

	/**
	 * Formats the font as engrave.
	 */
	public boolean getEngrave() {
		return this.getFlagAttr(180);
	}

	public void setEngrave(boolean value) throws Exception {
		this.setFlagAttr(180, value);
	}

	/**
	 * Formats the font as superscript.
	 */
	public boolean getSuperscript() {
		return this.getVerticalAlignment() == 1;
	}

	public void setSuperscript(boolean value) throws Exception {
		// Superscript and subscript share one vertical-alignment value, so setting true replaces a
		// subscript. Setting false resets to 0 only when the text is not subscript, so clearing
		// superscript never wipes an existing subscript.
		if(value || !this.getSubscript()) {
			this.setVerticalAlignment(value?1:0);
		}
	}

	/**
	 * Formats the font as subscript.
	 */
	public boolean getSubscript() {
		return this.getVerticalAlignment() == 2;
	}

	public void setSubscript(boolean value) throws Exception {
		// Same rule as setSuperscript: true replaces a superscript, while false leaves an existing
		// superscript in place.
		if(value || !this.getSuperscript()) {
			this.setVerticalAlignment(value?2:0);
		}
	}

	/**
	 * Formats the font as small capitals.
	 */
	public boolean getSmallCaps() {
		return this.getFlagAttr(110);
	}

	public void setSmallCaps(boolean value) throws Exception {
		this.setFlagAttr(110, value);
	}

	/**
	 * Formats the font as all capitals.
	 */
	public boolean getAllCaps() {
		return this.getFlagAttr(120);
	}

	public void setAllCaps(boolean value) throws Exception {
		this.setFlagAttr(120, value);
	}

	/**
	 * Formats the font as hidden.
	 */
	public boolean getHidden() {
		return this.getFlagAttr(130);
	}

	public void setHidden(boolean value) throws Exception {
		this.setFlagAttr(130, value);
	}

	/**
	 * Returns or sets the underline setting for the font.
	 * The value is one of the {@link Underline} class constants.
	 */
	public int getUnderline() {
		return (Integer)this.getRunAttr(140);
	}

	public void setUnderline(int value) throws Exception {
		this.attributes.setRunAttr(140, value);
	}

	/**
	 * Underline color.
	 */
	public Color getUnderlineColor() {
		return this.getUnderlineColorValue().toColor();
	}

	public void setUnderlineColor(Color value) throws Exception {
		this.setUnderlineColorValue(ColorValue.fromColor(value));
	}

	final ColorValue getUnderlineColorValue() {
		return (ColorValue)this.getRunAttr(450);
	}

	final void setUnderlineColorValue(ColorValue value) throws Exception {
		this.attributes.setRunAttr(450, value);
	}

	public int getScaling() {
		return ((Integer)this.getRunAttr(290)).intValue();
	}

	public void setScaling(int value) throws Exception {
		this.attributes.setRunAttr(290, Integer.valueOf(value));
	}

	/**
	 * Returns or sets the spacing between characters in the font.
	 */
	public double getSpacing() {
		int spacingTwips;
		// Spacing is stored in twips, twenty per point: 40 twips reads as 2.0 points.
		return (double)(spacingTwips = this.getSpacingTwips()) / 20.0D;
	}

	public void setSpacing(double value) throws Exception {
		setSpacingTwips(CollectionUtil.toTwips(value));
	}

	private int getSpacingTwips() {
		return (Integer)this.getRunAttr(150);
	}

	final void setSpacingTwips(int value) throws Exception {
		this.attributes.setRunAttr(150, value);
	}

	/**
	 * Returns the calculated minimum line spacing for the font in points.
	 */
	public double getLineSpacing() {
		int styleIndex = this.getFontStyleIndex(this.getScriptType());
		// Right-to-left text is measured at the bi size, all other text at the normal size.
		float size = this.getBidi() ? (float)this.getSizeBi() : (float)this.getSize();
		SizedFont sizedFont = this.fontMetrics.fetchSizedFont(this.getName(), size, styleIndex);
		Run run;
		// Printer metrics replace the screen metrics only when all of these hold: the run belongs
		// to a document, layout options do not ignore printer metrics, the compatibility option
		// asks for them, and the font is found by its PostScript name.
		if((run = this.getCurrentRun()) != null && run.getDocument() != null && !run.getDocument().getMainDocument().getLayoutOptions().getIgnorePrinterMetrics() && run.getDocument().getThemeHolder().compatibilityOptions.getUsePrinterMetrics() && this.getPrinterMetrics().hasFont(sizedFont.getTrueTypeFont().getPostScriptName())) {
			sizedFont.setMetrics(this.getPrinterMetrics().getFontMetrics(sizedFont.getTrueTypeFont().getPostScriptName(), size, sizedFont.getTrueTypeFont().getStyle(), run.getDocument().getThemeHolder().compatibilityOptions.getTruncateFontHeightsLikeWP6()));
		}

		return sizedFont.getLineSpacingPoints();
	}

	/**
	 * Returns or sets the amount (in points) to raise or lower
	 * the text above or below the baseline.
	 */
	public double getPosition() {
		int raw;
		return (double)(raw = (Integer)this.getRunAttr(200)) / 2.0D;
	}

	public void setPosition(double value) throws Exception {
		this.attributes.setRunAttr(200, CollectionUtil.toHalfPoints(value));
	}

	/**
	 * Returns or sets the minimum font size for which
	 * the currently selected range of text is kerned.
	 */
	public double getKerning() {
		int raw;
		return (double)(raw = (Integer)this.getRunAttr(220)) / 2.0D;
	}

	public void setKerning(double value) throws Exception {
		this.attributes.setRunAttr(220, CollectionUtil.toHalfPoints(value));
	}

	/**
	 * Returns or sets a text highlight color.
	 */
	public Color getHighlightColor() {
		return this.getHighlightColorValue().toColor();
	}

	public void setHighlightColor(Color value) throws Exception {
		this.setHighlightColorValue(ColorValue.fromColor(value));
	}

	final ColorValue getHighlightColorValue() {
		return (ColorValue)this.getRunAttr(20);
	}

	final void setHighlightColorValue(ColorValue value) throws Exception {
		this.attributes.setRunAttr(20, value);
	}

	/**
	 * Returns or sets a value that represents the animated text effect.
	 * The value is one of the {@link TextEffect} class constants.
	 */
	public int getTextEffect() {
		return (Integer)this.getRunAttr(310);
	}

	public void setTextEffect(int value) throws Exception {
		this.attributes.setRunAttr(310, value);
	}

	/**
	 * Checks if there are any direct DML (Drawing Markup Language) effects applied to the text.
	 * 
	 * @param dmlEffectType A kind of DML effect for which to check.
	 * 
	 * @return  True if there is a direct effect present.
	 */
	public boolean hasDmlEffect(int dmlEffectType) {
		// Only direct attributes count, so an effect inherited from a style reports false. Type 4
		// is present if either of its two keys is set, and any type outside 0 to 5 throws.
		switch(dmlEffectType) {
		case 1:
			return this.hasDirectRunAttr(830);
		case 2:
			return this.hasDirectRunAttr(815);
		case 3:
			return this.hasDirectRunAttr(825);
		case 4:
			return this.hasDirectRunAttr(840) || this.hasDirectRunAttr(835);
		case 5:
			return this.hasDirectRunAttr(820);
		case 0:
			return this.hasDirectRunAttr(810);
		default:
			throw new IllegalStateException("Unexpected TextDmlEffect.");
		}
	}

	/**
	 * Returns or sets whether the currently selected text runs right to left.
	 */
	public boolean getBidi() {
		return this.getFlagAttr(265);
	}

	public void setBidi(boolean value) throws Exception {
		this.setFlagAttr(265, value);
	}

	/**
	 * Gets or sets whether complex script formatting is enabled
	 * for the current run of text.
	 */
	public boolean getComplexScript() {
		return this.getFlagAttr(268);
	}

	public void setComplexScript(boolean value) throws Exception {
		this.setFlagAttr(268, value);
	}

	/**
	 * Returns or sets whether the current run of text is excluded
	 * from spelling and grammar checks.
	 */
	public boolean getNoProofing() {
		return this.getFlagAttr(440);
	}

	public void setNoProofing(boolean value) throws Exception {
		this.setFlagAttr(440, value);
	}

	/**
	 * Gets or sets locale identifier. This specifies the language
	 * setting for document formatting and proofing.
	 */
	public int getLocaleId() {
		return (Integer)this.getRunAttr(380);
	}

	public void setLocaleId(int value) throws Exception {
		this.attributes.setRunAttr(380, value);
	}

	/**
	 * Returns or sets the bi script locale identifier for the specified
	 * range of text.
	 */
	public int getLocaleIdBi() {
		return (Integer)this.getRunAttr(340);
	}

	public void setLocaleIdBi(int value) throws Exception {
		this.attributes.setRunAttr(340, value);
	}

	/**
	 * Returns or sets the Far Eastern script locale identifier
	 * for the specified range of text.
	 */
	public int getLocaleIdFarEast() {
		return (Integer)this.getRunAttr(390);
	}

	public void setLocaleIdFarEast(int value) throws Exception {
		this.attributes.setRunAttr(390, value);
	}

	/**
	 * Gets the {@link Border}
	 * object that represents the border around the text.
	 */
	public Border getBorder() throws Exception {
		Object directRunAttr;
		// The getter creates the border on first call and stores it as a direct attribute, so
		// merely reading it adds direct formatting to the run. Later calls return that same
		// object.
		if((directRunAttr = this.attributes.getDirectRunAttr(360)) == null) {
			Border border;
			directRunAttr = border = new Border(this, 360);
			this.attributes.setRunAttr(360, directRunAttr);
		}

		return (Border)directRunAttr;
	}

	/**
	 * Returns a {@link Shading} object that represents
	 * the shading formatting properties for the text.
	 */
	public Shading getShading() throws Exception {
		Object directRunAttr;
		// Like getBorder, the first call stores a new Shading as a direct attribute, and later
		// calls return the stored one.
		if((directRunAttr = this.attributes.getDirectRunAttr(370)) == null) {
			Shading shading;
			directRunAttr = shading = new Shading(this, 370);
			this.attributes.setRunAttr(370, directRunAttr);
		}

		return (Shading)directRunAttr;
	}

	/**
	 * Returns or sets the style associated with the font.
	 */
	public Style getStyle() {
		return this.styles.getByIstd(this.getStyleId(), 10);
	}

	public void setStyle(Style value) throws Exception {
		// A style is accepted only if it is non-null, belongs to this font's document and is of
		// type 2 (character style).
		if(value == null) {
			throw new NullPointerException("value");
		} else if(value.getDocument() != this.styles.getDocument()) {
			throw new IllegalArgumentException("This style belongs to a different document.");
		} else if(value.getType() != 2) {
			throw new IllegalArgumentException("This style is not a character style.");
		} else {
			this.setStyleId(value.getIstd());
		}
	}

	/**
	 * Gets or sets the name of the font style as seen in Microsoft Word;
	 * for example, <b>Intense Emphasis</b>.
	 */
	public String getStyleName() {
		return this.getStyle().getName();
	}

	public void setStyleName(String value) throws Exception {
		this.setStyle(this.styles.getByNameOrThrow(value));
	}

	/**
	 * Gets or sets the style identifier for the font style.
	 */
	public int getStyleIdentifier() {
		return this.getStyle().getStyleIdentifier();
	}

	public void setStyleIdentifier(int value) throws Exception {
		this.setStyle(this.styles.getByIdentifierOrThrow(value));
	}

	/**
	 * Gets or sets a value indicating whether the document grid
	 * is used when laying out characters.
	 */
	public boolean getSnapToGrid() {
		return this.getFlagAttr(330);
	}

	public void setSnapToGrid(boolean value) throws Exception {
		this.setFlagAttr(330, value);
	}

	/**
	 * Returns or sets the emphasis mark used for the text.
	 */
	public int getEmphasisMark() {
		return (Integer)this.getRunAttr(770);
	}

	public void setEmphasisMark(int value) throws Exception {
		this.attributes.setRunAttr(770, value);
	}

	final int getStyleId() {
		Object directRunAttr;
		// Only the direct style id is read, with no inheritance. Without a direct value the
		// RunProperties2 default applies.
		return (directRunAttr = this.attributes.getDirectRunAttr(50)) != null?((Integer)directRunAttr).intValue():((Integer)RunProperties2.getDefaultAttr(50)).intValue();
	}

	final void setStyleId(int styleId) throws Exception {
		this.attributes.setRunAttr(50, styleId);
	}

	final int getVerticalAlignment() {
		return ((Integer)this.getRunAttr(210)).intValue();
	}

	final void setVerticalAlignment(int value) throws Exception {
		this.attributes.setRunAttr(210, value);
	}

	/**
	 * Category 1 maps to Far East, 2 to bi and 3 to ASCII. Any other value falls through to the
	 * "other" name.
	 */
	final String getFontName(int category) {
		switch(category) {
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
	 * Categories other than 1 and 2, including 3, use the plain locale id.
	 */
	final int getLocaleIdForCategory(int category) {
		switch(category) {
		case 1:
			return this.getLocaleIdFarEast();
		case 2:
			return this.getLocaleIdBi();
		default:
			return this.getLocaleId();
		}
	}

	final float getDisplaySize(boolean display) {
		double fontSize = this.getSize();
		if(this.getSubscript() || this.getSuperscript()) {
			// Super- and subscript text displays at 0.62 of its size; the odd decimal is the float
			// 0.62 widened to double. Example: 10 pt superscript gives 6.2.
			fontSize *= 0.6200000047683716D;
		}

		return (float)fontSize;
	}

	/**
	 * Callers cast and unbox the result, so each key must resolve to a non-null value of the
	 * expected type.
	 */
	final Object getRunAttr(int key) {
		return NodeUtils.fetchRunAttr(this.attributes, key);
	}

	private boolean hasDirectRunAttr(int key) {
		Object directRunAttr;
		return (directRunAttr = this.attributes.getDirectRunAttr(key)) != null;
	}

	/**
	 * Returns 0 for regular, 1 for bold, 2 for italic and 3 for bold italic.
	 */
	final int getFontStyleIndex(int scriptType) {
		boolean isItalic;
		boolean isBold;
		// The bi bold and italic flags apply for script type 1, or for type 0 when the
		// complex-script locale id is 1. Every other type uses the plain bold and italic flags.
		if(scriptType != 1 && (scriptType != 0 || this.getComplexScriptLocaleId() != 1)) {
			isBold = this.getBold();
			isItalic = this.getItalic();
		} else {
			isBold = this.getBoldBi();
			isItalic = this.getItalicBi();
		}

		if(isBold) {
			return isItalic?3:1;
		} else {
			return isItalic?2:0;
		}
	}

	private boolean getFlagAttr(int key) {
		return NodeUtils.fetchBoolRunAttr(this.attributes, key);
	}

	private void setFlagAttr(int key, boolean value) throws Exception {
		// Flags are stored as BoolEx, not Boolean, and read back through fetchBoolRunAttr.
		this.attributes.setRunAttr(key, BoolEx.of(value));
	}

	/**
	 * Returns 1 when the run's first character is treated as Far East text, otherwise 3.
	 */
	private int getScriptType() {
		Run run;
		// Only the run's first character decides the script type. A Font not attached to a run, or
		// a run with empty text, always yields 3.
		if((run = this.getCurrentRun()) != null && StringUtil.isNotEmpty(run.getText())) {
			int identifiedCharType = FieldTextHelper.getCharCategory(run.getText().charAt(0));
			if(identifiedCharType == 1) {
				return 1;
			}

			Object localeId;
			// This reads only the direct value of key 400, unlike getComplexScriptLocaleId, which
			// resolves through getRunAttr.
			if(identifiedCharType == 0 && (localeId = this.attributes.getDirectRunAttr(400)) != null && ((Integer)localeId).intValue() == 1) {
				return 1;
			}
		}

		return 3;
	}

	final ContentNode2 getRunAttributes() {
		return this.attributes;
	}

	private Run getCurrentRun() {
		return CollectionUtil.tryCast(this.attributes, Run.class);
	}

	private PrinterMetrics getPrinterMetrics() {
		// Created on first use, then reused for the life of this Font.
		if(this.printerMetrics == null) {
			this.printerMetrics = new PrinterMetrics();
		}

		return this.printerMetrics;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object getDirectBorderAttr(int key) {
		return this.attributes.getDirectRunAttr(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedBorderAttr(int key) {
		return this.attributes.fetchInheritedRunAttr(key);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public void setBorderAttr(int key, Object value) throws Exception {
		this.attributes.setRunAttr(key, value);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public AttributeKeyMap<Integer, Integer> getPossibleBorderKeys() {
		return null;
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public Object fetchInheritedShadingAttr(int key) {
		return this.attributes.fetchInheritedRunAttr(key);
	}

	/**
	 * With a null document, styles, theme and fontMetrics stay null, so getStyle and the
	 * style-name accessors throw NullPointerException.
	 */
	Font(ContentNode2 parent, DocumentBase doc) {
		this.attributes = parent;
		if(doc != null) {
			this.styles = doc.getStyles();
			this.theme = doc.getThemeData();
			this.fontMetrics = doc.getDocumentProperties();
		}

	}

	/**
	 * Builds a standalone Font over fresh run properties with no document behind it.
	 */
	Font() {
		this(new RunProperties2(), (DocumentBase)null);
	}

	private ContentNode2 attributes;
	private StyleCollection styles;
	private Theme theme;
	private FontResolver fontMetrics;
	private PrinterMetrics printerMetrics;
}
