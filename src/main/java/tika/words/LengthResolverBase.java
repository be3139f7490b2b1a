package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StringUtil;

/**
 * Base for operators taking two numeric operands from the request stack. The operand popped second
 * is the left one.
 */
abstract class LengthResolverBase extends StackEntry implements ValueSource {
    protected abstract ResultValue resolveLength(NumberValue left, NumberValue right);

    LengthResolverBase() {
    }

    @Override // tika.words.ValueSource
    public final ResultValue evaluate(ValueRequest request) {
        // An error operand is returned as is, before any type check.
        ResultValue popValue = request.pop();
        if (popValue.isError()) {
            return popValue;
        }
        // A text operand on top is reported before the second operand is popped, so that operand
        // stays on the stack.
        StringResult stringValue = CollectionUtil.safeCast(popValue, StringResult.class);
        if (stringValue != null) {
            return parseLength(stringValue);
        }
        ResultValue popValue2 = request.pop();
        if (popValue2.isError()) {
            return popValue2;
        }
        StringResult stringValue2 = CollectionUtil.safeCast(popValue2, StringResult.class);
        if (stringValue2 != null) {
            return parseLength(stringValue2);
        }
        // Operands that are neither text nor number give 0 instead of an error.
        NumberValue numberValue = CollectionUtil.safeCast(popValue, NumberValue.class);
        if (numberValue == null) {
            return new NumberValue(0.0d);
        }
        NumberValue numberValue2 = CollectionUtil.safeCast(popValue2, NumberValue.class);
        if (numberValue2 == null) {
            return new NumberValue(0.0d);
        }
        return resolveLength(numberValue2, numberValue);
    }

    // A text operand is an error: a syntax error if it starts with a digit, otherwise an undefined bookmark.
    private static ErrorValue parseLength(StringResult text) {
        if (StringUtil.isNotEmpty(text.asString()) && Character.isDigit(text.asString().charAt(0))) {
            return ErrorValue.syntaxError();
        }
        return ErrorValue.undefinedBookmark(text.asString());
    }
}
