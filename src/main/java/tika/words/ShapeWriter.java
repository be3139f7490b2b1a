/*
 * Converts a container shape into a render tree. convert pushes the container's page setup onto
 * the transform, builds a root canvas with an optional background, converts each child through its
 * own converter, and wraps the result in the container's effects. The container is the shape's
 * text box link cast to ContainerShapeBase. Each visible child's glyph is recorded in the render
 * cache's shape map. The pop in finally keeps the transform stack balanced even when conversion
 * throws.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ContainerNode;
import tika.words.internal.Glyph2;
import tika.words.internal.Matrix;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;

class ShapeWriter implements Converter
{
	ShapeWriter(ShapeBase shape)
	{
		this.shape = shape;
		this.container = (ContainerShapeBase)shape.getTextBoxLink();
	}
	
	// Converts the child shapes with the container's page setup pushed on the transform.
	
	@Override
	public Glyph2 convert(ShapeContext context) throws Exception
	{
		context.getTransform().pushTransform(this.container.getPageSetup());
		
		try
		{
			return this.buildContainer(context);
		}
		finally
		{
			context.getTransform().popTransform();
		}
	}
	
	protected final ContainerNode buildContainer(ShapeContext context) throws Exception
	{
		ContainerNode root = ShapeWriter.newRoot();
		this.addFillElement(context, root);
		
		for (ShapeBase sp : (NodeCollection<ShapeBase>)this.shape.getChildNodes())
		{
			if (!sp.getShapeProps().getHidden())
			{
				Glyph2 glyph = NodeUtils.getConverter(sp).convert(context);
				root.addChild(glyph);
				context.getShape().getRenderCache().getShapeMap().put(sp, glyph);
			}
			else root.addChild(new Canvas2());
		}
		
		return EffectRenderer.applyEffects(this.container.getBorders(), root, context.getShape(), this.container.hasTransparency());
	}
	
	// Adds a background element for kind-10 containers that have a fill or a line.
	private void addFillElement(ShapeContext context, ContainerNode root) throws Exception
	{
		if (this.container.getKind() != 10)
			return;
		
		Fill2 fill = this.container.getCharStyle();
		LineFormat lineFormat = ((Canvas)this.container).getShapeRef();
		
		// A background is added when the fill type is not 6 or a line format exists; the fill or
		// geometry part is set to null when its own condition fails.
		if (fill.getFillType() != 6 || lineFormat != null)
		{
			Rect bounds;
			
			// Under a parent of node type 18 the page rectangle is used as the bounds; otherwise
			// the shape's effect bounds are used.
			if (this.shape.getParentNode().getNodeType() == 18)
				bounds = this.container.getPageSetup().getPageRect();
			else bounds = CollectionUtil.toRect(this.shape.getEffectBoundsRect());
			
			PlotItemContext plotContext = new PlotItemContext(this.container, context.getShape(), new StyleRefs());
			plotContext.setBounds(bounds);
			// The context's spans X, Y and Z feed offset, scaleX and scaleY, in that order.
			plotContext.setOffset(context.getSpanX());
			plotContext.setScaleX(context.getSpanY());
			plotContext.setScaleY(context.getSpanZ());
			
			ShapeElement element = ShapeElement.fromRect(bounds);
			element.setFill((fill.getFillType() != 6) ? fill.resolve(plotContext) : null);
			element.setGeometry((lineFormat != null) ? lineFormat.createShape(plotContext, false) : null);
			
			root.addChild(element);
		}
	}
	
	private static ContainerNode newRoot()
	{
		Canvas2 root = new Canvas2();
		root.setMatrix(new Matrix());
		return root;
	}
	
	protected final ContainerShapeBase getContainer() { return container; }
	
	protected final ShapeBase getShape() { return shape; }
	
	private ContainerShapeBase container;
	private ShapeBase shape;
}
