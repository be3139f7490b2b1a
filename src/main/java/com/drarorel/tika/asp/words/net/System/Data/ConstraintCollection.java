/*
 * Keeps the ordered constraints of one table and enforces them on rows. add validates a constraint
 * and lets it run its own setup. It then names it if it has no name, links it here and appends it,
 * and for a primary-key unique constraint it sets the table's primary key. checkRowConstraints
 * walks the list in insertion order and throws at the first unique or foreign-key violation. The
 * name counter is shared by all adds and only grows.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ConstraintCollection implements Iterable<Constraint> {
    private final DataTable table;
    /**
     * Next number used by generateName; it starts at 1 and is never reset or given back.
     */
    private final AtomicInteger nameCounter;
    private final List<Constraint> constraints;

    ConstraintCollection(DataTable table) {
        this.table = table;
        nameCounter = new AtomicInteger(1);
        constraints = new ArrayList<>();
    }

    /**
     * Linear scan using case-sensitive String.equals; a null or empty name returns null instead of
     * throwing.
     */
    public Constraint get(String constraintName) {
        if (MessageFormatter.isNullOrEmpty(constraintName)) {
            return null;
        }

        for (Constraint cs : constraints) {
            if (cs.getConstraintName().equals(constraintName)) {
                return cs;
            }
        }

        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount()-1.
     */
    public Constraint get(int idx) {
        return constraints.get(idx);
    }

    /**
     * A null constraint is silently ignored. The checks run in this order, so a constraint already
     * here gets the "this collection" message. Nothing is listed or linked when any check or the
     * constraint's own setup throws.
     */
    public void add(Constraint constraint) throws DataException, InvalidConstraintException {
        if (constraint == null) {
            return;
        }

        if (this == constraint.getConstraintCollection()) {
            throw new IllegalArgumentException("Constraint already belongs to this collection.");
        }

        if (null != constraint.getConstraintCollection()) {
            throw new IllegalArgumentException("Constraint already belongs to another collection.");
        }

        // Equality is checked before the name, so an equal constraint is rejected with the
        // existing one's name in the message.
        for (Constraint cs : this) {
            if (cs.equals(constraint)) {
                throw new DataException(new StringBuilder("Constraint matches contraint named '")
                        .append(cs.getConstraintName()).append("' already in collection").toString());
            }
        }

        if (containsName(constraint.getConstraintName(), null)) {
            throw new DataException("Constraint name already exists.");
        }

        // Setup runs before a name is generated, so it sees the name as given, which may be null
        // or empty.
        constraint.addToConstraintCollectionSetup(this);

        if (constraint.getConstraintName() == null || "".equals(constraint.getConstraintName())) {
            constraint.setConstraintName(generateName());
        }

        // Linking before appending means every listed constraint reports this collection; remove
        // undoes both steps.
        constraint.setConstraintCollection(this);
        constraints.add(constraint);

        // Done last, after the constraint is already listed.
        if(constraint instanceof UniqueConstraint && ((UniqueConstraint) constraint).isPrimaryKey()){
            table.setPrimaryKey(((UniqueConstraint) constraint).getColumns());
        }
    }

    /**
     * Unknown constraints are ignored; the back-link is cleared only when something was removed,
     * which lets the constraint be added to a collection again.
     */
    public void remove(Constraint constraint) {
        if (constraint == null) {
            return;
        }

        if (constraints.remove(constraint)) {
            constraint.setConstraintCollection(null);
        }
    }

    public boolean contains(Constraint cc) {
        if(cc == null){
            return false;
        }

        return constraints.contains(cc);
    }

    public int getCount() {
        return constraints.size();
    }

    @Override
    public Iterator<Constraint> iterator() {
        // Iterates the live list, so adding or removing during iteration makes ArrayList throw
        // ConcurrentModificationException.
        return this.constraints.iterator();
    }

    final DataTable getTable() {
        return table;
    }

    /**
     * Builds a new list on every call, in insertion order; changing it does not change this
     * collection.
     */
    final List<ForeignKeyConstraint> getForeignKeyConstraints() {
        List<ForeignKeyConstraint> list = new ArrayList<>();

        for (Constraint c : constraints) {
            if (c instanceof ForeignKeyConstraint) {
                list.add((ForeignKeyConstraint) c);
            }
        }

        return list;
    }

    /**
     * Constraints that are neither unique nor foreign key are skipped.
     */
    final void checkRowConstraints(DataRow row) throws ConstraintException, InvalidConstraintException {
        for (Constraint c : constraints) {
            if (c instanceof UniqueConstraint) {
                checkUnique((UniqueConstraint)c, row);
            }
            if (c instanceof ForeignKeyConstraint) {
                checkForeignKey((ForeignKeyConstraint)c, row);
            }
        }
    }

    private boolean containsName(String constraintName, Constraint constraint) {
        for (Constraint cs : constraints) {
            if(!cs.equals(null) && MessageFormatter.compare(constraintName, cs.getConstraintName()) == 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Example: with the counter at 1, the first call returns "Constraint1" and the next returns
     * "Constraint2".
     */
    private String generateName() {
        return "Constraint" + nameCounter.getAndIncrement();
    }

    /**
     * Looks the row up in an index over the constraint's columns. The message has one part for each
     * duplicated column value.
     */
    private void checkUnique(UniqueConstraint constraint, DataRow row) throws ConstraintException {
        RowIndex index = new RowIndex(table, constraint.getColumns());
        Map<DataColumn, Object> columnValues;

        if ((columnValues = index.findDuplicates(row))!= null && !columnValues.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<DataColumn, Object> entry : columnValues.entrySet()) {
                sb.append(MessageFormatter.format("Column '{0}' is constrained to be unique.  Value '{1}' is already present.", entry.getKey(), entry.getValue()));
            }
            throw new ConstraintException(sb.toString());
        }
    }

    /**
     * Skips the check when the table has no data set, or the data set has no relations. It also
     * skips when the related table has this table's name, or the constraint's own table has
     * another name.
     */
    private void checkForeignKey(ForeignKeyConstraint constraint, DataRow row) throws InvalidConstraintException {
        if(table.getDataSet() == null){
            return;
        }
        DataRelationCollection relations = table.getDataSet().getRelations();

        if(relations.getCount() == 0)
            return;

        if (constraint.getRelatedTable().getTableName().equals(this.table.getTableName()) || !constraint.getTable().getTableName().equals(this.table.getTableName())) {
            return;
        }

        // rows whose child key is entirely null are not checked
        if (isChildKeyNull(constraint, row)) {
            return;
        }

        // The message repeats once per child column, each part showing that column's value in the
        // row.
        if (!ParentRowMatcher.containsParentRow(constraint.getRelatedTable(), constraint.getRelatedColumns(), constraint.getColumns(), row)) {
            StringBuilder sb = new StringBuilder();
            for (DataColumn col : constraint.getColumns()) {
                sb.append(MessageFormatter.format("ForeignKeyConstraint '{0}' requires the child key values ('{1}') to exist in the parent table.", constraint.getConstraintName(), row.get(col)));
            }

            throw new InvalidConstraintException(sb.toString());
        }
    }

    /**
     * True only when every child column holds null or DBNull.Value. Example: values (null, 5)
     * return false, because one real value ends the loop.
     */
    private static boolean isChildKeyNull(ForeignKeyConstraint constraint, DataRow row) {
        boolean notNull = false;
        for(DataColumn col : constraint.getColumns()){
            Object v;
            if((v = row.get(col)) != null && v != DBNull.Value){
                notNull = true;
                break;
            }
        }
        return !notNull;
    }
}
