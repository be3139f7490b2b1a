/*
 * A mutable vector of three double components, each starting at 0.0 and read or written through
 * its own getter and setter.
 */
package com.drarorel.tika.asp.words;

final class Vector3D {
   public Vector3D() {
   }

   final double getX() {
      return this.x;
   }

   final void setX(double value) {
      this.x = value;
   }

   final double getY() {
      return this.y;
   }

   final void setY(double value) {
      this.y = value;
   }

   final double getZ() {
      return this.z;
   }

   final void setZ(double value) {
      this.z = value;
   }

   private double x;
   private double y;
   private double z;
}
