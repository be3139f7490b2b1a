/*
 * Converts a group element into a GroupShape. The attributes are read first, then the graphic
 * style they name is merged into the group's shape attributes and inherited run attributes are
 * copied. Child elements are then converted into the group through the shared element parser. When
 * children exist, fitToChildren sets the group's size from their bounding box and its origin from
 * their top-left corner before the group is appended to the parent. Empty groups inside other
 * groups are dropped.
 */
package com.drarorel.tika.asp.words;

import java.util.Iterator;

/**
 * Handles ODF group shape (g) elements and their children.
 */
final class OdfGroupShapeConverter
{
    // -- Entry Point --

    static void convert(com.drarorel.tika.asp.words.OdfReaderContext context, com.drarorel.tika.asp.words.CompositeNode parent, com.drarorel.tika.asp.words.RunAttrCollection inheritedRunAttrs) throws Exception
    {
        GroupShape group;
        group = new GroupShape(context.getDocument());
        com.drarorel.tika.asp.words.MarginStyle groupStyle;
        // Attributes are read before the style lookup below. That lookup uses
        // context.getStyleName(), which the attribute pass can update through parseStyleName.
        convertChildren(context, group);
        groupStyle = (com.drarorel.tika.asp.words.MarginStyle)context.getStyleTable().find(context.getStyleName(), "graphic", context.isUseAltStyles(), true);
        // Graphic style properties are merged with the group's shape attributes. The merge is
        // skipped when the style or its property set is missing.
        if (groupStyle != null && groupStyle.getProperties() != null)
            groupStyle.getProperties().copyAllTo(group.getShapeAttrs());
        if (inheritedRunAttrs != null)
            inheritedRunAttrs.copyAllWithDefaultsTo(group.getRunAttrs());
        // inheritedRunAttrs is passed on unchanged, so each child gets the caller's run attributes
        // rather than the group's copy.
        convertGroupChildren(context, group, inheritedRunAttrs);
        // An empty group nested in another group is dropped. A group at any other level is kept
        // even when it has no children.
        if (group.getChildNodes().getCount() > 0 || !(parent instanceof GroupShape))
        {
            // fitToChildren runs before appendChild, so the group's size is settled from its
            // children before it joins the parent.
            fitToChildren(group);
            parent.appendChild(group);
        }
    }

    // -- Private: Layout --

    private static void fitToChildren(com.drarorel.tika.asp.words.ShapeBase group) throws Exception
    {
        // With no children, return before the MAX_VALUE sentinels below could become a size.
        if (group.getChildNodes().getCount() <= 0)
            return;
        double minLeft;
        double minTop;
        double maxRight;
        double maxBottom;
        // The sentinels start at the extremes so that the first child always replaces them.
        minLeft = Double.MAX_VALUE;
        minTop = Double.MAX_VALUE;
        maxRight = -Double.MAX_VALUE;
        maxBottom = -Double.MAX_VALUE;
        Iterator iterator = group.getChildNodes().iterator();
        while (iterator.hasNext())
        {
            com.drarorel.tika.asp.words.ShapeBase childShape;
            // Every child is cast to ShapeBase, so every node in the group must be a shape; any
            // other node type throws ClassCastException.
            childShape = (com.drarorel.tika.asp.words.ShapeBase)iterator.next();
            // Bounding box of all children. Example: children spanning (10,20)-(110,70) and
            // (50,0)-(200,40) give origin (10,0) and size 190 x 70.
            minLeft = Math.min(childShape.getLeft(), minLeft);
            minTop = Math.min(childShape.getTop(), minTop);
            maxRight = Math.max(childShape.getRight(), maxRight);
            maxBottom = Math.max(childShape.getBottom(), maxBottom);
        }
        // Width and height may be fractional here; they are truncated only when packed.
        double width = maxRight - minLeft;
        double height = maxBottom - minTop;
        // low 32 bits hold the width, high 32 bits the height
        long size = com.drarorel.tika.asp.words.internal.StreamUtil.packSize((int)width, (int)height);
        // The size is applied only when one of its dimensions is positive, so a zero-area group
        // keeps its width and height. The int casts truncate, so 190.7 becomes 190. The origin
        // below is updated in every case.
        if ((int)(size >>> 32) > 0 || (int)size > 0)
        {
            // Example from the bounding box above: packSize(190, 70) gives a long whose low half
            // is 190 and high half 70, so the test passes and width 190 and height 70 are set.
            group.setCoordSizeChecked(size);
            group.setWidth((int)size);
            group.setHeight((int)(size >>> 32));
        }
        // The origin uses the same truncation, so a left of 10.9 becomes 10.
        group.setLayoutOriginX((int)minLeft);
        group.setLayoutOriginY((int)minTop);
        // Left and top are read back from the layout delegate, so the position matches the origin
        // the delegate stored.
        group.setLeft(group.getLayoutDelegate().getWrapType());
        group.setTop(group.getLayoutDelegate().getZOrder());
    }

    // -- Private: XML Parsing and Traversal --

    private static void convertChildren(com.drarorel.tika.asp.words.OdfReaderContext context, com.drarorel.tika.asp.words.ShapeBase group)
    {
        com.drarorel.tika.asp.words.ReaderCursor cursor;
        cursor = context.getXmlReader();
        // Style name and anchor type are consumed before the table is consulted, so those
        // attributes never reach the switch.
        while (cursor.moveToNextAttribute())
            if (!context.parseStyleName(cursor) && !context.parseAnchorType(context, group.getShapeAttrs(), "draw:g"))
            {
                // Indexes follow GROUP_ATTRIBUTES. 0 (z-index) is stored, 1 to 11 are recognised
                // but only warned about, and unknown names get an unexpected-tag warning.
                switch (GROUP_ATTRIBUTES.indexOf(cursor.getLocalName()))
                {
                case 0: 
                    // The z-index is stored as the value read from the cursor, with no conversion
                    // here.
                    group.getShapeAttrs().set(4154, cursor.getValue());
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 10: // '\n'
                case 11: // '\013'
                    context.warnImportCurrentTag(256, false, "g");
                    break;

                default:
                    context.warnUnexpectedTag("g", cursor.getLocalName());
                    break;
                }
            }  // if
    }

    private static void convertGroupChildren(com.drarorel.tika.asp.words.OdfReaderContext context, com.drarorel.tika.asp.words.ShapeBase group, com.drarorel.tika.asp.words.RunAttrCollection inheritedRunAttrs) throws Exception
    {
        com.drarorel.tika.asp.words.ReaderCursor cursor;
        cursor = context.getXmlReader();
        // Child elements are handled until the g element closes. A child handled by parseElement
        // marks the context as having flow style.
        while (cursor.moveToNext("g", 7)) 
            if (com.drarorel.tika.asp.words.OdfReaderContext.parseElement(context, group, inheritedRunAttrs, null, "g"))
            {
                context.setHasFlowStyle(true);
            } else
            if (!context.parseDescAndTitle(group.getShapeAttrs()) && com.drarorel.tika.asp.words.OdfReaderContext.isIgnoredElement(cursor.getLocalName()))
                context.warnImportCurrentTag(1, true, "g");
    }

    /**
     * The order matters for convertChildren's switch: index 0 is stored and 1 to 11 only warn.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable GROUP_ATTRIBUTES = new com.drarorel.tika.asp.words.internal.KeywordTable("z-index", "caption-id", "class-names", "id", "name", "style-name", "y", "end-cell-address", "end-x", "end-y", "table-background", "anchor-page-number");
}
