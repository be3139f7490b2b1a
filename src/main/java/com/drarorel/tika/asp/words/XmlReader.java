/*
 * Reads document XML on top of InternalXmlReader, turning the attributes of the current element
 * into model values such as borders, shading, preferred widths, lengths and on/off flags. The
 * multi-attribute readers loop over moveToNextAttribute and switch on each name's index in the
 * attributeNames table. Unknown attributes and skipped elements become warnings, sent to the
 * optional callback and dropped when there is none. Lengths are split into a number and a unit
 * suffix and converted by SdtLockMode.convertUnits. Reading code built on this class shares the
 * text buffer, node stack, level, current node and form-field state stack kept here.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.ObjectStack;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.Map;

class XmlReader extends InternalXmlReader {
    String text;

    /**
     * The w:fldData text read outside a field, kept until the form field of the field is made.
     */
    String elementText;

    XmlReader(InputSource inputSource) throws Exception {
        // Without a callback every warning is dropped; 14 is the source id used.
        this(inputSource, null, 14);
    }

    XmlReader(InputSource inputSource, IWarningCallback warningCallback, int warningSource)
            throws Exception {
        super(inputSource);
        this.warningCallback = warningCallback;
        this.warningSourceId = warningSource;
    }

    XmlReader(String xml, Map<String, String> nsTable) {
        this(xml, nsTable, null, 14);
    }

    private XmlReader(String xml, Map<String, String> nsTable, IWarningCallback warningCallback, int warningSource) {
        super(xml, nsTable);
        this.warningCallback = warningCallback;
        this.warningSourceId = warningSource;
    }

    ///<summary>
    /// Skips the current element and reports it as unsupported.
    ///</summary>
    @Override
    public final void skipElement() {
        // The description is built before super.skipElement moves the reader, so getLocalName
        // still names the skipped element, and no text is formatted when nobody listens.
        String description = null;

        if (warningCallback != null) {
            description = MessageFormatter.format("Import of element '{0}' is not supported in {1} format by Aspose.Words.",
                    getLocalName(), WarningInfo.toSourceName(warningSourceId));
        }

        // Type 65536 is also used for the unsupported bdrwidth attribute; unexpected elements and
        // attributes use 16777216.
        finishWithWarning(65536, warningSourceId, description);
    }

    final void finishWithWarning(int warningType, int source, String description) {
        // Skips through InternalXmlReader's version, not the override, so no second
        // unsupported-element warning is raised.
        super.skipElement();
        emitWarning(warningType, source, description);
    }

    final void warnUnexpectedElement(boolean ignoreException) {
        super.skipElement();

        String description = null;
        if (warningCallback != null) {
            description = MessageFormatter.format("Unexpected element '{0}' is occurred while reading document, ignored.",
                    getLocalName());
        }
        // The source passed is 9 when ignoreException is set and 13 otherwise, not the reader's
        // own source id.
        emitWarning(16777216, ignoreException ? 9 : 13,
                description);
    }

    final void finishElement() {
        // Skips the element quietly, with no warning.
        super.skipElement();
    }

    private void warnUnexpectedAttribute() {
        // Called while on an attribute, so getLocalName gives the attribute name; the source is 14
        // whatever the reader was built with.
        emitWarning(16777216, 14,
                MessageFormatter.format("Unexpected attribute '{0}' is occurred while reading document, ignored.",
                        getLocalName()));
    }

    final void emitWarning(int warningType, int source, String description) {
        if (warningCallback != null) {
            warningCallback.warning(new WarningInfo(warningType, source, description));
        }
    }

    ///<summary>
    /// Checks if the current element is the one we are interested in. Then reads it.
    ///</summary>
    ///<returns>True if the element we're interested in is encountered, otherwise false.</returns>
    boolean parseSpecific() {
        // Readers built on this class must override it; the base throws IllegalStateException.
        throw new IllegalStateException("Abstract implementation is called.");
    }

    ///<summary>
    /// Reads the value from the attribute 'val'.
    ///</summary>
    final int readIntValue() {
        String s = getAttribute("val", null);
        // A missing or empty 'val' reads as 0.
        return StringUtil2.isNotEmpty(s) ? IntParser.parseInt(s) : 0;
    }

    ///<summary>
    /// Reads the value from the attribute 'val' as a boolean.
    ///</summary>
    final boolean readOnOffValue() {
        String strVal = getAttribute("val", null);
        // A flag element without 'val' counts as on; a 'val' outside the eight on/off literals
        // throws from parseOnOff.
        return StringUtil2.isNotEmpty(strVal) ? XmlReader.parseOnOff(strVal) : true;
    }

    ///<summary>
    /// Reads the value from the attribute 'val' as tri-state boolean.
    ///</summary>
    final BoolEx readEnumValue() {
        String sVal = getAttribute("val", null);
        // Same rule as readOnOffValue but mapped to BoolEx, a missing 'val' giving TRUE.
        return StringUtil2.isNotEmpty(sVal) ? BoolEx.fromBool(XmlReader.parseOnOff(sVal)) : BoolEx.TRUE;
    }

    final boolean readBooleanState(boolean defaultValue) {
        // The element text is matched against table entries 0 to 3 only, so "true"/"t" and
        // "false"/"f" are recognised while "1", "on" or empty text give defaultValue.
        switch (attributeNames.indexOf(readElementText())) {
            case 0: //true
            case 1: //t
                return true;

            case 2: //false
            case 3: //f
                return false;

            default:
                return defaultValue;
        }
    }

    final char readSymbolFont(RunAttrCollection fontName) {
        // These defaults stay when 'font' or 'char' is absent; the font name is set on fontName
        // either way.
        char symbolChar = 0xF0FF;
        String name = "Symbol";

        while (moveToNextAttribute()) {
            switch (attributeNames.indexOf(getLocalName())) {
                case 4: //font
                {
                    name = getValue();
                    break;
                }

                case 5: //char
                {
                    // 'char' is hex, so "F0B7" gives 0xF0B7; the parsed int is narrowed to its low
                    // 16 bits.
                    symbolChar = (char) SdtLockMode.parseHexInt(getValue());
                    break;
                }

                default:
                    warnUnexpectedAttribute();
                    break;
            }
        }

        fontName.setName(name);
        return symbolChar;
    }

    final Border readBorder() {
        // Stays true unless a 'color' other than "auto" is read; it decides the explicit marking
        // after the loop.
        boolean autoColor = true;
        Border result = new Border();

        while (moveToNextAttribute()) {
            switch (attributeNames.indexOf(getLocalName())) {
                case 6: // val
                {
                    String attrValue = getValue();
                    // "nil" returns an unset border at once, leaving the remaining attributes
                    // unread.
                    if ("nil".equals(attrValue)) {
                        return Border.createUnset();
                    }
                    // The line style comes from getDefaultValue, which subclasses can override,
                    // and not from the attribute text.
                    result.setLineStyleRaw(getDefaultValue());
                    break;
                }
                case 7: // sz
                {
                    // 'sz' and 'space' are stored raw, without unit conversion.
                    result.setRawLineWidth(getIntValue());
                    break;
                }
                case 8: // space
                {
                    result.setRawDistance(getIntValue());
                    break;
                }
                case 9: // color
                {
                    String attrValue = getValue();
                    autoColor = "auto".equals(attrValue);
                    result.setColorValue(SdtLockMode.parseColor(getValue()));
                    break;
                }
                case 10: // shadow
                {
                    result.setShadow(XmlReader.parseOnOff(getValue()));
                    break;
                }
                case 11: // frame
                {
                    result.setFrame(XmlReader.parseOnOff(getValue()));
                    break;
                }
                case 12: // themeColor
                {
                    result.setArtId(getValue());
                    break;
                }
                case 13: // themeShade
                {
                    result.setArtFileName(getValue());
                    break;
                }
                case 14: // themeTint
                {
                    result.setArtFontName(getValue());
                    break;
                }
                case 15: // bdrwidth
                {
                    // bdrwidth is reported as unsupported with type 65536 and otherwise ignored.
                    emitWarning(65536, 14,
                            MessageFormatter.format("Attribute with name '{0}' is not supported.", getLocalName()));
                    break;
                }

                default: {
                    warnUnexpectedAttribute();
                    break;
                }
            }
        }

        // Runs after all attributes are read, so attribute order doesn't matter: a NONE line style
        // with a color other than "auto" is marked explicit.
        if (result.getLineStyle() == LineStyle.NONE && !autoColor) {
            result.markExplicit(true);
        }

        return result;
    }

    ///<summary>
    /// Read a shading info.
    ///</summary>
    final Shading readShading() {
        Shading result = new Shading();

        while (moveToNextAttribute()) {
            switch (attributeNames.indexOf(getLocalName())) {
                case 6: //val
                {
                    String val = getValue();
                    result.setTexture(EnumParser.parseTexture(val));
                    break;
                }
                case 9: //color
                {
                    String s = getValue();
                    // 'color' fills the foreground and 'fill' the background, both through
                    // parseColor, so "auto" yields an empty color and "#ff0000" an RGB value.
                    Color2 color = SdtLockMode.parseColor(s);
                    result.setForegroundPatternColorData(color);
                    break;
                }
                case 14: //themeTint
                {
                    String s = getValue();
                    result.setForegroundThemeShade(s);
                    break;
                }
                case 13: //themeShade
                {
                    String s = getValue();
                    result.setForegroundThemeTint(s);
                    break;
                }
                case 12: //themeColor
                {
                    String s = getValue();
                    result.setForegroundThemeColor(s);
                    break;
                }
                case 16: //fill
                {
                    String s = getValue();
                    Color2 color = SdtLockMode.parseColor(s);
                    result.setBackgroundPatternColorData(color);
                    break;
                }
                case 19: //themeFillTint
                {
                    String s = getValue();
                    result.setBackgroundThemeShade(s);
                    break;
                }
                case 18: //themeFillShade
                {
                    String s = getValue();
                    result.setBackgroundThemeTint(s);
                    break;
                }
                case 17: //themeFill
                {
                    String s = getValue();
                    result.setBackgroundThemeColor(s);
                    break;
                }
                default:
                    warnUnexpectedAttribute();
                    break;
            }
        }

        return result;
    }

    final int readWidthValue(DocumentCompliance compat) {
        return readPreferredWidth(compat).getRawValue();
    }

    final PreferredWidth readPreferredWidth(DocumentCompliance compat) {
        // The flags record how 'w' was written so the width type can be settled after the loop,
        // whatever the attribute order.
        int measure = 0;
        int measureType = 1;
        boolean isPercent = false;
        boolean useMeasure = false;
        boolean hasTypeAttr = false;

        while (moveToNextAttribute()) {
            switch (attributeNames.indexOf(getLocalName())) {
                case 20: // w
                    // Three forms of 'w': a length with a unit, e.g. "1in" converted by
                    // readWidthTwips to 1440; a percent, e.g. "50%" stored as 50 * 50 = 2500; or a
                    // bare integer taken as is. Only the first two mark basic compliance.
                    isPercent = isPercentString(getValue());
                    useMeasure = !isPercent && isMeasureString(getValue());

                    if (useMeasure) {
                        measure = readWidthTwips(compat);
                        if (compat != null) {
                            compat.ensureBasicCompliance();
                        }
                    } else if (isPercent) {
                        measure = DoubleUtil.roundToInt(IntParser.parseDouble(getValue().substring(0, getValue().length() - 1)) * 50.0);
                        if (compat != null) {
                            compat.ensureBasicCompliance();
                        }
                    }
                    else {
                        measure = IntParser.parseInt(getValue());
                    }

                    break;

                case 21: // type
                    measureType = EnumParser.parseWidthType(getValue());
                    hasTypeAttr = true;
                    break;

                default:
                    warnUnexpectedAttribute();
                    break;
            }
        }

        // A percent overrides any type attribute with type 2; without a type attribute, or when a
        // unit length came with type 2 or 0, the type becomes 3.
        if (isPercent) {
            measureType = 2;
        } else if (!hasTypeAttr || (useMeasure && (measureType == 2 || measureType == 0))) {
            measureType = 3;
        }

        return PreferredWidth.create(measureType, measure);
    }

    final int readIndent(DocumentCompliance compat) {
        // Target unit 6 is 2 per point, so "1in" gives 72 * 2 = 144; a missing 'val' gives 0.
        return DoubleUtil.roundToInt(parseMeasure(getAttribute("val", null), 6, compat));
    }

    final int readSpacing(DocumentCompliance compat) {
        // Target unit 7, so "1in" gives 1440 and a bare "240" stays 240.
        return DoubleUtil.roundToInt(parseMeasure(getAttribute("val", null), 7, compat));
    }

    ///<summary>
    /// Reads the named attribute as a measure; returns 0 when it can't be parsed.
    ///</summary>
    public final double readDoubleAttr(String localName, double defaultValue, DocumentCompliance compat) {
        double result;
        String s = getAttribute(localName, null);
        // Target unit 9 is 12700 per point, so "1pt" gives 12700.
        if (!Double.isNaN(result = parseMeasureValue(s, 9, compat))) {
            return result;
        }
        else {
            return 0;
        }
    }

    private static double parseMeasure(String attr, int defaultUnit, DocumentCompliance compat) {
        double result;
        // NaN from a missing or unreadable value becomes 0, so callers can't tell it from a real
        // zero.
        if (!Double.isNaN(result = parseMeasureValue(attr, defaultUnit, compat))) {
            return result;
        }
        else {
            return 0;
        }
    }

    private static double parseMeasureValue(String attr, int defaultUnit, DocumentCompliance compat) {
        if (!StringUtil2.isNotEmpty(attr))
            return Double.NaN;

        // Scans back to the last digit: everything up to it is the number and the rest is the
        // unit, so "1.5in" splits into "1.5" and "in".
        int i = attr.length() - 1;

        while (i >= 0) {
            // Find the end of the number part.
            if (attr.charAt(i) >= '0' && attr.charAt(i) <= '9')
                break;

            i--;
        }
        String s = attr.substring(0, i + 1);

        // Text with no digit, e.g. "auto", leaves an empty number part and gives NaN.
        if (!StringUtil2.isNotEmpty(s))
            return Double.NaN;

        boolean hasUnits = i < (attr.length() - 1);
        String unitTypeStr = attr.substring(i + 1, i + 1 + (attr.length() - i) - 1);
        double result = IntParser.tryParseDouble(s);
        if (Double.isNaN(result))
            return Double.NaN;
        // Only a unit-less number is rounded, so "12.6" becomes 13 while "12.6pt" keeps its
        // fraction for the conversion.
        if (!hasUnits) {
            result = DoubleUtil.roundToInt(result);
        }

        // An empty suffix maps to defaultUnit, making this a no-op; "1.5in" toward unit 7 gives
        // 1.5 * 72 * 20 = 2160; a suffix outside the table, such as "px", throws
        // IllegalArgumentException.
        result = SdtLockMode.convertUnits(result, universalMeasureUnit(unitTypeStr, defaultUnit), defaultUnit);

        // Only a value with an explicit unit marks basic compliance.
        if (hasUnits && compat != null) {
            compat.ensureBasicCompliance();
        }

        return result;
    }

    final static double parseMeasureDouble(String value, DocumentCompliance compatibilityOptions) {
        // Unlike parseMeasure, NaN is passed back to the caller for missing or unreadable text.
        return parseMeasureValue(value, 9, compatibilityOptions);
    }

    final static int parseIntMeasure(String value, DocumentCompliance compatibilityOptions) {
        // A percent is rounded but not scaled, so "33.4%" gives 33, unlike the times-50 scaling in
        // readPreferredWidth; other text goes to IntParser.parseInt as a plain integer.
        if (isPercentString(value)) {
            if (compatibilityOptions != null) {
                compatibilityOptions.ensureBasicCompliance();
            }
            return DoubleUtil.roundToInt(IntParser.parseDouble(value.substring(0, value.length() - 1)));
        }
        return IntParser.parseInt(value);
    }

    final PreferredWidth readOptionalWidth(DocumentCompliance compat) {
        String sValue = getAttribute("type", "nil");
        // The "nil" default makes a missing 'type' and type="nil" both return null without reading
        // the attributes.
        return !"nil".equals(sValue) ? readPreferredWidth(compat) : null;
    }

    ///<summary>
    /// Value used as a border's line style when its 'val' attribute is read.
    ///</summary>
    protected int getDefaultValue() {
        // The base returns 0; subclasses can supply another style.
        return 0;
    }

    private static boolean isPercentString(String attrValue) {
        // Expects non-null text; an empty string is not a percent.
        return attrValue.length() > 0 && attrValue.charAt(attrValue.length() - 1) == '%';
    }

    ///<summary>
    /// Determines if the string contains a Word measure: a number with a measuring unit that can be one of:
    /// mm, cm, in, pt, pc, pi.
    ///</summary>
    static boolean isMeasureString(String measureStr) {
        // A final digit rules out a unit suffix before the regex runs, so "12" is false while
        // "1.5cm" is checked against the pattern, which is compiled on first use and kept in a
        // static field.
        if (StringUtil2.isNotEmpty(measureStr) && !StringUtil2.isDigit(measureStr.charAt(measureStr.length() - 1))) {
            if (measurePattern == null)
                measurePattern = new RegexPattern("-?[0-9]+(\\.[0-9]+)?(mm|cm|in|pt|pc|pi)", 0);
            return measurePattern.isMatch(measureStr);
        }

        return false;
    }

    private static int universalMeasureUnit(String unitStr, int defaultUnit) {
        // "pc" and "pi" share unit 1 (1/12 per point, 12 points each), and entry 28, the empty
        // string, means no suffix, so defaultUnit is returned.
        switch (attributeNames.indexOf(unitStr)) {
            case 22: // in
                return 3;
            case 23: // pt
                return 2;
            case 24: // mm
                return 4;
            case 25: // cm
                return 5;
            case 26: // pc
            case 27: // pi
                return 1;
            case 28: // no unit
                return defaultUnit;
        }

        throw new IllegalArgumentException(new StringBuilder("Specified argument was out of the range of valid values.\r\nParameter name: ")
                .append(MessageFormatter.format("Unknown universal measure {0}", unitStr))
                .toString());
    }

    final StringBuilder getTextBuffer() {
        // The buffer, node stack, level and current node are state shared by the reading code
        // using this reader; nothing here resets them.
        return textBuffer;
    }

    private StringBuilder textBuffer = new StringBuilder();

    final ObjectStack<Node> getNodeStack() {
        return nodeStack;
    }

    private ObjectStack<Node> nodeStack = new ObjectStack<Node>();

    final int getLevel() {
        return level;
    }

    final void setLevel(int value) {
        level = value;
    }

    private int level;

    final Node getCurrentNode() { return currentNode; }

    final void setCurrentNode(Node value) { currentNode = value; }
    private Node currentNode;

    /**
     * An empty stack gives null; pushState and popState calls must stay paired.
     */
    final FormFieldProperties peekState() { return stateStack.size() > 0 ? stateStack.peek() : null; }

    final void pushState(FormFieldProperties state) { stateStack.push(state); }

    final void popState() { stateStack.pop(); }

    private ObjectStack<FormFieldProperties> stateStack = new ObjectStack<FormFieldProperties>();

    final int readWidthTwips(DocumentCompliance compat) {
        // Reads the current attribute's value through getValue, so the reader must sit on an
        // attribute; unit 7 with rounding.
        return DoubleUtil.roundToInt(parseMeasure(getValue(), 7, compat));
    }

    final int readTwipsAsInt(DocumentCompliance compat) {
        // Same conversion as readWidthTwips, but through DoubleUtil.toInt instead of rounding.
        return DoubleUtil.toInt(parseMeasure(getValue(), 7, compat));
    }

    final int readHundredthPoints(DocumentCompliance compat) {
        // Unit 8 is 100 per point, so "1pt" gives 100.
        return DoubleUtil.roundToInt(parseMeasure(getValue(), 8, compat));
    }

    final double readEmuValue(DocumentCompliance compat) {
        // Unit 9, kept as a double without rounding.
        return parseMeasure(getValue(), 9, compat);
    }

    @Override
    public final boolean getValueAsBoolean() {
        // The current value must be one of the eight on/off literals, or parseOnOff throws.
        return parseOnOff(getValue());
    }

    static boolean parseOnOff(String onOff) {
        // Matching is exact and case-sensitive, so "True" or "yes" throws; null fails every equals
        // test and throws too.
        if ("on".equals(onOff)
                || "1".equals(onOff)
                || "true".equals(onOff)
                || "t".equals(onOff)) {
            return true;
        } else if ("off".equals(onOff)
                || "0".equals(onOff)
                || "false".equals(onOff)
                || "f".equals(onOff)) {
            return false;
        } else {
            throw new IllegalStateException("Unknown value for an 'onOffType' attribute.");
        }
    }

    /**
     * The markup of the content of the current element as text (as readInnerXml gives it), the
     * reader moving past the element. The namespace declarations in scope for the prefixes the
     * text uses are recorded in namespaces, so the text can be parsed again on its own.
     */
    final String readInnerXml(com.drarorel.tika.asp.words.internal.NamespaceHolder namespaces) {
        // Declarations made on the element itself are read before the reader leaves it; the
        // prefixes inherited from its ancestors are looked up once the content is read.
        Map<String, String> own = new java.util.LinkedHashMap<String, String>();
        // An unprefixed xmlns attribute is stored under the empty key as the default namespace;
        // these own entries win over the inherited lookup below.
        while (moveToNextAttribute(false)) {
            if ("xmlns".equals(getPrefix()))
                own.put(getLocalName(), getValue());
            else if (getPrefix().isEmpty() && "xmlns".equals(getLocalName()))
                own.put("", getValue());
        }
        // Returns from the attribute walk to the element, so readInnerXml reads this element's
        // content.
        moveToElement();

        String xml = readInnerXml();
        // The pattern finds prefixes after '<', '</' or whitespace, so "<a:b c:d='1'>" yields "a"
        // and "c".
        java.util.regex.Matcher m = usedPrefixPattern.matcher(xml);
        while (m.find()) {
            String prefix = m.group(1);
            // The reserved xml and xmlns prefixes and prefixes already in namespaces are skipped,
            // so an entry found earlier is never replaced.
            if ("xmlns".equals(prefix) || "xml".equals(prefix) || namespaces.getMap().containsKey(prefix))
                continue;
            String uri = own.containsKey(prefix) ? own.get(prefix) : lookupNamespace(prefix);
            // A prefix that resolves to no namespace is left undeclared.
            if (uri != null)
                namespaces.declare(prefix, uri);
        }
        if (!namespaces.getMap().containsKey("")) {
            String uri = own.containsKey("") ? own.get("") : lookupNamespace("");
            // An empty default namespace URI counts as none and is not declared.
            if (uri != null && !uri.isEmpty())
                namespaces.declare("", uri);
        }
        return xml;
    }

    /** A prefix of an element or attribute name in markup: "<p:" or " p:name=". */
    private static final java.util.regex.Pattern usedPrefixPattern =
            java.util.regex.Pattern.compile("(?:</?|\\s)([A-Za-z_][\\w.\\-]*):[A-Za-z_][\\w.\\-]*");

    private IWarningCallback warningCallback;

    final IWarningCallback getWarningCallback() { return warningCallback; }

    ///<summary>
    /// WarningSource to emit warning.
    ///</summary>
    private int warningSourceId;

    ///<summary>
    /// Regex pattern to check a measure string value, created on first use.
    ///</summary>
    private static RegexPattern measurePattern;

    /**
     * Case numbers in every switch refer to these positions, so entries can't be inserted or
     * reordered without renumbering those cases; the empty string at 28 stands for a missing unit
     * suffix.
     */
    private final static KeywordTable attributeNames =
            new KeywordTable(
                    /* 0*/"true", "t", "false", "f", "font",
                    /* 5*/"char", "val", "sz", "space", "color",
                    /*10*/"shadow", "frame", "themeColor", "themeShade", "themeTint",
                    /*15*/"bdrwidth", "fill", "themeFill", "themeFillShade", "themeFillTint",
                    /*20*/"w", "type", "in", "pt",
                    /*24*/"mm", "cm", "pc", "pi", ""
            );
}
