/*
 * Reads word-processing XML on top of XmlReaderBase and turns attribute text into typed values:
 * on/off flags, symbol characters, borders, shading, preferred widths and measures with unit
 * suffixes. Attribute readers walk the current element's attributes with moveToNextAttribute and
 * branch on each name's position in attributeNameTable. Unknown names are reported as warnings
 * rather than causing a failure. Measures split a number from its unit suffix and convert it to
 * the caller's unit through XmlAttributeConverter.convertUnits, notifying CompatibilitySettings
 * when a unit or percent was present. The reader also carries parse state for callers: a text
 * buffer, a node stack, a nesting level, a current node and a stack of form-field properties.
 */
package tika.words;

import tika.words.internal.ArrayStack;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.OutputSink;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;
import tika.words.internal.XmlReaderBase;

import java.util.Map;

class XmlReader extends XmlReaderBase {
   String text;
   /**
    * Uses 14 as the compatibility level and sets no warning callback.
    */
   XmlReader(OutputSink stream) throws Exception {
      this(stream, null, 14);
   }

   /**
    * compatLevel is kept in warningCode and used as the level of skipElement warnings.
    */
   XmlReader(OutputSink stream, IWarningCallback warningCallback, int compatLevel) throws Exception {
      super(stream);
      this.warningCallback = warningCallback;
      this.warningCode = compatLevel;
   }

   XmlReader(String xml, Map<String, String> strings) {
      this(xml, strings, null, 14);
   }

   /**
    * The callback is set to null and the level to 14 whatever is passed, so warn reports nothing
    * for readers built from text.
    */
   private XmlReader(String text, Map<String, String> strings, IWarningCallback warningCallback, int compatLevel) {
      super(text, strings);
      this.warningCallback = null;
      this.warningCode = 14;
   }

   /**
    * The message is built before skipping, so getLocalName still names the skipped element. It is
    * only built when a callback will receive it.
    */
   @Override
   public final void skipElement() {
      String message;
      if (this.warningCallback != null) {
         message = MessageFormatter.format("Import of element '{0}' is not supported in {1} format by Aspose.Words.", this.getLocalName(), WarningInfo.getSourceName(this.warningCode));
      } else {
         message = null;
      }

      this.finishWithWarning(65536, this.warningCode, message);
   }

   /**
    * Skips the current element first, then reports the warning.
    */
   final void finishWithWarning(int warningType, int compatLevel, String message) {
      super.skipElement();
      this.warn(warningType, compatLevel, message);
   }

   /**
    * docxSource selects compatibility level 9, otherwise 13. The message is only formatted when a
    * callback is set.
    */
   final void finishUnexpectedElement(boolean docxSource) {
      super.skipElement();
      this.warn(16777216, docxSource ? 9 : 13, this.warningCallback != null ? MessageFormatter.format("Unexpected element '{0}' is occurred while reading document, ignored.", this.getLocalName()) : null);
   }

   final void finishSimple() {
      super.skipElement();
   }

   /**
    * Called while the reader is positioned on an attribute, so getLocalName gives the attribute's
    * name.
    */
   private void reportUnexpectedAttribute() {
      this.warn(16777216, 14, MessageFormatter.format("Unexpected attribute '{0}' is occurred while reading document, ignored.", this.getLocalName()));
   }

   /**
    * Does nothing without a callback, so callers may pass a null message in that case.
    */
   final void warn(int warningType, int compatLevel, String message) {
      if (this.warningCallback != null) {
         this.warningCallback.warning(new WarningInfo(warningType, compatLevel, message));
      }

   }

   /**
    * Throws unless a subclass overrides it.
    */
   boolean hasContent() {
      throw new IllegalStateException("Abstract implementation is called.");
   }

   /**
    * A missing or empty val attribute reads as 0.
    */
   final int readIntVal() {
      XmlReader self = this;
      String val;
      return StringUtil.isNotEmpty(val = this.getAttribute("val", null)) ? NumberParser.toInt(val) : 0;
   }

   /**
    * A missing or empty val reads as true, so an element with no val turns the option on. An
    * unknown spelling throws from parseOnOff.
    */
   final boolean readOnOffVal() {
      XmlReader self = this;
      String val;
      return StringUtil.isNotEmpty(val = this.getAttribute("val", null)) ? parseOnOff(val) : true;
   }

