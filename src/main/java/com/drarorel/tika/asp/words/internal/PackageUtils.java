/*
 * Prunes a package by reachability and then updates it. postProcess walks breadth first from the
 * root relationships, and addTargets resolves each internal relationship against its source part's
 * name. A target part is marked reached and queued the first time only, and the loop drains the
 * queue through each part's own relationships. Parts never marked are then removed by name.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Finishing steps for a package built in memory.
 */
public final class PackageUtils
{
    private PackageUtils()
    {
    }

    /**
     * Run once all parts and relationships are in place (after ConvertUtil.fixRelationships has
     * dropped the relationships that lead nowhere): unless keepUnreachable is set, removes every
     * part no chain of internal relationships reaches from the package's root relationships, then
     * brings the package's zip image up to date.
     */
    public static void postProcess(OpcDocument pkg, boolean keepUnreachable) throws Exception
    {
        // With keepUnreachable set, only the update runs.
        if (!keepUnreachable)
        {
            HashSet<String> reached = new HashSet<String>();
            ArrayDeque<PartHandle> pending = new ArrayDeque<PartHandle>();
            // The root relationships are resolved against "/", the package root.
            addTargets(pkg, pkg.getRootRelationships(), "/", reached, pending);
            while (!pending.isEmpty())
            {
                PartHandle part = pending.poll();
                addTargets(pkg, part.getRelationships(), part.getName(), reached, pending);
            }

            ArrayList<String> unreachable = new ArrayList<String>();
            // Names are collected first and removed in a second loop, so no part is removed while
            // the parts are being iterated.
            for (PartHandle part : pkg.getParts())
            {
                if (!reached.contains(part.getName()))
                    unreachable.add(part.getName());
            }
            for (String name : unreachable)
                pkg.removePart(name);
        }

        // Runs in both cases, after any removal.
        pkg.update();
    }

    private static void addTargets(OpcDocument pkg, Relationships relationships, String sourceName,
                                   HashSet<String> reached, ArrayDeque<PartHandle> pending)
    {
        for (Relationship relationship : relationships)
        {
            // External targets are not parts, so they neither mark nor queue anything.
            if (relationship.isExternal())
                continue;

            PartHandle target = pkg.getPart(PartHandle.resolve(sourceName, relationship.getTarget()));
            // A target that names no part is skipped; add returns false for a part already
            // reached, which keeps cycles and shared targets from being queued twice.
            if (target != null && reached.add(target.getName()))
                pending.add(target);
        }
    }
}
