package tika.words;

abstract class Term2 {

	/**
	 * Parses expression string into {@link Term2}.
	 * 
	 * @throws Exception
	 *             Error parsing expressions.
	 */
	static Term2 parse(String name) throws Exception {
		FieldExpressionParser fieldParser = null;
		fieldParser = new FieldExpressionParser();
		return fieldParser.parse(name);
	}

	/**
	 * Return true if specified style matches to the term.
	 */
	abstract boolean matches(StyleCollection2 collection) ;

	/**
	 * When overriden by a class, indicates if the expression returned by
	 * toString() will need to be in parentheses.
	 */
	protected boolean needsParens() {
		return true;
	}

	/**
	 * Wraps the text in parentheses unless a subclass overrides needsParens to return false; by
	 * default every term is wrapped.
	 */
	final String describe() {
		return needsParens() ? new StringBuilder().append("(").append(toString()).append(")")
				.toString() : toString();
	}

}
