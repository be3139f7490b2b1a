/*
 * Applies a radius-based image effect to a drawing. transform splits the input canvas and
 * rasterises the first part. It builds an effect bitmap of the same part through renderForMode and
 * renderAt, then merges the two with blendBytes. The merged bitmap is placed back at the first
 * part's bounds, and the second part, if any, is drawn after it unchanged. A zero radius or a
 * failed first render returns the input canvas itself.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Bitmap;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.ColorChannel;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.DrawCanvas;
import com.drarorel.tika.asp.words.internal.Drawable;
import com.drarorel.tika.asp.words.internal.ImageCanvasSource;
import com.drarorel.tika.asp.words.internal.ImageShape;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.PixelWriter;
import com.drarorel.tika.asp.words.internal.Rect;
import com.drarorel.tika.asp.words.internal.RectF;

final class ImageEffectFilter extends AbstractRenderer
{
	/**
	 * Supplies the radius read by every render path; a zero radius makes transform return its
	 * input at once.
	 */
	private RadiusEffect effect;

	public ImageEffectFilter(RadiusEffect effect, RenderContext context)
	{
		super(context);
		this.effect = effect;
	}

	@Override
	public final DrawCanvas transform(DrawCanvas drawable) throws Exception
	{
		byte[] bytes;
		DrawCanvas[] parts;

		if (DoubleUtil.isZero(effect.getRadius()))
		{
			return drawable;
		}

		// parts[0] is the only part that is rasterised; parts[1] may be null and is otherwise
		// passed through as vector content.
		if ((bytes = this.renderScaled((parts = ContentFilter.splitByMask(drawable, 32768))[0], 200.0f, Color2.TRANSPARENT)) == null)
		{
			return drawable;
		}

		// The effect image is rendered from the same part as bytes, so both bitmaps cover the same
		// area before blending.
		byte[] blended = blendBytes(bytes, this.renderForMode(parts[0]), false);
		RectF bounds = this.getCache().calculate((Drawable) parts[0]);
		ImageCanvasSource imageCanvasSource = new ImageCanvasSource(bounds.getLocation(), bounds.getSize(), blended);

		// The blended image is appended first so that parts[1], appended afterwards, is drawn over
		// it.
		DrawCanvas canvas;
		(canvas = new DrawCanvas()).append(imageCanvasSource);
		if (parts[1] != null)
		{
			canvas.append(parts[1]);
		}
		return canvas;
	}

	/**
	 * A finished context goes through EffectImageRenderer with the full pixel radius; otherwise
	 * rendering mode 0 renders at 48 and any other mode at 96.
	 */
	private byte[] renderForMode(DrawCanvas drawingList) throws Exception
	{
		if (this.getContext().isFinished())
		{
			return EffectImageRenderer.render(this.renderDefault(drawingList), this.pointsToPixels(effect.getRadius()), Color2.TRANSPARENT, this.isDmlEffectsDisabled());
		}

		if (this.getContext().getDmlEffectsRenderingMode() == 0)
		{
			return this.renderAt(drawingList, 48f);
		}

		return this.renderAt(drawingList, 96f);
	}

	private byte[] renderAt(DrawCanvas drawingList, float resolution) throws Exception
	{
		DrawCanvas scaledToRadius = GroupShapeConverter.convertDrawable(drawingList, (float) effect.getRadius(), false);
	    
		int pixels;
		// too small a radius at the lower resolution: fall back to full resolution
		if ((pixels = this.pointsToPixels(effect.getRadius() * (resolution / 96f))) <= 2 && !DoubleUtil.areEqual(resolution, 96.0))
		{
			// Example: a radius of 4 pixels at full size is halved to 2 at 48, which triggers this
			// branch and recomputes 4 pixels at 96.
			resolution = 96f;
			pixels = this.pointsToPixels(effect.getRadius());
		}

		// The drawing is rendered on black before the channel step below.
		byte[] pngBytes = this.renderScaled(scaledToRadius, resolution, Color2.BLACK);

		byte[] result;
		Bitmap bitmap = new Bitmap(pngBytes);
		
		// The bitmap is disposed in finally, so it is released even when the channel or render
		// step throws.
		try {
			
			bitmap.applyChannel(new ColorChannel(Color2.BLACK, 0));

			ImageShape imageShape = new ImageShape(bitmap);

			imageShape.render(pixels, false, true);

			result = imageShape.getImageBytes();
		}
		finally {
			bitmap.dispose();
		}

		return result;
	}

	/**
	 * Decodes sourceBytes, draws overlayBytes onto a new bitmap of the source's size, merges the
	 * two per position and re-encodes the source bitmap with save format 6. Example: source 200
	 * with overlay 120 gives 120; with invert the overlay becomes 135, so the result is 135.
	 */
	static byte[] blendBytes(byte[] sourceBytes, byte[] overlayBytes, boolean invert) throws Exception
	{
		byte[] result;
		Bitmap bitmap = new Bitmap(sourceBytes);
		try {
			Bitmap scaled = new Bitmap(bitmap.getWidth(), bitmap.getHeight());
			try {
				Bitmap overlay = new Bitmap(overlayBytes);

				try {
					// The overlay's whole rectangle is drawn into the whole of scaled, so an
					// overlay of another size is resized and its indices line up with the
					// source's.
					overlay.drawTo(new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), 
									scaled, 
									new Rect(0, 0, scaled.getWidth(), scaled.getHeight()));
				}
				finally {
					overlay.dispose();
				}

				PixelWriter scaledPixels = scaled.getPixelWriter();
				PixelWriter sourcePixels = bitmap.getPixelWriter();
			
				// keep the lower of the two values for each position
				for (int i = 0; i < scaledPixels.getLength(); i++)
				{
					// The & 255 masks read bytes as 0 to 255; without them a stored 200 would
					// compare as -56.
					byte value = invert ? ((byte)(255 - (scaledPixels.read(i) & 255))) : scaledPixels.read(i);
				
					if ((sourcePixels.read(i) & 255) > (value & 255))
					{
						sourcePixels.write(i, value);
					}
				}
			}
			finally {
				scaled.dispose();
			}

			ByteBuffer2 byteBuffer = new ByteBuffer2();
			try {
				bitmap.save(byteBuffer, 6);
				result = NodeUtils.toBytes(byteBuffer);
			}
			finally {
				byteBuffer.close();
			}
		}
		finally {
			bitmap.dispose();
		}

		return result;
	}
}
