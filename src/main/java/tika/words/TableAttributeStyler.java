/*
 * Translates presentational HTML table attributes into CSS properties on a copy-on-write map. Each
 * call first lays down the cellStyle defaults. It then applies align, rules, border, frame,
 * cellpadding, cellspacing, hspace and vspace, then the inherited size, background and direction
 * helpers, and bordercolor last. Every step uses replace, so later steps win: frame styles
 * override those from border and rules, and bordercolor overrides the black and gray colors set
 * earlier. The constructor's mode matters only when it is 2, where inherited text and font
 * properties are reset to initial.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;

final class TableAttributeStyler extends ElementStyleHandler
{
   /**
    * Only the value 2 is tested; any other value leaves line-height, white-space, text-align and
    * the font properties untouched.
    */
   private int mode;

   TableAttributeStyler(int mode)
   {
      this.mode = mode;
   }

   @Override
   protected final void applyAttributeStyles(FlagHolder attributes,
      CopyOnWritePropertyMap properties)
   {
      // The defaults go in first so that every attribute-derived property below overwrites them,
      // not the other way round.
      properties.replaceAll(cellStyle);

      // One keyword table serves every keyword attribute, so only indices 0 to 2 act here;
      // align="box", for example, yields 15 and changes nothing.
      switch (attributeKeywords.indexOf(MessageFormatter.normalize(
         attributes.getAttributeValue("align", ""))))
      {
      case 0:
         properties.replace(new Property("float", CssValue.LEFT));
         break;
      case 1:
         properties.replace(new Property("float", CssValue.RIGHT));
         break;
      case 2:
         // Centering is expressed as auto left and right margins; an hspace attribute processed
         // later replaces both.
         properties.replace(new Property("margin-left", CssValue.AUTO));
         properties.replace(new Property("margin-right", CssValue.AUTO));
         break;
      }

      switch (attributeKeywords.indexOf(MessageFormatter.normalize(
         attributes.getAttributeValue("rules", ""))))
      {
      // Any recognised rules keyword, including all, hides every table border, collapses borders
      // and colors them black; the border and frame steps below can then restore visible styles.
      case 7: // all
      case 3: // none
      case 4: // groups
      case 5: // rows
      case 6: // cols
      {
         properties.replace(
            new Property("border-top-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-right-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-bottom-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-left-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-collapse", CssValue.COLLAPSE));

         ColorValue3 c = new ColorValue3(ColorValue.BLACK);
         properties.replace(new Property("border-top-color", c));
         properties.replace(new Property("border-right-color", c));
         properties.replace(new Property("border-bottom-color", c));
         properties.replace(new Property("border-left-color", c));

         break;
      }
      }

      // v is assigned in the condition before the integer test, so it keeps the border attribute
      // even when that value parses to 0; border="0" therefore skips the outset styles but still
      // sets the widths below.
      String v;

      if ((v = attributes.getAttribute("border")) != null &&
         CssUtils.parseIntStrict(v) != 0)
      {
         properties.replace(
            new Property("border-top-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-right-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-bottom-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-left-style", CssValue.OUTSET));
      }

      if (v != null)
      {
         CssValue borderWidth;

         // A border value that isn't an integer, such as border="yes", falls back to a 1.0 length
         // in unit 6 on all four sides.
         if ((borderWidth = CssValueParser.parseInteger(v)) == null)
         {
            borderWidth = new LengthValue2(1.0, 6);
         }

         properties.replace(new Property("border-top-width", borderWidth));
         properties.replace(new Property("border-right-width", borderWidth));
         properties.replace(
            new Property("border-bottom-width", borderWidth));
         properties.replace(new Property("border-left-width", borderWidth));
      }

      switch (attributeKeywords.indexOf(MessageFormatter.normalize(
         attributes.getAttributeValue("frame", ""))))
      {
      // Frame keywords override the side styles from rules and border: the sides a keyword names
      // become outset and the rest hidden, e.g. hsides gives outset top and bottom with hidden
      // left and right.
      case 8: // void
         properties.replace(
            new Property("border-top-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-right-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-bottom-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-left-style", CssValue.HIDDEN));
         break;
      case 9: // above
         properties.replace(
            new Property("border-top-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-right-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-bottom-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-left-style", CssValue.HIDDEN));
         break;
      case 10: // below
         properties.replace(
            new Property("border-top-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-right-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-bottom-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-left-style", CssValue.HIDDEN));
         break;
      case 11: // hsides
         properties.replace(
            new Property("border-top-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-right-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-bottom-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-left-style", CssValue.HIDDEN));
         break;
      case 12: // lhs
         properties.replace(
            new Property("border-top-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-right-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-bottom-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-left-style", CssValue.OUTSET));
         break;
      case 13: // rhs
         properties.replace(
            new Property("border-top-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-right-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-bottom-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-left-style", CssValue.HIDDEN));
         break;
      case 14: // vsides
         properties.replace(
            new Property("border-top-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-right-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-bottom-style", CssValue.HIDDEN));
         properties.replace(
            new Property("border-left-style", CssValue.OUTSET));
         break;
      case 15: // box
      case 16: // border
         properties.replace(
            new Property("border-top-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-right-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-bottom-style", CssValue.OUTSET));
         properties.replace(
            new Property("border-left-style", CssValue.OUTSET));
         break;
      }

      // The frame value is looked up again so that any recognised frame, whichever sides it shows,
      // sets all four border colors to black over the gray default.
      switch (attributeKeywords.indexOf(MessageFormatter.normalize(
         attributes.getAttributeValue("frame", ""))))
      {
      case 8: // void
      case 9: // above
      case 10: // below
      case 11: // hsides
      case 12: // lhs
      case 13: // rhs
      case 14: // vsides
      case 15: // box
      case 16: // border
      {
         ColorValue3 c = new ColorValue3(ColorValue.BLACK);
         properties.replace(new Property("border-top-color", c));
         properties.replace(new Property("border-right-color", c));
         properties.replace(new Property("border-bottom-color", c));
         properties.replace(new Property("border-left-color", c));

         break;
      }
      }

      CssValue padding;

      // cellpadding replaces the four default padding values; a value parseInteger rejects leaves
      // the defaults in place.
      if ((padding = CssValueParser.parseInteger(
         attributes.getAttribute("cellpadding"))) != null)
      {
         properties.replace(new Property("padding-top", padding));
         properties.replace(new Property("padding-right", padding));
         properties.replace(new Property("padding-bottom", padding));
         properties.replace(new Property("padding-left", padding));
      }

      CssValue spacing;

      // cellspacing likewise replaces the default 2.0 border-spacing only when it parses as an
      // integer.
      if ((spacing = CssValueParser.parseInteger(
         attributes.getAttribute("cellspacing"))) != null)
      {
         properties.replace(new Property("border-spacing", spacing));
      }

      CssValue hspace;

      // hspace and vspace go through parseNumber rather than parseInteger, and hspace overwrites
      // the auto margins set for align=center.
      if ((hspace = CssValueParser.parseNumber(
         attributes.getAttribute("hspace"))) != null)
      {
         properties.replace(new Property("margin-left", hspace));
         properties.replace(new Property("margin-right", hspace));
      }

      CssValue vspace;

      if ((vspace = CssValueParser.parseNumber(
         attributes.getAttribute("vspace"))) != null)
      {
         properties.replace(new Property("margin-top", vspace));
         properties.replace(new Property("margin-bottom", vspace));
      }

      applySizeAttributes(attributes, properties);
      applyBackgroundAttributes(attributes, properties);
      applyDirectionAttributes(attributes, properties);

      CssValue bordercolor;

      // bordercolor comes after the rules and frame steps, so an explicit color wins over the
      // black they set.
      if ((bordercolor = CssValueParser.parseColor(
         attributes.getAttribute("bordercolor"))) != null)
      {
         properties.replace(new Property("border-top-color", bordercolor));
         properties.replace(new Property("border-right-color", bordercolor));
         properties.replace(new Property("border-bottom-color", bordercolor));
         properties.replace(new Property("border-left-color", bordercolor));
      }

      // In mode 2 these text properties are reset to their initial values rather than taken from
      // the surrounding content.
      if (mode == 2)
      {
         properties.replace(new Property("line-height", CssValue.INITIAL));
         properties.replace(new Property("white-space", CssValue.INITIAL));
         properties.replace(new Property("text-align", CssValue.INITIAL));
      }
   }

   /**
    * The font counterpart of the mode 2 reset in applyAttributeStyles; in other modes no font
    * property is touched.
    */
   @Override
   protected final void applyFontStyles(FlagHolder attributes,
      CopyOnWritePropertyMap properties)
   {
      if (mode == 2)
      {
         properties.replace(new Property("font-weight", CssValue.INITIAL));
         properties.replace(new Property("font-style", CssValue.INITIAL));
         properties.replace(new Property("font-variant", CssValue.INITIAL));
         properties.replace(new Property("font-size", CssValue.INITIAL));
      }
   }

   /**
    * Default padding of 1.0 in unit 6, shared by all four padding properties in cellStyle.
    */
   private static CssValue defaultPadding =
      CssValueParser.unitNumberTerm(1.0, 6);

   private static CssValue defaultBorderColor =
      new ColorValue3(ColorValue.GRAY);

   /**
    * Applied with replaceAll at the start of every call. It must stay below defaultPadding and
    * defaultBorderColor: static initializers run in textual order, and moving it above them would
    * capture null values.
    */
   private static CssDeclarations cellStyle = new CssDeclarations(
      new Property("padding-top", defaultPadding),
      new Property("padding-right", defaultPadding),
      new Property("padding-bottom", defaultPadding),
      new Property("padding-left", defaultPadding),
      new Property("display", CssValue.TABLE),
      new Property("border-spacing", new LengthValue2(2.0, 6)),
      new Property("border-collapse", CssValue.SEPARATE),
      new Property("border-top-color", defaultBorderColor),
      new Property("border-right-color", defaultBorderColor),
      new Property("border-bottom-color", defaultBorderColor),
      new Property("border-left-color", defaultBorderColor)
      );

   /**
    * Indices are fixed by position and serve as the case labels in applyAttributeStyles; inserting
    * or reordering a keyword shifts every later case.
    */
   private static final KeywordTable attributeKeywords =
      new KeywordTable(
      "left", // 0
         "right", // 1
         "center", // 2
         "none", // 3
         "groups", // 4
         "rows", // 5
         "cols", // 6
         "all", // 7
         "void", // 8
         "above", // 9
         "below", // 10
         "hsides", // 11
         "lhs", // 12
         "rhs", // 13
         "vsides", // 14
         "box", // 15
         "border" // 16
      );
}
