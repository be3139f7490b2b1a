package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.HashUtil;

/// <summary>
/// Represents 3D scene properties. Implements the <a:scene3d> element in DrawingML
/// </summary>
final class Scene3D extends BaseNode implements Cloneable {
    Scene3D() {
        this(false);
    }

    Scene3D(boolean preserveRaw) {
        this.preserveRaw = preserveRaw;
    }

    /// <summary>
    /// Determines whether the specified <see cref="T:System.Object"/> is equal to the current <see cref="T:System.Object"/>.
    /// </summary>
    ///
    /// <param name="obj">The <see cref="T:System.Object"/> to compare with the current <see cref="T:System.Object"/>. </param><filterpriority>2</filterpriority>
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!NodeUtils.isSameClass(this, obj)) {
            return false;
        }

        final Scene3D scene3D = (Scene3D) obj;

        // Unlike Shape3DProperties, preserveRaw counts here. Camera and light rig are compared
        // through their getters. These getters fill null fields with new defaults, so equals can
        // create them and an unset camera compares as a default one.
        return scene3D.preserveRaw == this.preserveRaw
                && NodeUtils.areEqual(scene3D.getCamera(), this.getCamera())
                && NodeUtils.areEqual(scene3D.getLightRig(), this.getLightRig())
                && NodeUtils.areEqual(scene3D.backdrop, this.backdrop);
    }

    /// <summary>
    /// Serves as a hash function for a particular type.
    /// </summary>
    ///
    /// <returns>
    /// A hash code for the current <see cref="T:System.Object"/>.
    /// </returns>
    ///
    /// <filterpriority>2</filterpriority>
    @Override
    public final int hashCode() {
        int hash = 0;

        // The getters ensure that these two parts are non-null before hashing. The backdrop may be
        // null and adds 0.
        hash ^= this.getCamera().hashCode();
        hash ^= this.getLightRig().hashCode();
        hash ^= this.backdrop != null ? this.backdrop.hashCode() : 0;
        hash ^= HashUtil.hashBoolean(this.preserveRaw);

        return hash;
    }

    /// <summary>
    /// Makes a deep copy of this instance.
    /// </summary>
    ///
    /// <returns />
    final Scene3D copy() {
        // Shallow clone first. Each non-null part is then replaced with its own copy, and the
        // light rig goes through duplicate().
        final Scene3D dest = (Scene3D) this.memberwiseClone();

        if (this.camera != null) {
            dest.camera = this.camera.copy();
        }

        if (this.lightRig != null) {
            dest.lightRig = this.lightRig.duplicate();
        }

        if (this.backdrop != null) {
            dest.backdrop = this.backdrop.copy();
        }

        dest.setExtensions(this.getExtensions());

        return dest;
    }

    /// <summary>
    /// Camera descriptor
    /// </summary>
    private RotationSettings camera;

    /**
     * Never returns null. A null stored by the setter is replaced with a new default on the next
     * call.
     */
    final RotationSettings getCamera() {
        if (this.camera == null) {
            this.camera = new RotationSettings();
        }

        return this.camera;
    }

    final void setCamera(RotationSettings value) {
        this.camera = value;
    }

    /// <summary>
    /// Light settings descriptor
    /// </summary>
    private ShapeBounds lightRig;

    final ShapeBounds getLightRig() {
        if (this.lightRig == null) {
            this.lightRig = new ShapeBounds();
        }
        return this.lightRig;
    }

    final void setLightRig(ShapeBounds value) {
        this.lightRig = value;
    }

    private TripleStyle backdrop;

    /**
     * Unlike camera and light rig, this may return null; there is no default.
     */
    final TripleStyle getBackdrop() {
        return this.backdrop;
    }

    final void setBackdrop(TripleStyle value) {
        this.backdrop = value;
    }

    /**
     * Fixed at construction; there is no setter.
     */
    private boolean preserveRaw;

    final boolean isPreserveRaw() {
        return this.preserveRaw;
    }

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
