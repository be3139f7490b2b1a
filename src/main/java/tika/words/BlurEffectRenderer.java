/*
 * Renders a blur effect onto a canvas. A zero radius returns the input unchanged; otherwise the
 * canvas is split, its first part is rendered to bytes, a blurred outline is rendered separately,
 * and blendImages keeps the darker byte of the two at each position. The blurred bytes become an
 * image sized to the first part's bounds, and any second part is appended after it unblurred.
 * computeBlurRadius picks between direct composition and renderBlur at 48 or 96, depending on the
 * context state and rendering mode.
 */
package tika.words;

import tika.words.internal.Bitmap;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.Canvas2;
import tika.words.internal.ColorValue;
import tika.words.internal.ContentContext;
import tika.words.internal.ImageSource;
import tika.words.internal.ImageWriter;
import tika.words.internal.MathUtil;
import tika.words.internal.ObjectUtil;
import tika.words.internal.Predicate;
import tika.words.internal.Rect;
import tika.words.internal.Rect2;
import tika.words.internal.RenderNode;

final class BlurEffectRenderer extends AbstractRenderStep
{
	private BlurEffectData data;

	public BlurEffectRenderer(BlurEffectData data, RenderContext context)
	{
		super(context);
		this.data = data;
	}

	@Override
	public final Canvas2 applyTo(Canvas2 canvas) throws Exception
	{
		if (MathUtil.isZero(data.getRadius()))
			return canvas;

		// Only parts[0] is blurred; parts[1] may be null, and when present it is added to the
		// result as is.
		Canvas2[] parts = ChildFilter.split(canvas, 32768);

		byte[] baseImage;
		// If the first part cannot be rendered to bytes, the original canvas is returned
		// untouched.
		if ((baseImage = renderBytesAt(parts[0], 200.0f, ColorValue.BLACK_KEY)) == null)
			return canvas;

		byte[] blurredResult = blendImages(baseImage, computeBlurRadius(parts[0]), false);
		// The output image takes its width and height from the first part's bounds, so the blended
		// bytes must match that size.
		Rect bounds = getScratchBuffer().createRect((RenderNode)parts[0]);

		ImageSource source = new ImageSource(bounds.getWidth(), bounds.getHeight(), blurredResult);
		Canvas2 result = new Canvas2();
		result.addImage(source);
		if (parts[1] != null)
			result.addImage(parts[1]);

		return result;
	}

	private byte[] computeBlurRadius(Canvas2 canvas) throws Exception
	{
		// Once the context reports done, the blur is composed directly from the full-resolution
		// bytes using the unscaled radius; otherwise mode 0 selects 48 and any other mode selects
		// 96.
		if (getContext().isDone())
			return ImageComposer.composeImage(renderBytes(canvas), toPixels(data.getRadius()), ColorValue.WHITE_KEY, isDmlEffectsDisabled());

		int mode = getContext().getDmlEffectsRenderingMode();
		if (mode == 0)
			return renderBlur(canvas, 48.0f);
		else
			return renderBlur(canvas, 96.0f);
	}

	private byte[] renderBlur(Canvas2 canvas, float dpi) throws Exception
	{
		Canvas2 outline = OutlineWriter.create(canvas, (float)data.getRadius(), false);
		// The radius is scaled by dpi/96, so at 48 it is halved; if that leaves 2 pixels or fewer,
		// rendering switches to 96 with the unscaled radius, and the check is skipped when dpi is
		// already 96.
		int blurRadius;

		// Fall back to full resolution when the scaled radius becomes too small
		if ((blurRadius = toPixels(data.getRadius() * (dpi / 96.0f))) <= 2 && !MathUtil.nearlyEqual(dpi, 96.0))
		{
			dpi = 96.0f;
			blurRadius = toPixels(data.getRadius());
		}

		byte[] bytes = renderBytesAt(outline, dpi, ColorValue.CLEAR_KEY);
		Bitmap bitmap = new Bitmap(bytes);
		try
		{
			bitmap.applyPredicate(new Predicate(ColorValue.CLEAR_KEY, 0));
			ContentContext content = new ContentContext(bitmap);
			// renderFrame uses the pixel radius that matches the resolution chosen above.
			content.renderFrame(blurRadius, false, true);
			return content.getImageBytes();
		}
		finally
		{
			// The bitmap is released even when rendering throws; the returned bytes were already
			// taken from the content context.
			bitmap.dispose();
		}
	}

	/**
	 * The overlay is stretched into a scratch bitmap the size of the target so the two byte
	 * buffers line up index by index; each target byte is then lowered to the overlay byte
	 * wherever the overlay is smaller. With invert, overlay bytes become 255 minus their value
	 * first: a target of 200 and an overlay of 90 gives 90, or 165 when inverted.
	 */
	static byte[] blendImages(byte[] inputBytes, byte[] overlayBytes, boolean invert) throws Exception
	{
		Bitmap target = new Bitmap(inputBytes);
		try
		{
			Bitmap scratch = new Bitmap(target.getWidth(), target.getHeight());
			try
			{
				Bitmap overlay = new Bitmap(overlayBytes);
				try
				{
					overlay.drawTo(
							new Rect2(0, 0, overlay.getWidth(), overlay.getHeight()),
							scratch,
							new Rect2(0, 0, scratch.getWidth(), scratch.getHeight()));
				}
				finally
				{
					overlay.dispose();
				}

				ImageWriter scratchWriter = scratch.getWriter();
				ImageWriter targetWriter = target.getWriter();

				// Keep the lower of the two byte values at each position
				for (int i = 0; i < scratchWriter.getLength(); i++)
				{
					byte value = invert
							? (byte)(255 - (scratchWriter.getByte(i) & 0xFF))
							: scratchWriter.getByte(i);

					// Masking with 0xFF compares bytes as unsigned 0..255; without it, values
					// above 127 would compare as negative.
					if ((targetWriter.getByte(i) & 0xFF) > (value & 0xFF))
						targetWriter.setByte(i, value);
				}
			}
			finally
			{
				scratch.dispose();
			}

			ByteBuffer2 buffer = new ByteBuffer2();
			try
			{
				// The nested finally blocks release the overlay, the scratch bitmap, the buffer
				// and the target, in that order, on every path.
				target.save(buffer, 6);
				return ObjectUtil.toBytes(buffer);
			}
			finally
			{
				buffer.close();
			}
		}
		finally
		{
			target.dispose();
		}
	}
}
