/*
 * Keeps the styles read from a document in three StyleTable indexes, plus a list of list styles
 * and one default style. addStyle puts every style in the all-styles table and automatic styles
 * also in the named or the content table according to the heading flag; the find methods search
 * those tables in fixed orders and return null when nothing matches. clear empties the three
 * tables but leaves listStyles and defaultStyle as they are.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;

final class StyleRegistry2
{
  final void clear()
  { contentStyles.clear();
    namedStyles.clear();
    allStyles.clear();
  }

  final void addStyle(BaseStyle style, boolean inHeading, boolean inAutomaticStyles)
  { if (inAutomaticStyles)
    { if (inHeading)
        { namedStyles.add(style); }
      else
        { contentStyles.add(style); }
    }
    allStyles.add(style);
  }

  /**
   * Outside the content part only the all-styles table is searched. In the content part the named
   * table is tried first when inNamedPart is set, then the content table; a null name yields null
   * from each lookup.
   */
  final BaseStyle findStyle(String name,
    String family, boolean inNamedPart, boolean inContentPart)
  { if (!inContentPart)
      return lookupStyle(allStyles, name, family);

    BaseStyle style;
    return (inNamedPart && ((style = lookupStyle(namedStyles, name, family)) != null))
      ? style : lookupStyle(contentStyles, name, family);
  }

  /**
   * Falls back to the all-styles table when neither automatic table has the name, e.g. a style
   * added with inAutomaticStyles false is found only by this fallback.
   */
  final BaseStyle findStyleOrDefault(String name, String family, boolean inHeading)
  { BaseStyle style;
    return (style = findStyle(name, family, inHeading, true)) != null
      ? style : lookupStyle(allStyles, name, family);
  }

  /**
   * With a null name returns the first style in insertion order whose family matches and whose
   * name is non-empty; otherwise searches the all, content and named tables in that order.
   */
  final BaseStyle findAnyStyle(String name, String family)
  { if (name == null)
      return findFamilyStyle(allStyles, family);

    BaseStyle style;
    if ((style = lookupStyle(allStyles, name, family)) == null)
    { if ((style = lookupStyle(contentStyles, name, family)) == null)
        style = lookupStyle(namedStyles, name, family);
    }
    return style;
  }

  private static BaseStyle findFamilyStyle(StyleTable table, String family)
  { Iterator<BaseStyle> it = table.iterator();
    while (it.hasNext())
    { BaseStyle style = it.next();
      if ((style instanceof FamilyStyle) && MessageFormatter.matches(CollectionUtil
        .cast(style, FamilyStyle.class).getFamily(), family) && !StringUtil
          .isEmpty(CollectionUtil.cast(style, FamilyStyle.class).getName()))
      { return style; }
    }
    return null;
  }

  /**
   * A null family searches by name alone, returning the first style added under that name whatever
   * its family.
   */
  private static BaseStyle lookupStyle(StyleTable table, String name, String family)
  { if (name == null)
      return null;

    if (family == null)
      return table.getByName(name);
    return table.getByFamilyAndName(name, family);
  }

  final BaseStyle getAllStyleAt(int i)
  { return allStyles.getAt(i);
  }

  final BaseStyle getContentStyleAt(int i)
  { return contentStyles.getAt(i);
  }

  final BaseStyle getNamedStyleAt(int i)
  { return namedStyles.getAt(i);
  }

  final int getAllCount()
  { return allStyles.getCount();
  }

  final int getNamedCount()
  { return namedStyles.getCount();
  }

  final int getContentCount()
  { return contentStyles.getCount();
  }

  final BaseStyle getDefaultStyle()
  { return this.defaultStyle;
  }

  final void setDefaultStyle(BaseStyle style)
  { this.defaultStyle = style;
  }

  final ArrayList<Style> getListStyles()
  { return listStyles;
  }

  static final class StyleTable implements Iterable<BaseStyle>
  { private StyleTable()
    { styles = new ArrayList<BaseStyle>();
      byName = new ExtensionList<BaseStyle>();
      byFamilyAndName = new ExtensionList<BaseStyle>();
    }

    /**
     * Only the first style added under a name, or under a name and family pair, is indexed; later
     * duplicates are still appended to styles, so getAt and iteration reach them but name lookups
     * do not.
     */
    final void add(BaseStyle style)
    { CollectionUtil.append(styles, style);
      if ((style.getName() != null)
        && !byName.containsKey(style.getName()))
      { byName.put(style.getName(), style); }

      FamilyStyle baseStyle;
      if ((baseStyle = CollectionUtil.cast(style, FamilyStyle.class)) != null)
      { String key = makeKey(style.getName(), baseStyle.getFamily());
        if (!byFamilyAndName.containsKey(key))
          byFamilyAndName.put(key, style);
      }
    }

    final BaseStyle getByName(String name)
    { return ((name == null) ? null : byName.get(name));
    }

    final FamilyStyle getByFamilyAndName(String name, String family)
    { return (FamilyStyle)byFamilyAndName.get(makeKey(name, family));
    }

    final BaseStyle getAt(int i)
    { return styles.get(i);
    }

    final int getCount()
    { return styles.size();
    }

    final void clear()
    { styles.clear();
      byName.clear();
      byFamilyAndName.clear();
    }

    // Implementation of java.lang.Iterable
    @Override
    public final Iterator<BaseStyle> iterator()
    { return styles.iterator();
    }

    /**
     * Joins the parts with a NUL character to keep name and family apart, e.g. (P1, paragraph)
     * becomes P1\0paragraph; a null name is concatenated as the text null.
     */
    private static String makeKey(String name, String family)
    { return name + '\0' + family;
    }

    private ArrayList<BaseStyle> styles;
    private ExtensionList<BaseStyle> byName;
    private ExtensionList<BaseStyle> byFamilyAndName;
  }

  private StyleTable contentStyles = new StyleTable();
  private StyleTable namedStyles = new StyleTable();
  private StyleTable allStyles = new StyleTable();
  private ArrayList<Style> listStyles = new ArrayList<Style>();
  private BaseStyle defaultStyle = null;
}
