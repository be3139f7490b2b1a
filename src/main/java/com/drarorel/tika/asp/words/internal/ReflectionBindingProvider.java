/*
 * Lookups scan the members array in collectMembers order: constructors, then methods, then fields.
 * So for a name, a parameterless method is found before any field of that name. Overloads go to
 * pick, which hands the matching MemberCandidate objects to a MemberFilter and maps the winner
 * back to its Member through the shared index of the parallel members and candidates arrays. The
 * instance argument of findBinding and findBindingWithArg is never read, so results depend on the
 * type alone. getValue reads a bound field or calls a bound member with no arguments.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Binds the public members of one type by reflection: a named member is a public field or a
 * getter (getName or isName, the first letter taken in either case, or a method of that very
 * name) without parameters; a method, a constructor or an indexer (a get method) is chosen among
 * those of the name by the types of the arguments, the most specific one winning. The bindings
 * keep the Field, Method or Constructor, which CommonUtil.invoke calls with the arguments.
 * The members are collected once, when the provider is made.
 */
class ReflectionBindingProvider extends BindingProvider
{
    ReflectionBindingProvider(Class type)
    {
        this(type, collectMembers(type));
    }

    /**
     * @param members the members to bind among, as collectMembers gives them
     */
    protected ReflectionBindingProvider(Class type, Member[] members)
    {
        this.type = type;
        this.members = members;
        // candidates[i] wraps members[i], and pick relies on this shared index to map a chosen
        // candidate back. The two arrays must therefore keep the same length and order.
        this.candidates = new MemberCandidate[members.length];
        for (int i = 0; i < members.length; i++)
            this.candidates[i] = new MemberCandidate(members[i]);
    }

    /**
     * The public constructors, methods and fields of the type, in that order.
     */
    static Member[] collectMembers(Class type)
    {
        ArrayList<Member> list = new ArrayList<Member>();
        for (Constructor constructor : type.getConstructors())
            list.add(constructor);
        for (Method method : type.getMethods())
        {
            // Bridge and synthetic methods are skipped, so pick does not see a second entry with
            // erased parameter types for the same method.
            if (!method.isBridge() && !method.isSynthetic())
                list.add(method);
        }
        for (Field field : type.getFields())
            list.add(field);
        return list.toArray(new Member[0]);
    }

    final Class getType()
    {
        return type;
    }

    @Override
    public boolean isAssignable(Class type)
    {
        // Only the exact class matches; a provider for a class does not match its subclasses.
        return this.type == type;
    }

    @Override
    Indexer findStaticBinding(String name)
    {
        return findNamedMember(name, true);
    }

    @Override
    Indexer findBinding(Object instance, String name)
    {
        return findNamedMember(name, false);
    }

    /**
     * A method of the name (or its getter form) taking one argument of the given type.
     */
    @Override
    Indexer findBindingWithArg(Object instance, String name, TypeDescriptor argSpec)
    {
        // An empty name must stop here, because getterName reads charAt(0) and would throw on it.
        if (name == null || name.isEmpty())
            return null;
        TypeDescriptor[] args = new TypeDescriptor[] { argSpec };
        Indexer binding = findMethod(name, args, false);
        // The name as given is tried first, then its get form, so for the name item a method
        // item(x) is chosen over getItem(x).
        return binding != null ? binding : findMethod(getterName("get", name), args, false);
    }

    @Override
    Indexer findStaticMethodBinding(String methodName, TypeDescriptor[] argSpecs)
    {
        return findMethod(methodName, argSpecs, true);
    }

    @Override
    Indexer findMethodBinding(String methodName, TypeDescriptor[] argSpecs)
    {
        return findMethod(methodName, argSpecs, false);
    }

    @Override
    Indexer findConstructorBinding(TypeDescriptor[] argSpecs)
    {
        // Only constructors are collected, each taken as candidates[i] so the index still lines up
        // with members.
        ArrayList<MemberCandidate> list = new ArrayList<MemberCandidate>();
        for (int i = 0; i < members.length; i++)
        {
            if (members[i] instanceof Constructor)
                list.add(candidates[i]);
        }
        Member member = pick(list, argSpecs);
        // The value type of a constructor binding is the class that declares it.
        return member == null ? null
                : new Indexer(this, member, MemberCandidate.CONSTRUCTOR, null, ((Constructor) member).getDeclaringClass());
    }

