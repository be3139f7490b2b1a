/*
 * Reads the run-property children of a WordprocessingML run into a RunProperties2. Each element or
 * attribute name is mapped to an index in one shared keyword table, and each index to a numeric
 * property key or a dedicated setter. parseRunProps drives the loop over an rPr element:
 * w14-prefixed children first pass through parseRunFonts for effect, fill and 3D values, and the
 * rest go to parseRunElement. parseRunElement recurses into parseRunProps for a nested rPr and
 * hands t and r children to RunChildReader. Elements that carry several attributes, such as
 * rFonts, color, u, lang and eastAsianLayout, are unpacked by helpers that walk the reader's
 * attributes.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class RunPropertyParser extends RunPropertyReaderBase {

  @Override
  final void parseRunProps(
          BaseDocumentBuilder element,
          RunProperties2 props
  ) throws Exception {

    ElementReader2 reader = element.getNodeWriter();

    // In simple mode the full property loop is bypassed, and parseRunChildren reads only text and
    // nested runs, so formatting elements are not stored on props.
    if (element.getLoadOptions().isSimpleMode()) {
      parseRunChildren(element, props);
      return;
    }

    while (reader.isAtElement("rPr")) {

      // A w14 prefix sets the importer's version-14 flag before parseRunFonts reads the element's
      // value.
      if ("w14".equals(reader.getPrefix())) {
        element.getImporter().setVersion14(true);
        parseRunFonts((DocumentReaderBase) element, props);
      }

      // parseRunFonts returns on stylisticSets without consuming it, so this loop picks it up.
      // w14AttributeKey gives a non-zero key, 865, only for that name (index 7), and every other
      // name yields 0 and ends the loop.
      while ("w14".equals(reader.getPrefix())
              && isW14Attribute(reader.getLocalName())) {

        int key = w14AttributeKey(reader.getLocalName());
        props.setProperty(key, reader.readNextValue());
      }

      // Reaching the closing rPr tag ends the loop before any further element is dispatched.
      if (reader.isEndElement("rPr")) {
        break;
      }

      // deleted is passed as false here, so sz and szCs are recorded on this path.
      parseRunElement(element, props, false);
    }
  }

  // Simple mode: only text and run children are parsed, the rest is skipped.
  private void parseRunChildren(BaseDocumentBuilder element, RunProperties2 props)
          throws Exception {

    ElementReader2 reader = element.getNodeWriter();
    String name;

    while (reader.isAtElement("rPr")) {

      name = reader.getLocalName();

      // Any child other than t or r is consumed with finishSimple, and the loop moves on without
      // touching props.
      if (!"t".equals(name) && !"r".equals(name)) {
        reader.finishSimple();
        continue;
      }

      parseRunElement(element, props, false);
    }
  }

  /**
   * Each w14 effect case stores its parsed object under its own key. For example, w14:glow has
   * index 0 and is stored under key 810 through EffectParser.
   */
  private static void parseRunFonts(DocumentReaderBase element, RunProperties2 props)
          throws Exception {

    int key;

    ElementReader2 reader = element.getNodeWriter();
    // compat carries the importer's compliance settings and is used only by the two 3D parsers
    // below.
    SaveCompliance compat = element.getImporter();

    switch (NAMES.indexOf(reader.getLocalName())) {

      case 0: // glow
        key = 810;
        props.setProperty(key, EffectParser.parseEffect(element));
        return;

      case 1: // shadow
        key = 815;
        props.setProperty(key, EffectParser.parseEffect(element));
        return;

      case 2: // reflection
        key = 820;
        props.setProperty(key, EffectParser.parseEffect(element));
        return;

      case 3: // textOutline
        key = 825;
        props.setProperty(key, LineReader.readLine(element));
        return;

      case 4: // textFill
        key = 830;
        props.setProperty(key, FillParser.parseTextFill(element));
        return;

      case 5: // scene3d
        key = 835;
        props.setProperty(key, Scene3DParser.readScene3D(element, compat));
        return;

      case 6: // props3d
        key = 840;
        props.setProperty(key, Scene3DParser.readShape3D(element, compat));
        return;

      // stylisticSets is left unread here, and the attribute loop in parseRunProps then stores it
      // under key 865.
      case 7: // stylisticSets
        return;

      // Unknown w14 elements are skipped whole.
      default:
        reader.skip();
        return;
    }
  }

  @Override
  final void parseRunElement(BaseDocumentBuilder element, RunProperties2 props, boolean deleted)
          throws Exception {

    ElementReader2 reader = element.getNodeWriter();
    SaveCompliance compat = element.getImporter();

    int key;
    String val;

    // Example: a w:i child has local name "i", which is index 13, so its state value is stored
    // under key 70. Cases that break instead of returning reach the end of the method without
    // storing anything on props.
    switch (NAMES.indexOf(reader.getLocalName())) {

      case 1: // shadow
        // When the shadow element's namespace matches the one OoxmlNamespaces returns for code 20,
        // nothing is stored here. The compliance flag passed is true when getCompliance() is 2.
        // Otherwise the state value goes under key 100, while a w14 shadow takes the parseRunFonts
        // path and key 815.
        String ns = reader.getNamespaceURI();
        String nsCompat = OoxmlNamespaces.getNamespace(
                20, compat.getCompliance() == 2
        );

        if (MessageFormatter.matches(ns, nsCompat)) {
          break;
        }

        key = 100;
        props.setProperty(key, reader.readStateVal());
        return;

      case 8: // rStyle
        key = 50;
        // The style id in val is resolved through the builder into a style index, which is stored
        // under key 50.
        props.setProperty(key, element.getStyleIndex(reader.getAttribute("val", null), 10));
        return;

      case 9: // rFonts
        parseFontAttrs(reader, props);
        return;

      case 10: // font
        // font fills key 230 only when nothing has set it yet, so an earlier rFonts ascii or
        // asciiTheme value wins over a later font element.
        if (!props.hasProperty(230)) {
          StyleValues.setOptionalValue(props, 230, reader.getAttribute("val", null), false);
          return;
        }

        break;

      case 11: // b
        // Bold is the only state value whose IllegalStateException is caught. The message is
        // reported as a warning, and parsing continues with key 60 unset.
        try {
          key = 60;
          props.setProperty(key, reader.readStateVal());
          return;
        } catch (IllegalStateException e) {
          reader.reportWarning(65536, 9, e.getMessage());
          return;
        }

      case 12: // bCs
        key = 250;
        props.setProperty(key, reader.readStateVal());
        return;

      case 13: // i
        key = 70;
        props.setProperty(key, reader.readStateVal());
        return;

      case 14: // iCs
        key = 260;
        props.setProperty(key, reader.readStateVal());
        return;

      case 15: // caps
        key = 120;
        props.setProperty(key, reader.readStateVal());
        return;

      case 16: // smallCaps
        key = 110;
        props.setProperty(key, reader.readStateVal());
        return;

      case 17: // strike
        key = 80;
        props.setProperty(key, reader.readStateVal());
        return;

      case 18: // dstrike
        key = 300;
        props.setProperty(key, reader.readStateVal());
        return;

      case 19: // outline
        key = 90;
        props.setProperty(key, reader.readStateVal());
        return;

      case 20: // emboss
        key = 170;
        props.setProperty(key, reader.readStateVal());
        return;

      case 21: // imprint
        key = 180;
        props.setProperty(key, reader.readStateVal());
        return;

      case 22: // noProof
        key = 440;
        props.setProperty(key, reader.readStateVal());
        return;

      case 23: // vanish
        key = 130;
        props.setProperty(key, reader.readStateVal());
        return;

      case 24: // snapToGrid
        key = 330;
        props.setProperty(key, reader.readStateVal());
        return;

      case 25: // webHidden
        key = 132;
        props.setProperty(key, reader.readStateVal());
        return;

      case 26: // color
        parseColorAttrs(reader, props);
        return;

      case 27: // spacing
        key = 150;
        props.setProperty(key, reader.readTwips(compat));
        return;

      case 28: // w
        // An absent or empty val leaves key 290 unset. Otherwise the percentage is parsed with the
        // compliance settings.
        if (StringUtil.hasText(val = reader.getAttribute("val", null))) {
          key = 290;
          props.setProperty(key, ElementReader2.parsePercentage(val, compat));
          return;
        }

        break;

      case 29: // kern
        key = 220;
        props.setProperty(key, reader.readHalfPoints(compat));
        return;

      case 30: // position
        key = 200;
        props.setProperty(key, reader.readHalfPoints(compat));
        return;

      case 31: // sz
        // When deleted is true, the size is not stored. sz (key 190) and szCs (key 350) follow the
        // same rule.
        if (!deleted) {
          key = 190;
          props.setProperty(key, reader.readHalfPoints(compat));
          return;
        }

        break;

      case 32: // szCs
        if (!deleted) {
          key = 350;
          props.setProperty(key, reader.readHalfPoints(compat));
          return;
        }

        break;

      case 33: // highlight
        key = 20;
        props.setProperty(key, ByteParser.parseByteFlag(reader.getAttribute("val", null)));
        return;

      case 34: // u
        parseUnderlineAttrs(reader, props);
        return;

      case 35: // effect
        key = 310;
        props.setProperty(key, ByteParser.parseByteCode(reader.getAttribute("val", null)));
        return;

      case 36: // bdr
        key = 360;
        props.setProperty(key, reader.readBorder());
        return;

      case 37: // shd
        key = 370;
        props.setProperty(key, reader.readShading());
        return;

      case 38: // fitText
        // id defaults to 0 when absent. Width and id are bundled into one FitTextInfo under key
        // 880 rather than kept as separate keys.
        int id = reader.getInt("id", 0);
        int width = reader.readTwips(compat);
        props.setProperty(880, new FitTextInfo(width, id));
        return;

      case 39: // vertAlign
        key = 210;
        props.setProperty(key, ByteParser.parseVerticalAlign(reader.getAttribute("val", null)));
        return;

      case 40: // rtl
        key = 265;
        props.setProperty(key, reader.readStateVal());
        return;

      case 41: // cs
        key = 268;
        props.setProperty(key, reader.readStateVal());
        return;

      case 42: // em
        key = 770;
        props.setProperty(key, ByteParser.parseEmphasisMark(reader.getAttribute("val", null)));
        return;

      case 43: // lang
        parseLangAttributes(reader, props);
        return;

      case 44: // specVanish
        key = 10;
        props.setProperty(key, reader.readStateVal());
        return;

      case 45: // rPrChange
        // runHandler stays null until setRunHandler is called, so this case depends on that setup
        // having happened first.
        runHandler.readRunPropsChange(element, props);
        return;

      case 46: // ins
        // The revision marks are read by static RevisionReader helpers straight into props, unlike
        // rPrChange, which goes through the instance held in runHandler.
        RevisionReader.readInsertMark(reader, props);
        return;

      case 47: // del
        RevisionReader.readDeleteMark(reader, props);
        return;

      case 48: // moveFrom
        RevisionReader.readMoveFromMark(reader, props);
        return;

      case 49: // moveTo
        RevisionReader.readMoveToMark(reader, props);
        return;

      // Cases 50 to 56 use dedicated setters on props instead of numeric property keys.
      case 50: // lit
        props.setLiteral(reader.readOnOffVal());
        return;

      case 51: // nor
        props.setNormalText(reader.readOnOffVal());
        return;

      case 52: // scr
        val = reader.getAttribute("val", null);
        props.setDateType(DateParser.parseDateType(val));
        return;

      case 53: // sty
        val = reader.getAttribute("val", null);
        props.setDateFormat(DateParser.parseDateFormat(val));
        return;

      case 54: // brk
        props.setValue(BorderParser.parseBorder(reader));
        return;

      case 55: // aln
        props.setMathAlign(reader.readOnOffVal());
        return;

      case 56: // oMath
        props.setOfficeMath(reader.readOnOffVal());
        return;

      case 57: // eastAsianLayout
        // The eastAsianLayout attributes are gathered into one RenderFlags object by
        // parseEffectAttrs.
        parseEffectAttrs(props, reader);
        return;

      case 58: // ligatures

        reader.getPrefix();

        val = reader.getAttribute("val", null);

        props.setProperty(850,
                DateParser.parseStyleType(val));
        return;

      case 59: // numForm

        reader.getPrefix();

        val = reader.getAttribute("val", null);

        props.setProperty(855,
                DateParser.parseStyleKind(val));
        return;

      case 60: // numSpacing

        reader.getPrefix();
        val = reader.getAttribute("val", null);

        props.setProperty(860,
                DateParser.parseStyleRef(val));
        return;

      case 61: // cntxtAlts

        reader.getPrefix();

        key = 870;
        props.setProperty(key, reader.readOnOffVal());
        return;

      case 62: // pStyle
      case 63: // textAlignment

        // Paragraph-level elements found inside run properties are passed to
        // finishUnexpectedElement with true rather than skipped.
        reader.finishUnexpectedElement(true);
        return;

      case 64: // t
        // The text is read first, and finishTextRun then runs on the same element and props.
        RunChildReader.getInstance().readText(element, props);
        BodyElementReader.finishTextRun(element, props);
        return;

      case 65: // rPr
        // A nested rPr re-enters parseRunProps with the same props object, so its values are
        // stored alongside those of the outer element.
        parseRunProps(element, props);
        return;

      case 66: // r
        RunChildReader.getInstance().readRun(element, props);
        return;

      default:
        // Any run element not in the table is skipped whole.
        reader.skip();
        return;
    }
  }

  @Override
  final void parseFontAttrs(ElementReader2 reader, RunProperties2 props) {
    int key;

    while (reader.hasMoreAttributes()) {

      switch (NAMES.indexOf(reader.getLocalName())) {

        case 41: // cs
          StyleValues.setOptionalValue(
                  props,
                  270,
                  reader.getValue(),
                  false
          );

          break;

        case 67: // ascii
          StyleValues.setOptionalValue(
                  props,
                  230,
                  reader.getValue(),
                  false
          );

          break;

        case 68: // hAnsi
          StyleValues.setOptionalValue(
                  props,
                  240,
                  reader.getValue(),
                  false
          );

          break;

        case 69: // eastAsia
          StyleValues.setOptionalValue(
                  props,
                  235,
                  reader.getValue(),
                  false
          );

          break;

        case 70: // hint
          key = 400;
          props.setProperty(key, ByteParser.parseByteLevel(reader.getValue()));
          break;

        case 71: // asciiTheme
          StyleValues.setOptionalValue(
                  props,
                  230,
                  reader.getValue(),
                  true
          );

          break;

        case 72: // hAnsiTheme
          StyleValues.setOptionalValue(
                  props,
                  240,
                  reader.getValue(),
                  true
          );

          break;

        case 73: // eastAsiaTheme
          StyleValues.setOptionalValue(
                  props,
                  235,
                  reader.getValue(),
                  true
          );

          break;

        // Both spellings, cstheme and csTheme, are accepted and map to key 270 with the theme
        // flag.
        case 74: // cstheme
        case 75: // csTheme
          StyleValues.setOptionalValue(
                  props,
                  270,
                  reader.getValue(),
                  true
          );

          break;
      }
    }
  }

  private static boolean isW14Attribute(String name) {
    return w14AttributeKey(name) != 0;
  }

  /**
   * Every name except stylisticSets returns 0, so 0 doubles as "not a w14 attribute" and 865 is
   * the only key this method produces.
   */
  private static int w14AttributeKey(String name) {
    switch (NAMES.indexOf(name)) {

      case 7:
        return 865;
    }

    return 0;
  }

  private static void parseEffectAttrs(RunProperties2 props, ElementReader2 reader) {
    // A fresh RenderFlags is built for each eastAsianLayout element and set on props even when
    // none of its attributes are recognised.
    RenderFlags renderFlags = new RenderFlags();
    while (reader.hasMoreAttributes()) {
      // Each recognised attribute maps to one RenderFlags setter: id is read as an int, vert,
      // vertCompress and combine as booleans, and combineBrackets through ByteParser.
      switch (NAMES.indexOf(reader.getLocalName())) {
        case 76: // id
          renderFlags.setLevel(reader.getIntValue());
          break;
        case 77: // vert
          renderFlags.setVisible(reader.getBool());
          break;
        case 78: // vertCompress
          renderFlags.setHidden(reader.getBool());
          break;
        case 79: // combine
          renderFlags.setLocked(reader.getBool());
          break;
        case 80: // combineBrackets
          renderFlags.setOrder(ByteParser.parseByteOrder(reader.getValue()));
          break;
      }
    }

    props.setRenderFlags(renderFlags);
  }

  private static void parseColorAttrs(ElementReader2 reader, RunProperties2 props) {
    int key;

    while (reader.hasMoreAttributes()) {

      // For a color element, val is parsed into a color under key 160, and the theme attributes
      // are stored as raw strings under keys 500, 510 and 520.
      switch (NAMES.indexOf(reader.getLocalName())) {

        case 81: // val
          key = 160;
          props.setProperty(key, StyleValues.parseColor(reader.getValue()));
          break;

        case 82: // themeColor
          key = 500;
          props.setProperty(key, reader.getValue());
          break;

        case 83: // themeShade
          key = 510;
          props.setProperty(key, reader.getValue());
          break;

        case 84: // themeTint
          key = 520;
          props.setProperty(key, reader.getValue());
          break;
      }
    }
  }

  private static void parseUnderlineAttrs(ElementReader2 reader, RunProperties2 props) {
    int key;

    while (reader.hasMoreAttributes()) {

      // Underline color and theme attributes use key 450 and keys 521 to 523, separate from the
      // text color keys 160 and 500 to 520, so a u element never changes the run's own color.
      switch (NAMES.indexOf(reader.getLocalName())) {

        case 26: // color
          key = 450;
          props.setProperty(key, StyleValues.parseColor(reader.getValue()));
          break;

        case 81: // val
          key = 140;
          props.setProperty(key, ByteParser.parseUnderline(reader.getValue()));
          break;

        case 82: // themeColor
          key = 521;
          props.setProperty(key, reader.getValue());
          break;

        case 83: // themeShade
          key = 522;
          props.setProperty(key, reader.getValue());
          break;

        case 84: // themeTint
          key = 523;
          props.setProperty(key, reader.getValue());
          break;
      }
    }
  }

  private static void parseLangAttributes(ElementReader2 reader, RunProperties2 props) {
    int key;
    // valueSet records whether any of eastAsia, val or bidi was seen.
    boolean valueSet = false;

    while (reader.hasMoreAttributes()) {

      switch (NAMES.indexOf(reader.getLocalName())) {

        case 69: // eastAsia
          key = 390;
          setColorValue(props, key, reader.getValue());
          valueSet = true;
          break;

        case 81: // val
          key = 380;
          setColorValue(props, key, reader.getValue());
          valueSet = true;
          break;

        case 85: // bidi
          key = 340;
          setColorValue(props, key, reader.getValue());
          valueSet = true;
          break;
      }
    }

    // Writes a default value, when no value is set.
    if (!valueSet) {
      // Example: a lang element with only bidi sets key 340 and valueSet, so key 380 is left
      // alone. A lang element with only unrecognised attributes gets key 380 set to 0.
      key = 380;
      props.setProperty(key, 0);
    }
  }

  /**
   * The literal "x-none" is stored as 0. Any other value goes through ByteParser.parseByteChecked
   * with its second argument true.
   */
  private static void setColorValue(RunProperties2 props, int key, String value) {
    if ("x-none".equals(value)) {
      props.setProperty(key, 0);
      return;
    }

    props.setProperty(key, ByteParser.parseByteChecked(value, true));
  }

  /**
   * This must be called before parseRunElement meets an rPrChange element.
   */
  final void setRunHandler(RevisionReader runHandler) {
    this.runHandler = runHandler;
  }

  private RevisionReader runHandler;

  /**
   * One table serves element names and attribute names alike, so cs (41), color (26), eastAsia
   * (69) and val (81) are each matched in more than one switch. Inserting or reordering entries
   * shifts the case labels of every switch in this class that follow the change.
   */
  private static final KeywordTable NAMES = new KeywordTable(
          "glow",               // 0
          "shadow",             // 1
          "reflection",         // 2
          "textOutline",        // 3
          "textFill",           // 4
          "scene3d",            // 5
          "props3d",            // 6
          "stylisticSets",      // 7
          "rStyle",             // 8
          "rFonts",             // 9
          "font",               // 10
          "b",                  // 11
          "bCs",                // 12
          "i",                  // 13
          "iCs",                // 14
          "caps",               // 15
          "smallCaps",          // 16
          "strike",             // 17
          "dstrike",            // 18
          "outline",            // 19
          "emboss",             // 20
          "imprint",            // 21
          "noProof",            // 22
          "vanish",             // 23
          "snapToGrid",         // 24
          "webHidden",          // 25
          "color",              // 26
          "spacing",            // 27
          "w",                  // 28
          "kern",               // 29
          "position",           // 30
          "sz",                 // 31
          "szCs",               // 32
          "highlight",          // 33
          "u",                  // 34
          "effect",             // 35
          "bdr",                // 36
          "shd",                // 37
          "fitText",            // 38
          "vertAlign",          // 39
          "rtl",                // 40
          "cs",                 // 41
          "em",                 // 42
          "lang",               // 43
          "specVanish",         // 44
          "rPrChange",          // 45
          "ins",                // 46
          "del",                // 47
          "moveFrom",           // 48
          "moveTo",             // 49
          "lit",                // 50
          "nor",                // 51
          "scr",                // 52
          "sty",                // 53
          "brk",                // 54
          "aln",                // 55
          "oMath",              // 56
          "eastAsianLayout",    // 57
          "ligatures",          // 58
          "numForm",            // 59
          "numSpacing",         // 60
          "cntxtAlts",          // 61
          "pStyle",             // 62
          "textAlignment",      // 63
          "t",                  // 64
          "rPr",                // 65
          "r",                  // 66
          "ascii",              // 67
          "hAnsi",              // 68
          "eastAsia",           // 69
          "hint",               // 70
          "asciiTheme",         // 71
          "hAnsiTheme",         // 72
          "eastAsiaTheme",      // 73
          "cstheme",            // 74
          "csTheme",            // 75
          "id",                 // 76
          "vert",               // 77
          "vertCompress",       // 78
          "combine",            // 79
          "combineBrackets",    // 80
          "val",                // 81
          "themeColor",         // 82
          "themeShade",         // 83
          "themeTint",          // 84
          "bidi"                // 85
  );
}
