package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

/**
 * Scales value by the cosine of the angle after NodeUtils.toRadians converts it.
 */
final class CosineScaler implements BinaryOperator {
   public final double apply(double value, double angle) {
      return value * Math.cos(NodeUtils.toRadians(angle));
   }
}
