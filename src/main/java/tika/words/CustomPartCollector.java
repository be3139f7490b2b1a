/*
 * Gathers package relationships outside a fixed set of standard types into a CustomPartCollection.
 * collectCustomParts drops relationships whose type is in skipTypes and turns each remaining one
 * into a CustomPart. Internal targets are resolved against the base URI and their bytes are read.
 * Their own relationships are followed recursively, and nested parts are added to the same
 * collection. External relationships keep only their target as the name, and internal targets
 * whose part is absent produce nothing.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.PackagePart;
import tika.words.internal.PartStore;
import tika.words.internal.Relationship;
import tika.words.internal.RelationshipCollection;
import tika.words.internal.UniqueSet;

import java.util.Iterator;

final class CustomPartCollector
{
    /**
     * Relationship types to ignore, filled once in the static initializer and shared by all calls.
     */
    private static UniqueSet<String> skipTypes;

    /**
     * Adds the DocumentOptions relationship types for indices 0, 1, 2, 3, 4 and 56, under both
     * flag values, together with the digital-signature origin type.
     */
    static
    {
        skipTypes = new UniqueSet<String>();
        skipTypes.add(DocumentOptions.getRelationshipType(0, false));
        skipTypes.add(DocumentOptions.getRelationshipType(1, false));
        skipTypes.add(DocumentOptions.getRelationshipType(3, false));
        skipTypes.add(DocumentOptions.getRelationshipType(2, false));
        skipTypes.add("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
        skipTypes.add(DocumentOptions.getRelationshipType(4, false));
        skipTypes.add(DocumentOptions.getRelationshipType(56, false));
        skipTypes.add(DocumentOptions.getRelationshipType(0, true));
        skipTypes.add(DocumentOptions.getRelationshipType(1, true));
        skipTypes.add(DocumentOptions.getRelationshipType(3, true));
        skipTypes.add(DocumentOptions.getRelationshipType(2, true));
        skipTypes.add("http://schemas.openxmlformats.org/package/2006/relationships/digital-signature/origin");
        skipTypes.add(DocumentOptions.getRelationshipType(4, true));
        skipTypes.add(DocumentOptions.getRelationshipType(56, true));
    }

    static void collectCustomParts(RelationshipCollection collection, PartStore parts, CustomPartCollection customParts)
    {
        Iterator<Relationship> rels = collection.iterator();
        while (rels.hasNext())
        {
            Relationship rel = rels.next();
            // Filtering is by exact relationship type and applies only to this top-level
            // collection; nested relationships reached through createCustomPart are not filtered.
            if (skipTypes.contains(rel.getType()))
                continue;

            // Relationships whose part is missing yield no custom part.
            CustomPart customPart = createCustomPart(rel, collection.getBaseUri(), parts, customParts);
            if (customPart != null)
                customParts.add(customPart);
        }
    }

    /**
     * Creates a CustomPart object to hold information about the part.
     */
    private static CustomPart createCustomPart(Relationship rel, String baseUri,
            PartStore parts, CustomPartCollection Parts)
    {
        CustomPart customPart = new CustomPart();

        customPart.setInternalName(rel.getId());
        customPart.setRelationshipType(rel.getType());

        // Sets the external flag; external parts get no content type or data.
        customPart.isExternal(rel.isExternal());
        if (rel.isExternal())
        {
            customPart.setName(rel.getTarget());
        }
        else
        {
            // Try to get the part. Missing parts are ignored.
            PackagePart packagePart = parts.getPart(
                    PartStore.combineUri(baseUri, rel.getTarget()));

            // A null result tells the caller to add nothing.
            if (packagePart == null)
                return null;
            customPart.setName(packagePart.getName());
            customPart.setContentType(packagePart.getContentType());
            // Reads the whole part stream into memory.
            customPart.setData(CollectionUtil.readAllBytes(packagePart.getStream()));

            // Children are added to Parts inside this call, before the caller adds the parent, so
            // nested parts come before their parent in the collection.
            if (packagePart.getRelationships() != null)
            {
                Iterator<Relationship> rels = packagePart.getRelationships().iterator();
                while (rels.hasNext())
                {
                    Relationship rel2 = rels.next();
                    CustomPart customPart2 = createCustomPart(rel2, customPart.getName(), parts, Parts);
                    if (customPart2 != null)
                        Parts.add(customPart2);
                }
            }
        }

        // Set for both external and internal parts to the base URI the relationship was resolved
        // against.
        customPart.setInternalId(baseUri);

        return customPart;
    }
}
