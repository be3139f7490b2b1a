/*
 * Value object for a 3D scene: camera, light rig, an optional backdrop and a boolean fixed at
 * construction. Camera and light rig are created empty on first access, so their getters never
 * return null, while the backdrop stays null until set. equals and hashCode use the same four
 * parts, and copy gives a deep copy.
 */
package tika.words;

import tika.words.internal.BoolHash;
import tika.words.internal.CollectionUtil;

final class Scene3D extends AbstractExtensible implements Cloneable {
   Scene3D() {
      this(false);
   }

   Scene3D(boolean flagValue) {
      this.flagValue = flagValue;
   }

   @Override
   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!CollectionUtil.haveSameType(this, obj)) {
         return false;
      } else {
         Scene3D other = (Scene3D)obj;
         // Comparing through the getters creates default camera and light rig objects on both
         // sides if they were never set.
         return other.flagValue == this.flagValue && CollectionUtil.areEqual(other.getCamera(), this.getCamera()) && CollectionUtil.areEqual(other.getLightRig(), this.getLightRig()) && CollectionUtil.areEqual(other.backdrop, this.backdrop);
      }
   }

   @Override
   public final int hashCode() {
      int hash = 0 ^ this.getCamera().hashCode();
      hash ^= this.getLightRig().hashCode();
      // A null backdrop contributes nothing to the hash.
      if (this.backdrop != null) {
         hash ^= this.backdrop.hashCode();
      }

      hash ^= BoolHash.hash(this.flagValue);
      return hash;
   }

   final Scene3D copy() {
      // The clone shares camera, light rig and backdrop with this object until each non-null one
      // is replaced by its own copy below.
      Scene3D result = (Scene3D)this.shallowCopy();
      if (this.camera != null) {
         result.camera = this.camera.copy();
      }

      if (this.lightRig != null) {
         result.lightRig = this.lightRig.copy();
      }

      if (this.backdrop != null) {
         result.backdrop = this.backdrop.copy();
      }

      result.setExtensions(this.copyExtensions());
      return result;
   }

   final Scene3D2 getCamera() {
      if (this.camera == null) {
         this.camera = new Scene3D2();
      }

      return this.camera;
   }

   final void setCamera(Scene3D2 camera) {
      this.camera = camera;
   }

   final StyleSpec getLightRig() {
      if (this.lightRig == null) {
         this.lightRig = new StyleSpec();
      }

      return this.lightRig;
   }

   final void setLightRig(StyleSpec lightRig) {
      this.lightRig = lightRig;
   }

   final ChartPosition getBackdrop() {
      return this.backdrop;
   }

   final void setBackdrop(ChartPosition backdrop) {
      this.backdrop = backdrop;
   }

   final boolean isFlagValue() {
      return this.flagValue;
   }

   private Object shallowCopy() {
      try {
         // Turns the checked clone exception into an unchecked IllegalStateException.
         return this.clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }

   private Scene3D2 camera;
   private StyleSpec lightRig;
   private ChartPosition backdrop;
   private boolean flagValue;
}
