/*
 * Replaces OfficeMath nodes with image shapes for a save format that cannot hold them, and
 * restores the math afterwards. convertToShape lays out the math, draws it onto a canvas, inserts
 * the shape where the math was, removes the math and records the pair in two inverse maps. It then
 * visits the shape and raises a warning. convertAll must run after saving: it puts each math node
 * back before its shape and removes the shape. Subclasses may hook onShapeCreated and override
 * finishConversion.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.Transform;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.HashMap;
import java.util.Map;

class MathShapeConverter
{
    MathShapeConverter(Document doc, int saveFormat)
    {
        document = doc;
        format = saveFormat;
        mathToShape = new HashMap<OfficeMath, Shape>();
        shapeToMath = new HashMap<ShapeBase, OfficeMath>();
    }

    int convertMath(OfficeMath math, DocumentSaveVisitor visitor) throws Exception
    {
        // Returns a count of converted nodes, either 1 or 0, so callers can sum the results.
        return convertToShape(math, visitor) ? 1 : 0;
    }

    int convertOther(OfficeMath math, DocumentSaveVisitor visitor) throws Exception
    {
        // The base class converts nothing on this path and always reports 0.
        return 0;
    }

    final void convertAll() throws Exception
    {
        // HashMap iteration order is unspecified, so no conversion may rely on the order of the
        // others.
        for (Map.Entry<OfficeMath, Shape> entry : mathToShape.entrySet())
        {
            Shape shape = entry.getValue();
            // The shape is removed only after finishConversion, because the shape is the anchor
            // used to reinsert the math.
            finishConversion(entry.getKey(), shape);
            shape.remove();
        }
    }

    protected void finishConversion(OfficeMath math, Shape shape) throws Exception
    {
        // Rebinds the math to the converter's document before it goes back into the tree.
        math.setDocument(document);
        shape.getParentNode().insertBefore(math, shape);
    }

    protected boolean convertToShape(OfficeMath math, DocumentSaveVisitor visitor) throws Exception
    {
        // Math inside a glossary document is left in place, with no shape and no warning.
        if (math.getDocument().getNodeType() == NodeType.GLOSSARY_DOCUMENT)
            return false;

        // createShape has already inserted the shape before the math, so removing the math leaves
        // the shape in its position.
        Shape shape = createShape(math);
        math.remove();
        NodeUtils.putEntry(mathToShape, math, shape);
        NodeUtils.putEntry(shapeToMath, shape, math);
        onShapeCreated(math, shape);
        // The visitor sees the shape and not the math, so the math content is written as an image.
        shape.accept(visitor);

        // A warning is raised once per converted node, and only if the document has a warning
        // callback.
        warn(65536, 3,
                MessageFormatter.format("Office math is not supported in {0} format and will be converted to shape.",
                        FileFormatUtil.saveFormatName(format)));

        return true;
    }

    protected void onShapeCreated(OfficeMath math, Shape shape) throws Exception
    {
    }

    protected static Shape createShape(OfficeMath math) throws Exception
    {
        MathRunVisitor visitor = new MathRunVisitor();
        MathNode root = visitor.layout(math);
        DrawCanvas canvas = new DrawCanvas();
        canvas.setTransform(new Transform());
        // The 0.5 shift down, together with the extra 1.0 added to the height, leaves half a unit
        // above and below. For example, a layout height of 10 gives a shape height of 11, with the
        // content spanning 0.5 to 10.5.
        canvas.getTransform().translate(0, 0.5f);
        canvas.append(root.getContent());
        double width = root.box.getWidth();
        double height = root.box.getHeight() + 1.0f;

        Shape shape = Shape.createFromImage((Document) math.getDocument(), canvas, width, height);
        shape.setWrapType(0);
        // Lowers the shape so the math baseline lines up with the text. For example, a layout
        // ascent of 12 and a metrics ascent of 8 give a position of -(12 - 4) = -8.
        shape.getFont().setPosition(-(root.getAscent() - root.getMetrics().getAscentPoints() / 2.0f));
        math.getParentNode().insertBefore(shape, math);
        return shape;
    }

    private void warn(int type, int source, String description)
    {
        IWarningCallback callback = document.getWarningCallback();
        if (callback != null)
            callback.warning(new com.drarorel.tika.asp.words.WarningInfo(WarningType.MINOR_FORMATTING_LOSS, WarningSource.OFFICE_MATH, description));
    }

    final Map<OfficeMath, Shape> getMathToShapeMap()
    {
        return mathToShape;
    }

    final Map<ShapeBase, OfficeMath> getShapeToMathMap()
    {
        return shapeToMath;
    }

    private Document document;
    private int format;
    /**
     * Together with shapeToMath, this holds each pair in both directions, so a lookup from either
     * side finds its partner.
     */
    private HashMap<OfficeMath, Shape> mathToShape;
    private HashMap<ShapeBase, OfficeMath> shapeToMath;
}
