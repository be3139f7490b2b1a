/*
 * Restyles run attributes so that tracked revisions show up visually. applyRevisions walks five
 * revision kinds, finds each kind's author on the run, and applies that kind's color and display
 * mode to a copy of the attributes. Colors come from a static palette indexed by id, which every
 * instance shares and which the static block fills once; getCachedColor also adds literal ARGB ids
 * to it on demand. Each instance keeps its own author-to-color cache, so authors get palette slots
 * in the order this styler first meets them.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.HslColor;
import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.HashMap;

/// <summary>
/// Controls the visual appearance of revisions.
/// </summary>
final class RevisionStyler
{
    /**
     * Retrieves variable that indicates whether to display insertions.
     */
    final boolean getShowInsertions()
    {
        return showInsertions;
    }
    /**
     * Sets variable that indicates whether to display insertions.
     */
    final void setShowInsertions(boolean value)
    {
        showInsertions = value;
    }

    /**
     * Sets variable that indicates whether to display deletions.
     */
   final void setShowDeletions(boolean value)
    {
        showDeletions = value;
    }

    /**
     * Retrieves a variable that indicates whether to display move operations.
     */
    final boolean getShowMoves()
    {
        return showMoves;
    }
    /**
     * Sets a variable that indicates whether to display move operations.
     */
    final void setShowMoves(boolean value)
    {
        showMoves = value;
    }

    /**
     * Retrieves the balloon display mode.
     */
    final int getShowInBalloons()
    {
        return showInBalloons;
    }
    /**
     * Sets the balloon display mode.
     */
    final void setShowInBalloons(int value)
    {
        showInBalloons = value;
    }

    // Caches the color assigned to an author.
    private void cacheStyle(String name, Color2 color)
    {
        styleCache.put(name, color);
    }

    /// <summary>
    /// Renders revision marks and return the rendered property collection.
    /// </summary>
    ///
    /// <param name="src">The original property set</param>
    final RunAttrCollection applyRevisions(RunAttrCollection src)
    {
        // A run with no revisions is returned as src itself, with no clone.
        if (!src.hasRevisions())
        {
            return src;
        }

        // Merge all revision information and mirror it in current style.
        RunAttrCollection dst = src;
        // Index ri selects both the revisionTypes entry and the getRevisionAuthor branch, so the
        // bound 4 covers those five slots. When several kinds apply, the later kind's color
        // overwrites the earlier one, because setColor runs on each pass.
        for (int ri = 0; ri <= 4; ri++)
        {
            // The mode is the kind's subtype. 0 means the kind is not shown, so it is skipped
            // before any author lookup can grow the cache.
            int displayMode = getTypeMode(ri);
            if (displayMode == 0)
            {
                continue;
            }

            String author = getRevisionAuthor(src, ri);
            if (author == null)
            {
                continue;
            }

            // The lookup also registers an unseen author, so a palette slot is used even if the
            // type color below turns out null.
            Color2 style = lookupStyle(author);
            if (style == null)
            {
                continue;
            }
            // The kind's type is used as a palette id; id 17 maps to null there, which skips this
            // kind.
            Color2 color = getTypeColor(ri);
            if (color == null)
            {
                continue;
            }

            // Replace the by-author placeholder color by the author's color.
            if (Color2.areEqual(color, Color2.BY_AUTHOR))
            {
                color = style;
            }
            // Clone collection for the first change to it.
            if (NodeUtils.referenceEquals(dst, src))
            {
                // At most one clone is made per call. Afterwards dst no longer equals src by
                // reference, so later passes write into the same copy and src is left as it was.
                dst = (RunAttrCollection)src.deepClone();
            }

            dst.setColor(color);

            // Modes 2 to 8 add a styling on top of the color; mode 1, or any value outside that
            // range, applies the color alone.
            switch (displayMode)
            {
                case 2:
                    dst.set(60, BoolEx.TRUE);
                    dst.setBoldBi(BoolEx.TRUE);
                    break;
                case 3:
                    dst.set(70, BoolEx.TRUE);
                    dst.setItalicBi(BoolEx.TRUE);
                    break;
                case 4:
                    dst.setUnderline(1);
                    dst.setUnderlineColor(color);
                    break;
                case 5:
                    dst.setUnderline(3);
                    dst.setUnderlineColor(color);
                    break;
                // Modes 6 and 7 set key 80 and double strike-through in opposite directions, so
                // whichever of them is applied last decides both.
                case 6:
                    dst.setDoubleStrikeThrough(BoolEx.FALSE);
                    dst.set(80, BoolEx.TRUE);
                    break;
                case 7:
                    dst.set(80, BoolEx.FALSE);
                    dst.setDoubleStrikeThrough(BoolEx.TRUE);
                    break;
                case 8:
                    dst.setHidden(BoolEx.TRUE);
                    break;
            }
        }

        return dst;
    }

    private Color2 getTypeColor(int type)
    {
        return getCachedColor(revisionTypes[type].getType());
    }

    private int getTypeMode(int type)
    {
        return revisionTypes[type].getSubtype();
    }

    /**
     * Maps index 0 to 4 onto the insert, delete, move-from, move-to and attribute-collection
     * revisions and returns that revision's author. It returns null when the run lacks that
     * revision or the index is outside 0 to 4.
     */
    private static String getRevisionAuthor(RunAttrCollection pc, int revisionType)
    {
        switch (revisionType)
        {
            case 0:
                if (pc.hasInsertRevision())
                    return pc.getInsertRevision().getAuthor();
                break;
            case 1:
                if (pc.hasDeleteRevision())
                    return pc.getDeleteRevision().getAuthor();
                break;
            case 2:
                if (pc.hasMoveFromRevision())
                    return pc.getMoveFromRevision().getAuthor();
                break;
            case 3:
                if (pc.hasMoveToRevision())
                    return pc.getMoveToRevision().getAuthor();
                break;
            case 4:
                if (pc.hasAttrCollection())
                    return pc.getAttrCollection().getAuthor();
                break;
        }
        return null;
    }

    /**
     * Copies exactly five references into the existing array. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra entries are ignored.
     */
    final void setRevisionTypes(RevisionKind[] value)
    {
        for (int i = 0; i < 5; i++)
        {
            revisionTypes[i] = value[i];
        }
    }

    private Color2 lookupStyle(String author)
    {
        Color2 color = NodeUtils.getValue(styleCache, author);
        // An author counts as known only when cached with a real color. An author cached as
        // BY_AUTHOR is reassigned, which replaces its entry without growing the map.
        boolean isKnownAuthor = styleCache.containsKey(author) && !Color2.areEqual(color, Color2.BY_AUTHOR);
        if (!isKnownAuthor)
        {
            // Slots cycle by cache size: the first new author gets slot 0, the second slot 1, and
            // the ninth wraps back to slot 0, since 8 % 8 is 0.
            int paletteIndex = styleCache.size() % 8;
            color = paletteSlots[paletteIndex];
            cacheStyle(author, color);
        }

        return color;
    }

    final Color2 getBaseColor()
    {
        return baseColor;
    }	

    final void setBaseColor(Color2 value)
    {
        baseColor = value;
    }

    final Color2 getDimmedColor()
    {
        return dimmedColor;
    }

    final Color2 getAccentColor()
    {
        return accentColor;
    }

    /// <summary>
    /// Sets the accent color and derives the dimmed color from it.
    /// </summary>
    final void setAccentColor(Color2 value)
    {
        accentColor = value;
        // dimmedColor has no setter, so this call is the only thing that changes it, keeping it in
        // step with the accent.
        dimmedColor = shadeColor(accentColor);
    }

    public final float getOpacity()
    {
        return opacity;
    }

    public final void setOpacity(float value)
    {
        opacity = value;
    }

    final int getThickness()
    {
        return thickness;
    }

   final void setThickness(int value)
    {
        thickness = value;
    }

    /// <summary>
    /// Returns true if a border with the base color is to be drawn.
    /// </summary>
    final boolean hasVisibleBorder()
    {
        // With the field defaults (showDeletions false, base palette id 11, thickness 5) this is
        // true. Setting showDeletions to true or thickness to 0 makes it false.
        return !showDeletions && baseColor != null && !Color2.areEqual(baseColor, Color2.EMPTY) && thickness != 0;
    }

    /// <summary>
    /// Retrieves cached color from palette. Ids with alpha bits set are cached as literal ARGB values.
    /// </summary>
    static Color2 getCachedColor(int id)
    {
        // Any set bit in the top byte marks a literal ARGB value. It is wrapped and stored in the
        // shared palette under the id itself, so later lookups of that id hit the map. Ids with an
        // all-zero top byte, such as 11, read the preset entries.
        if ((id & 0xFF000000) != 0)
        {
        	colorPalette.set(id, new Color2(id));
        }
        return colorPalette.get(id);
    }

    static Color2 getPaletteColor(int id)
    {
        // Wraps any id onto the eight slots; for example, id 10 gives slot 2. A negative id leaves
        // a negative remainder and fails the array access.
        return paletteSlots[id % paletteSlots.length];
    }

    // Lightens the color.
    private static Color2 shadeColor(Color2 color)
    {
        HslColor hsl;
        (hsl = new HslColor(color)).setLightness(0.9200000166893005);
        return hsl.toRgb();
    }

    private boolean showInsertions;
    private boolean showDeletions;
    private boolean showMoves;
    private int showInBalloons = 0;
    /**
     * Author-to-color map for this instance. Nothing here removes entries, and its size drives the
     * slot choice in lookupStyle.
     */
    private HashMap<String, Color2> styleCache = new HashMap<String, Color2>();
    /**
     * Five kinds indexed 0 to 4, like getRevisionAuthor. Each kind's type is the palette id for
     * its color, and its subtype is its display mode.
     */
    private RevisionKind[] revisionTypes = new RevisionKind[] {
    		RevisionKind.INSERT_FROM_START,
    		RevisionKind.INSERT_FROM_END,
    		RevisionKind.DELETE_TO_END,
    		RevisionKind.DELETE_FROM_END,
    		RevisionKind.PARAGRAPH_MARK};
    private static Color2[] paletteSlots;
    private int thickness = 5;
    private Color2 baseColor = RevisionStyler.getCachedColor(11);
    private float opacity = .576f;
    /**
     * Derived from the same palette id as accentColor, so the starting pair matches what
     * setAccentColor would produce.
     */
    private Color2 dimmedColor = shadeColor(RevisionStyler.getCachedColor(11));
    private Color2 accentColor = RevisionStyler.getCachedColor(11);
    /**
     * Static initializers run in text order, so this map exists before the static block below
     * fills it.
     */
    private static IdMap2<Color2> colorPalette = new IdMap2<Color2>();
    
    static {
    	colorPalette.set(0, Color2.EMPTY);
        colorPalette.set(1, new Color2(0xFF000000));
        colorPalette.set(2, new Color2(0xFF2E97D3));
        colorPalette.set(3, new Color2(0xFF84A35B));
        colorPalette.set(4, new Color2(0xFF376E96));
        colorPalette.set(5, new Color2(0xFF881824));
        colorPalette.set(6, new Color2(0xFFE09A2B));
        colorPalette.set(7, new Color2(0xFFA0A3A9));
        colorPalette.set(8, new Color2(0xFF50565E));
        colorPalette.set(9, new Color2(0xFF2C6234));
        colorPalette.set(10, new Color2(0xFFCE338F));
        colorPalette.set(11, new Color2(0xFFB5082E));
        colorPalette.set(12, new Color2(0xFF1B9CAB));
        colorPalette.set(13, new Color2(0xFF3EAFC2));
        colorPalette.set(14, new Color2(0xFF633277));
        colorPalette.set(15, new Color2(0xFFFFFFFF));
        colorPalette.set(16, new Color2(0xFFFAD272));
        colorPalette.set(18, Color2.BY_AUTHOR);
        // Id 17 maps to null, so a revision kind with type 17 gets no color and applyRevisions
        // skips it.
        colorPalette.set(17, null);
        
        // Built after the palette is filled, because each slot is read through getCachedColor. The
        // order here fixes which color each new author receives in lookupStyle.
        paletteSlots = new Color2[] {
        		RevisionStyler.getCachedColor(11), RevisionStyler.getCachedColor(2), RevisionStyler.getCachedColor(14),
        		RevisionStyler.getCachedColor(16), RevisionStyler.getCachedColor(10), RevisionStyler.getCachedColor(13),
        		RevisionStyler.getCachedColor(6), RevisionStyler.getCachedColor(9)
        	};
    }
}
