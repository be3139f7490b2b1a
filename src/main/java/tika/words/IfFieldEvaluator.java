/*
 * Evaluates the condition of an IF field to a boolean or error result. A custom comparison
 * evaluator set in the main document's field options gets the first chance; only when it is absent
 * or returns null does the built-in evaluator run. The built-in path checks that the condition is
 * complete, classifies each operand as text or not, and resolves operands as literal text,
 * bookmark text or evaluated expressions. It then compares them as strings, with wildcard matching
 * for "=" and "<>", or as doubles. Both comparisons dispatch on the operator's position in the
 * shared operator table.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.RegexPattern;
import tika.words.internal.StringUtil;

final class IfFieldEvaluator
{
	/**
	 * Creates a new instance of this class, using specified parameters.
	 */
    private IfFieldEvaluator(Field field, ConditionExpression condition)
	{
            this.condition = condition;
            fieldContext = new FieldHandle(field);
	}

	/**
	 * Evaluates condition.
	 */
	static ResultValue evaluate(Field field, ConditionExpression condition) throws Exception
	{
	    IfFieldEvaluator evaluator = new IfFieldEvaluator(field, condition);

		Field fieldCopy = field;

		IComparisonExpressionEvaluator customEvaluator;
		// A non-null custom result with an empty error message becomes a BooleanValue; otherwise
		// its message becomes an ErrorToken.
		if ((customEvaluator = field.getStart().getMainDocument().getFieldOptions().getComparisonExpressionEvaluator()) != null)
		{
			ComparisonExpression expression = new ComparisonExpression(condition.getLeftExpression(), condition.getComparisonOperator(), condition.getRightExpression());

			ComparisonEvaluationResult result;
				
			if ((result = customEvaluator.evaluate(field, expression)) != null)
			{
			    if (MessageFormatter.isNullOrEmpty(result.getErrorMessage()))
			    	return new BooleanValue(result.getResult());
			    else
	    			return new ErrorToken(result.getErrorMessage());
			}
		}

		return evaluator.evaluateCondition(condition); // built-in evaluator
    }

	private ResultValue evaluateCondition(ConditionExpression condition) throws Exception

    {
		// The checks run in this order, so a condition with a left operand but no operator is
		// simply true, even with no right operand.
		if (condition.getLeftExpression() == null)
			return new ErrorToken("Error! Missing test condition.");

		if (condition.getComparisonOperator() == null)
			return new BooleanValue(true);

		if (!isSupportedOperator(this.condition.getComparisonOperator()))
			return new ErrorToken("Error! Unknown op code for conditional.");

		if (condition.getRightExpression() == null)
			return new ErrorToken("Error! Missing second part of test condition.");

		// Check which of the operands are text.
		boolean leftIsName = FieldTextHelper.isTextExpression(condition.getLeftExpression()) || StringUtil.isNonNumeric(condition.getLeftExpression());
		boolean rightIsName = FieldTextHelper.isTextExpression(condition.getRightExpression()) || StringUtil.isNonNumeric(condition.getRightExpression());

		ResultValue left, right;
		// The branch picks how each side is resolved: both text stays literal; one text side makes
		// the other a bookmark candidate; neither text evaluates both as expressions.
		if (leftIsName && rightIsName)
		{
			// Both operands are taken as text without checking for bookmarks.
			left = new FieldNameResult(condition.getLeftExpression());
			right = new FieldNameResult(condition.getRightExpression());
		}
		else if (leftIsName)
		{
			left = new FieldNameResult(condition.getLeftExpression());
			// A missing bookmark gives null here, which orDefaultResult later turns into the
			// literal right text.
			right = findBookmarkResult(condition.getRightExpression());
        }
        else if (rightIsName)
        {
			left = findBookmarkResult(condition.getLeftExpression());
			// If the left bookmark is not found, both operands are evaluated as expressions
			// instead, even though the right one was classed as text.
			if (left != null)
				right = new FieldNameResult(condition.getRightExpression());
			else
			{
				left = NodeUtils.evaluateLeftOperand(fieldContext, FieldTextHelper.prepareExpression(condition.getLeftExpression()));
				right = NodeUtils.evaluateRightOperand(fieldContext, FieldTextHelper.prepareExpression(condition.getRightExpression()));
			}
		}
		else
		{
			left = NodeUtils.evaluateOperand(fieldContext, FieldTextHelper.prepareExpression(condition.getLeftExpression()));
			right = NodeUtils.evaluateOperand(fieldContext, FieldTextHelper.prepareExpression(condition.getRightExpression()));
		}

		// Null, error or boolean operand results fall back to the raw operand text, so an
		// unresolvable name "Total" is compared as the string "Total".
		left = orDefaultResult(left, condition.getLeftExpression());
		right = orDefaultResult(right, condition.getRightExpression());
			
		// A single FieldNameResult on either side forces a string comparison of both sides.
		if ((left instanceof FieldNameResult) || (right instanceof FieldNameResult))
        {
            // Comparing strings (unquoted, could be a bookmark).
			return new BooleanValue(matchesValue(left.asString(), right.asString()));
        }
        else
        {
	        // Comparing numbers.
			return new BooleanValue(compareNumbers(left.asDouble(), right.asDouble()));
        }
    }

	private static ResultValue orDefaultResult(ResultValue result, String defaultValue)
    {
    	return (result == null) || result.isError() || result instanceof BooleanValue
    	    ? new FieldNameResult(defaultValue)
    	    : result;
    }

	private ResultValue findBookmarkResult(String bookmarkName) throws Exception
	{
		// Result is a string.
		Bookmark bookmark;
		if ((bookmark = FieldTypes.findBookmark(fieldContext.getField(), bookmarkName)) != null)
		{
			// Take the bookmark text.
			return new FieldNameResult(bookmark.readText(true));
		}

		return null; // not found
	}

	/**
	 * Wildcards are looked for only in the right operand and only for "=" and "<>". The regex
	 * result is compared with isEqualOperator, so under "<>" a match yields false. Without
	 * wildcards, the string comparison result is compared with 0 using the condition's operator,
	 * so ">" holds when compareStrings returns a positive value.
	 */
	private boolean matchesValue(String leftValue, String rightValue) throws Exception
	{
		String strLeft = FieldTextHelper.normalizeOperand(leftValue);
		String strRight = FieldTextHelper.normalizeOperand(rightValue);

		// If one of the operands is text and the operator is "=" or "<>"
		// then allow wildcards '*' and '?'.
		boolean isEquality = isEqualOperator() || isNotEqualOperator();
		boolean hasWildcards = strRight.indexOf('?') != -1 || strRight.indexOf('*') != -1;

		if (isEquality && hasWildcards)
		{
			// Transform the pattern to a RegEx.
			String pattern = wildcardToRegex(strRight, strLeft);
			return new RegexPattern(pattern).matchedOrNo(strLeft) == isEqualOperator();
		}

		return compareNumbers(StringUtil.compareStrings(strLeft, strRight), 0);
	}

	private static String wildcardToRegex(String pattern, String name)
	{
		// The pattern is anchored with \A and \z, so the whole left text must match, not a
		// substring of it.
		StringBuilder builder = new StringBuilder("\\A");
		String p = pattern;
		int index = 0;
		boolean lastCharReached = false;
        	boolean convertToJokerWildcards = true;
		final int length = pattern.length();
		int idxStar;
		// The adjustment runs only when the first '*' is neither the first nor the last character.
		// For pattern "ab*cd" (length 5, idxStar 2) and name "abxcd" (length 5), the first three
		// tests fail and idxStar > 1. Then len = 5 - 1 - 2 = 2, capped at idxStar = 2, so the
		// range starting at 3 with length 2 is removed.
		if ((idxStar = p.indexOf('*')) > 0 && idxStar < length - 1)
        	{
            	    // Adjust an inner '*' against the compared text.
            	    if (name.length() == idxStar)
                	p = MessageFormatter.replace(p, '*', '?');
            	    else if (idxStar == length - 2)
                	p = MessageFormatter.removeFrom(p, length - 1);
            	    else if (idxStar == name.length() - 1)
                        p = MessageFormatter.removeFrom(p, idxStar + 1);
		    else if (idxStar > 1)
            	    {
                		int len = p.length() - 1 - idxStar;
                		if (len > idxStar) len = idxStar;
                		p = MessageFormatter.removeRange(p, idxStar + 1, len);
            	    }
        		else
            		{
                		// With idxStar 1, the removed length is the number of characters that the
                		// pattern's tail after '*' exceeds the name's tail by, with a minimum of
                		// 1.
                		int otherPartName = name.length() - idxStar - 1;
                		int otherPartPattern = p.length() - idxStar - 1;
                		int len = otherPartPattern - otherPartName;
                		if (len <= 0) len = 1;
                		p = MessageFormatter.removeRange(p, idxStar + 1, len);
            		}
		}
        // index counts characters of the adjusted p but is compared against the original pattern
        // length.
        for (int temp = 0; temp < p.length(); temp++)
        {
        	char ch = p.charAt(temp);
        	switch (ch)
        	{
        	    case '?':
                    	// '?' becomes '.' and matches exactly one character.
                    	builder.append('.');
                    	break;
        	    case '*':
                    	// Only the first '*' becomes ".*"; any later '*' is written as an escaped
                    	// literal character.
                    	if (convertToJokerWildcards)
                	{
                    	    builder.append('.').append('*');
                    	    convertToJokerWildcards = false;
                	}
                	else
                	{
                    	    builder.append("\\u").append(NumberParser.toHex(ch));
                    	}
                	// Stop after a '*' at the last position of the original pattern.
                	lastCharReached = index == length - 1;
                	break;
        	    default:
                	    builder.append("\\u").append(NumberParser.toHex(ch));
                	break;
                }
        	index++;
        	if (lastCharReached)
        		break;
        }

		builder.append("\\z");
		return builder.toString();
	}

	private boolean compareNumbers(double leftValue, double rightValue) throws Exception
	{
		// The operator's index in comparisonOperators picks the test; for ">=" the index is 4, so
		// leftValue >= rightValue is returned.
		switch (comparisonOperators.indexOf(this.condition.getComparisonOperator()))
		{
    		case 0:
    			return leftValue == rightValue;
    		case 1:
    			return leftValue != rightValue;
    		case 2:
    			return leftValue > rightValue;
    		case 3:
    			return leftValue < rightValue;
    		case 4:
    			return leftValue >= rightValue;
    		case 5:
    			return leftValue <= rightValue;
    		default:
    			// This should never happen.
    			throw new IllegalArgumentException();
		}
	}


	/**
	 * Returns true if the specified operator is supported by IF field.
	 */
	static boolean isSupportedOperator(String op)
	{
		// True only for the six entries of comparisonOperators; any other string falls to the
		// default branch.
		switch (comparisonOperators.indexOf(op))
		{
		    case 0:
    		case 1:
    		case 2:
    		case 3:
    		case 4:
    		case 5:
    			return true;
    		default:
    			return false;
		}
	}

	private boolean isEqualOperator() throws Exception
    {
        return "=".equals (condition.getComparisonOperator());
    }

	private boolean isNotEqualOperator() throws Exception
	{
    	return "<>".equals(condition.getComparisonOperator());
	}

	/**
	 * compareNumbers and isSupportedOperator depend on this order, so reordering entries changes
	 * which comparison each operator performs.
	 */
	private static final KeywordTable comparisonOperators = new KeywordTable("=", "<>", ">", "<", ">=", "<=");
	private ConditionExpression condition;
	private FieldHandle fieldContext;
}
