/*
 * Converts a shape into a DrawCanvas and keeps the result in a per-shape map of ParseContext
 * entries. convert checks that map first. On a miss, processShape renders the shape through
 * ShapeConverter and stores its canvas, bounds and wrap polygon. It also adds a separate entry for
 * each child drawable the render context gathered. Wrap polygons come from the shape's packed
 * points, transformed into shape space, or from WrapShapeBuilder when the layout needs a special
 * wrap.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BoundsCalculator2;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.RectF;
import com.drarorel.tika.asp.words.internal.Transform;
import java.util.HashMap;
import java.util.Map;

final class DmlShapeConverter extends ShapeCacheBase {
	DmlShapeConverter(IWarningCallback callback, int dmlEffectsMode, int dml3DEffectsMode, TextBoxRenderer settings,
			Map<ShapeBase, ParseContext> map) {
		super(callback, map);
		this.dmlEffectsMode = dmlEffectsMode;
		this.dml3DEffectsMode = dml3DEffectsMode;
		this.settings = settings;
	}

	static DrawCanvas convertShape(ShapeLayoutData layout) throws Exception {
		ShapeBase base;
		base = layout.getShapeBase();
		// Outside a Document these defaults stay: 3D mode 0 and an empty map.
		int layoutVersion = 0;
		Map<ShapeBase, ParseContext> shapeLayoutMap = new HashMap<ShapeBase, ParseContext>();
		Document document;
		document = NodeUtils.asInstance(base.getDocument(), Document.class);
		if (document != null) {
			DocumentPageLayout pageLayout;
			pageLayout = document.getPageLayout(base.hasNestedChildren());
			if (pageLayout != null) {
				ShapeBase topLevelShape;
				topLevelShape = base.getTopLevelShape();
				boolean suppressLayout;
				// The current suppress flag is saved so it can be put back once the top-level
				// shape has been laid out with suppression on.
				suppressLayout = document.getLayoutCollector().getSuppressLayout();
				document.getLayoutCollector().setSuppressLayout(true);
				pageLayout.layoutShape(topLevelShape);
				document.getLayoutCollector().setSuppressLayout(suppressLayout);
			}
			shapeLayoutMap = document.getShapeLayoutMap();
			layoutVersion = document.getLayoutCollector().getDml3DEffectsMode();
		}
		DmlShapeConverter converter;
		// The effects mode passed is 0 and the settings are null; only the 3D mode and the map
		// come from the document.
		converter = new DmlShapeConverter(base.getDocument().getWarningCallback(), 0, layoutVersion, null,
				shapeLayoutMap);

		return converter.convert(layout, true);
	}

	final DrawCanvas convert(ShapeLayoutData layout, boolean keepCached) throws Exception {
		ShapeBase base;
		base = layout.getShapeBase();
		if (base == null)
			throw new IllegalArgumentException("DmlShape");
		DrawCanvas cached;
		// A non-null cached result is returned at once, and processShape is skipped.
		cached = applyCachedState(layout, true);
		if (cached != null) {
			return cached;
		}
		processShape(base, layout);
		DrawCanvas result;
		result = applyCachedState(layout, true);

		if (keepCached == false) {
			// Without keepCached, the entry is dropped after the canvas has been taken from it.
			removeFromCache(base);
		}
		return result;
	}

	private void processShape(ShapeBase base, ShapeLayoutData layout) throws Exception {
		ShapeContext context;
		context = createRenderContext();
		ImageTransform converted;
		converted = ShapeConverter.convert(base, context);
		if (converted != null)
			ListExpander.attach(converted.getSource());

		ParseContext parseContext;
		// A null conversion still gets an entry, with an empty canvas, no wrap polygon and
		// RectF.EMPTY bounds.
		parseContext = new ParseContext(converted != null ? converted.getSource() : new DrawCanvas());

		parseContext.setPending(converted != null ? computeBounds(layout, base, converted) : null);
		parseContext.setState(converted != null ? converted.getBounds() : RectF.EMPTY);
		// Each child shape gathered by the render context gets its own entry, wrapped on its
		// bounding rectangle.
		for (Map.Entry entry : context.getShapeCache().entrySet())
			processChild((ShapeBase) entry.getKey(), (Drawable) entry.getValue());
		putEntry(base, parseContext);
	}

	private ShapeContext createRenderContext() {
		ChartFormatSettings renderContext;
		renderContext = new ChartFormatSettings();
		renderContext.setTextFormat(new WarningCallbackAdapter(warningCallback));
		renderContext.setDmlEffectsRenderingMode(dmlEffectsMode);
		renderContext.setDml3DEffectsRenderingMode(dml3DEffectsMode);
		renderContext.setEffectFormat(settings);
		return renderContext;
	}

	private void processChild(ShapeBase base, Drawable drawable) throws Exception {
		DrawCanvas canvas;
		canvas = new DrawCanvas();
		canvas.append(drawable);
		RectF bounds;
		bounds = getCalculator().calculate((Drawable) canvas);
		ParseContext parseContext;
		parseContext = new ParseContext(canvas);
		parseContext.setState(bounds);
		parseContext.setPending(new WrapPoints(bounds));
		putEntry(base, parseContext);
	}

	private WrapPoints computeBounds(ShapeLayoutData layout, ShapeBase base, ImageTransform converted)
			throws Exception {
		WrapPoints wrapPolygon;
		wrapPolygon = null;
		long[] points;
		points = computeCoordinates(layout, base, converted);
		WrapShapeBuilder wrapBuilder;
		wrapBuilder = null;
		// Explicit wrap points take priority. The builder traces the rendered canvas only when
		// there are none and the layout asks for a special wrap; with neither, the result is null.
		if (points == null && layout.hasSpecialWrap()) {
			wrapBuilder = new WrapShapeBuilder(warningCallback);
		}
		if (wrapBuilder != null) {
			wrapBuilder.setCanvas(converted.getSource(), converted.getBounds());
			wrapPolygon = wrapBuilder.getWrapResult();
		} else if (points != null)
			wrapPolygon = new WrapPoints(points);

		return wrapPolygon;
	}

	private static long[] computeCoordinates(ShapeLayoutData layout, ShapeBase base, ImageTransform converted)
			throws Exception {
		if (base.getWrapPolygonPacked() == null)
			return null;
		long[] points;
		points = base.getWrapPolygonPacked();
		// An empty point list means the shape wraps on the corners of the rendered bounds.
		if (points.length == 0)
			return NodeUtils.corners(converted.getBounds());
		// Shapes with an offset ignore their stored points and wrap on the measured source bounds,
		// narrowed for text boxes under a special wrap.
		if (base.hasOffset()) {
			RectF bounds;
			BoundsCalculator2 boundsCalculator;
			boundsCalculator = new BoundsCalculator2();
			bounds = boundsCalculator.calculate((Drawable) converted.getSource());
			if (layout.hasSpecialWrap())
				bounds = adjustTextBox(base, bounds);

			return NodeUtils.corners(bounds);
		}

		Transform transform;

		transform = new Transform();
		long sizePacked;
		sizePacked = base.getSizePacked();
		// the low 32 bits of the packed size hold the width as float bits
		float scaleX =  Float.intBitsToFloat((int) sizePacked)/ 21600.0f;
		float scaleY =  FloatUtil.unpackY(base.getSizePacked()) / 21600.0f;
		// Points are shifted so 10800 becomes the origin, scaled by size/21600, rotated, then
		// shifted back by the scaled half size. With width 43200 and height 21600 the scales are 2
		// and 1, so (10800, 10800) maps to (21600, 10800), the shape's centre.
		transform.translate(-10800.0f, -10800.0f, 1);
		transform.scale(scaleX, scaleY, 1);
		transform.rotate((float) base.getRotation(), 1);
		transform.translate(10800.0f * scaleX, 10800.0f * scaleY, 1);
		transform.transformPoints(points);

		return points;
	}

	private static RectF adjustTextBox(ShapeBase base, RectF bounds) {
		RectF adjusted;
		Shape shape;
		shape = NodeUtils.asInstance(base, Shape.class);
		// Only a shape with an offset that is neither filled nor stroked is narrowed. The width
		// becomes the shape width less both internal margins, so 200 with margins 7 and 7 gives
		// 186.
		if (shape != null && shape.hasOffset() && shape.getFilled() == false && shape.getStroked() == false) {
			adjusted = new RectF(bounds.getX(), bounds.getY(),
					(float) (shape.getWidth() - shape.getTextBox().getInternalMarginRight()
							- shape.getTextBox().getInternalMarginLeft()),
					bounds.getHeight());

			return adjusted;
		}
		return bounds;
	}

	private BoundsCalculator2 getCalculator() {
		if (calculator == null)
			calculator = new BoundsCalculator2();
		return calculator;
	}

	/**
	 * Both modes are copied into every render context that createRenderContext builds.
	 */
	private int dmlEffectsMode = 0;
	private int dml3DEffectsMode = 0;

	private BoundsCalculator2 calculator;
	private TextBoxRenderer settings;
}
