/*
 * Turns a collection of keyed run properties into the attributes of an ODF style:text-properties
 * element and writes that element. collectProperties starts a fresh StyleAttributes and fills it
 * through applyProperties. It keeps a counter, columnIndex, of how many attributes will produce
 * output, and both write and prepare use that counter to decide whether anything is left to emit.
 * A nested revision style stored under key 10010 gets a second pass over the same StyleAttributes.
 * writeTextProperties then reads those collected values, so a collect step must run before it.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * An instance keeps only the attributes of the last collected collection, and each write or
 * prepare call replaces them, so one instance serves one collection at a time.
 */
final class TextPropertiesWriter
{
	
	/**
	 * The theme is cached once here because every font-name key resolves its value against it.
	 */
	TextPropertiesWriter(ExportContext context)
	{
		this.context = context;
		this.theme = context.getDocument().getDocumentTheme();
	}
	
	/**
	 * Returns without writing when the counter is zero or below, so no empty text-properties
	 * element is produced. The same preserveHyphenation flag drives collecting and writing.
	 */
	final void write(ContentNode2 container, PropertyCollection2 props, boolean preserveHyphenation)
	{
		collectProperties(container, props, preserveHyphenation);
		if (textProps.columnIndex <= 0) return;
		writeTextProperties(preserveHyphenation);
	}

	/**
	 * textProps is null until a collect step has run, so calling this first fails with a
	 * NullPointerException. Underline and hyphenation attributes are delegated because their
	 * output depends on other collected values or on the flag.
	 */
	final void writeTextProperties(boolean preserveHyphenation) {
		XmlWriter2 w = context.getXmlWriter();
		w.writeStartElement("style:text-properties");

		w.writeAttribute("fo:letter-spacing", textProps.letterSpacing);
		w.writeAttribute("style:text-scale", textProps.textScale);
		w.writeAttribute("style:text-blinking", textProps.textBlinking);
		w.writeAttribute("text:display", textProps.display);
		w.writeAttribute("fo:text-shadow", textProps.textShadow);
		w.writeAttribute("style:font-relief", textProps.fontRelief);
		w.writeAttribute("style:text-outline", textProps.textOutline);
		w.writeAttribute("style:use-window-font-color", textProps.useWindowFontColor);
		w.writeAttribute("fo:background-color", textProps.backgroundColor);
		w.writeAttribute("style:text-position", textProps.textPosition);
		w.writeAttribute("style:text-line-through-type", textProps.lineThroughType);
		w.writeAttribute("style:text-line-through-style", textProps.lineThroughStyle);
		w.writeAttribute("fo:text-transform", textProps.textTransform);
		w.writeAttribute("fo:font-variant", textProps.fontVariant);

		w.writeAttribute("fo:font-style", textProps.fontStyle);
		w.writeAttribute("style:font-style-asian", textProps.fontStyleAsian);
		w.writeAttribute("style:font-style-complex", textProps.fontStyleComplex);

		w.writeAttribute("fo:color", textProps.color);
		w.writeAttribute("style:font-name", textProps.fontName);
		w.writeAttribute("fo:font-size", textProps.fontSize);
		w.writeAttribute("style:font-name-asian", textProps.fontNameAsian);
		w.writeAttribute("style:font-size-asian", textProps.fontSizeAsian);
		w.writeAttribute("style:font-name-complex", textProps.fontNameComplex);
		w.writeAttribute("style:font-size-complex", textProps.fontSizeComplex);

		w.writeAttribute("fo:language", textProps.language);
		w.writeAttribute("fo:language-asian", textProps.languageAsian);
		w.writeAttribute("fo:language-complex", textProps.languageComplex);
		w.writeAttribute("fo:country", textProps.country);
		w.writeAttribute("fo:country-asian", textProps.countryAsian);
		w.writeAttribute("fo:country-complex", textProps.countryComplex);
		w.writeAttribute("fo:font-weight", textProps.fontWeight);
		w.writeAttribute("style:font-weight-asian", textProps.fontWeightAsian);
		w.writeAttribute("style:font-weight-complex", textProps.fontWeightComplex);

		w.writeAttribute("style:text-rotation-angle", textProps.rotationAngle);
		w.writeAttribute("style:text-rotation-scale", textProps.rotationScale);
		writeUnderline();
		writeHyphenation(preserveHyphenation);

		w.writeAttribute("fo:hyphenation-remain-char-count", textProps.hyphenationRemainCharCount);
		w.writeAttribute("fo:hyphenation-push-char-count", textProps.hyphenationPushCharCount);

		w.writeBooleanAttribute("style:letter-kerning", textProps.letterKerning); 
		w.writeEndElement("style:text-properties");
	}

