/*
 * Turns a shape node into a display list and attaches its layout. Markup language 0 normally uses
 * DmlShapeConverter. When the text box link type is 11, it builds SVG markup from the first child
 * shape, or uses an empty canvas if there is no child. Every other markup language goes through
 * prepareChartShape and then SvgMarkupBuilder. Afterwards, applyTextWrap may prepend one fill
 * element before the layout is attached.
 */
package tika.words;

public class ShapeRenderer extends NodeRendererBase
{
	public ShapeRenderer(ShapeBase shape) throws Exception
	{
		if (shape == null)
			throw new NullPointerException("shape");

		ShapeLayout layout;

		switch (shape.getMarkupLanguage())
		{
			case 0:
				if (shape.getTextBoxLink().getLinkType() == 11)
				{
					boolean hasChildShape = shape.getFirstChildShape() != null;

					// The layout follows the same choice as the display list, so attachLayout
					// receives the child's layout whenever a child shape exists.
					layout = hasChildShape ? new ShapeLayout(shape.getFirstChildShape()) : new ShapeLayout(shape);
					setDisplayList(hasChildShape ? SvgMarkupBuilder.build(layout) : new tika.words.internal.Canvas());
				}
				else
				{
					layout = new ShapeLayout(shape);
					setDisplayList(DmlShapeConverter.convert(layout));
				}

				break;

			default:
				prepareChartShape(shape);

				layout = new ShapeLayout(shape);
				setDisplayList(SvgMarkupBuilder.build(layout));
				break;
		}

		setDocument(shape.getDocument());

		applyTextWrap(layout);
		attachLayout(layout);
	}

	private void applyTextWrap(ShapeLayout layout)
    {
		tika.words.internal.MultiValueAttrValue colorValue = layout.getShape().getRunAttrs().getColorValues();
		if (layout.getShape().getWrapType() != 0)
			return;
		if(colorValue.isEmpty())
			return;

		tika.words.internal.ShapeElement newElement;
		newElement = tika.words.internal.ShapeElement.create(layout.getModel());
		newElement.setFill(new tika.words.internal.MultiValueFill(colorValue));
		// Index 0 puts the fill ahead of every element the builder produced.
		getDisplayList().insert(0, newElement);
    }
	
	private static void prepareChartShape(ShapeBase shape) throws Exception
	{
		Shape vmlShape = tika.words.internal.CollectionUtil.safeCast(shape, Shape.class);
		if (vmlShape == null) return;

		if (vmlShape.getImageData().hasImage()) return;

		// Only OpenDocument chart OLE objects without an image are prepared here.
        if (vmlShape.getOleFormat() == null || !"opendocument.ChartDocument.1".equals(vmlShape.getOleFormat().getProgId()))
			return;

		ShapeTransform3 transform = NodeUtils.getShapeTransform();
		transform.apply(vmlShape);
	}
}
