/*
 * Builds a ProxyClass for a target class. create makes a ClassProxyBuilder and runs buildProxy,
 * which sets a name, builds a ProxyDescriptor from the target class and this generator, then calls
 * prepare and finish in that order. Subclasses supply naming, preparation, finishing and the emit
 * methods that bind dispatches to.
 */
package com.drarorel.tika.asp.words.internal;

import java.lang.reflect.Member;

abstract class ProxyGenerator {

    protected static Class resultClass = ProxyClass.class;
    private Class targetClass;
    private int counter;

    static ProxyClass create(Class targetClass) {
        ProxyGenerator builder = new ClassProxyBuilder(targetClass);
        return builder.buildProxy();
    }

    /**
     * The binding provider of a generated proxy for the type, used when reflection optimization
     * is on.
     */
    static BindingProvider createProvider(Class targetClass) {
        return create(targetClass);
    }

    protected ProxyGenerator(Class targetClass) {
        this.targetClass = targetClass;
    }

    private ProxyClass buildProxy() {

        // The name is an underscore plus a new ClassId formatted with "N". defineName runs before
        // the descriptor is created, and prepare runs only after it.
        defineName("_" + ClassId.newId().format("N"));

        ProxyDescriptor descriptor = ProxyDescriptor.create(
            targetClass,
            this
        );

        prepare();
        return finish(descriptor);

    }

    protected abstract void defineName(String name);

    protected abstract void prepare();

    protected abstract ProxyClass finish(ProxyDescriptor descriptor);

    /**
     * Returns the current count, starting at 0, as a boxed value, then increments it.
     */
    final Object nextCounter() {
        return counter++;
    }

    /**
     * For kinds 1 and 2, value is unboxed as an Integer, so a null or non-Integer value throws
     * before anything is emitted. Kind 6 goes to bindAlternate, and any other kind throws
     * IllegalArgumentException.
     */
    final void bind(MemberCandidate binding, Object value, Member member) {
        switch(binding.getKind()) {
            case 1:
            case 2:
                bind(
                    binding,
                    (int) value,
                    member
                );
                break;
            case 6:
                bindAlternate(binding, (Integer)value, member);
                break;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: binding");
        }
    }

    /**
     * Emits once for each argument count from 0 to 5 that the candidate accepts, then once in
     * variadic form if isVariadic holds, so one candidate can yield up to seven emits.
     */
    private void bind(MemberCandidate binding, int value, Member member) {

        for(int methodIndex = 0; methodIndex <= 5; ++methodIndex)
            if(ProxyGenerator.isApplicable(binding, methodIndex))
                emit(binding, value, member, methodIndex);

        if(isVariadic(binding))
            emitVariadic(binding, value, member);

    }

    /**
     * The two checks are independent, so a candidate may get both an index-0 emit and a nullable
     * emit, or neither.
     */
    private void bindAlternate(MemberCandidate binding, int value, Member member) {
        if(binding.allowsEmpty())
            emit(binding, value, member, 0);
        if(binding.allowsNull())
            emitNullable(binding, value, member);
    }

    /**
     * Applicable when every parameter from position methodIndex onward has a default value or is
     * an array. For parameters (a, b with a default), index 1 qualifies and index 0 does not
     * unless a is an array. Past the parameter count, only an array candidate qualifies.
     */
    private static boolean isApplicable(MemberCandidate binding, int methodIndex) {
        int constructedMethod = checkArgumentCount(methodIndex);
        TypedEntry[] entries = binding.getParameters();

        if(entries.length < constructedMethod)
            return binding.isArray();

        for(int i = constructedMethod; i < entries.length; ++i) {
            TypedEntry entry = entries[i];
            if(!entry.hasDefaultValue() && !entry.isArray())
                return false;
        }
        
        return true;
    }

    /**
     * Array candidates and candidates with more than five parameters get the variadic form, since
     * the indexed forms stop at five.
     */
    private static boolean isVariadic(MemberCandidate binding) {
        if(binding.isArray())
            return true;
        if(binding.getParameters().length > checkArgumentCount(5))
            return true;
        return false;
    }

    protected abstract void emit(MemberCandidate binding, int value, Member member, int methodIndex);
    
    protected abstract void emitVariadic(MemberCandidate binding, int value, Member member);

    protected abstract void emitNullable(MemberCandidate binding, int value, Member member);

    /**
     * Values up to 5 pass through unchanged, negative values included; anything above 5 throws.
     */
    protected static int checkArgumentCount(int constructedMethod) {
        if(constructedMethod <= 5)
            return constructedMethod;
        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: constructedMethod");
    }

    /**
     * Index 1 maps to 7. Index 0 maps to its fallbackIndex when that is between 0 and 5, otherwise
     * to 6; for example, fallback 3 gives 3 and fallback 9 gives 6. Any other index throws.
     */
    protected static int classify(MethodIndex attribute) {
        switch(attribute.index()) {
            case 1: return 7;
            case 0:
                int fallbackIndex = attribute.fallbackIndex();
                if(fallbackIndex >= 0 && fallbackIndex <= 5)
                    return fallbackIndex;
                else
                    return 6;
            default:
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: attribute");
        }
    }

    protected final Class getTargetClass() {
        return targetClass;
    }

}
