/*
 * Parses counters() functions into path parts that hold a counter name and a style string, and
 * passes both to writeCounters when applied.
 */
package com.drarorel.tika.asp.words;

final class CountersPart extends NamedPart {
    private String style;
    private CountersPart(String name, String style) {
        super(name);
        this.style = style;
    }
    /**
     * Accepts 3 or 5 arguments in separated-list form. The first argument must be value type 0 and
     * gives the name, the third must be type 1 and gives the style, and in the 5-argument form the
     * fifth must be type 0. Otherwise it returns null.
     */
    static CountersPart parseCounters(FunctionNode function) {
        boolean isSupportedFormat = "counters".equals(function.getName()) && NamedPart.isSeparatedList(function.getArguments()) && (function.getArguments().getCount() == 3 || function.getArguments().getCount() == 5);
        if (!isSupportedFormat) {
            return null;
        }
        String name = NamedPart.getStringValue(function.getArguments().get(0));
        if (name == null) {
            return null;
        }
        if (function.getArguments().get(2).getValueType() != 1) {
            return null;
        }
        String style = ((QuotedStringTerm)function.getArguments().get(2)).getValue();
        if (function.getArguments().getCount() == 5 && !NamedPart.isStringNode(function.getArguments().get(4))) {
            return null;
        }
        return new CountersPart(name, style);
    }
    @Override
    final void apply(ResourceRelationWriter writer) {
        writer.writeCounters(this.getName(), this.style);
    }
}
