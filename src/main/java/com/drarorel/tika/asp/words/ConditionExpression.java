/*
 * Exposes a left expression, comparison operator and right expression as strings; each getter may
 * throw.
 */
package com.drarorel.tika.asp.words;

interface ConditionExpression {
	String getLeftExpression() throws Exception;

	String getComparisonOperator() throws Exception;

	String getRightExpression() throws Exception;
}
