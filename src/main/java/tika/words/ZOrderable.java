package tika.words;

/**
* A shape with a Z-order.
**/
interface ZOrderable
{
	/** Returns the Z-order of the shape. */
	public abstract int getZOrder_IShape() throws Exception;
}
