/*
 * Filters the relationships part of a package for signing or verification. readFrom or the add
 * methods collect the source ids and source types to keep. apply then parses the input
 * Relationships XML, sorts the entries by Id with this object as the comparator, and writes a new
 * Relationships document holding only the entries whose Id or Type was collected. writeTo
 * serializes the same lists back as a Transform element, so a transform that was read and then
 * written keeps its selection.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;
import tika.words.internal.Relationship;
import tika.words.internal.StringComparison;
import tika.words.internal.XmlReader;
import tika.words.internal.XmlWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Relationship transform: keeps the relationship entries selected by source id
 * or source type, sorted by id.
 */
final class RelationshipTransform extends Transform2 implements Comparator
{

    /**
     * Relationship references.
     */
    private ArrayList<String> referenceSourceIds;
    /**
     * Source types collected from RelationshipsGroupReference elements; an entry whose Type is in
     * this list is kept by apply even when its Id is not in referenceSourceIds.
     */
    private ArrayList<String> groupSourceTypes;

    /**
     * The positions matter: index 0 is the element name and indexes 1 to 4 are the attribute
     * names, matching the case numbers in apply and readRelationship.
     */
    private static final KeywordTable RELATIONSHIP_NAMES =
        new KeywordTable(
            "Relationship",
            "Id",
            "Type",
            "Target",
            "TargetMode");

    RelationshipTransform()
    {
        this.referenceSourceIds = new ArrayList<String>();
        this.groupSourceTypes = new ArrayList<String>();
    }

    private static int compareIds(Relationship a, Relationship b)
    {
        return StringComparison.compareStrings(a.getId(), b.getId());
    }

    @Override
    protected final void readFrom(XmlReader reader)
    {
        // Only the SourceId or SourceType attribute is read; a missing attribute yields null,
        // which is still passed on to the list, and children with other names are skipped.
        while (reader.readNextChild("Transform"))
        {
            if ("RelationshipReference".equals(reader.getLocalName()))
            {
                String id = reader.getAttribute("SourceId", (String) null);
                addSourceId(id);
            }
            else if ("RelationshipsGroupReference".equals(reader.getLocalName()))
            {
                String type = reader.getAttribute("SourceType", (String) null);
                addSourceType(type);
            }
        }
    }

    @Override
    final ByteBuffer2 apply(OutputSink packageInput) throws Exception
    {
        XmlReader reader = new XmlReader(packageInput);

        ArrayList<Relationship> relationships = new ArrayList<Relationship>();
        // Any child other than Relationship stops the transform with an exception instead of being
        // dropped.
        while (reader.readNextChild("Relationships"))
        {
            switch (RELATIONSHIP_NAMES.indexOf(reader.getLocalName()))
            {
                case 0: // Relationship
                    readRelationship(reader, relationships);
                    break;
                default:
                    throw new IllegalStateException(MessageFormatter.format("Unexpected element '{0}'.", reader.getLocalName()));
            }
        }

        // Sorting before writing makes the output order depend only on the Ids, not on the order
        // of the input part.
        Collections.sort(relationships, this);

        ByteBuffer2 output = new ByteBuffer2();
        XmlWriter xmlWriter = new XmlWriter(output, false);

        xmlWriter.startRootElement("Relationships");
        xmlWriter.writeAttribute3("xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");

        for (Relationship relationship : relationships)
        {
            // An entry is kept if either list matches; for example, with Id "rId2" listed and no
            // types, only the entry with Id "rId2" is written.
            if (this.referenceSourceIds.contains(relationship.getId()) ||
                this.groupSourceTypes.contains(relationship.getRelationshipType()))
            {
                xmlWriter.startElement("Relationship");

                xmlWriter.writeAttribute3("Id", relationship.getId());
                xmlWriter.writeAttribute3("Type", relationship.getRelationshipType());
                xmlWriter.writeAttribute3("Target", relationship.getTarget());
                // TargetMode is always written, as Internal unless the entry was read as External.
                xmlWriter.writeAttribute3("TargetMode", relationship.isExternal() ? "External" : "Internal");

                xmlWriter.endElementNamed("Relationship");
            }
        }

        xmlWriter.endDocument();

        return output;
    }

    @Override
    final void writeTo(XmlWriter xmlWriter)
    {
        xmlWriter.startElement("Transform");
        xmlWriter.writeAttribute3("Algorithm", "http://schemas.openxmlformats.org/package/2006/RelationshipTransform");

        // All source ids are written before any source type, whatever order they were added in.
        for (String sourceId : this.referenceSourceIds)
        {
            xmlWriter.startElement("mdssi:RelationshipReference");
            xmlWriter.writeAttribute3("SourceId", sourceId);
            xmlWriter.endElementNamed("mdssi:RelationshipReference");
        }

        for (String sourceType : this.groupSourceTypes)
        {
            xmlWriter.startElement("opc:RelationshipsGroupReference");
            xmlWriter.writeAttribute3("SourceType", sourceType);
            xmlWriter.endElementNamed("opc:RelationshipsGroupReference");
        }

        xmlWriter.endElementNamed("Transform");
    }

    final void addSourceId(String sourceId)
    {
        CollectionUtil.addItem(this.referenceSourceIds, sourceId);
    }

    final void addSourceType(String sourceType)
    {
        CollectionUtil.addItem(this.groupSourceTypes, sourceType);
    }

    private static void readRelationship(XmlReader reader, ArrayList<Relationship> relationships)
    {
        String id = "";
        String relationshipType = "";
        String target = "";
        boolean external = false;

        // Unknown attributes are ignored, and any attribute that is absent keeps its empty-string
        // or false default.
        while (reader.moveToNextAttribute())
        {
            switch (RELATIONSHIP_NAMES.indexOf(reader.getLocalName()))
            {
                case 1: // Id
                    id = reader.getValue();
                    break;
                case 2: // Type
                    relationshipType = reader.getValue();
                    break;
                case 3: // Target
                    target = reader.getValue();
                    break;
                case 4: // TargetMode
                    // Only the exact value "External" marks the target as external; any other
                    // value counts as internal.
                    external = "External".equals(reader.getValue());
                    break;
            }
        }

        CollectionUtil.addItem(relationships, new Relationship(id, relationshipType, target, external));
    }

    @Override
    public final int compare(Object x, Object y)
    {
        // Both arguments are cast to Relationship, so this comparator works only on lists of
        // Relationship.
        return compareIds((Relationship) x, (Relationship) y);
    }
}
