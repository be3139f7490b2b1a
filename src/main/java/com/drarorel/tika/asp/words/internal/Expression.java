package com.drarorel.tika.asp.words.internal;

abstract class Expression extends TypeDescriptor implements ValueNode2 {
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

	String getLabel() {
		return null;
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