	/**
	 * With preserveHyphenation set, the collected hyphenate value is ignored: fo:hyphenate is
	 * written as "true" only when the document's auto-hyphenation option is on, and is otherwise
	 * left out.
	 */
	private void writeHyphenation(boolean preserveHyphenation) 
	{
		XmlWriter2 w = context.getXmlWriter();
		if (preserveHyphenation)
		{
			boolean autoHyphenation = context.getDocument().getHyphenationOptions().getAutoHyphenation();
			if (autoHyphenation)
				w.writeAttribute("fo:hyphenate", TRUE);
		}
		else w.writeAttribute("fo:hyphenate", textProps.hyphenate);
	}

	/**
	 * The underline style is always passed to the writer. Type, width, mode and color follow only
	 * when the style is neither null nor "none".
	 */
	private void writeUnderline() 
	{
		XmlWriter2 w = context.getXmlWriter();
		w.writeAttribute("style:text-underline-style", textProps.underlineStyle);
		if (isUnderlineNone()) return;

		w.writeAttribute("style:text-underline-type", textProps.underlineType);
		w.writeAttribute("style:text-underline-width", textProps.underlineWidth);
		w.writeAttribute("style:text-underline-mode", textProps.underlineMode);

		// When the underline color is absent or equal to the text color, the keyword "font-color"
		// is written instead of a color value.
		String color = isUnderlineFontColor() ? "font-color" : textProps.underlineColor;
		w.writeAttribute("style:text-underline-color", color);
	}

	private boolean isUnderlineFontColor() 
	{
		return MessageFormatter.areEqual(textProps.color, textProps.underlineColor) || (textProps.underlineColor == null);
	}

	private boolean isUnderlineNone() 
	{
		// A null style counts as no underline, the same as the explicit "none".
		return ("none".equals(textProps.underlineStyle)) || (textProps.underlineStyle == null);
	}
	
	/**
	 * The container argument is not used and null goes to collectProperties instead, so the
	 * paragraph, rotation and non-breaking-space steps are skipped. The result tells whether a
	 * write would emit anything.
	 */
	final boolean prepare(ContentNode2 container, PropertyCollection2 props)
	{
		return collectProperties(null, props, false);
	}
	
	/**
	 * The first pass may store a nested revision style, which is applied in a second pass over the
	 * same attributes; values from that pass overwrite earlier ones. The single decrement
	 * afterwards removes the count that the 10010 entry itself added in the first pass.
	 */
	private boolean collectProperties(ContentNode2 container, FillSource props, boolean usePreversedHyphenation)
	{
		this.textProps = new StyleAttributes();
		applyProperties(container, props, usePreversedHyphenation);
		if (textProps.nestedStyle != null) {
			applyProperties(container, textProps.nestedStyle.getRevisionProps(), usePreversedHyphenation);
			textProps.columnIndex--;
		}
		if (textProps.columnIndex > 0) return true; 
        return false;
	}

