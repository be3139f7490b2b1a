/*
 * Keeps the fonts a document uses as a list of FontInfo entries, looked up by primary name and by
 * alternative names, along with three embedding options. Entries enter through addFont, which
 * merges into an existing entry with the same name or appends a new one; getOrAddFontIndex,
 * getFontNameAt, addFonts, copy and addFontNames all add through it. addFontNames narrows the
 * collection to the entries a set of names resolves to, then appends new entries for names that
 * resolved to nothing. The list and both lookup maps are created only in clear, which the
 * constructor calls first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

import com.drarorel.tika.asp.words.internal.ChangeMap;
import com.drarorel.tika.asp.words.internal.IdMap;
import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Collection of FontInfo objects.
 */
public class FontInfoCollection implements Iterable<FontInfo>
{
    /**
     * Entries in the order they were added; the indexes stored in both maps point into this list.
     */
    private ArrayList<FontInfo> fontInfos;
    /**
     * Receives one name for each addFont call, even when the call merges into an existing entry,
     * so it can hold more names than fontInfos holds entries; getFontNameAt reads from it.
     */
    private ArrayList<String> fontNames;
    /**
     * Maps a font's primary name to its index in fontInfos.
     */
    private IdMap fontIndexByName;
    /**
     * Maps alternative names to the index of the first entry that listed them; later entries never
     * overwrite a mapping.
     */
    private IdMap charIndexMap;
    private boolean embedTrueTypeFonts, embedSystemFonts, saveSubsetFonts;

    /**
     * Gets the number of fonts in the collection
     *
     * @return int
     */
    public int getCount()
    {
        return this.fontInfos.size();
    }

    /**
     * Get font info by font name.
     *
     * @param name String
     * @return FontInfo
     */
    public FontInfo get(String name)
    {
        // An unknown name yields null, while the int overload throws for a bad index, as
        // ArrayList.get does.
        int index = fontIndexByName.get(name);
        return IdMap.isMissing(index) ? null : this.get(index);
    }

    /**
     * Get font info by index.
     *
     * @param index int
     * @return FontInfo
     */
    public FontInfo get(int index)
    {
        return this.fontInfos.get(index);
    }

    /**
     * Iterate FontInfo objects in this collection.
     *
     * @return iterator over the font infos.
     */
    @Override
    public Iterator<FontInfo> iterator()
    {
        return this.fontInfos.iterator();
    }


    /**
     * Checks whether a font with the given name is in this collection.
     *
     * @param fontName String
     * @return boolean
     */
    public boolean contains(String fontName)
    {
        return this.fontIndexByName.containsKey(fontName);
    }

    /// <summary>
    /// A boolean value indicating whether to include full or subsetted TrueType fonts.
    /// Default value is <c>false</c>.
    /// </summary>
    public boolean getEmbedTrueTypeFonts()
    {
        return embedTrueTypeFonts;
    }

    public void setEmbedTrueTypeFonts(boolean value)
    {
        embedTrueTypeFonts = value;
    }

    /// <summary>
    /// A boolean value indicating whether to include system (OS) fonts.
    /// Default value is <c>false</c>.
    /// </summary>
    public boolean getEmbedSystemFonts()
    {
        return embedSystemFonts;
    }

    public void setEmbedSystemFonts(boolean value)
    {
        embedSystemFonts = value;
    }

    /**
     * A boolean value indicating whether to subset TrueType fonts.
     * Default value is <c>false</c>.
     *
     * @return boolean
     */
    public boolean getSaveSubsetFonts()
    {
        return saveSubsetFonts;
    }

    public void setSaveSubsetFonts(boolean value)
    {
        saveSubsetFonts = value;
    }

    FontInfoCollection()
    {
        // clear creates the list and both maps, so every other method can assume they are
        // non-null.
        clear();
    }

    final int getOrAddFontIndex(String fontName)
    {
        int index = fontIndexByName.get(fontName);
        // Returns the existing index when the name is known, otherwise the index addFont gives the
        // new entry, which is the last position in fontInfos.
        return IdMap.isMissing(index) ? addFont(new FontInfo(fontName)) : index;
    }

    final String getFontNameAt(int index)
    {
        // An empty collection gets a default entry first, so there is always a name to return.
        if (fontInfos.size() == 0)
        {
            addFont(new FontInfo("Times New Roman"));
        }
        // An out-of-range index falls back to the first name; with two names, index 5 or -1
        // returns fontNames.get(0).
        if (index < 0 || index >= fontNames.size())
        {
            index = 0;
        }
        return fontNames.get(index);
    }

