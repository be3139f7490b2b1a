/*
 * Filters a package relationships part down to the relationships that were asked for, by id or by
 * type. readFrom fills the id and type lists from a Transform element, and writeTo writes them
 * back as reference elements. apply reads every Relationship element and sorts them by id, using
 * this object as the Comparator. It then writes out only those whose id or type is listed, always
 * with a TargetMode. Any other child of Relationships causes an exception.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.Relationship;
import com.drarorel.tika.asp.words.internal.InternalXmlReader;
import com.drarorel.tika.asp.words.internal.XmlWriter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Implements the package relationship transform: only relationships
 * referenced by id or by type are kept, sorted by id.
 */
final class RelationshipsPartTransformer extends Transform implements Comparator
{
    private ArrayList sourceIds = new ArrayList();

    private ArrayList sourceTypes = new ArrayList();
    /**
     * The same table indexes element and attribute names: 0 is Relationship, 1 Id, 2 Type, 3
     * Target and 4 TargetMode.
     */
    private static final KeywordTable relationshipAttributes = new KeywordTable("Relationship", "Id", "Type", "Target", "TargetMode");

    private static int compareRelationshipIds(Relationship lhs, Relationship rhs)
    {
        return MessageFormatter.compare(lhs.getId(), rhs.getId());
    }

    @Override
    protected final void readFrom(InternalXmlReader reader)
    {
        // Other child elements are ignored. A missing attribute passes null to the list.
        while (reader.moveToNextChild("Transform"))
            if ("RelationshipReference".equals(reader.getLocalName()))
                addSourceId(reader.getAttribute("SourceId", null));
            else if ("RelationshipsGroupReference".equals(reader.getLocalName()))
                addSourceType(reader.getAttribute("SourceType", null));
    }

    @Override
    final ByteBuffer2 apply(InputSource s) throws Exception
    {
        InternalXmlReader reader = new InternalXmlReader(s);
        ArrayList relationships = new ArrayList();
        while (reader.moveToNextChild("Relationships"))
        {
            // Only index 0, a Relationship element, is accepted. Any other name throws.
            switch (relationshipAttributes.indexOf(reader.getLocalName()))
            {
                case 0 :
                    readRelationship(reader, relationships);
                    break;
                default :
                    throw new IllegalStateException(MessageFormatter.format(
                            "Unexpected element '{0}'.",
                            reader.getLocalName()));
            }
        }
        // Sorted by Id with ordinal comparison, so output order does not depend on input
        // order.
        Collections.sort(relationships, this);
        ByteBuffer2 output = new ByteBuffer2();
        XmlWriter writer = new XmlWriter(output, false);
        writer.startInlineElement("Relationships");
        writer.writeAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");
        for (Iterator it = relationships.iterator(); it.hasNext();)
        {
            Relationship rel = (Relationship) it.next();
            // A relationship is kept when either its id or its type is listed. Both lists are
            // searched one by one.
            if (sourceIds.contains(rel.getId()) || sourceTypes.contains(rel.getRelationshipType()))
            {
                writer.writeStartElement("Relationship");
                writer.writeAttribute("Id", rel.getId());
                writer.writeAttribute("Type", rel.getRelationshipType());
                writer.writeAttribute("Target", rel.getTarget());
                // TargetMode is always written, and is Internal when the input had no External
                // value.
                writer.writeAttribute("TargetMode", rel.isExternal() ? "External" : "Internal");
                writer.closeElementNamed("Relationship");
            }
        }

        writer.endDocument();
        return output;
    }

    @Override
    final void writeTo(XmlWriter writer)
    {
        writer.writeStartElement("Transform");
        writer.writeAttribute("Algorithm", "http://schemas.openxmlformats.org/package/2006/RelationshipTransform");
        // Each reference element is closed in the loop update, after its attribute is written.
        for (Iterator it = sourceIds.iterator(); it.hasNext(); writer.closeElementNamed("mdssi:RelationshipReference"))
        {
            String id = (String) it.next();
            writer.writeStartElement("mdssi:RelationshipReference");
            writer.writeAttribute("SourceId", id);
        }

        for (Iterator it = sourceTypes.iterator(); it.hasNext(); writer.closeElementNamed("mdssi:RelationshipsGroupReference"))
        {
            String type = (String) it.next();
            writer.writeStartElement("mdssi:RelationshipsGroupReference");
            writer.writeAttribute("SourceType", type);
        }
        writer.closeElementNamed("Transform");
    }

    final void addSourceId(String id)
    {
        NodeUtils.addItem(sourceIds, id);
    }

    final void addSourceType(String type)
    {
        NodeUtils.addItem(sourceTypes, type);
    }

    private static void readRelationship(InternalXmlReader reader, ArrayList relationships)
    {
        // Missing attributes default to empty strings and to an internal target. Unknown
        // attributes match no case and are ignored.
        String id = "";
        String type = "";
        String target = "";
        boolean isExternal = false;
        while (reader.moveToNextAttribute())
            switch (relationshipAttributes.indexOf(reader.getLocalName()))
            {
                case 1 :
                    id = reader.getValue();
                    break;
                case 2 :
                    type = reader.getValue();
                    break;
                case 3 :
                    target = reader.getValue();
                    break;
                case 4 :
                    // Only the exact value "External" marks a relationship as external.
                    isExternal = "External".equals(reader.getValue());
                    break;
            }

        NodeUtils.addItem(relationships, new Relationship(id, type, target, isExternal));
    }

    @Override
    public final int compare(Object lhs, Object rhs)
    {
        // Sorting by id keeps the output order the same whatever the input order.
        return compareRelationshipIds((Relationship) lhs, (Relationship) rhs);
    }

}
