/*
 * Wraps one Field, answering text matches through FieldTypes.findMatch and finding the cell and
 * table around the field start, where getCell casts the start's ancestor of type 7 to Cell.
 */
package tika.words;

final class FieldHandle {
    FieldHandle(Field targetField) {
        field = targetField;
    }

    final boolean containsText(String text) throws Exception {
        return FieldTypes.findMatch(field, text) != null;
    }

    final Field getField() {
        return field;
    }

    final Table getParentTable() {
        if (getCell() != null)
            return getCell().getParentRow().getParentTable();

        return null;
    }

    final Cell getCell() {
        return (Cell) field.getStart().getAncestor(7);
    }

    private Field field;
}
