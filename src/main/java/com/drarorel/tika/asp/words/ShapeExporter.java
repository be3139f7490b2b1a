/*
 * The document visitor calls startShape and endShape around each shape, and the writer's mode
 * decides what they do. In text mode a shape only gets its graphic style. In draw mode the style
 * name is taken from StyleTracker.nextFrameName and the opening element is written. The elements
 * still to close are pushed on a stack that endShape pops. Shapes whose children are skipped close
 * their frame at once and push nothing, so the stack stays aligned with the shapes still open.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.RectF;

import java.util.ArrayDeque;

/**
 * Writes the shapes of an ODT document. In the automatic styles pass (text mode) each shape gets a
 * graphic style (StyleTracker.writeShapeStyle); in the content pass (draw mode) the shape is
 * written with the style name of the same position in the FR sequence, which both passes count
 * in the same visiting order:
 * <ul>
 * <li>a group as draw:g around its children,</li>
 * <li>an OLE object as a draw:frame holding the object and its replacement image,</li>
 * <li>a picture as a draw:frame holding a draw:image,</li>
 * <li>a text box as a draw:frame holding a draw:text-box with the paragraphs,</li>
 * <li>any other shape as a draw:custom-shape with its text, followed by its geometry.</li>
 * </ul>
 * Positions and sizes are the shape's bounds in points, relative to its anchor; top-level shapes
 * are anchored as characters when inline and to the paragraph otherwise.
 */
final class ShapeExporter
{
    ShapeExporter(OdtWriter context) throws Exception
    {
        this.context = context;
        // All helpers share the writer context, so they write into the same XML output and see the
        // same mode.
        this.styles = new StyleTracker(context);
        this.images = new ImageWriter(context);
        this.oleObjects = new OleShapeHandler(context);
        this.geometry = new EnhancedGeometryWriter(context);
    }

    /**
     * A shape whose only content is its text: a text box (shape type 202) holding paragraphs. Its
     * paragraphs are written as plain paragraphs, never as headings.
     */
    static boolean isTextFrame(Shape shape)
    {
        return shape != null && shape.isType202() && shape.hasChildNodes();
    }

    final int startShape(ShapeBase shape) throws Exception
    {
        // In text mode no element is written and nextFrameName is not called.
        if (context.isTextMode())
        {
            styles.writeShapeStyle(shape, false);
            return VisitorAction.CONTINUE;
        }

        // Outside both modes nothing is written or pushed; endShape returns early too, since it
        // also checks draw mode.
        if (!context.isDrawMode())
            return VisitorAction.CONTINUE;

        OdfXmlWriter writer = context.getXmlWriter();
        // The name is taken before the shape kind is known, so every shape in draw mode takes
        // exactly one name, in visiting order.
        String styleName = styles.nextFrameName();

        if (shape.isGroup())
        {
            writer.writeStartElement("draw:g");
            writer.writeAttributeIfNotEmpty("draw:style-name", styleName);
            // A group gets position but no size: the false flag tells writeAnchor to skip width
            // and height.
            writeAnchor(shape, writer, false);
            // Only draw:g is pushed; the children are written inside it before endShape closes it.
            open.push(new String[] { "draw:g" });
            return VisitorAction.CONTINUE;
        }

        // Every shape that is not a group is cast to Shape here, so a ShapeBase of another kind
        // fails with ClassCastException.
        Shape vml = (Shape) shape;
        // A special shape without an OLE format falls through to the image, text box and custom
        // shape tests.
        if (vml.isSpecialShape() && vml.getOleFormat() != null)
        {
            startFrame(vml, writer, styleName);
            oleObjects.writeShape(vml);
            // The children are skipped, and with them the end of the shape: the frame closes here.
            writer.closeElementNamed("draw:frame");
            // No entry is pushed, as the frame is already closed and the stack must match only the
            // shapes still open.
            return VisitorAction.SKIP_THIS_NODE;
        }

        if (vml.isImage() || vml.hasImage())
        {
            startFrame(vml, writer, styleName);
            // The image writer writes the picture inside the open frame before the frame is
            // closed.
            images.addImage("draw:image", vml);
            writer.closeElementNamed("draw:frame");
            return VisitorAction.SKIP_THIS_NODE;
        }

        if (isTextFrame(vml))
        {
            startFrame(vml, writer, styleName);
            writer.writeStartElement("draw:text-box");
            // The two elements are pushed in closing order: the text box first, then the frame
            // that holds it.
            open.push(new String[] { "draw:text-box", "draw:frame" });
            // Stays set while the paragraphs of the text box are visited; endShape clears it when
            // it pops this entry.
            context.setInTextBox(true);
            return VisitorAction.CONTINUE;
        }

        writer.writeStartElement("draw:custom-shape");
        writer.writeAttributeIfNotEmpty("draw:style-name", styleName);
        // Custom shapes are anchored with their size, like frames.
        writeAnchor(vml, writer, true);
        // The geometry follows the text, as the schema orders the children of a custom shape.
        open.push(new String[] { "draw:custom-shape" });
        return VisitorAction.CONTINUE;
    }

