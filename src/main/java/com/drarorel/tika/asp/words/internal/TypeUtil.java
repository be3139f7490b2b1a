/*
 * Reflection helpers for matching types. Static maps tie each of the eight primitive types to its
 * wrapper class and to its default value, and other methods build TypeDescriptor and TypedEntry
 * values from collection types, members and parameter lists. The static initializer fills the maps
 * once through register, and every lookup method only reads them. Array access is wrapped so that
 * out-of-range indexes surface as IndexOutOfBoundsException.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

final class TypeUtil {
    /**
     * Matches a primitive type to wrapper type and the default value for that type
     * 
     * @param wrapperType
     *            the wrapper type
     * @param primitiveType
     *            primitive type implied
     * @param defaultValue
     *            the default primitive value for the data type
     */
    private static void register(Class wrapperType, Class primitiveType, Object defaultValue) {
        // Each call fills all three maps for one pair, so a primitive and its wrapper can be
        // looked up in both directions.
        wrapperToPrimitive.put(wrapperType, primitiveType);
        primitiveToWrapper.put(primitiveType, wrapperType);
        defaultValues.put(primitiveType, defaultValue);
    }

    static String getCanonicalName(Class c) {
        return c.getCanonicalName();
    }

    static boolean isFinalClass(Class c) {
        return Modifier.isFinal(c.getModifiers());
    }

    static boolean alwaysFalse() {
        return false;
    }

    static boolean isPrimitive(Class dataType) {
        return dataType.isPrimitive();
    }

    static boolean isPrimitiveClass(Class c) {
        return c.isPrimitive();
    }

    static boolean isIterable(Class dataType) {
        if (dataType == Iterable.class)
            return true;
        else
            return false;
    }

    static boolean hasWrapper(Class c) {
        // True only for the eight registered wrapper classes, not for the primitives themselves.
        return wrapperToPrimitive.containsKey(c);
    }

    static Class unwrapType(Class c) {
        // Maps a primitive to its wrapper, so int.class gives Integer.class; any other class,
        // including a wrapper, comes back unchanged.
        Class wrapper;
        if ((wrapper = primitiveToWrapper.get(c)) != null)
            return wrapper;
        return c;
    }

    static Class wrapType(Class c) {
        // Maps a wrapper to its primitive, so Double.class gives double.class; any class not
        // registered as a wrapper comes back unchanged.
        Class primitive;
        if ((primitive = wrapperToPrimitive.get(c)) != null)
            return primitive;
        return c;
    }

    static int assignmentScore(Class dataType, Class type) {
        // Scores 2 when a value of dataType can be assigned to type directly or passes
        // BinaryWriter's conversion check, and 0 otherwise.
        if (type.isAssignableFrom(dataType) || BinaryWriter.isConvertible(dataType, type))  
           return 2; 
        return 0;
    }

    static Class toPrimitiveType(Class c) {
        return unwrapType(c);
    }

    static int kindOf(Class c) {
        return CommonUtil.kindOf(c);
    }

    static Object defaultValue(Class structType) {
        // Only primitive classes are keys here, so a wrapper or a reference type gives null, while
        // int.class gives 0.
        return defaultValues.get(structType);
    }

    static Object unsupported() {
        throw new UnsupportedOperationException();
    }

    static Object newArray(Class elementType, int length) {
        return Array.newInstance(elementType, length);
    }

    static int scalarRank() {
        return 1;
    }

    static Object arrayGet(Object a, int index) {
        // Index errors from Array.get are rethrown as IndexOutOfBoundsException with the same
        // message; other failures, such as a non-array argument, pass through.
        try {
            return Array.get(a, index);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IndexOutOfBoundsException(e.getLocalizedMessage());
        } 
    }

    static void arraySet(Object a, int index, Object value) {
        // As in arrayGet, only the index error is translated; a value that does not fit the
        // element type still fails with the reflection exception.
        try {
            Array.set(a, index, value);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new IndexOutOfBoundsException(e.getLocalizedMessage());
        } 
    }

    static TypeDescriptor createCollectionType(Class collType, Object iterableType, Object value) {
        Class parentType;
        Type iterableGenericType;
        // Without an explicit iterable type, the Iterable parameterization is resolved from
        // collType; otherwise it is resolved from the given Type against Iterable itself.
        if (iterableType == null) {
            parentType = collType;
            iterableGenericType = BinaryWriter.resolveType(Iterable.class, parentType);
        } else {
            parentType = Iterable.class;
            iterableGenericType = BinaryWriter.resolveFrom((Type)iterableType, parentType);
        } 
        // An unresolved Iterable type or an unresolved item type ends the attempt with null.
        if (iterableGenericType == BinaryWriter.Unresolved.class)
            return null;
        Class itemType;
        if ((itemType = BinaryWriter.argumentOf(iterableGenericType, parentType)) == BinaryWriter.Unresolved.class)
            return null;
        // A raw Class carries no generic detail, so only a parameterized form is passed on to
        // ValueFactory.
        Type genericType = iterableGenericType instanceof Class ? null : iterableGenericType;
        return ValueFactory.create(itemType, value, genericType);
    }

    static TypeDescriptor iterableTypeOf(Class collType, Object iterableType, Object value) {
        // Builds a synthetic Iterable<element> type, where element is iterableType when given and
        // collType otherwise; for example, collType String.class with no iterableType gives
        // Iterable<String>.
        Type element = (iterableType != null) ? (Type)iterableType : collType;
        return ValueFactory.create(Iterable.class, value, new ParameterizedType() {
                    @Override
                    public final Type[] getActualTypeArguments() {
                        return new Type[] { element };
                    }

                    @Override
                    public final Type getRawType() {
                        return Iterable.class;
                    }

                    @Override
                    public final Type getOwnerType() {
                        return null;
                    }

                    // Equal to any ParameterizedType whose raw type is Iterable, with no owner and
                    // exactly one type argument equal to element.
                    @Override
                    public final boolean equals(Object obj) {
                        if (!(obj instanceof ParameterizedType))
                            return false; 
                        ParameterizedType pType;
                        if ((pType = (ParameterizedType)obj).getRawType() == Iterable.class && pType
                            .getOwnerType() == null) {
                            Type[] actualType;
                            if ((actualType = pType.getActualTypeArguments()) != null && actualType.length == 1 && element
                                .equals(actualType[0]))
                                return true; 
                            return false;
                        } 
                        return false;
                    }

                    @Override
                    public final int hashCode() {
                        return Iterable.class.hashCode() ^ element.hashCode();
                    }
                });
    }

    static Object genericTypeOf(Member member) {
        Type genericType;
        // Constructors have no return type and plain Class results carry no generic data, so both
        // give null; members other than methods, fields and constructors are rejected.
        if (member instanceof Constructor)
            return null; 
        if (member instanceof Method) {
            genericType = ((Method)member).getGenericReturnType();
        } else if (member instanceof Field) {
            genericType = ((Field)member).getGenericType();
        } else {
            throw new IllegalArgumentException("member");
        } 
        if (genericType instanceof Class)
            return null; 
        return genericType;
    }

    static boolean alwaysFalseA() {
        return false;
    }

    static boolean alwaysFalseB() {
        return false;
    }

    static boolean alwaysFalseC() {
        return false;
    }

    static boolean alwaysFalseD() {
        return false;
    }

    static TypedEntry[] parameterInfo(Method method) {
        return buildParameters(method.getParameterTypes(), method.getGenericParameterTypes(), method
                .isVarArgs());
    }

    static TypedEntry[] parameterInfo(Constructor c) {
        return buildParameters(c.getParameterTypes(), c.getGenericParameterTypes(), c.isVarArgs());
    }

    private static TypedEntry[] buildParameters(Class[] parameterTypes, Type[] paramGenericType, boolean isVarArgs) {
        // An empty parameter list returns the shared TypedEntry.EMPTY rather than a new array.
        if (parameterTypes.length == 0)
            return TypedEntry.EMPTY; 
        TypedEntry[] result = new TypedEntry[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
            // Only the last parameter can be marked variable-arity, and only when the method or
            // constructor itself is.
            boolean varArg = (i == parameterTypes.length - 1) ? isVarArgs : false;
            Type genericType = null;
            // The generic array is read only within its own length; a missing entry or a raw Class
            // entry leaves genericType null.
            if (i < paramGenericType.length && (
                genericType = paramGenericType[i]) instanceof Class)
                genericType = null; 
            result[i] = StyleBlock.create(parameterTypes[i], genericType, varArg, false, null);
        } 
        return result;
    }

    static boolean isStaticMember(Member member) {
        return Modifier.isStatic(member.getModifiers());
    }

    static boolean isFieldMember(Member member) {
        return member instanceof Field;
    }

    static boolean isWritableField(Member member) {
        // Any non-final field counts as writable, whether static or not; methods and constructors
        // never do.
        if (member instanceof Field && !Modifier.isFinal(member.getModifiers()))
            return true; 
        return false;
    }

    private static HashMap<Class, Class> wrapperToPrimitive = new HashMap<>();

    private static HashMap<Class, Class> primitiveToWrapper = new HashMap<>();

    private static HashMap<Class, Object> defaultValues = new HashMap<>();

    static {
        // Runs once when the class loads, so the maps are complete before any lookup.
        register(Boolean.class, boolean.class, Boolean.FALSE);
        register(Character.class, char.class, (char)0);
        register(Byte.class, byte.class, (byte)0);
        register(Short.class, short.class, (short)0);
        register(Integer.class, int.class, Integer.valueOf(0));
        register(Long.class, long.class, Long.valueOf(0L));
        register(Float.class, float.class, Float.valueOf(0.0F));
        register(Double.class, double.class, Double.valueOf(0.0D));
    }
}
