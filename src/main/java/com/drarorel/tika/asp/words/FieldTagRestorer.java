/*
 * Replaces chosen fields, and any copies made of them, with their tag text. registerFields must
 * run first: it maps each field start to a group that holds the tag and the list of starts. While
 * the document is being copied, onNodeCloned adds each clone of a known start to that same group
 * and map. restoreFieldTags then visits each group once, replaces every start that is still in the
 * tree with the tag text, and clears the map.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Replaces registered fields, including copies made of them, with the text
 * of their tags.
 */
final class FieldTagRestorer implements NodePairListener
{
    private Document document;
    private HashMap fieldsByStart;

    FieldTagRestorer(Document d)
    {
        document = d;
    }

    final void registerFields(ArrayList fields)
    {
        // Builds a new map, discarding any earlier one. Each start gets its own group, even when
        // two fields have the same tag.
        fieldsByStart = new HashMap(fields.size());
        for (Iterator it = fields.iterator(); it.hasNext();)
        {
            TaggedFieldStart taggedField = (TaggedFieldStart) it.next();
            TaggedFieldGroup fg = new TaggedFieldGroup(taggedField.getTag());
            fg.getStarts().add(taggedField.getStart());
            fieldsByStart.put(taggedField.getStart(), fg);
        }
    }

    final void restoreFieldTags() throws Exception
    {
        DocumentBuilder builder = new DocumentBuilder(document);
        // Several keys, the original and its clones, point to one group. Copying the values into a
        // set visits each group once, so no start is written twice.
        for (Iterator ft = new java.util.HashSet(fieldsByStart.values()).iterator(); ft.hasNext();)
        {
            TaggedFieldGroup fg = (TaggedFieldGroup) ft.next();
            for (Iterator it = fg.getStarts().iterator(); it.hasNext();)
            {
                FieldStart fs = (FieldStart) it.next();
                // A start that was removed from the tree after it was registered is skipped, so
                // its tag is not written.
                if (!fs.isOrphaned())
                {
                    Field f = fs.getField();
                    builder.moveToField(f, false);
                    // The tag is written at the field's position before the field is removed, so
                    // the text takes the field's place.
                    builder.write(fg.getTag());
                    f.remove();
                }
            }
        }
        // After this, restoreFieldTags cannot run again until registerFields builds a new map,
        // because values() would be called on null.
        fieldsByStart = null;
    }

    @Override
    public final void onNodeCloned(Node oldNode, Node newNode)
    {
        switch (oldNode.getNodeType())
        {
            case NodeType.FIELD_START :
                // A copy of a registered start joins the original's group, so restoreFieldTags
                // replaces the copy too. Copies are keys as well, so copies of copies are found.
                TaggedFieldGroup tg = (TaggedFieldGroup) NodeUtils.getOrNull(fieldsByStart, oldNode);
                if (tg != null)
                {
                    tg.getStarts().add((FieldStart) newNode);
                    fieldsByStart.put(newNode, tg);
                    return;
                }
                break;
        }
    }

    /**
     * Shares one tag among an original start and all of its clones. The starts list only grows,
     * through registerFields and onNodeCloned.
     */
    static final class TaggedFieldGroup
    {
        TaggedFieldGroup(String t)
        {
            tag = t;
            starts = new ArrayList();
        }

        final String getTag()
        {
            return tag;
        }

        final ArrayList getStarts()
        {
            return starts;
        }

        private String tag;
        private ArrayList starts;
    }
}
