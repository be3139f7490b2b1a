package com.drarorel.tika.asp.words;

/**
 Collects RSID's (revision save ID) used in the document.
 */
final class RsidCollector extends ElementHandler
{
	/**
	 * The reader state is kept so each matched token can reach the document's display settings.
	 */
	public RsidCollector(RtfReaderState state)
	{
		super(state);
		mState = state;
	}

	/**
	 * Only "\rsid" tokens count; each parameter is appended to the document's RSID list and other
	 * tokens are ignored.
	 */
	@Override
	final void handleProperty(RtfToken token) throws Exception
	{
		if ("\\rsid".equals(token.getName()))
			mState.getDocument().getDisplaySettings().rsidSet.add(token.readParam());
	}

	private RtfReaderState mState;
}
