/*
 * Binds a document to DocumentWarner and reports a fixed warning source.
 */
package tika.words;

final class VmlShapeBuilder extends DocumentWarner
{
	VmlShapeBuilder(Document document)
	{
		super(document);
	}

	@Override
	protected final int getWarningSource()
	{
		return 16;
	}
}
