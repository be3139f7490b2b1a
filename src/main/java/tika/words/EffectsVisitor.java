/*
 * Builds the outline layer for a soft-edge effect by walking a drawing and turning each filled or
 * stroked shape, and each image's bounds, into a stroke in the effect colour whose width is the
 * effect radius. Group canvases are mirrored as empty clones on a layer stack, so the output keeps
 * the drawing's nesting. applyEffects drives the walk, then, depending on the rendering mode,
 * either returns the stroked layer as is or applies the colour's alpha and a blur to it.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.ClipRegion;
import tika.words.internal.ColorValue;
import tika.words.internal.FillStyle;
import tika.words.internal.ImageField;
import tika.words.internal.ImageSource;
import tika.words.internal.MathUtil;
import tika.words.internal.ObjectStack;
import tika.words.internal.ShapeElement;
import tika.words.internal.StrokeStyle;

final class EffectsVisitor extends ImageField
{
    /**
     * The root layer is pushed here so currentLayer() already has a target when the first visit
     * call arrives.
     */
    private EffectsVisitor(double p, ColorValue fill, int renderingMode) 
    {
        this.size = p;
        this.fill = fill;
        this.renderingMode = renderingMode;
        this.layer = new Canvas2();
        layerStack.push(this.layer);
    }

    static tika.words.internal.Canvas2 applyEffects(tika.words.internal.Canvas2 drawing, SoftEdgeEffect effect, ContextHolder holder) throws Exception 
    {
        // A zero radius needs no effect, so the input drawing is returned as is and no visitor is
        // built.
        if (MathUtil.isZero(effect.getParams().getRadius()))
            return drawing;

        int dmlEffectsRenderingMode = holder.getStyles().getDmlEffectsRenderingMode();
        ColorValue color = effect.getParams().getColor().resolve(holder.getCursor(), null);
        int alpha = color.getAlpha();
        // In mode 2 the stroke colour is made fully opaque; the original alpha saved above is
        // applied once to the whole layer at the alpha step below instead.
        if (dmlEffectsRenderingMode == 2)
            color = new ColorValue(255, color);

        EffectsVisitor visitor = new EffectsVisitor(effect.getParams().getRadius(), color, dmlEffectsRenderingMode);
        drawing.accept(visitor);

        // In mode 0 every stroke was already wrapped by createSoftEdge during the walk, so no
        // alpha or blur pass follows.
        if (dmlEffectsRenderingMode == 0)
            return visitor.currentLayer();

        Canvas2 layerCanvas = alpha == 255 ? visitor.currentLayer() : NodeUtils.applyAlpha(visitor.currentLayer(), alpha, 12700, holder.getDocument());

		BlurEffect blur = new BlurEffect();
        // The blur radius is half the effect radius, converted to pixels; a radius of 10 becomes
        // toPixels(5).
        blur.setRadius(effect.toPixels(effect.getParams().getRadius() / 2.0));
		BlurImageFilter filter = new BlurImageFilter(blur, effect.getContext());
        
        return filter.apply(layerCanvas);
    }

    @Override
    public final void visit(Canvas2 p) 
    {
        pushLayer(p);
    }

    @Override
    public final void endVisit(Canvas2 p) 
    {
        popLayer();
    }

    @Override
    public final void visit(ShapeElement shape) 
    {
        // A shape is skipped only when it has neither a non-empty fill nor a stroke with a
        // non-empty fill.
        if (shape.getFill() == null || shape.getFill().isEmpty()) 
        {
            if (shape.getGeometry() == null || shape.getGeometry().getFill() == null || shape.getGeometry().getFill().isEmpty()) 
                return;
        }

        // A copy is changed, so the input drawing keeps its own fill and stroke.
        tika.words.internal.ShapeElement shape2 = shape.copy();
        shape2.setFill((FillStyle) null);
        shape2.setGeometry(new StrokeStyle(fill, (float) this.size));
        shape2.getGeometry().setLineJoin(2);

        if (this.renderingMode == 0)
            currentLayer().add(NodeUtils.createSoftEdge(shape2, this.size, this.fill));
        else
            currentLayer().add(shape2);
    }

    @Override
    public final void visit(ImageSource image) 
    {
    	// An image has no path of its own, so its bounds rectangle is stroked in the same way as a
    	// shape.
    	ShapeElement shape = ShapeElement.fromRect(image.getBounds());
        shape.setGeometry(new StrokeStyle(this.fill, (float) this.size));
        shape.getGeometry().setLineJoin(2);

        if (this.renderingMode == 0)
            currentLayer().add(NodeUtils.createSoftEdge(shape, this.size, this.fill));
        else
            currentLayer().add(shape);
    }
    
    private void pushLayer(Canvas2 p)
    {
    	// The clone keeps the group's node settings but loses its clip and children; adding it to
    	// the current layer before pushing it keeps the output nested like the input.
    	Canvas2 p1 = cloneLayer(p);
        currentLayer().add(p1);
        layerStack.push(p1);
    }

    private void popLayer()
    {
        layerStack.pop();
    }

    private static Canvas2 cloneLayer(Canvas2 p)
    {
        Canvas2 p1 = (Canvas2) p.cloneNode();
        p1.setClip((ClipRegion) null);
        p1.clear();
        return p1;
    }

    private Canvas2 currentLayer()
    {
        return layerStack.peek();
    }
    
    private int renderingMode = 0;
    private double size;
    private ColorValue fill;
    private Canvas2 layer;
    /**
     * The bottom entry is the root layer; matched visit and endVisit calls leave only that root,
     * which applyEffects then reads back.
     */
    private ObjectStack<Canvas2> layerStack = new ObjectStack<Canvas2>();
}
