/*
 * Builds a renderer for an OfficeMath node: it rejects null, takes the node's document, lays the
 * math out with a MathLayoutVisitor, and uses the layout's transform as the display list.
 */
package tika.words;

public class OfficeMathRenderer extends NodeRendererBase
{
	public OfficeMathRenderer(OfficeMath math)  throws Exception
	{
		if (math == null) throw new NullPointerException("math");

		setDocument(math.getDocument());

		MathLayoutVisitor visitor;
		MathLayoutNode layout = (visitor = new MathLayoutVisitor()).layoutMath(math);
		setDisplayList(layout.getTransform());
		// Attach the computed layout to this renderer.
		attachLayout(layout);
	}
}
