package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;

import java.util.Iterator;

/**
 Language preferences used when editing a document.
 */
public class LanguagePreferences
{
  public LanguagePreferences()
  {
  }

  /**
   Adds a language to the collection of editing languages.
   @param language Locale identifier of the language.
   */
  public void addEditingLanguage(int language)
  {
    editingLanguages.add(language);
  }

  /**
   Adds several languages to the collection of editing languages.
   @param languages Locale identifiers of the languages.
   */
  public void addEditingLanguages(int[] languages)
  {
    NodeUtils.checkNotNull(languages, "languages");
    for (int language : languages)
      addEditingLanguage(language);
  }

  /**
   Writes the resolved locale identifiers into the default run properties of the document styles.
   */
  final void applyToDocument(DocumentBase doc)
  {
    RunAttrCollection defRpr = doc.getStyles().getDefaultRunAttributes();
    // Fills the three language entries of the document-wide default run properties that the
    // document does not set itself (a template's own w:lang stays), resolved from the preferences
    // as they stand at that moment.
    if (defRpr.getOwn(380) == null)
      defRpr.set(380, getLocaleId());
    if (defRpr.getOwn(390) == null)
      defRpr.set(390, getLocaleIdFarEast());
    if (defRpr.getOwn(340) == null)
      defRpr.set(340, getLocaleIdBi());
  }

  final boolean isFarEastLanguage()
  {
    // The same codes that the Chinese and Japanese editing checks below accept.
    switch (defaultEditingLanguage)
    {
      case 1028:
      case 1041:
      case 2052:
      case 3076:
      case 4100:
      case 5124:
        return true;
    }
    return false;
  }

  /**
   Gets the default editing language.
   */
  public int getDefaultEditingLanguage()
  {
    return defaultEditingLanguage;
  }

  /**
   Sets the default editing language.
   */
  public void setDefaultEditingLanguage(int value)
  {
    defaultEditingLanguage = value;
  }

  private int getLocaleId()
  {
    // A far-east or right-to-left default language falls back to 1033, the initial default.
    if (!(NodeUtils.isFarEastLocale(defaultEditingLanguage) || NodeUtils.isRtlLcid(defaultEditingLanguage)))
    {
      return defaultEditingLanguage;
    }
    return 1033;
  }

  private int getLocaleIdFarEast()
  {
    // A far-east default wins outright. Its mapped value is returned even when that is 1033, and
    // editing languages are not consulted.
    if (NodeUtils.isFarEastLocale(defaultEditingLanguage))
    {
      return getFarEastLocale();
    }

    int locale = getFarEastLocaleFromEditing();
    // 1033 here means no Chinese or Japanese editing language was found.
    if (locale != 1033)
    {
      return locale;
    }

    return getLocaleId();
  }

  private int getFarEastLocale()
  {
    if (isSimplifiedChinese(defaultEditingLanguage))
    {
      return 2052;
    }
    if (isTraditionalChinese(defaultEditingLanguage))
    {
      return 1028;
    }
    if (defaultEditingLanguage == 1041)
    {
      return 1041;
    }

    return 1033;
  }

  private int getFarEastLocaleFromEditing()
  {
    // The order sets precedence: simplified Chinese, then traditional Chinese, then Japanese.
    if (hasSimplifiedChineseEditing())
    {
      return 2052;
    }
    if (hasTraditionalChineseEditing())
    {
      return 1028;
    }
    if (hasJapaneseEditing())
    {
      return 1041;
    }

    return 1033;
  }

  private int getLocaleIdBi()
  {
    // Bidi takes precedence over Hebrew. 1037 is returned only when neither the default nor any
    // editing language is a bidi locale.
    if (isBidiLocale(defaultEditingLanguage) || hasBidiEditing())
    {
      return 1025;
    }
    else if (isHebrewLocale(defaultEditingLanguage) || hasHebrewEditing())
    {
      return 1037;
    }

    // With no bidi or Hebrew language, 1025 is still returned.
    return 1025;
  }

  private boolean hasSimplifiedChineseEditing()
  {
    if (editingLanguages.contains(2052) || editingLanguages.contains(4100))
    {
      return true;
    }

    return false;
  }

  private boolean hasTraditionalChineseEditing()
  {
    if (editingLanguages.contains(1028) || editingLanguages.contains(3076) || editingLanguages.contains(5124))
    {
      return true;
    }

    return false;
  }

  private boolean hasHebrewEditing()
  {
    return editingLanguages.contains(1037);
  }

  private boolean hasBidiEditing()
  {
    Iterator iterator = editingLanguages.iterator();
    while (iterator.hasNext())
      if (isBidiLocale(((Integer) iterator.next()).intValue()))
      {
        return true;
      }

    return false;
  }

  private boolean hasJapaneseEditing()
  {
    return editingLanguages.contains(1041);
  }

  /** Chinese as written in mainland China or Singapore. */
  private static boolean isSimplifiedChinese(int lcid)
  {
    return lcid == 2052 || lcid == 4100;
  }

  /** Chinese as written in Taiwan, Hong Kong or Macao. */
  private static boolean isTraditionalChinese(int lcid)
  {
    return lcid == 1028 || lcid == 3076 || lcid == 5124;
  }

  /** A right-to-left language other than Hebrew (Arabic, Farsi, Urdu...). */
  private static boolean isBidiLocale(int lcid)
  {
    return NodeUtils.isRtlLcid(lcid) && !isHebrewLocale(lcid);
  }

  private static boolean isHebrewLocale(int lcid)
  {
    return NodeUtils.isLanguage(lcid, 0x0D);
  }

  private ObjectSet<Integer> editingLanguages = new ObjectSet<Integer>();
  /**
   * Used until setDefaultEditingLanguage is called. That setter accepts any int without checking
   * it.
   */
  private int defaultEditingLanguage = 1033;
}
