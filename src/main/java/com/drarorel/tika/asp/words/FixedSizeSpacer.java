package com.drarorel.tika.asp.words;

/**
 * Has no state of its own; it only passes 4 to the Node3 constructor.
 */
final class FixedSizeSpacer extends Node3 {
	FixedSizeSpacer() {
		super(4);
	}
}
