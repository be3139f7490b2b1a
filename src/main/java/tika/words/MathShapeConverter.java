/*
 * Turns OfficeMath nodes into image shapes for an output format that cannot hold math.
 * convertToShape renders the math's layout onto a canvas, takes the math out of the tree, records
 * the pair in two maps, runs the onShapeCreated hook, sends the shape through the saver and raises
 * a warning. convertPending must come later: it copies each recorded shape back onto its math and
 * detaches the shape. Both maps are shared by these methods and exposed to callers.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Matrix;
import tika.words.internal.MessageFormatter;

import java.util.HashMap;
import java.util.Map;

class MathShapeConverter
{
	MathShapeConverter(Document document, int loadFormat)
	{
		this.document = document;
		this.fileFormat = loadFormat;
		mathToShapeMap = new HashMap<>();
		shapeToMathMap = new HashMap<>();
	}

	int convertMath(OfficeMath math, DocumentSaver saver) throws Exception
	{
		// Reports 1 when the math was replaced by a shape and 0 when it was skipped.
		return convertToShape(math, saver) ? 1 : 0;
	}

	int convertFallback(OfficeMath math, DocumentSaver saver) throws Exception
	{
		return 0;
	}

	final void convertPending() throws Exception
	{
		// Entries stay in both maps after this loop, so a second call processes the same pairs
		// again.
		for (Map.Entry<OfficeMath, Shape> entry : mathToShapeMap.entrySet())
		{
			Shape shape = entry.getValue();
			attachShape(entry.getKey(), shape);
			shape.remove();
		}
	}

	protected void attachShape(OfficeMath math, Shape shape) throws Exception
	{
		math.setDocument(document);
		NodeUtils.copyProperties(math, shape);
	}

	protected boolean convertToShape(OfficeMath math, DocumentSaver saver) throws Exception
	{
		// Math whose document reports node type 31 is left in place and counted as not converted.
		if (math.getDocument().getNodeType() == 31)
			return false;

		Shape shape = createShape(math);

		// Removal comes after createShape, which still reads the math's document and properties.
		math.remove();
		CollectionUtil.put(mathToShapeMap, math, shape);
		CollectionUtil.put(shapeToMathMap, shape, math);

		onShapeCreated(math, shape);

		shape.accept(saver);

		// The message carries the format's name and reaches the user only when the document has a
		// warning callback.
		warn(65536, 3, MessageFormatter.format(
			"Office math is not supported in {0} format and will be converted to shape.",
			FileFormatUtil.getFormatName(fileFormat)));

		return true;
	}

	protected void onShapeCreated(OfficeMath math, Shape shape) throws Exception
	{
	}

	protected static Shape createShape(OfficeMath math) throws Exception
	{
		MathLayoutVisitor layoutVisitor = new MathLayoutVisitor();
		MathLayoutNode layoutNode = layoutVisitor.layoutMath(math);

		Canvas2 canvas = new Canvas2();
		canvas.setMatrix(new Matrix());
		// The half-unit shift, together with the extra unit of image height below, leaves equal
		// room above and below. Example: a box 12 high gives a 13-high image with drawing starting
		// at 0.5.
		canvas.getMatrix().translate(0f, 0.5f);
		canvas.append(layoutNode.getTransform());

		double imageX = layoutNode.layoutBox.getWidth();
		double imageY = layoutNode.layoutBox.getHeight() + 1;

		Shape shape = Shape.createImage((Document)math.getDocument(), canvas, imageX, imageY);
		shape.setWrapType(0);
		// Example: a center offset of 6 and an ascent of 10 give 1, so the font position becomes
		// -1.
		double verticalAlign = layoutNode.getCenterOffset() - layoutNode.getMetrics().getAscentPoints() / 2;
		shape.getFont().setPosition(-verticalAlign);
		// attachShape calls copyProperties with the same two nodes in the opposite order.
		NodeUtils.copyProperties(shape, math);
		return shape;
	}

	private void warn(int warningId, int level, String message)
	{
		IWarningCallback warningCallback;

		// The callback is fetched on each call; with none set, the warning is dropped.
		if ((warningCallback = document.getWarningCallback()) != null)
			warningCallback.warning(new WarningInfo(65536, 3, message));
	}

	/**
	 * Returns the field itself, so changes by the caller affect convertPending.
	 */
	final Map<OfficeMath, Shape> getMathToShapeMap()
	{
		return mathToShapeMap;
	}

	final Map<ShapeBase, OfficeMath> getShapeToMathMap()
	{
		return shapeToMathMap;
	}

	private Document document;
	private int fileFormat;
	/**
	 * Filled by convertToShape and read by convertPending.
	 */
	private HashMap<OfficeMath, Shape> mathToShapeMap;
	/**
	 * Reverse of mathToShapeMap, keyed by ShapeBase.
	 */
	private HashMap<ShapeBase, OfficeMath> shapeToMathMap;
}
