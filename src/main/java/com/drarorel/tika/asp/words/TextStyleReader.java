/*
 * Reads the attributes of an ODF style:text-properties element from the shared XML cursor into a
 * RunAttrCollection of numbered run properties, then merges the result into a TextBoxProperties
 * style. readTextProperties walks each attribute once. Font attributes go through
 * parseFontProperty first, and the rest are dispatched by their position in KEYWORDS. Values that
 * only make sense together (language with country, the underline parts, the rotation settings) are
 * held in locals and combined after the walk. Unsupported attributes raise warnings on the context
 * instead of failing, and a few attributes write to the TextBoxProperties or the document settings
 * rather than to the run properties.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TextStyleReader {
    /**
     * The target's style is replaced only when at least one run property was read, so an element
     * with no usable attributes leaves the current style untouched. Any previous style has
     * copyFrom called with the new values before the new collection takes its place.
     */
    static void applyTextProperties(OdfReaderContext context, TextBoxProperties props) {
        RunAttrCollection runProps;
        if ((runProps = readTextProperties(context, props)).getCount() > 0) {
            if (props.getStyle() != null)
                props.getStyle().copyFrom(runProps);
            props.setStyle(runProps);
        }
    }

    /**
     * Returns a fresh collection for the element under the cursor. Unknown or unsupported
     * attributes give warnings and are otherwise ignored. Attributes may come in any order,
     * because paired values are only combined once the walk ends.
     */
    static RunAttrCollection readTextProperties(OdfReaderContext context, TextBoxProperties props) {
        ReaderCursor reader = context.getXmlReader();
        RunAttrCollection runProps = new RunAttrCollection();
        String fontSizeValue;
        // Relative font sizes fall back to the default size.
        if ((fontSizeValue = reader.getAttribute("font-size", "10pt")).endsWith("%"))
            fontSizeValue = "10pt";
        // This base size is used only by text-position, to turn a percentage into an absolute
        // size. A missing font-size and a relative one such as 120% both give the 10pt base.
        int fontSize = LengthUnits.toIntLength(fontSizeValue);
        // Buffered as empty strings so that setCombinedProperty and setTextDecoration can test
        // them after the walk, whatever the attribute order.
        String language = "";
        String country = "";
        String languageAsian = "";
        String countryAsian = "";
        String languageComplex = "";
        String countryComplex = "";
        String underlineWidth = "";
        String underlineStyle = "";
        String underlineMode = "";
        String underlineType = "";
        // Created lazily, at most once per element, and shared by text-rotation-angle and
        // text-rotation-scale, so both flags land on the same layout object.
        EastAsianLayout flagState = null;
        reader.moveToElement();
        while (reader.moveToNextAttribute()) {
            String value = reader.getValue();
            // Font attributes are handled separately.
            if (parseFontProperty(context, props, runProps, value))
                continue;
            // Cases follow the order of KEYWORDS: 0 to 27 are imported, and 28 to 69
            // (font-size-asian through condition) are recognised but unsupported. Any other name
            // reaches the default branch.
            switch (KEYWORDS.indexOf(reader.getLocalName())) {
                case 28:
                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 64:
                case 65:
                case 66:
                case 67:
                case 68:
                case 69:
                    // Each occurrence of an unsupported attribute raises the same warning for the
                    // element, and nothing is stored.
                    context.warnImportCurrentTag(256, false, "style:text-properties");
                    break;
                case 0:
                    parseAutoHyphenation(context.getDocument().getDisplaySettings(), props, value);
                    break;
                case 9:
                    languageAsian = value;
                    break;
                case 10:
                    countryAsian = value;
                    break;
                case 15:
                    // For display, none sets property 130 to TRUE and true sets it to FALSE; any
                    // other value leaves it unset.
                    if ("none".equals(value))
                        runProps.set(130, BoolEx.TRUE);
                    if ("true".equals(value))
                        runProps.set(130, BoolEx.FALSE);
                    break;
                case 1:
                    parseTextCase(context, value, runProps);
                    break;
                case 2:
                    runProps.set(160, FieldUtils.parseColor(value));
                    break;
                case 20:
                    underlineStyle = value;
                    break;
                case 4:
                    // text-line-through-type is passed to parseUnderline, which reacts only to
                    // double and single.
                    parseUnderline(value, runProps);
                    break;
                case 22:
                    underlineMode = value;
                    break;
                case 3:
                    if ("true".equals(value))
                        runProps.set(90, BoolEx.TRUE);
                    break;
                case 17:
                    // The percent sign is dropped before parsing, so a text-scale of 80% is stored
                    // as the number 80.
                    runProps.set(290, IntParser.parseNumber(value.replace("%", "")));
                    break;
                case 8:
                    country = value;
                    break;
                case 19:
                    underlineWidth = checkUnderlineWidth(context, value);
                    break;
                case 16:
                    if ("true".equals(value))
                        runProps.set(310, 2);
                    break;
                case 6:
                    // text-position needs the base font size, because parseTextScale turns its
                    // percentage into an absolute size.
                    parseTextScale(value, runProps, fontSize);
                    break;
                case 7:
                    language = value;
                    break;
                case 13:
                    // Any shading already stored under 370 is passed in and updated instead of a
                    // new one being started; on the first background-color it is null.
                    runProps.set(370, FieldUtils.applyShadingFill(
                            value, (Shading)runProps.get(370)));
                    break;
                case 14:
                    // A letter-spacing of normal is stored as 0; any other value is parsed as a
                    // length.
                    runProps.set(150, "normal".equals(value) ? 0 : LengthUnits.parseIntLength(value));
                    break;
                case 12:
                    countryComplex = value;
                    break;
                case 18:
                    if (!"none".equals(value))
                        runProps.set(100, BoolEx.TRUE);
                    break;
                case 11:
                    languageComplex = value;
                    break;
                case 5:
                    parseLineThrough(context, value, runProps);
                    break;
                case 23:
                    // The underline color value font-color stores nothing; any other value is
                    // parsed as a color.
                    if (!"font-color".equals(value))
                        runProps.set(450, FieldUtils.parseColor(value));
                    break;
                case 27:
                    if ("true".equals(value))
                        runProps.set(220, 3);
                    break;
                case 25:
                    flagState = parseTextOrientation(context, props, value, flagState);
                    break;
                case 21:
                    underlineType = value;
                    break;
                case 24:
                    flagState = parseLineHeight(context, flagState);
                    break;
                case 26:
                    props.setVisible("true".equals(value));
                    break;
                default:
                    // Names outside the handled ranges, including any not in KEYWORDS, are
                    // reported as unexpected and skipped.
                    context.warnUnexpectedTag("style:text-properties", reader.getLocalName());
                    break;
            }
        }
        // Property 780 is set only if a rotation attribute created the layout.
        if (flagState != null)
            runProps.set(780, flagState);
        // Each script's language is joined with its country only now, because the two attributes
        // can appear in either order; the underline parts are combined the same way below.
        setCombinedProperty(runProps, 380, language, country);
        setCombinedProperty(runProps, 390, languageAsian, countryAsian);
        setCombinedProperty(runProps, 340, languageComplex, countryComplex);
        setTextDecoration(runProps, underlineStyle, underlineWidth, underlineMode, underlineType);
        return runProps;
    }

    /**
     * Warns for widths other than bold and thick, but returns the value unchanged, so the caller
     * still stores it.
     */
    private static String checkUnderlineWidth(OdfReaderContext context, String value) {
        if (!"bold".equals(value) && !"thick".equals(value))
            context.warnImportAttributeValue(256, "style:text-properties", "text-underline-width", value);
        return value;
    }

    /**
     * Stores a code only when the language is non-empty. en with US is formatted as en-US before
     * mapping, en alone is mapped as it is, and a country without a language is dropped.
     */
    private static void setCombinedProperty(RunAttrCollection runProps, int key, String language, String country) {
        if (StringUtil2.isNotEmpty(language))
            if (StringUtil2.isNotEmpty(country)) {
                runProps.set(key, OdfValueMapper.languageCode(MessageFormatter.format("{0}-{1}", new Object[] { language, country })));
            } else {
                runProps.set(key, OdfValueMapper.languageCode(language));
            }
    }

    /**
     * Writes a decoration only for a non-empty style, the skip-white-space mode or a thick width.
     * A bold width or a type on its own sets nothing.
     */
    private static void setTextDecoration(RunAttrCollection runProps, String style, String width, String mode, String type) {
        if (StringUtil2.isNotEmpty(style) || "skip-white-space"
                .equals(mode) || "thick".equals(width))
            runProps.set(140, OdfValueMapper.textDecorationCode(style, width, mode, type));
    }

    /**
     * The % keeps the sign, so the angle stays between -359 and 359; for example, 450 becomes 90,
     * which counts as vertical. A vertical angle creates the shared layout if needed and marks it
     * vertical. Only when no layout exists, from this attribute or an earlier text-rotation-scale,
     * is the cursor's raw value mapped to a text orientation on the target.
     */
    private static EastAsianLayout parseTextOrientation(OdfReaderContext context, TextBoxProperties props, String value, EastAsianLayout flagState) {
        int angle;
        if (isVerticalAngle(angle = IntParser.parseAngle(value) % 360)) {
            if (flagState == null)
                flagState = newFlagState(context);
            flagState.setVertical(true);
        }
        if (flagState == null)
            props.setTextOrientation(OdfValueMapper.directionCode(context.getXmlReader().getValue()));
        return flagState;
    }

    // True for angles that turn the text towards vertical, in either direction.
    private static boolean isVerticalAngle(int angle) {
        // The negative range is the positive one shifted by 360: 90 and -270 are vertical, while
        // 0, 270 and -90 are not.
        return ((angle >= 45 && angle < 180) || (angle >= -315 && angle < -180));
    }

    /**
     * Only a text-rotation-scale of line-height creates or updates the layout, marking it for
     * vertical compression. Other values return the layout unchanged, which may be null.
     */
    private static EastAsianLayout parseLineHeight(OdfReaderContext context, EastAsianLayout flagState) {
        if ("line-height".equals(context.getXmlReader().getValue())) {
            if (flagState == null)
                flagState = newFlagState(context);
            flagState.setVerticalCompress(true);
        }
        return flagState;
    }

    /**
     * Returns true for every name at KEYWORDS indices 70 to 83, even when the value is ignored, so
     * the main switch never sees these names. Any other name returns false and falls through to
     * that switch.
     */
    private static boolean parseFontProperty(OdfReaderContext context, TextBoxProperties props, RunAttrCollection runProps, String value) {
        ReaderCursor reader = context.getXmlReader();
        String fontName;
        switch (KEYWORDS.indexOf(reader.getLocalName())) {
            case 81:
            case 78:
                // font-style-asian and font-weight-asian are recognised but not imported.
                context.warnImportCurrentTag(256, false, "style:text-properties");
                break;
            case 77:
                runProps.set(60, FieldUtils.parseFontWeight(context, value));
                break;
            case 79:
                runProps.set(250, FieldUtils.parseFontWeight(context, value));
                break;
            case 83:
                if ("engraved".equals(value)) {
                    runProps.set(180, BoolEx.TRUE);
                    break;
                }
                if ("embossed".equals(value)) {
                    runProps.set(170, BoolEx.TRUE);
                    break;
                }
                break;
            case 70:
                if ("small-caps".equals(value))
                    runProps.set(110, BoolEx.TRUE);
                break;
            case 80:
                if ("oblique".equals(value))
                    context.warnImportAttributeValue(256, "style:text-properties", "fo:font-style", value);
                runProps.set(70, FieldUtils.parseFontStyle(value));
                break;
            case 82:
                runProps.set(260, FieldUtils.parseFontStyle(value));
                break;
            case 74:
                // A quoted family such as 'Body Text' is trimmed of its single quotes. The result
                // fills both the ASCII and the other font slots, and an empty result changes
                // nothing.
                if (StringUtil2.isNotEmpty(fontName = MessageFormatter.trim(value, '\''))) {
                    runProps.setNameAscii(fontName);
                    runProps.setNameOther(runProps.getNameAscii());
                    break;
                }
                break;
            case 71:
                // font-name refers to a declared font. The context's string attributes map it to a
                // family name, and an unmapped name is used as it stands.
                if (StringUtil2.isNotEmpty(fontName = NodeUtils.getOrDefault(context.getStringAttributes(), value, value))) {
                    runProps.setNameAscii(fontName);
                    runProps.setNameOther(runProps.getNameAscii());
                    break;
                }
                break;
            case 73:
                if (StringUtil2.isNotEmpty(fontName = NodeUtils.getOrDefault(context.getStringAttributes(), value, value)))
                    runProps.setNameFarEast(fontName);
                break;
            case 72:
                if (StringUtil2.isNotEmpty(fontName = NodeUtils.getOrDefault(context.getStringAttributes(), value, value)))
                    runProps.setNameBi(fontName);
                break;
            case 76:
                LengthUnits.applyLength(value, props, runProps, 350);
                break;
            case 75:
                LengthUnits.applyLength(value, props, runProps, 190);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Sets a script position only when getVerticalAlign finds one in the value, but always sets
     * the size relative to the base font size.
     */
    private static void parseTextScale(String value, RunAttrCollection runProps, int fontSize) {
        if (StringUtil2.isNotEmpty(FieldUtils.getVerticalAlign(value)))
            runProps.set(210, OdfValueMapper.scriptPositionCode(value));
        runProps.set(200, FieldUtils.parsePercentOf(value, fontSize));
    }

    /**
     * solid turns property 80 on and none turns it off; any other style is only warned about,
     * using the raw value from the cursor.
     */
    private static void parseLineThrough(OdfReaderContext context, String value, RunAttrCollection runProps) {
        if ("solid".equals(value)) {
            runProps.set(80, BoolEx.TRUE);
        } else if ("none".equals(value)) {
            runProps.set(80, BoolEx.FALSE);
        } else {
            context.warnImportAttributeValue(256, "style:text-properties", "style:text-line-through-style", context
                    .getXmlReader().getValue());
        }
    }

    /**
     * double sets property 300 and single sets property 80, the same key that parseLineThrough
     * uses; other values set nothing.
     */
    private static void parseUnderline(String value, RunAttrCollection runProps) {
        if ("double".equals(value))
            runProps.set(300, BoolEx.TRUE);
        if ("single".equals(value))
            runProps.set(80, BoolEx.TRUE);
    }

    /**
     * Only uppercase is imported. none and capitalize give a warning, and any other value, such as
     * lowercase, is dropped silently.
     */
    private static void parseTextCase(OdfReaderContext context, String value, RunAttrCollection runProps) {
        if ("uppercase".equals(value)) {
            runProps.set(120, BoolEx.TRUE);
        } else if ("none".equals(value) || "capitalize".equals(value)) {
            context.warnImportAttributeValue(256, "style:text-properties", "fo:text-transform", context
                    .getXmlReader().getValue());
        }
    }

    /**
     * The document-wide auto-hyphenation switch is set only by the unnamed paragraph style. Every
     * style also gets property 1410 as the inverse of the flag unless it already has one, so
     * hyphenate set to true stores false.
     */
    private static void parseAutoHyphenation(DocumentSettings settings, TextBoxProperties props, String value) {
        boolean hyphenate = "true".equals(value);
        if ("paragraph".equals(props.getFamily()) && props.getName() == null)
            settings.hyphenationOptions.setAutoHyphenation(hyphenate);
        if (props.getExtraProperties().get(1410) == null)
            props.getExtraProperties().setLocal(1410, Boolean.valueOf(!hyphenate));
    }

    /**
     * Takes the context's element count as the id and advances that counter by one, so the next
     * layout gets the next number.
     */
    private static EastAsianLayout newFlagState(OdfReaderContext context) {
        EastAsianLayout flagState = new EastAsianLayout();
        flagState.setId(context.getElementCount());
        context.setElementCount(context.getElementCount() + 1);
        return flagState;
    }

    /**
     * Entry positions are the case labels in both switches. Inserting, removing or reordering
     * names shifts every later index and silently remaps attributes.
     */
    private static final KeywordTable KEYWORDS = new KeywordTable(new String[] { "hyphenate", "text-transform", "color", "text-outline", "text-line-through-type", "text-line-through-style", "text-position", "language", "country", "language-asian", "country-asian", "language-complex", "country-complex", "background-color", "letter-spacing", "display", "text-blinking", "text-scale", "text-shadow", "text-underline-width", "text-underline-style", "text-underline-type", "text-underline-mode", "text-underline-color", "text-rotation-scale", "text-rotation-angle", "use-window-font-color", "letter-kerning", "font-size-asian", "hyphenation-push-char-count", "hyphenation-remain-char-count", "script", "font-charset", "font-charset-asian", "font-charset-complex", "font-family-asian", "font-family-complex", "font-family-generic", "font-family-generic-asian", "font-family-generic-complex", "font-pitch", "font-pitch-asian", "font-pitch-complex", "font-size-rel", "font-size-rel-asian", "font-size-rel-complex", "font-style-name", "font-style-name-asian", "font-style-name-complex", "rfc-language-tag", "rfc-language-tag-asian", "rfc-language-tag-complex", "script-asian", "script-complex", "script-type", "text-combine", "text-combine-end-char", "text-combine-start-char", "text-emphasize", "text-line-through-color", "text-line-through-mode", "text-line-through-text", "text-line-through-text-style", "text-line-through-width", "text-overline-color", "text-overline-mode", "text-overline-style", "text-overline-type", "text-overline-width", "condition", "font-variant", "font-name", "font-name-complex", "font-name-asian", "font-family", "font-size", "font-size-complex", "font-weight", "font-weight-asian", "font-weight-complex", "font-style", "font-style-asian", "font-style-complex", "font-relief" });
}
