/*
 * Builds a GroupShape from a draw:g element. It reads the element's attributes, looks up the
 * graphic style under the reader's current style name, and applies the style's paragraph
 * properties and any inherited run properties. It then imports child elements into the group
 * through OdtReader.parseElement. Last, it works out the group's bounds from those children and
 * appends the group to the parent. Attributes are read before the style lookup and the children,
 * and bounds are computed only after all children are in place.
 */
package tika.words;

import java.util.Iterator;

import tika.words.internal.CharUtils;
import tika.words.internal.KeywordTable;

final class GroupShapeBuilder2
{
    static void appendGroup(OdtReader reader, CompositeNode parent, PropertyCollection2 inheritedRunProps) throws Exception
    {
        GroupShape group = new GroupShape(reader.getDocument());

        applyGroupAttributes(reader, group);

        DimensionStyle style = (DimensionStyle) reader.getStyleSheet().findStyle(reader.getStyleName(), "graphic", reader.isInHeading(), true);

        if (style != null && style.getParagraphProperties() != null)
            style.getParagraphProperties().copyTo(group.getShapeAttrs());

        if (inheritedRunProps != null)
            inheritedRunProps.applyTo(group.getRunAttrs());

        applyGroupChildren(reader, group, inheritedRunProps);

        // An empty group inside another group is dropped. An empty top-level group is still
        // appended, and its bounds are left alone.
        if (group.getChildNodes().getCount() <= 0 && parent instanceof GroupShape)
            return;

        adjustGroupBounds(group);

        parent.appendChild(group);
    }

    private static void adjustGroupBounds(ShapeBase group) throws Exception
    {
        if (group.getChildNodes().getCount() <= 0)
            return;

        // The extremes start at the far ends of the range, so the first child sets all four
        // values. Every child must be a ShapeBase, or the cast fails.
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;

        for (Iterator iter = group.getChildNodes().iterator(); iter.hasNext();)
        {
            ShapeBase child = (ShapeBase) iter.next();

            minX = Math.min(child.getLeft(), minX);
            minY = Math.min(child.getTop(), minY);

            maxX = Math.max(child.getRight(), maxX);
            maxY = Math.max(child.getBottom(), maxY);
        }

        // Width and height are truncated to int and packed. setWidth reads the low 32 bits and
        // setHeight the high 32 bits. Example: boxes (10,20)-(110,70) and (50,0)-(80,40) give min
        // (10,0) and max (110,70), so the size is 100 by 70.
        long scaledSize = CharUtils.packSize((int) (maxX - minX), (int) (maxY - minY));
        long size = scaledSize;

        // The size is written only if either half is positive. A group with zero extent keeps its
        // old size but still gets its origin.
        if (((int) (scaledSize >>> 32)) > 0 || ((int) (size)) > 0)
        {
            group.setRawSize(scaledSize);
            group.setWidth((int) (size));
            group.setHeight((int) (size >>> 32));
        }

        // The origin is the truncated top-left corner of the children, and the group's left and
        // top are then read back from that origin.
        group.setCoordOriginX((int) (minX));
        group.setCoordOriginY((int) (minY));
        group.setLeft(group.getShapeProps().getCoordOriginX());
        group.setTop(group.getShapeProps().getCoordOriginY());
    }

    private static void applyGroupAttributes(OdtReader reader, ShapeBase shape)
    {
        ElementReader xmlReader = reader.getXmlReader();

        while (xmlReader.moveToNextAttribute())
        {
            // The reader handles style name and anchor type first. Any other name goes to the
            // keyword table.
            if (reader.parseStyleNameAttr(xmlReader))
                continue;

            if (reader.parseAnchorType(reader, shape.getShapeAttrs(), "draw:g"))
                continue;

            switch (groupAttributeNames.indexOf(xmlReader.getLocalName()))
            {
                // Index 0 (z-index) is stored as attribute 4154. Indices 1 to 11 are reported as
                // unsupported, and names not in the table as unexpected.
                case 0:
                    shape.getShapeAttrs().setAttr(4154, xmlReader.readAttributeValue());
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    reader.warnUnsupportedNode(256, false, "g");
                    break;
                default:
                    reader.warnUnexpectedTag("g", xmlReader.getLocalName());
                    break;
            }
        }
    }

    private static void applyGroupChildren(OdtReader reader, ShapeBase group, PropertyCollection2 inheritedRunProps) throws Exception
    {
        ElementReader xmlReader = reader.getXmlReader();

        // A child that parseElement accepts sets the in-first-section flag. Otherwise a desc or
        // title goes into the group's attributes, and names that isIgnoredElement accepts are
        // reported as unsupported.
        while (xmlReader.readNextChild("g", 7))
        {
            // Recursively import children into the group
            if (OdtReader.parseElement(reader, group, inheritedRunProps, null, "g"))
                reader.setInFirstSection(true);
            else if (!reader.parseDescTitle(group.getShapeAttrs()) && OdtReader.isIgnoredElement(xmlReader.getLocalName()))
                reader.warnUnsupportedNode(1, true, "g");
        }
    }

    /**
     * The order of this table sets the case numbers in applyGroupAttributes.
     */
    private static final KeywordTable groupAttributeNames = new KeywordTable("z-index", "caption-id", "class-names", "id", "name", "style-name", "y", "end-cell-address", "end-x",
            "end-y", "table-background", "anchor-page-number");
}