   /**
    * Unlike readOnOffVal, a missing val yields FieldCodes.EMPTY_VALUE, which keeps "unset" apart
    * from true and false.
    */
   final FieldCodes readStateVal() {
      XmlReader self = this;
      String val;
      return StringUtil.isNotEmpty(val = this.getAttribute("val", null)) ? FieldCodes.of(parseOnOff(val)) : FieldCodes.EMPTY_VALUE;
   }

   /**
    * Only the first four table entries ("true", "t", "false", "f") count here. Any other text,
    * including "on" or "1", returns defaultValue.
    */
   final boolean readThemeBool(boolean defaultValue) {
      switch(attributeNameTable.indexOf(this.readString())) {
         case 0:
         case 1:
            return true;
         case 2:
         case 3:
            return false;
         default:
            return defaultValue;
      }
   }

   /**
    * Defaults to font "Symbol" and character U+F0FF when the attributes are absent. The char
    * attribute is read as hex and cut to 16 bits. The font is stored on fontProps even when no
    * font attribute was given.
    */
   final char readSymbolChar(PropertyCollection2 fontProps) {
      char symbol = '\uf0ff';
      String font = "Symbol";

      while(this.moveToNextAttribute()) {
         switch(attributeNameTable.indexOf(this.getLocalName())) {
            case 4:
               font = this.getValue();
               break;
            case 5:
               symbol = (char)XmlAttributeConverter.parseHexValue(this.getValue());
               break;
            default:
               this.reportUnexpectedAttribute();
         }
      }

      fontProps.setSymbolFont(font);
      return symbol;
   }

   /**
    * A val of "nil" returns a nil border at once and leaves later attributes unread. autoColor
    * records whether color was literally "auto". bdrwidth only produces an unsupported-attribute
    * warning.
    */
   final Border readBorder() {
      Border border = new Border();
      boolean autoColor = true;

      while(this.moveToNextAttribute()) {
         switch(attributeNameTable.indexOf(this.getLocalName())) {
            case 6:
               if ("nil".equals(this.getValue())) {
                  return Border.createNilBorder();
               }

               border.assignLineStyle(this.readBorderLineStyle());
               break;
            case 7:
               border.setLineWidthRaw(this.getValueAsInt());
               break;
            case 8:
               border.setDistanceRaw(this.getValueAsInt());
               break;
            case 9:
               autoColor = "auto".equals(this.getValue());
               border.setColorValue(XmlAttributeConverter.parseColor(this.getValue()));
               break;
            case 10:
               border.setShadow(parseOnOff(this.getValue()));
               break;
            case 11:
               border.setFrame(parseOnOff(this.getValue()));
               break;
            case 12:
               border.setThemeColor(this.getValue());
               break;
            case 13:
               border.setThemeShade(this.getValue());
               break;
            case 14:
               border.setThemeTint(this.getValue());
               break;
            case 15:
               this.warn(65536, 14, MessageFormatter.format("Attribute with name '{0}' is not supported.", this.getLocalName()));
               break;
            default:
               this.reportUnexpectedAttribute();
         }
      }

      // A border with no line style but an explicit non-auto color is marked nil. With no color
      // attribute, autoColor stays true and the border is kept.
      if (border.getLineStyle() == 0 && !autoColor) {
         border.setNil(true);
      }

      return border;
   }

   /**
    * val sets the texture. color and the theme trio set the foreground, while fill and the
    * themeFill trio set the background.
    */
   final Shading readShading() {
      Shading shading = new Shading();

      while(this.moveToNextAttribute()) {
         switch(attributeNameTable.indexOf(this.getLocalName())) {
            case 6:
               shading.setTexture(ValueParser.parseTexture(this.getValue()));
               break;
            case 9:
               shading.setForegroundColorValue(XmlAttributeConverter.parseColor(this.getValue()));
               break;
            case 12:
               shading.setThemeForegroundColor(this.getValue());
               break;
            case 13:
               shading.setThemeForegroundShade(this.getValue());
               break;
            case 14:
               shading.setThemeForegroundTint(this.getValue());
               break;
            case 16:
               shading.setBackgroundColorValue(XmlAttributeConverter.parseColor(this.getValue()));
               break;
            case 17:
               shading.setThemeBackgroundColor(this.getValue());
               break;
            case 18:
               shading.setThemeBackgroundShade(this.getValue());
               break;
            case 19:
               shading.setThemeBackgroundTint(this.getValue());
               break;
            default:
               this.reportUnexpectedAttribute();
         }
      }

      return shading;
   }

