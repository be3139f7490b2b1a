package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class StyleRegistry3
{
    StyleRegistry3(Style2... input) { this.styles = new EndMarkerMap<Style2>(); for (Style2 s : input) add(s); }

    /**
     * Keyed by the name as normalized in Style2.
     */
    final void add(Style2 s) { this.styles.put(s.getName(), s); }

    final Style2 findByName(String name) { return this.styles.get(name); }

    @Override
    public final String toString()
    {
        // Entries are joined by "; "; an empty registry gives an empty string.
        StringBuilder sb = new StringBuilder();

        for (Style2 s : this.styles.values())
        {
            if (sb.length() > 0)
                NodeUtils.appendString(sb, "; ");

            NodeUtils.appendObject(sb, s);
        }
        return sb.toString();
    }

    private EndMarkerMap<Style2> styles;
}
