/*
 * Builds a Formula from a space-separated formula string. The string is split, blank tokens are
 * dropped, and the first token is looked up in ELEMENT_NAMES. Its index picks a FormulaExpression,
 * FormulaValue or BinaryFormula paired with an operator object. The full token array goes to that
 * constructor, and the whole input string becomes the formula's name. An input with no tokens, or
 * an unknown first token, throws IllegalArgumentException.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FormulaFactory implements FormulaBuilder {
	
	@Override
	public final Formula buildFormula(String formula) {
		String[] parts;
		
		String formulaType;
		// Example: "max a b" gives {"max","a","b"} and index 8, so a BinaryFormula is built; the
		// keyword stays in parts.
		formulaType = (parts = splitFormula(formula))[0];
		
		Formula formula2;
		// Cases are positions in ELEMENT_NAMES, so reordering that table changes which class each
		// keyword builds.
		switch (ELEMENT_NAMES.indexOf(formulaType)) {
		case 0:
			formula2 = new FormulaExpression(parts, new ProportionCalculator());
			break;
			
		case 1:
			formula2 = new FormulaExpression(parts, new DocxPartWriter());
			break;
			
		case 2:
			formula2 = new FormulaExpression(parts, new OoxmlPartWriter());
			break;
			
		case 3:
			formula2 = new FormulaExpression(parts, new SignSelector());
			break;
			
		case 4:
			formula2 = new FormulaValue(parts, new AbsFunction());
			break;
			
		case 5:
			formula2 = new BinaryFormula(parts, new TextJustifier());
			break;
			
		case 6:
			formula2 = new FormulaExpression(parts, new CosineAtan2Scaler());
			break;
			
		case 7:
			formula2 = new BinaryFormula(parts, new CosineScaler());
			break;
			
		case 8:
			formula2 = new BinaryFormula(parts, new MaxOperator());
			break;
			
		case 9:
			formula2 = new BinaryFormula(parts, new MinFunction());
			break;
			
		case 10:
			formula2 = new FormulaExpression(parts, new ModFunction());
			break;
			
		case 11:
			formula2 = new FormulaExpression(parts, new ClampOperator());
			break;
			
		case 12:
			formula2 = new FormulaExpression(parts, new SinAtan2Evaluator());
			break;
			
		case 13:
			formula2 = new BinaryFormula(parts, new SinEvaluator());
			break;
			
		case 14:
			formula2 = new FormulaValue(parts, new SqrtFunction());
			break;
			
		case 15:
			formula2 = new BinaryFormula(parts, new TangentOperation());
			break;
			
		case 16:
			formula2 = new FormulaValue(parts, new IdentityFunction());
			break;
			
		default:
			throw new IllegalArgumentException(MessageFormatter.format(
					"Unknown formula type '{0}'.", formulaType)
						 + "\r\nParameter name: formula");
		}
		
		formula2.setName(formula);
		return formula2;
	}

	private static String[] splitFormula(String formula) {
		String[] array, array2;
		
		// Empty strings from the split, such as those from repeated spaces, are removed before the
		// length check.
		if ((array2 = filterEmpty(array = MessageFormatter
				.split(formula, ' '))).length == 0) {
			throw new IllegalArgumentException(MessageFormatter.format(
					"Bad formula '{0}'.", formula)
						 + "\r\nParameter name: formula");
		}
		
		return array2;
	}

	private static String[] filterEmpty(String[] strings) {
		// Counts first so the result array is sized exactly, then copies the non-empty strings in
		// their original order.
		int count = 0;
		
		for (String string : strings) {
			if (StringUtil2.isNotEmpty(string)) {
				++count;
			}
		}
		
		String[] array = new String[count];
		int i = 0;
		
		for (String string2 : strings) {
			if (StringUtil2.isNotEmpty(string2)) {
				array[i++] = string2;
			}
		}
		
		return array;
	}
	
	private static final KeywordTable ELEMENT_NAMES = new KeywordTable(
			"*/", "+-", "+/", "?:", "abs", "at2", "cat2", "cos", "max", "min",
			"mod", "pin", "sat2", "sin", "sqrt", "tan", "val");

}
