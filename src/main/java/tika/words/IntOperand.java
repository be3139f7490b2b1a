/*
 * Integer result of type 2 holding either an operand pair or one value.
 */
package tika.words;

final class IntOperand extends ResultValue {
	private int value;
	private boolean flag;
	private int secondary;

	IntOperand(int lvalue, int rvalue) {
		// The two-operand form sets flag false.
		value = lvalue;
		secondary = rvalue;
		flag = false;
	}

	IntOperand(int value) {
		// The single-value form sets flag true, with the secondary value fixed at 0.
		this.value = value;
		secondary = 0;
		flag = true;
	}

	@Override
	final int getType() {
		return 2;
	}

	final int getValue() {
		return value;
	}

	final boolean getFlag() {
		return flag;
	}

	final int getSecondary() {
		boolean secondaryOperandFlag = this.flag;
		return secondary;
	}
}
