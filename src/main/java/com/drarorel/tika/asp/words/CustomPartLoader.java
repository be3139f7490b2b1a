/*
 * Turns package relationships into CustomPart objects and collects them. Each top-level
 * relationship whose type is not in the skipped set is loaded. An external relationship keeps only
 * its target as the name. An internal one is resolved against the source part's name, and its
 * name, content type and bytes are copied. The relationships of each loaded internal part are
 * followed recursively with the same collection, and the skipped set is checked only in the
 * top-level loop.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectSet;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Relationship;
import com.drarorel.tika.asp.words.internal.Relationships;
import com.drarorel.tika.asp.words.internal.OpcDocument;

final class CustomPartLoader {
    static void loadCustomParts(Relationships relationships, OpcDocument fileStore, CustomPartCollection customParts) {
        for (Relationship relationship : relationships) {
            // Types in the skipped set are never turned into custom parts at the top level.
            if (!skippedRelationshipTypes.contains(relationship.getRelationshipType())) {
                CustomPart custompart = loadCustomPart(relationship, relationships.getSourceName(), fileStore, customParts);
                if (custompart != null)
                    customParts.add(custompart);
            }
        }
    }

    /**
     * The part path is set to the relationship id, not to a file path. The method returns null
     * only when an internal target cannot be found in the file store. In that case nothing,
     * including nested parts, is added for it.
     */
    private static CustomPart loadCustomPart(Relationship relationship, String sourceName, OpcDocument fileStore, CustomPartCollection customParts) {
        CustomPart customPart;
        (customPart = new CustomPart()).setPartPath(relationship.getId());
        customPart.setRelationshipType(relationship.getRelationshipType());
        customPart.isExternal(relationship.isExternal());
        if (relationship.isExternal()) {
            // External targets carry no content type or data; only the target string is kept as
            // the name.
            customPart.setName(relationship.getTarget());
        } else {
            com.drarorel.tika.asp.words.internal.PartHandle partHandle;
            // The target is resolved relative to sourceName, the part that owns the relationship,
            // before it is looked up.
            if ((partHandle = fileStore.getPart(com.drarorel.tika.asp.words.internal.PartHandle.resolve(sourceName, relationship.getTarget()))) == null)
                return null;
            customPart.setName(partHandle.getName());
            customPart.setContentType(partHandle.getContentType());
            customPart.setData(NodeUtils.toBytes(partHandle.getStream()));
            // Nested parts use this part's name as their source and are added to the collection
            // during recursion. They therefore appear before their parent, which the caller adds
            // after this method returns.
            if (partHandle.getRelationships() != null)
                for (Relationship relationship2 : partHandle.getRelationships()) {
                    CustomPart customPart2;
                    if ((customPart2 = loadCustomPart(relationship2, customPart.getName(), fileStore, customParts)) != null)
                        customParts.add(customPart2);
                }
        }
        // The source name is recorded for external and internal parts alike.
        customPart.setSourceName(sourceName);
        return customPart;
    }

    /**
     * Each factory code is registered in both its false and true form, alongside the
     * digital-signature origin type.
     */
    private static ObjectSet<String> skippedRelationshipTypes = new ObjectSet<>();
    static {
        skippedRelationshipTypes.add(ContentTypeFactory.create(0, false));
        skippedRelationshipTypes.add(ContentTypeFactory.create(1, false));
        skippedRelationshipTypes.add(ContentTypeFactory.create(3, false));
        skippedRelationshipTypes.add(ContentTypeFactory.create(2, false));
        skippedRelationshipTypes.add("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
        skippedRelationshipTypes.add(ContentTypeFactory.create(4, false));
        skippedRelationshipTypes.add(ContentTypeFactory.create(56, false));
        skippedRelationshipTypes.add(ContentTypeFactory.create(0, true));
        skippedRelationshipTypes.add(ContentTypeFactory.create(1, true));
        skippedRelationshipTypes.add(ContentTypeFactory.create(3, true));
        skippedRelationshipTypes.add(ContentTypeFactory.create(2, true));
        skippedRelationshipTypes.add("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
        skippedRelationshipTypes.add(ContentTypeFactory.create(4, true));
        skippedRelationshipTypes.add(ContentTypeFactory.create(56, true));
    }
}
