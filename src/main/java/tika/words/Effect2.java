/*
 * Effects compare equal when they have the same concrete class and the same getType code, and
 * hashCode returns that code, so equal effects hash alike. copy relies on clone; because the class
 * is Cloneable, the wrapped CloneNotSupportedException does not arise here.
 */
package tika.words;

abstract class Effect2 implements Cloneable {

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!tika.words.internal.CollectionUtil.sameClass(this, obj)) {
            return false;
        } else {
            Effect2 effect = (Effect2) obj;
            return effect.getType() == getType();
        }
    }

    @Override
    public int hashCode() {
        return getType();
    }

    abstract int getType();

    Effect2 copy() {
        return (Effect2) memberwiseClone();
    }

    protected Object memberwiseClone() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
