/*
 * Evaluates a node's child converters in order and combines their values, after checking that the
 * number of children lies within the subclass's bounds. Subclasses supply those bounds, the value
 * kinds they accept, whether to continue past null values, and the combining step.
 */
package com.drarorel.tika.asp.words;

abstract class AbstractCompositeNode implements Converter {

protected AbstractCompositeNode(){
    this.children = new ExpressionNodeList();
}


@Override
public final Value convert(ValueStack numberStack) throws Exception {

    // The bounds are inclusive. With minCount 1 and maxCount 3, two children pass, while zero or
    // four return the wrong-argument-count error before any child is converted.
    if (this.children.getCount() >= this.minCount() && this.children.getCount() <= this.maxCount()) {
        ExpressionValueList valueList = new ExpressionValueList();
        for ( Converter node : this.children ) {
            Value value;
            // Each child is converted with a null stack. A null value is returned as is and stops
            // the loop, unless continuesOnError is overridden to return true.
            if ((value = node.convert(null)).isNullValue() && !this.continuesOnError()) {
                return value;
            }

            // A kind-6 child value that the subclass does not accept is turned into an error value
            // built from that value's text.
            if (value.getType() == 6 && !this.acceptsKind(6)) {
                return ErrorValue.fromText(value.asString());
            }

            valueList.add(value);
        }

        return this.combine(valueList);
    }
    return ErrorValue.wrongArgumentCount();
}


protected abstract boolean acceptsKind(int kind);

boolean isDeferred() {
    return false;
}


protected abstract Value combine(ExpressionValueList values);

boolean continuesOnError() {
    return false;
}


protected abstract int minCount();

protected abstract int maxCount();

private ExpressionNodeList children;

final ExpressionNodeList getChildren() {
    return this.children;
}

}
