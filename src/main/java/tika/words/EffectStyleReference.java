/*
 * Stores an effect-style index and looks it up in a theme: index 3 fetches
 * theme.getEffectStyle(2), while a null theme gives null.
 */
package tika.words;

class EffectStyleReference extends ShapeBase {
    final int getEffectIndex() {
        return effectIndex;
    }

    final void setEffectIndex(int i) {
        effectIndex = i;
    }

    // The index is one-based; 0 means no effect style.
    public final StyleBundle resolveEffect(ColorContext theme) {
        if (effectIndex == 0 || theme == null)
            return null;
        else
            return theme.getEffectStyle(effectIndex - 1);
    }

    private int effectIndex;
}
