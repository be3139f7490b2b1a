/*
 * Wraps one IndexedFill whose index is set as the light rig and whose fill is set as the camera.
 * It is stored under key 0, so EffectRenderer runs it as the first pipeline step through
 * BlurEffectHandler. Equality, hashing and copying all extend the base Effect state with this
 * scene.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class Scene3DEffect extends Effect implements Cloneable {
    /**
     * Checks if the current and specified instances have equal
     * properties.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        Scene3DEffect other = (Scene3DEffect) obj;
        IndexedFill otherScene = other.scene;

        if (!NodeUtils.areEqual(otherScene, this.scene)) {
            return false;
        }

        return true;
    }

    /**
     * Calculates a hash code value for this effect.
     */
    @Override
    public final int hashCode() {
        int result = super.hashCode();

        // There is no null check because scene is assigned when the object is created and the
        // class has no setter that replaces it.
        result ^= this.scene.hashCode();

        return result;
    }

    /**
     * Creates a deep copy of this effect.
     */
    @Override
    final Effect copy() {
        Scene3DEffect effectCopy = (Scene3DEffect) memberwiseClone();
        // Replaces the scene reference that the clone shares with this instance by the result of
        // scene.copy().
        effectCopy.scene = (IndexedFill) this.scene.copy();

        return effectCopy;
    }

    @Override
    final int getKey() {
        // Key 0 makes createEffectStep build a BlurEffectHandler, the first step applyPipeline
        // runs.
        return 0;
    }

    final void setLightRig(int value) {
        // The light rig value is stored as the scene's index.
        this.scene.setIndex(value);
    }

    final void setCamera(FormatSource value) {
        this.scene.setFill(value);
    }

    final IndexedFill getScene() {
        return this.scene;
    }

    private IndexedFill scene = new IndexedFill();

    private Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
