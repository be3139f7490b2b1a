/*
 * Holds two unrelated groups of code. The instance part writes bytes and little-endian 16- and
 * 32-bit integers to an InputSource through a four-byte scratch buffer. The static part is a set
 * of reflection helpers: isConvertible checks assignment and primitive widening between classes.
 * resolveType and resolveFrom walk a class's generic supertypes with findSupertype, binding type
 * variables level by level until they reach a target type, and return that target with its
 * arguments filled in. argumentOf then takes the first argument of such a result. The Unresolved
 * class is the sentinel returned along this path when a type does not qualify.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Writes numbers and bytes to a stream, low byte first.
 */
public class BinaryWriter
{
    private InputSource stream;
    private final byte[] scratch = new byte[4];

    public BinaryWriter(InputSource stream)
    {
        if (stream == null)
        {
            throw new NullPointerException("stream");
        }
        this.stream = stream;
    }

    public InputSource getBaseStream()
    {
        return this.stream;
    }

    public void writeByte(byte value) throws Exception
    {
        this.stream.writeByte(value);
    }

    public void writeBytes(byte[] bytes) throws Exception
    {
        this.stream.write(bytes, 0, bytes.length);
    }

    public void writeInt16(short value) throws Exception
    {
        this.scratch[0] = (byte)value;
        // The unsigned shift writes the high byte as it is; for a short, >> and >>> give the same
        // low eight bits here.
        this.scratch[1] = (byte)(value >>> 8);
        this.stream.write(this.scratch, 0, 2);
    }

    public void writeUInt16(short value) throws Exception
    {
        this.writeInt16(value);
    }

    public void writeInt32(int value) throws Exception
    {
        this.scratch[0] = (byte)value;
        this.scratch[1] = (byte)(value >>> 8);
        this.scratch[2] = (byte)(value >>> 16);
        this.scratch[3] = (byte)(value >>> 24);
        this.stream.write(this.scratch, 0, 4);
    }

    public void writeUInt32(int value) throws Exception
    {
        this.writeInt32(value);
    }

    // ------------------------------------------------------------------------------------------
    // Type helpers of the data binding (TypeUtil): generic supertypes and value conversions
    // ------------------------------------------------------------------------------------------

    /** Returned by the type helpers when a type cannot be resolved. */
    public static final class Unresolved
    {
        private Unresolved()
        {
        }
    }

    /**
     * Primitive conversions a value of type from takes to become a value of type to: the same
     * type, boxing and unboxing, and primitive widening (int to long, float to double, ...), also
     * through a wrapper (Integer to long).
     */
    static boolean isConvertible(Class from, Class to)
    {
        // Covers an identical class and any subclass or implementation of to before the primitive
        // rules are tried.
        if (to.isAssignableFrom(from))
            return true;

        Class source = TypeUtil.wrapType(from);
        Class target = TypeUtil.wrapType(to);
        // Only conversions between two primitive types are checked below; any other pair that
        // failed assignability is not convertible.
        if (!source.isPrimitive() || !target.isPrimitive())
            return false;
        if (source == target)
            return true;

        String widening;
        // boolean and double widen to nothing, so they reach the final else and return false
        // unless the two types are the same.
        if (source == byte.class)
            widening = "short int long float double";
        else if (source == short.class || source == char.class)
            widening = "int long float double";
        else if (source == int.class)
            widening = "long float double";
        else if (source == long.class)
            widening = "float double";
        else if (source == float.class)
            widening = "double";
        else
            return false;
        // Padding with spaces makes the match whole-word. Example: byte to double searches " short
        // int long float double " for " double " and succeeds; int to short finds no " short " in
        // " long float double ".
        return (" " + widening + " ").contains(" " + target.getName() + " ");
    }

