/*
 * Keeps the styles of an ODF document in three indexed collections: common holds every added
 * style, while master and automatic hold only the styles added with updateMaster, split by
 * altStyles. Each lookup method searches these collections in its own fixed order and returns the
 * first hit, or null. Inside a collection, StyleCollection keeps insertion order in a list and
 * keeps two first-wins indexes, one by name and one by name plus family. The registry also carries
 * a default style, an id counter and a separate Style list that the collections never touch.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;
import java.util.Iterator;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.MessageFormatter;

/**
 * Every added style goes into the common collection. With updateMaster set, it also goes into the
 * automatic collection (altStyles) or the master collection.
 */
final class OdfStyleRegistry {
    /**
     * Only the three collections are emptied; defaultStyle and styleList keep their contents.
     */
    final void clear()
    {
        masterStyles.clear();
        automaticStyles.clear();
        commonStyles.clear();
    }

    final void add(OdfNamedStyle style, boolean altStyles, boolean updateMaster)
    {
        // For example, add(s, true, true) puts s in automatic and common, add(s, false, true) puts
        // it in master and common, and add(s, x, false) puts it in common only.
        if (updateMaster)
        {
            if (altStyles)
                automaticStyles.add(style);
            else
                masterStyles.add(style);
        }
        commonStyles.add(style);
    }

    /**
     * With tryMaster false, only the common collection is searched. Otherwise the automatic
     * collection is tried first, and only when useAlt is set, then the master collection.
     */
    final OdfNamedStyle find(String name, String family, boolean useAlt, boolean tryMaster)
    {
        if (tryMaster == false)
            return findInCollection(commonStyles, name, family);

        OdfNamedStyle result;

        // With useAlt false the automatic collection is skipped entirely and only master is
        // searched.
        if (useAlt && (result = findInCollection(automaticStyles, name, family)) != null)
            return result;

        return findInCollection(masterStyles, name, family);
    }

    /**
     * Falls back to the common collection, which is the only place styles added without
     * updateMaster appear.
     */
    final OdfNamedStyle findOrDefault(String name, String family, boolean useMaster)
    {
        OdfNamedStyle result;

        // useMaster is passed on as useAlt, so true searches automatic, then master, then common,
        // and false searches master, then common.
        if ((result = find(name, family, useMaster, true)) == null)
            result = findInCollection(commonStyles, name, family);

        return result;
    }

    /**
     * A null name means the family's default style, which is the first style of that family
     * without a name. Named lookups try common, then master, then automatic.
     */
    final OdfNamedStyle lookup(String name, String family)
    {
        // For example, lookup(null, "paragraph") returns the first unnamed paragraph style in
        // common; styles held only in master or automatic are never returned as the default.
        if (name == null)
            return findByFamily(commonStyles, family);

        OdfNamedStyle result;

        if ((result = findInCollection(commonStyles, name, family)) == null)
            result = findInCollection(masterStyles, name, family);

        if (result == null)
            result = findInCollection(automaticStyles, name, family);

        return result;
    }

