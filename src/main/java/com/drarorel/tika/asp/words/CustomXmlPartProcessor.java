/*
 * Gives the custom XML parts of a document GUID ids that are unique once normalized, then lets
 * content controls follow the parts whose ids changed. fixCustomXmlIds must run first. It fills
 * replacedIds, a map from an old non-GUID id to its new GUID, which updateMappingStoreIds then
 * reads for each content control. The constructor keeps nothing from its argument.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.StringUtil2;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Gives the custom XML parts of a document being saved the ids the formats require (GUIDs, one per
 * part), and points the XML mappings of the content controls at the changed ids.
 */
final class CustomXmlPartProcessor
{
    /**
     * The ids are fixed the same way for every save format, so the save state is not kept.
     */
    CustomXmlPartProcessor(DocumentShapeState context)
    {
    }

    /**
     * A part whose id is not a GUID, or repeats the id of an earlier part, gets a new GUID in
     * braces (the first part keeps an id that repeats). Only an id that is not a GUID is
     * remembered for updateMappingStoreIds, so content controls stay mapped to the part that kept
     * a repeated id.
     */
    final void fixCustomXmlIds(Document doc)
    {
        // Holds the normalized form of every id kept or handed out so far, so two spellings that
        // normalize alike count as a repeat.
        HashSet<String> seen = new HashSet<String>();
        CustomXmlPartCollection parts = doc.getCustomXmlParts();
        for (int i = 0; i < parts.getCount(); i++)
        {
            CustomXmlPart part = parts.get(i);
            String id = part.getId();
            String normalized = normalize(id);
            // seen.add returns false for a repeat, so only the first occurrence of a GUID keeps
            // its id and moves on to the next part.
            if (normalized != null && seen.add(normalized))
                continue;

            String newId = ClassId.newId().format("B").toUpperCase();
            // For example, two parts with id "x" both get fresh GUIDs, but only the first
            // replacement is stored, so mappings to "x" follow the first part. A repeated GUID or
            // an empty id is replaced without being remembered.
            if (normalized == null && StringUtil2.isNotEmpty(id) && !this.replacedIds.containsKey(id))
                this.replacedIds.put(id, newId);
            part.setId(newId);
            // Recording the generated id stops a later part that carries the same GUID from
            // keeping it.
            seen.add(normalize(newId));
        }
    }

    /**
     * A content control mapped to a part whose id fixCustomXmlIds replaced takes the new id.
     */
    final void updateMappingStoreIds(StructuredDocumentTag sdt)
    {
        XmlMapping mapping = sdt.getXmlMapping();
        if (mapping == null || mapping.isEmpty())
            return;

        // The store item id is looked up exactly as written, so it matches only the text a part
        // had before fixCustomXmlIds ran.
        String newId = this.replacedIds.get(mapping.getStoreItemId());
        if (newId != null)
            mapping.setStoreItemId(newId);
    }

    /**
     * The id as a GUID in one form (upper case, braces), or null when it is no GUID.
     */
    private static String normalize(String id)
    {
        if (!StringUtil2.isNotEmpty(id))
            return null;
        try
        {
            return new ClassId(id.trim()).format("B").toUpperCase();
        }
        catch (IllegalArgumentException e)
        {
            return null;
        }
    }

    private final HashMap<String, String> replacedIds = new HashMap<String, String>();
}
