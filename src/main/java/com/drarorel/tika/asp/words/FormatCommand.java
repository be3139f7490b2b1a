/*
 * Reformats a field's current result through the field's format. When formatResult succeeds, the
 * formatted value is written back as the result. Otherwise any format applier built from the
 * format is applied to area 1. Either way the owner's lock is released afterwards.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.Ref;

final class FormatCommand extends FieldCommand
{
    FormatCommand(Field field)
    {
        super(field);
    }

    @Override
    final void execute() throws Exception
    {
        StringResult stringResult = new StringResult(this.getField().getResult());
        // The Ref receives the formatted value, which is only used when formatResult returns true.
        Ref ref = new Ref<ValueFlagPair>(null);
        boolean bool = this.getField().getFormat().formatResult(stringResult,
                (Ref<ValueFlagPair>)ref);
        ValueFlagPair valueFlagPair = (ValueFlagPair)ref.get();
        if (bool)
        {
            FieldResultSetter fieldResultSetter = new FieldResultSetter(this.getField(), valueFlagPair);
            fieldResultSetter.execute();
        }
        else
        {
            FieldSource fieldSource = this.getField().getFormat().buildFormatters();
            FieldFormatApplier elementVisitor2;
            if ((elementVisitor2 = fieldSource.getFormatApplier()) != null)
            {
                elementVisitor2.apply(this.getField().getAreaRange(1));
            }
        }
        this.getField().getOwner().releaseLock();
    }
}
