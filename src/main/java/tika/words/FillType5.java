/*
 * Fill with type code 5 and an enabled flag that starts true until set otherwise.
 */
package tika.words;

final class FillType5 extends ColorFillBase {

    final boolean isEnabled() {
        return enabled;
    }

    final void setEnabled(boolean value) {
        enabled = value;
    }

    private boolean enabled = true;

    @Override
    final int getTypeCode() {
        return 5;
    }

}
