/*
 * Takes the string at pos in the loader's string table as a path and records a SubDocument for it
 * against the loader's document.
 */
package tika.words;

final class SubDocumentInserter extends PositionedReader
{
	// region PROTECTED METHODS

	@Override
	protected final void process(DocumentLoader loader, int pos)
	{
		String path = loader.getStrings().get(pos);
		loader.getSubDocuments().add(new SubDocument(loader.getDocument(), path));
	}

	// endregion
}
