/*
 * Represents a CSS function term: a name plus an argument list, written as the name, an opening
 * parenthesis, the arguments' CSS text and a closing one. That text is passed to the base class
 * and kept as the value. Equality compares the name and the argument list.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class FunctionNode extends CssValue {
	private String name;
	private ValueList arguments;
	private String cachedValue;

	FunctionNode(String functionName, ValueList terms) {
		// The text is formatted once from the caller's terms for the base class and again from the
		// stored list for getValue.
		super(9, formatFunction(functionName, terms));
		this.name = functionName;
		this.arguments = new ValueList(terms);
		this.cachedValue = formatFunction(this.name, this.arguments);
	}

	FunctionNode(String functionName, CssValue term) {
		this(functionName, new ValueList(term));
	}

	@Override
	final void appendTo(StringBuilder sb) {
		appendFunction(this.name, this.arguments, sb);
	}

	/**
	 * The cast requires other to be a FunctionNode.
	 */
	@Override
	protected final boolean equalsValue(CssValue other) {
		FunctionNode function = (FunctionNode) other;
		return MessageFormatter.areEqual(this.name, function.name)
				&& this.arguments.equalsList(function.arguments);
	}

	private static void appendFunction(String functionName, ValueList terms,
			StringBuilder sb) {
		NodeUtils.append(sb, functionName);
		NodeUtils.append(sb, "(");
		NodeUtils.append(sb, terms.toCssString());
		NodeUtils.append(sb, ")");
	}

	private static String formatFunction(String functionName, ValueList terms) {
		StringBuilder sb = new StringBuilder();
		appendFunction(functionName, terms, sb);
		return sb.toString();
	}

	final String getName() {
		return this.name;
	}

	final ValueList getArguments() {
		return this.arguments;
	}

	@Override
	final Object getValue() {
		return this.cachedValue;
	}
}