    /**
     * An indexer is the get method of the type (List.get, Map.get and the like).
     */
    @Override
    Indexer findIndexerBinding(TypeDescriptor[] argSpecs)
    {
        return findMethod("get", argSpecs, false);
    }

    @Override
    Object getValue(Indexer binding, Object internalBinding, Object instance) throws Exception
    {
        // Each kind is used without arguments: a field is read, a method is called and a
        // constructor makes a new object.
        if (internalBinding instanceof Field)
            return ((Field) internalBinding).get(instance);
        if (internalBinding instanceof Method)
            return ((Method) internalBinding).invoke(instance);
        if (internalBinding instanceof Constructor)
            return ((Constructor) internalBinding).newInstance();
        throw new IllegalStateException("Unexpected binding kind.");
    }

    private Indexer findNamedMember(String name, boolean isStatic)
    {
        if (name == null || name.isEmpty())
            return null;

        // Only the first character is upper-cased, so count gives getCount and isCount, and the
        // rest of the name keeps its case.
        String getter = getterName("get", name);
        String booleanGetter = getterName("is", name);
        for (Member member : members)
        {
            // A static lookup sees only static members and an instance lookup only instance ones.
            if (!(member instanceof Method) || Modifier.isStatic(member.getModifiers()) != isStatic)
                continue;
            Method method = (Method) member;
            // Only parameterless methods that return a value can act as a named member.
            if (method.getParameterCount() != 0 || method.getReturnType() == void.class)
                continue;
            String methodName = method.getName();
            // The first match in array order wins, so where both getName and isName exist, the
            // order of the members array decides between them.
            if (methodName.equals(getter) || methodName.equals(booleanGetter) || methodName.equals(name))
                return new Indexer(this, method, MemberCandidate.METHOD, null, method.getReturnType());
        }

        for (Member member : members)
        {
            // Fields are tried only when no getter matched, and their names are compared ignoring
            // case, unlike method names: COUNT and count both find a field named count.
            if (member instanceof Field && Modifier.isStatic(member.getModifiers()) == isStatic
                    && member.getName().equalsIgnoreCase(name))
                return new Indexer(this, member, MemberCandidate.FIELD, null, ((Field) member).getType());
        }
        return null;
    }

    private Indexer findMethod(String methodName, TypeDescriptor[] argSpecs, boolean isStatic)
    {
        if (methodName == null)
            return null;
        ArrayList<MemberCandidate> list = new ArrayList<MemberCandidate>();
        for (int i = 0; i < members.length; i++)
        {
            Member member = members[i];
            // Method names must match exactly, case included, and the static kind must match as
            // well.
            if (member instanceof Method && Modifier.isStatic(member.getModifiers()) == isStatic
                    && member.getName().equals(methodName))
                list.add(candidates[i]);
        }
        Member member = pick(list, argSpecs);
        return member == null ? null
                : new Indexer(this, member, MemberCandidate.METHOD, null, ((Method) member).getReturnType());
    }

    /**
     * The member of the most specific candidate the arguments fit, or null.
     */
    private Member pick(ArrayList<MemberCandidate> list, TypeDescriptor[] argSpecs)
    {
        if (list.isEmpty())
            return null;
        // Null argument types are treated as a call with no arguments. The empty braces create an
        // anonymous subclass of MemberFilter.
        MemberFilter filter = new MemberFilter(argSpecs == null ? new TypeDescriptor[0] : argSpecs) { };
        filter.setCandidates(list.toArray(new MemberCandidate[0]));
        MemberCandidate chosen = filter.pick();
        if (chosen == null)
            return null;
        // The chosen candidate is found again by identity, which gives the index of its Member.
        for (int i = 0; i < candidates.length; i++)
        {
            if (candidates[i] == chosen)
                return members[i];
        }
        return null;
    }

    private static String getterName(String prefix, String name)
    {
        // The name must have at least one character, which both callers check first.
        return prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private final Class type;
    private final Member[] members;
    private final MemberCandidate[] candidates;
}
