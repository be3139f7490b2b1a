/*
 * Declares how expressions reach members of objects. A caller first asks isAssignable whether a
 * provider handles a type. It then calls the find method for the member kind it needs, and later
 * reads the value through getValue, passing back the binding it was given. Every find method
 * returns null by default, so a subclass answers only for the member kinds it overrides, and null
 * means the member is not found here.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Binds the members of the instances of some types for expressions: named members, members with
 * an argument, methods, constructors and indexers. Each find method gives the binding, an Indexer
 * that reads through getValue, or null when this provider has no such member; a provider overrides
 * the kinds of members its types have.
 */
abstract class BindingProvider {
    /**
     * Whether this provider binds the members of instances of the type.
     */
    public abstract boolean isAssignable(Class type);

    /**
     * A static member of the bound type.
     */
    Indexer findStaticBinding(String name) {
        return null;
    }

    /**
     * A member of the given instance.
     */
    Indexer findBinding(Object instance, String name) {
        return null;
    }

    /**
     * A member of the given instance that takes one argument of the given type.
     */
    Indexer findBindingWithArg(Object instance, String name, TypeDescriptor argSpec) {
        return null;
    }

    /**
     * Method, constructor and indexer lookups match on one type descriptor per argument rather
     * than on a given instance.
     */
    Indexer findStaticMethodBinding(String methodName, TypeDescriptor[] argSpecs) {
        return null;
    }

    Indexer findMethodBinding(String methodName, TypeDescriptor[] argSpecs) {
        return null;
    }

    Indexer findConstructorBinding(TypeDescriptor[] argSpecs) {
        return null;
    }

    Indexer findIndexerBinding(TypeDescriptor[] argSpecs) {
        return null;
    }

    /**
     * Reads a binding this provider made: internalBinding is what the provider stored in it, and
     * instance the object the member is read from.
     */
    abstract Object getValue(Indexer binding, Object internalBinding, Object instance) throws Exception;
}
