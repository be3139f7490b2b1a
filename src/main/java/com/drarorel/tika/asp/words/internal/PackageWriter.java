/*
 * Keeps the parts of a package in an insertion-ordered map keyed by lower-cased name, plus a
 * relationship list for the package root; each part carries its own relationships. Adding a part
 * resolves its name against the parent's, stores it, and records a relationship in the parent's
 * list (or the root's). That relationship's target comes from getRelativePath, so getRelatedPart
 * can turn it back into a part through PartHandle.resolve. Writing the package out is left to save
 * in the subclasses.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.ref.Ref;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * An Open Packaging Conventions package being written: its parts by name, each with its content
 * type, data and relationships, and the relationships of the package itself. The subclasses write
 * the package out in their own form (zipped or flat).
 */
public abstract class PackageWriter
{
    protected PackageWriter()
    {
    }

    /**
     * Adds a part and a relationship of the given type from the parent part to it (from the
     * package itself for a null parent). A relative name is taken from the folder of the parent
     * part. A part of the same name is replaced.
     */
    public final PartHandle addPart(PartHandle parent, String name, String contentType, String relationshipType)
    {
        return addPart(parent, name, contentType, relationshipType, null);
    }

    /**
     * As above; rId, when given, receives the id of the new relationship.
     */
    public final PartHandle addPart(PartHandle parent, String name, String contentType, String relationshipType,
            Ref<String> rId)
    {
        String sourceName = parent == null ? null : parent.getName();
        PartHandle part = new PartHandle(PartHandle.resolve(sourceName, name), contentType);
        // Registered before the relationship is added; a part of the same name is replaced, but a
        // new relationship is added anyway, so adding the same name twice leaves two relationships
        // to one part.
        registerPart(part);

        Relationships relationships = parent == null ? getRootRelationships() : parent.getRelationships();
        // The stored target is relative to the parent, the form that getRelatedPart resolves back
        // into the absolute name.
        String id = relationships.addRelationship(relationshipType, getRelativePath(sourceName, part.getName()), false);
        // The id comes from the relationships list and is passed out only when a holder is given.
        if (rId != null)
            rId.set(id);

        return part;
    }

    /**
     * The part of that name (relative names taken from the parent's folder), created without a
     * content type and without a relationship when the package has none yet.
     */
    public final PartHandle createPartHandle(PartHandle parent, String name)
    {
        String partName = PartHandle.resolve(parent == null ? null : parent.getName(), name);
        PartHandle part = getPart(partName);
        // An existing part is returned as it is, with its content type unchanged.
        if (part == null)
        {
            part = new PartHandle(partName, null);
            registerPart(part);
        }

        return part;
    }

    /**
     * Adds a part as it is, replacing a part of the same name. No relationship is added.
     */
    public final void registerPart(PartHandle part)
    {
        // The lower-cased key makes names that differ only in case share one entry, while the part
        // keeps its name as given.
        parts.put(toKey(part.getName()), part);
    }

    /**
     * The part of that absolute name, or null. Part names compare without regard to case.
     */
    public final PartHandle getPart(String name)
    {
        // A null name returns null before toKey would be reached.
        return name == null ? null : parts.get(toKey(name));
    }

    /**
     * Removes the part of that name, if there is one. Relationships that point to it are kept.
     */
    public final void removePart(String name)
    {
        if (name != null)
            parts.remove(toKey(name));
    }

    /**
     * The part that the first internal relationship of the given type from the parent part (from
     * the package itself for a null parent) points to, or null when there is no such relationship
     * or its target is not in the package.
     */
    public final PartHandle getRelatedPart(PartHandle parent, String relationshipType)
    {
        Relationships relationships = parent == null ? getRootRelationships() : parent.getRelationships();
        String sourceName = parent == null ? null : parent.getName();

        for (Relationship relationship : relationships)
        {
            // Only the first internal relationship of the type is used: if its target is not a
            // part, the result is null, even when a later relationship of the same type would
            // resolve.
            if (relationship.isExternal() || !relationship.getRelationshipType().equals(relationshipType))
                continue;

            return getPart(PartHandle.resolve(sourceName, relationship.getTarget()));
        }

        return null;
    }

    /**
     * The names of all parts, in the order they were added.
     */
    public final Collection<String> getPartNames()
    {
        // A new list, so changing it leaves the package alone.
        ArrayList<String> names = new ArrayList<String>();
        for (PartHandle part : parts.values())
            names.add(part.getName());

        return names;
    }

    /**
     * All parts, in the order they were added.
     */
    public final Collection<PartHandle> getParts()
    {
        // The map's live value view: it follows later changes to the package, and the map does not
        // allow changing the package while the view is being iterated.
        return parts.values();
    }

    /**
     * The relationships of the package itself (the "/_rels/.rels" part).
     */
    public final Relationships getRootRelationships()
    {
        return rootRelationships;
    }

    /**
     * Writes the package to the output.
     */
    public abstract void save(InputSource output) throws Exception;

    /**
     * The target by which the part sourceName refers to the part targetName: the path relative
     * to the folder of the source part, or the name without its leading '/' when the source is
     * the package itself (null or "/"). "/word/document.xml" refers to "/word/media/image1.png"
     * as "media/image1.png" and to "/customXml/item1.xml" as "../customXml/item1.xml".
     */
    public static String getRelativePath(String sourceName, String targetName)
    {
        // Both names are made absolute first so they split into the same kind of segments.
        String target = PartHandle.resolve(null, targetName);
        if (sourceName == null || "/".equals(sourceName))
            return target.substring(1);

        String source = PartHandle.resolve(null, sourceName);
        String[] sourceSegments = source.substring(1).split("/");
        String[] targetSegments = target.substring(1).split("/");

        // Folders of the source are all its segments but the last (the part's own name).
        int folderCount = sourceSegments.length - 1;
        int common = 0;
        // Compares folder by folder; the bound targetSegments.length - 1 keeps the target's own
        // file name from being matched as a folder. E.g. /a/b/c.xml to /a/d.xml: folderCount is 2,
        // and common stops at 1 after "a".
        while (common < folderCount && common < targetSegments.length - 1
                && sourceSegments[common].equals(targetSegments[common]))
            common++;

        StringBuilder result = new StringBuilder();
        // One "../" for each source folder that is not shared; in the example above that is one,
        // giving "../d.xml".
        for (int i = common; i < folderCount; i++)
            result.append("../");

        // The rest of the target, joined with '/', ending with its file name.
        for (int i = common; i < targetSegments.length; i++)
        {
            if (i > common)
                result.append('/');
            result.append(targetSegments[i]);
        }

        return result.toString();
    }

    private static String toKey(String name)
    {
        // Locale.ROOT makes the lower-casing the same under every default locale.
        return name.toLowerCase(Locale.ROOT);
    }

    private final LinkedHashMap<String, PartHandle> parts = new LinkedHashMap<String, PartHandle>();
    private final Relationships rootRelationships = new Relationships();
}
