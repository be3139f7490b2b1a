/*
 * Turns a property value's terms into operations and replays them in order against a content
 * writer. parse maps quoted strings to literals, quote keywords and type-6 terms to empty
 * literals, and attr, counter and counters calls to their own operation types. Any other term, or
 * a call its parser rejects, invalidates the whole value and parse returns null. apply runs the
 * stored operations in sequence.
 */
package tika.words;

import java.util.ArrayList;

final class OperationList {

    /**
     * Order matters: indexes 0, 1 and 2 select attr, counter and counters in the switch in parse.
     */
    private static final tika.words.internal.KeywordTable OPERATION_KEYS = new tika.words.internal.KeywordTable("attr", "counter", "counters");

    private OperationList(Operation[] operations) {
        this.operations = operations;
    }

    static OperationList parse(PropertyValue value) {
        ArrayList arrayList = new ArrayList();
        boolean invalid = false;
        for (int i = 0; i < value.getCount(); i++) {
            ItemSink term = value.get(i);
            switch (term.getType()) {
                case 0:
                    // Only the four quote keywords are accepted among type-0 terms, and each
                    // becomes an empty literal, so it writes no text.
                    if (!term.isKeyword(ItemSink.OPEN_QUOTE) && !term.isKeyword(ItemSink.CLOSE_QUOTE) && !term.isKeyword(ItemSink.NO_OPEN_QUOTE) && !term.isKeyword(ItemSink.NO_CLOSE_QUOTE)) {
                        invalid = true;
                        break;
                    } else {
                        tika.words.internal.CollectionUtil.add(arrayList, new LiteralOperation(""));
                        break;
                    }
                case 1:
                    tika.words.internal.CollectionUtil.add(arrayList, new LiteralOperation(((QuotedString) term).getValue()));
                    break;
                case 6:
                    tika.words.internal.CollectionUtil.add(arrayList, new LiteralOperation(""));
                    break;
                case 9:
                    RenderContext3 function = (RenderContext3) term;
                    Operation operation = null;
                    // Any other index leaves operation null, which marks the value invalid.
                    switch (OPERATION_KEYS.indexOf(function.getName())) {
                        case 0:
                            operation = AttrOperation.parse(function);
                            break;
                        case 1:
                            operation = CounterOperation.parse(function);
                            break;
                        case 2:
                            operation = CountersOperation.parse(function);
                            break;
                    }
                    if (operation != null) {
                        tika.words.internal.CollectionUtil.add(arrayList, operation);
                        break;
                    } else {
                        invalid = true;
                        break;
                    }
                default:
                    invalid = true;
                    break;
            }
            // The first bad term ends the loop and discards operations already collected.
            if (invalid) {
                arrayList.clear();
                break;
            }
        }
        // An empty value also yields null, so callers never receive a list that writes nothing.
        if (invalid || arrayList.size() == 0) {
            return null;
        }
        return new OperationList((Operation[]) arrayList.toArray(new Operation[0]));
    }

    final void apply(ContentWriter2 writer) {
        for (Operation operation : this.operations) {
            operation.apply(writer);
        }
    }

    private Operation[] operations;
}
