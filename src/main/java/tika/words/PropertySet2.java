/*
 * Wraps a Percent value and copies itself by cloning, then copying the Percent so that the copy
 * does not share it with the original.
 */
package tika.words;

class PropertySet2 extends Copyable implements Cloneable {

    // region Lifecycle

    PropertySet2() {
        this(new Percent());
    }

    PropertySet2(Percent properties) {
        // This runs after the field initializer, so the given Percent, even a null one, replaces
        // the one created there.
        this.properties = properties;
    }

    // endregion

    // region Common

    @Override
    final Copyable copy() {
        PropertySet2 u = (PropertySet2) this.memberwiseClone();

        // A null Percent stays null in the copy instead of failing.
        if (this.properties != null)
            u.properties = properties.copy();

        return u;
    }

    // endregion

    // region Properties

    final Percent getProperties() {
        return properties;
    }

    // endregion

    // region Data

    private Percent properties = new Percent();

    // endregion

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException err) {
            throw new IllegalStateException(err);
        }
    }

}
