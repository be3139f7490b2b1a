/*
 * Replaces text-decoration with a keyword list built from a fixed keyword, whatever the flags.
 */
package tika.words;

final class TextDecorationRule2 extends ElementStyleHandler
{
	@Override
	protected final void applyStyle(FlagHolder flags, CopyOnWritePropertyMap styles)
	{
		styles.replace(new Property("text-decoration", new KeywordValueList(ItemSink.TEXT_DECORATION_KEYWORD)));
	}
}