	private void applyProperties(ContentNode2 container, FillSource props, boolean preserveHyphenation) 
	{
		// par stays null for any container that is not a Paragraph, which turns off the
		// hyphenation step below.
		Paragraph par = (container instanceof Paragraph) ? (Paragraph)container : null;
		props = resolveStyles(container, props, preserveHyphenation);
		// When the paragraph is not treated as simple, the property loop is skipped entirely, but
		// the steps after it still run.
		if (isSimpleParagraph((container instanceof Paragraph), par)) {
			for (int index = 0; index < props.getCount(); index++) {
				int key = props.getKey(index);
				Object value = props.getValue(index);

				if (value != null) {
					// Each non-null property is counted; properties that produce no output are uncounted again.
					textProps.columnIndex++;
					switch (key) {
					// Weight is copied to the Asian variant. The complex-script weight has its own
					// key, 250.
					case 60:
						textProps.fontWeight = FieldUtils.selectValueOrDefault(
								(FieldCodes) value, container, key, "bold", "normal");
						textProps.fontWeightAsian = textProps.fontWeight;
						break;
					case 70:
						textProps.fontStyle = FieldUtils.selectValueOrDefault(
								(FieldCodes) value, container, key, "italic", "normal");
						textProps.fontStyleAsian = textProps.fontStyle;
						break;
					case 90:
						textProps.textOutline = FieldUtils.selectValue(
								(FieldCodes) value, container, key, "true");
						break;
					case 100:
						textProps.textShadow = FieldUtils.selectValue(
								(FieldCodes) value, container, key, "1pt 1pt");
						break;
					case 110:
						textProps.fontVariant = FieldUtils.selectValue(
								(FieldCodes) value, container, key,"small-caps");
						break;
					// This pattern keeps one count per attribute even when a key is met twice, for
					// example across both passes. If the first pass set "uppercase" (count 1), a
					// second pass adds 1 and removes 1 for the old value. A non-empty new value
					// then continues with a count of 1, while an empty one is removed again,
					// leaving 0.
					case 120:
						if (StringUtil.hasText(textProps.textTransform)) textProps.columnIndex--; 
						textProps.textTransform = FieldUtils.selectValue(
								(FieldCodes) value, container, key, "uppercase");
						if (StringUtil.hasText(textProps.textTransform)) continue;
						textProps.columnIndex--;
						break;
					case 250:
						textProps.fontWeightComplex = FieldUtils.selectValueOrDefault(
								(FieldCodes) value, container, key, "bold", "normal");
						break;
					case 260:
						textProps.fontStyleComplex = FieldUtils.selectValueOrDefault(
								(FieldCodes) value, container, key, "italic", "normal");
						break;
					case 300:
						textProps.lineThroughType = FieldUtils.selectValue(
								(FieldCodes) value, container, key, "double");
						// A line-through type needs a style attribute beside it, so "solid" is used
						// for a double line-through, and "none" otherwise, when no style was set.
						if (textProps.lineThroughStyle == null) textProps.lineThroughStyle = (textProps.lineThroughType != null) ? "solid" : "none";
						break;
					// Same single-count pattern as for key 120, applied to the text color.
					case 160:
						if (StringUtil.hasText(textProps.color)) textProps.columnIndex--;
						textProps.color = FieldUtils.colorToHex((ColorValue) value);
						if (StringUtil.hasText(textProps.color)) continue;
						textProps.columnIndex--;
						break;
					// Font names for the default, Asian and complex scripts are resolved against
					// the cached theme.
					case 230:
						textProps.fontName = PropertyKeys.resolveName(value, theme);
						break;
					case 235:
						textProps.fontNameAsian = PropertyKeys.resolveName(value, theme);
						break;
					case 270:
						textProps.fontNameComplex = PropertyKeys.resolveName(value, theme);
						break;
					// Size is copied to the Asian variant. The complex size comes from key 350,
					// but applyFontSizeDefaults may later overwrite it for built-in styles.
					case 190:
						textProps.fontSize = FieldUtils.formatHalfValue(value);
						textProps.fontSizeAsian = textProps.fontSize;
						break;
					case 350:
						textProps.fontSizeComplex = FieldUtils.formatHalfValue(value);
						break;
					// Keys 20 and 370 both write the background color, so whichever comes later in
					// the collection wins. The shared single-count pattern keeps the attribute
					// counted once.
					case 20:
						if (StringUtil.hasText(textProps.backgroundColor)) textProps.columnIndex--;
						textProps.backgroundColor = FieldUtils.colorToString((ColorValue) value, false);
						if (StringUtil.hasText(textProps.backgroundColor)) continue;
						textProps.columnIndex--;
						break;
					case 370:
						if (StringUtil.hasText(textProps.backgroundColor)) textProps.columnIndex--;
						textProps.backgroundColor = FieldUtils.shadingToHex((Shading) value);
						if (StringUtil.hasText(textProps.backgroundColor)) continue;
						textProps.columnIndex--;
						break;
					// This cast requires props to be a PropertyCollection2; any other FillSource
					// would throw a ClassCastException here.
					case 200:
						textProps.textPosition = FieldUtils.computePercent(value, ((PropertyCollection2) props).getSize());
						break;
					// A non-empty vertical position X becomes "X 58%" and replaces any position
					// set by key 200. An empty result clears the position and uncounts it.
					case 210:
						if (StringUtil.hasText(textProps.textPosition)) textProps.columnIndex--; 
						String superScript = ValueParser.getVerticalPosition(((Integer) value).intValue());
						if (StringUtil.hasText(superScript)) {
							textProps.textPosition = MessageFormatter.format("{0} 58%", superScript);
							break;
						}
						textProps.textPosition = "";
						textProps.columnIndex--;
						break;
					// Only a positive value sets kerning on; zero or below leaves the flag
					// unchanged.
					case 220:
						if (((Integer) value).intValue() > 0)
							textProps.letterKerning = true;
						break;
					// The integer is written as a percentage, so 120 becomes "120%".
					case 290:
						textProps.textScale = MessageFormatter.format("{0}%",((Integer) value).intValue());
						break;
					// Locale names from keys 340, 380 and 390 are stored here and later split into
					// language and country codes by setScriptLanguages. A result that is empty or
					// "none" is uncounted.
					case 340:
						if (StringUtil.hasText(textProps.localeComplex) && ("none".equals(textProps.localeComplex))) textProps.columnIndex--;
						textProps.localeComplex = ValueParser.getLocaleName(((Integer) value).intValue());
						if (StringUtil.hasText(textProps.localeComplex) && (!"none".equals(textProps.localeComplex)))
							break;
						textProps.columnIndex--;
						break;
					case 380:
						if (StringUtil.hasText(textProps.locale) && ("none".equals(textProps.locale))) textProps.columnIndex--;
						textProps.locale = ValueParser.getLocaleName(((Integer) value).intValue());
						if (StringUtil.hasText(textProps.locale) && (!"none".equals(textProps.locale)))
							break;
						textProps.columnIndex--;
						break;
					case 390:
						if (StringUtil.hasText(textProps.localeAsian) && ("none".equals(textProps.localeAsian))) textProps.columnIndex--;
						textProps.localeAsian = ValueParser.getLocaleName(((Integer) value).intValue());
						if (StringUtil.hasText(textProps.localeAsian) && (!"none".equals(textProps.localeAsian)))
							break;
						textProps.columnIndex--;
						break;
					// A set field yields display "none" and a cleared one "true". An empty result
					// is uncounted.
					case 130: 
						if (StringUtil.hasText(textProps.display)) textProps.columnIndex--;
						textProps.display = FieldUtils.selectValueOrDefault(
								(FieldCodes) value, container, key, "none","true");
						if (StringUtil.hasText(textProps.display)) continue;
						textProps.columnIndex--;
						break;
					// Any nonzero value turns blinking on, and zero is uncounted.
					case 310:
						if (((Integer) value).intValue() != 0)
							textProps.textBlinking = "true";
						else
							textProps.columnIndex--;
						break;
					// applyUnderline does its own uncounting when no underline style results.
					case 140:
						applyUnderline(value);
						break;
					case 150:
						textProps.letterSpacing = context.formatMeasure((Integer) value);
						break;
					// These keys have no text-properties equivalent for a run. Each one only
					// raises a formatting warning and is uncounted.
					case 790:
					case 810:
					case 815:
					case 820:
					case 825:
					case 830:
					case 835:
					case 840:
					case 850:
					case 855:
					case 860:
					case 865:
					case 870:
					case 16:
					case 730:
					case 740:
					case 500:
					case 470:
					case 720:
					case 710:
					case 700:
					case 490:
					case 330:
					case 510:
					case 520:
					case 521:
					case 522:
					case 523:
					case 400:
					case 402:
					case 45:
					case 132:
					case 202:
					case 440:
					case 265:
					case 268:
					case 460:
					case 360:
					case 480:
					case 240:
					case 750:
					case 760:
					case 770:
					case 10:
						context.warnFormatting(key, "run", true, false);
						textProps.columnIndex--;
						break;
					// Spacing keys 30 and 40 warn with different flags. InlineAttrFilter skips the
					// same two keys.
					case 40:
					case 30:
						context.warnFormatting(key, "run", false, true);
						textProps.columnIndex--;
						break;
					// Keys 170 and 180 both write font relief, so the later one in the collection
					// decides between engraved and embossed.
					case 180:
						textProps.fontRelief = FieldUtils.selectValue(
								(FieldCodes) value, container, key, "engraved");
						break;
					case 170:
						textProps.fontRelief = FieldUtils.selectValue(
								(FieldCodes) value, container, key, "embossed");
						break;
					// A null result still produces the "none" style, so the count stays.
					case 80:
						textProps.lineThroughStyle = FieldUtils.selectValue(
								(FieldCodes) value, container, key, "solid");
						if (textProps.lineThroughStyle == null) textProps.lineThroughStyle = "none";
						break;
					// Same single-count pattern. The color is uncounted again after the loop when
					// no visible underline will carry it.
					case 450:
						if (StringUtil.hasText(textProps.underlineColor)) textProps.columnIndex--;
						textProps.underlineColor = FieldUtils.colorToString((ColorValue) value, false);
						if (StringUtil.hasText(textProps.underlineColor)) continue;
						textProps.columnIndex--;
						break;
					// The nested style is only stored here; collectProperties applies it in a
					// second pass.
					case 10010:
						textProps.nestedStyle = (RevisionInfo) value;
						break;
					// Unknown keys add nothing. This branch comes before case 780, but Java
					// matches by label, not by order.
					default:
						textProps.columnIndex--;
						break;
					// Both flags may be set, and the pair is still counted once.
					case 780:
						RenderFlags flags = (RenderFlags) value;
						if (flags.getHidden()) textProps.rotationScale = "line-height";
						if (flags.getVisible()) textProps.rotationAngle = "90";
						break;
					}
				}
			}
			// Codes are derived after the loop because the three locale keys may come in any
			// order.
			setScriptLanguages();
		}

		// These steps run whether or not the property loop ran.
		applyFontSizeDefaults(container);
		applyTextRotation(container, (container instanceof Paragraph));
		applyAutoHyphenationOff(par);

		// writeUnderline drops the color when there is no visible underline, so its count is
		// removed here.
		if ((("none".equals(textProps.underlineStyle)) || (textProps.underlineStyle == null)) &&  StringUtil.hasText(textProps.underlineColor)) {
			textProps.columnIndex--;
		}
		// With preserveHyphenation set, the window font color is always requested and counted.
		if (preserveHyphenation) {
			textProps.useWindowFontColor = "true";
			textProps.columnIndex++;
		}
		// For a non-breaking-space run that has a font name but no Asian font name, the font name
		// is copied to the Asian slot.
		Run firstRun = CollectionUtil.castOrNull(container, Run.class);
		if ((firstRun != null) && (firstRun.isNbspRun()) && (!MessageFormatter.isNullOrEmpty(textProps.fontName)) && (MessageFormatter.isNullOrEmpty(textProps.fontNameAsian))) {
			textProps.fontNameAsian = textProps.fontName;
			textProps.columnIndex++;
		}
	}

