/*
 * Keeps an ordered list of FontInfo objects with a name-to-index map, an alternate-name-to-index
 * map and a record of every name passed to addFont, plus three embedding flags. Adding a font
 * whose name is already present merges it into the existing entry instead of adding a second one.
 * addNames narrows the collection to the fonts a caller reports as used: names are resolved
 * through the primary then the alternate map, matched fonts are re-added into a freshly cleared
 * collection, and unmatched names become new fonts. copy and copySettingsOnly rebuild a new
 * collection through addFont, so every font in them is a copy.
 */
package tika.words;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import tika.words.internal.AttributeKeyMap;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ItemCollection;
import tika.words.internal.PresetTypeMap;
import tika.words.internal.StringUtil;

/**
 * Processes font information collection.
 */
public class FontInfoCollection implements Iterable<FontInfo>
{
    /**
     * Gets font count.
     */
    public int getCount()
    {
        return fonts.size();
    }

    /**
     * gets font by name.
     *
     * @param name The name of a font.
     * @return A FontInfo object.
     */
    public FontInfo get(String name)
    {
        // nameIndex returns a sentinel for unknown names, which isMissing detects; only primary
        // names are looked up, not alternate names.
        int index = nameIndex.get(name);
        if (PresetTypeMap.isMissing(index))
            return null;

        return get(index);
    }

    /**
     * gets FontInfo by index.
     *
     * @param index An integer value representing the index of a font.
     * @return A FontInfo object.
     */
    public FontInfo get(int index)
    {
        return fonts.get(index);
    }

    /**
     * Returns an iterator to iterate over the collection.
     *
     * @return An {@link Iterator} object.
     */
    @Override
    public Iterator<FontInfo> iterator()
    {
        return fonts.iterator();
    }

    /**
     * Checks whether a font exists by name.
     *
     * @param name The name of a font.
     */
    public boolean contains(String name)
    {
        return nameIndex.containsKey(name);
    }

    private boolean embedTrueTypeFonts;

    /**
     * Embeds TrueType fonts into a document.
     */
    public boolean getEmbedTrueTypeFonts()
    {
        return embedTrueTypeFonts;
    }

    /**
     * Embeds TrueType fonts into a document.
     */
    public void setEmbedTrueTypeFonts(boolean value)
    {
        embedTrueTypeFonts = value;
    }

    private boolean embedSystemFonts;

    /**
     * Embeds system fonts into a document.
     */
    public boolean getEmbedSystemFonts()
    {
        return embedSystemFonts;
    }

    /**
     * Embeds system fonts into a document.
     */
    public void setEmbedSystemFonts(boolean value)
    {
        embedSystemFonts = value;
    }

    private boolean saveSubsetFonts;

    /**
     * Gets a value indicating whether subset fonts are saved to a document or full font information.
     */
    public boolean getSaveSubsetFonts()
    {
        return saveSubsetFonts;
    }

    /**
     * Sets a value indicating whether subset fonts are saved to a document or full font information.
     */
    public void setSaveSubsetFonts(boolean value)
    {
        saveSubsetFonts = value;
    }

    /**
     * fonts holds one entry per distinct non-empty name, while nameOrder records a name on every
     * addFont call, so the two lists can differ in length and position.
     */
    private ArrayList<FontInfo> fonts;
    private ArrayList<String> nameOrder;
    private PresetTypeMap nameIndex;
    private PresetTypeMap altNameIndex;

    FontInfoCollection()
    {
        clear();
    }

    final int indexOfOrAdd(String name)
    {
        // Unknown names get a new FontInfo with that name and its new index is returned.
        int index = nameIndex.get(name);
        if (PresetTypeMap.isMissing(index))
        {
            index = addFont(new FontInfo(name));
        }

        return index;
    }

    final String getFontNameAt(int index)
    {
        // An empty collection first gets a "Times New Roman" font so there is always a name to
        // return.
        if (fonts.size() == 0)
        {
            addFont(new FontInfo("Times New Roman"));
        }

        // Out-of-range indexes fall back to the first recorded name rather than throwing.
        if (index < 0 || index >= nameOrder.size())
            index = 0;

        return nameOrder.get(index);
    }