    /**
     * The generic form in which type extends or implements target (for Iterable: Iterable<String>
     * for a class implementing Iterable<String>), with the type arguments of the supertypes
     * passed through; the raw target when type gives no arguments; Unresolved.class when type is
     * not a target.
     */
    static java.lang.reflect.Type resolveType(Class target, Class type)
    {
        // Only swaps the arguments into the order resolveFrom takes.
        return resolveFrom(type, target);
    }

    /**
     * The generic form in which the (possibly parameterized) type extends or implements target,
     * as resolveType; Unresolved.class when it does not.
     */
    static java.lang.reflect.Type resolveFrom(java.lang.reflect.Type type, Class target)
    {
        Class raw = rawClass(type);
        // Guards against walking a type that cannot reach target at all, such as a primitive or an
        // unrelated class.
        if (raw == null || !target.isAssignableFrom(raw))
            return Unresolved.class;

        // The walk starts with no bindings; each level adds those of the class it is on.
        java.lang.reflect.Type found = findSupertype(type, target, new java.util.HashMap<java.lang.reflect.TypeVariable, java.lang.reflect.Type>());
        // A null walk result falls back to the raw target rather than Unresolved, since
        // assignability was already shown.
        return found == null ? target : found;
    }

    /**
     * The class of the first type argument of a generic type such as Iterable<String> (String);
     * Object for a raw type. A type variable or wildcard gives its first bound, a parameterized
     * argument its raw class, a generic array an array class. Unresolved.class when the type is
     * Unresolved itself.
     */
    static Class argumentOf(java.lang.reflect.Type genericType, Class parentType)
    {
        if (genericType == Unresolved.class)
            return Unresolved.class;
        if (!(genericType instanceof java.lang.reflect.ParameterizedType))
            return Object.class;

        java.lang.reflect.Type[] arguments = ((java.lang.reflect.ParameterizedType) genericType).getActualTypeArguments();
        if (arguments.length == 0)
            return Object.class;

        // Only the first argument is read, so for Map<String, Integer> the result is String.
        Class argument = rawClass(arguments[0]);
        // A null raw class can come only from a type kind rawClass does not handle.
        return argument == null ? Unresolved.class : argument;
    }

    /** The class a type stands for once its arguments are erased; null when there is none. */
    private static Class rawClass(java.lang.reflect.Type type)
    {
        if (type instanceof Class)
            return (Class) type;
        if (type instanceof java.lang.reflect.ParameterizedType)
            return rawClass(((java.lang.reflect.ParameterizedType) type).getRawType());
        if (type instanceof java.lang.reflect.GenericArrayType)
        {
            Class component = rawClass(((java.lang.reflect.GenericArrayType) type).getGenericComponentType());
            // A zero-length array is made only to get the array class; a T[] whose T is bounded by
            // Number gives Number[].class.
            return component == null ? null : java.lang.reflect.Array.newInstance(component, 0).getClass();
        }
        if (type instanceof java.lang.reflect.WildcardType)
        {
            java.lang.reflect.Type[] upper = ((java.lang.reflect.WildcardType) type).getUpperBounds();
            return upper.length == 0 ? Object.class : rawClass(upper[0]);
        }
        if (type instanceof java.lang.reflect.TypeVariable)
        {
            java.lang.reflect.Type[] bounds = ((java.lang.reflect.TypeVariable) type).getBounds();
            return bounds.length == 0 ? Object.class : rawClass(bounds[0]);
        }
        return null;
    }