    final int addFont(FontInfo fontInfo)
    {
        int index = 0;
        // A known name is merged into the existing entry instead of being added a second time, and
        // that entry's index is returned.
        if (contains(fontInfo.getName()))
        {
            index = fontIndexByName.get(fontInfo.getName());
            fontInfos.get(index).mergeFrom(fontInfo);
        }
        else if (StringUtil2.isNotEmpty(fontInfo.getName()))
        {
            // A new entry stores the result of deepClone at the end of the list and maps its name
            // to that last index; an empty name that is not already present is stored in neither
            // the list nor the name map and leaves index at 0.
            NodeUtils.add(fontInfos, fontInfo.deepClone());
            index = this.fontInfos.size() - 1;
            fontIndexByName.set(fontInfo.getName(), index);
        }

        NodeUtils.add(fontNames, fontInfo.getName());
        // Each alternative name is mapped only if no earlier font claimed it, so a lookup by
        // alternative name finds the first font that listed it.
        for (String charName : fontInfo.getAltNameList())
        {
            if (!charIndexMap.containsKey(charName))
            {
                charIndexMap.set(charName, index);
            }
        }
        return index;
    }

    final void addFonts(FontInfoCollection fontInfoCollection)
    {
        for (FontInfo fontInfo : fontInfoCollection)
        {
            // Adding through addFont merges fonts already present instead of duplicating them.
            addFont(fontInfo);
        }
    }

    final void addFontNames(ItemCollection<String> names)
    {
        ArrayList<String> unresolvedNames = new ArrayList<String>();
        ChangeMap<Integer, Integer> actions = new ChangeMap<Integer, Integer>();
        // Names must be resolved before rebuildFromIndexes, because the collected indexes refer to
        // the current list, which the rebuild discards.
        collectUnresolved(names, unresolvedNames, actions);
        rebuildFromIndexes(actions);
        // Unresolved names are added after the rebuild, so their entries land after the kept
        // fonts.
        addFontsByName(unresolvedNames);
    }

    final FontInfoCollection copy()
    {
        FontInfoCollection copy = new FontInfoCollection();
        // Options are copied separately because addFonts carries only the font entries.
        copy.copyOptions(this);
        copy.addFonts(this);
        return copy;
    }

    final FontInfoCollection copyNormalized()
    {
        FontInfoCollection result = copy();
        // normalizeAll runs on the copy, so embedded fonts are cleared from the entries the copy
        // holds.
        result.normalizeAll();
        return result;
    }

    final void normalizeAll()
    {
        for (FontInfo fontInfo : this)
        {
            fontInfo.clearEmbeddedFonts();
        }
    }

    final boolean needsSubset()
    {
        // Returns true at the first entry with embedded fonts; an empty collection returns false.
        for (FontInfo fontInfo : this)
        {
            if (fontInfo.hasEmbeddedFonts())
            {
                return true;
            }
        }
        return false;
    }

    private void rebuildFromIndexes(ChangeMap<Integer, Integer> actions)
    {
        // The old list must be held before clear, which replaces fontInfos and both maps with
        // empty ones.
        ArrayList<FontInfo> oldFontInfos = this.fontInfos;
        clear();
        for (int index : actions.getKeyList())
        {
            // Each kept font is re-added through addFont, so its index becomes its position in the
            // new list, and its names and alternative names are mapped again.
            addFont(oldFontInfos.get(index));
        }
    }

    final void applyOptions(DocumentSettings fontOptions)
    {
        // Reads the three flags straight from the DocumentSettings fields and overwrites any
        // values set through the setters.
        this.embedTrueTypeFonts = fontOptions.embedTrueTypeFonts;
        this.embedSystemFonts = fontOptions.embedSystemFonts;
        this.saveSubsetFonts = fontOptions.saveSubsetFonts;
    }

    private void copyOptions(FontInfoCollection other)
    {
        embedTrueTypeFonts = other.getEmbedTrueTypeFonts();
        embedSystemFonts = other.getEmbedSystemFonts();
        saveSubsetFonts = other.getSaveSubsetFonts();
    }

    private void clear()
    {
        this.fontInfos = new ArrayList<FontInfo>();
        this.fontNames = new ArrayList<String>();
        this.fontIndexByName = new IdMap(false);
        this.charIndexMap = new IdMap(false);
    }

    private void collectUnresolved(ItemCollection<String> names, ArrayList<String> unresolved,
                                   ChangeMap<Integer, Integer> actions)
    {
        ArrayList<String> sortedNames = new ArrayList<String>();
        for (String fontName : names)
        {
            NodeUtils.add(sortedNames, fontName);
        }

        // Sorting fixes the order in which names are resolved, and that decides the order in which
        // unresolved names are later added.
        Collections.sort(sortedNames);
        for (String fontName : sortedNames)
        {
            int index = fontIndexByName.get(fontName);
            if (IdMap.isMissing(index))
            {
                // A name that is not a primary name can still resolve through an alternative name.
                index = charIndexMap.get(fontName);
            }
            if (!IdMap.isMissing(index))
            {
                // Several names that resolve to the same entry record it only once; for example,
                // Arial and one of Arial's alternative names both yield a single key.
                if (!actions.containsKey(index))
                {
                    actions.put(index, 0);
                }
            }
            else
            {
                // Names matching nothing are collected here; given Foo and Arial where only Arial
                // is known, Foo lands here and Arial's index goes into actions.
                NodeUtils.add(unresolved, fontName);
            }
        }
    }

    private void addFontsByName(ArrayList<String> names)
    {
        for (String name : names)
        {
            // Each name becomes a fresh FontInfo that carries only that name.
            addFont(new FontInfo(name));
        }
    }
}
