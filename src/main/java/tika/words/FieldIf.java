package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.RegexPattern;

/**
 * Represents the IF field.
 */
public class FieldIf extends Field implements ConditionField {

    /**
     * Gets the first argument of the IF field.
     *
     * @throws Exception
     * @return A string which is the result of the first argument of the IF field.
     */
    public String getLeftExpression() throws Exception {
        return getCodeInfo().getArgumentValue(0, false, false);
    }

    /**
     * Sets the first argument of the IF field.
     *
     * @throws Exception
     * @param value A string which is the result of the first argument of the IF field.
     */
    public void setLeftExpression(String value) throws Exception {
        getCodeInfo().setArgument(0, value);
    }

    /**
     * Gets the comparison operator of the IF field.
     *
     * @throws Exception
     * @return A string which is the result of the comparison operator of the IF field.
     */
    public String getComparisonOperator() throws Exception {
        return getCodeInfo().lookupName(1);
    }

    /**
     * Sets the comparison operator of the IF field.
     *
     * @throws Exception
     * @param value A string which represents the comparison operator of the IF field.
     */
    public void setComparisonOperator(String value) throws Exception {
        getCodeInfo().setArgument(1, value);
    }

    /**
     * Gets the third argument of the IF field.
     *
     * @throws Exception
     * @return A string which is the result of the third argument of the IF field.
     */
    public String getRightExpression() throws Exception {
        return getCodeInfo().getArgumentValue(2, false, false);
    }

    /**
     * Sets the third argument of the IF field.
     *
     * @throws Exception
     * @param value A string which is the result of the third argument of the IF field.
     */
    public void setRightExpression(String value) throws Exception {
        getCodeInfo().setArgument(2, value);
    }

    /**
     * Gets the fourth argument of the IF field.
     *
     * @throws Exception
     * @return A string which is the result of the fourth argument of the IF field.
     */
    public String getTrueText() throws Exception {
        return getCodeInfo().lookupName(3);
    }

    /**
     * Sets the fourth argument of the IF field.
     *
     * @throws Exception
     * @param value A string which is the result of the fourth argument of the IF field.
     */
    public void setTrueText(String value) throws Exception {
        getCodeInfo().setArgument(3, value);
    }

    /**
     * Gets the fifth argument of the IF field.
     *
     * @throws Exception
     * @return A string which is the result of the fifth argument of the IF field.
     */
    public String getFalseText() throws Exception {
        return getCodeInfo().lookupName(4);
    }

    /**
     * Sets the fifth argument of the IF field.
     *
     * @throws Exception
     * @param value A string which is the result of the fifth argument of the IF field.
     */
    public void setFalseText(String value) throws Exception {
        getCodeInfo().setArgument(4, value);
    }

    /**
     * Evaluates the condition of the field.
     *
     * @throws Exception
     */
    public int evaluateCondition() throws Exception
    {
        // Calls loadEvaluation directly, so this never reads or fills the cached evaluation. Every
        // call evaluates the current arguments again.
        ResultValue result = loadEvaluation();
        if (result.isError()) {
            return FieldIfComparisonResult.ERROR;
        } else if (result.asBoolean() == true) {
            return FieldIfComparisonResult.TRUE;
        } else {
            return FieldIfComparisonResult.FALSE;
        }
    }

    /**
     * Builds the display result of the field.
     *
     * @throws Exception
     */
    @Override
    final FieldResult buildResult() throws Exception {
        // ensureEvaluated must come first: pickBranch reads evaluation and would fail on null. An
        // error result is shown as the evaluation's own text, not as either branch.
        ensureEvaluated();
        FieldResult result;
        if (evaluation.isError()) {
            result = new TextField(this, evaluation.asString());
        } else {
            result = new StaticFieldResult(this, pickBranch());
        }
        // Clearing the cache makes the next build evaluate again, so argument edits made between
        // builds are picked up.
        evaluation = null;
        return result;
    }

