/*
 * Keeps a font's code point to glyph mapping and answers whether a character can be drawn and with
 * which glyph. The constructor seeds the glyph table with the notdef entry, and put fills both
 * tables. setLookupRules installs fallbacks, which the private lookup tries rule by rule after the
 * direct mapping misses. getGlyph never returns null because it falls back to notdef, while find
 * and containsChar report a miss. The symbol and East Asian tests read only the direct map.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * The character map of one font: code point -> {@link GlyphEntry} (glyph index and advance width),
 * as read from the font's 'cmap' and 'hmtx' tables, plus the glyph entries by glyph index and the
 * '.notdef' entry (glyph 0).
 * <p>
 * A code point the font does not map directly may still be drawn through the lookup rules
 * ({@link IndexCollector} remappings such as the symbol-font 0xF000 range or the Unicode spaces),
 * which FontSubsetter installs with {@link #setLookupRules(ArrayList)}.
 */
public final class EmbeddingFlags
{
    /**
     * @param notdefEntry the entry of glyph 0, given for every code point the font cannot draw
     */
    public EmbeddingFlags(GlyphEntry notdefEntry)
    {
        this.notdefEntry = notdefEntry;
        // Glyph 0 is in the glyph table from the start, so a later put that maps a code point to
        // glyph 0 keeps this entry there.
        this.glyphEntries.set(notdefEntry.getGlyphIndex(), notdefEntry);
    }

    /**
     * Maps a code point to its glyph entry; the entry is also recorded under its glyph index.
     */
    public void put(int codePoint, GlyphEntry entry)
    {
        codeToGlyph.set(codePoint, entry);
        // The first entry recorded for a glyph index wins in the glyph table, while the code point
        // map is overwritten when the same code point is put again.
        if (!glyphEntries.containsKey(entry.getGlyphIndex()))
            glyphEntries.set(entry.getGlyphIndex(), entry);
    }

    /** The remapping rules tried, in order, for a code point the font does not map itself. */
    public void setLookupRules(ArrayList<IndexCollector> rules)
    {
        // A null list becomes an empty one, so lookup loops without a null check and then finds
        // only direct mappings.
        this.lookupRules = rules == null ? new ArrayList<IndexCollector>() : rules;
    }

    /** The entry of glyph 0 ('.notdef'). */
    public GlyphEntry getNotdefEntry()
    {
        return notdefEntry;
    }

    /** The glyph entries by glyph index. */
    public SparseList<GlyphEntry> getGlyphEntries()
    {
        return glyphEntries;
    }

    /** The code points the font maps itself, with their entries, in the order they were added. */
    public IdMap2<GlyphEntry> getCodeToGlyphMap()
    {
        return codeToGlyph;
    }

    /** The entry the font maps to the code point itself, or null. No lookup rule is tried. */
    public GlyphEntry find(int codePoint)
    {
        return codeToGlyph.get(codePoint);
    }

    /**
     * True when the font can draw the code point.
     *
     * @param directOnly true to count only the font's own mapping, false to try the lookup rules too
     */
    public boolean containsChar(int codePoint, boolean directOnly)
    {
        return lookup(codePoint, directOnly) != null;
    }

    /** The opposite of {@link #containsChar(int, boolean)}. */
    public boolean isUnmapped(int codePoint, boolean directOnly)
    {
        return !containsChar(codePoint, directOnly);
    }

    /**
     * The entry that draws the code point: the font's own, else the first one a lookup rule
     * gives, else the '.notdef' entry.
     */
    public GlyphEntry getGlyph(int codePoint)
    {
        GlyphEntry entry = lookup(codePoint, false);
        return entry != null ? entry : notdefEntry;
    }

    /**
     * True when the map looks like a symbol font's: its characters stand in the private use range
     * 0xF020-0xF0FF (the Windows symbol 'cmap' encoding) and basic Latin letters are not mapped.
     */
    public boolean isSymbolEncoded()
    {
        for (int c = 'A'; c <= 'Z'; c++)
        {
            // c + 32 is the lower-case letter, so any mapped ASCII letter rules out a symbol font
            // before the private range is scanned.
            if (codeToGlyph.containsKey(c) || codeToGlyph.containsKey(c + 32))
                return false;
        }
        // For example, a map holding only 0xF041 is symbol encoded, while one holding 0xF041 and
        // 'a' is not.
        for (int c = 0xF020; c <= 0xF0FF; c++)
        {
            if (codeToGlyph.containsKey(c))
                return true;
        }
        return false;
    }

    /**
     * True when the font maps characters of the CJK scripts: the ideographic full stop, Hiragana,
     * Katakana, Hangul syllables or CJK unified ideographs.
     */
    public boolean hasEastAsianChars()
    {
        return codeToGlyph.containsKey(0x3002) || codeToGlyph.containsKey(0x3042) || codeToGlyph.containsKey(0x30A2)
                || codeToGlyph.containsKey(0xAC00) || codeToGlyph.containsKey(0x4E00);
    }

    private GlyphEntry lookup(int codePoint, boolean directOnly)
    {
        GlyphEntry entry = codeToGlyph.get(codePoint);
        // With directOnly set, a miss stays a miss and no rule is asked.
        if (entry != null || directOnly)
            return entry;
        for (IndexCollector rule : lookupRules)
        {
            // Each rule gets a fresh list, so one rule's candidates never mix with another's. A
            // rule may add none, one or several code points, and the first of them that the font
            // maps is used.
            IntList2 mapped = new IntList2();
            rule.addIfValid(codePoint, mapped);
            for (int i = 0; i < mapped.getCount(); i++)
            {
                entry = codeToGlyph.get(mapped.get(i));
                if (entry != null)
                    return entry;
            }
        }
        // Null means neither the font nor any rule reaches a glyph; getGlyph turns this into the
        // notdef entry.
        return null;
    }

    /**
     * How the font may be embedded: an OS/2 fsType permission level of {@link HintingPolicy}
     * (0 installable, 2 restricted, 4 preview and print, 8 editable).
     */
    public int getEmbeddingPermission()
    {
        return embeddingPermission;
    }

    void setEmbeddingPermission(int embeddingPermission)
    {
        this.embeddingPermission = embeddingPermission;
    }

    /** Restricted until FontSubsetter records the font's own permission. */
    private int embeddingPermission = HintingPolicy.RESTRICTED;
    private final GlyphEntry notdefEntry;
    private final IdMap2<GlyphEntry> codeToGlyph = new IdMap2<GlyphEntry>();
    private final SparseList<GlyphEntry> glyphEntries = new SparseList<GlyphEntry>();
    private ArrayList<IndexCollector> lookupRules = new ArrayList<IndexCollector>();
}
