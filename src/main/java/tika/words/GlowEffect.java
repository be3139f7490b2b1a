/*
 * Render step that passes only the render context to its base class.
 */
package tika.words;

final class GlowEffect extends AbstractRenderStep {
    public GlowEffect(PropertyHolder properties, RenderContext context) {
        super(context);
    }
}
