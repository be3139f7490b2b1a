/*
 * Turns a run's revision marks into visible formatting. applyRevisionStyles goes through five
 * revision indexes (insert, delete, move-from, move-to and attribute collection), reads the author
 * for each one, and styles a copy of the run properties. Each copy gets a per-author palette color
 * plus an effect chosen by the level configured for that index. All colors come from a static
 * table filled in the static initializer. That table must be ready before the palette and the
 * instance fields that call colorOf. An author keeps the color assigned on first sight for as long
 * as the styler lives.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.HslColor;
import java.util.HashMap;

final class RevisionStyler {

    private boolean showInsertions;
    /**
     * No getter exists here; this flag only affects hasVisibleBackground.
     */
    private boolean showDeletions;
    private boolean showMoves;

    final boolean isShowInsertions() {
        return showInsertions;
    }

    final void setShowInsertions(boolean value) {
        showInsertions = value;
    }

    final void setShowDeletions(boolean value) {
        showDeletions = value;
    }

    final boolean isShowMoves() {
        return showMoves;
    }

    final void setShowMoves(boolean value) {
        showMoves = value;
    }

    private int showInBalloons = 0;

    final int getShowInBalloons() {
        return showInBalloons;
    }

    final void setShowInBalloons(int value) {
        showInBalloons = value;
    }

    /**
     * Maps each author to their assigned color. Nothing in this class removes entries, so which
     * color an author gets depends on the order in which runs are styled.
     */
    private HashMap<String, ColorValue> colorsByAuthor = new HashMap<>();

    private void putColor(String author, ColorValue color) {
        colorsByAuthor.put(author, color);
    }

    /**
     * Returns props itself when no index applies. Otherwise it returns a deep clone made at the
     * first index that applies, so the caller's object is not modified. For example, a run with an
     * insert revision, where index 0 has level 4, gets the author color and a single underline in
     * that same color.
     */
    final RunProperties2 applyRevisionStyles(RunProperties2 props) {

        // Without revisions there is nothing to mark.
        if (!props.hasRevisions())
            return props;

        RunProperties2 dup = props;

        // The indexes 0 to 4 must line up with both the cases in getAuthor2 and the kinds array.
        // When several indexes apply, later ones overwrite the color set by earlier ones on the
        // same clone.
        for (int i = 0; i <= 4; i++) {
            int type = typeOfKind(i);
            if (type == 0)
                continue;

            String author = getAuthor2(props, i);
            if (author == null)
                continue;

            ColorValue authorColor = lookupColor(author);
            if (authorColor == null)
                continue;

            ColorValue color = colorForKind(i);
            if (color == null)
                continue;

            // A kind color of TRANSPARENT (table index 18) means the author's palette color is
            // used. A null color (index 17) was already skipped above.
            if (ColorValue.areEqual(color, ColorValue.TRANSPARENT))
                color = authorColor;

            // The clone is made lazily and only once, so runs that end up unstyled keep sharing
            // the original instance.
            if (CollectionUtil.referenceEquals(dup, props))
                dup = (RunProperties2) props.deepClone();

            dup.setColor(color);

            switch (type) {
            case 2:
                dup.setBoolAttr(60, BoolEx.TRUE);
                dup.setBoldBi(BoolEx.TRUE);
                break;

            case 3:
                dup.setBoolAttr(70, BoolEx.TRUE);
                dup.setItalicBi(BoolEx.TRUE);
                break;

            case 4:
                dup.setUnderline(1);
                dup.setUnderlineColor(color);
                break;

            case 5:
                dup.setUnderline(3);
                dup.setUnderlineColor(color);
                break;

            // Levels 6 and 7 each clear the other's flag, so the last one applied wins and both
            // are never left set.
            case 6:
                dup.setDoubleStrike(BoolEx.FALSE);
                dup.setBoolAttr(80, BoolEx.TRUE);
                break;

            case 7:
                dup.setBoolAttr(80, BoolEx.FALSE);
                dup.setDoubleStrike(BoolEx.TRUE);
                break;

            case 8:
                dup.setHidden(BoolEx.TRUE);
                break;
            }
        }

        return dup;
    }

    private ColorValue colorForKind(int kindNo) {
        return colorOf(kinds[kindNo].getKind());
    }

    private int typeOfKind(int kindNo) {
        return kinds[kindNo].getLevel();
    }

    /**
     * Index 4 reads the author from the run's attribute collection. Any index outside 0 to 4
     * yields null, which the caller treats as not applicable.
     */
    private static String getAuthor2(RunProperties2 props, int revKindNo) {
        switch (revKindNo) {
        case 0:
            return props.hasInsertRevision()
                    ? props.getInsertRevision().getAuthor()
                    : null;
        case 1:
            return props.hasDeleteRevision()
                    ? props.getDeleteRevision().getAuthor()
                    : null;
        case 2:
            return props.hasMoveFromRevision()
                    ? props.getMoveFromRevision().getAuthor()
                    : null;
        case 3:
            return props.hasMoveToRevision()
                    ? props.getMoveToRevision().getAuthor()
                    : null;
        case 4:
            return props.hasAttributes()
                    ? props.getAttrCollection().getAuthor()
                    : null;
        default:
            return null;
        }
    }

    /**
     * Holds one pair per revision index. getKind picks the color through colorOf, and getLevel
     * picks the effect in applyRevisionStyles, where level 0 disables that index.
     */
    private IntPair[] kinds = new IntPair[]{IntPair.KIND18_LEVEL4,
                                            IntPair.KIND18_LEVEL6,
                                            IntPair.KIND18_LEVEL7,
                                            IntPair.KIND18_LEVEL5,
                                            IntPair.KIND17_LEVEL0
    };

    /**
     * Copies the first five entries into the existing array instead of keeping value, so later
     * changes to the caller's array have no effect. value needs at least five elements.
     */
    final void setKinds(IntPair[] value) {
        for (int i = 0; i < 5; i++) {
            kinds[i] = value[i];
        }
    }

    // Authors get palette colors in the order in which they are first seen.
    private ColorValue lookupColor(String author) {
        ColorValue color = CollectionUtil.getOrNull(colorsByAuthor, author);
        // An author mapped to TRANSPARENT counts as unassigned and gets a fresh palette color.
        boolean existing = colorsByAuthor.containsKey(author)
                && !ColorValue.areEqual(color, ColorValue.TRANSPARENT);
        if (!existing) {
            // The palette has eight colors, so the ninth new author (map size 8) wraps to
            // palette[0] and shares the first author's color.
            int colorNo = colorsByAuthor.size() % 8;
            color = palette[colorNo];
            putColor(author, color);
        }

        return color;
    }

    static ColorValue paletteColor(int colorNo) {
        // Wraps a non-negative index onto the palette; for example, 10 gives palette[2].
        return palette[colorNo % palette.length];
    }

    private static ColorValue[] palette;

    private ColorValue background = colorOf(11);

    final ColorValue getBackground() {
        return background;
    }

    final void setBackground(ColorValue value) {
        background = value;
    }

    private int lineWidth = 5;

    private float opacity = 0.576F;

    /**
     * Stays a pale tint of textColor: setTextColor recomputes it and there is no separate setter.
     */
    private ColorValue highlightColor = shade(colorOf(11));

    final ColorValue getHighlightColor() {
        return highlightColor;
    }

    private ColorValue textColor = colorOf(11);

    final ColorValue getTextColor() {
        return textColor;
    }

    final void setTextColor(ColorValue value) {
        textColor = value;
        highlightColor = shade(textColor);
    }

    public final float getOpacity() {
        return opacity;
    }

    public final void setOpacity(float value) {
        opacity = value;
    }

    final int getLineWidth() {
        return lineWidth;
    }

    final void setLineWidth(int value) {
        lineWidth = value;
    }

    final boolean hasVisibleBackground() {
        return !showDeletions && background != null
                && !ColorValue.areEqual(background, ColorValue.BLACK_KEY)
                && lineWidth != 0;
    }

    private static FloatArrayMap<ColorValue> colorCache;

    static ColorValue colorOf(int index) {
        // An index with any of the top eight bits set is a packed color value. It is rebuilt and
        // stored under that index on each call, then read back. Smaller indexes read the
        // predefined entries from the static initializer.
        if ((index & 0xFF000000L) != 0) {
            colorCache.set(index, new ColorValue(index));
        }

        return colorCache.get(index);
    }

    static {
        // colorCache must be filled before palette is built, because the palette entries are read
        // through colorOf.
        colorCache = new FloatArrayMap<>();
        colorCache.set(0, ColorValue.BLACK_KEY);
        colorCache.set(1, new ColorValue(-16777216));
        colorCache.set(2, new ColorValue(-13723693));
        colorCache.set(3, new ColorValue(-8084645));
        colorCache.set(4, new ColorValue(-13144426));
        colorCache.set(5, new ColorValue(-7858140));
        colorCache.set(6, new ColorValue(-2057685));
        colorCache.set(7, new ColorValue(-6249559));
        colorCache.set(8, new ColorValue(-11512226));
        colorCache.set(9, new ColorValue(-13868492));
        colorCache.set(10, new ColorValue(-3263601));
        colorCache.set(11, new ColorValue(-4913106));
        colorCache.set(12, new ColorValue(-14967637));
        colorCache.set(13, new ColorValue(-12668990));
        colorCache.set(14, new ColorValue(-10276233));
        colorCache.set(15, new ColorValue(-1));
        colorCache.set(16, new ColorValue(-339342));
        // Entries 18 and 17 are the special kind colors: TRANSPARENT means use the author color,
        // and null means skip that revision index.
        colorCache.set(18, ColorValue.TRANSPARENT);
        colorCache.set(17, null);

        // lookupColor's modulo 8 relies on this array having exactly eight entries.
        palette = new ColorValue[]{colorOf(11), // 0
                                   colorOf(2),  // 1
                                   colorOf(14), // 2
                                   colorOf(16), // 3
                                   colorOf(10), // 4
                                   colorOf(13), // 5
                                   colorOf(6),  // 6
                                   colorOf(9),  // 7
        };
    }

    private static ColorValue shade(ColorValue original) {
        HslColor hsl = new HslColor(original);
        // Only the lightness is replaced, so the hue is kept and the result is a light tint of the
        // original.
        hsl.setLightness(0.92F);
        return hsl.toRgb();
    }
}
