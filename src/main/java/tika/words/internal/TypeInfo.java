/*
 * Describes a value type. The constructor derives a component type through TypeUtils.toPrimitive,
 * a rank code and a bit set, and the query methods read those. Subclasses built by
 * ItemLayout.create override getValue and getRawValue, which return null here.
 */
package tika.words.internal;

class TypeInfo implements TypeInfo2 {
	TypeInfo(Class type) {
		this.type =  type;
		this.componentType = TypeUtils.toPrimitive (this.type);
		this.typeCode = TypeUtils.rankOf (this.componentType);
		this.flags = computeFlags (this.type, this.componentType);
	}

	/**
	 * Bit 0x01 is set when the component type differs from the type, and bit 0x02 when
	 * TypeUtils.isPrimitiveType accepts the type; isWrapped and isCollection test these two bits.
	 */
	private static int computeFlags(Class type, Class componentType) {
		int flags = 0;
		if (type != componentType)
		{
			flags = 0x01;
		}
		if (TypeUtils.isPrimitiveType(type))
		{
			flags |= 0x02;
		}
		TypeUtils.isNullableFlag();
		return flags;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public Object getRawValue() {
		return null;
	}
	@Override
	public final Class getValueType(){
		return this.type;
	}

	final Class getComponentType() {
		return this.componentType;
	}

	final int getTypeCode() {
		return this.typeCode;
	}

	//Methods for bitwise checks
	final boolean isWrapped() {
		return (this.flags & 0x01) != 0;
	}

	final boolean isWrappedCollection() {
		return this.isCollection() && this.isWrapped();
	}

	final boolean isCollection() {
		return (this.flags & 0x02) != 0;
	}

	final boolean hasExtraFlag() {
		return (this.flags & 0x04) != 0;
	}

	/**
	 * True unless bit 0x02 is set without bit 0x01.
	 */
	final boolean isNotCollectionOnly() {
		return !this.isCollection () || this.isWrapped ();
	}

	final boolean isCollectionOnly() {
		return this.isCollection() && !this.isWrapped();
	}

	final boolean isStringType() {
		return this.typeCode == 18;
	}

	final boolean isIntegerType() {
		return this.typeCode == 3;
	}

	final boolean isNumericType() {
		return Checks.isNumericCode(this.typeCode);
	}

	/**
	 * Codes 18 and 3 are tested directly, alongside whatever Checks.isNumericCode accepts.
	 */
	final boolean isSimpleValue() {
		return this.isStringType() || this.isIntegerType() || this.hasExtraFlag() || Checks.isNumericCode(this.typeCode);
	}

	boolean isIndirect() {
		return false;
	}

	Object getIndirectValue() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isResolved() {
		return false;
	}

	boolean isDeferred() {
		return false;
	}

	/**
	 * isResolved is always false in this class, so bit 0x01 alone decides unless a subclass
	 * overrides isResolved.
	 */
	final boolean isNullableValue() {
		return this.isWrapped() || this.isResolved();
	}

	private Class type;
	private Class componentType;
	private int typeCode;
	private int flags;
}
