/*
 * Builds the drawing shapes for one chart series and adds them to the render context's current
 * canvas. The constructor gets two transforms from the renderer, one for the axis point and value
 * point pair and one for the value point alone, and the mapping helpers apply them to single
 * points, point arrays and rectangles. Each shape gets its point's format, with its fill then
 * shaded, turned into a gradient or replaced by a tinted image. Tinted image bytes are cached per
 * ARGB color in a map that the caller supplies.
 */
package tika.words;

import tika.words.internal.ArcDescriptor;
import tika.words.internal.Bitmap;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorMatrix;
import tika.words.internal.ColorStop;
import tika.words.internal.ColorValue;
import tika.words.internal.ContentContext;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.FillStyle;
import tika.words.internal.FloatArrayMap;
import tika.words.internal.FloatRect;
import tika.words.internal.FontSources;
import tika.words.internal.GeometryPath;
import tika.words.internal.ImageElement;
import tika.words.internal.ImageParams;
import tika.words.internal.MathUtil;
import tika.words.internal.Matrix;
import tika.words.internal.OutputSink;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.PackedPoint;
import tika.words.internal.RectShape;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeWrapper;

final class ChartSeriesShapes
{
	public ChartSeriesShapes(ChartRenderer renderer, ChartSeries series, ChartRenderContext context, int axisPointIndex, int valuePointIndex)
	{
		this.series = series;
		this.context = context;
		
		axisTransform = renderer.getPoint(axisPointIndex, valuePointIndex);
		valueTransform = renderer.getPointAt(valuePointIndex);
	}

	final long MapAxisValue(long value)
	{
		return axisTransform.transformPoint(value);
	}
	
	final long MapValue(long value)
	{
		return valueTransform.transformPoint(value);
	}
	
	final long[] CopyAndMapAxisValues(long[] values)
	{
		// Maps a fresh copy, so the caller's array is never handed to the transform.
		long[] result = new long[values.length];
		System.arraycopy(values, 0, result, 0, values.length);
		axisTransform.transformPoints(result);
		
		return result;
	}
	
	final long[] CopyAndMapValues(long[] values)
	{
		long[] result = new long[values.length];
		System.arraycopy(values, 0, result, 0, values.length);
		valueTransform.transformPoints(result);
		
		return result;
	}
	
	final FloatRect MapAxisRect(FloatRect rect)
	{
		return axisTransform.transformRect(rect);
	}
	
	final FloatRect MapValueRect(FloatRect rect)
	{
		return valueTransform.transformRect(rect);
	}

	/**
	 * The alpha argument is a percentage: 50 shades the formatted fill by a factor of 0.5.
	 */
	final ShapeElement CreateShape(long[] points, boolean generateFill, int pointIndex, float alpha) throws Exception
	{
		ShapeElement shape = ShapeElement.fromLongArray(points, generateFill, true);
		
		ChartRenderUtil.applyPointFormat(shape, series.getPointByIndex(pointIndex), ResolveTheme(), series.getIndex());

		shape.setFill(scaleImage(shape.getFill(), alpha));
		
		ChartRenderUtil.fixEmptyLabel(shape);

		return shape;
	}
	
	final void DrawShape(long[] points, boolean generateFill, int pointIndex, float alpha) throws Exception
	{
		DrawShapeTo(points, generateFill, pointIndex, alpha, context.current());
	}
	
	final void DrawShapeTo(long[] points, boolean generateFill, int pointIndex, float alpha, Canvas2 canvas) throws Exception
	{
		canvas.addItem(CreateShape(points, generateFill, pointIndex, alpha));
	}
	
