/*
 * Evaluates the test of a conditional field, such as left = right, to a BooleanValue or an
 * ErrorValue. A comparison evaluator set on the main document's field options is tried first. If
 * none is set or it returns null, the built-in path classifies each operand as literal or
 * reference and resolves references through bookmarks or field value lookups. It then compares
 * either as strings, with '*' and '?' wildcards for = and <>, or as numbers, picking the test by
 * the operator's position in a fixed table of six.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;

final class ComparisonCondition
{

    private ComparisonCondition(Field field, ConditionExpression expression)
    {
        condition = expression;
        fieldRef = new FieldFormulaContext(field);
    }

    static Value evaluate(Field field, ConditionExpression expression)
        throws Exception
    {
        ComparisonCondition comparison = new ComparisonCondition(field, expression);
        Field targetField = field;
        IComparisonExpressionEvaluator comparisonExpressionEvaluator;
        ComparisonEvaluationResult result;
        // The custom evaluator's result wins whenever it is not null: a null or empty error
        // message yields its boolean result, and any other message becomes an ErrorValue.
        if ((comparisonExpressionEvaluator = field.getStart().getMainDocument().getFieldOptions().getComparisonExpressionEvaluator()) != null && 
            (result = comparisonExpressionEvaluator.evaluate(targetField, new ComparisonExpression(expression.getLeftExpression(), expression.getComparisonOperator(),
                                                               expression.getRightExpression()))) != null)
            if (com.drarorel.tika.asp.words.internal.MessageFormatter.isNullOrEmpty(result.getErrorMessage()))
                return new BooleanValue(result.getResult());
            else
                return new ErrorValue(result.getErrorMessage());
        return comparison.evaluateCondition(expression);
    }

    private Value evaluateCondition(ConditionExpression expression)
        throws Exception
    {
        // Checks run in this order: a missing left side is an error, and a missing operator makes
        // the whole test true even without a right side. Only after that are an unknown operator
        // and a missing right side reported as errors.
        if (expression.getLeftExpression() == null)
            return new ErrorValue("Error! Missing test condition.");
        if (expression.getComparisonOperator() == null)
            return new BooleanValue(true);
        if (!isValidOperator(condition.getComparisonOperator()))
            return new ErrorValue("Error! Unknown op code for conditional.");
        if (expression.getRightExpression() == null)
            return new ErrorValue("Error! Missing second part of test condition.");
        int leftIsLiteral;
        // An operand counts as literal when it is numeric or passes StringUtil2.isLiteral;
        // anything else is treated as a name to look up.
        if (IntParser.isNumeric(expression.getLeftExpression()) || com.drarorel.tika.asp.words.internal.StringUtil2.isLiteral(expression.getLeftExpression()))
            leftIsLiteral = 1;
        else
            leftIsLiteral = 0;
        int rightIsLiteral;
        if (IntParser.isNumeric(expression.getRightExpression()) || com.drarorel.tika.asp.words.internal.StringUtil2.isLiteral(expression.getRightExpression()))
            rightIsLiteral = 1;
        else
            rightIsLiteral = 0;
        Value left;
        Value right;
        // Two literals are both wrapped as strings, so even a numeric pair such as 5 and 10 takes
        // the string comparison at the end rather than the numeric one.
        if (leftIsLiteral != 0 && rightIsLiteral != 0)
        {
            left = new StringResult(expression.getLeftExpression());
            right = new StringResult(expression.getRightExpression());
        } else
        if (leftIsLiteral != 0)
        {
            left = new StringResult(expression.getLeftExpression());
            // findBookmarkOperand returns null for an unknown bookmark; resolveOperand below then
            // replaces that null with the raw right text.
            right = findBookmarkOperand(expression.getRightExpression());
        } else
        if (rightIsLiteral != 0)
        {
            // If the left name is a bookmark, its text is compared with the literal as strings;
            // otherwise the left side is looked up as a field value and the right literal as a
            // number.
            if ((left = findBookmarkOperand(expression.getLeftExpression())) != null)
                right = new StringResult(expression.getRightExpression());
            else
            {
                left = FieldValueLookup.lookupValue(fieldRef, StyleUtils.unquote(expression.getLeftExpression()));
                right = FieldValueLookup.lookupNumericValue(fieldRef, StyleUtils.unquote(expression.getRightExpression()));
            }
        } else
        {
            left = FieldValueLookup.lookupValueOrNull(fieldRef, StyleUtils.unquote(expression.getLeftExpression()));
            right = FieldValueLookup.lookupValueOrNull(fieldRef, StyleUtils.unquote(expression.getRightExpression()));
        }
        // An operand that is missing, holds a null value or is a BooleanValue is replaced by its
        // own unresolved text, so an unknown name compares as its spelling.
        left = resolveOperand(left, expression.getLeftExpression());
        right = resolveOperand(right, expression.getRightExpression());
        // A string on either side forces string matching; only when neither operand is a
        // StringResult are both compared as doubles.
        if (left instanceof StringResult || right instanceof StringResult)
            return new BooleanValue(matchesPattern(left.asString(), right.asString()));
        else
            return new BooleanValue(compareNumbers(left.asDouble(), right.asDouble()));
    }

    private static Value resolveOperand(Value value, String text)
    {
        if (value == null || value.isNullValue() || value instanceof BooleanValue)
            value = new StringResult(text);
        return value;
    }

    private Value findBookmarkOperand(String name)
        throws Exception
    {
        Bookmark bookmark;
        if ((bookmark = FieldTypes.findBookmark(fieldRef.getField(), name)) != null)
            return new StringResult(bookmark.readText(true));
        else
            return null;
    }

    private boolean matchesPattern(String left, String right)
        throws Exception
    {
        String leftText = StyleUtils.unquote(left);
        String pattern = StyleUtils.unquote(right);
        boolean equalityOperator;
        if (isEqualsOperator() || isNotEqualsOperator())
            equalityOperator = true;
        else
            equalityOperator = false;
        boolean hasWildcards;
        if (pattern.indexOf('?') != -1 || pattern.indexOf('*') != -1)
            hasWildcards = true;
        else
            hasWildcards = false;
        // Wildcards apply only to = and <>; for example, with = the pattern a?c matches abc and
        // gives true, while with <> the same match gives false.
        if (equalityOperator && hasWildcards)
        {
            com.drarorel.tika.asp.words.internal.RegexPattern regex;
            if ((regex = new com.drarorel.tika.asp.words.internal.RegexPattern(buildRegex(pattern, leftText))).isMatch(leftText) == isEqualsOperator())
                return true;
            else
                return false;
        } else
        {
            // The string comparison result is tested against zero with the field's operator, so >
            // is true when the compare result is positive.
            return compareNumbers(com.drarorel.tika.asp.words.internal.MessageFormatter.compare(leftText, pattern), 0.0D);
        }
    }

    // Translates a wildcard pattern ('*' and '?') into an anchored regular expression.
    private static String buildRegex(String pattern, String text)
    {
        // The regex is anchored with \A and \z so the whole left text must match. Before it is
        // built, the pattern is adjusted against the text when its first '*' is neither the first
        // nor the last character.
        StringBuilder stringbuilder = new StringBuilder("\\A");
        String adjusted = pattern;
        boolean done = false;
        boolean firstStar = true;
        int length = pattern.length();
        int asterPos;
        if ((asterPos = adjusted.indexOf('*')) > 0 && asterPos < length - 1)
        {
            // The branches are tried in order. If the text length equals the star position, '*' is
            // replaced with '?'. A star just before the last character, or at the text's last
            // index, leads to removeFrom. Otherwise characters after the star are removed with a
            // computed count.
            if (text.length() == asterPos)
                adjusted = com.drarorel.tika.asp.words.internal.MessageFormatter.replace(adjusted, '*', '?');
            else
            if (asterPos == length - 2)
                adjusted = com.drarorel.tika.asp.words.internal.MessageFormatter.removeFrom(adjusted, length - 1);
            else
            if (asterPos == text.length() - 1)
                adjusted = com.drarorel.tika.asp.words.internal.MessageFormatter.removeFrom(adjusted, asterPos + 1);
            else
            if (asterPos > 1)
            {
                int count;
                // For example, pattern abc*de and text abcxxxxde give asterPos 3 and count 5 - 3 =
                // 2, which is not above asterPos, so remove starts at index 4 with count 2.
                if ((count = (adjusted.length() - 1) - asterPos) > asterPos)
                    count = asterPos;
                adjusted = com.drarorel.tika.asp.words.internal.MessageFormatter.remove(adjusted, asterPos + 1, count);
            } else
            {
                // For example, pattern a*bcd and text axyzbcd give asterPos 1, textTail 5 and
                // patternTail 3, so count is -2 and is raised to 1.
                int textTail = text.length() - asterPos - 1;
                int patternTail = adjusted.length() - asterPos - 1;
                int count;
                if ((count = patternTail - textTail) <= 0)
                    count = 1;
                adjusted = com.drarorel.tika.asp.words.internal.MessageFormatter.remove(adjusted, asterPos + 1, count);
            }
        }

        for (int j = 0; j < adjusted.length(); j++)
        {
            char c = adjusted.charAt(j);
            switch (c)
            {
            case 42: // '*'
                // Only the first '*' becomes .*; any later '*' is escaped like an ordinary
                // character.
                if (firstStar)
                {
                    com.drarorel.tika.asp.words.internal.NodeUtils.append(stringbuilder, ".*");
                    firstStar = false;
                } else
                {
                    com.drarorel.tika.asp.words.internal.NodeUtils.append(stringbuilder, "\\u");
                    com.drarorel.tika.asp.words.internal.NodeUtils.append(stringbuilder, com.drarorel.tika.asp.words.internal.IntParser.toHex(c));
                }
                done = j == length - 1;
                break;

            case 63: // '?'
                stringbuilder.append('.');
                break;

            default:
                com.drarorel.tika.asp.words.internal.NodeUtils.append(stringbuilder, "\\u");
                com.drarorel.tika.asp.words.internal.NodeUtils.append(stringbuilder, com.drarorel.tika.asp.words.internal.IntParser.toHex(c));
                break;
            }
            if (done)
                break;
        }

        com.drarorel.tika.asp.words.internal.NodeUtils.append(stringbuilder, "\\z");
        return stringbuilder.toString();
    }

    private boolean compareNumbers(double left, double right)
        throws Exception
    {
        // The operator's position in the operators table picks the test: 0 =, 1 <>, 2 >, 3 <, 4
        // >=, 5 <=; any other position throws IllegalArgumentException.
        switch (operators.indexOf(condition.getComparisonOperator()))
        {
        case 0: // '\0'
            if (left == right)
                return true;
            else
                return false;

        case 1: // '\001'
            if (left != right)
                return true;
            else
                return false;

        case 2: // '\002'
            if (left > right)
                return true;
            else
                return false;

        case 3: // '\003'
            if (left < right)
                return true;
            else
                return false;

        case 4: // '\004'
            if (left >= right)
                return true;
            else
                return false;

        case 5: // '\005'
            if (left <= right)
                return true;
            else
                return false;
        }
        throw new IllegalArgumentException();
    }

    static boolean isValidOperator(String operator)
    {
        switch (operators.indexOf(operator))
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
            return true;
        }
        return false;
    }

    private boolean isEqualsOperator()
        throws Exception
    {
        return "=".equals(condition.getComparisonOperator());
    }

    private boolean isNotEqualsOperator()
        throws Exception
    {
        return "<>".equals(condition.getComparisonOperator());
    }

    private ConditionExpression condition;
    private FieldFormulaContext fieldRef;
    /**
     * compareNumbers and isValidOperator switch on each operator's position in this table, so
     * reordering it changes which test runs.
     */
    private static final com.drarorel.tika.asp.words.internal.KeywordTable operators = new com.drarorel.tika.asp.words.internal.KeywordTable(new String[] {
        "=", "<>", ">", "<", ">=", "<="
    });

}
