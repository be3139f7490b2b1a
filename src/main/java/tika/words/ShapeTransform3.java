/*
 * Either applies to a Shape with no result or returns a transformed Shape.
 */
package tika.words;

interface ShapeTransform3
{
	public abstract void apply(Shape shape) throws Exception;
	public abstract Shape transform(Shape shape) throws Exception;
}
