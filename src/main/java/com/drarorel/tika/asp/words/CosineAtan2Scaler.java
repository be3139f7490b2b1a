package com.drarorel.tika.asp.words;

/**
 * Scales value by the cosine of the angle of point (x, y).
 */
final class CosineAtan2Scaler implements TernaryOperator {
   public final double combine(double value, double x, double y) {
      double angle = Math.atan2(y, x);
      return value * Math.cos(angle);
   }
}
