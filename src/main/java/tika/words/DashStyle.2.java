/*
 * Configures a Pen's dash from an integer dash type. Codes 0 to 4 go straight to the pen as a dash
 * style number, and codes 5 to 10 each select one of six fixed float patterns. Any other value is
 * rejected only when the style is applied. The type is the only instance state, so copying,
 * equality and hashing all work on it alone.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.Pen;

final class DashStyle extends StrokeStyle {

    // region Common

    // region Common.ApplyTo

    @Override
    final void applyTo(Pen s) {
        DashStyle r = this;

        // Nothing checks the range when dashType is set, so an out-of-range value such as 11 fails
        // only here, through the default branch.
        switch (dashType) {
            case 0:
                s.setDashStyle(0);
                break;
            case 1:
                s.setDashStyle(1);
                break;
            case 2:
                s.setDashStyle(2);
                break;
            case 3:
                s.setDashStyle(3);
                break;
            case 4:
                s.setDashStyle(4);
                break;
            // The same static array is handed to the pen each time; the patterns are shared by all
            // instances, not held per instance.
            case 5:
                s.setDashPattern(dotPattern);
                break;
            case 6:
                s.setDashPattern(dashPattern);
                break;
            case 7:
                s.setDashPattern(longDashPattern);
                break;
            case 8:
                s.setDashPattern(dashDotPattern);
                break;
            case 9:
                s.setDashPattern(longDashDotPattern);
                break;
            case 10:
                s.setDashPattern(longDashDotDotPattern);
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    // endregion

    // region Common.Copy

    @Override
    final StrokeStyle copy() {
        // The patterns are static, so copying dashType alone reproduces the whole style.
        DashStyle r = new DashStyle();

        DashStyle r1 = r;
        DashStyle r2 = this;
        int i = this.dashType;

        DashStyle r3 = r;
        r.dashType = i;

        return r1;
    }

    // endregion

    // endregion

    // region Object overrides

    @Override
    public final boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!CollectionUtil.sameClass(this, obj))
            return false;

        DashStyle r;
        r = (DashStyle) obj;

        DashStyle r2 = this;
        if (1 == 1) {
            DashStyle r3 = r;
            int i = r.dashType;

            DashStyle r4 = this;
            if (i == this.dashType)
                return true;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        DashStyle r = this;

        int i = 1;

        DashStyle r1 = this;

        int hash;
        // XOR with 1 flips only the lowest bit, so dashType 2 hashes to 3 and 3 hashes to 2; equal
        // types always give equal hashes, which matches equals.
        return hash = i ^ this.dashType;
    }

    // endregion

    // region Properties

    final int getDashType() {
        return dashType;
    }

    final void setDashType(int dashType) {
        this.dashType = dashType;
    }

    @Override
    final int getKind() {
        return 1;
    }

    // endregion

    // region Data

    private static float[] dashDotPattern = {4, 3, 1, 3};
    private static float[] dashPattern = {4, 3};
    private static float[] dotPattern = {1, 3};
    private static float[] longDashDotDotPattern = {8, 3, 1, 3, 1, 3};
    private static float[] longDashDotPattern = {8, 3, 1, 3};
    private static float[] longDashPattern = {8, 3};

    // endregion

    // region Fields

    private int dashType = 0;

    // endregion

}
