/*
 * A container shape whose kind is fixed at construction to 5 or 10 and which copies itself through
 * clone along with its border style reference.
 */
package tika.words;

final class Canvas extends ContainerShapeBase implements Cloneable
{
	Canvas(int kind)
	{
		// Any other kind throws IllegalArgumentException before the field is set.
		switch (kind)
		{
			case 5:
			case 10:
				break;
			default:
				throw new IllegalArgumentException("Unexpected canvas type");
		}
		
		this.canvasType = kind;
	}
	
	private int canvasType;
	
	/**
	 * Neither argument is read; the result is whatever clone() returns, cast to ShapeWrapper2.
	 */
	final ShapeWrapper2 copy(boolean keepChildren, NodeCopyOptions options)
	{
		ShapeWrapper2 e = (ShapeWrapper2)this.memberwiseClone();
		return e;
	}

	final int getKind()
	{
		return this.canvasType;
	}

	private BorderStyle shapeRef;

	public final BorderStyle getShapeRef()
	{
		return this.shapeRef;
	}

	public final void setShapeRef(BorderStyle value)
	{
		this.shapeRef = value;
	}

	protected final Object memberwiseClone()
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
