/*
 * Builds CSS token regular expressions from named macros. Each macro is written as {name},
 * expanded against the macros already registered, and stored fully expanded. The pattern fields
 * are produced by the same substitution. Static members initialize in textual order, so the
 * registry field and the static block must come before any field initializer that calls
 * expandMacros, or those patterns would keep their {name} references.
 */
package com.drarorel.tika.asp.words;

import java.util.Map;

final class CssRegexPatterns {
	private static void defineMacro(String name, String expansion) {
		name.indexOf("{");
		StringBuilder builder = new StringBuilder("{");
		builder.append(name).append("}");
		// Expanding before storing means a macro can only refer to macros defined above it; a
		// reference to a later one would stay as literal text.
		expansion = expandMacros(expansion);
		macros.put(builder.toString(), expansion);
	}

	private static String expandMacros(String source) {
		String retval = source;

		for (Map.Entry<String,String> i : macros) {
			// Only exact {name} keys are replaced, so regex quantifiers such as {1,6} in the
			// unicode macro pass through unchanged.
			retval = retval.replace(i.getKey(), i.getValue());
		}
		return retval;
	}
	/**
	 * 输入规则注册表
	 * */
	private static com.drarorel.tika.asp.words.internal.OrderedMap<String> macros = new com.drarorel.tika.asp.words.internal.OrderedMap<String>(true);

	// 初始化规则注册表
	static {
		defineMacro("nonascii","[^\\x00-\\x7F]");
		defineMacro("num","([-\\+]?([0-9]*\\.[0-9]+|[0-9]+))");
		defineMacro("w", "[ \\t\\r\\n\\f]");
		defineMacro("unicode","\\\\[0-9a-f]{1,6}(\\r\\n|{w})?");
		defineMacro("escape", "{unicode}|\\\\[^\\r\\n\\f0-9a-f]");
		defineMacro("nmchar","([_a-z0-9-]|{nonascii}|{escape})");
		defineMacro("hashchar", "([0-9a-f]|{escape})");
		defineMacro("nmstart", "([_a-z]|{nonascii}|{escape})");
		defineMacro("name", "{nmchar}+");
		defineMacro("ident", "[-]?{nmstart}{nmchar}*+");
		defineMacro("string1", "\"[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*\"");
		defineMacro("string2","'[^'\\\\]*(?:\\\\.[^'\\\\]*)*'");
		defineMacro("string","({string1}|{string2})");

		identPattern = expandMacros("{ident}");
		atIdentPattern = expandMacros("@{ident}");
		numPattern = expandMacros("{num}");
		percentPattern = expandMacros("{num}%");
		// For example, {num}% becomes the num expansion followed by a literal %, and the dimension
		// pattern yields two groups: the number and the unit identifier.
		dimensionPattern = expandMacros("({num})({ident})");
	}
	static String identPattern;
	static String atIdentPattern;
	static String numPattern;
	static String percentPattern;
	static String dimensionPattern;

	static int highPriority = 1;
	static int lowPriority = 4;

	static String classPattern = expandMacros("\\.{ident}");
	static String idPattern = expandMacros("#{ident}");
	static String hashPattern = expandMacros("#{hashchar}+");
	static String stringPattern = expandMacros("{string}");
	static String whitespacePattern = expandMacros("{w}+");
	static String commentPattern = "(?s)/\\*.*?\\*/|<!--|(//)?-->";
	static String nonNewlinePattern = "[^\\r\\n]";
	static String literalDotPattern = "\\.";
	static String literalStarPattern = "\\*";
	static String importantPattern = "!important";

	static String urlPattern = expandMacros("url\\({w}*({string}|.*?){w}*\\)");

	static int defaultOne = 1;

	static String notPattern = ":not\\(";
	static String plusPattern = "\\+";
	static String childCombinator = ">";
	static String siblingCombinator = "~";
}