	final void AddRangeShape(FloatRect outerRect, FloatRect innerRect, int pointIndex, boolean isHorizontal) throws Exception
	{
		// The union of the two rectangles decides both the early exit for zero width or height and
		// the gradient bounds.
		FloatRect r1 = FloatRect.union(outerRect, innerRect);
		if (MathUtil.isZero(r1.getWidth()) || MathUtil.isZero(r1.getHeight()))
		{
			return;
		}
		
		ShapeElement shape = new ShapeElement();

		boolean isFlippedHorizontal = IsPartialRect(outerRect);
		boolean isFlippedVertical = IsPartialRect(innerRect);
		
		// If either rectangle has size but is zero in one dimension, the whole union is drawn as a
		// plain rectangle.
		if (isFlippedHorizontal || isFlippedVertical)
		{
			CollectionUtil.add(shape.getGeometry().getPaths(), GeometryPath.createFromRect(r1));
		}
		else
		{
			// Horizontal ranges start their arcs at -90 degrees and others at -180 degrees; the
			// inner arc starts half a turn later, so the two half arcs face opposite ways.
			float startAngle = isHorizontal ? -90.0f : -180.0f;
			
			// Two half arcs joined into one closed outline; an empty arc collapses to its center
			GeometryPath path = new GeometryPath();
			ArcDescriptor outer = new ArcDescriptor(outerRect, startAngle, 180.0);
			ArcDescriptor inner = new ArcDescriptor(innerRect, startAngle + 180.0f, 180.0);		
		
			if (!PackedFloatPair.isEmpty(outer.getSize()))
			{
				path.addArc(outer);
			}
			
			// The joining line runs from the outer arc's end, or its center when that arc is
			// empty, to the inner arc's start or center.
			path.addLine(PackedFloatPair.isEmpty(outer.getSize()) ? outer.getCenter() : outer.getEndPoint(), 
				PackedFloatPair.isEmpty(inner.getSize()) ? inner.getCenter() : inner.getStartPoint());

			if (!PackedFloatPair.isEmpty(inner.getSize()))
			{
				path.addArc(inner);
			}

			path.setClosed(true);

			CollectionUtil.add(shape.getGeometry().getPaths(), path);
		}
		
		ChartRenderUtil.applyPointFormat(shape, series.getPointByIndex(pointIndex), ResolveTheme(), series.getIndex());

		// The flag is inverted here, so horizontal ranges reach RotateFill with false and get
		// their gradient rotated.
		shape.setFill(RotateFill(shape.getFill(), !isHorizontal, r1));
				
		context.current().addItem(shape);
	}
	
	private static boolean IsPartialRect(FloatRect rect)
	{
		// True only for a rectangle that has size yet is zero in width or height.
		return !PackedFloatPair.isEmpty(rect.getSize()) && (MathUtil.isZero(rect.getWidth()) || MathUtil.isZero(rect.getHeight()));
	}
	
	final void AddSingleShape(FloatRect outerRect, int pointIndex) throws Exception
	{
		if (MathUtil.isZero(outerRect.getWidth()) || MathUtil.isZero(outerRect.getHeight()))
		{
			return;
		}
		
		ShapeElement shape = new ShapeElement();

		GeometryPath path = new GeometryPath();

		// One arc built from the whole rectangle; its fill is shaded at 50 percent.
		ArcDescriptor arc = new ArcDescriptor(outerRect);
		path.addArc(arc);

		CollectionUtil.add(shape.getGeometry().getPaths(), path);
		ChartRenderUtil.applyPointFormat(shape, series.getPointByIndex(pointIndex), ResolveTheme(), series.getIndex());

		shape.setFill(scaleImage(shape.getFill(), 50.0f));

		context.current().addItem(shape);
	}
	
	// Shade percentage for each segment, derived from the segment's slope
	static float[] computeAngles(long[] points)
	{
		// Needs at least one point, because n points give n - 1 segments; X is the float stored in
		// the low 32 bits of each packed value. A level segment has sine 0 and gives 50. A segment
		// whose first point has the greater Y and the same X gives 0; with the smaller Y it gives
		// 100.
		float[] result = new float[points.length - 1];
		
		for (int i = 0; i < result.length; i++)
		{
			float sin = (float)Math.sin(Math.atan2(
				PackedPoint.getY(points[i]) - PackedPoint.getY(points[i + 1]),
				Float.intBitsToFloat((int)points[i]) - Float.intBitsToFloat((int)points[i + 1])));
			
			result[i] = 50.0f * (1.0f - sin);
		}

		return result;
	}
	
	static FillStyle ApplyImageFilter(FillStyle fill, FloatRect rect, FloatArrayMap<byte[]> cache) throws Exception
	{
		if (fill == null)
		{
			return null;
		}

		// Only fills of type 0 are replaced with the image; all other fills pass through
		// unchanged.
		if (fill.getFillType() != 0)
		{	
			return fill;
		}

		byte[] bytes = loadTintedImage(((ShapeWrapper)fill).getColor(), cache);
		ImageParams param = EndRecordLocator.readImageParams(bytes);

		ImageElement shape = new ImageElement(bytes, 4);

		// Maps the image's pixel bounds onto the target size at the origin, then translates to the
		// rectangle's top-left corner.
		Matrix matrix = Matrix.createMapping(new FloatRect(0, 0, param.getWidth(),
			param.getHeight()), CollectionUtil.toCornerPoints(new FloatRect(0, 0, rect.getWidth(),
				rect.getHeight())));

		shape.setTransform(matrix);
		shape.getTransform().translate(rect.getLeft(), rect.getTop(), 1);

		return shape;
	}
	
