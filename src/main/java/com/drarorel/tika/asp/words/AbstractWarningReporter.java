package com.drarorel.tika.asp.words;

abstract class AbstractWarningReporter
{
	protected AbstractWarningReporter(Document document)
	{
		mDocument = document;
	}

	/**
	 * Nothing is reported when the document has no warning callback; the source comes from the
	 * subclass.
	 */
	final void reportWarning(int warningType, String s)
	{
		if (mDocument.getWarningCallback() != null)
			mDocument.getWarningCallback().warning(new WarningInfo(warningType, getWarningSource(), s));
	}

	protected abstract int getWarningSource();

	private Document mDocument;
}