    final int addFont(FontInfo value)
    {
        int index = 0;

        // An existing name merges the new font into the stored one and keeps its index.
        if (contains(value.getName()))
        {
            index = nameIndex.get(value.getName());
            fonts.get(index).mergeFrom(value);
        }
        else if (StringUtil.isNotEmpty(value.getName()))
        {
            // A copy is stored, so later changes to the caller's object do not reach the
            // collection.
            CollectionUtil.add(fonts, value.copy());
            index = fonts.size() - 1;
            nameIndex.set(value.getName(), index);
        }

        CollectionUtil.add(nameOrder, value.getName());

        for (String altName : value.splitAltNames())
        {
            // The first font to claim an alternate name keeps it; later fonts with the same
            // alternate name do not replace the mapping.
            if (!altNameIndex.containsKey(altName))
                altNameIndex.set(altName, index);
        }

        return index;
    }

    final void addAll(FontInfoCollection fonts)
    {
        for (FontInfo font : fonts)
            addFont(font);
    }

    final void addNames(ItemCollection<String> usedNames)
    {
        ArrayList<String> newNames = new ArrayList<String>();
        AttributeKeyMap<Integer, Integer> indexesToKeep = new AttributeKeyMap<Integer, Integer>();

        // Names must be resolved against the old maps before addIndexes clears them, and new fonts
        // are added last so they come after the kept ones.
        collectNames(usedNames, newNames, indexesToKeep);
        addIndexes(indexesToKeep);
        addNewFonts(newNames);
    }

    final FontInfoCollection copy()
    {
        FontInfoCollection copy = new FontInfoCollection();
        copy.copySettings(this);
        copy.addAll(this);
        return copy;
    }

    final FontInfoCollection copySettingsOnly()
    {
        FontInfoCollection copy = copy();
        copy.clearEmbedded();

        return copy;
    }

    final void clearEmbedded()
    {
        for (FontInfo font : this)
            font.clearEmbedded();
    }

    final boolean hasEmbeddedFont()
    {
        for (FontInfo font : this)
        {
            if (font.hasEmbeddedFont())
                return true;
        }

        return false;
    }

    private void addIndexes(AttributeKeyMap<Integer, Integer> indexesToKeep)
    {
        ArrayList<FontInfo> oldFonts = fonts;

        // clear replaces the lists and maps but not the three flags; the old list is kept aside so
        // kept fonts can be re-added from it in the order keys() returns.
        clear();
        for (int index : indexesToKeep.keys())
        {
            addFont(oldFonts.get(index));
        }
    }

    final void applySettings(DocumentSettings b)
    {
        embedTrueTypeFonts = b.embedTrueTypeFonts;
        embedSystemFonts = b.embedSystemFonts;
        saveSubsetFonts = b.saveSubsetFonts;
    }

    private void copySettings(FontInfoCollection list)
    {
        embedTrueTypeFonts = list.getEmbedTrueTypeFonts();
        embedSystemFonts = list.getEmbedSystemFonts();
        saveSubsetFonts = list.getSaveSubsetFonts();
    }

    private void clear()
    {
        fonts = new ArrayList<FontInfo>();
        nameOrder = new ArrayList<String>();
        nameIndex = new PresetTypeMap(false);
        altNameIndex = new PresetTypeMap(false);
    }

    private void collectNames(
        ItemCollection<String> usedNames,
        ArrayList<String> newNames,
        AttributeKeyMap<Integer, Integer> indexesToKeep)
    {
        ArrayList<String> sortedNames = new ArrayList<String>();

        for (String item : usedNames)
        {
            CollectionUtil.add(sortedNames, item);
        }

        // Names are sorted first, so unmatched names are added as new fonts in sorted order.
        Collections.sort(sortedNames);

        for (String name : sortedNames)
        {
            int index = nameIndex.get(name);
            // A name not found as a primary name is tried as an alternate name before it counts as
            // new.
            if (PresetTypeMap.isMissing(index))
                index = altNameIndex.get(name);

            if (PresetTypeMap.isMissing(index))
                CollectionUtil.add(newNames, name);
            else if (!indexesToKeep.containsKey(index))
                indexesToKeep.add(index, 0);
        }
    }

    private void addNewFonts(ArrayList<String> names)
    {
        for (String name : names)
        {
            addFont(new FontInfo(name));
        }
    }
}
