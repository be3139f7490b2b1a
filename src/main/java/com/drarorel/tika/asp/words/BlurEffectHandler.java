package com.drarorel.tika.asp.words;

/**
 * Renderer for step 0. It only passes the context to the base renderer and keeps no reference to
 * the effect.
 */
final class BlurEffectHandler extends AbstractRenderer {
    /**
     * Initializes a new instance of the BlurEffectHandler class.
     */
    public BlurEffectHandler(Scene3DEffect effect, RenderContext context) {
        super(context);
    }
}