	private static byte[] loadTintedImage(ColorValue color,
			FloatArrayMap<byte[]> cache) throws Exception
	{
		// Cache key is the ARGB value, so each distinct color is tinted and encoded only once.
		int colorKey = color.toArgb();

		if (cache.get(colorKey) == null)
		{
			byte[] bytes;
			String resourcesNamespace = "Aspose.Words.Resources.";

			OutputSink stream = FontSources.openResource(resourcesNamespace + "3dBubble.jpg", Document.class);

			try
			{
				bytes = CollectionUtil.readAllBytes(stream);
			}
			finally
			{
				if (stream != null)
				{
					stream.close();
				}
			}

			Bitmap bitmap = new Bitmap(bytes);

			try
			{
				ContentContext content = new ContentContext(bitmap);

				// RGB channels are scaled by component/127, so 127 keeps a channel and 255 roughly
				// doubles it, while alpha is scaled by component/255.
				float[][] data = new float[][] {
					{ color.getRed() / 127.f, 0, 0, 0, 0 },
					{ 0, color.getGreen() / 127.f, 0, 0, 0 },
					{ 0, 0, color.getBlue() / 127.f, 0, 0 },
					{ 0, 0, 0, color.getAlpha() / 255.f, 0 },
					{ 0, 0, 0, 0, 1 }
				};

				content.getImageAttributes().setColorMatrix(new ColorMatrix(data));
				content.applyAttributes();

				cache.set(colorKey, content.getImageBytes());
			}
			finally
			{
				// The bitmap is released even if tinting fails, in which case nothing is cached.
				bitmap.dispose();
			}
		}

		return cache.get(colorKey);
	}
	
	static FillStyle scaleImage(FillStyle fillSrc, float alpha)
	{
		if (fillSrc == null)
		{
			return null;
		}

		ShadeModifier map = new ShadeModifier(alpha / 100.0f);

		// Only fills of type 0 are reshaded; any other fill is returned as it is.
		if (fillSrc.getFillType() == 0)
		{
			return new ShapeWrapper(map.apply(((ShapeWrapper)fillSrc).getColor()));
		}

		return fillSrc;
	}

	static FillStyle RotateFill(FillStyle fillSrc, boolean isHorizontal, FloatRect rect)
	{
		if (fillSrc == null)
		{
			return null;
		}

		if (fillSrc.getFillType() != 0)
		{
			return fillSrc;
		}

		Matrix matrix = new Matrix();

		if (!isHorizontal)
		{
			// Vertical gradients are turned a quarter turn about the rectangle's center.
			matrix.rotateAt(90.0f, PackedPoint.fromXY(
				(rect.getLeft() + rect.getRight()) / 2.0f,
				(rect.getTop() + rect.getBottom()) / 2.0f));
		}

		FloatRect srcRect = matrix.transformRect(rect);

		RectShape shape = new RectShape(srcRect);
		shape.setGradientStops(buildGradientStops(((ShapeWrapper)fillSrc).getColor()));
		shape.setTransform(matrix);

		return shape;
	}
	
	private static ColorStop[] buildGradientStops(ColorValue color)
	{
		Colormap shadeDark = new ShadeModifier(0.25);
		Colormap shadeLight = new ShadeModifier(0.6);

		// Symmetric bands: darkest at both edges, lighter at 10 and 90 percent, and the base color
		// at the middle.
		return new ColorStop[]
		{
			new ColorStop(shadeDark.apply(color), 0.0f),
			new ColorStop(shadeLight.apply(color), 0.1f),
			new ColorStop(color, 0.5f),
			new ColorStop(shadeLight.apply(color), 0.9f),
			new ColorStop(shadeDark.apply(color), 1.0f),
		};
	}

	private ChartPointFormat ResolveTheme()
	{
		// The point format comes from the context's cursor as it is at the time of the call.
		return context.getCursor().getPointFormat();
	}
	
	private ChartSeries series;
	private ChartRenderContext context;
	private Matrix axisTransform;
	private Matrix valueTransform;
}