	/**
	 * Non-paragraphs, paragraphs without children and paragraphs that contain only markers count
	 * as simple. A list paragraph with label run properties is simple only when no marker node
	 * matches InlineAttrFilter; on a match it warns and returns false. A list paragraph without
	 * label properties returns false.
	 */
	private boolean isSimpleParagraph(boolean isParagraph, Paragraph par) {
		if ((!isParagraph) || (!par.hasChildNodes()) || (FieldUtils.containsOnlyMarkers(par))) {
			return true;
		}
		if ((par.getParagraphProperties().getListId() != 0)) {
			PropertyCollection2 listProps = par.getListLabelRunProperties();
			if (listProps.getCount() > 0) {
				Iterable i = new NodeCollection<Node>(par, new InlineAttrFilter(listProps), true);
				if (!i.iterator().hasNext())
					return true;
				context.warn(65536, "Cannot preserve list number/symbol formatting on saving to ODT file format.",true);
			}
		}
		return false;
	}

	/**
	 * Applies only to non-paragraph nodes whose parent paragraph lies in a table cell or text
	 * frame, using cell property 3050. A non-null angle overrides any angle set by key 780 and is
	 * counted.
	 */
	private void applyTextRotation(ContentNode2 container, boolean isParagraph) 
	{
		if (isParagraph) return;
		if (!(container instanceof Node)) return;
		Node n = (Node) container;

		Paragraph par = CollectionUtil.castOrNull(n.getParentNode(), Paragraph.class);
		if (par == null) return;

		Object value = null;
		if ((par.isInCell()) || (par.isInTextFrame())) {
			value = par.getCellContainer()
					.getCellProperties().get(3050);
		}
		if (value == null) return;

		textProps.rotationAngle = ValueParser.getRotationAngle(((Integer) value).intValue());
		if (textProps.rotationAngle != null) textProps.columnIndex++;
	}

