/*
 * Gives each style in a collection a unique identifier made only of letters, digits and hyphens,
 * and also derives identifiers for the names returned by getUniqueName. All ids are assigned
 * eagerly in the constructor and drawn from one shared set of used ids, so no two ids repeat
 * across styles. Lookups later go by style index through getId and getBasedOnIds.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;
import com.drarorel.tika.asp.words.internal.ItemCollection;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class StyleIdAssigner
{
    private IdMap2<String> idByStyle;
    private IdMap2<String[]> basedOnIds;
    private ItemCollection<String> usedIds;

    /**
     * Styles are handled in collection order, so an earlier style keeps a plain id and a later
     * clash gets a numeric suffix.
     */
    StyleIdAssigner(StyleCollection styles)
    {
        int count = styles.getCount();
        this.idByStyle = new IdMap2<>(count);
        this.basedOnIds = new IdMap2<>();
        this.usedIds = new ObjectSet<String>();
        for (int i = 0; i < count; i++)
        {
            Style style = styles.get(i);

            assignStyleId(style);
        }
    }

    private void assignStyleId(Style style) {
        String id;
        if (style.getBuiltIn())
            id = ValueParser.toStyleId(ValueParser.getBuiltInName(style.getStyleIdentifier(), style.getName()));
        else
            id = style.getName();
        int index = style.getIndex();
        // The fallback prefix "a" is used only when stripping leaves nothing of the name.
        String uniqueId = allocateId("a", id);
        this.idByStyle.put(index, uniqueId);
        String basedOnName = style.getStyles().getUniqueName(style, false);
        if (StringUtil2.isNotEmpty(basedOnName)) {
            // Each comma-separated name is turned into its own reserved id, with this style's id
            // as the fallback prefix, and the array is filled from last to first.
            String[] basedOnNames = MessageFormatter.split(basedOnName, ',');

            int i = basedOnNames.length;
            while (--i >= 0) {
                basedOnNames[i] = allocateId(uniqueId, basedOnNames[i]);
            }
            this.basedOnIds.put(index, basedOnNames);
        }
    }

    private String allocateId(String prefix, String id) {
        // Strip characters not allowed in an id; fall back to the prefix when nothing remains.
        id = invalidIdChars.replace(id, "");
        if (MessageFormatter.areEqual(id, "")) {
            id = prefix;
        }
        String uniqueId = makeUniqueId(id);
        this.usedIds.add(uniqueId);
        return uniqueId;
    }

    /**
     * Trace: with "Title" and "Title0" already used, the loop tries "Title0" and then "Title1",
     * and returns "Title1"; the first suffix tried is 0, not 1.
     */
    private String makeUniqueId(String id) {
        NodeUtils.checkNotNull(id, "styleId");

        // Append an increasing counter until the id is not taken yet.
        String result = id;
        int n = 0;
        while (this.usedIds.contains(result)) {
            result = id + n;
            ++n;
        }
        return result;
    }

    final String getId(int index) {
        return this.idByStyle.get(index);
    }

    final String[] getBasedOnIds(int index) {
        return this.basedOnIds.get(index);
    }

    /**
     * Matches runs of characters other than hyphens and ASCII letters and digits; for example, "My
     * Style!" becomes "MyStyle".
     */
    private static RegexPattern invalidIdChars = new RegexPattern("[^-a-zA-Z0-9]*", 0);
}