   /**
    * Returns only the raw width and drops the width type.
    */
   final int readTwips(CompatibilitySettings settings) {
      return this.readPreferredWidth(settings).getRawValue();
   }

   /**
    * w and type may come in any order, because the type is settled after the loop.
    */
   final PreferredWidth readPreferredWidth(CompatibilitySettings compatSettings) {
      int width = 0;
      int wType = 1;
      boolean isPercent = false;
      boolean isMeasure = false;
      boolean hasType = false;

      while(this.moveToNextAttribute()) {
         switch(attributeNameTable.indexOf(this.getLocalName())) {
            case 20:
               // A trailing % takes priority. Otherwise the value must match a number with a unit
               // suffix to count as a measure.
               isMeasure = !(isPercent = endsWithPercent(this.getValue())) && isMeasureString(this.getValue());
               if (isMeasure) {
                  // Measures go through readTwipsInt with default unit 7, so "1in" becomes 1 /
                  // (1/72) * 20 = 1440.
                  width = this.readTwipsInt(compatSettings);
                  if (compatSettings != null) {
                     compatSettings.ensureAtLeastOne();
                  }
               } else if (isPercent) {
                  // Percentages are stored in fiftieths of a percent.
                  String numStr;
                  // For "50%", the text before the sign is 50, which gives a width of 2500.
                  width = MathUtil.roundToInt(NumberParser.parseDouble(numStr = this.getValue().substring(0, 0 + (this.getValue().length() - 1))) * 50.0);
                  if (compatSettings != null) {
                     compatSettings.ensureAtLeastOne();
                  }
               } else {
                  // Plain numbers are taken as they are, with no unit conversion.
                  width = NumberParser.toInt(this.getValue());
               }
               break;
            case 21:
               wType = ValueParser.parseWidthType(this.getValue());
               hasType = true;
               break;
            default:
               this.reportUnexpectedAttribute();
         }
      }

      // A percent value forces type 2 whatever type said. A missing type, or a measure paired with
      // type 2 or 0, becomes type 3.
      if (isPercent) {
         wType = 2;
      } else if (!hasType || isMeasure && (wType == 2 || wType == 0)) {
         wType = 3;
      }

      return PreferredWidth.create(wType, width);
   }

   /**
    * Reads val with default unit 6 and rounds, so "12pt" gives 12 / 1.0 * 2.0 = 24. A missing val
    * gives 0.
    */
   final int readHalfPoints(CompatibilitySettings settings) {
      XmlReader self = this;
      return MathUtil.roundToInt(parseMeasure(self.getAttribute("val", null), 6, settings));
   }

   /**
    * Works like readHalfPoints with default unit 7, so "12pt" gives 240.
    */
   final int readValTwips(CompatibilitySettings settings) {
      XmlReader self = this;
      return MathUtil.roundToInt(parseMeasure(self.getAttribute("val", null), 7, settings));
   }

   /**
    * Parses the named attribute with default unit 9, the unit readEmu also uses, and maps NaN to
    * 0.0.
    */
   public final double readDoubleAttr(String attrName, double fallback, CompatibilitySettings compatSettings) {
      String rawValue = this.getAttribute(attrName, null);
      String valueCopy = rawValue;
      CompatibilitySettings settingsCopy = compatSettings;
      double result;
      String measureValue = rawValue;
      return !Double.isNaN(result = parseMeasureValue(rawValue, 9, settingsCopy)) ? result : 0.0D;
   }

   /**
    * Turns the NaN from missing or unparsable text into 0.
    */
   private static double parseMeasure(String measureValue, int defaultUnitType, CompatibilitySettings compatSettings) {
      double result;
      return !Double.isNaN(result = parseMeasureValue(measureValue, defaultUnitType, compatSettings)) ? result : 0.0D;
   }

