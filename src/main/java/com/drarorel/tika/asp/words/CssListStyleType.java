/*
 * Maps between list markup and list level settings through a fixed registry of list styles built
 * once in the static block. forTypeAndIndex picks a style from an "ol" or "ul" tag and the nesting
 * level, fromLevel works back from a ListLevel's number format or number style, and findByCssName
 * looks a style up by its CSS name. Bullets cycle disc, circle and square by level, and the
 * numbered styles cover decimal, latin and roman counters. No code here changes a style after
 * creation, so every caller shares the same instances.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * A fixed set of list styles, each created once in the static block and added to the registry.
 */
final class CssListStyleType
{
  /**
   * Set to true by createBullet and to false by createNumbered.
   */
  private boolean ordered;
  /**
   * numberFormat holds the second create argument: the counter letter for numbered styles ("1",
   * "a", "I") and the bullet's own name for bullets.
   */
  private String numberFormat;
  /**
   * index receives the bullet type for bullets (disc 0, circle 1, square 2) and the third create
   * argument for numbered styles; numberStyle receives 23 for bullets and, for numbered styles,
   * the code fromLevel switches on, e.g. 4 for lower-latin.
   */
  private int index;
  private int numberStyle;
  private String cssName;
  /**
   * symbol and fontFamily are the bullet glyph and its font, and both are empty for numbered
   * styles.
   */
  private String symbol;
  private String fontFamily;

  /**
   * Arguments are stored by position: the third becomes the number format, the fourth the index,
   * the fifth the number style.
   */
  private CssListStyleType(String styleName, boolean isOrdered, String bulletSymbol, int fontSize, int alignment, String indent, String textAlign)
  {
    this.cssName = styleName;
    this.ordered = isOrdered;
    this.numberFormat = bulletSymbol;
    this.index = fontSize;
    this.numberStyle = alignment;
    this.symbol = indent;
    this.fontFamily = textAlign;
  }

  /**
   * Linear scan of the registry that returns the first style with this name, or null when none has
   * it.
   */
  static CssListStyleType findByCssName(String listType) {
    for (CssListStyleType ss : registry) {
      CssListStyleType st;
      if (MessageFormatter.areEqual(ss.cssName, listType)) {
          st = ss;
          return st;
      }
    }
    return null;
  }

  /**
   * For example, ("ul", 5) gives square because 5 % 3 is 2, while ("ol", 5) still gives decimal.
   */
  static CssListStyleType forTypeAndIndex(String listType, int levelIndex)
  {
	  // Index 0 is "ol" and index 1 is "ul". Any other type, including an empty one, gives null.
	  switch (styleKeys.indexOf(listType)) {
	      case 0: 
	    	  return decimalStyle;
	      case 1:
	    	  return bulletByIndex(levelIndex);
	      default:
	    	  return null;
	  }
   
  }

  /**
   * A matching bullet format wins over the number style. Number styles with no case here fall back
   * to decimal.
   */
  static CssListStyleType fromLevel(ListLevel def)
  {
	  CssListStyleType known = null;
    // fromFormat runs first, so a level whose format is a bullet glyph gets a bullet even when its
    // number style is numeric.
    if ((known = fromFormat(def)) != null) {
      return known;
    }
    switch (def.getNumberStyle()) {
      // Codes 0, 5, 6 and 7 all map to decimal, and any code not listed also ends at decimal
      // below.
      case 0:
      case 5:
      case 6:
      case 7:
        return decimalStyle;
      case 22:
        return decimalLeadingZeroStyle;
      case 4:
        return lowerLatinStyle;
      case 3:
        return upperLatinStyle;
      case 2:
        return lowerRomanStyle;
      case 1:
        return upperRomanStyle;
    }
    return decimalStyle;
  }

  private static CssListStyleType bulletByIndex(int index) {
    // Cycles disc, circle, square by level, so index 4 gives circle. A negative index gives null.
    switch (index % 3)
    {
    case 0:
      return discBullet;
    case 1:
      return circleBullet;
    case 2:
      return squareBullet;
    }
    return null;
  }