    /**
     * Walks the supertypes of type, binding each class's type parameters to the arguments it is
     * given, until target: the target with its arguments substituted, or the raw target; null
     * when target is not among the supertypes.
     */
    private static java.lang.reflect.Type findSupertype(java.lang.reflect.Type type, Class target,
            java.util.Map<java.lang.reflect.TypeVariable, java.lang.reflect.Type> bindings)
    {
        Class raw = rawClass(type);
        if (raw == null)
            return null;

        java.util.Map<java.lang.reflect.TypeVariable, java.lang.reflect.Type> own = new java.util.HashMap<java.lang.reflect.TypeVariable, java.lang.reflect.Type>();
        java.lang.reflect.Type[] arguments = null;
        if (type instanceof java.lang.reflect.ParameterizedType)
        {
            // The arguments are cloned because substitution writes into the array.
            arguments = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments().clone();
            java.lang.reflect.TypeVariable[] parameters = raw.getTypeParameters();
            for (int i = 0; i < arguments.length; i++)
            {
                // Arguments are bound through the caller's bindings first. Example: for A<String>,
                // where A<T> implements Iterable<T>, own maps T to String. On the next level
                // Iterable<T> becomes Iterable<String>.
                arguments[i] = substitute(arguments[i], bindings);
                if (i < parameters.length)
                    own.put(parameters[i], arguments[i]);
            }
        }

        // A raw target with no arguments is returned as the class itself.
        if (raw == target)
            return arguments == null ? target : new ResolvedType(target, arguments);

        java.util.ArrayList<java.lang.reflect.Type> supertypes = new java.util.ArrayList<java.lang.reflect.Type>();
        // Interfaces are searched before the superclass, and the first path that reaches target
        // wins.
        java.util.Collections.addAll(supertypes, raw.getGenericInterfaces());
        if (raw.getGenericSuperclass() != null)
            supertypes.add(raw.getGenericSuperclass());
        for (java.lang.reflect.Type supertype : supertypes)
        {
            // Skips supertypes that cannot lead to target, which keeps the search to one branch of
            // the hierarchy.
            if (!target.isAssignableFrom(rawClass(supertype)))
                continue;
            java.lang.reflect.Type found = findSupertype(supertype, target, own);
            if (found != null)
                return found;
        }
        return null;
    }

    private static java.lang.reflect.Type substitute(java.lang.reflect.Type type,
            java.util.Map<java.lang.reflect.TypeVariable, java.lang.reflect.Type> bindings)
    {
        // Only a bare type variable is replaced; a variable nested inside another type, as in
        // List<T>, is returned unchanged.
        if (type instanceof java.lang.reflect.TypeVariable && bindings.containsKey(type))
            return bindings.get(type);
        return type;
    }

    /** A parameterized type built while resolving: raw type and arguments, no owner. */
    private static final class ResolvedType implements java.lang.reflect.ParameterizedType
    {
        ResolvedType(Class raw, java.lang.reflect.Type[] arguments)
        {
            this.raw = raw;
            this.arguments = arguments;
        }

        @Override
        public java.lang.reflect.Type[] getActualTypeArguments()
        {
            // A copy is returned so callers cannot change the stored arguments.
            return arguments.clone();
        }

        @Override
        public java.lang.reflect.Type getRawType()
        {
            return raw;
        }

        @Override
        public java.lang.reflect.Type getOwnerType()
        {
            return null;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (!(obj instanceof java.lang.reflect.ParameterizedType))
                return false;
            java.lang.reflect.ParameterizedType other = (java.lang.reflect.ParameterizedType) obj;
            // Equal to any parameterized type with the same raw type, no owner and equal
            // arguments, whatever class implements it.
            return raw.equals(other.getRawType()) && other.getOwnerType() == null
                    && java.util.Arrays.equals(arguments, other.getActualTypeArguments());
        }

        @Override
        public int hashCode()
        {
            return java.util.Arrays.hashCode(arguments) ^ raw.hashCode();
        }

        @Override
        public String toString()
        {
            // Example: raw Iterable with argument String prints
            // "java.lang.Iterable<java.lang.String>".
            StringBuilder text = new StringBuilder(raw.getName()).append('<');
            for (int i = 0; i < arguments.length; i++)
                text.append(i == 0 ? "" : ", ").append(arguments[i].getTypeName());
            return text.append('>').toString();
        }

        private final Class raw;
        private final java.lang.reflect.Type[] arguments;
    }
}