   /**
    * Scans back from the end over non-digits to split the number from its unit suffix, so "1.5cm"
    * gives "1.5" and "cm". Empty text, text with no digits or an unparsable number yields NaN. An
    * unknown suffix such as "%" throws from universalMeasureType.
    */
   private static double parseMeasureValue(String measureValue, int defaultUnitType, CompatibilitySettings compatSettings) {
      double result = Double.NaN;
      if (StringUtil.isNotEmpty(measureValue)) {
         int i;
         for(i = measureValue.length() - 1; i >= 0 && (measureValue.charAt(i) < '0' || measureValue.charAt(i) > '9'); --i) {
         }

         String numPart;
         if (!StringUtil.isNotEmpty(numPart = measureValue.substring(0, 0 + (i + 1)))) {
            return Double.NaN;
         }

         boolean hasUnit = i < measureValue.length() - 1;
         double number;
         if (Double.isNaN(number = NumberParser.tryParseDouble(numPart))) {
            return Double.NaN;
         }

         // Numbers without a unit go through MathUtil.round. With a unit, the fraction is kept, so
         // "1.5cm" at default unit 7 gives 1.5 / 0.0352777... * 20, about 850.4.
         if (!hasUnit) {
            number = MathUtil.round(number);
         }

         // With no suffix, universalMeasureType returns defaultUnitType, so convertUnits sees
         // equal units and returns the number unchanged.
         double converted = XmlAttributeConverter.convertUnits(number, universalMeasureType(measureValue.substring(i + 1, i + 1 + (measureValue.length() - i - 1)), defaultUnitType), defaultUnitType);
         result = converted;
         if (hasUnit && compatSettings != null) {
            compatSettings.ensureAtLeastOne();
         }
      }

      return result;
   }

   /**
    * Unlike parseMeasure, this passes NaN back, so callers can tell missing or bad text apart from
    * zero.
    */
   static double parseDoubleValue(String val, CompatibilitySettings compatSettings) {
      return parseMeasureValue(val, 9, compatSettings);
   }

   /**
    * Percent values come back as whole percents, so "50%" gives 50, whereas readPreferredWidth
    * stores 2500. Other text is read as a plain integer without units.
    */
   static int parseWidthInt(String val, CompatibilitySettings compatSettings) {
      if (endsWithPercent(val)) {
         if (compatSettings != null) {
            compatSettings.ensureAtLeastOne();
         }

         return MathUtil.roundToInt(NumberParser.parseDouble(val.substring(0, 0 + (val.length() - 1))));
      } else {
         return NumberParser.toInt(val);
      }
   }

   /**
    * A type attribute that is "nil" or missing yields null. Otherwise all attributes are read as a
    * preferred width.
    */
   final PreferredWidth readOptionalWidth(CompatibilitySettings settings) {
      return !"nil".equals(this.getAttribute("type", "nil")) ? this.readPreferredWidth(settings) : null;
   }

   /**
    * Returns 0, which readBorder treats as no line style when it decides whether a colored border
    * is nil.
    */
   protected int readBorderLineStyle() {
      return 0;
   }

   /**
    * Empty text is not a percent.
    */
   private static boolean endsWithPercent(String value) {
      return value.length() > 0 && value.charAt(value.length() - 1) == '%';
   }

   /**
    * Requires a non-digit last character, then a match of an optional minus, digits, an optional
    * fraction and one of six unit suffixes. "1.5in" and "-2pt" pass, while "12", "50%" and ".5in"
    * fail. The pattern is compiled on first use and then cached in unitPattern.
    */
   static boolean isMeasureString(String value) {
      if (StringUtil.isNotEmpty(value)) {
         boolean hasUnitSuffix = !StringUtil.isDigit(value.charAt(value.length() - 1));
         if (hasUnitSuffix) {
            if (unitPattern == null) {
               unitPattern = new RegexPattern("-?[0-9]+(\\.[0-9]+)?(mm|cm|in|pt|pc|pi)", 0);
            }

            return unitPattern.matches(value);
         }
      }

      return false;
   }

   /**
    * Maps a unit suffix to the unit code used by convertUnits, and maps the empty suffix to
    * defaultVal. Any suffix outside the table throws IllegalArgumentException.
    */
   private static int universalMeasureType(String type, int defaultVal) {
      int unitType;
      switch(attributeNameTable.indexOf(type)) {
         case 22:
            unitType = 3;
            break;
         case 23:
            unitType = 2;
            break;
         case 24:
            unitType = 4;
            break;
         case 25:
            unitType = 5;
            break;
         case 26:
         case 27:
            unitType = 1;
            break;
         case 28:
            unitType = defaultVal;
            break;
         default:
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: " + MessageFormatter.format("Unknown universal measure {0}", type));
      }

      return unitType;
   }

