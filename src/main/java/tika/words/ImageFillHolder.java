/*
 * Drawing shape that carries a picture fill. copy gives the duplicate its own fill through
 * duplicate(). hasTransparency also answers true whenever the fill's image bytes pass
 * EndRecordLocator.isSupported. Each check result is kept in a per-instance map keyed by a hash of
 * those bytes.
 */
package tika.words;

import java.util.HashMap;

class ImageFillHolder extends AbstractDmlShape
{
	@Override
	final ShapeWrapper2 copy(boolean shallow, NodeListener listener)
	{
		ImageFillHolder shape = (ImageFillHolder)super.copy(shallow, listener);

		if (this.imageFill != null)
			shape.imageFill = (PictureFill)this.imageFill.duplicate();
		return shape;
	}

	@Override
	public final boolean hasTransparency() throws Exception
	{
		// Returns false only when the base class reports no transparency and the image check fails
		// or there are no image bytes.
		if (!super.hasTransparency() && !isImageSupported())
			return false;
		return true;
	}

	private boolean isImageSupported() throws Exception
	{
		// Results are cached by the hash of the image bytes.

		if (this.imageFill != null && this.imageFill.getImageBytes() != null)
		{
			int crc = tika.words.internal.CollectionUtil.toKey(this.imageFill.getImageBytes()).hashCode();
			if (!this.imageCache.containsKey(crc))
			{
				try
				{
					// A check that throws is stored as false, so failing bytes are not examined
					// again on later calls.
					this.imageCache.put(crc, tika.words.internal.EndRecordLocator.isSupported(this.imageFill.getImageBytes()));
				}
				catch (Exception ex)
				{
					this.imageCache.put(crc, Boolean.FALSE);
				}
			}
			return this.imageCache.get(crc).booleanValue();
		}
		return false;
	}

	@Override
	final int getKind()
	{
		return 2;
	}

	final PictureFill getImageFill()
	{
		return this.imageFill;
	}

	final void setImageFill(PictureFill fill)
	{
		this.imageFill = fill;
	}

	private PictureFill imageFill;
	private HashMap<Integer, Boolean> imageCache = new HashMap<Integer, Boolean>();
}
