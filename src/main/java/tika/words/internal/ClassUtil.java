/*
 * Static reflection helpers for the surrounding binding code. Three lookup maps are filled once by
 * the static block: primitive to wrapper, wrapper to primitive, and primitive to default value.
 * The other helpers read those maps, go through java.lang.reflect.Array and Modifier, or pass
 * generic type information on to BinaryWriter, ItemLayout and WordArtData. They build element
 * layouts for iterables and parameter slots for methods and constructors.
 */
package tika.words.internal;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;

final class ClassUtil
{
    /**
     * Records the pair in both directions but keys the default value only by the primitive class,
     * so defaultValue(int.class) gives a boxed 0 while defaultValue(Integer.class) gives null.
     */
    private static void register(Class wrapper, Class primitive, Object default_value)
    {
        PRIMITIVE_TO_WRAPPER.put(primitive, wrapper);
        WRAPPER_TO_PRIMITIVE.put(wrapper, primitive);

        DEFAULT_VALUES.put(primitive, default_value);
    }

    static String getCanonicalName(Class type)
    {
        return type.getCanonicalName();
    }

    static boolean isFinalClass(Class type)
    {
        Class copy = type;
        return Modifier.isFinal(type.getModifiers());
    }

    static boolean isNullableFlag()
    {
        return false;
    }

    static boolean isPrimitiveType(Class type)
    {
        return type.isPrimitive();
    }

    static boolean isPrimitiveClass(Class type)
    {
        return type.isPrimitive();
    }

    static boolean isIterableClass(Class type)
    {
        return type == java.lang.Iterable.class;
    }

    static boolean isWrapper(Class type)
    {
        return WRAPPER_TO_PRIMITIVE.containsKey(type);
    }

    /**
     * Looks the type up in the primitive-to-wrapper map and falls back to the argument itself. For
     * example, int.class gives Integer.class, while String.class and the unregistered void.class
     * come back unchanged.
     */
    static Class toWrapper(Class type)
    {
        Class result = (Class) PRIMITIVE_TO_WRAPPER.get(type);
        return result != null ? result : type;
    }

    /**
     * Inverse of toWrapper: Double.class gives double.class, and any class that is not a
     * registered wrapper, including primitives themselves, is returned as given.
     */
    static Class toPrimitive(Class type)
    {
        Class result = (Class) WRAPPER_TO_PRIMITIVE.get(type);
        return result != null ? result : type;
    }

    /**
     * Returns 2 if type is assignable or convertible to target, otherwise 0.
     */
    static int compareAssignability(Class type, Class target)
    {
        // The isAssignableFrom test runs first and short-circuits, so BinaryWriter.isConvertible
        // is consulted only for pairs that plain assignment rejects.
        return target.isAssignableFrom(type) || BinaryWriter.isConvertible(type, target) ? 2 : 0;
    }

    static Class toBoxedType(Class type)
    {
        return toWrapper(type);
    }

    static int rankOf(Class type)
    {
        return Checks.rank(type);
    }

    static Object defaultValue(Class type)
    {
        // Only the eight registered primitives have entries, so every reference type, wrappers
        // included, yields null.
        return DEFAULT_VALUES.get(type);
    }

    static Object throwUnsupported()
    {
        throw new UnsupportedOperationException();
    }

    static Object newArray(Class type, int size)
    {
        return Array.newInstance(type, size);
    }

    static int arrayRank()
    {
        return 1;
    }

    static Object getElement(Object array, int index)
    {
        // Array.get boxes primitive elements. Only the out-of-range case is rethrown, as the more
        // general IndexOutOfBoundsException with the same message; other reflection errors pass
        // through unchanged.
        try
        {
            return Array.get(array, index);
        } catch (ArrayIndexOutOfBoundsException ex)
        {
            throw new IndexOutOfBoundsException(ex.getLocalizedMessage());
        }
    }

    static void setElement(Object array, int index, Object value)
    {
        // Array.set unboxes the value for primitive arrays. As in getElement, only an out-of-range
        // index is translated into IndexOutOfBoundsException.
        try
        {
            Array.set(array, index, value);
        } catch (ArrayIndexOutOfBoundsException ex)
        {
            throw new IndexOutOfBoundsException(ex.getLocalizedMessage());
        }
    }

    /**
     * Finds the element type of an iterable in one of two ways. With no generic type given, the
     * raw class's own Iterable implementation is inspected. Otherwise the supplied Type is
     * resolved against Iterable. If either lookup returns BinaryWriter.export.class, the method
     * returns null instead of a layout.
     */
    static TypeInfo resolveIterable(Class type, Object nullable, Object primary_layout)
    {
        Type iterable_type;
        Class iterable_definition;
        if (nullable == null)
        {
            iterable_definition = type;
            iterable_type = BinaryWriter.iterableTypeOf(Iterable.class, iterable_definition);
        }
        else
        {
            iterable_definition = Iterable.class;
            iterable_type = BinaryWriter.resolveType((Type) nullable, iterable_definition);
        }

        if (iterable_type == BinaryWriter.export.class) return null;

        Class elem_type;
        if ((elem_type = BinaryWriter.resolveClass(iterable_type, iterable_definition)) == BinaryWriter.export.class)
        {
            return null;
        }

        // A plain Class carries no type arguments, so only a parameterized or otherwise generic
        // type is passed on to ItemLayout; a raw class is passed as null.
        if (iterable_type instanceof Class) iterable_type = null;


        return ItemLayout.create(elem_type, primary_layout, iterable_type);
    }

