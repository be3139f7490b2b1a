package tika.words;

import tika.words.internal.DisposableNode;

/**
 * Updates headers and footers when the handle is made and fields when it is disposed.
 */
final class DocumentHandle implements DisposableNode
{
	// region LIFECYCLE

	DocumentHandle(DocumentBase doc)
	{
		document = doc;
		document.updateHeadersFooters();
	}

	// endregion

	// region PUBLIC METHODS

	@Override
	public final void dispose()
	{
		document.updateFields2();
	}

	// endregion

	// region FIELDS

	private DocumentBase document;

	// endregion
}
