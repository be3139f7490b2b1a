/*
 * Parses counter() functions into path parts that write the counter name through writeCounter when
 * applied.
 */
package com.drarorel.tika.asp.words;

final class CounterPart extends NamedPart {
    private CounterPart(String name) {
        super(name);
    }
    /**
     * Accepts 1 or 3 arguments in separated-list form, and the first argument must be of value
     * type 0. In the 3-argument form the third argument must also be type 0; any other shape
     * returns null.
     */
    static CounterPart parseCounter(FunctionNode function) {
        boolean isSimpleCounter = "counter".equals(function.getName()) && NamedPart.isSeparatedList(function.getArguments()) && (function.getArguments().getCount() == 1 || function.getArguments().getCount() == 3);
        if (!isSimpleCounter) {
            return null;
        }
        String name = NamedPart.getStringValue(function.getArguments().get(0));
        if (name == null) {
            return null;
        }
        if (function.getArguments().getCount() == 3 && !NamedPart.isStringNode(function.getArguments().get(2))) {
            return null;
        }
        return new CounterPart(name);
    }
    @Override
    final void apply(ResourceRelationWriter writer) {
        writer.writeCounter(this.getName());
    }
}
