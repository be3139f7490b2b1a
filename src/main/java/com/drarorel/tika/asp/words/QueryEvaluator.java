/*
 * Evaluates query terms within a field formula context. It can evaluate a list, resolve a term
 * under an alias, and scan one character into a postfix builder.
 */
package com.drarorel.tika.asp.words;

import java.util.ArrayList;

interface QueryEvaluator {

	ArrayList<Object> evaluateList(ArrayList<Object> source, FieldFormulaContext context) throws Exception;

	TokenQueue resolveTerm(TokenQueue input, FieldFormulaContext context, String alias);

	boolean scanChar(char character, String sourceText, int currentIndex, StringBuilder postfixBuilder);
}
