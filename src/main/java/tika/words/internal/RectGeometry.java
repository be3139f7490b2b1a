/*
 * Geometry made of a single rectangle.
 */
package tika.words.internal;

public final class RectGeometry extends Geometry
{
	public RectGeometry(Rect rect)
	{
		this.rect = rect;
	}

	@Override
	public final void accept(Painter painter)
	{
		painter.visit(this);
	}

	@Override
	public final Geometry translate(float dx, float dy)
	{
		// Translation keeps the shape a rectangle: the origin is shifted and the size is kept.
		return new RectGeometry(new Rect(rect.getX() + dx, rect.getY() + dy, rect.getWidth(), rect.getHeight()));
	}

	@Override
	public final Geometry transform(Matrix m)
	{
		// The result is no longer a RectGeometry: the rectangle becomes a one-path PathList, is
		// transformed, and is wrapped in a ShapeSource.
		PathList path = new PathList();
		Checks.addItem(path.getPaths(), GeometryPath.createFromRect(rect));
		path.transform(m);
		return new ShapeSource(path);
	}

	public final Rect getRect()
	{
		return rect;
	}

	private Rect rect;
}
