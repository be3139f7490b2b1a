/*
 * A path segment holding one point, measured into a PathWriter's length when drawn and written as
 * an a:moveTo element.
 */
package tika.words;

final class MoveToPath implements PathSegment, Cloneable
{
	MoveToPath()
	{
		
	}

	MoveToPath(Point2 path)
	{
		this.path = path;
	}

	public final PathSegment duplicate()
	{
		MoveToPath other = (MoveToPath)this.memberwiseClone();
		// The point gets its own copy so the duplicate holds a separate point; a null point stays
		// null.
		if (this.path != null)
			other.path = this.path.copy();

		return other;
	}

	public final void draw(PathWriter writer, tika.words.internal.GeometryPath path)
	{
		// Measures the stored point; the path argument is not read.
		writer.setLength(writer.measure(this.path));
	}

	public final void applyTo(XmlWriter writer)
	{
		writer.startElement("a:moveTo");
		writer.writePoint(this.path);
		writer.endElementNamed("a:moveTo");
	}

	private Point2 path;

	final void setPath(Point2 value)
	{
		this.path = value;
	}

	private Object memberwiseClone()
	{
		try
		{
			return this.clone();
		}
		catch(CloneNotSupportedException __dummyCloneNotSupportedException)
		{
			throw new IllegalStateException(__dummyCloneNotSupportedException);
		}

	}
}
