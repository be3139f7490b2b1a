/*
 * Holds two Transform values; getDarkened returns a copy of the first multiplied by the second
 * with factor 1, rather than multiplying the stored first.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Transform;

final class ColorPair {
	private Transform first;
	private Transform second;

	ColorPair(Transform first, Transform second) {
		this.first = first;
		this.second = second;
	}

	final Transform getDarkened() {
		Transform darkened;
		(darkened = first.copy()).multiply(second, 1);
		return darkened;
	}

	final Transform getFirst() {
		return first;
	}

	final Transform getSecond() {
		return second;
	}
}