	/**
	 * When paragraph property 1410 is true, hyphenation is switched off and both character counts
	 * are set to "2". The three attributes are counted as one.
	 */
	private void applyAutoHyphenationOff(Paragraph par) 
	{
		if (par == null) return;
		Object value = par.getParagraphProperties().get(1410);
		if ((value == null) || (!((Boolean) value).booleanValue())) {
			return;
		}
		textProps.hyphenate = FALSE;
		textProps.hyphenationRemainCharCount = "2";
		textProps.hyphenationPushCharCount = "2";

		textProps.columnIndex++;
	}

	/**
	 * An unrecognized value gives a null style and is uncounted, leaving the other underline
	 * fields unset. Values 3 and 43 give a double line, and 2 skips white space.
	 */
	private void applyUnderline(Object value) 
	{
		int uv = ((Integer) value).intValue();
		textProps.underlineStyle = ValueParser.getUnderlineStyle(uv);
		if (textProps.underlineStyle == null) {
			textProps.columnIndex--;
			return;
		}
		textProps.underlineWidth = ValueParser.getUnderlineWidth(uv);
		if (uv == 3) textProps.underlineType = "double";
		else if (uv == 43) textProps.underlineType = "double";
		if (uv == 2) textProps.underlineMode = "skip-white-space";
	}

