/*
 * Flattens a tree of canvases, shapes, images and layout boxes into one PathGroup of point rings.
 * collect makes a fresh collector, which stores the bounds used to decode fill images, resets the
 * result and stack, and hands itself to root.accept. Each canvas visit pushes an entry holding its
 * transform and, if it has one, its clip path; endVisit pops that entry. Leaf visits turn their
 * node into paths, subtract the innermost clip, apply the transforms on the stack and add the
 * rings to the result.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Canvas2;
import tika.words.internal.ColorValue;
import tika.words.internal.ImageElement;
import tika.words.internal.ImageField;
import tika.words.internal.ImageSource;
import tika.words.internal.LayoutNode;
import tika.words.internal.Matrix;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;

final class ImageCollector extends ImageField
{
	// region PUBLIC METHODS

	static PathGroup collect(Canvas2 root, Rect result) throws Exception
	{
		return (new ImageCollector()).run(root, result);
	}

	// endregion

	// region VISITOR METHODS

	@Override
	public final void visit(Canvas2 clip) throws Exception
	{
		ResultHolder cc = new ResultHolder(clip.getTransform());
		if (clip.getClip() != null)
		{
			// The clip outline is wrapped in a shape with a zero-width, default-colour stroke
			// before conversion. Only the first resulting path becomes the entry's clip, and a
			// conversion that gives no paths leaves the clip null.
			ShapeElement shape;

			(shape = new ShapeElement(clip.getClip().toPath())).setGeometry(new StrokeStyle(ColorValue.DEFAULT));
			shape.getGeometry().setWidth(0.0F);
			PathGroup blob = PathWrapper.convert(shape);

			cc.setOwner(blob.getCount() > 0 ? blob.getPath(0) : null);
		}

		CollectionUtil.addItem(stack, cc);
	}

	@Override
	public final void endVisit(Canvas2 clip)
	{
		// Must pair with visit(Canvas2) so the stack depth matches the canvas nesting and the
		// right clip stays on top.
		stack.remove(stack.size() - 1);
	}

	@Override
	public final void visit(ShapeElement shape) throws Exception
	{
		PathGroup paths = pathOf(shape);
		collectPath(paths);
	}

	@Override
	public final void visit(ImageSource image) throws Exception
	{
		PathGroup paths = imageOf(image);
		collectPath(paths);
	}

	@Override
	public final void visit(LayoutNode box)
	{
		PathGroup paths = new PathGroup(new PointRing(box.getBounds()));
		collectPath(paths);
	}

	// endregion

	// region PRIVATE METHODS

	private PathGroup run(Canvas2 root, Rect bounds) throws Exception
	{
		options = bounds;

		result = new PathGroup();
		stack = new ArrayList<ResultHolder>();
		root.accept(this);

		return result;
	}

	private PathGroup pathOf(ShapeElement shape) throws Exception
	{
		PathGroup blob;
		blob = null;

		// A shape with a stroke geometry, or one whose fill is not an image, goes through
		// PathWrapper. A shape with no stroke and an image fill is decoded scaled to the
		// collector's bounds.
		if ((blob = imagePathOf(shape)) == null)
			blob = PathWrapper.convert(shape);

		return blob;
	}

	private PathGroup imagePathOf(ShapeElement shape) throws Exception
	{
		ImageElement block;
		if (shape.getGeometry() != null)
			return null;
		else if ((block = CollectionUtil.safeCast(
				shape.getFill(), ImageElement.class)) != null)
			return ImageWrapper.decodeScaled(block.getImageBytes(), options);
		else
			return null;
	}

	private void collectPath(PathGroup paths)
	{
		// Subtraction happens before the transforms, and each ring is changed in place before it
		// is added.
		subtractOwner(paths);

		for (int i = 0; i < paths.getCount(); i++)
		{
			PointRing path = paths.getPath(i);
			transformByStack(path);

			result.add(paths.getPath(i));
		}
	}

	private void subtractOwner(PathGroup paths)
	{
		// Needs at least one canvas entry on the stack; with none, get(-1) throws
		// IndexOutOfBoundsException.
		ResultHolder clip = stack.get(stack.size() - 1);
		if (clip.getOwner() != null)
			paths.subtract(clip.getOwner());
	}

	private void transformByStack(PointRing path)
	{
		// Runs from the innermost entry to the outermost, so the innermost matrix is passed to
		// transform first and the root canvas matrix last.
		for (int i = stack.size() - 1; i >= 0; i--)
		{
			ResultHolder clip = stack.get(i);

			Matrix m = null;
			if (clip.getSource() != null)
				m = clip.getSource();

			if (m != null)
				path.transform(m);
		}
	}

	private static PathGroup imageOf(ImageSource source) throws Exception
	{
		// Unlike fill images, these are decoded against the image source's own bounds.
		return ImageWrapper.decodeScaled(source.getImageBytes(), source.getBounds());
	}

	// endregion

	// region FIELDS

	private PathGroup result;
	private ArrayList<ResultHolder> stack;
	private Rect options;

	// endregion
}