   /**
    * The parse state below is stored by the reader and used by the code driving it. These
    * accessors return the fields themselves.
    */
   final StringBuilder getTextBuffer() {
      return this.textBuffer;
   }

   final ArrayStack<Node> getNodeStack() {
      return this.nodeStack;
   }

   final int getNestingLevel() {
      return this.nestingLevel;
   }

   final void setNestingLevel(int levelValue) {
      this.nestingLevel = levelValue;
   }

   /**
    * Returns null on an empty stack rather than throwing. Callers must pair pushState with
    * popState.
    */
   final FormFieldProperties peekState() {
      ArrayStack<FormFieldProperties> stack;
      return (stack = this.stateStack).size() > 0 ? this.stateStack.peek() : null;
   }

   final void pushState(FormFieldProperties state) {
      this.stateStack.push(state);
   }

   final void popState() {
      this.stateStack.pop();
   }

   /**
    * Reads the current attribute's value, not the val attribute, with default unit 7 and rounds
    * it.
    */
   final int readTwipsInt(CompatibilitySettings settings) {
      return MathUtil.roundToInt(parseMeasure(this.getValue(), 7, settings));
   }

   /**
    * Same measure parse as readTwipsInt, but ends with MathUtil.truncateToInt where readTwipsInt
    * rounds.
    */
   final int readSignedTwips(CompatibilitySettings compatSettings) {
      return MathUtil.truncateToInt(parseMeasure(this.getValue(), 7, compatSettings));
   }

   /**
    * Uses default unit 8, so "12pt" gives 1200.
    */
   final int readHundredthPoints(CompatibilitySettings settings) {
      return MathUtil.roundToInt(parseMeasure(this.getValue(), 8, settings));
   }

   /**
    * Uses default unit 9 and no rounding, so "1pt" gives 12700.0.
    */
   final double readEmu(CompatibilitySettings settings) {
      return parseMeasure(this.getValue(), 9, settings);
   }

   /**
    * Accepts only the on/off spellings that parseOnOff knows and throws on anything else.
    */
   @Override
   public final boolean getValueAsBoolean() {
      return parseOnOff(this.getValue());
   }

   final Node getCurrentNode() {
      return this.currentNode;
   }

   final void setCurrentNode(Node node) {
      this.currentNode = node;
   }

   /**
    * Case-sensitive: "True" or "ON" throw IllegalStateException, as do null and empty text.
    */
   static boolean parseOnOff(String value) {
      if (!"on".equals(value) && !"1".equals(value) && !"true".equals(value) && !"t".equals(value)) {
         if (!"off".equals(value) && !"0".equals(value) && !"false".equals(value) && !"f".equals(value)) {
            throw new IllegalStateException("Unknown value for an 'onOffType' attribute.");
         } else {
            return false;
         }
      } else {
         return true;
      }
   }

   final IWarningCallback getWarningCallback() {
      return this.warningCallback;
   }

   /**
    * This class only stores this parse state; callers reach it through the accessors.
    */
   private StringBuilder textBuffer = new StringBuilder();
   private ArrayStack<Node> nodeStack = new ArrayStack<>();
   private int nestingLevel;
   private Node currentNode;
   /**
    * When this is null, warnings are dropped, and messages are not formatted where callers check
    * for that.
    */
   private IWarningCallback warningCallback;
   /**
    * Compatibility level given to the constructor and reused for skipElement warnings.
    */
   private int warningCode;
   private ArrayStack<FormFieldProperties> stateStack = new ArrayStack<>();
   /**
    * Built lazily by isMeasureString.
    */
   private static RegexPattern unitPattern;
   /**
    * Each entry's index is the case label used by the switches above, and the final empty entry
    * stands for a missing unit suffix. Inserting or reordering entries changes every lookup.
    */
   private static final KeywordTable attributeNameTable = new KeywordTable(new String[]{"true", "t", "false", "f", "font", "char", "val", "sz", "space", "color", "shadow", "frame", "themeColor", "themeShade", "themeTint", "bdrwidth", "fill", "themeFill", "themeFillShade", "themeFillTint", "w", "type", "in", "pt", "mm", "cm", "pc", "pi", ""});
}
