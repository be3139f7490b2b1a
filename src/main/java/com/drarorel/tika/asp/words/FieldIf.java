package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil;

/**
 * Supports reading and modifying the properties of an IF field.
 *
 * <b>Syntax:</b>
 * <pre>IF expression1 operator expression2 expressionText expressionText</pre>
 *
 * <pre>
 * The IF field displays one of two choices, depending on whether a condition is true or false.
 *
 * Depending on the condition specified and the values of expressions in the field, the field result displays one of the optional expression text choices.
 * Expressions and expression text can contain constants, functions, fields, bookmarks, or a combination of them.
 * </pre>
 *
 * <b>Arguments</b>
 * <ul>
 * <li><b>expression1</b><br/>
 * specifies the first expression to be compared, such as a sequence of characters, a field, or a bookmark.
 * If expression1 contains spaces, you must enclose the expression text in quotation marks.</li>
 *
 * <li><b>operator</b><br/>
 * specifies the operator used to compare expression1 to expression2. Valid values are:<br/>
 * =  - Equal to<br/>
 * &lt;&gt; - Not equal to<br/>
 * &lt; - Less than<br/>
 * &gt; - Greater than<br/>
 * &lt;= - Less than or equal to<br/>
 * &gt;= -  Greater than or equal to</li>
 *
 * <li><b>expression2</b><br/>
 * specifies the second expression to be compared, such as a sequence of characters, a field, or a bookmark.
 * If expression2 contains spaces, you must enclose the expression text in quotation marks.</li>
 *
 * <li><b>expressionText</b><br/>
 * specifies the text to be inserted in the field if the condition is true or false.
 * If the text contains spaces, you must enclose it in quotation marks.
 * If you want the condition to be true or false without displaying text, leave the text blank.</li>
 * </ul>
 */
public class FieldIf extends Field implements MailMergeField
{
    /**
     * Evaluates the condition, then picks the result from it. The cached condition is cleared only
     * after pickResultNode has used it, so the next update evaluates the current field code again.
     */
    @Override
    final FieldCommand createResult() throws Exception
    {
        ensureConditionParsed();
        // A null-value condition means evaluation failed. Its string form is then written as the
        // result text instead of either branch.
        final FieldCommand result = !condition.isNullValue()
                ? new TextFieldCommand(this, pickResultNode())
                : new TextWriteCommand(this, condition.asString());
        this.condition = null;

        return result;
    }

    /**
     * The index depends on the owner's field type, so getOwner() must not be null. Only types 0
     * and 1 are handled; any other type throws IllegalArgumentException.
     */
    @Override
    final int computeIndex(FieldVisitor visitor) throws Exception
    {
        return switch (getOwner().getLevel())
        {
            // The true and false argument visitors get 1, and every other visitor gets 0.
            case 0:
                if (visitor == getTrueNode() || visitor == getFalseNode())
                    yield 1;

                yield 0;

            // The chosen branch gets 0 and the branch not chosen gets 3. Both branches get 3 when
            // the condition is a null value. All other visitors get 1.
            case 1:
                if (visitor == getTrueNode() || visitor == getFalseNode())
                {
                    // The condition may already be cached from an earlier call. It is evaluated at
                    // most once until createResult or accept clears it.
                    ensureConditionParsed();
                    if (!condition.isNullValue() && visitor == pickResultNode())
                        yield 0;
                    else
                        yield 3;
                }

                yield 1;

            default:
                throw new IllegalArgumentException();
        };
    }

    /**
     * Visiting the left expression or the operator argument discards the cached condition before
     * the base visit, because either one can change the outcome.
     */
    @Override
    final void accept(FieldVisitor visitor) throws Exception
    {
        // A fresh comparison is parsed on every call. After a rewrite by matchEmptyComparison or
        // matchNumericComparison, its left and operator nodes are null.
        final ConditionComparison comparison = createComparison();
        if (visitor == comparison.getLeftNode() || visitor == comparison.getOperatorNode())
            this.condition = null;

        super.accept(visitor);
    }

