/*
 * Complex attribute that carries an int type and hands author and DateTimeValue to
 * RevisionContainer; copy and deepCloneComplexAttr both return the result of clone().
 */
package tika.words;

import tika.words.internal.DateTimeValue;

/// <summary>
/// Base class for typed complex attributes.
/// </summary>
class TypedAttribute extends RevisionContainer implements ComplexAttribute, Cloneable
{
        /**
         * Defaults the author to an empty string and the value to DateTimeValue.EMPTY.
         */
        TypedAttribute(int argType)
        {
            this(argType, "", DateTimeValue.EMPTY);
        }

        TypedAttribute(int argType, String author, DateTimeValue provider)
        {
            super(author, provider);
            this.type = argType;
        }

        /**
         * Goes through clone(), which is Object's field-by-field copy unless a class in the
         * hierarchy overrides it.
         */
        final TypedAttribute copy()
        {
            return (TypedAttribute)memberwiseClone();
        }

        final int getType()
        {
            return type;
        }

        /// <summary>
        /// The type of this object
        /// </summary>
        private int type;

        @Override
        @ReservedForInternalUse
        @Deprecated
        public boolean isInheritedComplexAttr() { return false; }

        @Override
        public ComplexAttribute deepCloneComplexAttr()
        {
            // Takes the same clone path as copy.
            return (TypedAttribute)memberwiseClone();
        }

        /**
         * The class implements Cloneable, so Object.clone does not throw here; the catch only
         * wraps the checked exception in an unchecked one.
         */
        private Object memberwiseClone()
        {
            try
            {
                return clone();
            }
            catch (CloneNotSupportedException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }
