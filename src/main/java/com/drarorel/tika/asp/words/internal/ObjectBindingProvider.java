/*
 * findBinding resolves a name against the runtime class of one instance, trying a map key, then a
 * getter, then a public instance field, and records in the Indexer which kind it found. getValue
 * later reads that member by the recorded kind, so it must be given a source of the same shape.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Binds members of values whose type is only known as Object, by the class of the instance at
 * hand: an entry of a map with a string key, a public getter (getName or isName, the first letter
 * taken in either case) or a public field. Typed values go to the other providers or to a
 * reflective provider built for their type.
 */
final class ObjectBindingProvider extends BindingProvider
{
    static final ObjectBindingProvider instance = new ObjectBindingProvider();

    private ObjectBindingProvider()
    {
    }

    @Override
    public final boolean isAssignable(Class type)
    {
        // Exact match only: a declared type of String or Map is not taken here.
        return type == Object.class;
    }

    @Override
    final Indexer findBinding(Object source, String name)
    {
        if (source == null || name == null || name.isEmpty())
            return null;

        // containsKey lets a key mapped to null still bind, typed as Object since there is no
        // value class to use.
        if (source instanceof Map && ((Map) source).containsKey(name))
        {
            Object value = ((Map) source).get(name);
            return new Indexer(this, name, KIND_MAP_ENTRY, null, value == null ? Object.class : value.getClass());
        }

        Method getter = findGetter(source.getClass(), name);
        if (getter != null)
            return new Indexer(this, getter, KIND_GETTER, null, getter.getReturnType());

        // Fields match ignoring case, and the first match in getFields order wins.
        for (Field field : source.getClass().getFields())
        {
            if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(name))
                return new Indexer(this, field, KIND_FIELD, null, field.getType());
        }
        return null;
    }

    private static Method findGetter(Class type, String name)
    {
        // The name is non-empty because findBinding checks it. A method named exactly as the name
        // also matches. Class.getMethods has no fixed order, so when both getX and isX exist,
        // which one wins is not defined.
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods())
        {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                    || method.getReturnType() == void.class)
                continue;
            String methodName = method.getName();
            if (methodName.equals("get" + suffix) || methodName.equals("is" + suffix) || methodName.equals(name))
                return method;
        }
        return null;
    }

    @Override
    final Object getValue(Indexer binding, Object internalBinding, Object source) throws Exception
    {
        switch (binding.getKind())
        {
            case KIND_MAP_ENTRY:
                // The entry is read again by key, so a value changed in the map since binding is
                // seen.
                return ((Map) source).get(internalBinding);
            case KIND_GETTER:
                // Exceptions thrown by the getter arrive wrapped in InvocationTargetException.
                return ((Method) internalBinding).invoke(source);
            case KIND_FIELD:
                return ((Field) internalBinding).get(source);
            default:
                throw new IllegalStateException("Unexpected binding kind.");
        }
    }

    private static final int KIND_MAP_ENTRY = 1;
    private static final int KIND_GETTER = 2;
    private static final int KIND_FIELD = 3;
}