    final int endShape(ShapeBase shape) throws Exception
    {
        // An empty stack means there is nothing to close; the check also keeps pop from throwing
        // NoSuchElementException.
        if (!context.isDrawMode() || open.isEmpty())
            return VisitorAction.CONTINUE;

        OdfXmlWriter writer = context.getXmlWriter();
        // Entries are pushed in start order and shapes end innermost first, so the top entry
        // belongs to this shape.
        String[] elements = open.pop();
        if ("draw:custom-shape".equals(elements[0]))
            geometry.writeEnhancedGeometry((Shape) shape);
        if ("draw:text-box".equals(elements[0]))
            context.setInTextBox(false);
        // Elements close in the order stored, innermost first.
        for (String element : elements)
            writer.closeElementNamed(element);
        return VisitorAction.CONTINUE;
    }

    private void startFrame(Shape shape, OdfXmlWriter writer, String styleName)
    {
        writer.writeStartElement("draw:frame");
        writer.writeAttributeIfNotEmpty("draw:style-name", styleName);
        String name = shape.getName();
        // draw:name is written only for a nonempty name.
        if (name != null && name.length() > 0)
            writer.writeAttributeIfNotEmpty("draw:name", name);
        writeAnchor(shape, writer, true);
    }

    /**
     * The anchor of a top-level shape, its position (unless inline), size and z-index; a shape in
     * a group is placed by its position and size alone.
     */
    private void writeAnchor(ShapeBase shape, OdfXmlWriter writer, boolean withSize)
    {
        // Only top-level shapes get an anchor type and a z-index.
        boolean topLevel = shape.isTopLevel();
        boolean inline = topLevel && shape.isInline();
        if (topLevel)
            writer.writeAttributeIfNotEmpty("text:anchor-type", inline ? "as-char" : "paragraph");

        RectF bounds = shape.getBoundsInPointsRect();
        // Inline shapes take their place from the text, so x and y are left out. A shape in a
        // group is never inline here, since inline requires top level.
        if (!inline)
        {
            // Bounds in points go to twips before formatting: a left of 12.5 pt becomes 250.
            writer.writeAttributeIfNotEmpty("svg:x", context.formatMeasureWithUnit(toTwips(bounds.getLeft())));
            writer.writeAttributeIfNotEmpty("svg:y", context.formatMeasureWithUnit(toTwips(bounds.getTop())));
        }
        if (withSize)
        {
            writer.writeAttributeIfNotEmpty("svg:width", context.formatMeasureWithUnit(toTwips(bounds.getWidth())));
            writer.writeAttributeIfNotEmpty("svg:height", context.formatMeasureWithUnit(toTwips(bounds.getHeight())));
        }
        if (topLevel)
            writer.writeAttributeIfNotEmpty("draw:z-index", Integer.toString(Math.max(0, shape.getZOrder())));
    }

    private static int toTwips(float points)
    {
        // Rounds to the nearest twip: 1.03 pt gives 20.6, written as 21.
        return Math.round(points * 20f);
    }

    private final OdtWriter context;
    private final StyleTracker styles;
    private final ImageWriter images;
    private final OleShapeHandler oleObjects;
    private final EnhancedGeometryWriter geometry;
    /** The elements to close at the end of each shape being written, innermost first. */
    private final ArrayDeque<String[]> open = new ArrayDeque<String[]>();
}
