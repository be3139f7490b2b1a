package tika.words.internal;

/**
 * Builds a SizedFont from a base size and unit, caching it until the pen scale changes; the font
 * face is loaded once and reused.
 */
final class ScaledFontSource {
    public ScaledFontSource(float baseSize, int sizeUnit, int flags, String fontName, RenderContext3 context) {
        this.baseSize = baseSize;
        this.sizeUnit = sizeUnit;
        this.fontName = fontName;
        this.context = context;
        // Check if flag 0x4 is set
        this.bold = (flags & 0x4) != 0;
        // Remove flag 0x4 from font flags
        fontFlags = flags & ~0x4;
    }

    public final boolean isBold() {
        return bold;
    }

    /**
     * The cached style is reused while the scale stays within MathUtil.nearlyEqual tolerance;
     * otherwise the style and its scale are replaced together.
     */
    public final SizedFont resolve(RenderContext3 ctx)
            throws Exception {
        float currentScale = ctx.getPens().getState().getScale();
        // Return cached style if scale hasn't changed significantly
        if (cachedStyle != null) {
            boolean scaleUnchanged = isScaleUnchanged(currentScale);
            if (scaleUnchanged) {
                return cachedStyle;
            }
        }

        float size = computeSize(ctx);
        cachedStyle = new SizedFont(size, fontFlags, loadFontFace());
        cachedScale = currentScale;
        return cachedStyle;
    }

    private float computeSize(RenderContext3 ctx) {
        // Unit 2 is returned as given, without unit conversion or scale division.
        if (sizeUnit == 2) {
            return baseSize;
        }

        // Convert the size by its unit and compensate for scale
        double valueInPoints = ctx.getUnits().convert(baseSize, sizeUnit);
        float scale = ctx.getPens().getState().getScale();
        // Dividing by the scale cancels the pen scale applied later, e.g. 12 points at scale 2
        // gives 6.
        return (float) valueInPoints / scale;
    }

    private boolean isScaleUnchanged(float currentScale) {
        // Compare with the cached scale (epsilon comparison)
        // Unit 2 does not depend on scale, so the cache stays valid
        return sizeUnit == 2 ? true : MathUtil.nearlyEqual(currentScale, cachedScale);
    }

    private FontInfo loadFontFace()
            throws Exception {
        // Loaded lazily with fontFlags, which has bit 0x4 removed, and kept across scale changes.
        if (fontFace == null) {
            fontFace = context.getOutput().loadFont(fontName, fontFlags);
        }

        return fontFace;
    }

    private float baseSize;
    private int sizeUnit;
    private String fontName;
    private int fontFlags;
    private boolean bold;
    private RenderContext3 context;
    private SizedFont cachedStyle;
    private float cachedScale;
    private FontInfo fontFace;
}
