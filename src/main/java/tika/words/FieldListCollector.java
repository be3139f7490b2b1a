/*
 * Field visitor that gathers completed fields into a list, optionally restricted to given field
 * types by the base class.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import java.util.ArrayList;

final class FieldListCollector extends FieldVisitorBase {
    FieldListCollector() {
        this(false);
    }

    private FieldListCollector(boolean buildTree) {
        this(false, (int[]) null);
    }

    FieldListCollector(boolean includeNested, int[] types) {
        super(types);
        fields = new ArrayList<>();
        this.includeNested = includeNested;
    }

    final ArrayList<Field> getFields() {
        return fields;
    }

    @Override
    protected final void onFieldComplete() throws Exception {
        // Without includeNested, a field is kept only if nothing remains on the open-marker stack,
        // so a field closing inside another open field is skipped.
        if (includeNested || !hasOpenFields())
            CollectionUtil.add(fields, currentField());
    }

    private ArrayList<Field> fields;
    private boolean includeNested;
}