    /**
     * Builds a synthetic Iterable<element> type, where element is the generic type when one is
     * given and the raw type otherwise, and hands it to ItemLayout with Iterable.class as the
     * element class.
     */
    static TypeInfo makeIterable(Class type, Object nullable, Object primary_layout)
    {
        final Type element = nullable != null ? (Type) nullable : type;

        return ItemLayout.create(Iterable.class, primary_layout, new ParameterizedType()
        {
            @Override
            public Type[] getActualTypeArguments()
            {
                return new Type[]{element};
            }

            @Override
            public Type getRawType()
            {
                return Iterable.class;
            }

            @Override
            public Type getOwnerType()
            {
                return null;
            }

            @Override
            public boolean equals(Object other)
            {
                // Matches any ParameterizedType implementation whose raw type is Iterable, whose
                // owner is null and whose single type argument equals element. A type with zero or
                // two arguments is rejected.
                ParameterizedType p;

                if (!(other instanceof ParameterizedType)) return false;

                p = (ParameterizedType) other;
                if (p.getRawType() == Iterable.class && p.getOwnerType() == null)
                {
                    Type[] args;
                    if ((args = p.getActualTypeArguments()) == null || args.length != 1)
                    {
                        return false;
                    }

                    return element.equals(args[0]);
                }

                return false;
            }

            @Override
            public int hashCode()
            {
                return Iterable.class.hashCode() ^ element.hashCode();
            }
        });
    }

    /**
     * Returns the declared generic type only when it says more than the raw class, for example
     * List<String> or a type variable. It returns null for constructors and for plain class types,
     * and it throws IllegalArgumentException for any other kind of Member.
     */
    static Object genericTypeOf(Member member)
    {
        if (member instanceof Constructor) return null;
        Type type;
        if (member instanceof Method) type = ((Method) member).getGenericReturnType();
        else if (member instanceof Field) type = ((Field) member).getGenericType();
        else throw new IllegalArgumentException("member");

        if (type instanceof Class) return null;

        return type;
    }

    static boolean isFlagOffA()
    {
        return false;
    }

    static boolean isFlagOffB()
    {
        return false;
    }

    static boolean isFlagOffC()
    {
        return false;
    }

    static boolean isFlagOffD()
    {
        return false;
    }

    static TypedSlot[] parametersOf(Method method)
    {
        return buildParameters(method.getParameterTypes(), method.getGenericParameterTypes(), method.isVarArgs());
    }

    static TypedSlot[] parametersOf(Constructor<?> constructor)
    {
        return buildParameters(constructor.getParameterTypes(), constructor.getGenericParameterTypes(), constructor.isVarArgs());
    }

    /**
     * Zero parameters return the shared TypedSlot.EMPTY array. Otherwise each parameter gets a
     * slot with its raw class and its generic type, where the generic type is null when it is just
     * a Class. The bounds check on generic_types covers a generic array shorter than the raw one.
     */
    private static TypedSlot[] buildParameters(Class[] types, Type[] generic_types, boolean var_args)
    {
        if (types.length == 0) return TypedSlot.EMPTY;

        TypedSlot[] parameters = new TypedSlot[types.length];
        for (int i = 0; i < types.length; i++)
        {
            // Only the final parameter can carry the var-args flag. For m(String, int...) slot 0
            // gets false and slot 1 gets true; for a method that is not var-args, every slot gets
            // false.
            boolean flg_var_args = i == types.length - 1 ? var_args : false;

            Type generic_type = null;
            if (i < generic_types.length && (generic_type = generic_types[i]) instanceof Class) generic_type = null;

            parameters[i] = WordArtData.create(types[i], generic_type, flg_var_args, false, null);
        }

        return parameters;
    }

    static boolean isStaticMember(Member member)
    {
        return Modifier.isStatic(member.getModifiers());
    }

    static boolean isFieldMember(Member member)
    {
        return member instanceof Field;
    }

    /**
     * True only for a Field whose modifiers lack final; methods and constructors always give
     * false.
     */
    static boolean isWritableField(Member member)
    {
        return member instanceof Field && !Modifier.isFinal(member.getModifiers());

    }

    /**
     * Filled by the static block below and read-only afterwards, so lookups never see a partially
     * built map once the class is initialized.
     */
    private static HashMap<Class, Class> PRIMITIVE_TO_WRAPPER = new HashMap<Class, Class>();
    private static HashMap<Class, Class> WRAPPER_TO_PRIMITIVE = new HashMap<Class, Class>();
    private static HashMap<Class, Object> DEFAULT_VALUES = new HashMap<Class, Object>();

    /**
     * Static initializers run in source order, so the three maps above already exist when register
     * is called. Moving this block above their declarations would make register hit null maps.
     */
    static
    {
        register(Boolean.class, boolean.class, Boolean.FALSE);
        register(Character.class, char.class, (char) 0);
        register(Byte.class, byte.class, (byte) 0);
        register(Short.class, short.class, (short) 0);
        register(Integer.class, int.class, 0);
        register(Long.class, long.class, 0L);
        register(Float.class, float.class, 0f);
        register(Double.class, double.class, 0d);
    }
}