	/**
	 * Each script's locale name is turned into separate language and country codes.
	 */
	private void setScriptLanguages() 
	{
		textProps.language = ValueParser.getLanguageCode(textProps.locale);
		textProps.country = ValueParser.getCountryCode(textProps.locale);
		textProps.languageAsian = ValueParser.getLanguageCode(textProps.localeAsian);
		textProps.countryAsian = ValueParser.getCountryCode(textProps.localeAsian);
		textProps.languageComplex = ValueParser.getLanguageCode(textProps.localeComplex);
		textProps.countryComplex = ValueParser.getCountryCode(textProps.localeComplex);
	}

	/**
	 * For built-in styles, the document's default run properties are cloned, the keys listed by
	 * isInheritedAttr are removed, and props is copied into the clone, which is returned in place
	 * of props. The removal loop runs backwards so that removeAt never shifts an index still to be
	 * visited.
	 */
	private FillSource resolveStyles(ContentNode2 container, FillSource props, boolean preserveHyphenation) 
	{
		if (!ExportContext.isBuiltinStyle(container, preserveHyphenation)) return props;
		PropertyCollection2 styls = context.getDocument().getStyles().getDefaultRunProperties();
		FillSource resolved = styls.cloneProperties();
		for (int attr = resolved.getCount() - 1; attr >= 0; attr--) {
			if (isInheritedAttr(resolved.getKey(attr)))
				resolved.removeAt(attr);
		}
		props.copyTo(resolved);
		return resolved;
	}

	/**
	 * For built-in styles, missing sizes default to "10pt". The complex size is then taken from
	 * the Asian size, replacing any value from key 350.
	 */
	private void applyFontSizeDefaults(ContentNode2 container) 
	{
		if (!ExportContext.isBuiltinStyle(container,false)) { return;
		} else {
			textProps.fontSize = orDefaultSize(textProps.fontSize);
			textProps.fontSizeAsian = orDefaultSize(textProps.fontSizeAsian);
			textProps.fontSizeComplex = textProps.fontSizeAsian;}
	}

	/**
	 * Each default it supplies adds one to the counter, because the size will now be written.
	 */
	private String orDefaultSize(String size) 
	{
		if (StringUtil.hasText(size)) return size;
		textProps.columnIndex++;
		return "10pt";
	}

	/**
	 * Lists the font-name, locale and other keys that resolveStyles strips from the cloned
	 * defaults.
	 */
	private static boolean isInheritedAttr(int key) 
	{
		switch (key) {
		case 230:
		case 235:
		case 270:
		case 240:
		case 340:
		case 390:
		case 380:
			return true;
		}
		return false;
	}

	private ExportContext context;
	private Theme theme;
	/**
	 * Recreated by every collect step. Its columnIndex counts the attributes that will produce
	 * output.
	 */
	private StyleAttributes textProps;
	
	private static final String TRUE = "true";
	private static final String FALSE = "false";

	/**
	 * Matches a marker node whose run properties lack at least one list-label key, ignoring the
	 * spacing keys 30 and 40. isDone always returns false, so the search never ends early.
	 */
	static final class InlineAttrFilter extends NodePredicate
	{
		InlineAttrFilter(PropertyCollection2 listProps)
		{
			attrs = listProps;
		}

		@Override
		final boolean matchesNode(Node node) 
		{
			if (node instanceof MarkerNode) {
				PropertyCollection2 runProps = ((MarkerNode) node).getRunPr_IInline();
				for (int attr = 0; attr < attrs.getCount(); attr++) {
					int key = attrs.getKey(attr);
					if ((!isSpacingKey(key)) && (!runProps.containsKey(key)))
						return true;
				}
			}
			return false;
		}

		private static boolean isSpacingKey(int key) 
		{
			return (key == 30) || (key == 40);
		}

		@Override
		final boolean isDone() 
		{
			return false;
		}

		private PropertyCollection2 attrs;
	}
}