    @Override
    final void createFieldCode() throws Exception
    {
        // The separator must exist before the base class writes the field code.
        ensureSeparator(true);
        super.createFieldCode();
    }

    /**
     * Lazy cache: parses only while no evaluated condition is held.
     */
    private void ensureConditionParsed() throws Exception
    {
        if (condition != null)
            return;

        condition = parseCondition();
    }

    private Value parseCondition() throws Exception { return ComparisonCondition.evaluate(this, createComparison()); }

    private ConditionComparison createComparison() throws Exception { return new ConditionComparison(getFieldCodeInfo()); }

    /**
     * Returns name of mail merge field.
     *
     * @return Name of mail merge field.
     */
    @Override
    @Deprecated
    @ReservedForInternalUse
    public String getMergeFieldName() throws Exception
    {
        final String name = getTrueNode().getProcessedText(true);
        // After normalizeName, a leading '{' and a trailing '}' are trimmed from the true-branch
        // text, so braces around that text do not end up in the name.
        return MessageFormatter.trimEnd(MessageFormatter.trimStart(StyleUtils.unquote(name), '{'), '}');
    }

    /**
     * Returns true if non-merge fields are used by the mail merge
     * and the condition of this field is {@code 0 = 0}.
     *
     * @return True if non-merge fields are used by the mail merge and the condition is {@code 0 = 0}.
     */
    @Override
    @Deprecated
    @ReservedForInternalUse
    public boolean canWorkAsMergeField() throws Exception
    {
        // When the document's mail merge does not use non-merge fields, the answer is always
        // false, whatever the condition.
        if (!getStart().getMainDocument().getMailMerge().getUseNonMergeFields())
            return false;

        final ConditionExpression expression = createComparison();

        // This is an exact string comparison of the parsed values: 0 = 0 qualifies, while 00 = 0
        // or 0 >= 0 do not.
        return "0".equals(expression.getLeftExpression())
                && "=".equals(expression.getComparisonOperator())
                && "0".equals(expression.getRightExpression());
    }

    /**
     * Returns false thus indicating that field result is always non empty.
     *
     * @return False thus indicating that field result is always non empty.
     */
    @Override
    @Deprecated
    @ReservedForInternalUse
    public boolean isMergeValueRequired() { return false; }

    /**
     * Deferred everywhere except inside a table.
     */
    @Override
    final boolean isDeferred() { return !isInsideTable(); }

    /**
     * Requires the condition to be parsed and not a null value; a false value picks the false
     * argument.
     */
    private ArgumentEntry pickResultNode() throws Exception {
        return condition.asBoolean()
                ? getTrueNode()
                : getFalseNode();
    }

    /**
     * Each call parses the field code into a new ConditionComparison, so the returned entries
     * reflect the current arguments.
     */
    private ArgumentEntry getTrueNode() throws Exception { return createComparison().getTrueNode(); }

    private ArgumentEntry getFalseNode() throws Exception { return createComparison().getFalseNode(); }

    /**
     * Returns an expression that results in a single value, which can be a string, such as "Plum" or "Birthdate".
     *
     * @return An expression that results in a single value, which can be a string, such as "Plum" or "Birthdate".
     */
    public String getLeftExpression() throws Exception { return getFieldCodeInfo().readValue(0, false, false); }

    /**
     * Sets the value to an expression that results in a single value, which can be a string, such as "Plum" or "Birthdate".
     *
     * @param value The expression that results in a single value, which can be a string, such as "Plum" or "Birthdate".
     */
    public void setLeftExpression(String value) throws Exception { getFieldCodeInfo().setArgumentAt(0, value); }

    /**
     * Returns the operator used to compare the first expression to the second expression: <b>=</b> (equal to) ,<b>
     * &lt;</b> (less than) ,<b>&gt;</b> (greater than) ,<b>&lt;=, => &lt;></b> or <b>&lt;> (not equal to)</b>(do not quote the operator).
     *
     * @return The value that represents the operator used to compare the first expression to the second expression.
     */
    public String getComparisonOperator() throws Exception { return getFieldCodeInfo().resolveName(1); }

