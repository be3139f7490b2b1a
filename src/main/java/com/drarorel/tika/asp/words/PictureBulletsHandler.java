/*
 * Replays the bookmark start at the given index to the target's writer, skipping unnamed ones, and
 * makes the target read-only for one named _PictureBullets.
 */
package com.drarorel.tika.asp.words;

final class PictureBulletsHandler extends PositionalDispatcher
{
	@Override
	protected final void processEntry(RecordTarget target, int priority)
	{
		BookmarkStartEntry fontInfo = target.getBookmarkTable().getStarts().get(priority);
		if (fontInfo.getName() != null)
		{
			if ("_PictureBullets".equals(fontInfo.getName()))
			{
				target.setReadOnly(true);
			}
			target.getWriter().writeBookmarkStart(fontInfo.getName(), fontInfo.getColumn());
		}
	}
}
