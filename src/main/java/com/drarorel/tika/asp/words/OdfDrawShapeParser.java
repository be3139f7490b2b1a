/*
 * Turns a draw shape element into a Shape node and appends it to the given parent. parseShape sets
 * the content-skip flag, reads the attributes into one local property set, copies the graphic
 * style into a second set, and then reads the child elements. It then lays the attribute set over
 * the graphic set on the shape, appends the shape and clears the flag. The reader cursor is shared
 * through the context, so attributes must be consumed before children are visited.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Parses draw shapes.
 */

final class OdfDrawShapeParser {
    /**
     * 解析XML文档中的绘制图形体节点。
     */
    static void parseShape(OdfReaderContext context, CompositeNode node, RunAttrCollection runProps, String nodeName) throws Exception {
        // Content skipping stays on while the shape and its children are parsed. It is cleared
        // only after the shape is appended.
        context.setSkipContent(true);
        // 当前元素名称，用于读取其子节点。
        String currentTag = context.getXmlReader().getLocalName();
        // Run attributes passed in are copied onto the new shape before any shape property is
        // read; a null argument skips this.
        Shape shape = new Shape(context.getDocument());
        if (runProps != null)
            runProps.copyAllTo(shape.getRunAttrs());

        // destStyle receives only the graphic style and later becomes the shape's own attribute
        // set.
        PropertySource destStyle = new PropertySource();

        PropertySource inheritedStyle = new PropertySource();
        // This preset is applied before attribute parsing, so a parsed attribute can overwrite it.
        inheritedStyle.setLocal(4155, 3);

        // 解析图形属性
        parseShapeAttributes(context, inheritedStyle, nodeName);

        // Runs after parseShapeAttributes, which first clears the style name, so the lookup uses
        // whatever style name the attribute pass left in the context.
        OdfFrameConverter.applyGraphicProperties(context, destStyle);
        // Parses content of shape.
        parseShapeBody(context, currentTag, shape, inheritedStyle);

        // 合并即将应用到实现节点的样式。
        shape.setShapeAttrs(destStyle);
        // The inherited style is copied over destStyle after it is attached. Values from
        // attributes and the body therefore override the graphic properties.
        inheritedStyle.copyAllTo(shape.getShapeAttrs());

        node.appendChild(shape);
        // The flag is cleared only after appendChild, so content skipping stays on for everything
        // the children read; an exception thrown earlier leaves it set.
        context.setSkipContent(false);
    }

    private static void parseShapeBody(OdfReaderContext context, String currentTag, Shape shape, PropertySource inheritedStyle) throws Exception {
        ReaderCursor reader = context.getXmlReader();
        // Each child is offered first as a shape element, then as description or title. Only
        // ignored elements produce a warning; anything else is passed over silently.
        while (reader.moveToNextChild(currentTag)) {
            // Try to import child of shape element.
            if (OdfReaderContext.parseShapeElement(context, shape))
                continue;

            // Try to import description and title.
            if (context.parseDescAndTitle(inheritedStyle))
                continue;

            if (OdfReaderContext.isIgnoredElement(reader.getLocalName())) {
                context.warnImportCurrentTag(1, true, currentTag);
            }
        } // end while
    }

    /**
     * 解析形状属性。
     */
    private static void parseShapeAttributes(OdfReaderContext context, PropertySource inheritedStyle, String nodeName) {
        // The style name is cleared so that a value from a previous element is not applied to this
        // shape.
        context.setStyleName(null);
        ReaderCursor reader = context.getXmlReader();
        context.parseChildren(reader, inheritedStyle, nodeName);

        while (reader.moveToNextAttribute()) {
            // Transform-related attributes are consumed here and never reach the name table.
            if (context.parseTransformChild(context, inheritedStyle, nodeName))
                continue;

            // indexOf gives the table position of the attribute name, and a name that is not in
            // the table falls to the default branch.
            switch (NAME_TABLE.indexOf(reader.getLocalName())) {
                // "r" is warned about only on circles. On other shapes it is accepted silently.
                case 0:
                    // 圆形半径属性
                    if ("circle".equals(nodeName))
                        context.warnImportCurrentTag(1, false, nodeName);
                    break;
                // Indexes 1 to 7 are the angle, kind, centre and radius attributes; they are
                // recognised but only warned about with code 256, whatever the node name.
                case 2:
                case 3:
                case 4:
                case 5:
                case 1:
                case 6:
                case 7:
                    // 椭圆开始角属性 椭圆结束角属性
                    // 圆弧的方式，“圆弧”或“扇形”
                    // 分别指定椭圆形的水平半径和垂直半径
                    // 未支持属性
                    context.warnImportCurrentTag(256, false, nodeName);
                    // Not supported.
                    break;
                default:
                    // Any attribute outside the table is reported as unexpected for this node
                    // name.
                    context.warnUnexpectedTag(nodeName, reader.getLocalName());
                    break;
            }
        }
    }

    /**
     * The case labels in parseShapeAttributes depend on this order, so inserting a name shifts
     * every later index.
     */
    private static final KeywordTable NAME_TABLE = new KeywordTable(
            /*0*/"r",
            /*1*/"end-angle",
            /*2*/"kind",
            /*3*/"start-angle",
            /*4*/"cx",
            /*5*/"cy",
            /*6*/"rx",
            /*7*/"ry");
}
