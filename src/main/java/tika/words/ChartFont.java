/*
 * Holds bounded integer view settings (perspective, depth and height percentages, two rotations)
 * plus a right-angle-axes flag as primitive fields with defaults, and copy duplicates them along
 * with the extensions.
 */
package tika.words;

final class ChartFont extends AbstractExtensible implements Cloneable {

    /**
     * memberwiseClone copies every primitive field by value; only the extensions are then
     * replaced, using copyExtensions from the base class.
     */
    final ChartFont copy() {
        var clone = (ChartFont) memberwiseClone();
        clone.setExtensions(copyExtensions());
        return clone;
    }

    final int getPerspective() {
        return perspective;
    }

    /**
     * Out-of-range values are dropped without error and the previous value stays, so
     * setPerspective(10) leaves 100.
     */
    final void setPerspective(int value) {
        if (value >= 20 && value <= 2000) {
            perspective = value;
        }
    }

    final int getDepthPercent() {
        return depthPercent;
    }

    final void setDepthPercent(int value) {
        if (value >= 5 && value <= 500) {
            depthPercent = value;
        }
    }

    final int getHeightPercent() {
        return heightPercent;
    }

    final void setHeightPercent(int value) {
        if (value >= 0 && value <= 100) {
            heightPercent = value;
        }
    }

    final boolean isRightAngleAxes() {
        return rightAngleAxes;
    }

    final void setRightAngleAxes(boolean value) {
        rightAngleAxes = value;
    }

    final int getRotationX() {
        return rotationX;
    }

    final void setRotationX(int value) {
        if (value >= -90 && value <= 90) {
            rotationX = value;
        }
    }

    final int getRotationY() {
        return rotationY;
    }

    /**
     * The flag is set before the range check, so setRotationY(400) leaves rotationY at 20 yet
     * makes isRotationYSpecified return true.
     */
    final void setRotationY(int value) {
        rotationYSpecified = true;
        if (value >= 0 && value <= 360) {
            rotationY = value;
        }
    }

    final boolean isRotationYSpecified() {
        return rotationYSpecified;
    }

    private int perspective = 100;
    private int depthPercent = 100;
    private int heightPercent = 30;
    private int rotationX = 15;
    private int rotationY = 20;
    private boolean rightAngleAxes;
    private boolean rotationYSpecified;

    /**
     * The class implements Cloneable, so the checked exception is not expected; it is rethrown
     * unchecked, so copy need not declare it.
     */
    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

}
