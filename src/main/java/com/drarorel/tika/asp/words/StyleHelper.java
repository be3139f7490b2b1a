package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntKeyMap;

/**
 * Helpers on built-in style identifiers. The table maps identifiers 0..9 to themselves, and 65,
 * 105 and 107 to 10, 11 and 12: these built-in styles always stand at those fixed indexes.
 */
final class StyleHelper
{
  private StyleHelper()
  {
  }

  /**
   * Makes style a user-defined style (identifier 4094). It takes the index of baseStyle when one
   * is given; otherwise a style that stands at one of the fixed indexes of the built-in styles
   * moves to the next free index.
   */
  static void inheritStyle(Style style, Style baseStyle)
  {
    style.getStyles();
    style.setStyleIdentifierInternal(4094, true);

    if (baseStyle != null)
    {
      style.setIndex(baseStyle.getIndex(), true);
    }
    else
    {
      // Without a base style, the collection's next index is used only when the style's own
      // index is one of the table's fixed indexes (0..12).
      int index = style.getIndex();

      if ((index >= 0) && (index <= 12))
      {
        style.setIndex(style.getStyles().getNextAvailableIndex(), true);
      }
    }
  }

  /**
   * Gives style the built-in identifier styleId. The style moves to the fixed index of that
   * identifier if there is one, otherwise to the index of existingStyle; the method returns false
   * when neither applies.
   */
  static boolean applyStyleOrDefault(Style style, int styleId, Style existingStyle, boolean notify)
  {
    boolean moved = false;

    style.setStyleIdentifierInternal(styleId, notify);

    int fixedIndex;
    if ((fixedIndex = resolveStyleId(styleId)) != 12287)
    {
      style.setIndex(fixedIndex, notify);

      moved = true;
    }
    else if (existingStyle != null)
    {
      style.setIndex(existingStyle.getIndex(), notify);

      moved = true;
    }

    return moved;
  }

  /**
   * The fixed index of a built-in identifier; any identifier missing from the table maps to
   * 12287 (no style).
   */
  static int resolveStyleId(int styleId)
  {
    Integer index = idTable.get(styleId);
    return index == null ? 12287 : index.intValue();
  }

  static boolean isKnownStyleId(int styleId)
  {
    return idTable.containsKey(styleId);
  }

  static boolean isHeadingLevel(int id)
  {
    // 0 is excluded; only 1..9 count as heading levels.
    if ((id > 0) && (id <= 9))
    {
      return true;
    }

    return false;
  }

  /**
   * The default paragraph font (65) and the default table style (105).
   */
  static boolean isDefaultStyle(Style style)
  {
    if ((style.getStyleIdentifier() == 65) || (style.getStyleIdentifier() == 105))
    {
      return true;
    }
    return false;
  }

  /**
   * The built-in character style of a note reference mark: footnote reference (38), or endnote
   * reference (42) for FootnoteType.ENDNOTE.
   */
  static int getFootnoteReferenceStyle(int footnoteType)
  {
    return footnoteType == FootnoteType.ENDNOTE ? 42 : 38;
  }

  /**
   * The built-in paragraph style of note text: footnote text (29), or endnote text (43) for
   * FootnoteType.ENDNOTE.
   */
  static int getFootnoteTextStyle(int footnoteType)
  {
    return footnoteType == FootnoteType.ENDNOTE ? 43 : 29;
  }

  /**
   * Whether the text of an element with a literal width is padded with trailing spaces up to that
   * width. The spaces stand after the text, so this holds only where the text sits at the start
   * edge of its box: text-align absent, start or justify, or left in left-to-right and right in
   * right-to-left text. Centred and end-aligned text is not padded.
   */
  static boolean shouldPadToWidth(PropertySet style, boolean rightToLeft)
  {
    String align = style.getString("text-align");
    switch (align)
    {
      case "":
      case "start":
      case "justify":
        return true;
      case "left":
        return !rightToLeft;
      case "right":
        return rightToLeft;
      default:
        return false;
    }
  }

  private static IntKeyMap<Integer> idTable;

  static
  {
    idTable = new IntKeyMap<Integer>();

    idTable.add(0, 0);
    idTable.add(1, 1);
    idTable.add(2, 2);
    idTable.add(3, 3);
    idTable.add(4, 4);
    idTable.add(5, 5);
    idTable.add(6, 6);
    idTable.add(7, 7);
    idTable.add(8, 8);
    idTable.add(9, 9);
    idTable.add(65, 10);
    idTable.add(105, 11);
    idTable.add(107, 12);
  }
}