    private static OdfNamedStyle findByFamily(StyleCollection styles, String family)
    {
        for (OdfNamedStyle style : styles)
        {
            FamilyStyle familyStyle;
            // The first style in insertion order wins if it is a FamilyStyle of the given family
            // and isNotEmpty is false for its name.
            if ((familyStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, FamilyStyle.class)) != null &&
                MessageFormatter.areEqual(com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, FamilyStyle.class).getFamily(), family) &&
                !com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, FamilyStyle.class).getName()))
                return style;
        }

        return null;
    }

    /**
     * A null name never matches. A null family matches any family by name.
     */
    private static OdfNamedStyle findInCollection(StyleCollection styles, String name, String family)
    {
        if (name == null)
            return null;

        // This uses the name index, so with a null family the result is the first style added
        // under that name, whatever its family.
        if (family == null)
            return styles.getByName(name);

        return styles.getByNameAndFamily(name, family);
    }

    /**
     * Indexes run from 0 to the matching count minus one; the backing ArrayList throws
     * IndexOutOfBoundsException outside that range.
     */
    final OdfNamedStyle getCommonAt(int index) { return commonStyles.getAt(index); }
    final OdfNamedStyle getMasterAt(int index) { return masterStyles.getAt(index); }
    final OdfNamedStyle getAutomaticAt(int index) { return automaticStyles.getAt(index); }

    final int getCommonCount() { return commonStyles.getCount(); }
    final int getAutomaticCount() { return automaticStyles.getCount(); }
    final int getMasterCount() { return masterStyles.getCount(); }

    private StyleCollection masterStyles = new StyleCollection();
    private StyleCollection automaticStyles = new StyleCollection();
    private StyleCollection commonStyles = new StyleCollection();

    final OdfNamedStyle getDefaultStyle()
    {
        return defaultStyle;
    }
    final void setDefaultStyle(OdfNamedStyle value)
    {
        defaultStyle = value;
    }

    /**
     * Read and written only through its accessors; clear() leaves it in place.
     */
    private OdfNamedStyle defaultStyle = null;

    /**
     * Hands out ids for styles the writer names by number (dash styles). Each call uses up one id;
     * clear() does not reset the counter.
     */
    final int nextId()
    {
        // Post-increment returns the current value, so the first call gives 0 and the next gives
        // 1; after Integer.MAX_VALUE the counter wraps to a negative value.
        return idCounter++;
    }

    private int idCounter;

    /**
     * add() does not touch this list; it is independent of the collections.
     */
    private ArrayList<Style> styleList = new ArrayList<Style>();
    final ArrayList<Style> getStyleList() { return styleList; }

    /**
     * The list gives order, iteration and positional access, and the two maps give lookup. add
     * fills all three and clear empties all three together, which keeps them in step.
     */
    final static class StyleCollection implements Iterable<OdfNamedStyle> {
        private StyleCollection()
        {
            styles = new ArrayList<OdfNamedStyle>();
            styleByName = new EndMarkerMap<OdfNamedStyle>();
            styleByNameAndFamily = new EndMarkerMap<OdfNamedStyle>();
        }

        /**
         * Each index keeps the first style registered under a key, so later duplicates are
         * reachable only through iteration or getAt. Styles with a null name are never put in the
         * name index.
         */
        final void add(OdfNamedStyle style)
        {
            com.drarorel.tika.asp.words.internal.NodeUtils.add(styles, style);

            if (style.getName() != null && !styleByName.containsKey(style.getName()))
                styleByName.put(style.getName(), style);

            FamilyStyle familyStyle;
            if ((familyStyle = com.drarorel.tika.asp.words.internal.NodeUtils.castOrNull(style, FamilyStyle.class)) != null)
            {
                // For example, name "Heading" with family "paragraph" is indexed under
                // "Heading\0paragraph", so the same name in another family gets its own entry.
                String fullName = buildKey(style.getName(), familyStyle.getFamily());
                if (!styleByNameAndFamily.containsKey(fullName))
                    styleByNameAndFamily.put(fullName, style);
            }
        }

        final OdfNamedStyle getByName(String name)
        {
            // A null name returns early, so it is never passed to the map.
            if (name == null)
                return null;

            return styleByName.get(name);
        }

        /**
         * Looks up a style by name and family. The key string is generated by splicing name and family together.
         */
        final FamilyStyle getByNameAndFamily(String name, String family)
        {
            // Only FamilyStyle instances are put into this index, so the cast holds.
            return (FamilyStyle) styleByNameAndFamily.get(buildKey(name, family));
        }

        final OdfNamedStyle getAt(int index) { return styles.get(index); }
        final int getCount() { return styles.size(); }

        final void clear()
        {
            styles.clear();
            styleByName.clear();
            styleByNameAndFamily.clear();
        }

        @Override
        public final Iterator<OdfNamedStyle> iterator()
        {
            return styles.iterator();
        }

        /**
         * The '\0' separator keeps pairs apart. For example, ("ab", "c") gives "ab\0c", while
         * ("a", "bc") gives "a\0bc".
         */
        private static String buildKey(String name, String family)
        {
            return name + '\0' + family;
        }

        private ArrayList<OdfNamedStyle> styles;
        private EndMarkerMap<OdfNamedStyle> styleByName;
        private EndMarkerMap<OdfNamedStyle> styleByNameAndFamily;
    }
}
