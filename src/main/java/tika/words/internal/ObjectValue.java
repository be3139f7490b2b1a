/*
 * A constant expression wrapping a fixed object. Its type is the primitive form of the object's
 * runtime class as given by TypeUtils.toPrimitive, and evaluate returns the object unchanged.
 */
package tika.words.internal;

final class ObjectValue extends Expression
{
    private Object value;
    
    /**
     * value must not be null, since its class is read; nullValue covers the null case with type
     * Object.
     */
    static ObjectValue fromObject(final Object value) {
        return new ObjectValue(TypeUtils.toPrimitive(value.getClass()), value);
    }
    
    private ObjectValue(final Class type, final Object value) {
        super(type);
        this.value = value;
    }
    
    @Override
    public final Object evaluate() {
        return this.value;
    }
    
    /**
     * Yields the wrapped lambda only when the recorded type is exactly LambdaExpression.class; any
     * other type gives null.
     */
    @Override
    final LambdaExpression asLambda() {
        return (this.getValueType() == LambdaExpression.class) ? ((LambdaExpression)this.value) : null;
    }
    
    @Override
    final boolean isIndirect() {
        return true;
    }
    
    @Override
    final Object getIndirectValue() {
        return this.value;
    }
    
    @Override
    public final boolean isResolved() {
        return this.value == null;
    }
    
    /**
     * True only for a non-null numeric value with no extra flag and a type code other than 4 whose
     * double value is 0.0. Example: an int 0 qualifies, while 5 does not.
     */
    @Override
    final boolean isDeferred() {
        return this.isNumericType() && !this.hasExtraFlag() && this.getTypeCode() != 4 && this.value != null && ExpressionUtils.toDouble(this.value, this.getTypeCode()) == 0.0;
    }
    
    static ObjectValue nullValue;
    
    static {
        ObjectValue.nullValue = new ObjectValue(Object.class, null);
    }
}
