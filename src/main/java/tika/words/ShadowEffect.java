/*
 * Draws a shadow for a canvas from an InnerShadowParams, with a ShadowTransform supplying the
 * offsets. Once the context is done, the canvas is rendered to bytes for NodeUtils.renderShadow.
 * Otherwise each collected shape gets a translated copy of its paths, a clip rectangle and a mask.
 * The mask comes from run rendering or from a blur, depending on the rendering mode. The color's
 * alpha is applied to the combined result at the end.
 */
package tika.words;

import java.util.Collection;
import tika.words.internal.Canvas2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.DrawingNode;
import tika.words.internal.GeometryPath;
import tika.words.internal.ItemCollector;
import tika.words.internal.Matrix;
import tika.words.internal.PathList;
import tika.words.internal.Rect;
import tika.words.internal.ShapeElement;
import tika.words.internal.ShapeWrapper;

final class ShadowEffect extends AbstractRenderStep {
    ShadowEffect(InnerShadowParams params, RenderContext context) {
        super(context);
        this.params = params;
    }

    @Override
    public final Canvas2 transform(Canvas2 in) throws Exception {
        ColorValue color = this.params.getColor().resolve(this.getContext().getTheme(), null);
        ShadowTransform shadow = new ShadowTransform(this.params, this.getContext().getTheme());
        if(this.getContext().isDone()) {
            // The x and y pixel offsets are packed into one long for renderShadow.
            long offset = CollectionUtil.packPair(this.toPixels(shadow.getOffsetX(0)), this.toPixels(shadow.getOffsetY(0)));
            return NodeUtils.renderShadow(this.getContext(), this.renderBytes(in), this.toPixels(this.params.getDistance()), color, this.isDmlEffectsDisabled(), offset);
        } else {
            ItemCollector collector = new ItemCollector(shadow);
            Collection items = collector.collect(in, false);
            Matrix matrix = new Matrix();
            matrix.translate((float)shadow.getOffsetX(0), (float)shadow.getOffsetY(0));
            // The cast requires the incoming canvas to be a DrawingNode.
            Rect bounds = this.getScratchBuffer().measure((DrawingNode) in);
            // The clip area covers both the original bounds and the bounds moved by the offset.
            Rect shadowBounds = Rect.union(bounds, matrix.transformRect(bounds));
            // In mode 2 the area grows by the distance on every side, so bounds at 10,10 sized 100
            // by 50 with distance 5 become 5,5 sized 110 by 60.
            if(this.getContext().getDmlEffectsRenderingMode() == 2) {
                float dist = (float)this.params.getDistance();
                shadowBounds = new Rect(shadowBounds.getX() - dist,
                        shadowBounds.getY() - dist,
                        shadowBounds.getWidth()  + 2.0f * dist,
                        shadowBounds.getHeight() + 2.0f * dist);
            }
            int alpha = color.getAlpha();
            ColorValue opaqueColor = new ColorValue(255, color);
            Canvas2 canvas = new Canvas2();

            for(ShapeElement shape : (Collection<ShapeElement>) items) {
                // The translated copy is taken before the clip rectangle is added below, so it
                // holds only the shape's own paths.
                PathList pathList = copyRunWithMatrix(shape, matrix);
                GeometryPath clip = GeometryPath.createFromRect(shadowBounds);
                CollectionUtil.addItem(shape.getTransform().getPaths(), clip);

                shape.getTransform().setWindingRule(0);

                Canvas2 mask;
                // Mode 0 renders the run with the raw distance; any other mode wraps the shape in
                // the opaque color and blurs it by the distance in pixels.
                if(this.getContext().getDmlEffectsRenderingMode() == 0) {
                    mask = NodeUtils.renderRun(shape, this.params.getDistance(), opaqueColor, this.getContext().getScale(), true, this.getContext().getDocument());
                } else {
                    shape.setWrapper(new ShapeWrapper(opaqueColor));
                    Canvas2 single = new Canvas2();
                    single.add(shape);
                    BlurEffect blur;
                    (blur = new BlurEffect()).setRadius(this.toPixels(this.params.getDistance()));
                    blur.setColor(new ColorValue(1, opaqueColor));
                    BlurImageFilter filter;
                    mask = (filter = new BlurImageFilter(blur, this.getContext())).transform(single);
                }

                Canvas2 layer = new Canvas2();
                layer.addPaths(pathList);
                layer.add(mask);
                canvas.add(layer);
            }
            // Each shape is drawn opaque, and the color's alpha is applied once to the combined
            // canvas, except when alpha is already 255.
            return alpha == 255?canvas: NodeUtils.recolor(canvas, alpha, this.getContext().getScale(), this.getContext().getDocument());
        }
    }

    /**
     * Copies each path of the shape and transforms the copy with a copy of the matrix, rather than
     * transforming the shape's own paths or the given matrix.
     */
    private static PathList copyRunWithMatrix(ShapeElement shape, Matrix matrix) {
        Matrix matrixCopy = matrix.copyMatrix();
        PathList paths = new PathList();

        for(int i = 0; i < shape.getTransform().getCount(); ++i) {
            GeometryPath path;
            (path = ((GeometryPath)shape.getTransform().getPaths().get(i)).copy()).transform(matrixCopy);
            CollectionUtil.addItem(paths.getPaths(), path);
        }

        return paths;
    }

    private InnerShadowParams params;
}