    /**
     * The value that represents the operator used to compare the first expression to the second expression. Valid values are: <b>=</b> (equal to) ,<b>&lt;</b> (less than) ,<b>&gt;</b> (greater than) ,<b>&lt;=, => &lt;></b> or <b>&lt;> (not equal to)</b>(do not quote the operator).
     *
     * @param value The value that represents the operator used to compare the first expression to the second expression.
     */
    public void setComparisonOperator(String value) throws Exception { getFieldCodeInfo().setArgumentAt(1, value); }

    /**
     * Returns an expression that results in a single value.
     *
     * @return An expression that results in a single value.
     */
    public String getRightExpression() throws Exception { return getFieldCodeInfo().readValue(2, false, false); }

    /**
     * Sets the value to an expression that results in a single value.
     *
     * @param value The expression that results in a single value.
     */
    public void setRightExpression(String value) throws Exception { getFieldCodeInfo().setArgumentAt(2, value); }

    /**
     * Returns the text to be inserted or performed if the condition is true.
     *
     * @return The text to be inserted or performed if the condition is true.
     */
    public String getTrueText() throws Exception { return getFieldCodeInfo().resolveName(3); }

    /**
     * Sets the value to the text to be inserted or performed if the condition is true.
     *
     * @param value The text to be inserted or performed if the condition is true.
     */
    public void setTrueText(String value) throws Exception { getFieldCodeInfo().setArgumentAt(3, value); }

    /**
     * The text to be inserted or performed if the condition is false.
     *
     * @return The text to be inserted or performed if the condition is false.
     */
    public String getFalseText() throws Exception { return getFieldCodeInfo().resolveName(4); }

    /**
     * Sets the value to the text to be inserted or performed if the condition is false.
     *
     * @param value The text to be inserted or performed if the condition is false.
     */
    public void setFalseText(String value) throws Exception { getFieldCodeInfo().setArgumentAt(4, value); }

    /**
     * Checks the condition of this field against its expressions.
     *
     * @return Result of comparison.
     */
    public int evaluateCondition() throws Exception
    {
        // Always evaluates afresh and neither reads nor updates the cached condition.
        final Value result = parseCondition();
        return result.isNullValue()
            ? FieldIfComparisonResult.ERROR
            : result.asBoolean()
                ? FieldIfComparisonResult.TRUE
                : FieldIfComparisonResult.FALSE;
    }

   /**
    * Reads the IF arguments and exposes them as one comparison. Short forms whose second argument
    * is not an operator are rewritten into an "" = "" comparison.
    */
   static final class ConditionComparison implements ConditionExpression
    {
        ConditionComparison(FieldCodeInfo fieldCodeInfo)
        {
            // Arguments 0, 2, 3 and 4 are kept as entries, and arguments 0, 1 and 2 as values.
            // Argument 1 supplies only the operator text.
            final ComparisonValues intial = new ComparisonValues(
                    fieldCodeInfo.getArgumentAt(0),
                    fieldCodeInfo.readValue(0, false, false),
                    fieldCodeInfo.readValue(1, false, false),
                    fieldCodeInfo.getArgumentAt(2),
                    fieldCodeInfo.readValue(2, false, false),
                    fieldCodeInfo.getArgumentAt(3),
                    fieldCodeInfo.getArgumentAt(4));


            // The net effect of these two assignments: use matchEmptyComparison's values if it
            // applies, else matchNumericComparison's, else the values read above. For example, IF
            // = Yes and IF abc Yes both become "" = "" with Yes as both branches. IF 5 Yes stays
            // as read, because 5 is a plain number.
            this.comparison = matchEmptyComparison(fieldCodeInfo, intial) != null ? matchEmptyComparison(fieldCodeInfo, intial) : matchNumericComparison(fieldCodeInfo, intial);
            this.comparison = this.comparison != null ? matchEmptyComparison(fieldCodeInfo, intial) != null ? matchEmptyComparison(fieldCodeInfo, intial) : matchNumericComparison(fieldCodeInfo, intial) : intial;
        }

        final ArgumentEntry getLeftNode() { return comparison.getLeftNode(); }

