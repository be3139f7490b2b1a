/*
 * Field visitor that maps one marker node of each completed field to that field, with the mode
 * choosing whether the start, separator or end node is the key.
 */
package tika.words;

import java.util.HashMap;
import java.util.Map;

final class FieldMapCollector extends FieldVisitorBase {
    FieldMapCollector() {
        // Default mode 22 keys the map by each field's start node.
        this(22);
    }

    FieldMapCollector(int mode) {
        kind = mode;
    }

    final Map<Node, Field> getFieldMap() {
        return fieldMap;
    }

    @Override
    protected final void onFieldComplete() throws Exception {
        switch (kind) {
            case 22:
                fieldMap.put(currentField().getStart(), currentField());
                return;

            case 23:
                // In mode 23, fields without a separator are left out of the map.
                if (currentField().getSeparator() != null)
                    fieldMap.put(currentField().getSeparator(), currentField());
                return;

            case 24:
                fieldMap.put(currentField().getEnd(), currentField());
                return;
        }
        // An unknown mode is only detected here, so it throws at the first completed field rather
        // than in the constructor.
        throw new IllegalArgumentException();
    }

    private HashMap<Node, Field> fieldMap = new HashMap<>();
    private int kind;
}
