/*
 * Reads one paragraph-properties element from the reader's XML cursor into a ParagraphStyle2 plus
 * a fresh FrameProperties bag. Each attribute is first offered to four shared OdtReader parsers
 * and, if none claims it, dispatched by its position in ATTRIBUTE_NAMES; values that depend on
 * other attributes are held in locals and applied after the loop. Tab-stop and drop-cap children
 * are read next, and the bag is attached to the style's shading only if it holds any property.
 * Unsupported names or values produce warnings instead of stopping the read.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MathUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

final class ParagraphStyleReader {
   /**
    * Attributes go first because the child loop moves the cursor past them, and tab-stop positions
    * use the text indent stored by the attribute pass. An empty bag leaves the shading untouched;
    * a non-empty one becomes the shading or is merged into the existing one.
    */
   static void readParagraphProperties(OdtReader reader, ParagraphStyle2 style) {
      FrameProperties props = new FrameProperties();
      readParagraphAttributes(reader, style, props);
      readParagraphChildren(reader, style, props);
      if (props.getCount() > 0) {
         if (style.getShading() == null) {
            style.setShading(props);
         } else {
            style.getShading().mergeFrom(props);
         }
      }

   }

   private static void readParagraphAttributes(OdtReader reader, ParagraphStyle2 style, FrameProperties props) {
      ElementReader elementReader = reader.getXmlReader();
      boolean hasBorder = false;
      // Attribute order in the element is free, so values that only make sense together (the
      // alignment pair, widows and orphans, shadow) are collected here and applied once every
      // attribute has been seen.
      int startCount = 0;
      int endCount = 0;
      String textAlignLast = null;
      String textAlign = null;

      while(elementReader.nextAttribute()) {
         // The shared parsers are tried left to right and the first that returns true consumes the
         // attribute, so a name they accept never reaches the switch below.
         if (!OdtReader.parseBreakAttribute(elementReader, style, props) && !OdtReader.parseMarginAll(elementReader, style.getMargins()) && !OdtReader.parseSpacing(elementReader, style.getBorders2()) && !OdtReader.parsePadding(elementReader, style.getSpacing())) {
            String value = elementReader.getValue();
            int intValue = elementReader.getIntValue();
            // Case numbers are indexes into ATTRIBUTE_NAMES, e.g. text-align sits at index 2 and
            // lands in case 2; inserting or removing a name in the table shifts every later case
            // here and in the other switches.
            switch(ATTRIBUTE_NAMES.indexOf(elementReader.getLocalName())) {
            case 0:
               style.setAutoTextIndent("true".equals(value));
               break;
            case 1:
               textAlignLast = checkTextAlignLast(reader, textAlignLast, value);
               break;
            case 2:
               textAlign = value;
               break;
            case 3:
               readTextIndent(reader, props, value);
               break;
            case 4:
               // Unlike most flags here, this one is written for every value, as false for
               // anything but ideograph-alpha.
               props.setProperty(1240, "ideograph-alpha".equals(value));
               break;
            case 5:
               if (!"auto".equals(value)) {
                  style.setPageNumber(value);
               }
               break;
            case 6:
               style.setLineNumber(intValue);
               break;
            case 7:
               // The flag is inverted: true stores false, and any other value, including false,
               // stores true.
               props.setSuppressLineNumbers(!"true".equals(value));
               break;
            case 8:
               if (StringUtil.isNullOrEmpty(style.getParentStyleName())) {
                  style.setParentStyleName(FieldUtils.unescapeSymbols(value));
               }
               break;
            case 9:
               applyVerticalText(style, value);
               readWritingMode(reader, props, value);
               break;
            case 10:
               readLineHeight(props, value);
               break;
            case 11:
               // Sets rule 0 with the parsed length; if line-height also appears, whichever
               // attribute comes later decides both rule and value.
               props.setLineSpacingRule(0);
               props.setLineSpacingValue(LengthUnits.toIntLength(value));
               break;
            case 12:
               if ("always".equals(value)) {
                  props.setProperty(1040, Boolean.TRUE);
               }
               break;
            case 13:
               if ("always".equals(value)) {
                  props.setProperty(1050, Boolean.TRUE);
               }
               break;
            case 14:
               if (!"transparent".equals(value)) {
                  // The color is combined with whatever shading props already holds under 1460;
                  // transparent leaves it untouched.
                  props.setProperty(1460, FieldUtils.applyShadingColor(value, (Shading)props.get(1460)));
               }
               break;
            case 15:
               if ("simple".equals(value)) {
                  props.setProperty(1090, Boolean.FALSE);
               }
               break;
            case 16:
               int align;
               if ((align = ValueParser.parseVerticalAlign(value)) != 2) {
                  props.setProperty(1510, align);
               }
               break;
            case 17:
               if ("true".equals(value)) {
                  props.setProperty(1260, Boolean.TRUE);
               }
               break;
            case 18:
               if ("no-limit".equals(value)) {
                  props.setProperty(1410, Boolean.TRUE);
               }
               break;
            case 19:
               if (style.getName() == null) {
                  // Only a style without a name changes the document-wide default tab stop; named
                  // styles ignore this attribute.
                  reader.getDocument().getSettings().defaultTabStop = LengthUnits.toIntLength(value);
               }
               break;
            case 20:
               // Any shadow value other than none turns on the shadow flag that applyBorders puts
               // on all four borders.
               hasBorder = !"none".equals(value);
               break;
            case 21:
               startCount = intValue;
               break;
            case 22:
               endCount = intValue;
               break;
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
               reader.warnUnsupportedNode(256, false, "style:paragraph-properties");
               break;
            default:
               reader.warnUnexpectedTag("style:paragraph-properties", elementReader.getLocalName());
            }
         }
      }

      // These run after the loop because each combines several attributes; applyBorders also
      // relies on the margins, spacing and borders the shared parsers filled.
      readAlignment(reader, props, textAlign, textAlignLast);
      applyLineNumbering(reader.getDocument().getSettings(), style, props, startCount, endCount);
      applyBorders(props, style, hasBorder);
   }

   private static void applyVerticalText(ParagraphStyle2 style, String value) {
      DimensionStyle dimensionStyle;
      // Acts only when findInstance yields a DimensionStyle for this style and the mode is tb-rl;
      // the paragraph property set is created on first use before 136 is set to 3.
      if ((dimensionStyle = CollectionUtil.findInstance(style, DimensionStyle.class)) != null && "tb-rl".equals(value)) {
         if (dimensionStyle.getParagraphProperties() == null) {
            dimensionStyle.setParagraphProperties(new PropertySource());
         }

         dimensionStyle.getParagraphProperties().setProperty(136, 3);
      }

   }

   private static void readTextIndent(OdtReader reader, FrameProperties props, String value) {
      // A percentage only warns; the value still goes through toIntLength and is stored as
      // trailing spacing.
      if (value.endsWith("%")) {
         reader.warnUnsupportedValue(256, "style:paragraph-properties", "fo:text-indent", "percent");
      }

      props.setSpacingTrailing(LengthUnits.toIntLength(value));
   }

   private static String checkTextAlignLast(OdtReader reader, String previousValue, String value) {
      if (!"justify".equals(value)) {
         reader.warnUnsupportedValue(256, "style:paragraph-properties", "fo:text-align-last", value);
      }

      return value;
   }

   private static void readLineHeight(FrameProperties props, String value) {
      // normal leaves the line spacing as it was; otherwise a percent value selects rule 2 and
      // anything else rule 1, e.g. 150% gives rule 2 and 0.5cm gives rule 1.
      if (!"normal".equals(value)) {
         props.setLineSpacingValue(FieldUtils.parseTwelfths(value));
         props.setLineSpacingRule(value.endsWith("%") ? 2 : 1);
      }

   }

   private static void readWritingMode(OdtReader reader, FrameProperties props, String writingMode) {
      // Right-to-left modes set 1560 true and left-to-right modes set it false; vertical modes
      // warn, and other values change nothing. tb-rl also reaches applyVerticalText from the same
      // case.
      if ("rl-tb".equals(writingMode) || "rl".equals(writingMode)) {
         props.setProperty(1560, Boolean.TRUE);
      }

      if ("lr-tb".equals(writingMode) || "lr".equals(writingMode)) {
         props.setProperty(1560, Boolean.FALSE);
      }

      if ("tb".equals(writingMode) || "page".equals(writingMode) || "tb-rl".equals(writingMode) || "tb-lr".equals(writingMode)) {
         reader.warnUnsupportedValue(256, "style:paragraph-properties", "style:writing-mode", writingMode);
      }

   }

   private static void readAlignment(OdtReader reader, FrameProperties props, String textAlign, String textAlignLast) {
      // Without text-align nothing is written, so a lone text-align-last has no effect; start
      // warns but is still parsed.
      if (textAlign != null) {
         if ("start".equals(textAlign)) {
            reader.warnUnsupportedValue(256, "style:paragraph-properties", "fo:text-align", textAlign);
         }

         props.setAlignment(ValueParser.parseAlignment(textAlign));
         if ("justify".equals(textAlignLast)) {
            props.setProperty(1020, 4);
         }
      }

   }

   private static void applyLineNumbering(DocumentSettings settings, ParagraphStyle2 style, FrameProperties props, int startCount, int endCount) {
      // For the unnamed or Standard style, widows or orphans below 2 (including absent, which
      // stays 0) turns the page grid off and both exactly 2 turns it on; other pairs such as 3 and
      // 2 leave the setting unchanged. Other styles only get 1470 set, and only when both are 2.
      boolean both = startCount == 2 && endCount == 2;
      if (style.getName() == null || "Standard".equals(style.getName())) {
         if (startCount < 2 || endCount < 2) {
            settings.pageGrid = false;
            return;
         }

         if (both) {
            settings.pageGrid = true;
            return;
         }
      } else if (both) {
         props.setProperty(1470, Boolean.TRUE);
      }

   }

   private static void applyBorders(ParaAttrSource target, ParagraphStyle2 style, boolean shadow) {
      BorderSet2 borders = style.getBorders2();
      PageMargins2 margins = style.getSpacing();
      StyleContext3 context = style.getMargins();
      // Each call pairs one border side with one spacing distance, one margin value and its auto
      // flag in the order written; the attribute ids must move together if a pairing changes.
      applyBorder(target, 1350, 1200, borders.getTop(), margins.getLeftDistance(), context.getTextStyles().getTopMargin(), context.getTextStyles().isTopAuto(), shadow);
      applyBorder(target, 1370, 1220, borders.getLeft(), margins.getRightDistance(), context.getTextStyles().getLeftMargin(), context.getTextStyles().isLeftAuto(), shadow);
      applyBorder(target, 1360, 1160, borders.getBottom(), margins.getTopDistance(), context.getParagraphStyles().getTextIndent(), context.getParagraphStyles().isAutoTextIndent(), shadow);
      applyBorder(target, 1380, 1150, borders.getRight(), margins.getBottomDistance(), context.getParagraphStyles().getRightIndent(), context.getParagraphStyles().isRightAuto(), shadow);
   }

   private static void applyBorder(ParaAttrSource target, int attrId, int widthAttrId, BorderSettings settings, double distance, double margin, boolean writeMargin, boolean shadow) {
      // A border is written when the side has settings or a nonzero distance, so a distance alone
      // yields a border built from null settings; the margin is written, in twips, only when the
      // auto flag passed in is true.
      if (settings != null || !MathUtil.isZero(distance)) {
         target.setParaAttr(attrId, createBorder(settings, distance, shadow));
      }

      if (writeMargin) {
         target.setParaAttr(widthAttrId, CollectionUtil.toTwips(margin));
      }

   }

   private static Border createBorder(BorderSettings settings, double distance, boolean shadow) {
      Border border;
      (border = BorderSettings.toBorder(settings, distance, false)).setShadow(shadow);
      return border;
   }

   private static void readParagraphChildren(OdtReader reader, ParagraphStyle2 style, FrameProperties props) {
      ElementReader elementReader = reader.getXmlReader();

      // Child element names are looked up in the same table as attributes, at indexes 37 and 38;
      // any other child is skipped whole.
      while(elementReader.isWithin("paragraph-properties")) {
         switch(ATTRIBUTE_NAMES.indexOf(elementReader.getLocalName())) {
         case 37:
            props.setProperty(1140, readTabStops(reader, style));
            break;
         case 38:
            readDropCap(reader, props, style);
            break;
         default:
            elementReader.skipElement();
         }
      }

   }

   private static TabStopCollection readTabStops(OdtReader reader, ParagraphStyle2 style) {
      TabStopCollection collection = new TabStopCollection();
      ElementReader elementReader = reader.getXmlReader();

      while(elementReader.isWithin("tab-stops")) {
         if ("tab-stop".equals(elementReader.getLocalName())) {
            // The text indent is resolved again for each tab stop and added to its position.
            collection.add(readTabStop(reader, resolveTextIndent(reader.getStyleSheet(), style)));
         } else {
            elementReader.skipElement();
         }
      }

      return collection;
   }

   private static TabStop readTabStop(OdtReader reader, double textIndent) {
      TabStop stop = new TabStop();
      ElementReader elementReader = reader.getXmlReader();
      String leaderStyle = "";
      String leaderText = "";
      String alignmentType = "";

      while(elementReader.nextAttribute()) {
         String value = elementReader.getValue();
         switch(ATTRIBUTE_NAMES.indexOf(elementReader.getLocalName())) {
         case 39:
            alignmentType = value;
            break;
         case 40:
            leaderStyle = value;
            break;
         case 41:
            leaderText = value;
            break;
         case 42:
            // Position is relative to the text indent: e.g. a position converting to 720 with an
            // indent of 360 twips is stored as 1080.
            stop.setPositionTwips(LengthUnits.toIntLength(value) + CollectionUtil.toTwips(textIndent));
            break;
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
            reader.warnUnsupportedNode(256, false, "style:tab-stop");
            break;
         default:
            reader.warnUnexpectedTag("style:tab-stop", elementReader.getLocalName());
         }
      }

      // A leader is built only when a leader style or text was given; the type stays an empty
      // string when absent and is still parsed.
      if (!StringUtil.isNullOrEmpty(leaderStyle) || !StringUtil.isNullOrEmpty(leaderText)) {
         stop.setLeader(ValueParser.buildLeader(leaderStyle, leaderText));
      }

      stop.setAlignment(ValueParser.parseTabAlignment(alignmentType));
      return stop;
   }

   private static void readDropCap(OdtReader reader, FrameProperties props, ParagraphStyle2 style) {
      ElementReader elementReader = reader.getXmlReader();

      while(elementReader.nextAttribute()) {
         switch(ATTRIBUTE_NAMES.indexOf(elementReader.getLocalName())) {
         case 48:
            props.setDropCapPosition(elementReader.getIntValue());
            break;
         case 49:
            props.setProperty(1500, LengthUnits.toIntLength(elementReader.getValue()));
            break;
         case 50:
            if ("word".equals(elementReader.getValue())) {
               style.setDropCap(true);
            } else {
               // A length of word sets the drop-cap flag; any other value is read as an integer
               // and stored as the indent level.
               style.setIndentLevel(elementReader.getIntValue());
            }
            break;
         case 51:
            reader.warnUnsupportedNode(256, false, "style:drop-cap");
            break;
         default:
            reader.warnUnexpectedTag("style:drop-cap", elementReader.getLocalName());
         }
      }

   }

   private static double resolveTextIndent(StyleRegistry2 registry, ParagraphStyle2 style) {
      // An auto-indent style keeps its own value; otherwise, if its master page name finds a style
      // of the same family in the registry, that style's resolved indent replaces it, recursing
      // along the chain. The found style must be a ParagraphStyle2 for the cast.
      double textIndent = style.getMargins().getParagraphStyles().getTextIndent();
      if (style.getMargins().getParagraphStyles().isAutoTextIndent()) {
         return textIndent;
      } else {
         ParagraphStyle2 parent;
         if (!MessageFormatter.isNullOrEmpty(style.getMasterPageName()) && (parent = (ParagraphStyle2)registry.findAnyStyle(style.getMasterPageName(), style.getStyleFamily())) != null) {
            textIndent = resolveTextIndent(registry, parent);
         }

         return textIndent;
      }
   }

   /**
    * Positions are the case labels of every switch in this class: 0-36 are paragraph attributes,
    * 37-38 child elements, 39-47 tab-stop attributes and 48-51 drop-cap attributes; a name from
    * another group falls into the default branch.
    */
   private static final KeywordTable ATTRIBUTE_NAMES = new KeywordTable("auto-text-indent", "text-align-last", "text-align",
      "text-indent", "text-autospace", "page-number", "line-number", "number-lines", "master-page-name",
      "writing-mode", "line-height", "line-height-at-least", "keep-together", "keep-with-next", "background-color",
      "punctuation-wrap", "vertical-align", "snap-to-layout-grid", "hyphenation-ladder-count", "tab-stop-distance",
      "shadow", "widows", "orphans", "hyphenation-keep", "background-transparency", "border-line-width",
      "border-line-width-bottom", "border-line-width-left", "border-line-width-right", "border-line-width-top",
      "font-independent-line-spacing", "join-border", "justify-single-word", "line-break", "line-spacing",
      "register-true", "writing-mode-automatic", "tab-stops", "drop-cap", "type", "leader-style", "leader-text",
      "position", "char", "leader-type", "leader-text-style", "leader-width", "leader-color", "lines", "distance",
      "length", "style-name");
}
