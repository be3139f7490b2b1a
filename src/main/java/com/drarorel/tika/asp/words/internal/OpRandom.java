/*
 * A charstring operator that pushes onto the context a value derived from a pseudo-random
 * generator.
 */
package com.drarorel.tika.asp.words.internal;

final class OpRandom extends CharStringOp {
    // 随机数: pushes a pseudo-random number greater than 0 and at most 1.
	@Override
	public final void execute(CharStringContext context) {
		// nextDouble gives [0, 1), so 1 minus it lies in (0, 1]. Operands are whole numbers here,
		// so the value is rounded up, which keeps it above zero as the operator requires.
		double value = 1.0 - RANDOM.nextDouble();
		context.push((int) Math.ceil(value));
	}

	/**
	 * One generator is shared by every instance, so all values come from a single sequence.
	 */
	private static final java.util.Random RANDOM = new java.util.Random();
}
