/*
 * Base for constraints, holding a name and the owning collection. ConstraintCollection sets the
 * owner on add and clears it on remove. Subclasses provide the setup step that add runs before
 * naming and linking.
 */
package gti.cn.tika.words.net.System.Data;

public abstract class Constraint {
    private ConstraintCollection constraintCollection;
    private String constraintName;

    public String getConstraintName() {
        return constraintName;
    }
    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }
    final ConstraintCollection getConstraintCollection() {
        return this.constraintCollection;
    }

    final void setConstraintCollection(ConstraintCollection constraintCollection) {
        this.constraintCollection = constraintCollection;
    }

    abstract void addToConstraintCollectionSetup(ConstraintCollection collection) throws DataException, InvalidConstraintException;
}
