/*
 * Wraps the lighting stage of a shape drawing pass as a StateHandler. onReset switches off the
 * lighting switch and lights 0 to 3, onStart switches lighting on and sets up the rig for the
 * stored shape and depth, and onExit switches off only the lighting switch. The shape and depth
 * are fixed at construction and read on every onStart.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.GLLight;
import com.drarorel.tika.asp.words.internal.LightIndex;

/**
 * The lighting stage of the 3D shape renderer (Shape3DGlRenderer): the lights are off while the
 * state is reset, the shape's light rig (LightingSetup, placed for the shape's depth) lights the
 * filled layers, and lighting is switched off again before the textured primitives are drawn.
 * Transparency and unsupported values are handled by the shape's material (ShapeMaterial), which
 * gets the same flag and warning callback.
 */
final class LightingStage implements StateHandler
{
    LightingStage(ShapeEffectParams shape, float depth, boolean isTransparent, IWarningCallback warningCallback)
    {
        this.shape = shape;
        this.depth = depth;
    }

    @Override
    public final void onReset()
    {
        // Every light index is disabled, not just the switch, so no light from an earlier shape is
        // still on when the next rig is applied.
        GLLight.disable(LightIndex.LIGHTING);
        GLLight.disable(LightIndex.LIGHT_0);
        GLLight.disable(LightIndex.LIGHT_1);
        GLLight.disable(LightIndex.LIGHT_2);
        GLLight.disable(LightIndex.LIGHT_3);
    }

    @Override
    public final void onStart()
    {
        // Lighting is switched on first, and then the rig is placed for the shape at the depth
        // given at construction.
        GLLight.enable(LightIndex.LIGHTING);
        LightingSetup.applyLighting(shape, depth);
    }

    @Override
    public final void onExit()
    {
        // Only the lighting switch goes off here; the lights the rig turned on stay as they are
        // until the next onReset.
        GLLight.disable(LightIndex.LIGHTING);
    }

    private final ShapeEffectParams shape;
    private final float depth;
}
