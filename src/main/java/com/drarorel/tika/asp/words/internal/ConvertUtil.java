/*
 * Walks every relationship collection of a package, the root's first and then each part's. It
 * removes the entries whose internal target part cannot be found, and optionally all external ones
 * as well.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Clean-up of a package built in memory before it is written.
 */
public final class ConvertUtil
{
    private ConvertUtil()
    {
    }

    /**
     * Drops the relationships that lead nowhere: an internal relationship whose target part is
     * not in the package, of the package itself or of any of its parts. With removeExternal,
     * relationships to external targets are dropped as well.
     */
    public static void fixRelationships(OpcDocument pkg, boolean removeExternal)
    {
        // Root relationships are resolved against "/", and part relationships against the part's
        // own name.
        fixRelationships(pkg, pkg.getRootRelationships(), "/", removeExternal);
        for (PartHandle part : pkg.getParts())
            fixRelationships(pkg, part.getRelationships(), part.getName(), removeExternal);
    }

    private static void fixRelationships(OpcDocument pkg, Relationships relationships, String sourceName, boolean removeExternal)
    {
        // Ids are collected first and removed after the loop, so the collection is not changed
        // while it is being iterated.
        ArrayList<String> dangling = new ArrayList<String>();
        for (Relationship relationship : relationships)
        {
            if (relationship.isExternal())
            {
                if (removeExternal)
                    dangling.add(relationship.getId());
            }
            else if (pkg.getPart(PartHandle.resolve(sourceName, relationship.getTarget())) == null)
            {
                dangling.add(relationship.getId());
            }
        }
        for (String id : dangling)
            relationships.remove(id);
    }
}
