/*
 * Picks the one user-defined conversion operator that turns a source type into a target type, from
 * the candidate list held by MethodResolver. A method qualifies only if it is named op_Explicit or
 * op_Implicit, takes one parameter, accepts the source and returns something convertible to the
 * target. Before the base search runs, SourceMatcher and TargetMatcher each settle on one best
 * parameter type and one best return type. findBestMatch then prefers the method whose types equal
 * both, trying one method form first and the other form only when the first pass yields null.
 */
package tika.words.internal;

final class ConversionOperatorFilter extends MethodResolver
{
    private OperatorMatcher sourceMatcher;
    private OperatorMatcher targetMatcher;
    private boolean reversed;
    /**
     * Name table in which index 0 is op_Explicit and index 1 is op_Implicit; isConvertible treats
     * the two alike.
     */
    private static final KeywordTable conversionOperators;
    
    /**
     * The source is the only argument type given to the base resolver. Each matcher keeps a
     * reference back to this filter so it can reach the candidate list and the parameter and
     * return types.
     */
    ConversionOperatorFilter(final TypeInfo source, final TypeInfo target) {
        super(new TypeInfo[] { source });
        source.isResolved();
        target.isResolved();
        this.sourceMatcher = new SourceMatcher(this, source);
        this.targetMatcher = new TargetMatcher(this, target);
    }
    
    /**
     * Name and arity are checked first, so the matchers only ask for parameter 0 of methods
     * already known to have exactly one parameter.
     */
    @Override
    protected final boolean isApplicable(final MethodInfo method) {
        return isConvertible(method) && this.sourceMatcher.matches(method) && this.targetMatcher.matches(method);
    }
    
