package tika.words;

import tika.words.internal.ChangeSet;

/**
 * The table maps identifiers 0..9 to themselves, and 65, 105 and 107 to 10, 11 and 12.
 */
final class StyleHelper
{
  static int idForName(String name)
  {
    return RtfCodeLookup.lookupCode(RtfCodeLookup.normalize(name));
  }

  static void linkBaseStyle(Style style, Style baseStyle)
  {
    style.getStyles();
    style.markProperty(4094, true);

    if (baseStyle != null)
    {
      style.setPropertyValue(baseStyle.getStyleIndex(), true);
    }
    else
    {
      // Without a base style, the collection's next style index is used only when the style's own
      // index appears in the table.
      int id = style.getStyleIndex();

      if (idTable.containsKey(id))
      {
        style.setPropertyValue(style.getStyles().getNextStyleIndex(), true);
      }
    }
  }

  /**
   * The property is marked either way. The value goes to the mapped identifier if there is one,
   * otherwise to the base style's index; the method returns false when neither applies.
   */
  static boolean applyProperty(Style s, int property, Style baseStyle, boolean value)
  {
    boolean rv = false;

    s.markProperty(property, value);

    int mappedProperty;
    if ((mappedProperty = mapId(property)) != 12287)
    {
      s.setPropertyValue(mappedProperty, value);

      rv = true;
    }
    else if (baseStyle != null)
    {
      s.setPropertyValue(baseStyle.getStyleIndex(), value);

      rv = true;
    }

    return rv;
  }

  /**
   * Any identifier missing from the table maps to 12287.
   */
  static int mapId(int styleId)
  {
    int mapped;
    if (ChangeSet.isUnset(mapped = idTable.get(styleId)))
    {
      mapped = 12287;
    }

    return mapped;
  }

  static boolean isMapped(int styleId)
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

  static boolean isSpecialStyle(Style styleDef)
  {
    if ((styleDef.getStyleIdentifier() == 65) || (styleDef.getStyleIdentifier() == 105))
    {
      return true;
    }
    return false;
  }

  private static ChangeSet idTable;

  static
  {
    idTable = new ChangeSet();

    idTable.put(0, 0);
    idTable.put(1, 1);
    idTable.put(2, 2);
    idTable.put(3, 3);
    idTable.put(4, 4);
    idTable.put(5, 5);
    idTable.put(6, 6);
    idTable.put(7, 7);
    idTable.put(8, 8);
    idTable.put(9, 9);
    idTable.put(65, 10);
    idTable.put(105, 11);
    idTable.put(107, 12);
  }
}