    /**
     * Tells how the given argument is handled in the current update mode.
     *
     * @throws Exception
     * @return 0, 1 or 3 depending on the mode, the argument and the condition.
     */
    @Override
    final int checkCondition(FieldVisitor visitor) throws Exception {
        // Mode 0: both branches get 1, everything else 0. Mode 1: the picked branch of a non-error
        // condition gets 0, the other branch or any branch under an error gets 3, non-branches get
        // 1. Any other mode throws.
        switch (getUpdateContext().getMode()) {
            case 0:
                // Branches are compared by reference against a freshly built ComparisonHolder.
                return (visitor == trueBranch() || visitor == falseBranch()) ? 1 : 0;
            case 1:
                if (visitor == trueBranch() || visitor == falseBranch()) {
                    // Only the branch picked by a valid condition gets 0.
                    ensureEvaluated();
                    // The isError check short-circuits, so pickBranch is never reached with an
                    // error evaluation.
                    return !evaluation.isError() && visitor == pickBranch() ? 0 : 3;
                } else {
                    return 1;
                }
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * @throws Exception
     */
    @Override
    final void detach(FieldVisitor visitor) throws Exception {
        // In a rewritten comparison the left and right branches are null, so a non-null visitor
        // never clears the cache here.
        ComparisonHolder comparison = newComparisonHolder();

        // The cached evaluation is dropped when one of the compared arguments is visited.
        if (visitor == comparison.leftBranch() || visitor == comparison.rightBranch()) {
            evaluation = null;
        }
        super.detach(visitor);
    }

    /**
     * @throws Exception
     * @see Field#reset
     */
    @Override
    final void reset() throws Exception {
        // The field is flagged for update before the base reset runs.
        setNeedsUpdate(true);
        super.reset();
    }

    /**
     * Ensures the condition is evaluated.
     *
     * @throws Exception
     */
    private void ensureEvaluated() throws Exception {
        // The cached value is reused until buildResult or detach sets it back to null.
        if (evaluation != null)
            return;
        evaluation = loadEvaluation();
    }

    /**
     * Evaluates the condition of the field.
     *
     * @throws Exception
     * @return The evaluation of the field, based on the condition.
     */
    private ResultValue loadEvaluation() throws Exception {
        // A new holder is built on each call, so the current field code is always the one
        // evaluated.
        return IfFieldEvaluator.evaluate(this, newComparisonHolder());
    }

    /**
     * Gets a new comparison holder.
     */
    private ComparisonHolder newComparisonHolder() throws Exception {
        return new ComparisonHolder(getCodeInfo());
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public String getMergeFieldName() throws Exception {
        // Takes the true branch's formatted text, normalizes it, then strips leading '{' and
        // trailing '}' characters.
        FieldResult2 first = trueBranch();
        String fieldCode = first.getFormattedText(true);
        fieldCode = StyleUtils.normalize(fieldCode);

        String name = MessageFormatter.trimStart(fieldCode, '{');
        return MessageFormatter.trimEnd(name, '}');
    }

    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean canWorkAsMergeField() throws Exception {
        // Only applies when the mail merge option to use non-merge fields is on.
        if (!getStart().getOwnerDocument().getMailMerge().getUseNonMergeFields())
            return false;

        ConditionExpression comparison = newComparisonHolder();
        // This is a plain string match on the literal condition 0 = 0, so "00" or a rewritten
        // comparison (left "") yields false.
        return "0".equals(comparison.getLeftExpression()) && 
                "=".equals(comparison.getComparisonOperator()) && 
                "0".equals(comparison.getRightExpression());
    }

    /**
     * @deprecated
     * Gets a boolean value indicating whether the field is dependent on a merge value.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public boolean isMergeValueRequired() {
        return false;
    }

    /**
     * Returns true unless the field result is fixed.
     */
    @Override
    final boolean isPending() {
        // The field stays pending until its result is fixed.
        return hasFixedResult() == false;
    }

    /**
     * Picks the branch based on the result of the comparison evaluation.
     *
     * @throws Exception
     * @return The field result.
     */
    private FieldResult2 pickBranch() throws Exception {
        // Precondition: evaluation is non-null and not an error. Both callers ensure this first.
        return evaluation.asBoolean() ? trueBranch() : falseBranch();
    }

    /**
     * Returns the result of the 'true' branch.
     */
    private FieldResult2 trueBranch() throws Exception {
        // Built anew each call, so the result reflects the current arguments.
        ComparisonHolder comparison = newComparisonHolder();
        return comparison.trueBranch();
    }

    /**
     * Returns the result of the 'false' branch.
     */
    private FieldResult2 falseBranch() throws Exception {
        ComparisonHolder comparison = newComparisonHolder();
        return comparison.falseBranch();
    }

    /**
     * Chooses one of two layouts for the field code: the standard five-argument form, or a
     * rewritten form used when argument 1 is not a supported operator.
     */
    static final class ComparisonHolder implements ConditionExpression {

        ComparisonHolder(FieldCodeInfo code) {
            // Standard layout: argument 0 left, 1 operator, 2 right, 3 true text, 4 false text.
            ComparisonData defaultComparison = new ComparisonData(code.getArgument(0), 
                    code.getArgumentValue(0, false, false), 
                    code.getArgumentValue(1, false, false),
                    code.getArgument(2), 
                    code.getArgumentValue(2, false, false), 
                    code.getArgument(3), 
                    code.getArgument(4));

            // The rewrite is tried twice: first when argument 0 is itself a supported operator,
            // then when it is not digits only. The default stays only with fewer than 2 arguments,
            // a valid operator, or an all-digit argument 0 that is not an operator. Example: IF 5
            // "x" keeps the default, while IF Yes "x" is rewritten.
            comparison = buildComparison(code, defaultComparison);
            if (comparison != null)
                return;

            comparison = buildFallback(code, defaultComparison);
            if (comparison != null)
                return;

            comparison = defaultComparison;
        }

        /**
         * Returns the argument of the left expression.
         */
        final FieldResult2 leftBranch() {
            return comparison.leftBranch();
        }

        /**
         * Gets the left expression of the condition.
         */
        @Override
        public final String getLeftExpression() {
            return comparison.getLeftExpression();
        }

        /**
         * Gets the comparison operator.
         */
        @Override
        public final String getComparisonOperator() {
            return comparison.getComparisonOperator();
        }

        /**
         * Returns the argument of the right expression.
         */
        final FieldResult2 rightBranch() {
            return comparison.rightBranch();
        }

        /**
         * Gets the right expression of the condition.
         */
        @Override
        public final String getRightExpression() {
            return comparison.getRightExpression();
        }

        /**
         * Returns the result of the 'true' branch.
         */
        final FieldResult2 trueBranch() {
            return comparison.trueBranch();
        }

        /**
         * Returns the result of the 'false' branch.
         */
        final FieldResult2 falseBranch() {
            return comparison.falseBranch();
        }

        /**
         * A null return means "not applicable", and the constructor moves on to the next choice.
         */
        private static ComparisonData buildComparison(FieldCodeInfo code, ComparisonData data) {
            if (code.getArguments().size() < 2)
                return null;

            // If the comparison operator is correctly specified, then there is nothing to do.
            if (IfFieldEvaluator.isSupportedOperator(data.getComparisonOperator()))
                return null;

            // If we are here, then we know that we don't have a valid operator, and 
            // we need to determine whether the left expression is an operator.
            if (IfFieldEvaluator.isSupportedOperator(data.getLeftExpression()) == false)
                return null;

            // Both branches are argument 1, so any non-error outcome shows argument 1. No left or
            // right branch exists to visit.
            return new ComparisonData(null, "", "=", null,
                    "", code.getArgument(1), code.getArgument(1));
        }

        /**
         * Returns the same rewritten form as buildComparison, under a looser test on argument 0.
         */
        private static ComparisonData buildFallback(FieldCodeInfo code, ComparisonData data) {
            if (code.getArguments().size() < 2)
                return null;

            // If the comparison operator is correctly specified, then there is nothing to do.
            if (IfFieldEvaluator.isSupportedOperator(data.getComparisonOperator()))
                return null;

            // A left expression made of digits only is left as it is.
            if (numberPattern.isMatch(data.getLeftExpression()))
                return null;

            // Same shape as in buildComparison: argument 1 becomes both branches.
            return new ComparisonData(null, "", "=", null,
                    "", code.getArgument(1), code.getArgument(1));
        }

        private ComparisonData comparison;

        /**
         * Only unsigned digit runs match: "42" matches, "-1", "1.5" and "" do not.
         */
        private static RegexPattern numberPattern = new RegexPattern("^[0-9]+$", 0);

        /**
         * All fields are set only in the constructor. In the rewritten form the left and right
         * branches are null.
         */
        static final class ComparisonData {
            /**
             * Parameter order differs from field order: left branch, left text, operator, right
             * branch, right text, true, false.
             */
            ComparisonData(FieldResult2 leftBranch, String leftExpression, String operator, FieldResult2 rightBranch, String rightExpression, FieldResult2 trueBranch, FieldResult2 falseBranch) {
                this.leftExpression = leftExpression;
                comparisonOperator= operator;
                this.rightExpression= rightExpression;
                this.trueBranch = trueBranch;
                this.falseBranch = falseBranch;
                this.leftBranch = leftBranch;
                this.rightBranch = rightBranch;
            }

            /**
             * Returns the argument of the left expression.
             */
            final FieldResult2 leftBranch() {
                return leftBranch;
            }

            /**
             * Gets the left expression of the condition.
             */
            final String getLeftExpression() {
                return leftExpression;
            }

            /**
             * Gets the comparison operator.
             */
            final String getComparisonOperator() {
                return comparisonOperator;
            }

            /**
             * Returns the argument of the right expression.
             */
            final FieldResult2 rightBranch() {
                return rightBranch;
            }

            /**
             * Gets the right expression of the condition.
             */
            final String getRightExpression() {
                return rightExpression;
            }

            /**
             * Gets the branch when the condition is true.
             */
            final FieldResult2 trueBranch() {
                return trueBranch;
            }

            /**
             * Gets the branch when the condition is false.
             */
            final FieldResult2 falseBranch() {
                return falseBranch;
            }

            private FieldResult2 leftBranch;
            private String leftExpression;
            private String comparisonOperator;
            private FieldResult2 rightBranch;
            private String rightExpression;
            private FieldResult2 trueBranch;
            private FieldResult2 falseBranch;
        }
    }

    /**
     * Cached condition result. Null means not evaluated yet.
     */
    private ResultValue evaluation;
}
