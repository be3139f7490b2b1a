/*
 * Draws a reflection for the shapes on a canvas from a ReflectionParams and the render context.
 * transform resolves the color against the theme once. It then takes one of two routes: it renders
 * the canvas to bytes for NodeUtils.renderReflection, or it collects shape elements with an
 * ItemCollector built on the computed bounds. In the second route it copies the elements
 * unchanged, renders them flattened per run, or strokes and blurs them. The distance sets both the
 * stroke width and the blur radius.
 */
package tika.words;

import java.util.Collection;
import tika.words.internal.Canvas2;
import tika.words.internal.ChildList;
import tika.words.internal.ColorValue;
import tika.words.internal.ItemCollector;
import tika.words.internal.MathUtil;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeWrapper;
import tika.words.internal.StrokeStyle;

final class ReflectionEffect extends AbstractRenderStep {
    private ReflectionParams params;

    ReflectionEffect(ReflectionParams params, RenderContext context) {
        super(context);
        this.params = params;
    }

    @Override
    public final Canvas2 transform(Canvas2 canvas) throws Exception {
        ColorValue color = this.params.getColor().resolve(this.getContext().getTheme(), null);
        ShadowBounds bounds = new ShadowBounds(this.params, this.getContext().getTheme());
        if(this.getContext().isDone()) {
            ChildList children;
            (children = new ChildList(this.getContext().getDocumentPart())).setIncludeAll(true);
            // The layer of the returned canvas is given the bounds computed from the context
            // options.
            Canvas2 result;
            (result = NodeUtils.renderReflection(this.getContext(), this.renderBytesWith(canvas, children), this.toPixels(this.params.getDistance()), color, this.isDmlEffectsDisabled())).getLayer().apply(bounds.computeBounds(this.getContext().getOptions()), 1);
            return result;
        }
        ItemCollector collector = new ItemCollector(bounds);
        Collection elements = collector.collect(canvas, false);
        // With a zero distance the collected elements go into a fresh canvas with no color, stroke
        // or blur applied.
        if(MathUtil.isZero(this.params.getDistance())) {
            Canvas2 result = new Canvas2();
            for(ShapeElement element : (Collection<ShapeElement>) elements) {
                result.add(element);
            }
            return result;
        }
        // Hidden params skip the flattened route even when DML effects are disabled, and fall
        // through to the blurred route.
        if(this.isDmlEffectsDisabled() && !this.params.isHidden()) {
            return this.renderFlattened(color, elements);
        }
        return this.renderBlurred(elements, color);
    }

    private Canvas2 renderBlurred(Collection<ShapeElement> elements, ColorValue color) throws Exception {
        Canvas2 result = new Canvas2();

        for(ShapeElement element : elements) {
            // Elements are restyled only when DML effects are enabled. A geometry-less element
            // gets a stroke in the reflection color a quarter of the distance wide, so distance 8
            // gives width 2.0. Existing geometry is wrapped in that color instead.
            if(!this.isDmlEffectsDisabled()) {
                if(element.getGeometry() == null) {
                    element.setGeometry(new StrokeStyle(color, (float)this.params.getDistance() / 4.0F));
                } else {
                    element.getGeometry().setWrapper(new ShapeWrapper(color));
                }

                element.getGeometry().setLineJoin(2);
            }
            result.add(element);
        }

        // The same distance, converted to pixels, becomes the blur radius for the whole assembled
        // canvas.
        int radius = this.toPixels(this.params.getDistance());
        BlurEffect blur;
        (blur = new BlurEffect()).setRadius(radius);
        BlurImageFilter filter;
        return (filter = new BlurImageFilter(blur, this.getContext())).transform(result);
    }

    private Canvas2 renderFlattened(ColorValue color, Collection<ShapeElement> elements) throws Exception {
        Canvas2 result = new Canvas2();
        // Shapes are drawn fully opaque, and the color's alpha is applied once to the whole result
        // afterwards; at alpha 255 the recolor step is skipped.
        int alpha = color.getAlpha();
        ColorValue opaqueColor = new ColorValue(255, color);

        for(ShapeElement element : elements) {
            result.add(NodeUtils.renderRun(element, this.params.getDistance(), opaqueColor, 12700, false, this.getContext().getDocument()));
        }

        Canvas2 recolored;
        if(alpha == 255) {
            recolored = result;
        } else {
            recolored = NodeUtils.recolor(result, alpha, 12700, this.getContext().getDocument());
        }

        return recolored;
    }
}
