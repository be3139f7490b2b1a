/*
 * Links child columns to parent columns and checks that link when the constraint joins a table's
 * constraint collection. Setup runs in order: the collection must belong to the child table, the
 * column arrays are validated pair by pair, a unique constraint on the parent columns is found or
 * added to the parent table, and, when constraints are enforced, every child row without a parent
 * gets a row error and the add throws. equals compares only the parent and child column sets
 * through DataColumn.areColumnSetsTheSame, never the name.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

public class ForeignKeyConstraint extends Constraint {

	/**
	 * 使用指定的名称、父列和子列初始化 ForeignKeyConstraint 类的新实例。
	 * @param name 外键约束的名称。
	 * @param parentColumns 父 DataColumn 对象。
	 * @param childColumns 子 DataColumn 对象。
	 */
	public ForeignKeyConstraint(String name, DataColumn[] parentColumns, DataColumn[] childColumns) {
		// The arrays are copied, so later changes to the caller's arrays do not alter this
		// constraint's columns.
		this.setConstraintName(name);
		this.parentColumns = new DataColumn[parentColumns.length];
		System.arraycopy(parentColumns, 0, this.parentColumns, 0, parentColumns.length);
		this.childColumns = new DataColumn[childColumns.length];
		System.arraycopy(childColumns, 0, this.childColumns, 0, childColumns.length);
	}

	/**
	 * 使用指定的父列和子列初始化 ForeignKeyConstraint 类的新实例。
	 *            
	 * @param parentColumn 父 DataColumn 对象。
	 *            
	 * @param childColumn 子 DataColumn 对象。
	 */
	public ForeignKeyConstraint(DataColumn parentColumn, DataColumn childColumn) {
		// No name is set here, unlike the other two constructors.
		this.parentColumns = new DataColumn[] { parentColumn };
		this.childColumns = new DataColumn[] { childColumn };
	}

	/**
	 * 使用指定的名称、父列和子列初始化 ForeignKeyConstraint 类的新实例。
	 * @param name 外键约束的名称。
	 * @param parentColumn 父 DataColumn 对象。
	 * @param childColumn 子 DataColumn 对象。
	 */
	public ForeignKeyConstraint(String name, DataColumn parentColumn, DataColumn childColumn) {
		this(name, new DataColumn[] { parentColumn }, new DataColumn[] { childColumn });
	}

	/**
	 * 获取当删除一行时要执行的操作。
	 */
	public Rule getDeleteRule() {
		return deleteRule;
	}

	/**
	 * 获取更改父表中的值时要执行的操作。
	 */
	public Rule getUpdateRule() {
		return updateRule;
	}

	/**
	 * XOR ignores column order, matching a set comparison in equals; the child side starts from
	 * 0x20 and the parent side from 0x58, so an empty side keeps its seed.
	 */
	@Override
	public int hashCode() {
		int parentCode = 0x58;
		int childCode = 0x20;
		if (this.getColumns().length > 0)
			childCode = 0x20 ^ this.getColumns()[0].hashCode();
		for (int i = 1; i < this.getColumns().length; i++) {
			childCode = childCode ^ this.getColumns()[i].hashCode();
		}
		if (this.getRelatedColumns().length > 0)
			parentCode = 0x58 ^ this.getRelatedColumns()[0].hashCode();
		for (int i = 1; i < this.getRelatedColumns().length; i++) {
			parentCode = parentCode ^ this.getRelatedColumns()[i].hashCode();
		}
		return childCode ^ parentCode;
	}

	@Override
	public boolean equals(Object key) {
		// Null or any other type gives false.
		ForeignKeyConstraint ForeignKeyConstraintRef = key instanceof ForeignKeyConstraint ? (ForeignKeyConstraint) key : null;
		if (ForeignKeyConstraintRef == null)
			return false;

		if (!DataColumn.areColumnSetsTheSame(this.getRelatedColumns(), ForeignKeyConstraintRef.getRelatedColumns()))
			return false;

		if (!DataColumn.areColumnSetsTheSame(this.getColumns(), ForeignKeyConstraintRef.getColumns()))
			return false;

		return true;
	}

	/**
	 * 获取该子列的 DataColumn 对象数组。
	 */
	public DataColumn[] getColumns() {
		return this.childColumns;
	}

	/**
	 * 获取父列的 DataColumn 对象数组。
	 */
	public DataColumn[] getRelatedColumns() {
		return this.parentColumns;
	}

	/**
	 * 获取该约束所属的表。
	 */
	public DataTable getTable() {
		// The child table is taken from the first child column alone.
		if (childColumns != null && childColumns.length > 0)
			return childColumns[0].getTable();
		else
			throw new UnsupportedOperationException(
					"Property not accessible because 'Object reference not set to an instance of an object'");
	}

	/**
	 * 获取此约束所关联的父表。
	 */
	public DataTable getRelatedTable() {
		if (parentColumns != null && parentColumns.length > 0)
			return parentColumns[0].getTable();
		else
			throw new UnsupportedOperationException(
					"Property not accessible because 'Object reference not set to an instance of an object'");
	}

	/**
	 * 获取接受/拒绝规则。
	 */
	public AcceptRejectRule getAcceptRejectRule() {
		return acceptRejectRule;
	}

	@Override
	protected void addToConstraintCollectionSetup(ConstraintCollection collection)
			throws DataException, InvalidConstraintException {
		// The constraint may only join the collection of its child table.
		if (collection.getTable() != this.getTable())
			throw new DataException("This constraint cannot be added since ForeignKey doesn't belong to table "
					+ this.getRelatedTable().getTableName() + ".");

		// Validation must run first, because validateUniqueKey reads parentColumns[0] and its
		// table.
		validateColumns(this.parentColumns, this.childColumns);
		validateUniqueKey(this.parentColumns);

		// Enforcement comes from the DataSet when the child table has one, otherwise from the
		// table itself; hasOrphanChildRows also returns false when either table has no DataSet.
		if (((this.getTable().getDataSet() != null && this.getTable().getDataSet().getEnforceConstraints()) || (this.getTable().getDataSet() == null && this.getTable().getEnforceConstraints())) && this.hasOrphanChildRows())
		{
			throw new IllegalArgumentException(
					"This constraint cannot be enabled as not all values have corresponding parent values.");
		}

	}

	/**
	 * Checks run from whole arrays (non-null, non-empty, equal length) down to each column, whose
	 * table must match that of the first column on its side.
	 */
	private static void validateColumns(final DataColumn[] parentColumns, final DataColumn[] childColumns)
			throws DataException {
		/*** Check if parent or child columns are null ****/
		if (parentColumns == null || childColumns == null) {
			throw new IllegalArgumentException();
		}

		/*** If ParentColumns or ChildColumns are 0 length ****/
		if (parentColumns.length <= 0 || childColumns.length <= 0) {
			throw new IllegalArgumentException("Neither ParentColumns or ChildColumns can't be zero length.");
		}

		/**** If parent & child columns length are not same ****/
		if (parentColumns.length != childColumns.length) {
			throw new IllegalArgumentException("Parent columns and child columns must be the same length.");
		}

		final DataTable parentTable = parentColumns[0].getTable();
		final DataTable target = childColumns[0].getTable();

		for (int i = 0; i < parentColumns.length; i++) {
			final DataColumn parentColumn = parentColumns[i];
			final DataColumn childColumn = childColumns[i];

			if (null == parentColumn.getTable())
				throw new IllegalArgumentException("All columns must belong to a table. ColumnName: "
						+ parentColumn.getColumnName() + " does not belong to a table.");
			if (parentTable != parentColumn.getTable()) {
				throw new DataException("Parent columns must all belong to the same table.");
			}

			if (null == childColumn.getTable())
				throw new IllegalArgumentException("All columns must belong to a table. ColumnName: "
						+ parentColumn.getColumnName() + " does not belong to a table.");

			if (target != childColumn.getTable()) {
				throw new DataException("Child columns must all belong to the same table.");
			}
		}
	}

	/**
	 * Reuses a UniqueConstraint already on the parent table for these columns; otherwise it
	 * creates one and adds it to the parent table's constraints as a side effect, before any
	 * orphan check.
	 */
	private void validateUniqueKey(final DataColumn[] parentColumns) throws DataException, InvalidConstraintException {
		/************** If ParentColumns is null ******************/
		if (parentColumns == null) {
			throw new IllegalArgumentException("ParentColumns can't be null");
		}

		UniqueConstraint constraint = null;

		/********** If first parent column is specified check for unique constraint ****************/
		if (parentColumns[0] != null)
			constraint = UniqueConstraint.findByColumns(parentColumns[0].getTable().getConstraints(), parentColumns);

		/******* If UIK doesn't exist then Add it *****************/
		if (constraint == null) {
			constraint = new UniqueConstraint(parentColumns, false);
			parentColumns[0].getTable().getConstraints().add(constraint);
		}

		this.parentUniqueConstraint = constraint;
	}

	private boolean hasOrphanChildRows() {
		/************* Return false if parent or child DataSets are null **********************/
		if (this.getTable().getDataSet() == null || this.getRelatedTable().getDataSet() == null) {
			return false;
		}

		boolean foundOrphan = false;

		for (DataRow row : this.getTable().getRows()) {
			final DataRow child = row;

			/****** Skip deleted rows (state 8) and check for Null columns in Referencing columns ******/
			if (child.getRowState() == 8 || child.containsNullColumn(this.childColumns)) {
				// Deleted rows and rows whose child columns hold a null are never counted as
				// orphans.
				continue;
			}

			/*******
			 * If no matching parent is found for referencing columns then set error of
			 * that row
			 ******/
			if (!ParentRowMatcher.containsParentRow(this.getRelatedTable(), this.parentColumns,
					this.childColumns, child)) {
				// The scan does not stop at the first orphan, so every orphan row gets its own
				// error.
				foundOrphan = true;

				// For child key values 3 and "x", args is {"3", "x"}, passed through
				// MessageFormatter.join with a comma separator.
				String[] args = new String[this.childColumns.length];
				for (int i = 0; i < this.childColumns.length; ++i) {
					args[i] = child.get(this.childColumns[i]).toString();
				}

				child.setRowError(
						MessageFormatter.format(
								"ForeignKeyConstraint {0} requires the child key values ({1}) to exist in the parent table.",
								this.getConstraintName()),
						MessageFormatter.join(",", args));
			}
		}

		if (foundOrphan) {
			return true;
		}

		return false;
	}

	/**
	 * Both rules start as CASCADE and nothing in this class changes them.
	 */
	private Rule deleteRule = Rule.CASCADE;
	private Rule updateRule = Rule.CASCADE;
	private DataColumn[] parentColumns;
	private DataColumn[] childColumns;
	/**
	 * Set by validateUniqueKey during setup; null until then.
	 */
	private UniqueConstraint parentUniqueConstraint;
	private AcceptRejectRule acceptRejectRule = AcceptRejectRule.NONE;
}
