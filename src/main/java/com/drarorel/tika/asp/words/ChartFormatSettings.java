/*
 * Holds the settings and shared objects that shape rendering reads through the ShapeContext
 * interface. These are two integer rendering modes defaulting to 0, a shape sink, a text-box
 * renderer, and a map from shapes to drawables. The setters store values as given, and the getters
 * return them unchanged.
 */
package com.drarorel.tika.asp.words;

final class ChartFormatSettings implements com.drarorel.tika.asp.words.ShapeContext {
    @Override
    public final int getDmlEffectsRenderingMode() {
        return dmlEffectsRenderingMode;
    }
    public final void setDmlEffectsRenderingMode(int value) {
        dmlEffectsRenderingMode = value;
    }
    private int dmlEffectsRenderingMode = 0;

    @Override
    public final com.drarorel.tika.asp.words.internal.ShapeSink getResources() {
        // A null value, including one passed to setTextFormat, is replaced here with
        // NoOpShapeSink.INSTANCE, so this getter never returns null.
        if (textFormat == null) textFormat = com.drarorel.tika.asp.words.internal.NoOpShapeSink.INSTANCE;
        // Returns the field after the null check above, so a real sink set through setTextFormat
        // is returned as is.
        return textFormat;
    }
    public final void setTextFormat(com.drarorel.tika.asp.words.internal.ShapeSink value) {
        textFormat = value;
    }
    private com.drarorel.tika.asp.words.internal.ShapeSink textFormat;

    @Override
    public final TextBoxRenderer getColorScheme() {
        // Returns the value stored by setEffectFormat, which stays null until that setter is
        // called.
        return effectFormat;
    }
    public final void setEffectFormat(TextBoxRenderer value) {
        effectFormat = value;
    }
    private TextBoxRenderer effectFormat;

    @Override
    public final java.util.Map<com.drarorel.tika.asp.words.ShapeBase, com.drarorel.tika.asp.words.internal.Drawable> getShapeCache() {
        // The map itself is returned, so drawables that callers put into it stay in this instance.
        return shapeMap;
    }
    private java.util.HashMap<com.drarorel.tika.asp.words.ShapeBase, com.drarorel.tika.asp.words.internal.Drawable> shapeMap = new java.util.HashMap<com.drarorel.tika.asp.words.ShapeBase, com.drarorel.tika.asp.words.internal.Drawable>();

    @Override
    public final int getDml3DEffectsRenderingMode() {
        return dml3DEffectsRenderingMode;
    }
    public final void setDml3DEffectsRenderingMode(int value) {
        dml3DEffectsRenderingMode = value;
    }
    private int dml3DEffectsRenderingMode = 0;
}