        @Override
        public final String getLeftExpression() { return comparison.getLeftExpression(); }

        @Override
        public final String getComparisonOperator() { return comparison.getComparisonOperator(); }

        final ArgumentEntry getOperatorNode() { return comparison.getOperatorNode(); }

        @Override
        public final String getRightExpression() { return comparison.getRightExpression(); }

        final ArgumentEntry getTrueNode() { return comparison.getTrueNode(); }

        final ArgumentEntry getFalseNode() { return comparison.getFalseNode(); }

        /**
         * Handles field codes with at least two arguments where the operator position holds no valid operator
         * but the first argument is itself an operator: the condition becomes the empty comparison "" = ""
         * and the second argument is used as both the true and the false result.
         */
        private static ComparisonValues matchEmptyComparison(FieldCodeInfo fieldInfo, ComparisonValues comparison)
        {
            // With fewer than two arguments, the comparison is left as read.
            if (fieldInfo.getArguments().size() < 2)
                return null;

            if (ComparisonCondition.isValidOperator(comparison.getComparisonOperator()))
                return null;

            if (!ComparisonCondition.isValidOperator(comparison.getLeftExpression()))
                return null;

            // The left and operator nodes are null here. The true and false branches share
            // argument 1, so the result is that argument however the comparison turns out.
            return new ComparisonValues(null, "", "=",null, "", fieldInfo.getArgumentAt(1), fieldInfo.getArgumentAt(1));
        }

        /**
         * Handles field codes with at least two arguments where the operator position holds no valid operator
         * and the first argument is not a plain number: the condition becomes the empty comparison "" = ""
         * and the second argument is used as both the true and the false result.
         */
        private static ComparisonValues matchNumericComparison(FieldCodeInfo fieldInfo, ComparisonValues comparison)
        {
            if (fieldInfo.getArguments().size() < 2)
                return null;

            if (ComparisonCondition.isValidOperator(comparison.getComparisonOperator()))
                return null;

            if (NUMERIC_PATTERN.isMatch(comparison.getLeftExpression()))
                return null;

            return new ComparisonValues(null, "", "=",null, "", fieldInfo.getArgumentAt(1), fieldInfo.getArgumentAt(1));
        }

        /**
         * The anchors require the whole value to be ASCII digits, so values such as -1 or 1.5
         * count as non-numeric.
         */
        private static RegexPattern NUMERIC_PATTERN = new RegexPattern("^[0-9]+$", 0);

        private ConditionComparison.ComparisonValues comparison;

        /**
         * Plain holder filled only in its constructor. The left and operator nodes are null for
         * rewritten comparisons.
         */
        static final class ComparisonValues
        {
            ComparisonValues(ArgumentEntry leftNode,
                                    String leftExpression,
                                    String comparisonOperator,
                                    ArgumentEntry operatorNode,
                                    String rightExpression,
                                    ArgumentEntry trueNode,
                                    ArgumentEntry falseNode)
            {
                this.leftExpression = leftExpression;
                this.comparisonOperator = comparisonOperator;
                this.rightExpression = rightExpression;
                this.trueNode = trueNode;
                this.falseNode = falseNode;
                this.leftNode = leftNode;
                this.operatorNode = operatorNode;
            }

            final ArgumentEntry getLeftNode() { return leftNode; }

            final String getLeftExpression() { return leftExpression; }

            final String getComparisonOperator() { return comparisonOperator; }

            final ArgumentEntry getOperatorNode() { return operatorNode; }

            final String getRightExpression() { return rightExpression; }

            final ArgumentEntry getTrueNode() { return trueNode; }

            final ArgumentEntry getFalseNode() { return falseNode; }

            private ArgumentEntry leftNode;
            private String leftExpression;
            private String comparisonOperator;
            private ArgumentEntry operatorNode;
            private String rightExpression;
            private ArgumentEntry trueNode;
            private ArgumentEntry falseNode;
        }
    }

    /**
     * Cached evaluation result; null means it has not been evaluated yet or has been cleared.
     */
    private Value condition;
}
