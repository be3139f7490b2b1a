/*
 * Wraps a reflected Member and, in the constructor, fixes its kind, parameter descriptors, result
 * type and varargs flag according to whether it is a method, constructor or field. The other
 * methods only read these fixed values, so a candidate never changes once it is built. The binding
 * code reads it through getParameters, getResultType and the allows methods.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * A member of a class that an expression may bind to: a method, a constructor or a field, with its
 * parameters and the type of its result. The kinds follow the binding kinds of Indexer: 1 a
 * method, 2 a constructor, 6 a field.
 */
final class MemberCandidate
{
    static final int METHOD = 1;
    static final int CONSTRUCTOR = 2;
    static final int FIELD = 6;

    MemberCandidate(Member member)
    {
        this.member = member;
        // Exactly one branch sets all four final fields. Any other kind of Member ends in the
        // exception, so a candidate always has a kind of 1, 2 or 6.
        if (member instanceof Method)
        {
            Method method = (Method) member;
            kind = METHOD;
            parameters = TypeUtil.parameterInfo(method);
            resultType = method.getReturnType();
            variadic = method.isVarArgs();
        }
        else if (member instanceof Constructor)
        {
            Constructor constructor = (Constructor) member;
            kind = CONSTRUCTOR;
            parameters = TypeUtil.parameterInfo(constructor);
            // A constructor's result is an instance of the class that declares it.
            resultType = constructor.getDeclaringClass();
            variadic = constructor.isVarArgs();
        }
        else if (member instanceof Field)
        {
            kind = FIELD;
            // A field takes no parameters, so MemberFilter.matches accepts it only when no
            // arguments are given.
            parameters = TypedEntry.EMPTY;
            resultType = ((Field) member).getType();
            variadic = false;
        }
        else
        {
            throw new IllegalArgumentException("member");
        }
    }

    final String getName()
    {
        return member.getName();
    }

    final int getKind()
    {
        return kind;
    }

    /**
     * The parameters, in order; none for a field.
     */
    final TypedEntry[] getParameters()
    {
        return parameters;
    }

    /**
     * Whether the last parameter takes a variable number of arguments.
     */
    final boolean isArray()
    {
        return variadic;
    }

    /**
     * Whether the member can be used with no argument: a field is read so.
     */
    final boolean allowsEmpty()
    {
        // True only for fields; a method or constructor with no parameters still gives false.
        return kind == FIELD;
    }

    /**
     * Whether the member's value can be null: a field of a reference type.
     */
    final boolean allowsNull()
    {
        // False for every method and constructor, even one returning a reference type, and false
        // for a field of primitive type such as int.
        return kind == FIELD && !resultType.isPrimitive();
    }

    /**
     * The type of the member's result: the return type of a method, the declaring class of a
     * constructor, the type of a field.
     */
    final Class getResultType()
    {
        return resultType;
    }

    private final Member member;
    private final int kind;
    private final TypedEntry[] parameters;
    private final Class resultType;
    private final boolean variadic;
}
