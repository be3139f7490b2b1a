/*
 * Soft-edge render step: once the context is done, it renders the canvas to bytes and calls
 * NodeUtils.renderSoftEdge with the radius in pixels. Before that, it hands itself to
 * EffectsVisitor.applyEffects.
 */
package tika.words;

import tika.words.internal.Canvas2;
import tika.words.internal.ColorValue;

final class SoftEdgeEffect extends AbstractRenderStep {
    private SoftEdgeParams params;

    public SoftEdgeEffect(SoftEdgeParams params, RenderContext context) {
        super(context);
        this.params = params;
    }

    @Override
    public final Canvas2 transform(Canvas2 in) throws Exception {
        if(this.getContext().isDone()) {
            // The color is optional here and is passed as null when the params have none.
            ColorValue color = this.params.getColor() == null ? null : this.params.getColor().resolve(this.getContext().getTheme(), null);
            return NodeUtils.renderSoftEdge(this.getContext(), this.renderBytes(in), this.toPixels(this.params.getRadius()), color, this.isDmlEffectsDisabled());
        } else {
            return EffectsVisitor.applyEffects(in, this, this.getContext().getOwner());
        }
    }

    final SoftEdgeParams getParams() {
        return this.params;
    }
}
