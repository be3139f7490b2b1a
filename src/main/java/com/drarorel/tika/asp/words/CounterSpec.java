/*
 * Turns the counter-reset and counter-increment declarations of a PropertySet into an ordered list
 * of CounterOperation objects, then replays them against a CounterScope in applyTo. parse adds
 * resets before increments, so resets are applied first. If neither declaration yields an entry,
 * parse returns the shared NONE instance, whose list stays empty because only empty lists are ever
 * added to it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;

final class CounterSpec {
    CounterSpec() {
        _operations = new ArrayList<CounterOperation>();
    }

    static CounterSpec parse(PropertySet properties) {
        // NONE is replaced only once a declaration yields at least one entry; calling addResets or
        // addIncrements with an empty list leaves NONE unchanged.
        CounterSpec spec = CounterSpec.NONE;
        {
            CssDeclaration property = properties.get("counter-reset");
            if (property != null) {
                // For counter-reset, a name with no number after it gets 0.
                ArrayList<NamedValue> values = parseCounters(property.getValue(), 0);
                if (spec == CounterSpec.NONE && values.size() > 0)
                    spec = new CounterSpec();
                spec.addResets(values);
            }
        }

        {
            CssDeclaration property = properties.get("counter-increment");
            if (property != null) {
                // For counter-increment, a name with no number after it gets 1.
                ArrayList<NamedValue> values = parseCounters(property.getValue(), 1);
                if (spec == CounterSpec.NONE && values.size() > 0)
                    spec = new CounterSpec();
                spec.addIncrements(values);
            }
        }

        return spec;
    }

    final void applyTo(CounterScope scope) {
        for (CounterOperation operation : _operations)
            operation.apply(scope);
    }

    private void addResets(Iterable<NamedValue> values) {
        for (NamedValue value : values)
            addOperation(new CounterReset(value.getName(), value.getValue()));
    }

    private void addIncrements(Iterable<NamedValue> values) {
        for (NamedValue value : values)
            addOperation(new CounterIncrement(value.getName(), value.getValue()));
    }

    private void addOperation(CounterOperation operation) {
        NodeUtils.addItem(_operations, operation);
    }


    /**
     * Reads the terms as names, each optionally followed by an integer. For example, "a b 2 c"
     * with default 1 gives a=1, b=2, c=1. Any malformed term clears the list, so the whole
     * declaration counts as empty.
     */
    private static ArrayList<NamedValue> parseCounters(CssPropertyValue value, int defaultValue)
    {
        ArrayList<NamedValue> values = new ArrayList<NamedValue>();
        String counterName = null;
        for (int i = 0; i < value.getCount(); i++)
        {
            CssValue term = value.getTerm(i);
            String name;
            if ((name = getCounterName(term)) != null)
            {
                // A new name means the pending name had no number after it, so the pending name
                // gets the default.
                if (counterName != null)
                    NodeUtils.addItem(values, new NamedValue(counterName, defaultValue));
                counterName = name;
            }
            else
            {
                // no current counter identifier
                if (counterName == null)
                {
                    // A number with no name before it, as in "3 a", rejects the whole declaration.
                    values.clear();
                    return values;
                }
                CssNumberValue number = NodeUtils.as(term, CssNumberValue.class);
                if (number == null)
                {
                    values.clear();
                    return values;
                }
                double counterValue = MathUtil.round(number.getNumericValue());
                // A fractional value such as 2.5 rounds to a different number, so it fails this
                // check and rejects the declaration.
                if (!DoubleUtil.areEqual(counterValue, number.getNumericValue()))
                {
                    values.clear();
                    return values;
                }
                int intValue;
                // Integral values beyond the int range are clamped; for example, 1e10 becomes
                // Integer.MAX_VALUE.
                if (counterValue > Integer.MAX_VALUE)
                    intValue = Integer.MAX_VALUE;
                else if (counterValue < Integer.MIN_VALUE)
                    intValue = Integer.MIN_VALUE;
                else
                    intValue = DoubleUtil.toInt(counterValue);
                NodeUtils.addItem(values, new NamedValue(counterName, intValue));
                counterName = null;
            }
        }
        // A trailing name with no number after it still needs its default entry.
        if (counterName != null)
            NodeUtils.addItem(values, new NamedValue(counterName, defaultValue));
        return values;
    }

    /**
     * Only string terms count as names, and terms matching CssValue.NONE, INHERIT or INITIAL do
     * not. So "counter-reset: none" yields an empty list.
     */
    private static String getCounterName(CssValue value) {
        StringValue str;
        if ((str = NodeUtils.as(value, StringValue.class)) != null && !str.matches(CssValue.NONE) &&
                !str.matches(CssValue.INHERIT) && !str.matches(CssValue.INITIAL))
            return str.getValue();
        return null;
    }


    private static CounterSpec NONE = new CounterSpec();

    private ArrayList<CounterOperation> _operations;
}
