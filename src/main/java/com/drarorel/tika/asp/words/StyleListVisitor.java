package com.drarorel.tika.asp.words;

/**
 * Writes the style name for each font-table entry it is given, and ends the target's picture
 * bullets range when it meets the "_PictureBullets" entry.
 */
final class StyleListVisitor extends PositionalDispatcher {

	/**
	 * fontIndex must be a valid index into the font name list, and that entry must be a FontName,
	 * or the cast fails.
	 */
	@Override
	protected final void processEntry(RecordTarget target, int fontIndex) {
		DocBookmarkTable fontTable = target.getBookmarkTable();
		FontName fontName = fontTable.getNames().get(fontIndex);
		if (fontName.getName() != null) {
			final String name = fontName.getName();
			// The picture bullets range ends, but the name is still written just below.
			if ("_PictureBullets".equals(name)) { //$NON-NLS-1$
				target.setReadOnly(false);
			}
			target.getWriter().writeStyleName(fontName.getName());
		}
	}
}
