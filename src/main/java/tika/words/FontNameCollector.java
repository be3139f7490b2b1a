/*
 * Walks a document's styles to gather every font name they use and to update each property
 * collection against the document theme. collect stores the theme and target collection, then lets
 * the document drive visitTable for each collection. After the walk it adds the theme's fonts and
 * the default font, and it registers mappings from keys 270, 235 and 240 to key 230.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ItemCollection;
import tika.words.internal.StringUtil;

final class FontNameCollector
  extends StyleVisitorBase
{
  private Theme theme;
  private ItemCollection<String> fontNames;

  final void collect(DocumentBase doc, ItemCollection<String> fontNames)
    throws Exception
  {
    this.theme = doc.getThemeData();
    this.fontNames = fontNames;

    // Visiting must finish before collectFontNames, which assumes the styles have already been
    // scanned.
    doc.accept(this);

    // With a null collection only the theme update in visitTable runs, and no names or mappings
    // are added.
    if (this.fontNames != null)
      collectFontNames();
  }

  @Override
  protected final void visitTable(PropertyCollection2 props)
  {
    if (props == null) {
      return;
    }
    if (this.fontNames != null) {
      collectStyleFonts(props);

      // The base style's fonts are collected as well.
      if (props.hasBaseStyle()) {
        collectStyleFonts((PropertyCollection2)props.getBaseStyle().getStyle());
      }
    }

    // Runs even when no names are being collected.
    PropertyUpdater.update(props, this.theme);
  }

  private void collectFontNames()
  {
    if (this.theme != null) {
      for (int id : PropertyCollection2.PROP_B) {
        String fontName = this.theme.getFontName(id);
        if (StringUtil.hasChars(fontName)) {
          this.fontNames.add(fontName);
        }
      }
    }
    this.fontNames.add(PropertyCollection2.getDefaultFontName());

    CollectionUtil.addMapping(PropertyCollection2.getPropertyKey(270), PropertyCollection2.getPropertyKey(230));
    CollectionUtil.addMapping(PropertyCollection2.getPropertyKey(235), PropertyCollection2.getPropertyKey(230));
    CollectionUtil.addMapping(PropertyCollection2.getPropertyKey(240), PropertyCollection2.getPropertyKey(230));
  }

  private void collectStyleFonts(PropertyCollection2 props)
  {
    // Only keys in PROP_A are checked; null values are skipped, and theme-bound values are
    // resolved to concrete names.
    for (int key : PropertyCollection2.PROP_A) {
      PropertyKeys value = (PropertyKeys)props.getProperty(key);
      if (value != null) {
        String name = PropertyKeys.resolveName(value, this.theme);
        this.fontNames.add(name);
      }
    }
  }
}
