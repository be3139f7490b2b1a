/*
 * Represents one parsed condition that names a registry feature and can compare that feature's
 * version with a ReferenceSpec using the kind. It prints itself as operator, name and value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

final class DateCriterion extends ParsedExpression
{

    DateCriterion(int kind, String name, ReferenceSpec value)
    {
        com.drarorel.tika.asp.words.internal.StringUtil2.checkNotEmpty(name);
        this.kind = kind;
        this.name = name;
        this.value = value;
    }

    @Override
    public final String toString()
    {
        StringBuilder stringbuilder = new StringBuilder();
        String op = "";
        // Kind 1 prints gt, 2 gte, 3 lt and 4 lte; any other kind prints no operator and no
        // leading space, giving just the name and value.
        switch (kind)
        {
        case 1: // '\001'
            op = "gt";
            break;

        case 3: // '\003'
            op = "lt";
            break;

        case 2: // '\002'
            op = "gte";
            break;

        case 4: // '\004'
            op = "lte";
            break;
        }
        NodeUtils.append(stringbuilder, op);
        if (op.length() > 0)
            stringbuilder.append(' ');
        NodeUtils.append(stringbuilder, name);
        if (value != null)
        {
            stringbuilder.append(' ');
            NodeUtils.appendValue(stringbuilder, value);
        }
        return stringbuilder.toString();
    }

    @Override
    final boolean matches(FeatureRegistry registry)
    {
        VersionedFeature style;
        // An unknown name never matches. With no value the criterion only tests presence, and a
        // feature without a version fails any version test.
        if ((style = registry.findByName(name)) == null)
            return false;
        if (value == null)
            return true;
        if (style.getVersion() == null)
            return false;
        else
            return style.getVersion().matches(value, kind);
    }

    @Override
    protected final boolean needsParentheses()
    {
        return false;
    }

    private int kind;
    private String name;
    private ReferenceSpec value;
}