    private static boolean isConvertible(final MethodInfo method) {
        switch (ConversionOperatorFilter.conversionOperators.indexOf(method.getName())) {
            case 0:
            case 1: {
                return method.getParameters().length == 1;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Both matchers must resolve before the base search, because isBetter reads their stored
     * matches through sameAsMatch; if either finds no best type, the whole lookup returns null.
     * The reversed flag is instance state read by matchesFlag, so it is set before each call to
     * super.findBestMatch.
     */
    @Override
    public final MethodInfo findBestMatch() {
        if (this.getCandidates() == null) {
            return null;
        }
        if (!this.sourceMatcher.resolve()) {
            return null;
        }
        if (!this.targetMatcher.resolve()) {
            return null;
        }
        this.reversed = false;
        MethodInfo method;
        // Retry with the other form when the first pass finds nothing.
        if ((method = super.findBestMatch()) == null) {
            this.reversed = true;
            method = super.findBestMatch();
        }
        return method;
    }
    
    /**
     * A strict preference: method1 wins only when it fits the current form and both matched types
     * while method2 does not. Two methods that both fit, or that both miss, rank as equal.
     */
    @Override
    protected final boolean isBetter(final MethodInfo method1, final MethodInfo method2) {
        return this.matchesFlag(method1) && !this.matchesFlag(method2);
    }
    
    private boolean matchesFlag(final MethodInfo method) {
        return this.isExpandedForm(method) == this.reversed && this.sourceMatcher.sameAsMatch(method) && this.targetMatcher.sameAsMatch(method);
    }
    
    static {
        conversionOperators = new KeywordTable(new String[] { "op_Explicit", "op_Implicit" });
    }
    
    /**
     * Works on the parameter type. A method matches when the source converts to its single
     * parameter. findUnique gets true when some parameter type passed the first isAssignable test
     * in findCandidate.
     */
    static final class SourceMatcher extends OperatorMatcher
    {
        SourceMatcher(final ConversionOperatorFilter owner, final TypeInfo sourceType) {
            super(owner, sourceType);
        }
        
        @Override
        final boolean matches(final MethodInfo method) {
            return ExpressionUtils.canConvert(this.getType(), this.typeOf(method));
        }
        
        @Override
        protected final MethodInfo pick(final boolean exactFound, final boolean baseFound) {
            return this.findUnique(exactFound);
        }
        
        @Override
        protected final TypeInfo typeOf(final MethodInfo method) {
            return this.getOwner().getParameterType(method, 0);
        }
    }
    
    /**
     * Works on the return type. A method matches when its return type converts to the target.
     * findUnique gets true only when no return type passed just the second isAssignable test in
     * findCandidate.
     */
    static final class TargetMatcher extends OperatorMatcher
    {
        TargetMatcher(final ConversionOperatorFilter owner, final TypeInfo targetType) {
            super(owner, targetType);
        }
        
        @Override
        final boolean matches(final MethodInfo method) {
            return ExpressionUtils.canConvert(this.typeOf(method), this.getType());
        }
        
        @Override
        protected final MethodInfo pick(final boolean exactFound, final boolean baseFound) {
            return this.findUnique(!baseFound);
        }
        
        @Override
        protected final TypeInfo typeOf(final MethodInfo method) {
            return this.getOwner().getReturnType(method);
        }
    }
    
    /**
     * Searches all candidates for one best type, which is a parameter or a return type depending
     * on typeOf. The result is kept in match for later sameAsMatch checks.
     */
    abstract static class OperatorMatcher
    {
        private ConversionOperatorFilter owner;
        private TypeInfo type;
        /**
         * Null until resolve runs. sameAsMatch reads it, so resolve has to succeed before
         * matchesFlag is used.
         */
        private MethodInfo match;
        
        protected OperatorMatcher(final ConversionOperatorFilter owner, final TypeInfo type) {
            this.owner = owner;
            this.type = type;
        }
        
        abstract boolean matches(final MethodInfo p0);
        
        protected abstract MethodInfo pick(final boolean p0, final boolean p1);
        
        protected abstract TypeInfo typeOf(final MethodInfo p0);
        
        final boolean resolve() {
            this.match = this.findCandidate();
            return this.match != null;
        }
        
        /**
         * A candidate whose value type is identical to the wanted one wins at once, with no
         * ranking. Otherwise each candidate is tested with isAssignable in both argument orders,
         * and the order that held is recorded; candidates related in neither order are ignored.
         * Example: wanted type T with candidates of types U and V, neither related to T either
         * way, leaves both flags false, so the result is null and findBestMatch returns null.
         */
        private MethodInfo findCandidate() {
            boolean baseFound = false;
            boolean derivedFound = false;
            for (final MethodInfo method : this.owner.getCandidates()) {
                final TypeInfo methodType = this.typeOf(method);
                if (this.type.getValueType() == methodType.getValueType()) {
                    return method;
                }
                if (ExpressionUtils.isAssignable(this.type, methodType)) {
                    derivedFound = true;
                }
                else {
                    if (!ExpressionUtils.isAssignable(methodType, this.type)) {
                        continue;
                    }
                    baseFound = true;
                }
            }
            return (baseFound || derivedFound) ? this.pick(derivedFound, baseFound) : null;
        }
        
        /**
         * Returns the single candidate that isUnique accepts, treating candidates of the same
         * value type as one. A second accepted candidate of a different type makes the choice
         * ambiguous and gives null. Example: accepted types A, A, B give null, while A, A alone
         * give the first A.
         */
        protected final MethodInfo findUnique(final boolean exactFound) {
            MethodInfo method = null;
            for (final MethodInfo candidate : this.owner.getCandidates()) {
                if ((method == null || !this.sameType(method, candidate)) && this.isUnique(candidate, exactFound)) {
                    if (method != null) {
                        return null;
                    }
                    method = candidate;
                }
            }
            return method;
        }
        
        /**
         * A candidate is accepted when it is itself compatible and isOrdered holds against every
         * other compatible candidate. Incompatible candidates are skipped, and the reference check
         * keeps a candidate from being compared with itself.
         */
        private boolean isUnique(final MethodInfo candidate, final boolean exactFound) {
            if (!this.isCompatible(candidate, exactFound)) {
                return false;
            }
            for (final MethodInfo method : this.owner.getCandidates()) {
                if (candidate != method) {
                    if (!this.isCompatible(method, exactFound)) {
                        continue;
                    }
                    if (!this.isOrdered(candidate, method, exactFound)) {
                        return false;
                    }
                    continue;
                }
            }
            return true;
        }
        
        /**
         * The flag swaps the sides passed to isAssignable. With false the call is
         * isAssignable(typeOf(method), type); with true it is isAssignable(type, typeOf(method)).
         */
        private boolean isCompatible(final MethodInfo method, final boolean reverse) {
            final TypeInfo source = reverse ? this.typeOf(method) : this.type;
            final TypeInfo target = reverse ? this.type : this.typeOf(method);
            return ExpressionUtils.isAssignable(target, source);
        }
        
        /**
         * With reverse false this asks isAssignable(typeOf(right), typeOf(left)); with reverse
         * true the two types swap places.
         */
        private boolean isOrdered(final MethodInfo left, final MethodInfo right, final boolean reverse) {
            return ExpressionUtils.isAssignable(this.typeOf(reverse ? left : right), this.typeOf(reverse ? right : left));
        }
        
        /**
         * Compares value types by identity, the same test findCandidate uses for an exact hit.
         */
        private boolean sameType(final MethodInfo left, final MethodInfo right) {
            return this.typeOf(left).getValueType() == this.typeOf(right).getValueType();
        }
        
        final boolean sameAsMatch(final MethodInfo method) {
            return this.sameType(this.match, method);
        }
        
        protected final ConversionOperatorFilter getOwner() {
            return this.owner;
        }
        
        protected final TypeInfo getType() {
            return this.type;
        }
    }
}
