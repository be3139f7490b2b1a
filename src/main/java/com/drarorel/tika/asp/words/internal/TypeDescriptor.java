/*
 * Describes a class for value handling. It keeps the class, the class TypeUtil.wrapType maps it
 * to, a kind code for that mapped class, and a flag set from which the predicates are built. This
 * base holds no value: getValue and getDefaultValue return null and isDefined returns false, and
 * the holders in ValueFactory override the value accessors.
 */
package com.drarorel.tika.asp.words.internal;

class TypeDescriptor implements ValueHolder {
	
	private Class type;
	private Class primitiveType;
	
	private int typeCode;
	private int flags;
	
	TypeDescriptor(Class type) {
		this.type = type;
		this.primitiveType = TypeUtil.wrapType(this.type);
		this.typeCode = TypeUtil.kindOf(this.primitiveType);
		this.flags = computeFlags(this.type, this.primitiveType);
	}

	/**
	 * Bit 1 records that wrapType changed the class, and bit 2 that the given class is primitive.
	 * For int.class, if wrapType returns Integer, both bits are set.
	 */
	private static int computeFlags(Class oldType, Class newType) {
		int result = 0;
		
		if (oldType != newType)
			result |= 1;
		if (TypeUtil.isPrimitive(oldType))
			result |= 2;
		TypeUtil.alwaysFalse();

		return result;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public Object getDefaultValue() {
		return null;
	}

	@Override
	public final Class getValueClass() {
		return this.type;
	}

	final Class getPrimitiveType() {
		return this.primitiveType;
	}

	final int getTypeCode() {
		return this.typeCode;
	}

	final boolean isBoxed() {
		return (flags & 1) != 0;
	}

	final boolean isWrapperOfPrimitive() {
		// True only when both bit 1 and bit 2 are set.
		return isObjectType() && isBoxed();
	}

	final boolean isObjectType() {
		return (flags & 2) != 0;
	}

	final boolean isSealed() {
		return (flags & 4) != 0;
	}

	final boolean isValueType() {
		// False only when bit 2 is set and bit 1 is clear.
		return !isObjectType() || isBoxed();
	}

	final boolean isBoxedOnly() {
		return isObjectType() && !isBoxed();
	}

	final boolean isStringType() {
		return this.typeCode == 18;
	}

	final boolean isIntegerType() {
		return this.typeCode == 3;
	}

	final boolean isNumericType() {
		return NodeUtils.isNumericCode(this.typeCode);
	}

	final boolean isSimpleType() {
		return isStringType() || isIntegerType() || isSealed() || NodeUtils.isNumericCode(this.typeCode);
	}

	boolean isNullable() {
		return false;
	}
	
	Object computeValue() {
		// Throws for any descriptor whose class does not override it.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isDefined() {
		return false;
	}

	/**
	 * Whether this stands for the null value; only a null constant does.
	 */
	boolean isNull() {
		return false;
	}

	boolean isEmpty() {
		return false;
	}

	final boolean isConcrete() {
		return isBoxed() || isDefined();
	}
}
