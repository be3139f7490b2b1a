/*
 * Renders a DrawingML shape into a Canvas2 drawing and keeps per-shape results in the inherited
 * shape cache. convert first refreshes the layout of the top-level shape while layout updates are
 * suspended. It then takes the document's collated shape dictionary and 3D effects mode and calls
 * convertShape. On a cache miss, convertWithGroups renders the shape and builds its wrap polygon.
 * It also caches every child glyph the renderer reported as a separate entry, and the result is
 * then read back from the cache.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.Glyph2;
import tika.words.internal.Matrix;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.Rect;
import tika.words.internal.ShapeBuilder;

import java.util.HashMap;
import java.util.Map;

final class DmlShapeConverter extends AbstractShapeCache {
    
    /**
     * convert passes 0 for the effects mode and null for the frame options.
     */
    DmlShapeConverter(IWarningCallback warningCallback, int effectsRenderingMode, int effects3DRenderingMode, ShapeFrame2 options, Map<ShapeBase, StyleContext2> collatedShapeDictionary) {
        super(warningCallback, collatedShapeDictionary);
        this.effectsRenderingMode = effectsRenderingMode;
        this.effects3DRenderingMode = effects3DRenderingMode;
        this.options = options;
    }
    
    static Canvas2 convert(ShapeLayout4 layout) throws Exception {
        final ShapeBase shape = layout.getShape();
        Map<ShapeBase, StyleContext2> shapeMap = new HashMap<ShapeBase, StyleContext2>();
        int effects3DRenderingMode = 0;
        // When the shape's document is not a Document, the shape map stays empty and the 3D mode
        // stays 0; the warning callback is still read from shape.getDocument().
        Document document = CollectionUtil.safeCast(shape.getDocument(), Document.class);
        if (document != null) {
            PageList pageList = (document.findPageList(shape.hasNestedShapeChildren()));
            if (pageList != null) {
                ShapeBase topLevelParent = shape.getTopLevelShape();
                // The previous suspend flag is restored rather than cleared, so a caller that
                // already suspended updates stays suspended.
                boolean oldDisableFlag = document.getLayoutCollector().getSuspendUpdates();
                document.getLayoutCollector().setSuspendUpdates(true);
                pageList.updateShape(topLevelParent);
                document.getLayoutCollector().setSuspendUpdates(oldDisableFlag);
            }
            shapeMap = document.getCollatedShapeDictionary();
            effects3DRenderingMode = document.getLayoutCollector().getDml3DEffectsRenderingMode();
        }
        DmlShapeConverter converter = new DmlShapeConverter(shape.getDocument().getWarningCallback(), 0, effects3DRenderingMode, null, shapeMap);
        return converter.convertShape(layout, true);
    }
    
    final Canvas2 convertShape(ShapeLayout4 layout, boolean isMainShape) throws Exception {
        ShapeBase shape;
        if ((shape = layout.getShape()) == null) {
            throw new IllegalArgumentException("DmlShape");
        }
        Canvas2 canvas;
        // A cache hit returns immediately without rendering again.
        if ((canvas = restoreFor(layout, true)) != null) {
            return canvas;
        }
        convertWithGroups(shape, layout);
        canvas = restoreFor(layout, true);
        // Secondary shapes are evicted once read, so only the main shape's entry stays in the
        // cache.
        if (!isMainShape) {
            evict(shape);
        }
        return canvas;
    }
    
    private void convertWithGroups(ShapeBase shape, ShapeLayout4 layout) throws Exception {
        LayoutContext3 layoutContext = createContext();
        Canvas2 canvas;
        FixedPageWriter g;
        // When the factory returns no renderer, the cached entry has an empty canvas, a null wrap
        // geometry and Rect.EMPTY bounds.
        if ((g = DmlRendererFactory.build(shape, layoutContext)) != null) {
            canvas = g.getOutput();
            NestedListExpander.expand(canvas);
        } else {
            canvas = new Canvas2();
        }
        StyleContext2 context2 = new StyleContext2(canvas);
        PointRing g1 = null;
        if (g != null) {
            g1 = createGeometry(layout, shape, g);
        }
        context2.setTargetStyle(g1);
        Rect b = Rect.EMPTY;
        if (g != null) {
            b = g.getBounds();
        }
        context2.setStyleValue(b);
        // Child shapes the renderer drew are reported through the context's shape map, and each
        // gets its own cache entry so it can later be looked up on its own.
        for (Map.Entry entry : layoutContext.getShapeMap().entrySet()) {
            convertChild((ShapeBase) entry.getKey(), (Glyph2) entry.getValue());
        }
        cache(shape, context2);
    }
    
    private LayoutContext3 createContext() {
        ShapeRenderSettings context = new ShapeRenderSettings();
        context.setWarningHandler(new WarningCallbackAdapter(warningCallback));
        context.setDmlEffectsRenderingMode(effectsRenderingMode);
        context.setDml3DEffectsRenderingMode(effects3DRenderingMode);
        context.setFrameOptions(options);
        return context;
    }
    
    private void convertChild(ShapeBase shape, Glyph2 glyph) throws Exception {
        final Canvas2 canvas = new Canvas2();
        canvas.add(glyph);
        // The bounds of the single glyph serve as both the style bounds and a rectangular wrap
        // ring.
        final Rect b = getShapeCache().computeBounds((Glyph2) canvas);
        StyleContext2 context2 = new StyleContext2(canvas);
        context2.setStyleValue(b);
        context2.setTargetStyle(new PointRing(b));
        cache(shape, context2);
    }
    
    private PointRing createGeometry(ShapeLayout4 layout, ShapeBase shape, FixedPageWriter g) throws Exception {
        // An explicit wrap path has priority. Without one, a special wrap is traced from the
        // rendered output by WrapCalculator; otherwise the result is null.
        PointRing originalGeometry = null;
        long[] fragments = computePath(layout, shape, g);
        WrapCalculator calculator = (fragments == null && layout.hasSpecialWrap()) ? new WrapCalculator(warningCallback) : null;
        if (calculator != null) {
            calculator.setCanvas(g.getOutput(), g.getBounds());
            originalGeometry = calculator.getResult();
        } else if (fragments != null) {
            originalGeometry = new PointRing(fragments);
        }
        return originalGeometry;
    }
    
    private static long[] computePath(ShapeLayout4 layout, ShapeBase shape, FixedPageWriter g) throws Exception {
        // No wrap points means no explicit path. An empty array yields the renderer bounds as the
        // polygon.
        if (shape.getWrapPoints() == null) {
            return null;
        }
        long[] points = shape.getWrapPoints();
        if (CollectionUtil.toList(points).isEmpty()) {
            return CollectionUtil.toPoints(g.getBounds());
        }
        // For offset-positioned shapes the stored points are ignored and the bounds of the
        // rendered output are used, narrowed to the text box for special wraps.
        if (shape.isOffsetPositioned()) {
            Rect bounds = new ShapeBuilder().computeBounds((Glyph2) g.getOutput());
            if (layout.hasSpecialWrap()) {
                bounds = adjustForTextBox(shape, bounds);
            }
            return CollectionUtil.toPoints(bounds);
        }
        // Map the wrap polygon from the 21600-unit coordinate space onto the rotated shape.
        Matrix matrix = new Matrix();
        // The width is stored as float bits in the low 32 bits of the packed size, and the height
        // is read with unpackY. Dividing by 21600 gives units per coordinate step, so a 43200-wide
        // shape gives pw = 2.
        float pw = Float.intBitsToFloat((int) shape.getSizePacked()) / 21600.0F;
        float ph = PackedFloatPair.unpackY(shape.getSizePacked()) / 21600.0F;
        matrix.translate(-10800.0F, -10800.0F, 1);
        matrix.scale(pw, ph, 1);
        matrix.rotate((float) shape.getRotation(), 1);
        matrix.translate(pw * 10800.0F, ph * 10800.0F, 1);
        // The points are transformed in place, and the same array is returned.
        matrix.transform(points);
        return points;
    }
    
    private static Rect adjustForTextBox(ShapeBase shape, Rect bounds) {
        Shape rectShape;
        // Only a Shape that is offset-positioned and neither filled nor stroked is narrowed. It
        // starts at its coordinate origin X and keeps the bound's y and height. Its width loses
        // both internal margins, so width 200 with margins 10 and 15 gives 175.
        if ((rectShape = CollectionUtil.safeCast(shape, Shape.class)) == null) {
            return bounds;
        }
        Shape rectShape2 = rectShape;
        Rect rect;
        return (rectShape2.isOffsetPositioned() && !rectShape2.getFilled() && !rectShape2.getStroked()) 
                ? (rect = new Rect(
                rectShape2.getShapeProps().getCoordOriginX(),
                bounds.getY(),
                (float) (rectShape2.getWidth() - rectShape2.getTextBox().getInternalMarginRight() - rectShape2.getTextBox().getInternalMarginLeft()),
                bounds.getHeight())) : bounds;
    }
    
    private ShapeBuilder getShapeCache() {
        // Created on first child conversion and reused for all later ones.
        if (shapeCache == null)
            shapeCache = new ShapeBuilder();
        return shapeCache;
    }
    
    private int effectsRenderingMode = 0;
    private ShapeFrame2 options;
    private ShapeBuilder shapeCache;
    private int effects3DRenderingMode = 0;
}
