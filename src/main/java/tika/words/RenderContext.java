/*
 * Carries per-render state: an owner holder, an options rectangle, an integer scale, a
 * color-override style and a done flag. The theme, document, document properties, rendering mode
 * and warnings all come from the owner.
 */
package tika.words;

final class RenderContext {
    final void logWarning(int i, String s) {
        // Warnings go to the owner's settings with the fixed arguments 2 and 2.
        owner.getSettings().warn(2, 2, s);
    }

    final boolean hasNoFlags() {
        // True when either component of the options rectangle normalizes to 0.
        return (int) tika.words.internal.CollectionUtil.normalize((int) options.getFirst()) == 0 || (int) tika.words.internal.CollectionUtil.normalize((int) options.getSecond()) == 0;
    }

    final ContextHolder getOwner() {
        return owner;
    }

    final ColorContext getTheme() throws Exception {
        return owner.getCursor();
    }

    final tika.words.internal.FontFactory getDocumentPart() throws Exception {
        return owner.getDocument().getDocumentProperties();
    }

    final int getDmlEffectsRenderingMode() {
        return owner.getStyles().getDmlEffectsRenderingMode();
    }

    final DocumentBase getDocument() throws Exception {
        return owner.getDocument();
    }

    final tika.words.internal.Rect getOptions() {
        return options;
    }

    final int getScale() {
        return scale;
    }

    final float getScaleInverse() {
        // For example, a scale of 4 gives 0.25, and a scale of 0 gives float infinity rather than
        // an exception.
        return 1.0F / scale;
    }

    final LayoutStyle getColorOverride() {
        return colorOverride;
    }

    final boolean isDone() {
        return done;
    }

    final void markDone(boolean flag) {
        done = true;
    }

    RenderContext(ContextHolder owner, tika.words.internal.Rect pair, int i, LayoutStyle diagramOptions, boolean flag) {
        this.owner = owner;
        options = pair;
        scale = i;
        colorOverride = diagramOptions;
        done = flag;
    }

    private ContextHolder owner;
    private tika.words.internal.Rect options;
    private int scale;
    private LayoutStyle colorOverride;
    private boolean done;
}
