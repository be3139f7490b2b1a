/*
 * Chooses the member for a call. It is built with the argument types, setCandidates must supply
 * the members, and pick then scans them in order, keeping each one that matches and is preferred
 * over the current choice. matches and prefers can be overridden. getParameterType, getReturnType
 * and isByReference give subclasses typed views of a candidate.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Picks one member among candidates for a call with arguments of the given types. A subclass
 * decides in matches which candidates qualify and in prefers which of two qualifying ones wins.
 */
abstract class MemberFilter
{
    protected MemberFilter(TypeDescriptor[] argumentTypes)
    {
        this.argumentTypes = argumentTypes;
    }

    final TypeDescriptor[] getArgumentTypes()
    {
        return argumentTypes;
    }

    /**
     * The members to choose from; null until they are set, and pick then finds nothing.
     */
    final MemberCandidate[] getCandidates()
    {
        return candidates;
    }

    final void setCandidates(MemberCandidate[] value)
    {
        candidates = value;
    }

    /**
     * By default a candidate qualifies when it takes as many arguments as are given and each
     * argument can be assigned to its parameter.
     */
    protected boolean matches(MemberCandidate candidate)
    {
        TypedEntry[] parameters = candidate.getParameters();
        // A different count fails at once, so a field, which has no parameters, only fits a call
        // with no arguments.
        if (parameters.length != argumentTypes.length)
        {
            return false;
        }
        for (int i = 0; i < parameters.length; i++)
        {
            if (!NodeUtils.isAssignable(parameters[i], argumentTypes[i]))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * By default the new candidate replaces the selected one when it is more specific: each of its
     * parameters can be assigned to the selected one's, and they are not the same types. On a tie
     * the first candidate is kept.
     */
    protected boolean prefers(MemberCandidate newCandidate, MemberCandidate selectedCandidate)
    {
        TypedEntry[] newParameters = newCandidate.getParameters();
        TypedEntry[] selectedParameters = selectedCandidate.getParameters();
        // Candidates with different parameter counts are never preferred to each other.
        if (newParameters.length != selectedParameters.length)
        {
            return false;
        }
        boolean differs = false;
        for (int i = 0; i < newParameters.length; i++)
        {
            // Argument types String: with f(Object) chosen, f(String) wins, because String assigns
            // to Object and the types differ. With f(String) chosen, f(Object) does not win,
            // because Object does not assign to String.
            if (!NodeUtils.isAssignable(selectedParameters[i], newParameters[i]))
            {
                return false;
            }
            // differs is true once any parameter pair has a different getPrimitiveType; two
            // identical signatures leave it false.
            differs |= newParameters[i].getPrimitiveType() != selectedParameters[i].getPrimitiveType();
        }
        return differs;
    }

    /**
     * The qualifying candidate that no later qualifying one is preferred to, or null when none
     * qualifies.
     */
    public MemberCandidate pick()
    {
        // Before setCandidates is called there is nothing to scan.
        if (candidates == null)
        {
            return null;
        }
        MemberCandidate selected = null;
        for (MemberCandidate candidate : candidates)
        {
            if (!matches(candidate))
            {
                continue;
            }
            // Only prefers can replace the first matching candidate, so when no later candidate is
            // preferred the earliest match is returned.
            if (selected == null || prefers(candidate, selected))
            {
                selected = candidate;
            }
        }
        return selected;
    }

    /**
     * The descriptor of the candidate's parameter at the index.
     */
    protected final TypeDescriptor getParameterType(MemberCandidate candidate, int index)
    {
        return candidate.getParameters()[index];
    }

    /**
     * The descriptor of the type of the candidate's result.
     */
    protected final TypeDescriptor getReturnType(MemberCandidate candidate)
    {
        // A new descriptor is built on each call.
        return new TypeDescriptor(candidate.getResultType());
    }

    /**
     * Whether the candidate takes an argument by reference, through one of the Ref holders.
     */
    protected static boolean isByReference(MemberCandidate candidate)
    {
        for (TypedEntry parameter : candidate.getParameters())
        {
            Class type = parameter.getValueClass();
            // Class.getPackage is null for primitive and array types, so those parameters are
            // skipped before the name is compared.
            if (type.getPackage() != null && REF_PACKAGE.equals(type.getPackage().getName()))
            {
                return true;
            }
        }
        return false;
    }

    private static final String REF_PACKAGE = "com.drarorel.tika.asp.words.ref";

    private final TypeDescriptor[] argumentTypes;
    private MemberCandidate[] candidates;
}
