package com.drarorel.tika.asp.words.internal;

abstract class Expression extends TypeDescriptor implements EvaluableNode {
	protected Expression(Class<?> cls) {
		super(cls);
	}

	@Override
	public abstract Object evaluateValue() throws Exception;

	/**
	 * The target is evaluated first, then invoked with this and value.
	 */
	final Object invokeWith(TypeDescriptor value) throws Exception {
		Object valueTarget = evaluateValue();
		return CommonUtil.invoke(valueTarget, this, value);
	}

	/**
	 * Defaults to null; subclasses may supply a value.
	 */
	LambdaExpression getSourceInfo() {
		return null;
	}

	/**
	 * The name the expression stands under (a variable's name); null for one without a name.
	 */
	String getRawName() {
		return null;
	}

	/**
	 * Whether the value is known when the template is parsed and never changes; by default a
	 * defined value (a constant) is.
	 */
	boolean isFixed() {
		return isDefined();
	}

	/**
	 * Whether the expression is a literal; by default one with a defined value is.
	 */
	boolean isLiteral() {
		return isDefined();
	}

	/**
	 * The value the expression has before any is assigned: its type's default.
	 */
	Object getUnsetValue() {
		return getDefaultValue();
	}

	final boolean isVisible() {
		return this.isIntegerType() && !this.isWrapperOfPrimitive();
	}

	final boolean isIntegral() {
		return !this.isWrapperOfPrimitive() && !this.isSealed()
				&& this.getTypeCode() == 9;
	}

	boolean isNullable2() {
		return false;
	}

	/**
	 * Shared zero-length array.
	 */
	static Expression[] EMPTY_ARRAY = new Expression[0];

}
