/*
 * Abstract base for table constraints. It keeps a constraint name and the ConstraintCollection
 * that holds it, and leaves the collection-setup step, which may throw DataException or
 * InvalidConstraintException, to subclasses.
 */
package com.drarorel.tika.asp.words.net.System.Data;

abstract public class Constraint {

	abstract void addToConstraintCollectionSetup(ConstraintCollection collection)
			throws DataException, InvalidConstraintException;

	public String getConstraintName() {
		return this.constraintName;
	}

	public void setConstraintName(String value) {
		this.constraintName = value;
	}

	final ConstraintCollection getConstraintCollection() {
		return (this.collection);
	}

	final void setConstraintCollection(ConstraintCollection value) {
		this.collection = value;
	}

	private ConstraintCollection collection;
	private String constraintName;
}
