/*
 * Turns a class-pattern match into a TextToken2 holding the raw match text and the unescaped name,
 * minus its first character.
 */
package tika.words;

final class ClassSelectorParser extends AnchoredPatternRule {

	ClassSelectorParser() {
		super(6, CssPatterns.classPattern);
	}

	@Override
	protected final Token createToken(tika.words.internal.RegexMatcher match) {
		String body = match.getValue();
		// The length check keeps substring(1) from throwing on an empty match.
		if (body.length() > 0)
			body = body.substring(1);

		String name = NodeUtils.unescape(body, false);
		return new TextToken2(match.getValue(), name, this.getId());
	}
}
