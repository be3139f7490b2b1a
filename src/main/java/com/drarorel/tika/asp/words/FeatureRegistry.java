/*
 * Collects VersionedFeature objects in an EndMarkerMap keyed by their names, so findByName is a
 * single map lookup; the constructor simply adds each given feature in turn.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.EndMarkerMap;
import com.drarorel.tika.asp.words.internal.NodeUtils;

final class FeatureRegistry
{
    FeatureRegistry(VersionedFeature... input) { this.styles = new EndMarkerMap<VersionedFeature>(); for (VersionedFeature s : input) add(s); }

    /**
     * Keyed by the name as normalized in VersionedFeature.
     */
    final void add(VersionedFeature s) { this.styles.put(s.getName(), s); }

    final VersionedFeature findByName(String name) { return this.styles.get(name); }

    @Override
    public final String toString()
    {
        // Entries are joined by "; "; an empty registry gives an empty string.
        StringBuilder sb = new StringBuilder();

        // Entries appear in the order the map yields its values, each written by
        // NodeUtils.appendObject.
        for (VersionedFeature s : this.styles.values())
        {
            if (sb.length() > 0)
                NodeUtils.appendString(sb, "; ");

            NodeUtils.appendObject(sb, s);
        }
        return sb.toString();
    }

    private EndMarkerMap<VersionedFeature> styles;
}
