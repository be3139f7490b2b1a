/*
 * Holds two floats, x and y, which are fixed at construction because the class exposes no setters.
 */
package com.drarorel.tika.asp.words;

final class FloatPair {
    FloatPair(float x, float y) {
		this.x = x;
		this.y = y;
	}
    final float getX() {
		return this.x;
	}
    final float getY() {
		return this.y;
	}
    
    private float x;
    private float y;
}
