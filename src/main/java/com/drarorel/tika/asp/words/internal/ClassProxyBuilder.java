/*
 * Collects the entry points that the base generator emits for a target class as pairs of member
 * number and call form. It records the proxy name, then builds a ProxyClass from the descriptor.
 * The three emit hooks only append pairs. prepare sorts them so that callers of getEntryPoints see
 * them grouped by member.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * The ProxyGenerator used for classes: no code is generated; the proxy binds through reflection
 * (ProxyClass over ReflectionBindingProvider). What the generator is asked to emit is kept as the
 * proxy's table of entry points: for each member number, the call forms it can be reached by
 * (the number of leading arguments given, a variadic form, a nullable form).
 */
final class ClassProxyBuilder extends ProxyGenerator {

    /** Call form of an entry point for a variadic call. */
    static final int VARIADIC = -1;

    /** Call form of an entry point that accepts a null instance. */
    static final int NULLABLE = -2;

    ClassProxyBuilder(Class targetClass) {
        super(targetClass);
    }

    /** The name of the proxy. */
    final String getName() {
        return name;
    }

    /** The entry points: member number and call form, in member order once prepared. */
    final ArrayList<int[]> getEntryPoints() {
        return entryPoints;
    }

    @Override
    protected final void defineName(String name) {
        this.name = name;
    }

    @Override
    protected final void prepare() {
        entryPoints.sort(new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                // Sorts by member number ascending and, within a member, by call form descending.
                // Leading-argument counts therefore come first, then VARIADIC (-1), then NULLABLE
                // (-2). For example, member 3's pairs {3,-2}, {3,1}, {3,-1}, {3,2} sort to {3,2},
                // {3,1}, {3,-1}, {3,-2}.
                return a[0] != b[0] ? Integer.compare(a[0], b[0]) : Integer.compare(b[1], a[1]);
            }
        });
    }

    @Override
    protected final ProxyClass finish(ProxyDescriptor descriptor) {
        return new ProxyClass(descriptor);
    }

    @Override
    protected final void emit(MemberCandidate binding, int value, Member member, int methodIndex) {
        // The method index serves directly as the call form, so non-negative forms never collide
        // with the two negative markers.
        entryPoints.add(new int[] { value, methodIndex });
    }

    @Override
    protected final void emitVariadic(MemberCandidate binding, int value, Member member) {
        entryPoints.add(new int[] { value, VARIADIC });
    }

    @Override
    protected final void emitNullable(MemberCandidate binding, int value, Member member) {
        entryPoints.add(new int[] { value, NULLABLE });
    }

    private String name;
    /**
     * The list is returned by reference from getEntryPoints, so any caller shares this mutable
     * list.
     */
    private final ArrayList<int[]> entryPoints = new ArrayList<int[]>();
}
