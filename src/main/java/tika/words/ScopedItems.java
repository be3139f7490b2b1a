/*
 * Pairs a field updater's scope with a given item set, delegating to the set but letting the
 * scope's own resolver answer binding lookups first.
 */
package tika.words;

final class ScopedItems {
    private FieldUpdater scope;
    private ItemSet items;

    ScopedItems(FieldUpdater scope, ItemSet items) {
        this.scope = scope;
        this.items = items;
    }

    final void add(FieldResolver3 value) {
        items.add(value);
    }

    final void remove(FieldResolver3 value) {
        items.remove(value);
    }

    final ResultValue findBinding(Field filed) throws Exception {
        ResultValue b;
        // The scope resolver takes priority; the set is searched only when that resolver is absent
        // or returns null.
        if (scope.getResolver() != null) {
            if ((b = scope.getResolver().findBinding(filed)) != null)
                return b;
        }
        return items.findBinding(filed);
    }

    final Object findValue(Field filed) {
        return items.findValue(filed);
    }

    final void applyField(Field field) throws Exception {
        items.applyField(field);
    }

    /**
     * Matches the exact runtime class only, so subclasses are skipped; the loop never stops early,
     * so the last match in list order is returned, or null if none.
     */
    final FieldResolver3 findByClass(Class type) {
        FieldResolver3 result = null;
        for (FieldResolver3 n : items) {
            if (n.getClass() == type)
                result = n;
        }
        return result;
    }
}
