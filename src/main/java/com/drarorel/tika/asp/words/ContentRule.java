package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.ref.RefInt;

final class ContentRule extends AttributeDefinition {

    //region Construction

    ContentRule()
    {
        super("content", false, new CssPropertyValue(new ValueList(CssValue.NORMAL)));
    }

    //endregion


    //region AttributeDefinition Overrides

    @Override
    final CssDeclaration parse(ValueList parser, int code, boolean strict, RefInt sqc)
    {
        // Sets sqc to 0 and returns null, so this parse path never yields a content declaration.
        sqc.set(0);
        return null;
    }

    @Override
    protected final CssPropertyValue parseValue(ValueList items)
    {
        return new CssPropertyValue(items);
    }

    @Override
    final CssPropertyValue resolve(CssPropertyValue value, CascadeRule t)
    {
        // The declared value survives resolution only under an important rule.
        if (t.isImportant())
        {
            // A lone normal becomes none, so content: normal !important resolves to none, while
            // any other value is kept as declared.
            if (value.getCount() == 1 && value.getTerm(0).matches(CssValue.NORMAL))
                return new CssPropertyValue(new ValueList(CssValue.NONE));
            return value;
        }

        // Without importance the declared value is discarded and normal is used instead.
        return new CssPropertyValue(new ValueList(CssValue.NORMAL));
    }

    //endregion
}
