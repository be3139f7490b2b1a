/*
 * Mutable state that BoxContext shares among boxes within one frame: a carried minimum top margin,
 * the clear mode set when a floated table closes, and top and bottom values passed from
 * computeBottom through closeElement to computeTop. The stored box marks which box owns the frame.
 */
package tika.words;

final class BoxFrame {
    /**
     * Null means no carried margin; createBlockBox reads it and openElement then clears it.
     */
    private LengthValue override;
    private BlockBox box;
    private boolean nested;
    private int clearMode;
    private double savedTop;
    private double savedBottom;

    BoxFrame(BlockBox box, boolean nested) {
        this.box = box;
        this.nested = nested;
    }

    final BlockBox getBox() {
        return box;
    }

    final boolean isNested() {
        return nested;
    }

    final int getClearMode() {
        return clearMode;
    }

    final void setClearMode(int mode) {
        this.clearMode = mode;
    }

    final double getSavedTop() {
        return savedTop;
    }

    final void setSavedTop(double top) {
        this.savedTop = top;
    }

    final double getSavedBottom() {
        return savedBottom;
    }

    final void setSavedBottom(double bottom) {
        this.savedBottom = bottom;
    }

    final LengthValue getOverride() {
        return override;
    }

    final void setOverride(LengthValue length) {
        override = length;
    }
}