  private static CssListStyleType fromFormat(ListLevel def) {
    // Indexes 2 to 4 are the same symbols the three bullet styles register, so a level using one
    // of them maps back to that bullet.
    switch (styleKeys.indexOf(def.getNumberFormat()))
    {
    case 2:
      return discBullet;
    case 4:
      return squareBullet;
    case 3:
      return circleBullet;
    }if ((def.getNumberStyle() == 23) || (def.getNumberStyle() == 255))
    {
      // Number styles 23 and 255 fall back to the level-based bullet cycle.
      return bulletByIndex(def.getLevelIndex());
    }return null;
  }

  private static CssListStyleType createBullet(String style, String cssName, int bulletType, String symbol, String fontFace)
  {
	  // Bullets always carry number style 23, the same value fromFormat treats as a bullet.
	  CssListStyleType style_ = new CssListStyleType(style, true, cssName, bulletType, 23, symbol, fontFace);
    // Adding in creation order fixes the order in which findByCssName searches.
    NodeUtils.add(registry,style_);
    return style_;
  }

  private static CssListStyleType createNumbered(String style, String cssName, int numberStyle, int alignment)
  {
	  CssListStyleType style_ =  new CssListStyleType(style, false, cssName, numberStyle, alignment, "", "");
    NodeUtils.add(registry, style_);
    return style_;
  }

  final boolean isOrdered()
  {
    return this.ordered;
  }

  final String getCssName()
  {
    return this.cssName;
  }

  final String getNumberFormat()
  {
    return this.numberFormat;
  }

  final int getIndex()
  {
    return this.index;
  }

  final int getNumberStyle()
  {
    return this.numberStyle;
  }

  final String getSymbol()
  {
    return this.symbol;
  }

  final String getFontFamily()
  {
    return this.fontFamily;
  }

  private static ArrayList<CssListStyleType> registry;
  private static final KeywordTable styleKeys;
  private static CssListStyleType circleBullet;
  private static CssListStyleType discBullet;
  private static CssListStyleType squareBullet;
  private static CssListStyleType decimalStyle;
  private static CssListStyleType decimalLeadingZeroStyle;
  private static CssListStyleType lowerLatinStyle;
  private static CssListStyleType lowerRomanStyle;
  private static CssListStyleType upperLatinStyle;
  private static CssListStyleType upperRomanStyle;

  static
  {
    // The registry must exist before any create call, because each call adds its style to it.
    registry = new ArrayList<CssListStyleType>();

    // The glyphs here must match the bullet entries of styleKeys, or fromFormat can no longer map
    // a level's format back to its bullet.
    circleBullet = createBullet("circle", "circle", 1, "o", "Courier New");

    discBullet = createBullet("disc", "disc", 0, "\uf0b7", "Symbol");

    squareBullet = createBullet("square", "square", 2, "\uf0a7", "Wingdings");

    // The last argument becomes the number style that fromLevel maps back from, e.g. 22 for
    // decimal-leading-zero; "1" is the counter letter kept as the number format.
    decimalStyle = createNumbered("decimal", "1", 6, 0);

    decimalLeadingZeroStyle = createNumbered("decimal-leading-zero", "1", 6, 22);

    lowerLatinStyle = createNumbered("lower-latin", "a", 11, 4);

    upperLatinStyle = createNumbered("upper-latin", "A", 9, 3);
    lowerRomanStyle = createNumbered("lower-roman", "i", 12, 2);
    upperRomanStyle = createNumbered("upper-roman", "I", 8, 1);
    // These names are registered only for findByCssName and reuse the latin formats and styles.
    createNumbered("lower-alpha", "a", 11, 4);
    createNumbered("upper-alpha", "A", 9, 3);
    createNumbered("lower-greek", "", 11, 4);
    createNumbered("upper-greek", "", 9, 3);
    // The keyword order fixes the indexes that forTypeAndIndex and fromFormat switch on.
    // Reordering it breaks both switches.
    styleKeys = new KeywordTable("ol", "ul", "\uf0b7", "o", "\uf0a7");
  }
}
