/*
 * Sets a field's result from a string, a Value or an expression, then releases the owner's lock.
 * createCommand picks the step: an empty result for a null source or null string, or a setter with
 * the possibly formatted value when there is no range or formatting succeeded. It picks a
 * FieldRemover over the source range when a range exists but formatting did not apply.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

final class TextFieldCommand extends FieldCommand
{
    TextFieldCommand(Field field, String value)
    {
        this(field, value, true);
    }

    TextFieldCommand(Field field, String value, boolean updateResult)
    {
        // A null value becomes a null source, which execute turns into an empty result.
        this(field, value != null ? new FieldResultWrapper(new StringResult(value)) : null, updateResult);
    }

    TextFieldCommand(Field field, Value value)
    {
        this(field, value, true);
    }

    TextFieldCommand(Field field, Value value, boolean updateResult)
    {
        this(field, value != null ? new FieldResultWrapper(value) : null, updateResult);
    }

    TextFieldCommand(Field field, ExprHolder source)
    {
        this(field, source, true);
    }

    /**
     * This overload sets the given mode, which is passed on to FieldResultSetter.
     */
    TextFieldCommand(Field field, String value, int index)
    {
        this(field, value);
        // The other constructors leave mode at 0.
        this.mode = index;
    }

    TextFieldCommand(Field field, ExprHolder source, boolean updateResult)
    {
        super(field);
        this.source = source;
        this.updateResult = updateResult;
    }

    @Override
    final void execute() throws Exception
    {
        FieldResultCommand fieldCommand2;
        (fieldCommand2 = this.createCommand()).execute();
        this.getField().getOwner().releaseLock();
    }

    private FieldResultCommand createCommand() throws Exception
    {
        if (this.source != null)
        {
            Value value;
            String s;
            if ((s = (value = this.source.getValue()).asString()) == null)
            {
                return new FieldResultSetter(this.getField(), "");
            }
            ValueFlagPair result = new ValueFlagPair(s);
            Ref<ValueFlagPair> pair = new Ref<>(result);
            // With updateResult false the format is never consulted, and pair keeps the raw
            // string.
            boolean flag = this.updateResult &&
                    this.getField().getFormat().formatResult(value, pair);
            ValueFlagPair data = pair.get();
            CursorRange fieldRange;
            // For example, a source with a range whose formatting returns false yields a
            // FieldRemover, while the same source with successful formatting gets the formatted
            // text.
            if ((fieldRange = this.source.getRange()) != null && flag)
            {
                return new FieldResultSetter(this.getField(), data
                        , this.mode);
            }
            return fieldRange == null ? new FieldResultSetter(this.getField(),
                    data, this.mode) : new FieldRemover(this
                    .getField(), fieldRange);
        }
        else
        {
            return new FieldResultSetter(this.getField(), "");
        }
    }

    private boolean updateResult;
    private ExprHolder source;
    private int mode;
}
