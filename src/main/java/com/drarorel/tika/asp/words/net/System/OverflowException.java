/*
 * An unchecked exception for results outside a target type's range, with a fixed default message
 * when none is given.
 */
package com.drarorel.tika.asp.words.net.System;

/**
 * Thrown when an arithmetic operation or a conversion gives a value outside the range of its
 * target type. Unchecked, like the other arithmetic exceptions.
 */
public class OverflowException extends ArithmeticException {
	public OverflowException() {
		super("Arithmetic operation resulted in an overflow.");
	}

	public OverflowException(String message) {
		super(message);
	}
}
