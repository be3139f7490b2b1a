/*
 * Models a named variable whose value is assigned at run time and read back through evaluateValue,
 * which fails until setValue has been called; reset returns it to that unset state. The factories
 * choose what it carries. ofIterable derives a variable for the elements of an iterable
 * expression. ofConstant and ofTypeDescriptor keep a descriptor whose value getValue and
 * getConstantValue report, and ofClass keeps only the type. A literal source expression yields a
 * constant variable that accepts only null and reports itself fixed, defined and literal.
 */
package com.drarorel.tika.asp.words.internal;

final class VariableExpression extends Expression implements NamedValue{

  private String name;
  private TypeDescriptor valueSource;
  private TypeDescriptor converter;
  private boolean constant;
  private Object value;
  private boolean valueSet;

  static VariableExpression ofIterable(
          Expression expression, Class type, String name,
          ScopeContext scope, boolean conversionErrorAsWarning) {

    if (expression.isLiteral()) {
      return new VariableExpression(name, Object.class, null, null, true);
    }
    TypeDescriptor sourceType = new TypeDescriptor(expression.getValueClass());
    // Only expressions whose value class implements Iterable can be iterated; anything else is a
    // ConsistencyFailure.
    if (!Iterable.class.isAssignableFrom(sourceType.getValueClass())) {
      throw new ConsistencyFailure(
              MessageFormatter.format("Can not iterate over an instance of type '{0}'.",
                      sourceType.getValueClass()));
    }
    TypeDescriptor elementType = BindingResolver.resolveTypeSpec(sourceType, scope);
    if (type != null) {
      // A converter is kept only when the declared type differs from the resolved type, and
      // conversion between them must be possible or a ConsistencyFailure is thrown; a matching
      // type needs no converter.
      TypeDescriptor converter = type != elementType.getValueClass() ? elementType : null;
      VariableExpression variable = new VariableExpression(name, type, null, converter);
      if (converter != null && !CommonUtil.canConvert(converter, variable)) {
        throw new ConsistencyFailure(MessageFormatter.format(
                "An explicit predefined conversion from type '{0}' to type '{1}' does not exist.",
                converter.getValueClass(), variable.getValueClass()));
      }
      return variable;
    }
    // With no declared type the resolved descriptor becomes the variable's value source.
    return ofTypeDescriptor(elementType, name);
  }

  static VariableExpression ofTypeDescriptor(TypeDescriptor descriptor, String name) {
    return new VariableExpression(name, descriptor.getValueClass(), descriptor, null);
  }

  static VariableExpression ofConstant(Class type, Object value, String name) {
    if (value != null) {
      TypeDescriptor constantDescriptor = ValueFactory.create(type, value, null);
      return ofTypeDescriptor(constantDescriptor, name);
    }
    return ofClass(type, name);
  }

  static VariableExpression ofClass(Class type, String name) {
    return new VariableExpression(name, type, null, null);
  }

  private VariableExpression(String name, Class type, TypeDescriptor source, TypeDescriptor converter){
    this(name, type, source, converter, false);
  }

  private VariableExpression(
          String name, Class type, TypeDescriptor source, TypeDescriptor converter, boolean constant) {

    super(type);
    this.name = name;
    valueSource = source;
    this.converter = converter;
    this.constant = constant;
  }

  @Override
  public final void setValue(Object value) {
    if (constant && value != null) {
      throw new IllegalStateException();
    }
    // When a converter exists every assigned value, null included, goes through
    // CommonUtil.convert.
    this.value = converter != null ? CommonUtil.convert(value, converter, this) : value;
    // valueSet tells an assigned null apart from no assignment.
    valueSet = true;
  }

  @Override
  public final void reset() {
    this.value = null;
    valueSet = false;
  }

  @Override
  public final Object evaluateValue() {
    if (!valueSet) {
      throw new IllegalStateException(
              MessageFormatter.format("Can not get the value of variable '{0}' before it is set.", name));
    }
    return value;
  }

  @Override
  final String getRawName() {
    return name;
  }

  @Override
  public final String getName() {
    return name;
  }

  @Override
  public final Object getValue() {
    // These report the descriptor's value, not what setValue stored; without a descriptor they
    // return null.
    return valueSource != null ? valueSource.getValue() : null;
  }

  @Override
  public final Object getConstantValue() {
    return valueSource != null ? valueSource.getValue() : null;
  }

  @Override
  final boolean isFixed() {
    return constant;
  }

  @Override
  public final boolean isDefined() {
    return constant;
  }

  @Override
  final Object getUnsetValue() {
    if (constant) {
      return null;
    }
    return super.getUnsetValue();
  }

  @Override
  final boolean isLiteral() {
    return constant;
  }
}
